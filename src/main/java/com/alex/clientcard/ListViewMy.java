/*
 * A ListView that records which column a touch landed in and turns its rightmost strip into a
 * fast-scroll area. The touch handler stores column for click handlers to read through getColumn.
 * The fastScroll flag, read through isFastScroll, stays set from a press in the strip until the
 * next release.
 */
package com.alex.clientcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewMy extends ListView {

    private int column; // в какую колонку был сделан клик
    private float numColumn = 1; //количество столбцов, если 1, то подсчет кликов не идет
    private boolean fastScroll;

    public ListViewMy(Context context) {
        super(context);
    }

    public ListViewMy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewMy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getColumn() {
        return column;
    }

    public void setNumColumn(int numColumn) {
        this.numColumn = numColumn;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float w = getWidth();
        int h = getHeight();
        float x = ev.getX() - 1;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left 37/40 of the width counts as columns: column = x / width * numColumn.
                // For example, width 400, 2 columns and x 250 give column 1. With the default of 1
                // column, the column is always 0.
                if (x < w * 37f / 40) {
                    column = (int) (x / w * numColumn);
                    performClick();
                } else {
                    fastScroll = true;
                    // In the strip, the row selected follows the touch height: 100 rows touched at
                    // half height selects row 50.
                    setSelection((int) (getAdapter().getCount() * ev.getY() / h));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (fastScroll) {
                    setSelection((int) (getAdapter().getCount() * ev.getY() / h));
                } else {
                    return super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                fastScroll = false;
                // performClick runs on both the press and the release.
                performClick();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isFastScroll() {
        return fastScroll;
    }
}
