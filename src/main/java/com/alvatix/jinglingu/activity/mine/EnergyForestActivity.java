/*
 * Shows the user's energy balance, a paged log of energy entries and one animated ball holding the
 * day's unclaimed energy. Each onResume posts /user/get; when energyStatus is "0" it hands a
 * single ball to waterball. When waterball reports that the ball is disappearing, a floating "+n"
 * text is animated and getEnergy posts /user/getEnergy. A successful claim closes the screen, and
 * a failed one rebuilds the ball from dayEnergy. The log list shares one page counter between
 * pull-to-refresh (reset to 1) and load-more (increment), and either request failing steps it
 * back.
 */
package com.alvatix.jinglingu.activity.mine;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.EnergyAdapter;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.energyLogBean;
import com.alvatix.jinglingu.utils.Tools;
import com.alvatix.jinglingu.view.water.AntForestView;
import com.alvatix.jinglingu.view.water.WaterBallBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergyForestActivity extends AActivity implements AntForestView.OnStopAnimateListener {

    @BindView(R.id.waterball)
    AntForestView waterball;
    @BindView(R.id.id_ll_add_assets_anim)
    FrameLayout idLlAddAssetsAnim;
    /**
     * Most recently built ball, replaced each time the ball is rebuilt in saveLoginPersonData or
     * after a failed claim.
     */
    WaterBallBean waterBallBean;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_num)
    TextView tvNum;
    /**
     * Balls handed to waterball: today's ball, put back after a failed claim.
     */
    List<WaterBallBean> waterBallBeanList = new ArrayList<>();
    /**
     * Both strings stay empty until /user/get answers; dayEnergy is reused to rebuild the ball
     * after a failed claim.
     */
    String energyBalance = "";
    String dayEnergy = "";
    @BindView(R.id.rv)
    RecyclerView rv;
    EnergyAdapter adapter;
    @BindView(R.id.swf)
    SwipeRefreshLayout swf;
    /**
     * Holds only the page most recently parsed; the adapter keeps the accumulated rows.
     */
    List<energyLogBean> energyList = new ArrayList<>();


    /**
     * One-based page sent as pageNo; the error callbacks in list() step it back, but never below
     * 1.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void init() {

        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new EnergyAdapter(activity);
        rv.setAdapter(adapter);

        // waterball reports the ball's disappearance through this listener and sends notices
        // through the handler defined at the end of the class.
        waterball.setOnStopAnimateListener(this);
        waterball.setNoticeHandler(handler);


        swf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the response replace the adapter's data instead of
                // appending to it.
                page = 1;
                list();

            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                // Incremented before the request; if the request fails, onError or onFailure
                // decrements it again so the same page is asked for next time.
                page++;
                list();

            }
        });

        list();

    }

    @Override
    public int setLayout() {
        return R.layout.activity_energy_forest;
    }


    @Override
    public void Onclick(View view) {
        super.Onclick(view);
        // Every click routed to this handler closes the screen after the base handling and stops
        // the water ball animation.
        finish();
        waterball.stopAnimate();
    }


    @Override
    public void onBallDisappearAnimListener(String number) {
        //小球开始消失 就展示 能量的+ 动画
        waterBallBeanList.clear();
        startAssetTextAnimStep1(number);
    }

    @Override
    public void onExitAnimateListener() {

    }

    //添加 +n g 动画
    private void startAssetTextAnimStep1(String number) {
        // A new text view is added for each claim and removed when its animation ends, so the
        // views do not pile up.
        final TextView textView = new TextView(this);
        textView.setText("+" + number);
        textView.setTextColor(Color.parseColor("#2cbe24"));
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        idLlAddAssetsAnim.addView(textView);

        startAssetTextAnimStep2(textView);
    }

    private void startAssetTextAnimStep2(final TextView textView) {
        // Floats the text 1000 px upward while fading it to transparent over 3000 ms, slowing down
        // toward the end.
        textView.animate().translationY(-1000).alpha(0).setDuration(3000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The removal is posted to the UI thread and checks both views for null first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (idLlAddAssetsAnim != null && textView != null) {
                            idLlAddAssetsAnim.removeView(textView);
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setInterpolator(new DecelerateInterpolator()).start();

        // The claim request starts as soon as the float animation starts, not when it ends.
        getEnergy();
    }


    @Override
    public void onBackPressed() {

        finish();
        waterball.stopAnimate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the balance, avatar and ball
        // are fetched again.
        saveLoginPersonData();
    }

    private void list() {

        // Clears the load-more flag and the refresh spinner before the new request starts.
        adapter.setLoadingMore(false);
        swf.setRefreshing(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("pageNo", page + "");
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/energyLog/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                if (page > 1) page--;
                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                if (page > 1) page--;
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                Gson gson = new Gson();
                Type type = new TypeToken<List<energyLogBean>>() {
                }.getType();

                // Parses the "rows" array into energyLogBean objects with Gson; "total" is the
                // server's full row count.
                energyList = gson.fromJson(json.getString("rows"), type);
                int total = json.getInt("total");
                if (page == 1) {
                    adapter.setDatas(energyList);

                } else {
                    adapter.addDatas(energyList);
                }

                // For example, with total 45 and a page size of 20: after page 1 the adapter holds
                // 20 rows, 20 < 45, so another page is offered; after page 3 it holds 45, so
                // paging stops.
                if (total > adapter.getAllData().size()) {//判断分页
                    adapter.setHasNextPage(true);

                } else {
                    adapter.setHasNextPage(false);

                }


            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }


    private void saveLoginPersonData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));

        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String e) {

                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);

                JSONObject data = json.getJSONObject("data");
                String energyStatus = data.getString("energyStatus");
                dayEnergy = data.getString("dayEnergy");
                energyBalance = data.getString("energyBalance");
                Glide.with(activity).load(data.getString("headPic"))
                        .error(R.mipmap.icon_load_fail).into(ivHead);
                tvNum.setText(energyBalance + "g");

                // Only status "0" rebuilds the ball; any other status leaves waterball's current
                // data as it is.
                if (energyStatus.equals("0")) {//0:未领取 1:已领取
                    waterBallBeanList.clear();
                    // The ball's first value is the day's energy amount, which later comes back as
                    // the number shown in "+n".
                    waterBallBean = new WaterBallBean("" + dayEnergy, "哈哈", "0", false);
                    waterBallBeanList.add(waterBallBean);
                    waterball.setData(waterBallBeanList);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void getEnergy() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));

        MyHttpUtils.post(activity, "/user/getEnergy", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("信息获取失败");
                // Puts a ball with the same dayEnergy back so the user can try to claim again;
                // onFailure does the same after showing the server's message.
                waterBallBean = new WaterBallBean("" + dayEnergy, "哈哈", "0", false);
                waterBallBeanList.add(waterBallBean);
                waterball.setData(waterBallBeanList);
            }

            @Override
            public void onFailure(String e) {

                showToast(e);
                waterBallBean = new WaterBallBean("" + dayEnergy, "哈哈", "0", false);
                waterBallBeanList.add(waterBallBean);
                waterball.setData(waterBallBeanList);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                showToast("领取成功");

                // On success the screen closes, and waterball's animation is stopped after
                // finish().
                finish();
                waterball.stopAnimate();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
    /**
     * Passed to waterball; every message, whatever its what value, opens this dialog. Confirming
     * sends empty message 1 to waterball's own handler, and cancelling does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new MyDialog(activity, 1, "提示", "每日只能领取一份", "确定", "取消", null, new MyDialogOnClick() {
                @Override
                public void sureOnClick(View view) {
                    waterball.getHandler().sendEmptyMessage(1);
                }

                @Override
                public void cancelOnClick(View view) {

                }
            }).show();
        }
    };
}
