/*
 * Adapter for the message list. It inflates item_message rows and shows each message's title,
 * formatted time and content, with paging and clicks inherited from BaseRecyclerAdapter; a click
 * typically leads to MessageDetail.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.MessageBean;
import com.alvatix.jinglingu.utils.DateUtils;

/**
 * Rows of the message list: title, time and the first line of the content.
 */
public class MyMessageAdapter extends BaseRecyclerAdapter<MessageBean, MyMessageAdapter.MessageHolder> {
    /**
     * Built once in the constructor and reused for every row.
     */
    private LayoutInflater mInflater;

    public MyMessageAdapter(Activity activity) {
        super(activity);
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public MessageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // parent is passed so the row's layout params resolve, but with attachToRoot false the
        // RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_message, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBind(MessageHolder viewHolder, int realPosition, MessageBean data) {
        viewHolder.tvTitle.setText(data.getTitle());
        // Formats createTime as "yyyy.MM.dd HH:mm", for example "2020.01.05 09:30".
        viewHolder.tvTime.setText(DateUtils.getDateToString(data.getCreateTime(), "yyyy.MM.dd HH:mm"));
        // The row is one line high (maxLines 1 in item_message); the detail screen shows it all.
        viewHolder.tvContent.setText(data.getContent());
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;

        public MessageHolder(View itemView) {
            super(itemView);
            // The title view uses the id tv_msg_title in item_message, not tv_title.
            tvTitle = itemView.findViewById(R.id.tv_msg_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
