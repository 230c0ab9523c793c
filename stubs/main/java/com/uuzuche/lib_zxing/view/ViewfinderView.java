/*
 * Stand-in for lib_zxing's ViewfinderView (com.uuzuche android-zxingLibrary), which no registry
 * serves: the scan overlay of the my_camera layout, drawn with plain Canvas calls.
 */
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Translucent mask with a clear square frame in the middle and accent-coloured corners. */
public class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF2E9E5B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerLength;
    private final float cornerWidth;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerLength = 16 * density;
        cornerWidth = 4 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is a square of 2/3 of the shorter side, centred.
        float side = Math.min(width, height) * 2 / 3f;
        float left = (width - side) / 2;
        float top = (height - side) / 2;
        float right = left + side;
        float bottom = top + side;

        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        canvas.drawRect(left, top, left + cornerLength, top + cornerWidth, paint);
        canvas.drawRect(left, top, left + cornerWidth, top + cornerLength, paint);
        canvas.drawRect(right - cornerLength, top, right, top + cornerWidth, paint);
        canvas.drawRect(right - cornerWidth, top, right, top + cornerLength, paint);
        canvas.drawRect(left, bottom - cornerWidth, left + cornerLength, bottom, paint);
        canvas.drawRect(left, bottom - cornerLength, left + cornerWidth, bottom, paint);
        canvas.drawRect(right - cornerLength, bottom - cornerWidth, right, bottom, paint);
        canvas.drawRect(right - cornerWidth, bottom - cornerLength, right, bottom, paint);
    }
}
