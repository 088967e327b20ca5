/*
 * Drills vocabulary rows from the local SQLite table gaokao by showing a word, keeping a second
 * column hidden until asked for, and writing a score for each row as the user moves on. onCreate
 * opens the database and reads row 1 to decide whether playback is unlocked. It then opens one
 * cursor over rows with hui below 40 and id above 2, and every handler afterwards moves that
 * shared cursor. biaochi holds the cursor position, hkid the previous position, and the seek bar
 * shows the position as a percentage. xia and buhui score the row through dengji, then step in
 * order or at random depending on luan, and sheng speaks the word from a bundled clip or through
 * text-to-speech.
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
import android.view.Window;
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

public class KaiActivity extends Activity {

    private ToggleButton toggleButton;
    TextView tvShowContent,tvhan,tv1,tvgou;
    private RadioButton shunrb;
    private RadioButton luanrb;
    private Button btnhan;
    private RadioGroup radioGroup;
    private SeekBar mseekbar;
    Drawable drawablechiness;
    public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = DATABASE_PATH +"danci.db";
    /**
     * Shared by all handlers; after onCreate its column 0 goes to iid, column 1 to tvShowContent
     * and column 2 to tvhan.
     */
    Cursor cursor=null;
    MyOpenHelper OpenHelper;
    SQLiteDatabase database=null;
    /**
     * fayin enables automatic playback, jiaofei marks playback as paid, luan selects random order,
     * kongbai counts rows left, han counts hanying presses, biaochi is the cursor position, hkid
     * is the previous position and fayintishi counts free plays.
     */
    int han = 0,iid=1,kongbai=1,fayin =0,jiaofei=0,luan = 0,biaochi=0,hkid,progress=1,kaiguan =0,fayintishi=0;
    /**
     * Comma-delimited list of ids already scored, so each id is searched as ",id,"; after scoring
     * 5 and 19 it is ",5,19," and the key ",9," does not match.
     */
    String yidu = ",";

    private SoundPool soundPool = null;
    /**
     * Id of the one loaded sample, unloaded before the next load so the pool holds at most one
     * clip.
     */
    int soundId;
    TextToSpeech tts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //以下设置透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_kai);
        tvShowContent = findViewById(R.id.textView1);
        tvhan = findViewById(R.id.texthan);
        tv1 = findViewById(R.id.tv1);
        shunrb = findViewById(R.id.radioButton1);
        luanrb = findViewById(R.id.radioButton2);
        radioGroup=findViewById(R.id.rBGroup);
        btnhan =findViewById(R.id.buttonhan);

        OpenHelper = new MyOpenHelper(this, DB_NAME,null,1);
        database= OpenHelper.getWritableDatabase();
        // Up to five simultaneous streams on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);

            // Column 2 of row id 1 is compared with a fixed string, and a match unlocks playback
            // for this session.
            cursor = database.rawQuery("select * from gaokao where id=1 ",null);
            cursor.moveToFirst();
            if(cursor.getString(2).equals("kaisheng".toString())){
                jiaofei=1;fayin=1;
            }
            toggleButton = findViewById(R.id.toggleButton1);
            // Checking the toggle turns playback on only when jiaofei is 1; any other case forces
            // fayin to 0.
            toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    if(arg1 && jiaofei==1){
                        fayin =1; }
                    else {
                        fayin =0;
                    }
                }
            });
            mseekbar = findViewById(R.id.seekbar);
            cursor.close();
            // dengji writes 50 or 100, both at least 40, so scored rows drop out of this query on
            // the next launch.
            cursor = database.rawQuery("select * from gaokao where hui < 40 and id > 2",null);
            cursor.moveToFirst();
            kongbai = cursor.getCount();
            tv1.setText("还有" + kongbai +"个");
            // On an empty result nothing is shown and kongbai stays 0, which blocks xia and buhui.
            if (kongbai > 0) {
                iid = cursor.getInt(0);
                han=0;
                tvShowContent.setText(cursor.getString(1));
                tvhan.setText(cursor.getString(2));
            }
            mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        // Maps percent to a row and clamps to the last row, e.g. 250 rows at 100
                        // gives 250 then 249, and 40 gives 100. Calls to setProgress from xia pass
                        // fromUser false, so they don't move the cursor again.
                        int index = Math.min(progress * cursor.getCount() / 100, cursor.getCount() - 1);
                        if(index>=0) {
                            biaochi = index;
                        }
                        if (cursor.moveToPosition(index)) {
                            tvShowContent.setText(cursor.getString(1));
                            tvhan.setText(cursor.getString(2));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });




        // Initialisation is asynchronous, so the language is set only in this callback, and a
        // toast appears if US English is unavailable.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);

                    if (result != TextToSpeech.LANG_AVAILABLE
                            && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        // 判断语言是否可用
                        Toast.makeText(KaiActivity.this,"TTS暂不支持该语言的朗读",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        tts.setPitch(0.8f);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radioButton1 == checkedId) {
                    luan =0;
                } else if (R.id.radioButton2 == checkedId) {
                    luan =1;
                }
            }
        });
        // Alpha 0 keeps tvhan laid out but invisible until the button is pressed or hanying
        // reveals it.
        tvhan.setTextColor(Color.argb(0, 66, 66, 66));
        // Kept so the original background can be restored when the finger lifts.
        drawablechiness=btnhan.getBackground();

        btnhan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvhan.setTextColor(Color.argb(255, 66, 66, 66));
                        btnhan.setBackground(getResources().getDrawable(R.drawable.buttonchineselan));
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the text is hidden again only while the hanying cycle is in
                        // its word-only state (han%3==0). Returning true consumes every event, so
                        // the button's own touch handling never runs.
                        if(han%3==0) {tvhan.setTextColor(Color.argb(0, 66, 66, 66));}
                        btnhan.setBackground(drawablechiness);
                        break;
                }
                return true;
            }
        });

    }
    /**
     * Scores the row on screen 100, counts it as done once, remembers its position in hkid, then
     * advances.
     */
    public void xia(View view){
        if(kongbai>0) {
            // iid is refreshed from the cursor before dengji so the score lands on the row
            // currently shown.
            iid = cursor.getInt(0);
            String key = ","+iid+",";
            // The ",id," lookup keeps a row scored twice from lowering the count twice.
            if (yidu.indexOf(key)<0) {kongbai--;yidu+= iid+",";	}
            dengji(100);
            tv1.setText("还有"+ kongbai +"个");
            hkid=biaochi;
            if(luan==1){
                Random random = new Random();
                // A random row among all rows, not only unscored ones; e.g. row 37 of 250 sets the
                // seek bar to 37*100/250 = 14.
                biaochi=random.nextInt(cursor.getCount());
                progress=biaochi*100/cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid = cursor.getInt(0);
                    tvShowContent.setText(cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    if(fayin ==1&&tvShowContent.getVisibility()==View.VISIBLE) sheng(cursor.getString(1));
                }
            }
            if(luan==0){
                biaochi++;
                // Past the last row the cursor is not moved, so the last row stays shown and
                // biaochi keeps growing.
                if(biaochi<cursor.getCount()) {
                    progress=biaochi*100/cursor.getCount();
                    mseekbar.setProgress(progress);
                    if (cursor.moveToPosition(biaochi)) {
                        iid = cursor.getInt(0);
                        tvShowContent.setText(cursor.getString(1));
                        tvhan.setText(cursor.getString(2));if(fayin == 1 && tvShowContent.getVisibility() == View.VISIBLE) sheng(cursor.getString(1));
                    }
                }
            }
        }
    }
    /**
     * Cycles three states per press: 1 shows only tvhan, 2 shows both and speaks, and 0 hides
     * tvhan, shows the word and speaks. han is not reset when the row changes.
     */
    public void hanying(View view){
        if(!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            han++;
            if(han%3==0){
                tvhan.setTextColor(Color.argb(0, 66, 66, 66));	tvShowContent.setVisibility(View.VISIBLE);
                if(fayin==1){sheng(cursor.getString(1));}
            }
            if(han%3==1){tvhan.setText(cursor.getString(2));tvhan.setTextColor(Color.argb(255, 66, 66, 66));tvShowContent.setVisibility(View.INVISIBLE);}
            if(han%3==2){tvhan.setTextColor(Color.argb(255, 66, 66, 66));tvShowContent.setVisibility(View.VISIBLE);if(fayin==1){sheng(cursor.getString(1));}}
        }}
    /**
     * Returns to the position held before the last xia or buhui; only one step back, since each
     * advance overwrites hkid.
     */
    public void huikan(View view) {
        if (hkid < cursor.getCount()) {
            if (cursor.moveToPosition(hkid)) {
                iid = cursor.getInt(0);
                tvShowContent.setText(cursor.getString(1));
                tvhan.setText(cursor.getString(2));if(fayin ==1&&tvShowContent.getVisibility()==View.VISIBLE) sheng(cursor.getString(1));
            }}
    }
    /**
     * Same flow as xia but writes a score of 50.
     */
    public void buhui(View view){
        if(kongbai>0) {
            iid = cursor.getInt(0);
            String key = ","+iid+",";
            if (yidu.indexOf(key)<0) {kongbai--;yidu+= iid+",";		}
            dengji(50);
            tv1.setText("还有"+ kongbai +"个");
            hkid=biaochi;
            if(luan==1){
                Random random = new Random();
                biaochi=random.nextInt(cursor.getCount());
                progress=biaochi*100/cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid = cursor.getInt(0);
                    tvShowContent.setText(cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    if(fayin ==1&&tvShowContent.getVisibility()==View.VISIBLE) sheng(cursor.getString(1));
                }
            }
            if(luan==0){
                biaochi++;
                if(biaochi<cursor.getCount()) {
                    progress=biaochi*100/cursor.getCount();
                    mseekbar.setProgress(progress);
                    if (cursor.moveToPosition(biaochi)) {
                        iid = cursor.getInt(0);
                        tvShowContent.setText(cursor.getString(1));
                        tvhan.setText(cursor.getString(2));if(fayin == 1 && tvShowContent.getVisibility() == View.VISIBLE) sheng(cursor.getString(1));
                    }
                }
            }
        }
    }
    public void yin(View view){
        // Unpaid users hear the first press, get a toast on the second, and after that get
        // nothing.
        if(jiaofei==0){fayintishi++;if(fayintishi <2 && !cursor.isAfterLast()){ sheng(cursor.getString(1));};if(fayintishi==2){
            Toast.makeText(KaiActivity.this,"正式版激活发音",Toast.LENGTH_SHORT).show();
        }};
        if(!cursor.isAfterLast() && !cursor.isBeforeFirst() && jiaofei==1){
            sheng(cursor.getString(1));}

    }
    /**
     * Builds the asset path from the word with spaces removed, e.g. "ice cream" becomes
     * voice/icecream.mp3. A missing asset makes openFd throw, leaving assetFile null, and the word
     * is spoken by text-to-speech, which flushes any queued speech.
     */
    public void sheng(String word){
        String path = "voice/"+word.replaceAll(" ","") + ".mp3";
        AssetFileDescriptor assetFile = null;
        try {
            assetFile = getAssets().openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(assetFile!=null) {
            soundPool.unload(soundId);
            // load returns before the clip is decoded, so playback starts in the load-complete
            // listener. That listener is replaced on every call.
            soundId = soundPool.load(assetFile, 1);
            try {
                assetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }else{tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);}
    }
    /**
     * The statement is built by concatenating two ints, hui and the current iid.
     */
    public void dengji(int hui){
        String s = "update gaokao set hui = "+hui+" where id = "+iid ;
        database.execSQL(s);
    }

    public void goumai(View view){
        // Request code 1 is the one checked in onActivityResult.
        startActivityForResult(new Intent(this,ZhifuActivity.class),1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result ;
        // Only RESULT_OK with extra "zhifu" equal to "ok" unlocks playback, and it sets only
        // in-memory flags.
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                result = data.getStringExtra("zhifu");
                if(result.equals("ok")){
                    jiaofei=1;
                    fayin=1;
                }
            }
        }
    }
    public void fanhui(View view){
        finish();
    }

    public void gengduo(View view){
        Uri uri = Uri.parse("https://www.wordapp.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the page in whichever app handles ACTION_VIEW for the URI.
        startActivity(it);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine, cursor, database, helper and sound pool that onCreate
        // created.
        if(tts != null){
            tts.shutdown();
        }
        cursor.close();
        database.close();
        OpenHelper.close();
        soundPool.release();
    }
}
