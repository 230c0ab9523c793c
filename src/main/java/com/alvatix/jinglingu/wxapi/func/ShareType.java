package com.alvatix.jinglingu.wxapi.func;

/**
 * Where a WeChat share goes.
 */
public enum ShareType {
    /** a chat with a friend */
    shareWechat,
    /** Moments */
    shareTimeLine
}
