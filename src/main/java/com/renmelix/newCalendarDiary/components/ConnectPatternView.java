/*
 * Touch events fill the pattern list through hit(), and onDraw reads that list, the tracking flag
 * and the last finger position. patternEntered and animateIn share one animator, and endAnimation
 * finishes the running fade before a new one starts, so end callbacks never overlap. inputEnabled
 * stays false from the lift until animateIn, so a faded-out view ignores touches. The listener
 * hears onPaternItemDown on the first dot. On lift it hears onPatternEnteredStartAnimation and
 * animateOutStart. After the fade it hears animateOutEnd and onPatternEnteredFinishAnimation.
 */
package com.renmelix.newCalendarDiary.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The 3x3 pattern lock. Dots are numbered 0..8 row by row in a square centred in the view. Touching
 * a dot starts a pattern, dragging connects dots, lifting reports them in order, keeps them shown for
 * SHOW_TIME so the message set for them can be read, and fades the view out; animateIn() shows it
 * again, cleared.
 */
public class ConnectPatternView extends View {

    public interface OnConnectPatternListener {
        void onPatternEnteredStartAnimation(ArrayList<Integer> result);

        void animateInStart();

        void animateInEnd();

        void animateOutStart();

        void onPatternEnteredFinishAnimation();

        void onPaternItemDown();

        void animateOutEnd();
    }

    /**
     * Fade length in milliseconds; SHOW_TIME is the delay before the fade-out starts.
     */
    private static final long ANIMATION_TIME = 300;
    private static final long SHOW_TIME = 700;
    /**
     * Dot indices in the order they were connected; hit() keeps them free of duplicates.
     */
    private final ArrayList<Integer> pattern = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable, drawableSelect, drawableError;
    private int lineColor, lineErrorColor;
    /**
     * tracking is true while a finger is down, which draws the line from the last dot to the
     * finger.
     */
    private boolean error, tracking, inputEnabled = true;
    private float fingerX, fingerY;
    private ValueAnimator animator;
    private OnConnectPatternListener listener;

    public ConnectPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnConnectPatternListener(OnConnectPatternListener listener) {
        this.listener = listener;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setDrawableSelect(Drawable drawableSelect) {
        this.drawableSelect = drawableSelect;
        invalidate();
    }

    public void setDrawableError(Drawable drawableError) {
        this.drawableError = drawableError;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setLineErrorColor(int lineErrorColor) {
        this.lineErrorColor = lineErrorColor;
        invalidate();
    }

    /** Shows the entered pattern in the error drawable and line colour. */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    /** Shows the view again, cleared, fading in. */
    public void animateIn() {
        endAnimation();
        pattern.clear();
        error = false;
        tracking = false;
        inputEnabled = true;
        setVisibility(VISIBLE);
        if (listener != null)
            listener.animateInStart();
        animateAlpha(0, 1, 0, () -> {
            if (listener != null)
                listener.animateInEnd();
        });
    }

    /** Ends a running animation first, so its end callbacks come before the next ones. */
    private void endAnimation() {
        if (animator != null && animator.isStarted())
            animator.end();
    }

    private void animateAlpha(float from, float to, long delay, Runnable end) {
        setAlpha(from);
        // Replaces the previous animator, which endAnimation has already ended.
        animator = ValueAnimator.ofFloat(from, to).setDuration(ANIMATION_TIME);
        animator.setStartDelay(delay);
        animator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Also runs when endAnimation forces the end, so the pending callbacks of a
                // cut-short fade are still delivered.
                end.run();
            }
        });
        animator.start();
    }

    /**
     * A third of the shorter side; for a 900x1200 view the cell is 300.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int dot) {
        // Left margin of the centred square plus the column offset. For 900x1200, dot 4 sits at x
        // = 0 + 1.5*300 = 450 and y = 150 + 450 = 600.
        return (getWidth() - 3 * cell()) / 2 + (dot % 3 + 0.5f) * cell();
    }

    private float centerY(int dot) {
        return (getHeight() - 3 * cell()) / 2 + (dot / 3 + 0.5f) * cell();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        linePaint.setColor(error ? lineErrorColor : lineColor);
        linePaint.setStrokeWidth(cell / 15);
        // Draws one segment per consecutive pair of dots; a single dot draws none.
        for (int i = 1; i < pattern.size(); i++)
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        if (tracking && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        // Dot drawables are 2r square, 120px when the cell is 300.
        int r = (int) (cell / 5);
        for (int dot = 0; dot < 9; dot++) {
            Drawable d = !pattern.contains(dot) ? drawable : error ? drawableError : drawableSelect;
            // A dot whose drawable is not set is not drawn.
            if (d == null)
                continue;
            int x = (int) centerX(dot), y = (int) centerY(dot);
            d.setBounds(x - r, y - r, x + r, y + r);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled passes touches on to other views.
        if (!inputEnabled)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern and its error colour.
                pattern.clear();
                error = false;
                tracking = true;
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the batched samples as well, so a fast swipe does not skip the dots it
                // crossed between frames.
                for (int i = 0; i < event.getHistorySize(); i++)
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // A touch that hit no dot reports nothing and leaves input enabled.
                if (!pattern.isEmpty())
                    patternEntered();
                break;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    /** Adds the dot under the finger, if any and not yet in the pattern. */
    private void hit(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            // The hit radius is cell/3 (100px for cell 300), smaller than half the spacing, so one
            // point matches at most one dot. Dots crossed without a sample inside the radius are
            // not added.
            if (!pattern.contains(dot) && Math.hypot(x - centerX(dot), y - centerY(dot)) < cell() / 3) {
                pattern.add(dot);
                if (pattern.size() == 1) {
                    // Keeps a parent such as a pager from taking over the drag once a pattern has
                    // begun.
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null)
                        listener.onPaternItemDown();
                }
            }
        }
    }

    private void patternEntered() {
        endAnimation();
        inputEnabled = false;
        if (listener != null) {
            // Passes a copy, so the next clear() does not empty the list the listener holds.
            listener.onPatternEnteredStartAnimation(new ArrayList<>(pattern));
            listener.animateOutStart();
        }
        // The pattern stays visible for 700 ms and then fades for 300 ms, so the end callbacks
        // come 1000 ms after the lift.
        animateAlpha(1, 0, SHOW_TIME, () -> {
            if (listener != null) {
                listener.animateOutEnd();
                listener.onPatternEnteredFinishAnimation();
            }
        });
    }
}
