/*
 * Home screen. On start it counts the rows in the database file and, below 500, overwrites the
 * file with the bundled danci.db asset. It also shows a privacy line whose tail opens a web page.
 * Each list button opens a short-lived connection, counts gaokao rows at one hui level and closes
 * it, then starts the matching activity or shows a toast when the count is 0. The levels checked
 * are below 40 (ids above 2), 50, 80 and 100.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    int xia;
    MyOpenHelper OpenHelper;
    SQLiteDatabase db=null;
    /**
     * Same file as KhuiActivity.DB_NAME; the asset copy below writes straight to this path.
     */
    public static String DATABASE_PATH="/data/data/com.brinovio.gkdcggg/databases/";
    public static final String DB_NAME = DATABASE_PATH+"danci.db";
    private int readed;
    TextView tvwz,tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        // Constructing the helper opens nothing; the first getReadableDatabase creates the file
        // with an empty gaokao table if it is missing, which then counts as 0 rows.
        OpenHelper = new MyOpenHelper(this, MainActivity.DB_NAME, null, 1);
        //取得隐私政策View控件
        tv = findViewById(R.id.yinsi);
//实例化SpannableStringBuilder
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
        // Offset 17 is the first character after the space, so the spans below cover only the last
        // four characters.
        String str = "鲁ICP备12345678-0A 隐私政策";
        spanableInfo.append( str);
        //利用ClickableSpan实现TextView嵌入字符串中的点击效果
//为link字符串添加点击事件
        spanableInfo.setSpan(new  ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri=Uri.parse("https://www.vocab-app.example/privacy.html");
                intent.setData(uri);
                startActivity(intent);
            }
        }, 17, str.length(), Spanned. SPAN_EXCLUSIVE_EXCLUSIVE );
        // ClickableSpan draws an underline; NoUnderlineSpan over the same range turns it off, and
        // the color span sets the link color.
        spanableInfo.setSpan(new NoUnderlineSpan(),17,
                        str.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
//为link设置字符串样式，可选

        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#008b9b")),17,
                        str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the click never fires.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spanableInfo);
        tvwz=findViewById(R.id.wangzhan);
        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();

        // Only text that is already stored as Spannable gets the span; plain text is left as it
        // is.
        if (tvwz.getText() instanceof Spannable) {

            Spannable s = (Spannable) tvwz.getText();

            s.setSpan(noUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        //打开数据库，查询词数，不足时从assets导入词库
        db= OpenHelper.getReadableDatabase();
        // Counts every row, including the ids that the word screens skip.
        Cursor cursor = db.rawQuery("select dc,hy from gaokao ", null);
        int rows = cursor.getCount();
        cursor.close();
        db.close();
        // Fewer than 500 rows means a new or incomplete file. The asset replaces it byte for byte,
        // which also drops any hui levels already stored.
        if (rows < 500) {
            try{
            FileOutputStream fos=new FileOutputStream(MainActivity.DB_NAME);
                    InputStream is=getResources().getAssets().open("danci.db");
                byte[]buffer=new byte[8192];
                int count=0;
                // Copies 8 KB at a time until read returns -1 at the end of the asset.
                while((count=is.read(buffer))>0) {
                    fos.write(buffer,0, count);
                    fos.flush();
                }
                is.close();
                fos.close();
            } catch (IOException e){
               e.printStackTrace();
            }
        }
    }
    public void kaishi(View v) {
        db=OpenHelper.getWritableDatabase();
        // Counts words below level 40, excluding ids 1 and 2.
        Cursor cursor= db.rawQuery("select * from gaokao where  hui < 40 and id > 2 ",null);
        int rows=cursor.getCount();
        cursor.close();
        if(rows>0)
        {
            Intent intent=new Intent();
            intent.setClass(this,KaiActivity.class);
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "检测完了", Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    public void ting(View v) {
        Intent intent=new Intent();
        intent.setClass(this,TingActivity.class);
        startActivity(intent);
    }

    public void buhui(View v) {
        db=OpenHelper.getReadableDatabase();
        // Unlike kaishi, this count and the two below have no id filter.
        Cursor cursor= db.rawQuery("select * from gaokao where hui ==50 ",null);
        int rows=cursor.getCount();
        cursor.close();
        if(rows>0){
            Intent intent=new Intent();
            intent.setClass(this,BuhuiActivity.class);
            startActivity(intent);
        }
        else{
            Toast.makeText(this, "没有不会的", Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    public void hui(View v) {
        db=OpenHelper.getReadableDatabase();
        Cursor cursor= db.rawQuery("select * from gaokao where hui ==80 ",null);
        int rows=cursor.getCount();
        cursor.close();
        if(rows>0){
            Intent intent=new Intent();
            intent.setClass(this,HuiActivity.class);
            startActivity(intent);
        }
        else{
            Toast.makeText(this, "没有学会的", Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    public void khui(View v) {
        db=OpenHelper.getWritableDatabase();
        Cursor cursor= db.rawQuery("select * from gaokao where hui ==100 ",null);
        int rows=cursor.getCount();
        cursor.close();
        if(rows>0){
            Intent intent=new Intent();
            intent.setClass(this,KhuiActivity.class);
            startActivity(intent);
        }
        else{
            Toast.makeText(this, "没有会的", Toast.LENGTH_SHORT).show();
        }
        db.close();
    }

    /**
     * updateDrawState lets UnderlineSpan turn the underline on, then turns it off, so the covered
     * text draws without an underline.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {

        public NoUnderlineSpan() {
        }

        /**
         * Reads nothing from the parcel; the span has no state.
         */
        public NoUnderlineSpan(Parcel src) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setUnderlineText(false);
        }

    }
}
