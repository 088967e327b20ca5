/*
 * Shows the gaokao rows with id above 2 and hui 100, one at a time, through one long-lived cursor.
 * Column 1 stays on screen while column 2 is hidden until asked for. The handlers share biaochi
 * (cursor position of the word shown), hkid (the position before the last forward move) and han (a
 * three-step reveal counter), so a step, a seekbar jump or a step back all work from the same
 * state. buhui writes hui 50 for the word shown, once per id. sheng plays an asset recording or
 * falls back to text-to-speech, and jiaofei gates automatic speech.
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

public class KhuiActivity extends Activity {
    /**
     * Absolute path, so the helper opens exactly this file; MainActivity fills the same file from
     * its danci.db asset.
     */
    public static String DATABASE_PATH="/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = DATABASE_PATH+"danci.db";
    TextView tvShowContent,tvhan,tvshengyu    ;
    private ToggleButton toggleButton;
    private RadioGroup rg;
    private Button btnhan;
    private RadioButton shunrb,luanrb;
    private SeekBar mseekbar;
    MyOpenHelper OpenHelper;
    Cursor cursor;

    SQLiteDatabase db=null;
    /**
     * Counts presses of the reveal button, and han%3 picks the state: 0 hides column 2, 1 shows
     * only column 2, 2 shows both. It is reset only at startup, so the state carries over to the
     * next word; e.g. in state 1 the next word also arrives with column 1 invisible and is not
     * spoken.
     */
    int  han=0;
    /**
     * Id (column 0) of the row on screen, which dengji writes to; each handler that moves the
     * cursor updates it.
     */
    int iid=1;
    /**
     * Starts as the query's row count and drops by one for each distinct id marked by buhui.
     */
    int haiyou=1;
    /**
     * When 1, moving to a new word speaks it if column 1 is visible. It only becomes 1 together
     * with jiaofei being 1.
     */
    int fayin=0;
    /**
     * Set to 1 when row 1's column 2 equals "kaisheng", or when ZhifuActivity returns zhifu "ok".
     * It gates automatic speech, unlimited yin presses and XinciActivity.
     */
    int jiaofei=0;
    /**
     * Position before the last xia or buhui; huikan returns there, and each forward move
     * overwrites it, so only one step back exists.
     */
    int hkid;
    /**
     * 0 steps forward in order, 1 jumps to a random position; set by the radio group.
     */
    int luan=0;
    int kaiguan=0;
    /**
     * Counts yin presses while jiaofei is 0: the first press speaks, the second shows a toast, and
     * later presses do nothing.
     */
    int fayintishi=0;
    /**
     * Zero-based cursor position of the word shown, set by the seekbar and by each forward move.
     */
    int biaochi=0;
    int progress=1;
    TextView tvgou;
    /**
     * Ids already marked by buhui, each wrapped in commas, so a check for ",12," cannot match
     * inside ",112,".
     */
    String yidu=",";
    TextToSpeech tts;
    private SoundPool sp = null;
    Drawable drawablechiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, lays the content out behind transparent status and navigation
        // bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_khui);
        //取控件信息
        tvShowContent=findViewById(R.id.textView1);
        tvhan=findViewById(R.id.texthan);
        tvshengyu=findViewById(R.id.tv1);
        shunrb=findViewById(R.id.radioButton1);
        luanrb=findViewById(R.id.radioButton2);
        btnhan=findViewById(R.id.buttonhan);
        rg=findViewById(R.id.rBGroup);
        // Getting a database here creates an empty gaokao table if the file has none.
        OpenHelper=new MyOpenHelper(this, KhuiActivity.DB_NAME, null, 1);
        db= OpenHelper.getReadableDatabase();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        cursor = db.rawQuery("select * from gaokao where id=2 ", null);
        cursor.moveToFirst();
        cursor.getInt(3);
        cursor.close();
        //判断是正式版还是免费版
        cursor = db.rawQuery("select * from gaokao where id=1 ",null);
        cursor.moveToFirst();
        if(cursor.getString(2).equals("kaisheng".toString())){
            jiaofei=1;
            fayin=1;
        }
        toggleButton=findViewById(R.id.toggleButton1);
        // Turning the toggle on enables automatic speech only while jiaofei is 1; turning it off
        // always disables it.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked&&jiaofei==1){
                    fayin=1;
                }
                else {
                    fayin=0;
                }
            }
        });
        mseekbar=findViewById(R.id.seekbar);
        cursor.close();
        // Rows 1 and 2 are excluded. This cursor stays open for the activity's lifetime, and every
        // navigation method moves it. MainActivity.khui only opens this screen when some row has
        // hui 100, but a screen rebuilt after its last word went down finds none and shows no word.
        cursor = db.rawQuery("select * from gaokao where hui == 100 and id > 2",null);
        cursor.moveToFirst();
        // With no matching row, nothing is displayed, and an empty cursor reports both
        // isBeforeFirst and isAfterLast, so the guarded handlers return at once.
        haiyou = cursor.getCount();
        tvshengyu.setText("会"+haiyou+"个");
        if (haiyou > 0) {
            iid = cursor.getInt(0);
            han = 0;
            tvShowContent.setText(cursor.getString(1));
            tvhan.setText(cursor.getString(2));
        }
        //seekbar事件
        mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // With no rows, weizhi is min(0, -1) = -1, so biaochi keeps its value and
                    // moveToPosition fails, leaving the screen as it was.
                    int count = cursor.getCount();
                    // Maps progress 0–100 to a row, e.g. 250 rows at 40 gives row 100, and 100 gives
                    // the last row.
                    int weizhi=Math.min(count*progress/100, count-1);
                    if(weizhi>=0){
                        biaochi=weizhi;
                    }
                    if (cursor.moveToPosition(weizhi)) {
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
        //设置tts
        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any init status other than SUCCESS is ignored without a message.
                if(status== TextToSpeech.SUCCESS){
                    int result=tts. setLanguage(Locale.US);
                    if(result!=TextToSpeech.LANG_COUNTRY_AVAILABLE
                            &&result!=TextToSpeech.LANG_AVAILABLE){
                        Toast.makeText(KhuiActivity.this,"TTS暂不支持该语言的朗读",Toast.LENGTH_SHORT).show();
                    }}
            }
        });
        // Lowers the pitch for every later speak call on this engine.
        tts.setPitch(0.8f);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radioButton1 == checkedId) {
                    luan=0;
                } else if (R.id.radioButton2 == checkedId) {
                    luan=1;
                }
            }
        });
        //设置汉字透明
        tvhan.setTextColor(Color.argb(0, 66, 66, 66));
        //按住汉字button时显示汉字，松开后恢复原背景
        drawablechiness=btnhan.getBackground();
        // Pressing shows column 2 on a yellow background. On release the text is hidden again only
        // when han%3 is 0, since states 1 and 2 show it on purpose. Returning true consumes every
        // event, so the button's own click handling does not run.
        btnhan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tvhan.setTextColor(Color.argb(255, 66, 66, 66));
                        btnhan.setBackground(getResources().getDrawable(R.drawable.buttonchineseyellow));

                        break;
                    case MotionEvent.ACTION_UP:
                        if(han%3==0){
                            tvhan.setTextColor(Color.argb(0, 66, 66, 66));
                        }
                        btnhan.setBackground(drawablechiness);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * 下一个
     *
     */
    public void xia(View view) {
        // Nothing is selected when the cursor is empty.
        if(cursor.isAfterLast()||cursor.isBeforeFirst()) return;
        // Saved before moving, so huikan can return to the word that was on screen.
        hkid=biaochi;
        if(luan==1){
            // The random position may equal the current one, so a random step can show the same
            // word again.
            biaochi = new Random().nextInt(cursor.getCount());
            // E.g. position 30 of 120 rows gives progress 25. setProgress from code passes
            // fromUser false, so the seekbar listener does not move the cursor a second time.
            progress = biaochi * 100 / cursor.getCount();
            mseekbar.setProgress(progress);
            if (cursor.moveToPosition(biaochi)) {
                iid = cursor.getInt(0);
                tvShowContent.setText(cursor.getString(1));
                tvhan.setText(cursor.getString(2));
                if(fayin==1&&tvShowContent.getVisibility()==View.VISIBLE){
                    sheng(cursor.getString(1));
                }
            }
        }
        if(luan==0){
            biaochi=biaochi+1;
            // Past the last row the screen stays on the last word, but biaochi keeps growing, and
            // a hkid taken from it then fails huikan's range check.
            if (biaochi<cursor.getCount()) {
                progress = biaochi * 100 / cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid = cursor.getInt(0);
                    tvShowContent.setText(cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    if(fayin==1&&tvShowContent.getVisibility()==View.VISIBLE){
                        sheng(cursor.getString(1));
                    }
                }
            }
        }
    }
    /**
     * 按汉字
     *
     */
    public void hanying(View view) {
        // Each press advances the reveal cycle; e.g. four presses from han 0 leave han 4, which is
        // state 1.
        if (cursor.isAfterLast()==false&&cursor.isBeforeFirst()==false) {
            han=han+1;
            if(han%3==0){
                tvhan.setTextColor(Color.argb(0, 66, 66, 66));
                tvShowContent.setVisibility(View.VISIBLE);
                // Reaching state 0 or 2 makes column 1 visible again, so it is spoken then when
                // fayin is 1.
                if(fayin==1){sheng(cursor.getString(1));}
            }
            if(han%3==1){
                tvhan.setText(cursor.getString(2));
                tvhan.setTextColor(Color.argb(255, 66, 66, 66));
                tvShowContent.setVisibility(View.INVISIBLE);
            }
            if(han%3==2){
                tvhan.setTextColor(Color.argb(255, 66, 66, 66));
                tvShowContent.setVisibility(View.VISIBLE);
                if(fayin==1){
                    sheng(cursor.getString(1));
                }
            }
        }
    }
    /**
     * 回看一个
     *
     */
    public void huikan(View view) {
        // biaochi is left unchanged, so the order continues from before the step back. E.g. at
        // position 5, xia shows 6 with hkid 5, huikan shows 5, and the next xia shows 7.
        if(hkid<cursor.getCount()){
            if (cursor.moveToPosition(hkid)) {
                iid = cursor.getInt(0);
                tvShowContent.setText(cursor.getString(1));
                tvhan.setText(cursor.getString(2));
                if(fayin==1&&tvShowContent.getVisibility()==View.VISIBLE){
                    sheng(cursor.getString(1));
                }
            }
        }

    }

    /**
     * 不会降会
     */
    public void buhui(View v) {
        // Reads the id of the row the cursor is on, which is the word on screen; with no word left
        // there is nothing to do.
        if(cursor.isAfterLast()||cursor.isBeforeFirst()) return;
        iid = cursor.getInt(0);
        String key="," + iid + ",";
        // The id check stops a word reached again through huikan or a random step from being
        // counted down or written twice.
        if(yidu.indexOf(key)<0){
            haiyou=haiyou-1;
            // MainActivity.buhui looks for rows at hui 50, and a later build of this screen no
            // longer selects this row.
            dengji(50);
            yidu=yidu+iid+",";
        }
        tvshengyu.setText("会"+haiyou+"个");

        // After marking, it moves forward exactly as xia does.
        hkid=biaochi;
        if(luan==1){
            biaochi = new Random().nextInt(cursor.getCount());
            progress = biaochi * 100 / cursor.getCount();
            mseekbar.setProgress(progress);
            if (cursor.moveToPosition(biaochi)) {
                iid = cursor.getInt(0);
                tvShowContent.setText(cursor.getString(1));
                tvhan.setText(cursor.getString(2));
                if(fayin==1&&tvShowContent.getVisibility()==View.VISIBLE){
                    sheng(cursor.getString(1));
                }
            }
        }
        if(luan==0){
            biaochi=biaochi+1;
            if (biaochi<cursor.getCount()) {
                progress = biaochi * 100 / cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid = cursor.getInt(0);
                    tvShowContent.setText(cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    if(fayin==1&&tvShowContent.getVisibility()==View.VISIBLE){
                        sheng(cursor.getString(1));
                    }
                }
            }
        }
    }
    /**
     * 新词
     */
    public void xinci(View v) {
        // With jiaofei 0, a dialog offers to open ZhifuActivity with request code 1, whose result
        // onActivityResult reads.
        if(jiaofei==0){
            final MyDialog myDialog = new MyDialog(this);
            int widthPixels=getResources().getDisplayMetrics().widthPixels;
            // E.g. a screen 1080 px wide gives a dialog of 756 by 432 px.
            myDialog.getWindow().setLayout((int) (widthPixels * 0.7), (int) (widthPixels * 0.4));
            myDialog.setContent("正式版可以录入新词");
            myDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(KhuiActivity.this,ZhifuActivity.class);
                    startActivityForResult(intent,1);
                    myDialog.dismiss();
                }
            });
            myDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }
        if(jiaofei==1){
            Intent intent=new Intent();
            intent.setClass(this,XinciActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 读音
     */
    public void yin(View v) {
        if(jiaofei==0){
            fayintishi=fayintishi+1;
            if(fayintishi<2&&cursor.isAfterLast()==false){
                sheng(cursor.getString(1));
            }
            if(fayintishi==2){
                Toast.makeText(this, "正式版激活发音", Toast.LENGTH_SHORT).show();
            }
        }
        // With jiaofei 1, every press speaks the current word, whether or not it is visible.
        if(cursor.isAfterLast()==false&&cursor.isBeforeFirst()==false&&jiaofei==1){
            sheng(cursor.getString(1));
        }
    }
    int sid;
    //播放单词录音，没有录音文件时用tts朗读
    public void sheng(String word){
        // Spaces are removed to form the asset name; e.g. "ice cream" looks for
        // voice/icecream.mp3.
        String s="voice/"+word.replaceAll(" ","")+".mp3";
        AssetFileDescriptor fd = null;
        try {
            // When the asset is missing, openFd throws and fd stays null, which takes the
            // text-to-speech branch.
            fd = getAssets().openFd(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(fd!=null){
            // Loading is asynchronous. The previous word's sample is dropped, and the listener
            // plays each sample once its loading completes.
            sp.unload(sid);
            sid=sp.load(fd,1);
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    sp.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }else {
            // QUEUE_FLUSH drops any speech still queued, so only the latest word is heard.
            tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
    //等级
    public void dengji(int hui){
        // Sets column hui of row iid, so callers must first point iid at the word shown; e.g. iid
        // 12 and level 50 give "update gaokao set hui = 50 where id = 12".
        db = OpenHelper.getWritableDatabase();
        String sql = "update gaokao set hui = "+hui+" where id = "+iid;
        db.execSQL(sql);
    }

    public void goumai(View v) {
        // Uses the same request code 1 as xinci, so one branch of onActivityResult serves both.
        Intent intent=new Intent(KhuiActivity.this,ZhifuActivity.class);
        startActivityForResult(intent,1);
    }

    public void gengduo(View v) {
        Uri uri= Uri.parse("https://www.vocab-app.example");
        Intent gengduo=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(gengduo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                // Only this screen's fields change and nothing is written to row 1, so a new
                // KhuiActivity reads jiaofei from the database again.
                if(data.getStringExtra("zhifu").equals("ok")){
                    jiaofei=1;
                    fayin=1;
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(tts!=null){
            tts.shutdown();
        }
        // Closes the long-lived cursor before the database and helper, and releases the SoundPool
        // along with its loaded sample.
        cursor.close();
        db.close();
        OpenHelper.close();
        sp.release();
    }

    public void fanhui(View view) {
        finish();
    }

}
