/*
 * Provides a screen for looking up, playing and editing words kept in the gaokao table of a local
 * SQLite database. onCreate opens the database, builds a SoundPool and a TextToSpeech engine, and
 * may prefill a lookup from an intent extra. chachong finds the typed word, shows its meaning and
 * calls sheng, which plays a bundled mp3 for it or falls back to speech. xieru either updates a
 * changed meaning after confirmation or inserts the word as a new row. The cursor field carries
 * the current match between these methods and is closed before each new query and in onDestroy.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

public class BijiActivity extends Activity {
    private EditText ying;
    private EditText han;
    MyOpenHelper OpenHelper;
    /**
     * Holds the latest query result; sheng and the save dialog read the row it is positioned on,
     * so it must be moved to the matched row before they run.
     */
    Cursor cursor;
    public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
    /**
     * Absolute path handed to MyOpenHelper as the database name, so the file is opened from this
     * exact location.
     */
    public static final String DB_NAME = DATABASE_PATH+"danci.db";
    SQLiteDatabase db = null;
    TextToSpeech tts;
    private SoundPool sp = null;
    int sid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be called before the decor view is first used (getDecorView below,
        // setContentView), or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( Color.TRANSPARENT );
            window.setNavigationBarColor( Color.TRANSPARENT );
        }
        setContentView(R.layout.activity_biji);
        ying = findViewById(R.id.editying);
        han = findViewById(R.id.edithan);
        // Version 1 is passed to the helper; the database is opened once here and reused by every
        // query and write below.
        OpenHelper = new MyOpenHelper(BijiActivity.this, DB_NAME, null, 1);
        db = OpenHelper.getReadableDatabase();
        // Up to five samples can play at once on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        //TTS对象
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.US); }}});
        //设置语音的音调
        tts.setPitch(0.8f);
        //补加一个暖心功能。
        String fadanci=getIntent().getStringExtra("fadanci");
        // Requires more than one character, so an extra of "a" is ignored while "an" is looked up.
        if(fadanci != null && fadanci.length() > 1 ) {
            ying.setText(fadanci);
            String danci = fadanci.trim();

            // Matching trims both sides, so " apple" in the table matches "apple"; rows with id 1
            // and 2 are excluded by the id > 2 condition.
            cursor = db.rawQuery("select * from gaokao where TRIM(dc) = ? and id > ? ", new String[]{danci,"2"});
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // Only the first matching row is used; its third column fills the meaning field.
                han.setText(cursor.getString(2));
                han.requestFocus();
                // Focus moves to the meaning field with the caret at the end, ready for editing.
                han.setSelection(han.getText().length());
            }
        }

    }

    /**
     * Looks up the typed word; on a hit it shows the meaning and plays it, on a miss it clears the
     * meaning and shows a toast. Empty input does nothing.
     */
    public void chachong(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //自动软键盘关闭
        View decorView = getWindow().peekDecorView();
        if (null != decorView) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
        String danci = ying.getText().toString().trim();
        if (danci.length() > 0) {
            // The previous cursor is closed before the field is replaced, so only one stays open.
            if (cursor != null) cursor.close();
            cursor = db.rawQuery("select * from gaokao where TRIM(dc) = ? and id > ? ", new String[]{danci,"2"});
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                han.setText(cursor.getString(2));
                // sheng reads the word from the cursor, so it must run after moveToFirst on the
                // matched row.
                sheng();
            }else{
                han.setText("");
                Toast.makeText(BijiActivity.this,"词库中无该单词",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Saves the meaning for the typed word: an existing word with a changed meaning asks before
     * updating, an unknown word is inserted, and an empty word or meaning only shows a toast.
     */
    public void xieru(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //自动软键盘关闭
        View decorView = getWindow().peekDecorView();
        if (null != decorView) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
        String inputNeirong=han.getText().toString().trim();
        String dc=ying.getText().toString().trim();
        if (inputNeirong.length() > 0 &&dc.length() >0){
            if (cursor != null) cursor.close();
            cursor = db.rawQuery ("select * from gaokao where TRIM(dc) = ? and id > ? ", new String[]{dc, "2"});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Both sides are trimmed, so a meaning that differs only in surrounding spaces
                // counts as unchanged and nothing is written.
                if (han.getText().toString().trim().equals(cursor.getString(2).trim())) {
                } else {
                    final MyDialog myDialog=new MyDialog(BijiActivity.this);
                    //设置dialog的尺寸,宽为屏幕宽度的0.8,高为屏幕宽度的0.4
                    double widthScale = 0.8;
                    final DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    Window window=myDialog.getWindow();
                    // The height comes from the screen width, not its height; on a 1080-pixel-wide
                    // screen the dialog is 864 by 432 pixels.
                    window.setLayout((int)(width * widthScale), (int)(width * (widthScale/2)));
                    myDialog.setContent("中文注释已经修改，是否保存？");
                    myDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContentValues values = new ContentValues();
                            values.put("hy", han.getText().toString().trim());
                            // The id is read from the cursor field when the button is clicked, so
                            // the update targets whatever row that cursor is on at that moment.
                            String qu = "id="+cursor.getInt(0);
                            db.update ("gaokao", values, qu, null);
                            myDialog.dismiss();
                        }
                    });
                    myDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }
            }else {
                //应该是新增
                cursor.close();
                // Sorting by id descending puts the largest id in the first row.
                cursor = db.rawQuery ("select id from gaokao order by id desc ", null);
                cursor.moveToFirst();
                //读取id的下一个数字
                int j = cursor.getInt(0)+1;
                ContentValues values = new ContentValues();
                values.put("id", j);
                values.put("dc", dc);
                values.put("hy", inputNeirong);
                values.put("hui",80);
                // insert returns the new row id, or -1 when it fails, so a positive value means
                // the row was added.
                if(db.insert ("gaokao", null, values) > 0) {
                    //插入成功
                    Toast.makeText(BijiActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                }else {
                    //插入失败
                    Toast.makeText(BijiActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(BijiActivity.this,"不能为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Speaks the word in the second column of the current cursor row, preferring a bundled
     * recording over synthesized speech.
     */
    public void sheng() {
        // 需要发音的内容 因为资源文件名中不能包含空格和特殊字符，所以在text应删除空格；　
        String textToSpeak = cursor.getString(1);
        // Spaces are removed to build the asset name, so "ice cream" looks for voice/icecream.mp3.
        textToSpeak = textToSpeak.replaceAll(" ", "");
        String path = "voice/" + textToSpeak+".mp3";
        AssetFileDescriptor afd = null;
        try {
            // A missing asset throws IOException, leaving afd null and sending control to the
            // speech branch.
            afd = getAssets().openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (afd != null) {
            // load is asynchronous, so playback waits for the load-complete callback, which plays
            // the sample that has just loaded. The previous word's sample is dropped first.
            sp.unload(sid);
            sid = sp.load(afd, 1);
            try {
                // The descriptor can be closed right after load returns, because SoundPool has
                // already taken it.
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    sp.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        } else
            //使用text to speech朗读
            tts.speak(cursor.getString(1), TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor stays null until the first query.
        if (cursor != null) {
            cursor.close();
        }
        // The speech engine, sound pool, database and helper are released here, after the cursor
        // that depends on the database.
        tts.shutdown();
        sp.release();
        db.close();
        OpenHelper.close();
    }

}
