/*
 * Builds a plain Dialog in onCreateDialog rather than a view in onCreateView, so every widget is
 * looked up on the dialog itself. The close text, the delete key and the ten digit keys all go to
 * one onClick, which forwards digits and deletions to the PayPwdView; that view holds the typed
 * digits and calls the InputCallBack. setPaySuccessCallBack must run before the dialog is created,
 * because the callback reaches the view only there.
 */
package com.alvatix.jinglingu.payui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvatix.jinglingu.R;

/**
 * Bottom dialog asking for the payment password: shows the "extra_content" text, six boxes and a
 * digit keypad; the sixth digit goes to the callback set with setPaySuccessCallBack.
 */
public class PayFragment extends DialogFragment implements View.OnClickListener {
    public static final String EXTRA_CONTENT = "extra_content";

    /** keypad button ids, indexed by the digit they type */
    private static final int[] DIGIT_IDS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private PayPwdView payPwdView;
    private PayPwdView.InputCallBack inputCallBack;

    /**
     * Only stores the field; a callback set after the dialog exists does not reach the PayPwdView,
     * which was given its value in onCreateDialog.
     */
    public void setPaySuccessCallBack(PayPwdView.InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_pay);
        // Outside touches no longer close it; the back key still cancels, since that is a separate
        // setting.
        dialog.setCanceledOnTouchOutside(false);

        // full width at the bottom of the screen
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own background show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        TextView tvContent = dialog.findViewById(R.id.tv_content);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the text keeps its layout value; with arguments but no
            // EXTRA_CONTENT key it becomes empty.
            tvContent.setText(args.getString(EXTRA_CONTENT, ""));
        }
        payPwdView = dialog.findViewById(R.id.pay_pwd_view);
        payPwdView.setInputCallBack(inputCallBack);

        dialog.findViewById(R.id.tv_close).setOnClickListener(this);
        dialog.findViewById(R.id.btn_del).setOnClickListener(this);
        for (int id : DIGIT_IDS) {
            dialog.findViewById(id).setOnClickListener(this);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close) {
            dismiss();
        } else if (id == R.id.btn_del) {
            payPwdView.delete();
        } else {
            // The array index is the digit, so a tap on btn_7 is found at index 7 and appends 7;
            // an id that is not in the array is ignored.
            for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
                if (DIGIT_IDS[digit] == id) {
                    payPwdView.append(digit);
                    break;
                }
            }
        }
    }

    /** Closes the dialog (called once the password has been handed on). */
    public void setDialogMis() {
        dismiss();
    }
}
