/*
 * toggleOn is the only state, and each change invalidates so onDraw repaints the track and knob
 * from it. The click listener set in the constructor routes taps to toggle. A later
 * setOnClickListener call would replace it and stop taps from toggling.
 */
package com.brivivia.sdk.ui.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap and toggle() tell the listener; setToggleOn/Off do not.
 */
public class SwitchButton extends View {

    public interface OnToggleChangedListener {
        void onToggleChanged(View view, boolean on);
    }

    public boolean toggleOn;
    public OnToggleChangedListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The state flips before the listener runs, so the listener receives the new value.
     */
    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggleChanged(this, toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        setToggleOff(true);
    }

    // The switch is drawn in its new state at once, animated or not.
    public void setToggleOff(boolean animate) {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 100 x 40 view has radius 20 and a knob of radius 16, centred at (80, 20)
        // when on and (20, 20) when off.
        float radius = getHeight() / 2f;
        paint.setColor(toggleOn ? 0xFF4CAF50 : 0xFFBDBDBD);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
