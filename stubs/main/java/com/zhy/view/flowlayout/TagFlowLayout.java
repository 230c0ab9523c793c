/*
 * Stand-in for the flowlayout library (com.zhy.view.flowlayout), which no registry serves: a
 * FlowLayout filled from a TagAdapter, reporting taps on its tags.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Builds one child per adapter item, both when the adapter is set and after each
 * notifyDataChanged, and forwards taps to the listener. Unlike the library, this stub adds item
 * views unwrapped and has no tag selection or max_select handling.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                populate(TagFlowLayout.this.adapter);
            }
        });
        populate(adapter);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /** Replaces the tag views with one view per adapter item. */
    private <T> void populate(TagAdapter<T> tagAdapter) {
        removeAllViews();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            final int position = i;
            final View view = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(view, position, TagFlowLayout.this);
                    }
                }
            });
            addView(view);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
