package com.alvatix.jinglingu.payui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Six password boxes with a dot per typed digit. The keypad types into it; the sixth digit hands the
 * password to InputCallBack.
 */
public class PayPwdView extends View {
    private static final int PWD_LENGTH = 6;

    private final StringBuilder password = new StringBuilder();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private InputCallBack inputCallBack;

    public interface InputCallBack {
        void onInputFinish(String result);
    }

    public PayPwdView(Context context) {
        this(context, null);
    }

    public PayPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF333333);
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    /** Types one digit; ignored once six are in. The sixth reports the password. */
    public void append(int digit) {
        if (password.length() >= PWD_LENGTH) {
            return;
        }
        password.append(digit);
        invalidate();
        if (password.length() == PWD_LENGTH && inputCallBack != null) {
            inputCallBack.onInputFinish(password.toString());
        }
    }

    /** Removes the last typed digit, if any. */
    public void delete() {
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // boxes are square: the height is one sixth of the width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / PWD_LENGTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2;
        float boxWidth = (getWidth() - 2 * half) / PWD_LENGTH;
        float height = getHeight();
        // the outer frame, then the dividers between the boxes
        rect.set(half, half, getWidth() - half, height - half);
        canvas.drawRect(rect, borderPaint);
        for (int i = 1; i < PWD_LENGTH; i++) {
            float x = half + boxWidth * i;
            canvas.drawLine(x, half, x, height - half, borderPaint);
        }
        float radius = Math.min(boxWidth, height) / 8;
        for (int i = 0; i < password.length(); i++) {
            canvas.drawCircle(half + boxWidth * i + boxWidth / 2, height / 2, radius, dotPaint);
        }
    }
}
