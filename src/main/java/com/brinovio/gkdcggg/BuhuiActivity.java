/*
 * Steps through the words still marked unknown, one at a time, and lets the user mark each one
 * learned or still unknown, with an optional pronunciation. onCreate opens the database and reads
 * row 1 to set the paid flag. It then keeps one cursor open over the unknown rows for the life of
 * the screen. The seek bar, xia, buhui, hanying, huikan and yin all read or move that shared
 * cursor, and biaochi tracks its position. xia and buhui write the new state through dengji, then
 * advance sequentially or at random according to luan. sheng plays a bundled mp3 through SoundPool
 * or falls back to text-to-speech.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class BuhuiActivity extends Activity {
	
	
	TextView tvShowContent;
	private SeekBar mseekbar;
	TextView tvhan;
	private Button btnhan;
	TextToSpeech tts;
	private RadioGroup rg;
	private RadioButton luanrb;
	private RadioButton shunrb;
	private ToggleButton toggleButton;
	TextView tvgou;
	TextView tvshengyu;
	/**
	 * Receives biaochi just before xia or buhui moves to another row.
	 */
	int hkid;
	
	SQLiteDatabase db = null;
	MyOpenHelper OpenHelper; 	
	public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
	public static final String DB_NAME = DATABASE_PATH + "danci.db";
	Cursor cursor ;
	Drawable drawablechiness;
	/**
	 * SoundPool sample id of the last loaded sound; sheng unloads it before loading the next.
	 */
	int sid;
	/**
	 * Counts taps on hanying; han % 3 selects which of three display states is shown.
	 */
	int han = 0;
	/**
	 * Id of the row that dengji updates, so it must be set from the cursor before each dengji
	 * call.
	 */
	int iid = 1 ;
	/**
	 * Unknown words left in this session, shown in tvshengyu and decremented once per id by xia.
	 */
	int haiyou = 1;
	/**
	 * 1 makes each move speak the new word; it becomes 1 only while jiaofei is 1.
	 */
	int fayin = 0;
	/**
	 * 1 unlocks pronunciation and notes; set from row 1 in onCreate or from a successful purchase
	 * result.
	 */
	int jiaofei = 0;
	/**
	 * 0 advances through rows in order, 1 jumps to a random row; set by the radio group.
	 */
	int luan = 0;
	int kaiguan = 0;
	/**
	 * Counts yin taps while unpaid: the first tap plays the word and the second shows a toast.
	 */
	int fayintishi = 0;
	/**
	 * Cursor position of the word on screen; the seek bar, xia and buhui keep it in step with the
	 * cursor.
	 */
	int biaochi = 0;
	int progress = 1 ;
	/**
	 * Ids already marked learned, each followed by a comma, so ",12," cannot match inside ",112,".
	 */
	String yidu = ",";
	
	private SoundPool sp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // 导航栏颜色也可以正常设置
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
		setContentView(R.layout.activity_buhui);
				
		tvShowContent = findViewById(R.id.textView1);
		tvhan = findViewById(R.id.texthan);
		
		tvshengyu = findViewById(R.id.tv1);
		
		shunrb = findViewById(R.id.radioButton1);
		luanrb = findViewById(R.id.radioButton2);
		rg = findViewById(R.id.rBGroup);
		btnhan = findViewById(R.id.buttonhan);
		
		OpenHelper = new MyOpenHelper(this, DB_NAME, null, 1);
		db = OpenHelper.getReadableDatabase();
		// Up to 5 simultaneous streams on the music stream.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC,5);
		
		// Row id 1 holds a setting rather than a word; its third column decides the paid state.
		cursor = db.rawQuery("select * from gaokao where id=1 ",null);
		cursor.moveToFirst();
		
		if (cursor.getString(2).equals("kaisheng".toString())) {
			jiaofei = 1 ;
			fayin = 1 ;
		}
		toggleButton = findViewById(R.id.toggleButton1);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching the toggle on while unpaid leaves fayin at 0, so automatic speech
				// needs both.
				if ( isChecked && jiaofei ==1) {
					fayin = 1;
				}else {
					fayin = 0;
				}
				
			}
		});
		mseekbar = findViewById(R.id.seekbar);
		cursor.close();
		//赋初始值				
		cursor = db.rawQuery("select * from gaokao where hui =50  and id > 2",null);
		cursor.moveToFirst();
		haiyou = cursor.getCount();
		tvshengyu.setText("还有" + haiyou + "个不会");
		// With no matching row (the screen rebuilt after its last word was learned) no word is shown.
		if (haiyou > 0) {
			iid = cursor.getInt(0);
			tvShowContent.setText(cursor.getString(1).trim());
			tvhan.setText(cursor.getString(2).trim());
		}
				
		mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
								
			}
						
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
								
			}
						
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				
				// Moves made by setProgress in xia and buhui arrive with fromUser false, so they
				// do not move the cursor again.
				if (fromUser) {
					// Scales seek value 0..100 to a position, e.g. 50 with 40 rows gives 20; 100
					// gives the last row.
					int index = Math.min(value*cursor.getCount() / 100, cursor.getCount() - 1);
					// With an empty cursor, min gives -1, so biaochi keeps its value and
					// moveToPosition fails.
					if (index >= 0) {
						biaochi = index;	
					}
					if (cursor.moveToPosition(index))
					{				    
				    	tvShowContent.setText(cursor.getString(1).trim());
				    	tvhan.setText(cursor.getString(2).trim());   				    
				    	}
				}	
		}
	});
			
		tts = new TextToSpeech(BuhuiActivity.this,new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {				
				if (status == TextToSpeech.SUCCESS) {
					//设置语言
					int result = tts.setLanguage(Locale.US);
					//检测结果
					if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
						Toast.makeText(BuhuiActivity.this,"TTS暂不支持该语言的朗读", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});   	
		// Set right after construction, without waiting for the init callback.
		tts.setPitch(0.8f);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.radioButton1 == checkedId) {
					  luan = 0 ;
				}
				else  if (R.id.radioButton2 == checkedId) {
					
					 luan = 1 ;
				}
			}
		});
		
		
		// Alpha 0 hides the translation while it keeps its space in the layout.
		tvhan.setTextColor(Color.argb(0, 66, 66, 66));
		
		// Kept so the original background can be restored when the press ends.
		drawablechiness = btnhan.getBackground();		
		
		btnhan.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN :
					
					// Pressing reveals the translation. Releasing hides it again only when han % 3
					// is 0, the state in which hanying also hides it.
					tvhan.setTextColor(Color.argb(255, 66, 66, 66));
					btnhan.setBackground(getResources().getDrawable(R.drawable.buttonchineselan));
					
					break;
				case MotionEvent.ACTION_UP :					
					if (han%3==0) {
						tvhan.setTextColor(Color.argb(0, 66, 66, 66));	
					}
					
					btnhan.setBackground(drawablechiness);
					
					break;
				}
				// Returning true consumes every touch, so the button's own click handling does not
				// run.
				return true;
			}
		});						
	}
	
	/**
	 * Marks the current row learned (hui 80) and moves on. A row seen again, such as the last row
	 * when xia is tapped twice, is not counted or written a second time because its id is already
	 * in yidu.
	 */
	public void xia(View v){
		if (!cursor.isAfterLast() && haiyou>0) {
			iid = cursor.getInt(0);
			String key = "," + iid + ",";
			if (yidu.indexOf(key)<0) {
				haiyou = haiyou - 1;
				dengji(80);				
				yidu = yidu + iid + ",";	
			}
						
			tvhan.setText("");
			tvshengyu.setText("还有" + haiyou + "个不会");

			hkid = biaochi;
					
			if (luan == 1) {
				// Picks a position from 0 to count-1; for example, 7 of 40 rows gives progress 17.
				biaochi = new Random().nextInt(cursor.getCount());
				progress=(100*biaochi)/cursor.getCount();
				mseekbar.setProgress(progress);
				
				if (cursor.moveToPosition(biaochi)) {
					iid = cursor.getInt(0);
					tvShowContent.setText(cursor.getString(1).trim());
				    tvhan.setText(cursor.getString(2).trim());
				    if (fayin == 1 &&tvShowContent.getVisibility() == View.VISIBLE) {
				    	sheng(cursor.getString(1));					    	
					}
				}
			}
					
		if (luan == 0) {
			// At the last row biaochi passes count, so nothing moves and the cursor stays on that
			// row.
			biaochi = biaochi +1;					
			if (biaochi < cursor.getCount()) {
				
				progress=(100*biaochi)/cursor.getCount();
				mseekbar.setProgress(progress);
				if (cursor.moveToPosition(biaochi)) {
					iid = cursor.getInt(0);
					tvShowContent.setText(cursor.getString(1).trim());
					tvhan.setText(cursor.getString(2).trim());
					
					if (fayin == 1 &&tvShowContent.getVisibility() == View.VISIBLE) {
					    sheng(cursor.getString(1));					    	
					}
				}
			}
		}		
		}
	}
	/**
	 * Each tap cycles three states. At 1, only the translation shows. At 2, both show and the word
	 * is spoken. At 0, only the word shows and is spoken.
	 */
	public void hanying(View v) {
		if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			han = han +1;
			if (han%3==0) {	
				tvhan.setTextColor(Color.argb(0, 66, 66, 66));
				tvShowContent.setVisibility(View.VISIBLE);
				if (fayin == 1) {
					sheng(cursor.getString(1));					    	
				}
			}
			if (han%3==1) {
				// The text is reloaded here because xia clears it.
				tvhan.setText(cursor.getString(2).trim());
				tvhan.setTextColor(Color.argb(255, 66, 66, 66));
				tvShowContent.setVisibility(View.INVISIBLE);
			}	
			if (han%3==2) {				
				tvhan.setTextColor(Color.argb(255, 66, 66, 66));
				tvShowContent.setVisibility(View.VISIBLE);
				if (fayin == 1) {
					sheng(cursor.getString(1));					    	
				}
			}			
		}
	}
	public void huikan(View v){
		if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			// Opens a browser search for the current word.
			Uri uri = Uri.parse("https://www.baidu.com/s?wd=" + cursor.getString(1));
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}	
		}	
	
	/**
	 * Writes hui 50 for the current row so it stays unknown, then advances as xia does without
	 * touching haiyou or yidu.
	 */
	public void buhui(View v){
		
		if (!cursor.isAfterLast()) {
			iid = cursor.getInt(0);
			dengji(50);
										
			hkid = biaochi;
					
			if (luan == 1) {
				biaochi = new Random().nextInt(cursor.getCount());
				int percent=(100*biaochi)/cursor.getCount();
				mseekbar.setProgress(percent);
				
				if (cursor.moveToPosition(biaochi)) {
					iid = cursor.getInt(0);
					tvShowContent.setText(cursor.getString(1).trim());
				    tvhan.setText(cursor.getString(2).trim());
				    if (fayin == 1 &&tvShowContent.getVisibility() == View.VISIBLE) {
				    	sheng(cursor.getString(1));					    	
					}
				}
			}
					
		if (luan == 0) {
			biaochi = biaochi +1;					
			if (biaochi < cursor.getCount()) {
				
				progress=(100*biaochi)/cursor.getCount();
				mseekbar.setProgress(progress);
				if (cursor.moveToPosition(biaochi)) {
					iid = cursor.getInt(0);
					tvShowContent.setText(cursor.getString(1).trim());
					tvhan.setText(cursor.getString(2).trim());
					
					if (fayin == 1 &&tvShowContent.getVisibility() == View.VISIBLE) {
					    sheng(cursor.getString(1));					    	
					}
				}
			}
		}
		}
	}	
	/**
	 * Unpaid users get one free playback, then one reminder toast, then nothing. Paid users hear
	 * the word on every tap while the cursor is on a row.
	 */
	public void yin(View v){
		
		if (jiaofei==0) {
			fayintishi = fayintishi +1;
			if (fayintishi < 2 && !cursor.isAfterLast()) {
				sheng(cursor.getString(1));
			}
			if (fayintishi == 2) {
				Toast.makeText(this, "正式版激活发音", Toast.LENGTH_SHORT).show();
			}
			
		}	
	if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
	
		if (jiaofei==1) {
			sheng(cursor.getString(1));	
		}
	}
	}
	public void dengji(int hui){
		// Replaces the readable handle in db with a writable one, which is then used for later
		// writes and closed in onDestroy.
		db = OpenHelper.getWritableDatabase();	    
		// hui is an int, so the value is concatenated as a number.
		String sql = "update gaokao set hui = " + hui + " where id = " + iid;
		db.execSQL(sql);
	}
	
	public void sheng(String word) {
		
		// Spaces are removed from the asset name, so "ice cream" looks for voice/icecream.mp3.
		String voicename = "voice/" + word.replaceAll(" ", "") + ".mp3";
		
		AssetFileDescriptor afd = null;
		
	
		try {
			// A missing asset throws, leaving afd null so the word is spoken by text-to-speech
			// instead.
			afd = getAssets().openFd(voicename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (afd != null) {
			// The previous word's sample is dropped before the next one loads.
			sp.unload(sid);
			sid = sp.load(afd, 1);
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// SoundPool loads asynchronously, so playback waits for the load callback, which
			// plays the sample that has just loaded.
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool sp, int sampleId, int status) {
					BuhuiActivity.this.sp.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
		} else {

			// QUEUE_FLUSH cuts off any speech still playing.
			tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);

		}
	}
	public void goumai(View v){
		// Request code 1 is the one onActivityResult checks.
		Intent intent = new Intent(this , ZhifuActivity.class);
    	startActivityForResult(intent, 1);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if (requestCode == 1 && resultCode == RESULT_OK) {	
			// Only an extra "zhifu" equal to "ok" unlocks both flags for the rest of this screen's
			// life.
			if (data.getStringExtra("zhifu").equals("ok")) {
				jiaofei = 1 ;
				fayin = 1 ;
			}
		}
	}
	public void fanhui(View v){
		this.finish();
	}
	
	public void gengduo(View v){
		Uri uri = Uri.parse("https://www.appmaker.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);	
		}
	
	public void jibiji(View v){
		if (jiaofei == 1) {
              
        Intent intent = new Intent();
        intent.setClass(this, BijiActivity.class);
        // Passes null when the cursor has run past the last row.
        intent.putExtra("fadanci", cursor.isAfterLast() ? null : cursor.getString(1));
        startActivity(intent);
        
        } else {
        	
			final MyDialog mydialog = new MyDialog(this);
			double width = getResources().getDisplayMetrics().widthPixels;
			
        	// Sized from the screen width, e.g. 1080 px gives a 756 by 432 dialog.
        	mydialog.getWindow().setLayout((int) (0.7*width), (int) (0.4*width));
        	mydialog.setContent("正式版可以打开笔记");
        	
        	mydialog.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the same purchase screen as goumai and closes the dialog.
					Intent intent = new Intent(BuhuiActivity.this , ZhifuActivity.class);
			    	startActivityForResult(intent, 1);				    	
			    	mydialog.dismiss();
				}
			});
        	mydialog.setOnNegativeListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					mydialog.dismiss();				
				}
			});
        	mydialog.show();	
        }
	}
	@Override
	protected void onDestroy() {
		

		super.onDestroy();		
		
		// Shuts down TTS, then closes the word cursor and database and releases the sound pool.
		if (tts != null) {
			tts.shutdown();
		}
		cursor.close();
		db.close();
		sp.release();
	}
}
