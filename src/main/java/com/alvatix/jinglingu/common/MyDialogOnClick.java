/*
 * Two-callback click listener: sureOnClick and cancelOnClick each receive the clicked View.
 */
package com.alvatix.jinglingu.common;

import android.view.View;

public interface MyDialogOnClick {
    void sureOnClick(View v);
    void cancelOnClick(View v);
}
