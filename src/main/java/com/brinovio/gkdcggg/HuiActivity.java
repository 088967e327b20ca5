/*
 * Shows words from the gaokao table in danci.db one at a time, picking rows with hui equal to 80
 * and id above 2, with each word's meaning hidden until the user asks for it. onCreate runs a
 * single query into the shared cursor and stores the read position in biaochi. The seekbar, the
 * next button (xia) and the mark button (buhui) all move that same cursor, in order or at random.
 * Marking a word calls dengji, which writes hui = 50 for its id. Speech plays a bundled mp3 or
 * falls back to TTS, and it is gated by jiaofei, which is read from row id 1 or set by a payment
 * result.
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

public class HuiActivity extends Activity {
    public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = "danci.db";

    TextView tvShowContent;
    TextView tvhan;
    TextView tvgou;
    TextView tvshengyu;

    MyOpenHelper OpenHelper;
    SQLiteDatabase db = null;
    /**
     * Opened in onCreate and kept until onDestroy; every handler reads the current word from its
     * current row, with column 0 as the id, 1 as the word and 2 as the meaning.
     */
    Cursor cursor;

    private  ToggleButton toggleButton;
    private RadioGroup rg;
    private RadioButton shunrb;
    private RadioButton luanrb;

    private Button btnhan;
    Drawable drawablechiness;
    /**
     * Only han % 3 matters: 0 shows the word alone, 1 the meaning alone, 2 both.
     */
    int han=0;
    /**
     * Id of the row that dengji updates; it is refreshed from column 0 whenever the cursor moves.
     */
    int iid=1;
    int haiyou=1;
    /**
     * Auto-speak flag; the toggle can set it to 1 only while jiaofei is 1.
     */
    int fayin=0;
    int jiaofei=0;
    int luan=0;//0表示顺，1表示乱
    int kaiguan=0;
    /**
     * Counts pronounce presses in unpaid mode, so that only the first press speaks and the second
     * shows a notice.
     */
    int fayintishi=0;
    int sid;
    int hkid;

    //seekbar
    private SeekBar mseekbar;
    /**
     * Cursor position shared by the seekbar, xia and buhui.
     */
    int biaochi=0;
    int progress=1;
    /**
     * Ids already marked, each followed by a comma; the leading comma puts every id between two
     * commas, so a lookup of ",2," cannot match inside ",12,".
     */
    String yidu=",";

    private SoundPool sp = null;
    TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_hui);

        tvShowContent=findViewById(R.id.textView1);
        tvhan=findViewById(R.id.texthan);
        tvshengyu=findViewById(R.id.tv1);
        shunrb=findViewById(R.id.radioButton1);
        luanrb=findViewById(R.id.radioButton2);
        rg=findViewById(R.id.rBGroup);
        btnhan=findViewById(R.id.buttonhan);

        // Opens danci.db as version 1 through the helper.
        OpenHelper=new MyOpenHelper(HuiActivity.this,"danci.db",null,1);
        db=OpenHelper.getReadableDatabase();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);

        cursor=db.rawQuery("select * from gaokao where id=2 ",null);
        cursor.moveToFirst();
        cursor.getInt(3);
        cursor.close();
        // Column 2 of row id 1 decides paid mode; the value "kaisheng" switches on both jiaofei
        // and auto-speak.
        cursor=db.rawQuery("select * from gaokao where id=1 ",null);
        cursor.moveToFirst();
        if(cursor.getString(2).equals("kaisheng".toString())){
            jiaofei=1;
            fayin=1;
        }
        //发音开关
        toggleButton=findViewById(R.id.toggleButton1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && jiaofei==1){
                    fayin=1;
                }else {
                    fayin=0;
                }
            }
        });

        //搜索栏
        mseekbar=findViewById(R.id.seekbar);

        // Closes the row-1 cursor before the field is reassigned to the word query.
        cursor.close();
        //查询选读
        String sql = "select * from gaokao" +" where hui == 80 and id > 2";

        // This is the only word query; later handlers never re-query, so rows marked in this
        // session stay reachable until the screen is created again.
        cursor=db.rawQuery(sql,null);
        cursor.moveToFirst();

        //剩余未会词统计
        haiyou=cursor.getCount();
        tvshengyu.setText("学会"+haiyou+"个");

        // With no matching row (the screen rebuilt after its last word went back) no word is shown.
        if (haiyou > 0) {
            iid=cursor.getInt(0);
            han=0;
            tvShowContent.setText( cursor.getString(1));
            tvhan.setText(cursor.getString(2));
        }
        mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // This maps seekbar percent to a cursor position, e.g. 250 rows at 40 gives
                    // 100. At 100 it gives 249, the last row.
                    int index=Math.min(progress*cursor.getCount()/100, cursor.getCount()-1);
                    // index is -1 only on an empty cursor (min(0, -1)); biaochi then keeps its old
                    // value, and moveToPosition(-1) fails, so the text stays unchanged.
                    if (index>=0){ biaochi=index;}

                    if (cursor.moveToPosition(index)) {
                        tvShowContent.setText( cursor.getString(1));
                        tvhan.setText(cursor.getString(2));
                    }}
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Initialisation is asynchronous; if US English is unavailable, only a toast appears and
        // speak calls are still made.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {

                    int result = tts.setLanguage(Locale.US);

                    if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE

                            && result != TextToSpeech.LANG_AVAILABLE) {

                        Toast.makeText(HuiActivity.this, "TTS暂不支持该语言的朗读", Toast.LENGTH_SHORT).show();

                    }

                }

            }

        });

        tts.setPitch(0.8f);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(R.id.radioButton1==checkedId){
                    luan=0;
                }else if(R.id.radioButton2==checkedId){
                    luan=1;
                }
            }
        });
        //汉语隐藏
        tvhan.setTextColor(Color.argb(0,66,66,66));

        // Keeps the original background so that releasing the button can restore it.
        drawablechiness=btnhan.getBackground();
        btnhan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下
                        tvhan.setTextColor(Color.argb(255,66,66,66));
                        btnhan.setBackground(getResources().getDrawable(R.drawable.buttonchineseyellow));

                        break;
                    case MotionEvent.ACTION_MOVE:
                        //移动
                        break;

                    // Release hides the meaning again only when han % 3 == 0; in states 1 and 2
                    // the meaning was already meant to be visible.
                    case MotionEvent.ACTION_UP:
                        //松开
                        if(han%3==0){
                            tvhan.setTextColor(Color.argb(0,66,66,66));
                        }
                        btnhan.setBackground(drawablechiness);

                        break;
                }

                // Consuming every event means this button never gets a normal click.
                return true;
            }
        });
    }
    //下一个
    public void xia(View view) {
        // Before-first or after-last means no word is on screen, for example an empty query.
        if(cursor.isAfterLast()||cursor.isBeforeFirst()) return;

        hkid=biaochi;


       //手动随机
        if(luan==1){
            Random r=new Random();
            // The random pick can repeat the current row.
            biaochi=r.nextInt(cursor.getCount());
            // Integer percent of the position, e.g. row 49 of 250 gives 4900/250 = 19.
            progress=biaochi*100/cursor.getCount();
            mseekbar.setProgress(progress);
            if (cursor.moveToPosition(biaochi)) {
                iid=cursor.getInt(0);
                tvShowContent.setText( cursor.getString(1));
                tvhan.setText(cursor.getString(2));
                //如果语音开关设置开
                if(fayin==1){
                    // Speaks only while the word itself is visible, so state han % 3 == 1 stays
                    // silent.
                    if(tvShowContent.getVisibility()==View.VISIBLE){sheng(cursor.getString(1));}
                }
            }
        }

        //手动顺序
        if(luan==0){
            // At the last row biaochi moves past the count, nothing is redrawn and the cursor
            // stays on the last word; each further press raises biaochi again.
            biaochi=biaochi+1;
            if (biaochi < cursor.getCount()) {
                progress=biaochi*100/cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid=cursor.getInt(0);
                    tvShowContent.setText( cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    //如果语音开关设置开
                    if(fayin==1){
                        if(tvShowContent.getVisibility()==View.VISIBLE){sheng(cursor.getString(1));}
                    }
                }
            }

        }
    }

    //汉英
    public void hanying(View view) {
        // Each press advances the meaning cycle: 1 shows only the meaning, 2 shows both and
        // speaks, 0 shows only the word and speaks.
        if(!cursor.isAfterLast()&&!cursor.isBeforeFirst()) {
            han++;
            if (han % 3 == 0) {tvhan.setTextColor(Color.argb(0,66,66,66));
                tvShowContent.setVisibility(View.VISIBLE);
                if (fayin == 1) {
                    sheng(cursor.getString(1));
                }
            }
            if (han % 3 == 1) {
                // The text is set again in state 1, in case the cursor moved since it was last
                // drawn.
                tvhan.setText(cursor.getString(2));
                tvhan.setTextColor(Color.argb(255,66,66,66));
                tvShowContent.setVisibility(View.INVISIBLE);

            }
            if (han % 3 == 2) {tvhan.setTextColor(Color.argb(255,66,66,66));
                tvShowContent.setVisibility(View.VISIBLE);
                if (fayin == 1) {
                    sheng(cursor.getString(1));
                }
            }
        }
    }
    //回看
    public void huikan(View view) {
        if(!cursor.isAfterLast()&&!cursor.isBeforeFirst()) {
        // Opens a Baidu web search for the current word in whatever app handles ACTION_VIEW.
        Uri baiduuri = Uri.parse("https://www.baidu.com/s?wd="+cursor.getString(1));
        Intent baiduit = new Intent(Intent.ACTION_VIEW, baiduuri);
        startActivity(baiduit);}
    }
    //学会
    public void buhui(View view) {
        // Only a word on screen can go back; with no word left there is nothing to do.
        if(cursor.isAfterLast()||cursor.isBeforeFirst()) return;
        // Re-reads the id so dengji updates the row on screen, not the one last set elsewhere.
        iid=cursor.getInt(0);
        //统计是否读过，没读过就登计
        String key=","+iid+",";
        // With yidu ",12," and iid 12, key ",12," is found and nothing is counted; with iid 2,
        // ",2," is not found, so the tally drops, row 2 gets hui 50 and yidu becomes ",12,2,".
        if(yidu.indexOf(key)<0){
            // After hui = 50, the row no longer meets the hui == 80 filter the next time this
            // screen is created.
            haiyou=haiyou-1;dengji(50);yidu=yidu+iid+",";}

        tvshengyu.setText("学会"+haiyou+"个");

        // From here it moves on exactly like xia.
        hkid=biaochi;
        //手动随机
        if(luan==1){
            Random r=new Random();
            biaochi=r.nextInt(cursor.getCount());
            progress=biaochi*100/cursor.getCount();
            mseekbar.setProgress(progress);
            if (cursor.moveToPosition(biaochi)) {
                iid=cursor.getInt(0);
                tvShowContent.setText( cursor.getString(1));
                tvhan.setText(cursor.getString(2));
                //如果语音开关设置开
                if(fayin==1){
                    if(tvShowContent.getVisibility()==View.VISIBLE){sheng(cursor.getString(1));}
                }
            }
        }

        //手动顺序
        if(luan==0){
            biaochi=biaochi+1;
            if (biaochi < cursor.getCount()) {
                progress=biaochi*100/cursor.getCount();
                mseekbar.setProgress(progress);
                if (cursor.moveToPosition(biaochi)) {
                    iid=cursor.getInt(0);
                    tvShowContent.setText( cursor.getString(1));
                    tvhan.setText(cursor.getString(2));
                    //如果语音开关设置开
                    if(fayin==1){
                        if(tvShowContent.getVisibility()==View.VISIBLE){sheng(cursor.getString(1));}
                    }
                }
            }

        }
    }
    //新词
    public void xinci(View view) {

        // Paid mode opens XinciActivity; otherwise a dialog offers the payment screen with request
        // code 1, which onActivityResult handles.
        if(jiaofei==1){
            Intent intent=new Intent();
            intent.setClass(HuiActivity.this,XinciActivity.class);
            startActivity(intent);
        }else if(jiaofei==0 ){


            final MyDialog dialog = new MyDialog(HuiActivity.this);
            // Both sides come from the screen width, e.g. 1080 px gives a 756 by 432 dialog.
            double width=getResources().getDisplayMetrics().widthPixels * 0.7;
            double height=getResources().getDisplayMetrics().widthPixels * 0.4;
            dialog.getWindow().setLayout((int)width, (int)height);//MyDialog的宽高属性
            dialog.setContent("正式版可以加新词");
            dialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(HuiActivity.this,ZhifuActivity.class),1);
                    dialog.dismiss();
                }
            });
            dialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


           dialog.show();
        }
    }
    //发音
    public void yin(View view) {

        // Unpaid: press 1 speaks, press 2 shows the notice, and later presses do nothing since
        // fayintishi keeps growing.
        if(jiaofei==0) {
            fayintishi++;
            if (fayintishi < 2 && !cursor.isAfterLast()) {
                sheng(cursor.getString(1));
            }
            if (fayintishi == 2) {
                Toast.makeText(HuiActivity.this, "正式版激活发音", Toast.LENGTH_SHORT).show();
            }
        }

            // Paid presses speak the current word each time, as long as a row is on screen.
            if(!cursor.isAfterLast()&&!cursor.isBeforeFirst()){
                if(jiaofei==1){  sheng(cursor.getString(1));}
            }}

    //语音管理：有录音文件就播放，没有就用TTS朗读
    public void sheng(String word){
        // Spaces are stripped only for the asset name, e.g. "ice cream" becomes
        // voice/icecream.mp3. If that file is absent, openFd throws, afd stays null and TTS reads
        // the original word.
        String w=word.replaceAll(" ","");
        String lujing="voice/"+w+".mp3";

        AssetFileDescriptor afd = null;
        try {
            afd = getAssets().openFd(lujing);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (afd!=null){
        // Each call drops the previous sample and loads the file again. Playback waits for the
        // load callback because SoundPool cannot play a sound before it has loaded, and the
        // callback plays the sample that has just loaded.
        sp.unload(sid);
        sid=sp.load(afd, 1);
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
        }else{
            tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);}

    }
    //等级统计
    public void dengji(int hui){
        // Replaces db with the writable handle; the same instance is closed in onDestroy.
        db=OpenHelper.getWritableDatabase();
        // iid is an int, so the statement text is only digits and the fixed SQL.
        String sql="update gaokao set hui = "+hui+" where id = "+iid;
        db.execSQL(sql);

    }
    //充值app
    public void goumai(View view) {
        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(new Intent(HuiActivity.this,ZhifuActivity.class),1);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //requestCode = 1;resultCode = -1;data = ok
       if(requestCode == 1 && resultCode == RESULT_OK &&data.getStringExtra("zhifu").equals("ok")){
           jiaofei=1;
           fayin=1;
       }
    }


    public void fanhui(View view) {
        finish();


    }
    public void gengduo(View view) {
        // Opens the options menu from a layout button.
        openOptionsMenu();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tts is checked here, but cursor, db and sp are closed without checks because onCreate
        // always assigns them.
        if (tts != null) {
            tts.shutdown();
        }
        cursor.close();
        db.close();
        OpenHelper.close();
        sp.release();

    }
}
