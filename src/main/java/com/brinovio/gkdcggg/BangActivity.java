/*
 * Shows the activity_bang layout. It keeps no state and reads nothing from its intent.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.os.Bundle;

/**
 * The help screen that the payment screen opens: a page of help text.
 */
public class BangActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang);
    }
}
