/*
 * Adapter for the list of referred users. It inflates item_person_data rows, loads each user's
 * avatar with Glide into a circular view and shows the nickname, phone number and an "ID" line.
 * Missing text fields are shown as empty through judge().
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.UserParentBean;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Rows of the referred users: avatar, nickname, phone and ID.
 */
public class PersonDataAdapter extends BaseRecyclerAdapter<UserParentBean.DataBean, PersonDataAdapter.PersonHolder> {
    /**
     * Passed to Glide.with, so image loads follow this activity's lifecycle.
     */
    private Activity activity;
    private LayoutInflater mInflater;

    public PersonDataAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public PersonHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_person_data, parent, false);
        return new PersonHolder(view);
    }

    @Override
    public void onBind(PersonHolder viewHolder, int realPosition, UserParentBean.DataBean data) {
        if (TextUtils.isEmpty(data.getHeadPic())) {
            // Cancels a load still running for the row this holder showed before.
            Glide.clear(viewHolder.ivHead);
            // An empty URL shows the same picture as a failed load.
            viewHolder.ivHead.setImageResource(R.mipmap.icon_load_fail);
        } else {
            // Fades the image in, and shows icon_load_fail if the download or decode fails.
            Glide.with(activity).load(data.getHeadPic())
                    .crossFade().error(R.mipmap.icon_load_fail)
                    .into(viewHolder.ivHead);
        }
        viewHolder.tvName.setText(judge(data.getNickName()));
        viewHolder.tvPhone.setText(judge(data.getMobile()));
        // The label uses a full-width colon; a null licenseId leaves only the label.
        viewHolder.tvId.setText("ID：" + judge(data.getLicenseId()));
    }

    class PersonHolder extends RecyclerView.ViewHolder {
        CircleImageView ivHead;
        TextView tvName;
        TextView tvPhone;
        TextView tvId;

        public PersonHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvId = itemView.findViewById(R.id.tv_id);
        }
    }

    /**
     * Null becomes "".
     */
    private String judge(String in) {
        // Keeps "null" from being printed by setText or by the string concatenation above.
        return in == null ? "" : in;
    }
}
