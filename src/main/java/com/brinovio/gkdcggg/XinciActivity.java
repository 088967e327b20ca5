/*
 * Lets the user look up or add an English word in the local gaokao table. chachong searches rows
 * with id above 2 for the trimmed word; on a match it fills the meaning field and plays the word.
 * xieru inserts the word and meaning as a new row when the word is not there yet. Both hide the
 * soft keyboard first and replace the shared cursor field. sheng reads column 1 from that cursor,
 * so it needs the cursor positioned on a row. Pronunciation uses an assets mp3 when one exists,
 * otherwise US-English TTS.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

public class XinciActivity extends Activity {
    private EditText ying;
    private EditText han;
    public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = DATABASE_PATH + "danci.db";//存放数据库的名字
    MyOpenHelper OpenHelper;//数据库帮助类
    SQLiteDatabase db = null;//数据库操作类
    Cursor cursor;
    TextToSpeech tts;
    /**
     * SoundPool id of the last loaded clip, unloaded before the next load.
     */
    int sid;
    private SoundPool sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the decor view is first used (getDecorView below, setContentView),
        // which otherwise makes this call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_xinci);
        ying = findViewById(R.id.editying) ;
        han = findViewById(R.id.edithan) ;
        OpenHelper = new MyOpenHelper(this,DB_NAME,null,1);
        db = OpenHelper.getReadableDatabase();//初始化

        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);

        // English TTS because the words spoken are English. If US English is unavailable, only a
        // toast tells the user.
        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (!(result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                        Toast.makeText(XinciActivity.this, "TTS暂不支持该语言的朗读", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tts.setPitch(0.8f);
    }

    public void chachong(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 获取当前窗口的DecorView
        View view = getWindow().peekDecorView();
        // peekDecorView returns null when no decor exists yet, in which case hiding the keyboard
        // is skipped.
        if (null != view) {
            // 强制隐藏键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String ys = ying.getText().toString().trim();
        if (ys.length() > 0){
            // The previous query's cursor is closed before the field is replaced.
            if (cursor != null) cursor.close();
            // TRIM(dc) lets a stored " apple " match the input "apple". id > 2 keeps the two
            // settings rows out, and the values are bound rather than joined into the SQL.
            cursor = db.rawQuery("select * from gaokao where TRIM(dc) = ? and id > ? ",new String[] { ys,"2" });
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                Toast.makeText(XinciActivity.this,"该单词已经存在",Toast.LENGTH_SHORT).show();
                han.setText(cursor.getString(2));
                // sheng reads the word from this cursor, which moveToFirst has just put on the
                // matched row.
                sheng();
            }
            else
            {
                han.setText("");
                Toast.makeText(XinciActivity.this,"词库中无该单词",Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void xieru(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 获取当前窗口的DecorView
        View view = getWindow().peekDecorView();
        if (null != view) {
            // 强制隐藏键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String hs = han.getText().toString().trim();
        String ys = ying.getText().toString().trim();

        // Both fields must be non-empty after trimming; otherwise only the "cannot be empty" toast
        // appears.
        if (hs.length() > 0 && ys.length() > 0){

            if (cursor != null) cursor.close();
            cursor = db.rawQuery("select * from gaokao where TRIM(dc) = ? and id > ? ",new String[] { ys,"2" });
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                Toast.makeText(XinciActivity.this,"该单词已经存在",Toast.LENGTH_SHORT).show();
            }
            else
            {
                cursor.close();
                // The new id is the largest existing id plus one. If the top id is 1200, the word
                // gets 1201.
                cursor = db.rawQuery("select id from gaokao order by id desc ",null);
                cursor.moveToFirst();
                int iid = cursor.getInt(0);
                ContentValues values = new ContentValues();
                values.put("id",iid+1);
                values.put("dc",ys);
                values.put("hy",hs);
                // New words start at hui 80, above the hui < 60 filter of the listening drill, so
                // they do not enter that list at this score.
                values.put("hui",80);
                // insert returns the new row id, or -1 on failure, hence the > 0 check.
                if (db.insert("gaokao",null,values) > 0){
                    Toast.makeText(XinciActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(XinciActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            Toast.makeText(XinciActivity.this,"不能为空",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same asset-or-TTS playback as in TingActivity, but the word comes from column 1 of the
     * current cursor row.
     */
    public void sheng(){

        //拼出语音文件在assets中的路径，找不到时改用TTS朗读
        String fileName = "voice/"+cursor.getString(1).replaceAll(" ","")+".mp3";
        AssetFileDescriptor afd = null;
        try {
            afd = getAssets().openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (afd != null){
            sp.unload(sid);
            sid = sp.load(afd, 1);
            try {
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
        }
        else
        {
            tts.speak(cursor.getString(1),TextToSpeech.QUEUE_FLUSH,null);
        }
    }

    public void fanhui(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        // The cursor may be null if no search or insert ran, so it is checked first. TTS,
        // SoundPool, database and helper are released after it.
        super.onDestroy();

        if(cursor != null)
        {
            cursor.close();
        }
        tts.shutdown();
        sp.release();
        db.close();
        OpenHelper.close();
    }
}
