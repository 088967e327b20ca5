/*
 * Shows a privacy-policy link and skips straight to MainActivity when the user has accepted it
 * before. gomain records acceptance by appending lines to the private file yinsiok. onCreate
 * compares that file's first line with the literal "888". A missing file throws, the exception is
 * caught, ke stays null, and the screen stays open.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DengluActivity extends Activity {
	
	private EditText shuyhm;
	private EditText shumima;
	CheckBox jizhu = null ;
	TextView yinsi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_denglu);
		
		yinsi = findViewById(R.id.tishi);
		
    	SpannableString spannableString = new SpannableString("《隐私政策》详细条款");

    	// The span runs from index 1 to the end of the 10-character text, so every character but
    	// the opening bracket is tappable.
    	spannableString.setSpan(new ClickableSpan() {

    	@Override
    	public void onClick( View widget) {
    		Uri uri = Uri.parse("http://www.appmaker.example/privacy.html");
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(intent);
    	}

    	}, 1, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	yinsi.setText(spannableString);	
    	// Without LinkMovementMethod the clickable span would not receive taps.
    	yinsi.setMovementMethod(LinkMovementMethod.getInstance());	
		
		String ke = null; 
		try {
			InputStream inStream;
			inStream = openFileInput("yinsiok");
			DataInputStream dis = new DataInputStream(inStream);
			// Only the first line is compared, however many lines the file holds.
			ke = dis.readLine();
			inStream.close();				
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("888".equals(ke)) {
			
			Intent it = new Intent();
			it.setClass(DengluActivity.this, MainActivity.class);
			startActivity(it);
			finish();
		}

	}
	public void gomain(View v) {
		try {
			 FileOutputStream outStream 
					 = this.openFileOutput("yinsiok", Context.MODE_APPEND);
			 String content = "888" + "\n";
			 content = content + "888" + "\n";
			 outStream.write(content.getBytes());
             outStream.close();
		}catch(Exception e){
       	e.printStackTrace();
		}
        Intent it = new Intent();
		it.setClass(DengluActivity.this, MainActivity.class);
		startActivity(it);
		finish();
	}
	/**
	 * Leaves without writing yinsiok, so the screen appears again on the next launch.
	 */
	public void tuichu(View v) {
		finish();		
	}
	

}
