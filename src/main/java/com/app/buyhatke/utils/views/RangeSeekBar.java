/*
 * Keeps the two thumbs as fractions in [0,1] of the value span, with normalizedMin never above
 * normalizedMax. It converts values to fractions for the setters, fractions to screen x for
 * drawing, screen x to fractions for touches, and fractions back to T for the listener, rounding
 * for Long and Integer. The track is inset by the thumb radius at each end so the thumbs stay
 * fully on screen. ACTION_DOWN chooses a thumb, and later move and up events drag it.
 */
package com.app.buyhatke.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider over [absoluteMinValue, absoluteMaxValue]. Dragging moves the nearer thumb;
 * the listener hears the selected range when the drag ends, or while dragging if asked to.
 */
public class RangeSeekBar<T extends Number> extends View {

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Fractions of the span. The setters and the touch code clamp each one against the other, so
     * min never passes max.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private boolean draggingMin;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        // 12 dp in pixels; at density 2 the radius is 24 px, which makes the view 72 px tall.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    private double toNormalized(T value) {
        double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // When min equals max the span is empty, so every value maps to 0 instead of dividing by
        // zero.
        if (range == 0) {
            return 0d;
        }
        // With a span of 100 to 600, a value of 350 gives 0.5; values outside the span are clamped
        // to 0 or 1.
        return Math.min(1d, Math.max(0d, (value.doubleValue() - absoluteMinValue.doubleValue()) / range));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // The inverse of toNormalized: with a span of 100 to 600, 0.5 gives 350.0, which becomes
        // 350 when T is Long.
        double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        // The result's type follows absoluteMinValue's class; anything other than Long or Integer
        // comes back as a Double.
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        // With width 448 and radius 24 the usable track is 400 px, so 0.5 lands at x 224.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // A view no wider than two radii gives 0, so the division never uses a zero or negative
        // width.
        return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max. To move the whole range upward, set the max first; otherwise
        // the new min stops at the old max.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to the current min. To move the whole range downward, set the min first.
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at three radii whatever the parent asks, while the width takes the
        // spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - 2, getWidth() - thumbRadius, centerY + 2, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawRect(toScreenX(normalizedMin), centerY - 2, toScreenX(normalizedMax), centerY + 2, paint);
        canvas.drawCircle(toScreenX(normalizedMin), centerY, thumbRadius, paint);
        canvas.drawCircle(toScreenX(normalizedMax), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double x = toNormalizedX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the min thumb when the touch is at least as close to it as to max and not
                // to the right of max. With both thumbs at 0.5, a touch at 0.3 moves min and a
                // touch at 0.7 moves max.
                draggingMin = Math.abs(x - normalizedMin) <= Math.abs(x - normalizedMax) && x <= normalizedMax;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    // Clamped against the other thumb, so dragging one thumb past the other pins
                    // it at that thumb's position.
                    normalizedMin = Math.min(x, normalizedMax);
                } else {
                    normalizedMax = Math.max(x, normalizedMin);
                }
                invalidate();
                // Without notifyWhileDragging, the listener hears only the final values at
                // ACTION_UP.
                if (listener != null && (notifyWhileDragging || event.getAction() == MotionEvent.ACTION_UP)) {
                    listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the move and up events coming to
        // this view.
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
