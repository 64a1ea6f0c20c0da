/*
 * Draws a track with two thumbs and keeps the chosen range as two fractions from 0 to 1 of the
 * span between absMin and absMax. Setters and touches convert values to fractions through toNorm,
 * and drawing maps fractions to pixels through toX. The listener gets the range back as numbers
 * through toValue, and only when the finger lifts. Every update keeps normMin at or below normMax.
 */
package com.quateno.admin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between absMin and absMax. A touch drags the nearer
 * thumb; the listener hears the new range when the finger lifts.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final T absMin, absMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius and side padding, converted from 10dp and 16dp to pixels with the screen
     * density.
     */
    private final float radius, pad;
    /**
     * Fractions of the range, not values. 0 means absMin and 1 means absMax.
     */
    private double normMin = 0, normMax = 1;
    /**
     * Set on ACTION_DOWN and used by every following ACTION_MOVE to decide which thumb moves.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(T absMin, T absMax, Context context) {
        super(context);
        this.absMin = absMin;
        this.absMax = absMax;
        float density = context.getResources().getDisplayMetrics().density;
        radius = 10 * density;
        pad = 16 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Never lets min pass max: setting min above the current max puts both thumbs at max.
        normMin = Math.min(toNorm(value), normMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normMax = Math.max(toNorm(value), normMin);
        invalidate();
    }

    private double toNorm(T value) {
        double span = absMax.doubleValue() - absMin.doubleValue();
        // A zero span would divide by zero, so every value maps to the left end.
        if (span == 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (value.doubleValue() - absMin.doubleValue()) / span));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double norm) {
        double v = absMin.doubleValue() + norm * (absMax.doubleValue() - absMin.doubleValue());
        // Always builds a Float, whatever T is. Example: absMin 100, absMax 500 and norm 0.25 give
        // 100 + 0.25 * 400 = 200.0.
        return (T) Float.valueOf((float) v);
    }

    private float toX(double norm) {
        // Maps a fraction onto the track between the paddings: width 400 with pad 32 puts norm 0.5
        // at 32 + 0.5 * 336 = 200.
        return (float) (pad + norm * (getWidth() - 2 * pad));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the bar asks for twelve paddings. The height fits a thumb's
            // diameter plus one padding.
            width = (int) (12 * pad);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, (int) (2 * (radius + pad / 2)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(pad, y, getWidth() - pad, y, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        // The selected part is drawn in colour over the grey full track, and then the two thumbs
        // on top.
        canvas.drawLine(toX(normMin), y, toX(normMax), y, paint);
        canvas.drawCircle(toX(normMin), y, radius, paint);
        canvas.drawCircle(toX(normMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double norm;
        // A bar no wider than its paddings has no track, so every touch maps to 0 instead of
        // dividing by zero or a negative width.
        if (getWidth() <= 2 * pad) {
            norm = 0;
        } else {
            // The touch x is clamped, so dragging past either end pins the thumb at 0 or 1.
            norm = Math.max(0, Math.min(1, (event.getX() - pad) / (getWidth() - 2 * pad)));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is picked. When the thumbs overlap, a touch to their left picks
                // min and anything else picks max, so the pair can always be pulled apart.
                draggingMin = Math.abs(norm - normMin) < Math.abs(norm - normMax) || (normMin == normMax && norm < normMin);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the gesture while a thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    normMin = Math.min(norm, normMax);
                } else {
                    normMax = Math.max(norm, normMin);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // The range is reported only on lift. A cancelled gesture falls to default, so
                    // its moves are drawn but never reported.
                    listener.onRangeSeekBarValuesChanged(this, toValue(normMin), toValue(normMax));
                }
                return true;
            default:
                return true;
        }
    }
}
