/*
 * A RecyclerView adapter that keeps its own row list and adds one footer row while hasNextPage is
 * true. Subclasses only create and fill their own holders; the footer is a plain "loading"
 * TextView. Binding the footer starts a page load through OnLoadMore and sets loadingMore, which
 * blocks more loads until the caller calls setLoadingMore(false). When no next page exists, the
 * caller should call setHasNextPage(false) so the footer goes away.
 */
package com.alvatix.jinglingu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.dao.OnLoadMore;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter holding its rows; while a next page exists it shows a footer, and binding that
 * footer asks OnLoadMore for the next page unless a load is already running.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Subclass rows always use view type 0, so -1 cannot clash with them.
     */
    private static final int TYPE_FOOTER = -1;

    private final Context context;
    /**
     * Filled only through setDatas and addDatas, which both notify the RecyclerView.
     */
    private final ArrayList<T> mDatas = new ArrayList<>();
    private boolean hasNextPage;
    /**
     * Set when a footer bind starts a load. Only setLoadingMore clears it, so the caller must
     * reset it when the page arrives or fails, or no further page is ever requested.
     */
    private boolean loadingMore;
    private OnLoadMore onLoadMore;
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract VH onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBind(VH holder, int realPosition, T data);

    @Override
    public int getItemCount() {
        // For example, 10 rows with a next page gives 11 items, and position 10 is the footer.
        return mDatas.size() + (hasNextPage ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position size() exists only while hasNextPage adds the extra item, so the footer type
        // never appears otherwise.
        return position == mDatas.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // Padding is in pixels, not dp.
            footer.setPadding(0, 30, 0, 30);
            footer.setText("加载中······");
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            if (!loadingMore && onLoadMore != null) {
                loadingMore = true;
                // Posting defers the load until after the current layout pass. A listener that
                // adds rows and notifies during binding would hit RecyclerView's computing-layout
                // error.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadMore.onLoadMore(position);
                    }
                });
            }
            return;
        }
        // Reached only for positions below mDatas.size(), because the footer returned above.
        final T data = mDatas.get(position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both position and data are captured when the row is bound.
                    onItemClickListener.onItemClick(position, data);
                }
            });
        }
        onBind((VH) holder, position, data);
    }

    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // A null list clears the rows.
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it show only after a notify
     * call.
     */
    public ArrayList<T> getAllData() {
        return mDatas;
    }

    public void setHasNextPage(boolean hasNextPage) {
        // Notifies only when the value changes, so the footer is added or removed once.
        if (this.hasNextPage != hasNextPage) {
            this.hasNextPage = hasNextPage;
            notifyDataSetChanged();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnLoadMoreListener(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
