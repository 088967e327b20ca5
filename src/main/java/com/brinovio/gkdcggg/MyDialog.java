/*
 * Builds a dialog with no title from the dialog_my layout. The constructor looks up the three
 * views once, and the setters later change the text or swap a button's action. Because a view
 * holds one click listener, each setter call replaces the previous listener on that button.
 */
package com.brinovio.gkdcggg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's message dialog: a text with 确定 (positive) and 取消 (negative). Each caller sets
 * what the buttons do.
 */
public class MyDialog extends Dialog {
    private TextView content;
    private Button positive;
    private Button negative;

    public MyDialog(Context context) {
        super(context);
        // This call must come before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        content = findViewById(R.id.dialog_content);
        positive = findViewById(R.id.dialog_positive);
        negative = findViewById(R.id.dialog_negative);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
