/*
 * Plain data holder for an energy amount kept as a string and a creation time kept as a long,
 * which defaults to 0.
 */
package com.alvatix.jinglingu.entity;

public class energyLogBean {

    private String energyNum;
    private long createTime;

    public String getEnergyNum() {
        return energyNum;
    }

    public void setEnergyNum(String energyNum) {
        this.energyNum = energyNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
