/*
 * Shows the home page: a title, the first item's image, origin and age, and a current price.
 * configViews loads the item once per view setup through index, while onResume calls price on
 * every return to the front, so the price refreshes more often than the item details. Both
 * requests go through MyHttpUtils.post with no parameters; onError shows a fixed toast and
 * onFailure shows the server's message.
 */
package com.alvatix.jinglingu.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.deal.DealDetailActivity;
import com.alvatix.jinglingu.config.AppHttpUrl;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseLazyFragment {

    private static final String TAG = "HomeFragment";

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_tree_age)
    TextView tvTreeAge;
    @BindView(R.id.iv_img)
    ImageView ivImg;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Empty; data is loaded from configViews and onResume instead.
     */
    @Override
    public void fetchData() {

    }

    @Override
    protected void configViews() {
        tvTitle.setText("净林谷");
        llBack.setVisibility(View.GONE);

        index();
    }

    /**
     * Both ids open DealDetailActivity: the btn_buy case falls through into iv_img, and the switch
     * ends right after, so no break is needed.
     */
    @OnClick({R.id.btn_buy,R.id.iv_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_buy://购买:
            case R.id.iv_img:
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), DealDetailActivity.class);
                    startActivity(intent);
                }
        }
    }

    /**
     * Posts with an empty map, so no token is sent for this call.
     */
    private void index(){

        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(getActivity(), AppHttpUrl.Index.index, params,
                new MyHttpCallBack() {

                    @Override
                    public void onError(String e) {
                        showToast("获取香榧数据失败");
                    }

                    @Override
                    public void onFailure(String e) {
                        showToast(e);
                    }

                    @Override
                    public void onResponse(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // Only the first element of rows is used; an empty rows array makes
                        // getJSONObject(0) throw, which MyHttpUtils catches, leaving the image and
                        // labels unchanged.
                        JSONArray jsonArray = json.getJSONArray("rows");
                        // If the image URL fails to load, Glide shows bg_home_xf instead.
                        Glide.with(HomeFragment.this.getActivity())
                                .load(jsonArray.getJSONObject(0).getString("img"))
                                .error(R.mipmap.bg_home_xf)
                                .into(ivImg);
                        tvAddress.setText("产地："+jsonArray.getJSONObject(0).getString("origin"));
                        // age is shown with a 年 suffix, e.g. age "10" displays as 树龄：10年.
                        tvTreeAge.setText("树龄："+jsonArray.getJSONObject(0).getString("age")+"年");

                    }

                    // Nothing to clean up here; MyHttpUtils calls this after every outcome.
                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Runs on every resume, so the price is requested again each time the page comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        price();
    }

    private void price(){

        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(getActivity(), AppHttpUrl.Index.price, params,
                new MyHttpCallBack() {

                    @Override
                    public void onError(String e) {
                        showToast("获取价格失败");
                    }

                    @Override
                    public void onFailure(String e) {
                        showToast(e);
                    }

                    @Override
                    public void onResponse(String result) throws JSONException {
                        Log.e(TAG, "onResponse: " +result );
                        JSONObject json = new JSONObject(result);
                        // The price is read from data as a string and passed through
                        // Tools.FloatToString before display.
                        tvPrice.setText(Tools.FloatToString(json.getString("data")));
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

}
