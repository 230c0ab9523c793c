package com.alvatix.jinglingu.view.water;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating green balls with a number inside and a label under it. A tapped ball floats up and
 * fades, then is removed and its number is reported to the OnStopAnimateListener.
 */
public class AntForestView extends View {
    /** Ball centres as fractions of the view's width and height. */
    private static final float[][] SLOTS = {{0.5f, 0.35f}, {0.2f, 0.45f}, {0.8f, 0.45f},
            {0.35f, 0.7f}, {0.65f, 0.7f}, {0.15f, 0.2f}, {0.85f, 0.2f}};
    private static final long BOB_PERIOD = 2400;

    /** A copy of the list given to setData, and each ball's slot (beans compare by identity). */
    private final List<WaterBallBean> balls = new ArrayList<>();
    private final Map<WaterBallBean, Integer> slots = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** This view's own handler: what == 1 means the once-a-day notice was confirmed. */
    private final Handler viewHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                noticePending = false;
                invalidate();
            }
            return true;
        }
    });
    private Handler noticeHandler;
    private OnStopAnimateListener onStopAnimateListener;
    /** True while the balls bob; each drawn frame then asks for the next one. */
    private boolean bobbing;
    private ValueAnimator disappearAnimator;
    private WaterBallBean disappearing;
    private float disappearProgress;
    /** Set while the once-a-day notice is out, so further taps do not send it again. */
    private boolean noticePending;

    public interface OnStopAnimateListener {
        void onBallDisappearAnimListener(String number);

        void onExitAnimateListener();
    }

    public AntForestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStopAnimateListener(OnStopAnimateListener listener) {
        this.onStopAnimateListener = listener;
    }

    /** The activity's handler; it gets a message when a ball is tapped while the last one leaves. */
    public void setNoticeHandler(Handler noticeHandler) {
        this.noticeHandler = noticeHandler;
    }

    @Override
    public Handler getHandler() {
        return viewHandler;
    }

    /** Shows exactly the balls of data; balls already shown keep their place. */
    public void setData(List<WaterBallBean> data) {
        balls.clear();
        if (data != null) {
            balls.addAll(data);
        }
        slots.keySet().retainAll(balls);
        for (WaterBallBean bean : balls) {
            if (!slots.containsKey(bean)) {
                slots.put(bean, freeSlot());
            }
        }
        bobbing = true;
        invalidate();
    }

    /** Stops every animation and pending callback. */
    public void stopAnimate() {
        bobbing = false;
        if (disappearAnimator != null) {
            // Without its listeners the cancelled animation neither removes nor reports the ball.
            disappearAnimator.removeAllListeners();
            disappearAnimator.removeAllUpdateListeners();
            disappearAnimator.cancel();
            disappearAnimator = null;
        }
        disappearing = null;
        viewHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimate();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (WaterBallBean bean : balls) {
            if (bean == disappearing || Math.hypot(event.getX() - centerX(bean), event.getY() - centerY(bean)) > radius()) {
                continue;
            }
            if (disappearing == null) {
                disappear(bean);
            } else if (!noticePending && noticeHandler != null) {
                // The last ball is still leaving: one share a day, so the activity shows the notice.
                noticePending = true;
                noticeHandler.sendEmptyMessage(0);
            }
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        for (WaterBallBean bean : balls) {
            float x = centerX(bean);
            float y = centerY(bean);
            int alpha = 255;
            if (bean == disappearing) {
                y -= disappearProgress * getHeight() / 3;
                alpha = (int) (255 * (1 - disappearProgress));
            }
            paint.setColor(0xFF2E9E5B);
            paint.setAlpha(alpha);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            paint.setTextSize(radius * 0.6f);
            canvas.drawText(String.valueOf(bean.getNumber()), x, y + radius * 0.2f, paint);
            if (bean.getLabel() != null) {
                paint.setColor(0xFF666666);
                paint.setAlpha(alpha);
                paint.setTextSize(12 * density);
                canvas.drawText(bean.getLabel(), x, y + radius + 16 * density, paint);
            }
        }
        if (bobbing && !balls.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    /** Floats the ball up and fades it (500 ms), then removes it and reports its number. */
    private void disappear(final WaterBallBean bean) {
        disappearing = bean;
        disappearProgress = 0;
        disappearAnimator = ValueAnimator.ofFloat(0f, 1f);
        disappearAnimator.setDuration(500);
        disappearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                disappearProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                disappearAnimator = null;
                disappearing = null;
                balls.remove(bean);
                slots.remove(bean);
                invalidate();
                if (onStopAnimateListener != null) {
                    onStopAnimateListener.onBallDisappearAnimListener(bean.getNumber());
                    if (balls.isEmpty()) {
                        onStopAnimateListener.onExitAnimateListener();
                    }
                }
            }
        });
        disappearAnimator.start();
    }

    /** The lowest slot no ball uses, or a shared one when all are taken. */
    private int freeSlot() {
        for (int slot = 0; slot < SLOTS.length; slot++) {
            if (!slots.containsValue(slot)) {
                return slot;
            }
        }
        return slots.size() % SLOTS.length;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private float centerX(WaterBallBean bean) {
        return SLOTS[slots.get(bean)][0] * getWidth();
    }

    /** The slot's height plus a gentle bob, each slot in its own phase. */
    private float centerY(WaterBallBean bean) {
        int slot = slots.get(bean);
        float time = bobbing ? (SystemClock.uptimeMillis() % BOB_PERIOD) / (float) BOB_PERIOD : 0;
        return SLOTS[slot][1] * getHeight() + (float) Math.sin(2 * Math.PI * (time + slot * 0.37f)) * radius() * 0.15f;
    }
}
