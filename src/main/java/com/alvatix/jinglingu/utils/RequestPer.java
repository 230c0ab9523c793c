package com.alvatix.jinglingu.utils;

/**
 * Told whether all the permissions that AActivity.RequestPermission asked for are granted.
 */
public interface RequestPer {
    void isPermission(Boolean granted);
}
