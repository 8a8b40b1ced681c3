/*
 * Draws the chosen event colours as equal segments across the middle half of its bounds. Its
 * colours come either from a bitmask string plus an event list, or from a colour array in which 0
 * means off. The draw step skips zero entries, and numLine counts the non-zero ones, so the
 * segments fill the whole width. When nothing is chosen, it holds the single non-zero value
 * 0xffffff, whose alpha is zero.
 */
package com.alex.clientcard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

class EventsLineDrawable extends Drawable {
    private final int[] colorArray;
    private final int numLine;
    private int width;
    private int height;

    EventsLineDrawable(String numEvents, ArrayList<Event> eventArray) {
        if ((eventArray == null) || (eventArray.size()==0)){
            colorArray = new int[1];
            colorArray[0] = 0xffffff;
            numLine = 1;
            return;
        }
        colorArray = new int[eventArray.size()];
        int i = 0;
        int s = 0;
        // numEvents is read as a bitmask in which bit k picks event k. Text that is missing or not
        // a number means nothing is picked.
        if (numEvents != null){
            try {
                s = Integer.parseInt(numEvents);
            }catch (NumberFormatException nfe){
                s = 0;
            }
        }
        int numBit = 1;
        // Picked colours are packed at the front and the rest stay 0. For example, "5" (binary
        // 101) with events a, b, c gives [a, c, 0] and i = 2.
        for (Event event : eventArray){
            if ((s & numBit) != 0){
                colorArray[i] = event.color;
                i++;
            } else {
                colorArray[i] = 0;
            }
            numBit = numBit << 1;
        }
        if (i == 0) {
            colorArray[0] = 0xffffff;
            numLine = 1;
        } else {
            numLine = i;
        }
    }

    EventsLineDrawable(int[] ar) {
        if ((ar == null) || (ar.length == 0)) {
            colorArray = new int[1];
            colorArray[0] = 0xffffff;
            numLine = 1;
            return;
        }
        int n = 0;
        for (int color : ar) {
            if (color != 0) {
                n++;
            }
        }
        if (n == 0) {
            colorArray = new int[1];
            colorArray[0] = 0xffffff;
            numLine = 1;
        } else {
            // The caller's array is kept itself, not copied, so later changes to it show on the
            // next draw. numLine is not recounted when that happens.
            colorArray = ar;
            numLine = n;
        }
    }

    @Override
    public void draw(Canvas c) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Each segment is width/numLine wide and runs from a quarter to three quarters of the
        // height. For example, 100x40 bounds with 2 colours give two 50x20 blocks from y 10 to 30.
        float w = (float)width/numLine;
        float h = (float)height/4;
        float n = 0;
        for (int color : colorArray){
            if (color != 0) {
                paint.setColor(color);
                c.drawRect(n, h, n + w, height - h, paint);
                n += w;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width = bounds.width();
        height = bounds.height();
    }
}
