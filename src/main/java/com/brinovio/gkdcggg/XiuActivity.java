/*
 * Shows the activity_xiu layout and adds no behaviour beyond inflating it.
 */
package com.brinovio.gkdcggg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class XiuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiu);
    }
}
