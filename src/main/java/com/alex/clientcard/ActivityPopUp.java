/*
 * Asks for a single name on a small screen and returns it to the caller through setResult. The
 * POP_UP_TYPE_WORK extra picks one of two setups. Base naming refuses any name already present in
 * internalFolder. Field-name editing shows the field's type and its non-empty count. The result
 * starts as RESULT_CANCELED, so cancel, back or an empty base name all report a cancel, and only
 * the OK handlers switch it to RESULT_OK. Both setups force the keyboard open, and onPause hides
 * it.
 */
package com.alex.clientcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class ActivityPopUp extends AppCompatActivity {

    private TextView textViewPopUpOk;
    private TextView textViewText;
    private TextView textViewSpinnerType;
    private EditText editTextName;
    private Intent intentBackToSetField;
    private InputMethodManager keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
        TextView textViewPopUpCancel = findViewById(R.id.textViewPopUpCancel);
        textViewPopUpOk = findViewById(R.id.textViewPopUpOk);
        textViewPopUpCancel.setOnClickListener(view -> finish());
        textViewText = findViewById(R.id.textViewText);
        textViewText.setTextColor(Color.BLACK);
        textViewSpinnerType = findViewById(R.id.textViewSpinnerType);
        editTextName = findViewById(R.id.editTextSetText);
        editTextName.setHintTextColor(StaticFields.COLOR_GRAY);
        editTextName.setTextColor(Color.BLACK);

        intentBackToSetField = new Intent();
        // Set up front, so any exit without OK returns RESULT_CANCELED with an empty intent.
        setResult(RESULT_CANCELED, intentBackToSetField);

        int typeWork = getIntent().getIntExtra(StaticFields.POP_UP_TYPE_WORK, 0);
        // An unknown or missing type runs neither setup, so OK gets no handler and only Cancel
        // closes the screen.
        switch (typeWork) {
            case StaticFields.EDIT_NAME_TYPE:
                editNameType();
                break;
            case StaticFields.BASE_NAME_EDIT:
                nameEdit();
                break;

            default:
        }

    }

    @Override
    protected void onPause() {
        // A keyboard shown with SHOW_FORCED stays up after the screen goes away unless it is
        // hidden explicitly; keyboard is null when no setup ran.
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
        }
        super.onPause();
    }

    private void nameEdit() {
        textViewSpinnerType.setVisibility(View.GONE);
        editTextName.setVisibility(View.VISIBLE);
        String baseName = getIntent().getStringExtra(StaticFields.POP_UP_BASE_NAME);
        if (baseName == null ) {
            baseName = "";
        }
        // The current base name fills both hint and text, and the cursor is placed at its end.
        editTextName.setHint(baseName);
        editTextName.setText(baseName);
        editTextName.requestFocus();
        editTextName.setSelection(baseName.length());
        keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        textViewText.setText(getResources().getString(R.string.enter_base_name));
        textViewPopUpOk.setOnClickListener(view -> {
            String fileName = editTextName.getText().toString();
            // Empty input closes as a cancel; an existing name keeps the screen open with a toast,
            // so "shop" is refused if "shop" plus EXT_FILE_CLIENT_BASE already exists.
            if (!fileName.equals("")) {
                if (new File(StaticFields.internalFolder, fileName + StaticFields.EXT_FILE_CLIENT_BASE).exists()) {
                    Toast.makeText(ActivityPopUp.this,
                            getResources().getString(R.string.name_exist),
                            Toast.LENGTH_SHORT).show();
                } else {
                    intentBackToSetField.putExtra(StaticFields.SET_FIELDS_BACK_BASE_NAME, fileName);
                    setResult(RESULT_OK, intentBackToSetField);
                    finish();
                }
            } else {
                finish();
            }
        });
    }

    private void editNameType() {
        String fName = getIntent().getStringExtra(StaticFields.POP_UP_FIELD_NAME);
        if (fName == null) {
            fName = "";
        }
        String fieldType = getIntent().getStringExtra(StaticFields.POP_UP_FIELD_TYPE);
        if (fieldType == null) {
            fieldType = "";
        }
        int notEmpty = getIntent().getIntExtra(StaticFields.POP_UP_NOT_EMPTY_NUMBER, 0);
        editTextName.setHint(fName);
        editTextName.setText(fName);
        editTextName.setSelection(fName.length());

        String spinnerType = StaticFields.stringTypeFields[StaticFields.getTypeInt(fieldType)];
        // A notEmpty count above 0 adds the not-empty text with the count, so 3 appends " (3)"; 0
        // or a missing extra adds nothing.
        if (notEmpty > 0) {
            spinnerType += "\n" + getApplicationContext().getResources().getString(R.string.type_not_empty) + " (" + notEmpty + ")";
        }
        textViewSpinnerType.setText(spinnerType);
        textViewSpinnerType.setTextColor(StaticFields.COLOR_SEA_WAVE_DARK);

        textViewSpinnerType.setVisibility(View.VISIBLE);
        editTextName.setVisibility(View.VISIBLE);
        editTextName.requestFocus();
        keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        textViewText.setText(getResources().getString(R.string.enter_field_name_type));
        textViewPopUpOk.setOnClickListener(view -> {
            // OK returns the text as typed, even when it is empty, with no further check.
            intentBackToSetField.putExtra(StaticFields.SET_FIELDS_BACK_FIELD_NAME, editTextName.getText().toString());
            setResult(RESULT_OK, intentBackToSetField);
            finish();
        });
    }


}
