/*
 * Shows a one-off message built entirely from intent extras: a title, a body and a closing line.
 * Each colour comes from an extra, with a default from StaticFields or black when the extra is
 * missing. The title is drawn at 1.3 times the body's text size.
 */
package com.alex.clientcard;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityMessagePopUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pop_up);

        TextView textViewMessageTitle = findViewById(R.id.textViewMessageTitle);
        TextView textViewMessageInfo = findViewById(R.id.textViewMessageInfo);
        TextView textViewMessageFinish = findViewById(R.id.textViewMessageFinish);

        textViewMessageTitle.setTextColor(getIntent().getIntExtra(StaticFields.MESSAGE_POP_UP_COLOR_TITLE, StaticFields.COLOR_RED));
        textViewMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewMessageInfo.getTextSize() * 1.3F);
        textViewMessageTitle.setText(getIntent().getStringExtra(StaticFields.MESSAGE_POP_UP_TITLE));
        textViewMessageInfo.setText(getIntent().getStringExtra(StaticFields.MESSAGE_POP_UP_INFO));
        textViewMessageInfo.setTextColor(getIntent().getIntExtra(StaticFields.MESSAGE_POP_UP_COLOR_INFO, Color.BLACK));
        textViewMessageFinish.setTextColor(getIntent().getIntExtra(StaticFields.MESSAGE_POP_UP_COLOR_FINISH, StaticFields.COLOR_SEA_WAVE_DARK));
        textViewMessageFinish.setText(getIntent().getStringExtra(StaticFields.MESSAGE_POP_UP_FINISH));

    }

    @Override
    protected void onPause() {
        // Finishing on pause means the message exists only while it is in front; returning to the
        // app never brings it back.
        super.onPause();
        finish();
    }

}
