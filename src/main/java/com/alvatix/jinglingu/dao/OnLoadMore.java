/*
 * Single-method listener interface that receives an int position.
 */
package com.alvatix.jinglingu.dao;

public interface OnLoadMore {

    void onLoadMore(int position);

}
