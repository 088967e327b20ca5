/*
 * Runs a timed listening drill over word rows of the local gaokao table. onCreate reads two
 * settings rows (id 1 and 2), then keeps one cursor over word rows (id > 2) whose hui is below 60,
 * highest first. A Timer fires two tasks every 6 seconds, 1.8 s apart. Message 1 shows the next or
 * a random word with its meaning and plays the word; message 2 speaks the meaning through Chinese
 * TTS. The cursor position and biaochi are shared by the timer handler, the seek bar, the back and
 * forward buttons and the toggle. Audio plays only while jiaofei is 1, which row 1 or a payment
 * result sets.
 */
package com.brinovio.gkdcggg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Timer;
import java.util.TimerTask;

public class TingActivity extends Activity {

    TextToSpeech tts;

    /**
     * Points at the same database file that XinciActivity opens, so words added there can appear
     * here.
     */
    public static String DATABASE_PATH = "/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = DATABASE_PATH + "danci.db";//存放数据库的名字
    MyOpenHelper OpenHelper;

    SQLiteDatabase db = null;
    Cursor cursor;
    TextView tvShowContent;
    TextView tvShowhan;
    TextView tvgou;
    private RadioGroup rg;
    private SeekBar mseekbar;
    private ToggleButton toggleButton;
    private ToggleButton toggleButtonp;
    private RadioButton shunrb;
    private RadioButton luanrb;

    private int TIME = 10000;
    int istop = 0;
    int han  = 0;

    /**
     * Id (column 0) of the row last shown. It is updated on every display.
     */
    int iid = 1;

    int fayin = 1;
    /**
     * 1 while Chinese TTS is usable. onInit clears it when the locale is unavailable, which stops
     * message 2 from speaking meanings.
     */
    int hanyu = 1;
    /**
     * 0 for in-order playback, 1 for random. The radio group sets it.
     */
    int luan = 0;
    /**
     * Gate for all audio. sheng and the spoken meaning run only when it is 1.
     */
    int jiaofei = 0;

    int tingjiange = 5000;

    /**
     * Cursor index of the next word in in-order mode. The seek bar, random picks and the back and
     * forward buttons also move it.
     */
    int biaochi = 0;
    /**
     * Seek bar position from 0 to 100, derived from biaochi as biaochi*100/count.
     */
    int progress = 1;
    /**
     * SoundPool id of the last loaded clip. It is unloaded before the next load, so only one clip
     * stays loaded.
     */
    int sid;
    private SoundPool sp = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Created, scheduled and cancelled together with mTimerTask. startTimer checks only
     * mTimerTask.
     */
    private TimerTask mTimerTaskhan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is laid out behind transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_ting);

        tvShowContent = findViewById(R.id.textView1);
        tvShowhan = findViewById(R.id.textView2);

        OpenHelper = new MyOpenHelper(this, DB_NAME, null, 1);

        db = OpenHelper.getReadableDatabase();//初始化

        rg = findViewById(R.id.rBGroup);
        mseekbar = findViewById(R.id.seekbar);

        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        cursor = db.rawQuery("select * from gaokao where id=1 ", null);
        cursor.moveToFirst();
        // Row id 1, column 2, is compared with a fixed marker, and a match unlocks audio.
        // moveToFirst is not checked, so this row must exist.
        if(cursor.getString(2).equals("kaisheng".toString())){
            jiaofei = 1;
            fayin  = 1;
        }
        cursor.close();

        cursor = db.rawQuery("select * from gaokao where id=2 ", null);
        cursor.moveToFirst();
        cursor.getInt(3);
        cursor.close();

        // The drill's word list. The cursor stays open for the activity's whole life and is closed
        // in onDestroy. The columns used are 0 id, 1 word and 2 meaning.
        cursor = db.rawQuery("select * from gaokao where hui < 60 and id > 2 order by hui desc", null);
        cursor.moveToFirst();

        mseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // Maps the 0–100 bar to a row. With 250 rows, progress 40 gives 40*250/100 =
                    // 100, and progress 100 the last row.
                    int index = Math.min(progress * cursor.getCount() / 100, cursor.getCount() - 1);
                    // With an empty list, index is min(0, -1) = -1. biaochi is then left as it
                    // was, and moveToPosition(-1) returns false, so nothing is shown.
                    if (index >= 0){
                        biaochi = index;
                    }

                    if (cursor.moveToPosition(index)){
                        tvShowContent.setText(cursor.getString(1));
                        tvShowhan.setText("");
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

        // Initialisation finishes later in onInit. If Chinese is unavailable, the user is told to
        // pick an engine and meanings are no longer spoken, though sheng can still fall back to
        // this engine for the word.
        tts=new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.CHINA);
                    if (!(result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                        Toast.makeText(TingActivity.this, "请到手机设置-TTS选择发音引擎", Toast.LENGTH_SHORT).show();
                        hanyu = 0;
                    }
                }
            }
        });
        // A slightly lowered pitch applies to every later utterance from this engine.
        tts.setPitch(0.8f);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(R.id.radioButton1 == checkedId){
                    luan = 0;
                }
                else if(R.id.radioButton2 == checkedId){
                    luan = 1;
                }
            }
        });

        toggleButtonp = findViewById(R.id.togglebutton2);
        toggleButtonp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle starts and stops the drill. houtui and qianjin uncheck it, and that
                // also reaches stopTimer through this listener.
                if (isChecked){
                    startTimer();
                }
                else
                {
                    stopTimer();
                }
            }
        });

        // The drill starts as soon as the screen opens.
        startTimer();
    }

    /**
     * Creates a Timer and both tasks when absent, then schedules them. A java.util.TimerTask can
     * be scheduled only once, which is why stopTimer drops both tasks so the next start builds
     * fresh ones.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // 需要做的事:发送消息
                    Message message = new Message();
                    message.what = 1;
                    // The task runs on the Timer's background thread, so it only posts a message;
                    // all view and cursor work happens in handler on the main thread.
                    handler.sendMessage(message);
                }
            };

            mTimerTaskhan = new TimerTask() {
                @Override
                public void run() {
                    // 需要做的事:发送消息
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            // The word tick first fires after 1 s and the meaning tick after 2.8 s, both every 6 s
            // after that. Each meaning therefore follows its word by 1.8 s.
            mTimer.schedule(mTimerTask, 1000, 6000);
            mTimer.schedule(mTimerTaskhan, 2800, 6000);
        }

    }

    /**
     * Timer.cancel discards every scheduled task and ends its thread. A cancelled Timer cannot
     * take new tasks, so the field is cleared.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel(); // 将原任务从队列中移除
            mTimerTask = null;
            mTimerTaskhan.cancel(); // 将原任务从队列中移除
            mTimerTaskhan = null;
        }
    }

    /**
     * Built on the main thread with the activity, so timer messages are handled on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (luan == 1 && cursor.getCount() > 0){
                    Random rand = new Random();
                    // Random mode picks any row and does not advance biaochi. With 50 rows, a pick
                    // of 25 sets progress to 25*100/50 = 50.
                    biaochi = rand.nextInt(cursor.getCount());
                    progress = (biaochi)*100 / cursor.getCount();
                    mseekbar.setProgress(progress);
                    if (cursor.moveToPosition(biaochi)){
                        iid = cursor.getInt(0);
                        tvShowContent.setText(cursor.getString(1));
                        tvShowhan.setText(cursor.getString(2));
                        if (jiaofei == 1){
                            sheng(cursor.getString(1));
                        }
                    }
                }

                // In-order mode shows row biaochi, then advances it. With 3 rows, ticks show rows
                // 0, 1 and 2; biaochi then equals 3 and this branch stops showing words until it
                // is moved back.
                if (luan == 0 && (biaochi < cursor.getCount() && biaochi >= 0)){
                    progress = (biaochi)*100 / cursor.getCount();
                    mseekbar.setProgress(progress);
                    if (cursor.moveToPosition(biaochi)){
                        iid = cursor.getInt(0);
                        tvShowContent.setText(cursor.getString(1));
                        tvShowhan.setText(cursor.getString(2));
                        if (jiaofei == 1){
                            sheng(cursor.getString(1));
                        }
                    }
                    biaochi++;
                }

            }

            // Off a row (an empty list, or stepped past the last word) there is no meaning to speak.
            if (msg.what == 2 && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
                // Removes lowercase letters, dots and ampersands from the meaning and prefixes
                // ";". For example, "adj.大的" becomes ";大的".
                String s = ";"+cursor.getString(2).replaceAll("[a-z.]","");
                s = s.replaceAll("&","");
                if (hanyu == 1){
                    tts.setLanguage(Locale.CHINA);
                    if (jiaofei == 1){
                        // QUEUE_ADD lets the meaning wait behind anything still being spoken
                        // instead of cutting it off.
                        tts.speak(s,TextToSpeech.QUEUE_ADD,null);
                    }
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Steps back one word and pauses the drill. After a tick showed row 2, biaochi is 3, so one
     * press shows row 2 again.
     */
    public void houtui(View view){

        stopTimer();
        toggleButtonp.setChecked(false);

        // Stepping below the first row is clamped to 0.
        biaochi--;
        if (biaochi < 0)
            biaochi = 0;

        if (cursor.moveToPosition(biaochi)){
            iid = cursor.getInt(0);
            tvShowContent.setText(cursor.getString(1));
            tvShowhan.setText(cursor.getString(2));
            if (jiaofei == 1){
                sheng(cursor.getString(1));
            }
        }
    }

    /**
     * Steps forward one word and pauses the drill. After a tick showed row 2, biaochi is 3, so
     * this press shows row 4.
     */
    public void qianjin(View view){

        stopTimer();
        toggleButtonp.setChecked(false);

        biaochi++;
        if (biaochi < 0)
            biaochi = 0;
        // biaochi can reach getCount, one past the last row. moveToPosition then returns false and
        // the screen keeps the last word.
        if (biaochi >= cursor.getCount())
            biaochi = cursor.getCount();

        if (cursor.moveToPosition(biaochi)){
            iid = cursor.getInt(0);
            tvShowContent.setText(cursor.getString(1));
            tvShowhan.setText(cursor.getString(2));
            if (jiaofei == 1){
                sheng(cursor.getString(1));
            }
        }
    }

    /**
     * Plays the recorded clip for word from assets when one exists, otherwise speaks the word by
     * TTS. Spaces are removed from the file name, so "ice cream" looks for voice/icecream.mp3.
     */
    public void sheng(String word){

        //拼出语音文件在assets中的路径，找不到时改用TTS朗读
        String fileName = "voice/"+word.replaceAll(" ","")+".mp3";
        AssetFileDescriptor afd = null;
        try {
            // openFd throws IOException when the asset is missing, which leaves afd null and
            // selects the TTS path.
            afd = getAssets().openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (afd != null){
            // Drops the previous clip before loading, so repeated calls do not pile up samples in
            // the pool.
            sp.unload(sid);
            sid = sp.load(afd, 1);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Loading is asynchronous, so playback starts from the completion callback. The
            // listener is replaced on each call.
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    sp.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }
        else
        {
            // QUEUE_FLUSH cuts off any speech still playing, such as a queued meaning, so the word
            // is heard at once.
            tts.speak(word,TextToSpeech.QUEUE_FLUSH,null);
        }
    }

    /**
     * Opens ZhifuActivity with request code 1. Its answer arrives in onActivityResult.
     */
    public void goumai(View v){
        Intent intent = new Intent(this, ZhifuActivity.class);
        startActivityForResult(intent,1);//第二个参数是请求码，用于标识不同的Intent,所以应当不同，不同的跳转使用不同Intent
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                String s = data.getStringExtra("zhifu");
                // A "zhifu" extra of "ok" unlocks audio. The flag is set only in memory; nothing
                // here writes it to the database.
                if (s.equals("ok")){
                    jiaofei = 1;
                    fayin  = 1;
                }
            }
        }
    }

    public void fanhui(View v){
        // Stops the timer before closing so no more ticks are posted.
        stopTimer();
        finish();
    }

    public void gengduo(View v){
        Uri uri = Uri.parse("https://www.wordapp.example");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer stops before the cursor and database close, so no new tick reaches a closed
        // cursor.
        stopTimer();

        if (tts != null) {
            tts.shutdown();
        }
        cursor.close();
        db.close();
        OpenHelper.close();
        sp.release();
    }

}
