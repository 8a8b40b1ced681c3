package com.alex.clientcard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The help screen: the app's help text. */
public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
