package com.alvatix.jinglingu.view.water;

/**
 * One ball of AntForestView: the number shown inside (handed back when the ball is collected) and
 * the label under it. The type and flag are kept as given; the view does not read them.
 */
public class WaterBallBean {
    private String number;
    private String label;
    private String type;
    private boolean flag;

    public WaterBallBean(String number, String label, String type, boolean flag) {
        this.number = number;
        this.label = label;
        this.type = type;
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }
}
