/*
 * Checks whether a newer app version exists. onCreate starts a worker thread that POSTs a form
 * parameter to a server and parses the JSON array it returns. Only when the first element has id 1
 * does the thread pass that element's version name to mHandler as message 10. The handler runs on
 * the main thread and compares that name with the installed package's versionName. It then shows a
 * MyDialog that either says no upgrade is needed or offers a download page, and every dialog
 * button dismisses the dialog and finishes the activity. A failed request, a non-200 reply or an
 * unusable array sends no message, so no dialog appears.
 */
package com.brinovio.gkdcggg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class ShengjiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shengji);

        // Network I/O runs on this worker thread because Android does not allow it on the main
        // thread. The only way back to the UI is the message posted to mHandler.
        Runnable r=new Runnable(){

            @Override
            public void run() {

                String path="https://www.wordapp.example/download/sjdcgggbanben.php";
                String result="";//返回的内容

                // The form-encoded body. Its byte length is sent as Content-Length, and the same
                // getBytes() result is written to the stream, so the two sizes agree.
                String param = "action=checkNewestVersion";//参数

                try {

                    URL url = new URL(path);//转换为url类型

                    /*开始连接*/
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //请求方式
                    conn.setRequestMethod("POST");
                    //超时时间
                    conn.setConnectTimeout(30000);//30秒
                    conn.setReadTimeout(30000);   //30秒
                    //设置允许输出
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    //设置不使用缓存
                    conn.setUseCaches(false);
                    //跟随重定向
                    conn.setInstanceFollowRedirects(true);
                    //配置请求Content-Type
                    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    //设置实体的大小
                    conn.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
                    //开始连接
                    conn.connect();

                    OutputStream out = conn.getOutputStream();//获得一个输出流，向服务器写数据，默认情况下，系统不允许向服务器输出流，需要调用setDoOutput(true);
                    out.write(param.getBytes());

                    out.flush();
                    out.close();
                    // Reading the status code completes the exchange after the body is written.
                    // Any status other than 200 skips reading and sends nothing.
                    int responseCode=conn.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line="";
                        while ((line = reader.readLine())!=null){
                            // Lines are joined without separators, which does not change JSON
                            // because newlines there are only whitespace.
                            result+=line;
                        }
                        reader.close();
                        // The body must be a JSON array. Only the first element is read, and only
                        // when its "id" is 1; otherwise info stays null and no message is sent.
                        JSONArray jsonArray = new JSONArray(result);
                        String info = null;
                        if (jsonArray.length() > 0){
                            if (jsonArray.getJSONObject(0).getInt("id") == 1){
                                info = jsonArray.getJSONObject(0).getString("verName");
                            }
                        }
                        // The message is built even when info is null, but it is only sent when a
                        // version name was found.
                        Message msg = new Message();//定义一个消息对象用来存储返回的内容
                        msg.what = 10;//定义消息来源
                        msg.obj = info;//将返回的结果存储到msg中

                        if (info != null) {
                            // sendMessage queues msg on mHandler's looper, so handleMessage runs
                            // on the main thread, where building the dialog is allowed.
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    //获取异常信息
                    e.printStackTrace();
                }

            }
        };

        // The thread is started once per onCreate and no reference is kept, so nothing here can
        // interrupt it.
        Thread t=new Thread(r);
        t.start();
    }

    //定义Handler事件接收返回的消息,收到消息后执行
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        //param msg 从线程中传回来的消息
        @Override
        public void handleMessage(Message msg){

            if (msg.what == 10){
                String s = (String)msg.obj;
                // Stays empty if the package lookup below throws.
                String oldver = "";
                //获取包管理器
                PackageManager pm = getPackageManager();
                //获得指定包名的信息
                PackageInfo info= null;
                try {
                    info = pm.getPackageInfo(getPackageName(),0);
                    oldver = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Both version names are compared number by number. For example, installed "1.9"
                // and newest "1.10" give 9 < 10, so a download is offered.
                String[] pnew = s.split("\\."), pold = oldver.split("\\.");
                int cmp = 0;
                // Compares installed against newest, part by part, and stops at the first
                // difference; a missing part counts as 0, so "2.0" and "2" are equal. For example,
                // installed "1.2" and newest "1.2.1" are equal at i=0 and i=1, then 0 vs 1 gives
                // -1.
                for (int i = 0; cmp == 0 && i < Math.max(pnew.length, pold.length); i++) {
                    cmp = Integer.compare(i < pold.length ? Integer.parseInt(pold[i]) : 0, i < pnew.length ? Integer.parseInt(pnew[i]) : 0);
                }
                // cmp >= 0 means the installed version is the same as or newer than the server's,
                // so only the "no upgrade needed" dialog is shown.
                if (cmp >= 0){
                    final MyDialog myDialog = new MyDialog(ShengjiActivity.this);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The dialog is 80% of the screen width wide and 40% of it tall. A
                    // 1080-pixel-wide screen gives 864 x 432.
                    myDialog.getWindow().setLayout((int) (width * 0.8), (int) (width * 0.4));
                    myDialog.setContent("已经是最新版本，不需要升级。");
                    myDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            myDialog.dismiss();
                            // Both buttons close the screen, since it exists only to report this
                            // result.
                            finish();

                        }
                    });
                    myDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            myDialog.dismiss();
                            finish();

                        }
                    });
                    myDialog.show();

                }
                else
                {
                    final MyDialog myDialog = new MyDialog(ShengjiActivity.this);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    myDialog.getWindow().setLayout((int) (width * 0.8), (int) (width * 0.4));
                    // The prompt shows the installed and newest version names side by side before
                    // asking whether to download.
                    myDialog.setContent("本机版本:" + oldver + " ，最新版本:" + s + " ，是否去下载？");
                    myDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the download site through ACTION_VIEW, so whichever app
                            // handles web links shows it. The dialog and activity then close.
                            Uri uri = Uri.parse("https://wordapp.example");
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(it);

                            myDialog.dismiss();
                            finish();

                        }
                    });
                    myDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            myDialog.dismiss();
                            finish();
                        }
                    });
                    myDialog.show();
                }
            }
        }
    };
}
