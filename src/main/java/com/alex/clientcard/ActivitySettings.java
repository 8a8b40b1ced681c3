/*
 * Shows the stored ParamWork settings in widgets and writes them back when the screen closes. The
 * confirm-save checkbox changes pw.confirmSave and the save button at once, and the font seek bar
 * previews the size as it moves. When confirm-save is checked, leaving by back stores only that
 * flag and the other edits need the save button; when it is unchecked, leaving stores every
 * setting. Only saveAllParam sets RESULT_OK.
 */
package com.alex.clientcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySettings extends AppCompatActivity {
    private CheckBox checkBoxSaveType, checkBoxDelType, checkBoxShowEmptyLines;
    private RadioButton radioButtonNone, radioButtonLoadMenu, radioButtonLastBase, radioButtonNoneType, radioButtonRectType, radioButtonArcType;
    private SeekBar seekBarFontSize;
    private TextView textViewFontSize, textViewFont;
    private String stringFontSize;
    private ParamWork pw;
    private ImageButton imageButtonSetSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        checkBoxSaveType = findViewById(R.id.checkBoxSaveType);
        checkBoxDelType = findViewById(R.id.checkBoxDelType);
        checkBoxShowEmptyLines = findViewById(R.id.checkBoxShowEmptyLines);
        radioButtonNone = findViewById(R.id.radioButtonNone);
        radioButtonLoadMenu = findViewById(R.id.radioButtonLoadMenu);
        radioButtonLastBase = findViewById(R.id.radioButtonLastBase);
        radioButtonNoneType = findViewById(R.id.radioButtonNoneType);
        radioButtonRectType = findViewById(R.id.radioButtonRectType);
        radioButtonArcType = findViewById(R.id.radioButtonArcType);
        seekBarFontSize = findViewById(R.id.seekBarFontSize);
        textViewFontSize = findViewById(R.id.textViewFontSize);
        textViewFont = findViewById(R.id.textViewFont);
        imageButtonSetSave = findViewById(R.id.imageButtonSetSave);
        pw = new ParamWork(getApplicationContext());
        pw.loadParam();
        if(pw.confirmSave) { //show save button
            imageButtonSetSave.setVisibility(View.VISIBLE);
            imageButtonSetSave.setEnabled(true);
        }else{
            imageButtonSetSave.setVisibility(View.INVISIBLE);
            imageButtonSetSave.setEnabled(false);
        }
        checkBoxSaveType.setChecked(pw.confirmSave);
        // The flag is updated on every click, so saveConfirmSave on exit stores the current
        // checkbox state even when the other settings are not saved.
        checkBoxSaveType.setOnClickListener(view -> {
            if(checkBoxSaveType.isChecked()) { //show save button
                imageButtonSetSave.setVisibility(View.VISIBLE);
                imageButtonSetSave.setEnabled(true);
                pw.confirmSave = true;
            } else {
                imageButtonSetSave.setVisibility(View.INVISIBLE);
                imageButtonSetSave.setEnabled(false);
                pw.confirmSave = false;
            }
        });
        checkBoxDelType.setChecked(pw.allowDel);
        checkBoxShowEmptyLines.setChecked(pw.showEmptyLines);
        seekBarFontSize.setMax(StaticFields.MAX_SEEK_FONT_SIZE);
        seekBarFontSize.setProgress(pw.intFontSize);
        // The label shows the offset from NORM_SEEK_FONT_SIZE with an explicit plus sign: 2 steps
        // above shows "+2", 2 below shows "-2", and equal shows "0".
        if(pw.intFontSize>StaticFields.NORM_SEEK_FONT_SIZE) stringFontSize = "+"+(pw.intFontSize-StaticFields.NORM_SEEK_FONT_SIZE);
        else  stringFontSize = ""+(pw.intFontSize-StaticFields.NORM_SEEK_FONT_SIZE);
        textViewFontSize.setText(stringFontSize);
        // The preview uses the stored size at start and the live seek bar progress while dragging,
        // through the two getFontSize overloads.
        textViewFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize());
        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(seekBarFontSize.getProgress()>StaticFields.NORM_SEEK_FONT_SIZE) stringFontSize = "+"+(seekBarFontSize.getProgress()-StaticFields.NORM_SEEK_FONT_SIZE);
                else  stringFontSize = ""+(seekBarFontSize.getProgress()-StaticFields.NORM_SEEK_FONT_SIZE);
                textViewFontSize.setText(stringFontSize);
                textViewFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize(seekBarFontSize.getProgress()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Any startType or drawType value not matched falls back to the first radio button in its
        // set.
        switch(pw.startType){
            case StaticFields.START_LOAD_MENU:
                radioButtonLoadMenu.setChecked(true);
                break;
            case StaticFields.START_LAST_BASE:
                radioButtonLastBase.setChecked(true);
                break;
            default:
                radioButtonNone.setChecked(true);
                break;
        }
        switch(pw.drawType){
            case StaticFields.BMP_ROUND_TYPE:
                radioButtonArcType.setChecked(true);
                break;
            case StaticFields.BMP_RECTANGLE_TYPE:
                radioButtonRectType.setChecked(true);
                break;
            default:
                radioButtonNoneType.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed(){
        // Same rule as the back button in onClickSettings: in confirm-save mode only the confirm
        // flag is kept and other edits are lost unless saved.
        if(checkBoxSaveType.isChecked()){
            pw.saveConfirmSave();
        }else {
            saveAllParam();
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Copies every widget into pw, persists it and sets RESULT_OK for the caller.
     */
    private void saveAllParam(){
        pw.confirmSave = checkBoxSaveType.isChecked();
        pw.allowDel = checkBoxDelType.isChecked();
        pw.showEmptyLines = checkBoxShowEmptyLines.isChecked();
        // If none of these buttons is checked, startType keeps its loaded value; the same holds
        // for drawType below.
        if(radioButtonNone.isChecked()) pw.startType = StaticFields.START_NO_BASE;
        if(radioButtonLoadMenu.isChecked()) pw.startType = StaticFields.START_LOAD_MENU;
        if(radioButtonLastBase.isChecked()) pw.startType = StaticFields.START_LAST_BASE;
        pw.intFontSize = seekBarFontSize.getProgress();
        if(radioButtonNoneType.isChecked()) pw.drawType = StaticFields.BMP_NONE_TYPE;
        if(radioButtonRectType.isChecked()) pw.drawType = StaticFields.BMP_RECTANGLE_TYPE;
        if(radioButtonArcType.isChecked()) pw.drawType = StaticFields.BMP_ROUND_TYPE;
        pw.saveParam();
        setResult(RESULT_OK,new Intent());
    }

    public void onClickSettings(View view) {
        switch (view.getId()) {
            case R.id.imageButtonSetBack :
                if(checkBoxSaveType.isChecked()){
                    pw.saveConfirmSave();
                }else {
                    saveAllParam();
                }
                finish();
                break;
            case R.id.imageButtonSetSave :
                saveAllParam();
                finish();
                break;
        }
    }
}
