/*
 * A two-button notice dialog on layout dialog_my, with a transparent window background. The short
 * constructor fills in default button labels. type 0 hides the cancel button, and any other value
 * shows both. Each button first closes the dialog and then calls its own method on the
 * MyDialogOnClick, which must not be null.
 */
package com.alvatix.jinglingu.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alvatix.jinglingu.R;

/**
 * A notice with a confirm button and, unless type is 0, a cancel button; either button closes it
 * and tells MyDialogOnClick.
 */
public class MyDialog extends Dialog {

    public MyDialog(Activity activity, int type, String title, String content, MyDialogOnClick onClick) {
        // Uses the default confirm and cancel labels and a null tag.
        this(activity, type, title, content, "确定", "取消", null, onClick);
    }

    public MyDialog(Activity activity, int type, String title, String content, String sureText, String cancelText,
                    Object tag, final MyDialogOnClick onClick) {
        super(activity);
        // Must come before setContentView, or the dialog's own title bar would stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        // Lets the layout's own background and corners show instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        TextView tvSure = findViewById(R.id.tv_sure);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvSure.setText(sureText);
        tvCancel.setText(cancelText);
        // Only type 0 hides the cancel button.
        if (type == 0) {
            tvCancel.setVisibility(View.GONE);
        }
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the callback can open another
                // dialog or finish the activity.
                dismiss();
                onClick.sureOnClick(v);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClick.cancelOnClick(v);
            }
        });
    }
}
