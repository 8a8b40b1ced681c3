/*
 * A list adapter that shows events as rows the user can toggle. Each row shows an event name, a
 * colour swatch on the right and a small marker on the left, which is black when the event is
 * chosen and transparent when it is not. The choice is kept in colorArray, which the caller passes
 * in and getColorArray hands back. A slot holds 0 when the event is not chosen and the event's
 * colour when it is, and a tap flips the slot and redraws the list. An empty event list gives a
 * single red message row instead.
 */
package com.alex.clientcard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class AdapterChoiceEvent extends BaseAdapter {
    private final Context context;
    private final int[] colorArray;
    private final ArrayList<Event> events;
    private boolean noEvents = false;

    AdapterChoiceEvent(Context context, int[] colorArray, ArrayList<Event> events) {
        this.context = context;
        this.colorArray = colorArray;
        this.events = events;
    }

    @Override
    public int getCount() {
        // The row count comes from colorArray's length, while getView reads events at the same
        // positions, so both need the same length. The flag set here is what makes getView build
        // the message row.
        if (events.size() == 0){
            noEvents = true;
            return 1;
        } else{
            return colorArray.length;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // ph is 18sp turned into pixels and is the unit for all padding and drawable sizes. For
        // example, at 36 px the swatch is 72x36, the marker is 18x18 and the padding is 18.
        int ph = (int)textView.getTextSize();
        if (noEvents){
            textView.setPadding(ph, ph, ph, ph);
            textView.setTextColor(StaticFields.COLOR_RED);
            textView.setText(context.getResources().getString(R.string.no_events_setting));
        } else {
            textView.setText(events.get(position).name);
            ColorDrawable colorSwatch = new ColorDrawable(events.get(position).color);
            colorSwatch.setBounds(0, 0, ph * 2, ph);
            textView.setTextColor(StaticFields.COLOR_BLACK);
            textView.setPadding(ph / 2, ph / 2, ph / 2, ph / 2);

            ColorDrawable dr;
            // The left marker shows the slot's state: 0 draws transparent and any other value
            // draws black.
            if (colorArray[position] == 0) {
                dr = new ColorDrawable(StaticFields.COLOR_TRANSPARENT);
            } else {
                dr = new ColorDrawable(StaticFields.COLOR_BLACK);
            }
            dr.setBounds(0, 0, ph / 2, ph / 2);
            textView.setCompoundDrawables(dr, null, colorSwatch, null);
            textView.setCompoundDrawablePadding(ph / 2);

            // A chosen slot stores the event's own colour rather than a flag, so the array can be
            // used directly as a list of colours to draw.
            textView.setOnClickListener(v -> {
                if (colorArray[position] == 0) {
                    colorArray[position] = events.get(position).color;
                } else {
                    colorArray[position] = 0;
                }
                notifyDataSetChanged();
            });
        }
        return textView;
    }

    int[] getColorArray(){
        return colorArray;
    }
}
