/*
 * Holds the dot's state in fields and draws the dot over the image in onDraw. setRedPointShown
 * redraws at once, while setRedPointOffset takes effect at the next draw. redPointVersion is only
 * stored and plays no part in drawing.
 */
package com.brivivia.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a red dot, its centre redPointOffset px in from the top right corner.
 */
public class RedPointImageView extends ImageView {
    /**
     * With the default 0 the dot has radius 0 and is not visible.
     */
    public int redPointOffset;
    public boolean redPointShown;
    public String redPointVersion = "";
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setRedPointOffset(int redPointOffset) {
        this.redPointOffset = redPointOffset;
    }

    public boolean isRedPointShown() {
        return redPointShown;
    }

    public void setRedPointShown(boolean redPointShown) {
        this.redPointShown = redPointShown;
        invalidate();
    }

    public String getRedPointVersion() {
        return redPointVersion;
    }

    public void setRedPointVersion(String redPointVersion) {
        this.redPointVersion = redPointVersion;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redPointShown) {
            // For example, a 48 px wide view with offset 8 gets a dot of radius 4 centred at (40,
            // 8).
            canvas.drawCircle(getWidth() - redPointOffset, redPointOffset, redPointOffset / 2f, paint);
        }
    }
}
