package com.alvatix.jinglingu.wxapi.func;

import android.graphics.Bitmap;

/**
 * A web page to share to WeChat: its link, title, description and thumbnail.
 */
public class ShareBean {
    private String url;
    /** drawable/mipmap resource of the thumbnail, used when thumb is null */
    private int thumbResId;
    private String title;
    private String description;
    private Bitmap thumb;

    public ShareBean(String url, int thumbResId, String title, String description, Bitmap thumb) {
        this.url = url;
        this.thumbResId = thumbResId;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
