/*
 * Shows one travel product passed in as the "data" extra. init() fills the image, name, label and
 * price from it and leaves the page empty if the extra is missing. The booking button opens
 * ReserveInfoActivity, guarded against double taps.
 */
package com.alvatix.jinglingu.activity.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.TravelBean;
import com.alvatix.jinglingu.utils.ButtonUtils;

/**
 * Detail of one travel product (extra "data", a TravelBean); the booking button opens
 * ReserveInfoActivity.
 */
public class TravelDetailActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_price)
    TextView tvPrice;

    private TravelBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off the edge-swipe close for this screen.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which binds tvTitle and has already called init().
        tvTitle.setText("景点详情");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_travel_detail;
    }

    @Override
    public void init() {
        // The extra must be a serialized TravelBean; any other type would fail the cast.
        bean = (TravelBean) getIntent().getSerializableExtra("data");
        // Without a product there is nothing to show but the empty page.
        if (bean == null) {
            return;
        }
        // getImg() holds a drawable resource id.
        ivImg.setImageResource(bean.getImg());
        tvName.setText(bean.getName());
        tvLabel.setText(bean.getLabel());
        // getPrice() is text and is shown as it comes.
        tvPrice.setText(bean.getPrice());
    }

    @OnClick(R.id.btn_reserve)
    public void onViewClicked(View view) {
        // A tap that ButtonUtils counts as a fast repeat is dropped, so one burst of taps opens a
        // single booking screen.
        if (!ButtonUtils.isFastDoubleClick(this)) {
            // No product data goes with this Intent.
            Intent intent = new Intent(this, ReserveInfoActivity.class);
            startActivity(intent);
        }
    }
}
