/*
 * Shows the signed-in user's profile page and routes its menu rows to other screens. Each time the
 * fragment resumes, saveLoginPersonData posts the stored token to the user-info path, parses the
 * reply into a PersonDataBean.DataBean, fills the avatar, name, ID, totals and badges, and writes
 * userLevel, idcardStatus and name into MySharedPreference. The parsed object is kept in dataBean
 * and handed to the authentication and agent screens on click. View bindings are made in
 * onCreateView and released in onDestroyView.
 */
package com.alvatix.jinglingu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.EnergyForestActivity;
import com.alvatix.jinglingu.activity.mine.InvitingFriendActivity;
import com.alvatix.jinglingu.activity.mine.MyAuthentication;
import com.alvatix.jinglingu.activity.mine.MyMessage;
import com.alvatix.jinglingu.activity.mine.PersonalDataActivity;
import com.alvatix.jinglingu.activity.mine.UserManagement;
import com.alvatix.jinglingu.activity.mine.agent.ApplyAgentActivity;
import com.alvatix.jinglingu.activity.mine.deal.MineDealActivity;
import com.alvatix.jinglingu.activity.mine.set.SettingActivity;
import com.alvatix.jinglingu.activity.mine.wallet.MineWalletActivity;
import com.alvatix.jinglingu.config.AppHttpUrl;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineFragment extends BaseLazyFragment {

    private static final String TAG = "MineFragment";
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.iv_ad)
    ImageView ivAd;
    @BindView(R.id.tv_all_value)
    TextView tvAllValue;
    @BindView(R.id.tv_time_tree)
    TextView tvTimeTree;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.iv_gr)
    ImageView ivGr;
    @BindView(R.id.iv_qy)
    ImageView ivQy;
    /**
     * Set in onCreateView and released in onDestroyView; the two must stay paired.
     */
    Unbinder unbinder;



    /**
     * Null until the first user-info reply is parsed; a tap on ll_2 or ll_3 before then puts a
     * null dataInfo extra.
     */
    private PersonDataBean.DataBean dataBean;//全局对象

    /**
     * Pattern ###0.00 gives exactly two decimals and at least one integer digit with no grouping:
     * 1234.5 shows as 1234.50 and 0.5 as 0.50.
     */
    DecimalFormat df = new DecimalFormat("###0.00");

    /**
     * Empty: all view content comes from saveLoginPersonData in onResume.
     */
    @Override
    protected void configViews() {



    }

    /**
     * Refetches on every resume so values changed in the screens opened from here show when the
     * user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        saveLoginPersonData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_fragment_mine;
    }

    @Override
    public void fetchData() {

    }

    /**
     * Twelve row ids share one handler; every case checks isFastDoubleClick before acting, and
     * ll_5 and ll_6 only show a toast instead of opening a screen.
     */
    @OnClick({R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5
            , R.id.ll_6, R.id.ll_7, R.id.ll_8, R.id.ll_9, R.id.lay_info, R.id.ll_10, R.id.ll_11})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_11://消息
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), MyMessage.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_10://用户管理
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), UserManagement.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_1://我的钱夹
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), MineWalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_2://我要认证
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), MyAuthentication.class);
                    // Passes the cached dataBean under dataInfo; ApplyAgentActivity gets the same
                    // extra below.
                    intent.putExtra("dataInfo", dataBean);
                    startActivity(intent);
                }
                break;
            case R.id.ll_3://我要代理
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), ApplyAgentActivity.class);
                    intent.putExtra("dataInfo", dataBean);
                    startActivity(intent);
                }
                break;
            case R.id.ll_4://交易记录
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), MineDealActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_5://帮助中心
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    showToast("正在开发中，敬请期待");
                }
                break;
            case R.id.ll_6://客户风险测试
                if (!ButtonUtils.isFastDoubleClick(getContext())) {

                    showToast("正在开发中，敬请期待");
                }
                break;
            case R.id.ll_7://邀请好友
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), InvitingFriendActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_8://绿色能量
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), EnergyForestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_9://设置
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lay_info://个人信息
                if (!ButtonUtils.isFastDoubleClick(getContext())) {
                    Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void saveLoginPersonData() {
        // The token from Tools.getToken is the only parameter; preferences are written only after
        // a code-0 reply reaches onResponse.
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(getContext()));
        MyHttpUtils.post(getActivity(), AppHttpUrl.userGet, params,
                new MyHttpCallBack() {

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
                        Log.e(TAG, "onResponse: " + result);

                        // The data object replaces any earlier dataBean; an exception from here on
                        // is caught in MyHttpUtils, leaving the views updated so far and the rest
                        // unchanged.
                        dataBean = PersonDataBean.objectFromData(result).getData();
                        // Only a null headPic gets the fallback at once; any other value, an empty
                        // string included, goes to Glide, which shows the same icon_load_fail
                        // image if loading fails.
                        if (dataBean.getHeadPic() == null) {
                            ivHead.setImageResource(R.mipmap.icon_load_fail);
                        } else {
                            Glide.with(getActivity()).load(dataBean.getHeadPic()).error(R.mipmap.icon_load_fail).into(ivHead);
                        }

                        // Shown with a g suffix, e.g. a balance of 12 displays as 12g.
                        tv_num.setText(dataBean.getEnergyBalance() + "g");
                        // Stored as a string by prefixing an empty string, e.g. level 3 is saved
                        // as "3".
                        MySharedPreference.save("userLevel", "" + dataBean.getUserLevel(), getActivity()); //存userLevel
                        // Hidden first so that, on a later resume, a level other than 3 or 4
                        // clears a badge an earlier reply turned on.
                        ivAd.setVisibility(View.GONE);
                        if (dataBean.getUserLevel() == 3) {
                            ivAd.setVisibility(View.VISIBLE);
                            // At level 3 the agentId picks the badge: 1 gives icon_ad, 2 icon_bd,
                            // 3 icon_cd; any other agentId leaves the badge visible with whatever
                            // image it already had.
                            if (dataBean.getAgentId() == 1) {
                                ivAd.setImageResource(R.mipmap.icon_ad);
                            }
                            if (dataBean.getAgentId() == 2) {
                                ivAd.setImageResource(R.mipmap.icon_bd);
                            }
                            if (dataBean.getAgentId() == 3) {
                                ivAd.setImageResource(R.mipmap.icon_cd);
                            }
                        }
                        // Level 4 shows xingjids whatever the agentId is.
                        if (dataBean.getUserLevel() == 4) {
                            ivAd.setVisibility(View.VISIBLE);
                            ivAd.setImageResource(R.mipmap.xingjids);
                        }
                        // Same reset-then-show pattern: ivGr appears only when idcardStatus is 3,
                        // and ivQy below only when groupStatus is 3.
                        ivGr.setVisibility(View.GONE);
                        if (dataBean.getIdcardStatus() == 3) {
                            ivGr.setVisibility(View.VISIBLE);
                        }
                        ivQy.setVisibility(View.GONE);
                        if (dataBean.getGroupStatus() == 3) {
                            ivQy.setVisibility(View.VISIBLE);
                        }

                        // judge turns null into an empty string, so a missing nick name shows
                        // blank rather than the text null.
                        tvName.setText(judge(dataBean.getNickName()));
                        tvId.setText("ID：" + judge(dataBean.getLicenseId()));
                        // totalCost goes through df, so 1234.5 displays as 1234.50.
                        tvAllValue.setText(df.format(dataBean.getTotalCost()));
                        tvTimeTree.setText(String.valueOf(dataBean.getTreeNum()));

                        // Written after the views, so if an earlier line throws, these two entries
                        // keep their old values while userLevel, saved above, is already updated.
                        MySharedPreference.save("idcardStatus", dataBean.getIdcardStatus() + "", getActivity()); //存idcardStatus
                        // A null name is saved as an empty string, since judge runs before the
                        // concatenation.
                        MySharedPreference.save("name", judge(dataBean.getName()) + "", getActivity()); //存name
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Returns the text itself, or an empty string for null; empty input stays empty.
     */
    private String judge(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * Binds the ButterKnife fields to the view returned by the base class and keeps the Unbinder
     * for onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Releases the bindings made in onCreateView, after the base class's own teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
