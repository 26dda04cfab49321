package com.valsavan.almusabahapro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts Fragment1..Fragment5; the layout declares the five fragments.
 */
public class ActivityHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating activity_home creates the five fragments; the activity keeps no reference to
        // them.
        setContentView(R.layout.activity_home);
    }
}
