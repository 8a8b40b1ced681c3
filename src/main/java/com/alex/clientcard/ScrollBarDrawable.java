/*
 * Draws a scroll thumb: a rounded bar whose place is given as a percentage of the height.
 * setPosition works out the bar from the cached bounds and asks for a redraw, and draw paints the
 * bar with the last alpha set through setPosition.
 */
package com.alex.clientcard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class ScrollBarDrawable extends Drawable {
    private final Paint paint;
    private final RectF rectF;
    private int alpha;
    private int width;
    private int height;
    private float delta;

    ScrollBarDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
        rectF = new RectF();
    }

    void setPosition(int position, int alphaS){
        // The bar is 2/5 of the width wide and 7/5 of the width high, and its top sits at
        // position% of the height, rounded down. If the bar would run past the bottom, it is
        // pinned there instead. For example, width 20, height 200 and position 50 give x 4..12 and
        // y 100..128. An alphaS of 0 keeps the previous alpha.
        delta = width / 5f;
        if (alphaS != 0) alpha = alphaS;
        if (delta*7+position*height/100 < height) {
            rectF.set(delta, position*height/100, delta*2+delta, position*height/100+7*delta);
        } else{
            rectF.set(delta, height - 7*delta, delta*2+delta, height);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas c) {
        c.drawColor(Color.TRANSPARENT);
        // The stored alpha is applied on every draw, so it replaces any value set through
        // setAlpha.
        paint.setAlpha(alpha);
        if (rectF != null ) c.drawRoundRect(rectF, delta, delta, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Width and height are cached for setPosition, which gives a zero-size bar if it is called
        // before bounds are set.
        super.onBoundsChange(bounds);
        width = bounds.width();
        height = bounds.height();
    }
}
