/*
 * Builds a card-editing screen with one input row per field that BaseWork loads, then returns the
 * edited values to the caller as a string array in the activity result. onCreate loads the fields
 * and settings and picks the starting values: blanks when adding, or the array from the intent
 * when editing. It then adds one EditLayout row per field, followed by a hidden trailing EditText.
 * Date and event rows open dialogs on focus instead of taking typed text. When either dialog
 * closes, focus moves to the next row, using the shared position index that each row's focus
 * listener sets. exitEdit compares every row with its starting value, cleans the changed text and
 * sets RESULT_OK or RESULT_CANCELED, first asking for confirmation when the confirmSave setting is
 * on.
 */
package com.alex.clientcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Активность редактирования информации на карте */
public class ActivityEditCard extends AppCompatActivity {
    /**
     * Settings loaded in onCreate: confirmSave controls whether the save button is shown and
     * whether leaving with changes asks first, and getFontSize sizes the row text.
     */
    private ParamWork pw;
    /**
     * Supplies the field list, which fixes the row count and the order of both string arrays, and
     * the event list, whose order fixes the bit each event takes in an event field's stored
     * number.
     */
    private BaseWork bw;
    /** положение полей Edit Text в листе (в списке) */
    private ArrayList<EditText> myEditTextList;
    /** массив String данных базы данных пользователя
     * (записывается в поля Edit Text при старте окна) */
    private String[] dataStringArray;
    /** массив String для обратной передачи активности
     * (записывает данные с полей Edit Text) */
    private String[] outStringArray;
    /**
     * Application context, used to build every row view, the hidden end field and the date input.
     */
    private Context context;
    /** невидимое поле Edit Text в конце списка, принимает фокус после последнего поля */
    private EditText editTextEnd;
    /** адаптер выбора события, окна edit event */
    private AdapterChoiceEvent adapterChoiceEvent;
    /** положение активного поля в листе (в списке полей) */
    private int position;
    /**
     * Index 0..4 (day, month, year, hour, minute) of the date part that last got focus inside the
     * date dialog; the clean button clears only that part. It is kept between dialogs and changed
     * only by the part focus listeners.
     */
    private int dateInputPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        context = getApplicationContext();
        LinearLayout layoutEditCard = findViewById(R.id.layout_edit_card);
        LinearLayout layoutAll = findViewById(R.id.layoutEditCardAll);
        ImageButton buttonSave = findViewById(R.id.imageButtonEditSave);
        bw = new BaseWork(context);
        // loadFields returns an error text, and an empty string means the fields loaded; otherwise
        // a pop-up with the error is started and this activity is asked to finish.
        String errorLoad = bw.loadFields(getIntent().getStringExtra(StaticFields.EDIT_CARD_BASE_NAME));
        if(!errorLoad.equals("")) {
            Intent intent = new Intent(getApplicationContext(), ActivityMessagePopUp.class);
            intent.putExtra(StaticFields.MESSAGE_POP_UP_TITLE, getResources().getString(R.string.error_base_load));
            intent.putExtra(StaticFields.MESSAGE_POP_UP_INFO, getResources().getString(R.string.error_base_load_restore));
            startActivity(intent);
            finish();
        }
        pw = new ParamWork(context);
        pw.loadParam();
        // The hidden end field has transparent text and background. It is the focus target once a
        // dialog closes on the last row, so focus always leaves a date or event row and tapping
        // that row again fires its listener again.
        editTextEnd = new EditText(context);
        editTextEnd.setHint("");
        editTextEnd.setText("");
        editTextEnd.setCursorVisible(false);
        editTextEnd.setTextSize(8);
        editTextEnd.setTextColor(StaticFields.COLOR_TRANSPARENT);
        editTextEnd.setBackgroundColor(StaticFields.COLOR_TRANSPARENT);
        editTextEnd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editTextEnd.setMaxLines(1);
        editTextEnd.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextEnd.setOnFocusChangeListener((view, hasFocus) -> {
            // если поле получило фокус, скрываем клавиатуру
            if(hasFocus) {
                // запоминаем положение поля из списка
                position = myEditTextList.size();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(editTextEnd.getWindowToken(), 0);
            }
        });
        layoutAll.setBackgroundColor(StaticFields.COLOR_GRAY_LIGHT);
        // With confirmSave on, an explicit save button is offered and back with changes asks. With
        // it off, the button is hidden and back with changes saves silently.
        if(pw.confirmSave) {
            buttonSave.setVisibility(View.VISIBLE);
            buttonSave.setEnabled(true);
        } else {
            buttonSave.setVisibility(View.INVISIBLE);
            buttonSave.setEnabled(false);
        }
        // A missing extra counts as add mode. Each field starts as an empty string, so exitEdit
        // sees a change only where text was typed.
        if (getIntent().getBooleanExtra(StaticFields.EDIT_CARD_ADD_OR_EDIT, true)) {
            dataStringArray = new String[bw.fields.size()];
            Arrays.fill(dataStringArray, "");
        } else {
            // In edit mode the array comes from the intent and must be non-null and have at least
            // one entry per field, because the loop below reads dataStringArray[i] for every
            // field.
            dataStringArray = getIntent().getStringArrayExtra(StaticFields.EDIT_CARD_BASE_DATA);
        }
        // The output starts as a copy of the original values, so unchanged fields are returned
        // exactly as received.
        outStringArray = new String[bw.fields.size()];
        if(dataStringArray != null) System.arraycopy(dataStringArray, 0, outStringArray, 0, bw.fields.size());
        myEditTextList = new ArrayList<>();
        // Index i ties together row i, myEditTextList entry i and element i of both string arrays.
        for(int i = 0; i < bw.fields.size(); i++) {
            EditLayout editLayout = new EditLayout(bw.fields.get(i), dataStringArray[i], i);
            layoutEditCard.addView(editLayout);
            myEditTextList.add(editLayout.editTextData);
        }
        // The hidden field is added after all rows, so it sits below them and is never between two
        // real fields.
        layoutEditCard.addView(editTextEnd);
    }

    /**
     * The hardware back key takes the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        // при нажатии кнопки возврата выходим из редактирования
        exitEdit(true);
    }

    /**
     * Decodes an event field's stored number into one entry per event: the event's color if bit k
     * is set, otherwise 0. Example: "5" (binary 101) with three events gives [color0, 0, color2].
     * Null or non-numeric text gives 0, so every entry is 0. After 32 events the shifted bit
     * becomes 0, so later events are never marked.
     */
    private int[] getCheckedColorArray(String id) {
        int[] checkedColorArray = new int[bw.events.size()];
        int idInt = 0;
        if (id != null) {
            try {
                idInt = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                idInt = 0;
            }
        }
        int idPieceInt = 1;
        int counter = 0;
        for (Event event : bw.events) {
            if ((idInt & idPieceInt) != 0) {
                checkedColorArray[counter] = event.color;
            } else {
                checkedColorArray[counter] = 0;
            }
            idPieceInt = idPieceInt << 1;
            counter++;
        }
        return checkedColorArray;
    }

    /** выходим из окна редактирования, сохраняем или нет */
    private void exitEdit(boolean isBackPress) {
        // создаем интент для передачи результата работы в активность основного экрана
        Intent intent = new Intent();
        // i walks myEditTextList in step with the arrays, because the list was filled in field
        // order.
        int i = 0;
        boolean infoToSave = false;
        // сравниваем данные в полях и записываем новые данные в outStringArray
        for(EditText editText : myEditTextList) {
            // Compares the raw text with the starting value; in add mode the starting values are
            // "", so any typed text counts as a change.
            if (!dataStringArray[i].equals(editText.getText().toString())) {
                // заменяем символы | удаляемые при загрузке базы на /
                outStringArray[i] = editText.getText().toString().replaceAll("\\|", "/");
                // заменяем точки с запятыми, которые используются для разделителя, на запятые,
                // потому что именно точки с запятыми будет поступать из списка клавиатуры
                // и часто они могут употребляться в предложениях
                outStringArray[i] = outStringArray[i].replaceAll(";", ",");
                // One changed field is enough to treat the whole card as needing a save. Example
                // of the cleaning above: "a;b|c" is stored as "a,b/c".
                infoToSave = true;
            }
            i++;
        }
        // Result table: back with changes and confirmSave shows the dialog; back with changes
        // without confirmSave returns RESULT_OK with the data; no changes returns RESULT_CANCELED;
        // the save button with changes returns RESULT_OK without asking.
        if (isBackPress) {
            if (infoToSave) {
                if (pw.confirmSave) {
                    // The early return skips finish, so the activity stays open until a dialog
                    // button decides. outStringArray is already filled for the Yes button.
                    exitDialog();
                    // окно закрывается кнопками диалога
                    return;
                } else {
                    // записываем выходной массив данных в интент,
                    // результат работы записываем в код результат
                    // и выходим
                    intent.putExtra(StaticFields.CARD_LIST_BACK_BASE_DATA, outStringArray);
                    setResult(RESULT_OK, intent);
                }
            } else {
                setResult(RESULT_CANCELED, intent);
            }
        } else {
            if (infoToSave) {
                // записываем выходной массив данных в интент,
                // результат работы записываем в код результат
                // и выходим
                intent.putExtra(StaticFields.CARD_LIST_BACK_BASE_DATA, outStringArray);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
        }
        // Reached on every path except the confirmation dialog, so the caller always gets the
        // result set above.
        finish();
    }

    /** диалоговое окно запроса, подтверждается ли
     * сохранение карточки или нет */
    private void exitDialog() {
        // создание диалогового окна
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.set_fields_exit_dialog));
        // Not cancelable, so back or an outside touch cannot close the dialog; one of the three
        // buttons must be pressed.
        ad.setCancelable(false);
        // кнопка да
        ad.setPositiveButton(getResources().getString(R.string.yes), (dialog, arg1) -> {
            // записываем выходной массив данных в интент,
            // результат работы записываем в код результат
            // и выходим
            Intent intent = new Intent();
            intent.putExtra(StaticFields.CARD_LIST_BACK_BASE_DATA, outStringArray);
            setResult(RESULT_OK, intent);
            finish();
        });
        // кнопка отмена
        ad.setNeutralButton(getResources().getString(R.string.cancel), (dialog, arg1) -> dialog.cancel());
        // кнопка нет
        ad.setNegativeButton(getResources().getString(R.string.no), (dialog, arg1) -> {
            // передаем активность предыдущей экран и выходим
            // без записи
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
        ad.show();
    }

    /** метод вызывается при нажатии кнопок или листе */
    public void onClickEditCard(View view) {
        switch (view.getId()) {
            // кнопка возврата
            case R.id.imageButtonEditBack:
                exitEdit(true);
                break;
            // кнопка сохранения карт. Записывает информацию в
            // лист, интесе выходное сообщение и заканчивает работу
            case R.id.imageButtonEditSave:
                exitEdit(false);
                break;
        }
    }

    /**
     * One row of the form: a label with the field name and an EditText set up by field.fieldType.
     * A text-type row stacks the label above a full-width input; the others lay out side by side.
     */
    class EditLayout extends LinearLayout {
        /** поле ввода данных */
        final EditText editTextData;
        /**
         * This row's index in myEditTextList, copied into position whenever the row gains focus.
         */
        private final int layoutPosition;

        EditLayout(Field field, String data, final int layoutPosition) {
            super(context);
            // Shared by the typed field kinds: on focus it puts the cursor after the last
            // character and records this row as the active one.
            class MyFocusChangeListener implements View.OnFocusChangeListener {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // если поле получило фокус, ставим курсор в конец текста
                    if(hasFocus) {
                        editTextData.setSelection(editTextData.getText().toString().length());
                        // запоминаем положение поля из списка
                        position = layoutPosition;
                    }
                }
            }
            // Must be assigned before any focus can arrive, because the listeners read it.
            this.layoutPosition = layoutPosition;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // текстовое поле с названием поля
            TextView textViewDesc = new TextView(context);
            // поле свода информации
            editTextData = new EditText(context);
            // A width of 0 with weights 1 and 2 splits a horizontal row so the label takes one
            // third and the input two thirds.
            LayoutParams paramText0 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            LayoutParams paramText1 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            if (field.fieldType.equals(StaticFields.TYPE_TEXT)) {
                textViewDesc.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                editTextData.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                setOrientation(VERTICAL);
            } else {
                paramText0.weight = 1;
                textViewDesc.setLayoutParams(paramText0);
                paramText1.weight = 2;
                editTextData.setLayoutParams(paramText1);
                setOrientation(HORIZONTAL);
            }
            // Sizes are in pixels from settings, and the input is 10% larger; for example, 20 px
            // gives a 20 px label and a 22 px input.
            textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize());
            textViewDesc.setText(field.fieldName);
            textViewDesc.setPadding(0, 0, 10, 0);

            editTextData.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize() * 1.1F);
            textViewDesc.setTextColor(StaticFields.COLOR_SEA_WAVE_DARK);
            editTextData.setHintTextColor(StaticFields.COLOR_GRAY);
            editTextData.setTextColor(StaticFields.COLOR_BLUE);

            setPadding(0, 3, 0, 3);
            setBackgroundColor(StaticFields.COLOR_TRANSPARENT);
            addView(textViewDesc);
            // A null value is shown as an empty field.
            if(data != null) editTextData.setText(data);
            else editTextData.setText("");
            addView(editTextData);
            // A field type matching no case keeps a plain EditText with no hint, input type or
            // focus listener, so focusing it does not update position.
            switch (field.fieldType) {
                case StaticFields.TYPE_NUMBER:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_NUMBER);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_SIGNED
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case StaticFields.TYPE_PHONE:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_PHONE);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case StaticFields.TYPE_MAIL:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_MAIL);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case StaticFields.TYPE_LINE:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_LINE);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    break;
                case StaticFields.TYPE_TEXT:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_TEXT);
                    editTextData.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    break;
                case StaticFields.TYPE_NAME:
                    editTextData.setOnFocusChangeListener(new MyFocusChangeListener());
                    editTextData.setHint(StaticFields.STRING_NAME);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
                // A date row is filled only through the dialog, which opens each time the row
                // gains focus.
                case StaticFields.TYPE_DATE:
                    editTextData.setHint(StaticFields.STRING_DATE);
                    editTextData.setOnFocusChangeListener((view, hasFocus) -> {
                        if(hasFocus) {
                            position = layoutPosition;
                            focusForTypeDate(field.fieldName);
                        }
                    });
                    break;
                // An event row stores the event number as text but hides it with a transparent
                // color. The background drawable draws the chosen events from that number, and
                // TYPE_NULL keeps the soft keyboard from editing it.
                case StaticFields.TYPE_EVENT:
                    editTextData.setHint(StaticFields.STRING_EVENT);
                    editTextData.setBackground(new EventsLineDrawable(editTextData.getText().toString(), bw.events));
                    editTextData.setTextColor(StaticFields.COLOR_TRANSPARENT);
                    editTextData.setMaxLines(1);
                    editTextData.setInputType(InputType.TYPE_NULL);
                    editTextData.setOnFocusChangeListener((view, hasFocus) -> {
                        if(hasFocus) {
                            position = layoutPosition;
                            focusForTypeEvent(field.fieldName);
                        }
                    });
                    break;
            }
        }

        /**
         * Opens a date and time dialog built from the row's current text. OK validates the parts
         * and writes the formatted value; Cancel leaves the text unchanged. Both move focus to the
         * next row or the hidden end field so this row can trigger the dialog again later.
         */
        private void focusForTypeDate(String fieldName) {
            AlertDialog.Builder ad = new AlertDialog.Builder(ActivityEditCard.this);
            ad.setCancelable(false);
            ad.setMessage(fieldName);
            DateInput dateInput = new DateInput(context, editTextData.getText().toString());
            dateInput.editTextDay.requestFocus();
            // The dialog body is the DateInput view, and its own text views act as the OK, clean
            // and current-time buttons.
            ad.setView(dateInput.scrollViewAll);
            // кнопка отмена
            ad.setNeutralButton(R.string.cancel, (dialog, arg1) -> {
                // переходим на следующее поле, если оно существует, иначе на скрытое последнее поле
                if(position < myEditTextList.size() - 1) {
                    myEditTextList.get(position + 1).requestFocus();
                } else {
                    editTextEnd.requestFocus();
                }
                dialog.cancel();
            });
            // The dialog is created before the listeners are attached, so the OK lambda can close
            // it.
            final AlertDialog dialog = ad.create();
            // запоминаем активное поле
            dateInput.editTextDay.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    dateInputPos = 0;
                }
            });
            dateInput.editTextMon.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    dateInputPos = 1;
                }
            });
            dateInput.editTextYear.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    dateInputPos = 2;
                }
            });
            dateInput.editTextHour.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    dateInputPos = 3;
                }
            });
            dateInput.editTextMin.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    dateInputPos = 4;
                }
            });
            // A long press clears all five parts at once, while a short press clears only the part
            // named by dateInputPos.
            dateInput.textViewClean.setOnLongClickListener(view -> {
                dateInput.editTextDay.setText("");
                dateInput.editTextMon.setText("");
                dateInput.editTextYear.setText("");
                dateInput.editTextHour.setText("");
                dateInput.editTextMin.setText("");
                return true;
            });
            dateInput.textViewClean.setOnClickListener(view -> {
                switch (dateInputPos) {
                    case 0:
                        dateInput.editTextDay.setText("");
                        break;
                    case 1:
                        dateInput.editTextMon.setText("");
                        break;
                    case 2:
                        dateInput.editTextYear.setText("");
                        break;
                    case 3:
                        dateInput.editTextHour.setText("");
                        break;
                    case 4:
                        dateInput.editTextMin.setText("");
                        break;

                }
            });
            // Fills every part with the current local date and time. Calendar.MONTH counts from 0,
            // so 1 is added: March gives 2, shown as 3. Values are not zero-padded, so minute 5
            // shows as "5".
            dateInput.textViewCurrent.setOnClickListener(view -> {
                GregorianCalendar currentDate = new GregorianCalendar();
                dateInput.editTextDay.setText(String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH)));
                dateInput.editTextMon.setText(String.valueOf(currentDate.get(Calendar.MONTH) + 1));
                dateInput.editTextYear.setText(String.valueOf(currentDate.get(Calendar.YEAR)));
                dateInput.editTextHour.setText(String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)));
                dateInput.editTextMin.setText(String.valueOf(currentDate.get(Calendar.MINUTE)));
            });
            // нажимаем на кнопку Ок в диалоговом окне. проверяем все поля окна
            dateInput.textViewOk.setOnClickListener(view -> {
                // Resets all parts to black first, so a red mark from an earlier failed check
                // disappears once that part passes.
                dateInput.editTextDay.setTextColor(StaticFields.COLOR_BLACK);
                dateInput.editTextMon.setTextColor(StaticFields.COLOR_BLACK);
                dateInput.editTextYear.setTextColor(StaticFields.COLOR_BLACK);
                dateInput.editTextHour.setTextColor(StaticFields.COLOR_BLACK);
                dateInput.editTextMin.setTextColor(StaticFields.COLOR_BLACK);
                // Any result other than the four error codes below counts as valid. On an error,
                // the bad part turns red, takes focus and the dialog stays open.
                switch (dateInput.verifyAll()) {
                    default:
                        editTextData.setText(dateInput.convertDataToString());
                        dialog.cancel();
                        // переходим на следующее поле, если оно существует, иначе на скрытое последнее поле
                        if ( position < myEditTextList.size() - 1 ) {
                            myEditTextList.get(position + 1).requestFocus();
                        } else {
                            editTextEnd.requestFocus();
                        }
                        break;
                    case StaticFields.DAY_ERROR:
                        dateInput.editTextDay.setTextColor(StaticFields.COLOR_RED);
                        dateInput.editTextDay.requestFocus();
                        break;
                    case StaticFields.MONTH_ERROR:
                        dateInput.editTextMon.setTextColor(StaticFields.COLOR_RED);
                        dateInput.editTextMon.requestFocus();
                        break;
                    case StaticFields.HOUR_ERROR:
                        dateInput.editTextHour.setTextColor(StaticFields.COLOR_RED);
                        dateInput.editTextHour.requestFocus();
                        break;
                    case StaticFields.MIN_ERROR:
                        dateInput.editTextMin.setTextColor(StaticFields.COLOR_RED);
                        dateInput.editTextMin.requestFocus();
                        break;
                }
            });
            dialog.show();
        }

        /**
         * Moves focus one row down from position, or to the hidden end field from the last row.
         * With 5 rows, position 2 goes to row 3, and position 4 goes to the end field.
         */
        private void toEditTextEnd() {
            // переходим на следующее поле, если оно существует, иначе на скрытое последнее поле
            if((position < myEditTextList.size() - 1)) {
                myEditTextList.get(position + 1).requestFocus();
            } else {
                editTextEnd.requestFocus();
            }
        }

        /** в зависимости от действия пользователя заполняем
         * или чистим поле Edit Text выбранных событиях */
        private void focusForTypeEvent(String fieldName) {
            AlertDialog.Builder ad = new AlertDialog.Builder(ActivityEditCard.this);
            ad.setCancelable(false);
            // создаем ListView и присваиваем ему адаптер
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_edit_event, null);
            ((TextView) dialogView.findViewById(R.id.textViewAlertDialogTittle)).setText(fieldName);
            ListView listView = dialogView.findViewById(R.id.listViewEditEventAlertDialog);
            // A new adapter is created on each opening and replaces the field, so OK always reads
            // the list just shown.
            adapterChoiceEvent = new AdapterChoiceEvent(context,
                    getCheckedColorArray(editTextData.getText().toString()), bw.events);
            listView.setAdapter(adapterChoiceEvent);
            TextView textViewCancel = dialogView.findViewById(R.id.textViewCancelAlertDialog);
            TextView textViewOk = dialogView.findViewById(R.id.textViewOkAlertDialog);

            ad.setView(dialogView);
            final AlertDialog dialog = ad.create();

            // есть ли у нас события
            if(bw.events.size() > 0) {
                // кнопка ок
                textViewOk.setOnClickListener(view -> {
                    // собираем айди нажатых кнопок
                    int checkedEventsID = 0;
                    int idPieceInt = 1;
                    // Bit k is set when the adapter's k-th color is non-zero. Example: [c, 0, c]
                    // gives 1 | 4 = 5, stored as "5".
                    for (int checkedColor : adapterChoiceEvent.getColorArray()) {
                        if (checkedColor != 0) {
                            checkedEventsID = checkedEventsID | idPieceInt;
                        }
                        idPieceInt = idPieceInt << 1;
                    }
                    // No selection stores an empty string rather than "0", so it matches a blank
                    // starting value in exitEdit.
                    if (checkedEventsID == 0) {
                        editTextData.setText("");
                    } else {
                        editTextData.setText(String.valueOf(checkedEventsID));
                    }
                    // The background is redrawn from the chosen colors, because the stored number
                    // itself is invisible.
                    editTextData.setBackground(new EventsLineDrawable(adapterChoiceEvent.getColorArray()));
                    dialog.cancel();
                    toEditTextEnd();
                });
            } else {
                textViewOk.setVisibility(View.INVISIBLE);
            }
            textViewCancel.setOnClickListener(view -> {
                dialog.cancel();
                toEditTextEnd();
            });
            dialog.show();
        }
    }
}
