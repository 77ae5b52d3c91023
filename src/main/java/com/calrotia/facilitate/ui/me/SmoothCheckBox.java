/*
 * Draws a round check box whose look follows progress, a value from 0 (unchecked) to 1 (checked).
 * setChecked stores the state, then either animates progress toward the target over 200 ms or
 * jumps straight there, and each change invalidates the view. onDraw paints a grey base, a blue
 * disc scaled by progress and a white tick that fades in with progress.
 */
package com.calrotia.facilitate.ui.me;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形勾选框：只显示状态，点击时由调用者切换（setChecked）。
 */
public class SmoothCheckBox extends View {

    private static final int COLOR_CHECKED = Color.parseColor("#FF1E88E5");
    private static final int COLOR_UNCHECKED = Color.parseColor("#FFDFDFDF");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    /**
     * Kept apart from checked so that the drawing can lag behind the state while animating.
     */
    private float progress;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        // Cancelling first keeps two animators from writing progress at once.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        // A view that is not attached jumps straight to the target, since nothing on screen would
        // show the animation.
        if (animate && isAttachedToWindow()) {
            // Starts from the current progress rather than 0 or 1, so reversing mid-animation
            // continues from where the disc is.
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 25 dp, which is 50 px at density 2; resolveSize lets an exact or
        // smaller parent limit win.
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The radius fits the smaller side, so 60x50 px gives r = 25.
        float r = Math.min(w, h) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_UNCHECKED);
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        paint.setColor(COLOR_CHECKED);
        canvas.drawCircle(w / 2f, h / 2f, r * progress, paint);
        if (progress > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 5f);
            paint.setColor(Color.WHITE);
            // The tick fades with progress, so at 0.5 its alpha is 127.
            paint.setAlpha((int) (255 * progress));
            // The path is reset before each draw so that segments do not pile up across frames.
            tick.reset();
            tick.moveTo(w / 2f - r * 0.5f, h / 2f);
            tick.lineTo(w / 2f - r * 0.1f, h / 2f + r * 0.4f);
            tick.lineTo(w / 2f + r * 0.5f, h / 2f - r * 0.35f);
            canvas.drawPath(tick, paint);
            paint.setAlpha(255);
        }
    }
}
