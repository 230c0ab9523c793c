/*
 * Shows the profile of the user's sharer (avatar, nickname, phone and ID) entirely from a
 * UserParentBean.DataBean passed as the "parentBean" intent extra, without any network request.
 */
package com.alvatix.jinglingu.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.UserParentBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineSharePerson extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_id)
    TextView tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText("我的分享人");
    }

    @Override
    public void init() {
        // The caller must put this extra in the intent; the fields are read with no null check on
        // the bean itself.
        UserParentBean.DataBean parentBean = (UserParentBean.DataBean) getIntent().getSerializableExtra("parentBean");

        //头像
        if (parentBean.getHeadPic() != null && !parentBean.getHeadPic().equals("")) {
            Glide.with(activity).load(parentBean.getHeadPic())
                    .crossFade().error(R.mipmap.icon_load_fail)
                    .into(ivHead);
        } else {
            ivHead.setImageResource(R.mipmap.icon_load_fail);
        }
        //昵称
        tvName.setText(parentBean.getNickName() == null ? "" : parentBean.getNickName());
        //电话
        tvPhone.setText(parentBean.getMobile() == null ? "" : parentBean.getMobile());
        //LicenseId
        tvId.setText("ID" + (parentBean.getLicenseId() == null ? "" : parentBean.getLicenseId()) + "");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_mine_share_person;
    }


}
