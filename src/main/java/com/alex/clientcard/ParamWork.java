/*
 * Holds the app settings as fields and keeps them in the SharedPreferences file
 * "clientCardSettingsFile". loadParam fills every field, using a default for each missing key.
 * saveParam writes only part of the settings, and the rest go through their own save methods. All
 * writes share one editor and are committed with apply. The working font size is worked out from a
 * stored base size and a slider step.
 */
package com.alex.clientcard;

import android.content.Context;
import android.content.SharedPreferences;

class ParamWork {
    boolean allowDel;
    boolean confirmSave;
    boolean isChange;
    boolean lastSortIsName;
    boolean showEmptyLines;
    int startType;
    int intFontSize;
    int drawType;
    private float normFontSize;
    String lastBaseName;
    /**
     * numCol is fixed at 1.
     */
    final int numCol = 1;

    private final String FIRST_RUN = "firstRun";
    /**
     * isFirstRun stays true until loadParam reads the stored value or saveFirstRun clears it.
     */
    boolean isFirstRun = true;
    private final String START_TYPE = "startType";
    private final String SAVE_TYPE = "saveType";
    private final String DEL_TYPE = "delType";
    private final String LAST_BASE_NAME = "lastBase";
    private final String FONT_SIZE = "fontSize";
    private final String NORM_FONT_SIZE = "normFontSize";
    private final String DRAW_TYPE = "drawType";
    private final String SHOW_EMPTY_LINE = "showEmptyLines";
    private final String IS_CHANGE_IN_BASE = "isChangeInBase";
    private final String LAST_SORT_IS_NAME = "lastSortIsName";

    private final SharedPreferences paramSet;
    private final SharedPreferences.Editor editor;

    ParamWork(Context context) {

        paramSet = context.getSharedPreferences("clientCardSettingsFile", Context.MODE_PRIVATE);
        editor = paramSet.edit();
        editor.apply();
    }

    void saveFirstRun() {
        isFirstRun = false;
        editor.putBoolean(FIRST_RUN, false);
        editor.apply();
    }

    void loadParam() {
        startType = paramSet.getInt(START_TYPE, StaticFields.START_NO_BASE);
        confirmSave = paramSet.getBoolean(SAVE_TYPE, true);
        allowDel = paramSet.getBoolean(DEL_TYPE, false);
        lastBaseName = paramSet.getString(LAST_BASE_NAME, "");
        intFontSize = paramSet.getInt(FONT_SIZE, StaticFields.NORM_SEEK_FONT_SIZE);
        normFontSize = paramSet.getFloat(NORM_FONT_SIZE, 20);
        drawType = paramSet.getInt(DRAW_TYPE, StaticFields.BMP_ROUND_TYPE);
        showEmptyLines = paramSet.getBoolean(SHOW_EMPTY_LINE, false);
        isChange = paramSet.getBoolean(IS_CHANGE_IN_BASE, true);
        lastSortIsName = paramSet.getBoolean(LAST_SORT_IS_NAME, true);

        isFirstRun = paramSet.getBoolean(FIRST_RUN, true);
    }

    /**
     * Writes only these six keys. The last base, base font size, change flag, sort order and
     * first-run flag each have their own method.
     */
    void saveParam() {
        editor.putInt(START_TYPE, startType);
        editor.putBoolean(SAVE_TYPE, confirmSave);
        editor.putBoolean(DEL_TYPE, allowDel);
        editor.putInt(FONT_SIZE, intFontSize);
        editor.putInt(DRAW_TYPE, drawType);
        editor.putBoolean(SHOW_EMPTY_LINE, showEmptyLines);
        editor.apply();
    }

    /**
     * Always stores true, whatever the confirmSave field holds, and leaves that field unchanged.
     */
    void saveConfirmSave() {
        editor.putBoolean(SAVE_TYPE, true);
        editor.apply();
    }

    void saveLastSortTypeRecords() {
        editor.putBoolean(LAST_SORT_IS_NAME, lastSortIsName);
        editor.apply();
    }

    /**
     * Stores only the argument. The isChange field keeps its value until loadParam runs again.
     */
    void saveIsChange(boolean isChange) {
        editor.putBoolean(IS_CHANGE_IN_BASE, isChange);
        editor.apply();
    }

    void saveLastBase(String baseName) {
        lastBaseName = baseName;
        editor.putString(LAST_BASE_NAME, baseName);
        editor.apply();
    }

    /**
     * Stores the base size without updating normFontSize, so the getFontSize methods use the old
     * value until loadParam runs again.
     */
    void setFontSize(float fontSize) {
        editor.putFloat(NORM_FONT_SIZE, fontSize);
        editor.apply();
    }

    /**
     * Each slider step away from NORM_SEEK_FONT_SIZE changes the size by 10% of the base. With a
     * base of 20, two steps up give 24 and two steps down give 16.
     */
    float getFontSize(int iFontSize) {
        return normFontSize * (1 + (float) (iFontSize - StaticFields.NORM_SEEK_FONT_SIZE) / 10);
    }

    float getFontSize() {
        return normFontSize * (1 + (float) (intFontSize - StaticFields.NORM_SEEK_FONT_SIZE) / 10);
    }

    String getDivider() {
        return " ";
    }
}
