/*
 * Feeds a list of files to a list view, building a new TextView for each row with the file name
 * and, below it, its modification time in smaller text. The icon comes from DrawBmp, one kind for
 * client bases and another for every other type, and it is drawn once in the constructor and
 * shared by all rows. Padding and text sizes come from the font size in pixels.
 */
package com.alex.clientcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class AdapterBrowser extends BaseAdapter {
    private final Context context;
    private final ArrayList<File> fileList;
    private final float fontSize;
    private final Drawable drawable;
    private final int pad;

    AdapterBrowser(Context context, ArrayList<File> fileList, float fontSize, String type){
        this.context = context;
        this.fileList = fileList;
        this.fontSize = fontSize;
        // Padding equals the font size truncated to whole pixels, for example 42.6 gives 42.
        pad = (int) fontSize;
        if (type.equals(StaticFields.EXT_FILE_CLIENT_BASE)) {
            drawable = new DrawBmp(context,fontSize,StaticFields.BMP_BASE_ICON_TYPE,1).getPictureDrawable();
        }
        else
        {
            drawable = new DrawBmp(context,fontSize,StaticFields.BMP_BACKUP_ICON_TYPE,1).getPictureDrawable();
        }
    }

    File getPickFile(int i){
        return fileList.get(i);
    }

    @Override
    public int getCount() {
        return fileList.size();
    }
    @Override
    public Object getItem(int i) {
        return fileList.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(context);
        // Drops the last four characters of the name, so "shop.abc" shows "shop"; a name shorter
        // than four characters makes substring throw.
        String fileName = fileList.get(i).getName().substring(0, fileList.get(i).getName().length() - 4);
        String dateStr = getStringDate(fileList.get(i).lastModified());
        SpannableString spannableString = new SpannableString(fileName+dateStr);
        spannableString.setSpan(new AbsoluteSizeSpan((int) fontSize),0, fileName.length(),0);
        // The second span starts one past the name to skip the newline that begins the date text,
        // and draws the date at 70% size, for example 40 px gives 28 px.
        spannableString.setSpan(new AbsoluteSizeSpan((int) (fontSize*0.7F)), fileName.length()+1, spannableString.length(), 0);
        textView.setText(spannableString);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(pad,pad,pad,pad);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(pad);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
        return textView;
    }

    /**
     * Formats a millisecond time as "(day month year   hour:minute)" on a new indented line.
     * Calendar.MONTH is 0-based and indexes the MonthNames array, and only the minute is
     * zero-padded, so 9 hours 5 minutes shows "9:05".
     */
    @SuppressLint("DefaultLocale")
    private String getStringDate(long date)
    {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(date);
        String[] monthNames = context.getResources().getStringArray(R.array.MonthNames);
        int minute = gc.get(Calendar.MINUTE);
        if(minute < 10) return "\n   ("+gc.get(Calendar.DAY_OF_MONTH)+" "+monthNames[gc.get(Calendar.MONTH)]+" "+gc.get(Calendar.YEAR)+"   "+gc.get(Calendar.HOUR_OF_DAY)+":0"+minute+")";
        else return "\n   ("+gc.get(Calendar.DAY_OF_MONTH)+" "+monthNames[gc.get(Calendar.MONTH)]+" "+gc.get(Calendar.YEAR)+"   "+gc.get(Calendar.HOUR_OF_DAY)+":"+minute+")";
    }
}
