/*
 * Lets the user browse, add, recolour, rename and mark for deletion a list of events, each a name,
 * a colour and a deleted flag, received and returned as three parallel intent arrays. The activity
 * switches between a list view (choice mode) and a shared editor panel (add or edit mode), and
 * setStartedValues redraws the screen for whichever mode is current. Three seek bars edit the
 * colour in HSV through the shared hsb array, and every bar listener rebuilds the other bars'
 * gradients and the preview swatch. finResult maps each button press and the current mode to an
 * action: commit or discard the edit, ask whether to save, or finish with a result. Marking an
 * event deleted first counts how often the loaded base uses it, treating the event's list index as
 * a bit in each event field's integer value.
 */
package com.alex.clientcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ActivityAddEvent extends AppCompatActivity {
    private LinearLayout layoutSetColor;
    private ImageView imageViewResult;
    private SeekBar seekBarHue, seekBarSat, seekBarBrightness;
    private ListView eventListView;
    private ImageButton imageButtonAddEvent, imageButtonDelEvent;
    private EditText editTextEventName;
    private TextView textViewColorValue;
    /**
     * Current colour in the layout Color.colorToHSV and Color.HSVToColor use: hue in degrees, then
     * saturation and brightness in 0..1; shared by the listeners, the gradient builders and
     * setSeekBarProgress.
     */
    private float[] hsb;
    private Intent intentBack;
    private ArrayList<Event> events;
    /**
     * isChangeEvent and isChangeAll decide whether leaving the list asks to save or returns a
     * result; curIsDeleted is the pending deleted flag of the edited event, written into the list
     * only when the edit is committed.
     */
    private boolean isChangeEvent = false, isChangeAll = false, curIsDeleted;
    /**
     * numberEvent is the list index of the event being edited, and the delete check also uses it
     * as a bit position; resultColor is the colour shown in the swatch and stored on commit.
     */
    private int mode, numberEvent, resultColor;

    /**
     * The seek bar ids only select which hsb slot setResultColor refreshes.
     */
    private final int ADD_MODE = 0,
            EDIT_MODE = 1,
            CHOICE_MODE = 2,
            SEEK_BAR_HUE = 0,
            SEEK_BAR_SAT = 1,
            SEEK_BAR_BR = 2;

    private final boolean CONFIRM_RESULT = true, CANCEL_RESULT = false;

    /**
     * Red back to red covers the whole hue circle, so this gradient spans the hue bar from 0 to
     * 360 degrees.
     */
    private final int[] COLOR_GRADIENT_ARRAY = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        hsb = new float[]{50f, 50f, 50f};
        intentBack = new Intent();
        events = new ArrayList<>();

        // The three arrays must all be present and the colour and flag arrays at least as long as
        // the names array, since all three are read with the same index; if any array is missing,
        // the list starts empty.
        String[] tempNames = getIntent().getStringArrayExtra(StaticFields.ADD_EVENT_ARRAY_NAME);
        int[] tempColors = getIntent().getIntArrayExtra(StaticFields.ADD_EVENT_ARRAY_COLOR);
        boolean[] tempIsDeleted = getIntent().getBooleanArrayExtra(StaticFields.ADD_EVENT_ARRAY_DELETED);
        if (tempNames != null && tempColors != null && tempIsDeleted != null) {
            for (int i = 0; i < tempNames.length; i++) {
                events.add(new Event(tempNames[i], tempColors[i], tempIsDeleted[i]));
            }
        }

        // The activity always opens on the list; the editor panel stays hidden until an item or
        // the add button is pressed.
        mode = CHOICE_MODE;

        imageButtonAddEvent = findViewById(R.id.imageButtonAddEvent);
        imageButtonDelEvent = findViewById(R.id.imageButtonDelEvent);
        layoutSetColor = findViewById(R.id.layoutSetColor);
        imageViewResult = findViewById(R.id.imageViewColorResult);
        seekBarHue = findViewById(R.id.seekBarHue);
        seekBarSat = findViewById(R.id.seekBarSat);
        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        textViewColorValue = findViewById(R.id.textViewColorValue);
        editTextEventName = findViewById(R.id.editTextEventName);
        eventListView = findViewById(R.id.listViewEvent);
        eventListView.setAdapter(new AdapterEventList());
        setStartedValues();

        // Tapping an event opens it in edit mode and copies its deleted flag into curIsDeleted, so
        // toggling deletion changes only this copy until Ok commits it.
        eventListView.setOnItemClickListener((parent, view, position, id) -> {
            numberEvent = position;
            mode = EDIT_MODE;
            isChangeEvent = false;
            curIsDeleted = events.get(numberEvent).isDeleted;
            setStartedValues();
        });

        seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hue progress is used directly as degrees; the other two bars are rescaled from
                // 0..100 to 0..1.
                hsb[0] = progress;
                // Changing the hue recolours both other bars, because each of their gradients is
                // drawn at the current hue.
                seekBarSat.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        getSatGradientArray()));
                seekBarBrightness.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        getBrightGradientArray()));
                setResultColor(SEEK_BAR_HUE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarSat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsb[1] = progress / 100f;
                seekBarBrightness.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        getBrightGradientArray()));
                setResultColor(SEEK_BAR_SAT);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsb[2] = progress / 100f;
                seekBarSat.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        getSatGradientArray()));
                setResultColor(SEEK_BAR_BR);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows and hides views for the current mode and, outside choice mode, loads resultColor into
     * the swatch, the bars and their gradients.
     */
    private void setStartedValues() {
        switch (mode) {
            case CHOICE_MODE: {
                eventListView.setVisibility(View.VISIBLE);
                layoutSetColor.setVisibility(View.GONE);
                imageButtonDelEvent.setEnabled(false);
                imageButtonDelEvent.setVisibility(View.INVISIBLE);
                imageButtonAddEvent.setEnabled(true);
                imageButtonAddEvent.setVisibility(View.VISIBLE);
                // Choice mode returns here, so the colour widgets are not touched while the list
                // is shown.
                return;
            }
            case EDIT_MODE: {
                eventListView.setVisibility(View.GONE);
                layoutSetColor.setVisibility(View.VISIBLE);
                imageButtonDelEvent.setEnabled(true);
                imageButtonDelEvent.setVisibility(View.VISIBLE);
                imageButtonAddEvent.setEnabled(false);
                imageButtonAddEvent.setVisibility(View.INVISIBLE);
                if (curIsDeleted) {
                    layoutSetColor.setBackgroundColor(Color.LTGRAY);
                } else {
                    layoutSetColor.setBackgroundColor(Color.TRANSPARENT);
                }
                // The old name is kept as the hint, so if the text is cleared, committing the edit
                // falls back to the old name.
                editTextEventName.setHint(events.get(numberEvent).name);
                editTextEventName.setText(events.get(numberEvent).name);
                editTextEventName.setSelection(events.get(numberEvent).name.length());
                resultColor = events.get(numberEvent).color;
                break;
            }
            case ADD_MODE: {
                eventListView.setVisibility(View.GONE);
                layoutSetColor.setVisibility(View.VISIBLE);
                imageButtonDelEvent.setEnabled(false);
                imageButtonDelEvent.setVisibility(View.INVISIBLE);
                imageButtonAddEvent.setEnabled(false);
                imageButtonAddEvent.setVisibility(View.INVISIBLE);
                editTextEventName.setHint(getResources().getString(R.string.new_event_name));
                editTextEventName.setText("");
                layoutSetColor.setBackgroundColor(Color.TRANSPARENT);
                // New events start as cyan with the default name from the string resource as their
                // hint.
                resultColor = Color.CYAN;
                break;
            }
        }
        imageViewResult.setBackgroundColor(resultColor);
        // Setting progress fires the bar listeners when a value changes, and they rebuild
        // resultColor from the truncated progress: a saturation of 0.505 becomes progress 50 and
        // is read back as 0.5.
        setSeekBarProgress(resultColor);
        String textViewColorResultText = seekBarHue.getProgress() + "      " +
                seekBarSat.getProgress() + "     " +
                seekBarBrightness.getProgress();
        textViewColorValue.setText(textViewColorResultText);
        seekBarHue.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                COLOR_GRADIENT_ARRAY));
        seekBarSat.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                getSatGradientArray()));
        seekBarBrightness.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                getBrightGradientArray()));
    }

    /**
     * Cannot be dismissed by tapping outside: Yes returns the full list with RESULT_OK, No
     * finishes with RESULT_CANCELED, and Cancel stays on the screen.
     */
    private void saveDialog() {
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(ActivityAddEvent.this);
        saveDialog.setTitle(getResources().getString(R.string.add_event_confirm_change));
        saveDialog.setCancelable(false);
        saveDialog.setPositiveButton(getResources().getString(R.string.yes),
                (dialog, which) -> {
                    setActivityResult(CONFIRM_RESULT);
                    finish();
                });
        saveDialog.setNeutralButton(getResources().getString(R.string.cancel),
                (dialog, which) -> dialog.cancel());
        saveDialog.setNegativeButton(getResources().getString(R.string.no),
                (dialog, which) -> {
                    setActivityResult(CANCEL_RESULT);
                    finish();
                });
        saveDialog.show();
    }

    /**
     * Asks before marking an event that the base uses; the count of matching field values is
     * appended in parentheses.
     */
    private void deleteDialog(int useCount) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(ActivityAddEvent.this);
        deleteDialog.setTitle(getResources().getString(R.string.set_for_deletion));
        deleteDialog.setMessage(getResources().getString(R.string.event_is_used) + "(" + useCount + ")");
        deleteDialog.setCancelable(false);
        deleteDialog.setPositiveButton(getResources().getString(R.string.yes),
                (dialog, which) -> {
                    layoutSetColor.setBackgroundColor(Color.LTGRAY);
                    curIsDeleted = true;
                });
        deleteDialog.setNegativeButton(getResources().getString(R.string.no),
                (dialog, which) -> dialog.cancel());
        deleteDialog.show();
    }

    /**
     * System back acts like the on-screen back button: in the editor it discards the edit, and in
     * the list it finishes or asks to save.
     */
    @Override
    public void onBackPressed() {
        finResult(CONFIRM_RESULT, mode);
    }

    /**
     * Splits the colour into hsb, then maps saturation and brightness to 0..100 progress; 0.75
     * becomes 75, and fractions are dropped, not rounded.
     */
    private void setSeekBarProgress(int color) {
        Color.colorToHSV(color, hsb);
        seekBarHue.setProgress((int) hsb[0]);
        seekBarSat.setProgress((int) (hsb[1] * 100));
        seekBarBrightness.setProgress((int) (hsb[2] * 100));
    }

    /**
     * Re-reads only the named bar into hsb, then rebuilds the colour from all three components and
     * refreshes the swatch and the numeric label.
     */
    private void setResultColor(int seekBarId) {
        switch (seekBarId) {
            case SEEK_BAR_HUE: {
                hsb[0] = seekBarHue.getProgress();
                break;
            }
            case SEEK_BAR_SAT: {
                hsb[1] = seekBarSat.getProgress() / 100f;
                break;
            }
            case SEEK_BAR_BR: {
                hsb[2] = seekBarBrightness.getProgress() / 100f;
                break;
            }
        }
        resultColor = Color.HSVToColor(hsb);
        imageViewResult.setBackgroundColor(resultColor);
        String textViewColorResultText = seekBarHue.getProgress() + "      " +
                seekBarSat.getProgress() + "     " +
                seekBarBrightness.getProgress();
        textViewColorValue.setText(textViewColorResultText);
    }

    /**
     * Gives the two ends of the saturation bar at the current hue and brightness, from grey
     * (saturation 0) to full colour (saturation 1).
     */
    private int[] getSatGradientArray() {
        int[] satGradientArray = new int[2];
        float[] localHsb = new float[]{hsb[0], 0f, hsb[2]};
        satGradientArray[0] = Color.HSVToColor(localHsb);
        localHsb = new float[]{hsb[0], 1f, hsb[2]};
        satGradientArray[1] = Color.HSVToColor(localHsb);
        return satGradientArray;
    }

    /**
     * Gives the ends of the brightness bar at the current hue and saturation, from black
     * (brightness 0) to full brightness (1).
     */
    private int[] getBrightGradientArray() {
        int[] brightGradientArray = new int[2];
        float[] localHsb = new float[]{hsb[0], hsb[1], 0f};
        brightGradientArray[0] = Color.HSVToColor(localHsb);
        localHsb = new float[]{hsb[0], hsb[1], 1f};
        brightGradientArray[1] = Color.HSVToColor(localHsb);
        return brightGradientArray;
    }

    /**
     * On confirm, returns the events as three arrays in list order, so index i in each array
     * describes the same event; otherwise returns only RESULT_CANCELED with no extras.
     */
    private void setActivityResult(boolean value) {
        if (value) {
            String[] arrayEventName = new String[events.size()];
            int[] arrayEventColor = new int[events.size()];
            boolean[] arrayEventIsDeleted = new boolean[events.size()];
            setResult(RESULT_OK, intentBack);
            int eventCounter = 0;
            for (Event event : events) {
                arrayEventName[eventCounter] = event.name;
                arrayEventColor[eventCounter] = event.color;
                arrayEventIsDeleted[eventCounter] = event.isDeleted;
                eventCounter++;
            }
            intentBack.putExtra(StaticFields.ADD_EVENT_ARRAY_NAME, arrayEventName);
            intentBack.putExtra(StaticFields.ADD_EVENT_ARRAY_COLOR, arrayEventColor);
            intentBack.putExtra(StaticFields.ADD_EVENT_ARRAY_DELETED, arrayEventIsDeleted);
        } else {
            setResult(RESULT_CANCELED, intentBack);
        }
    }

    /**
     * The Ok button passes false and the back button and system back pass true, so confirm means
     * leaving without committing the editor.
     */
    private void finResult(boolean confirm, int curMode) {
        // Results: true in the list gives 0 (finish or ask to save), true in the editor gives 1
        // (discard the edit), false in the list gives 2 (finish with or without the list), false
        // in add gives 3 (append) and false in edit gives 4 (replace).
        int operation = 0;
        if (!confirm && curMode == CHOICE_MODE) {
            operation = 2;
        }
        if (confirm && curMode != CHOICE_MODE) {
            operation = 1;
        }
        if (!confirm && curMode == ADD_MODE) {
            operation = 3;
        }
        if (!confirm && curMode == EDIT_MODE) {
            operation = 4;
        }

        switch (operation) {
            // With no recorded change the caller gets RESULT_CANCELED at once; otherwise the save
            // dialog chooses.
            case 0: {
                if (!isChangeEvent && !isChangeAll) {
                    setActivityResult(CANCEL_RESULT);
                    finish();
                } else {
                    saveDialog();
                }
                break;
            }
            // Drops the editor's changes, including a pending deletion toggle, because the list
            // entry was never touched.
            case 1: {
                isChangeEvent = false;
                mode = CHOICE_MODE;
                setStartedValues();
                break;
            }
            // Ok on the list returns the list only if something was added or edited.
            case 2: {
                if (!isChangeEvent && !isChangeAll) {
                    setActivityResult(CANCEL_RESULT);
                } else {
                    setActivityResult(CONFIRM_RESULT);
                }
                finish();
                break;
            }
            // An empty name field saves the hint, which in add mode is the default new-event name.
            case 3: {
                isChangeEvent = false;
                isChangeAll = true;
                if (editTextEventName.getText().toString().equals("")) {
                    events.add(new Event(editTextEventName.getHint().toString(), resultColor));
                } else {
                    events.add(new Event(editTextEventName.getText().toString(), resultColor));
                }
                mode = CHOICE_MODE;
                // A new adapter is set so the list redraws with the changed contents.
                eventListView.setAdapter(new AdapterEventList());
                setStartedValues();
                break;
            }
            // Replaces the event at the same index, so its position, and with it its bit in stored
            // event values, stays the same.
            case 4: {
                if (editTextEventName.getText().toString().equals("")) {
                    events.set(numberEvent, new Event(
                            editTextEventName.getHint().toString(),
                            resultColor,
                            curIsDeleted));
                } else {
                    events.set(numberEvent, new Event(
                            editTextEventName.getText().toString(),
                            resultColor,
                            curIsDeleted));
                }
                isChangeEvent = false;
                isChangeAll = true;
                mode = CHOICE_MODE;
                eventListView.setAdapter(new AdapterEventList());
                setStartedValues();
                break;
            }
        }
    }

    /**
     * Click handler for the four buttons on the screen, which it tells apart by view id.
     */
    public void onClickAddEvent(View view) {
        switch (view.getId()) {
            case R.id.imageButtonDelEvent: {
                isChangeEvent = true;
                // The delete button toggles: an unmarked event is checked for use and marked, a
                // marked one is unmarked at once.
                if (!curIsDeleted) {
                    BaseWork baseWork = new BaseWork(getApplicationContext());
                    String errorLoad = baseWork.loadBase(getIntent().getStringExtra(StaticFields.ADD_EVENT_BASE_NAME));
                    if (errorLoad != null && !errorLoad.isEmpty()) {
                        Intent popup = new Intent(getApplicationContext(), ActivityMessagePopUp.class);
                        popup.putExtra(StaticFields.MESSAGE_POP_UP_TITLE,
                                getResources().getString(R.string.error_base_load) + "\n" + errorLoad);
                        popup.putExtra(StaticFields.MESSAGE_POP_UP_INFO,
                                getResources().getString(R.string.error_base_load_restore));
                        startActivity(popup);
                        finish();
                    }
                    int useCount = 0;
                    int numberField = 0;
                    // Event index n is bit n of a stored event value: for index 3 the mask is 8,
                    // so a stored value of 10 (bits 1 and 3) matches.
                    int eventNumber = 1 << numberEvent;
                    boolean[] isEventField = new boolean[baseWork.fields.size()];
                    for (Field f : baseWork.fields) {
                        // Flags which positions in a card's data hold event values; these
                        // positions follow the order of the base's field list.
                        isEventField[numberField] = f.fieldType.equals(StaticFields.TYPE_EVENT);
                        numberField++;
                    }
                    // count cards whose event fields have this event's bit set
                    for (ClientCard c : baseWork.clientsBase) {
                        numberField = 0;
                        for (String v : c.dataArray) {
                            // Each non-empty event value must be a decimal integer for parseInt;
                            // each matching value adds one, so a card with two event fields
                            // holding this event counts twice.
                            if (isEventField[numberField] && !v.equals("")) {
                                int eventDecode = Integer.parseInt(v);
                                if ((eventDecode & eventNumber) != 0) {
                                    useCount++;
                                }
                            }
                            numberField++;
                        }
                    }
                    // Events with no use are marked without a prompt.
                    if (useCount > 0) {
                        deleteDialog(useCount);
                    } else {
                        layoutSetColor.setBackgroundColor(Color.LTGRAY);
                        curIsDeleted = true;
                    }
                } else {
                    layoutSetColor.setBackgroundColor(Color.TRANSPARENT);
                    curIsDeleted = false;
                }
                break;
            }
            case R.id.imageButtonAddEvent: {
                // The index of an added event becomes its bit position in stored event values, so
                // the list is limited to indexes 0 to 29.
                if (events.size() < 30) {   /**Максимум 30 значний (от 0 до 29)**/
                    mode = ADD_MODE;
                    setStartedValues();
                } else {
                    Toast.makeText(this, "Out of range", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.imageButtonOkEvent: {
                finResult(false, mode);
                break;
            }
            case R.id.imageButtonBackEvent: {
                finResult(true, mode);
                break;
            }
        }

    }

    /**
     * Draws each event as its name with a colour swatch on the right, greyed out when marked
     * deleted.
     */
    class AdapterEventList extends BaseAdapter {
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused.
            TextView textView = new TextView(getApplicationContext());
            textView.setText(events.get(position).name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The swatch is twice the text height wide and one text height tall: at 18sp on a 2x
            // screen the text is 36 px, giving a 72 by 36 px swatch.
            int size = (int)textView.getTextSize();
            Drawable d = new ColorDrawable(events.get(position).color);
            d.setBounds(0, 0, size*2, size);
            if (events.get(position).isDeleted) {
                textView.setTextColor(Color.LTGRAY);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setCompoundDrawables(null, null, d, null);
            textView.setPadding(0,16,0,16);
            return textView;
        }
    }
}
