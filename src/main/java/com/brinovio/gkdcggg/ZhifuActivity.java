/*
 * Runs the upgrade screen that sells a one-time full version of a word-study app and records the
 * purchase in a local SQLite table. onCreate reads row id 1 of table gaokao. If its third column
 * holds "kaisheng" the user has paid; otherwise a background thread POSTs for the price and hands
 * it to mHandler for display. The pay button, zhifu, fetches an order from the server on a worker
 * thread and passes it to the Alipay or WeChat SDK, depending on the radio choice. On Alipay
 * success, or when the activity is opened with the WeChat success extra, the row is updated and
 * the activity finishes with a "zhifu" result extra for its caller.
 */
package com.brinovio.gkdcggg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhifuActivity extends Activity {
    TextView gengduo;
    TextView jine;
    TextView bangzhu;
    TextView xiazai;
    TextView fenxiang;
    /**
     * Opened in onCreate; zhifu reopens db through it, so it has to exist before the pay button is
     * pressed.
     */
    MyOpenHelper OpenHelper;
    /**
     * db and cursor are shared by onCreate, zhifu and the Alipay branch of mHandler, which closes
     * whichever pair was opened last before finishing.
     */
    SQLiteDatabase db = null; //数据库
    Cursor cursor;
    public static final String DB_NAME = "danci.db"; //保存的数据库文件名
    public static String DATABASE_PATH ="/data/data/com.brinovio.gkdcggg/databases/";

    /**
     * Message codes for mHandler: JIAGE carries the price string from the price thread and
     * SDK_PAY_FLAG carries the Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private RadioGroup rg;
    private static final int JIAGE = 10;
    private static final int WX_PAY_FLAG = 6;
    /**
     * Payment channel set by the radio group: 1 for Alipay, which is the default until the user
     * picks, and 2 for WeChat. Any other checked id leaves it unchanged.
     */
    private int zfxuan = 1;
    /**
     * Set to 1 only in onCreate, when the stored flag shows a paid user. It gates the note and
     * new-word menu entries.
     */
    private int jiaofei = 0; //0:没交费  1:正式版用户
    //Handler机制,在主线程中处理UI显示
    @SuppressLint("HandlerLeak")
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The handler is created as a field on the main thread, so this switch runs there. The
            // worker threads only send Messages, and all Toasts, view updates and result database
            // writes happen here.
            switch (msg.what){
                //如果收到线程发送过来的消息，SDK_PAY_FLAG 支付宝支付回调标识
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    //支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    //判断resultStatus为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")){
                        Toast.makeText(ZhifuActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                        //支付成功,修改,dakai标志
                        db.execSQL("update gaokao set hy = 'kaisheng' where id = 1");
                        cursor.close();
                        db.close();//返回
                        Intent intent = new Intent();
                        intent.putExtra("zhifu", "ok");
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        //判断resultStatus为非"9000"则代表可能支付失败 "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(ZhifuActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Success needs both status "9000" and result code "200". The auth code is shown
                // in both the success and the failure Toast.
                case SDK_AUTH_FLAG:{
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    //判断resultStatus为“9000”且result_code为“200”则代表授权成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(ZhifuActivity.this,"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(ZhifuActivity.this,"授权失败" + String.format("authCode:%s", authResult.getAuthCode()),Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // There is no break, so after showing appid control runs on into the JIAGE case.
                // appid stays "1" if the key is missing, because getString then throws
                // JSONException, which is caught.
                case WX_PAY_FLAG:
                    JSONObject jsono = (JSONObject)msg.obj;
                    String appid = "1";
                    try {
                        appid = jsono.getString("appid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ZhifuActivity.this,appid, Toast.LENGTH_SHORT).show();
                    //继续执行下面的价格显示
                case JIAGE:
                    String info = (String)msg.obj;
                    // trim drops whitespace around the server value: " 18 " becomes "正式版价格：18 元".
                    info = "正式版价格：" + info.trim() + " 元";
                    jine.setText(info);
                    break;
                default:break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation bar flags exist from KITKAT (API 19), so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // This has to come before setContentView, because the window rejects feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhifu);
        Button btn = findViewById(R.id.klszhi);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(btn);//创建显示PopupMenu菜单
            }
        });

        OpenHelper =new MyOpenHelper(ZhifuActivity.this, DB_NAME, null, 1);
        rg = findViewById(R.id.rgzhifu);
        LinearLayout zhifulook = findViewById(R.id.zhifulook);
        gengduo = findViewById(R.id.gengduo);
        jine = findViewById(R.id.jine);
        bangzhu = findViewById(R.id.bangzhu);
        xiazai = findViewById(R.id.xiazai);
        fenxiang = findViewById(R.id.gongsi);
        //超链接
        SpannableString strgengduo=new SpannableString("更多学习类APP  四级单词  六级单词");
        ClickableSpan cspan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://app.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        // Offset 10 is the first character after the two spaces following "APP", so only the two
        // word-list labels are clickable. Each span here runs to the end of its string, so
        // changing a text means recounting its start offset.
        strgengduo.setSpan(cspan1,10,strgengduo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gengduo.setText(strgengduo);
        gengduo.setMovementMethod(LinkMovementMethod.getInstance());

        //超链接
        SpannableString str=new SpannableString("示范软件开发服务工作团队 使用帮助");
        ClickableSpan span2=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent =new Intent(ZhifuActivity.this,BangActivity.class);
                startActivity(intent);
            }
        };
        // Offset 13 skips the team name and the single space, so only the last four characters
        // open BangActivity.
        str.setSpan(span2,13,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bangzhu.setText(str);
        bangzhu.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString strxiazai=new SpannableString("版本号8.6 更新日期:2023-12-20  升级");
        ClickableSpan span3=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent =new Intent(ZhifuActivity.this,ShengjiActivity.class);
                startActivity(intent);
            }
        };
        // Offset 22 is the first of the two spaces before the last two characters. The link
        // therefore covers those spaces and the upgrade label, and opens ShengjiActivity.
        strxiazai.setSpan(span3,22,strxiazai.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        xiazai.setText(strxiazai);
        xiazai.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString strfenxiang=new SpannableString("https://www.app.example  分享应用");
        // Offset 24 is the second space after the 23-character address. The address itself stays
        // plain text, and the link covers one space and the four-character share label.
        strfenxiang.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    // The text is sent straight to a named WeChat component. If that app or
                    // activity is absent, startActivity throws ActivityNotFoundException, the
                    // empty catch swallows it, and the tap does nothing.
                    intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "http://app.example");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        },24,strfenxiang.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fenxiang.setText(strfenxiang);
        fenxiang.setMovementMethod(LinkMovementMethod.getInstance());

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(R.id.xzfb == checkedId){
                    zfxuan = 1;//支付宝
                }else if(R.id.wxzf == checkedId){
                    zfxuan = 2;//微信
                }
            }
        });
        OpenHelper =new MyOpenHelper(ZhifuActivity.this, DB_NAME, null, 1);
        // A writable handle is needed because the WeChat success branch just below updates the
        // paid flag.
        db= OpenHelper.getWritableDatabase();
        //微信支付结果
        Intent intent = getIntent();
        String wxPAYCODE = intent.getStringExtra("wxPAYCODE");
        // A "wxPAYCODE" extra equal to "ookk" means a WeChat payment finished, so the flag is
        // recorded and "ok" is returned at once. The return skips the price lookup, which would
        // otherwise use the closed db. cursor is still null here on a fresh start, hence the null
        // check.
        if((wxPAYCODE != null) && wxPAYCODE.equals("ookk"))//支付成功完成开启  修改
        {
            db.execSQL("update gaokao set hy = 'kaisheng' where id = 1");
            if (cursor != null) {
                cursor.close();
            }
            db.close();//返回
            Intent fhintent = new Intent();
            fhintent.putExtra("zhifu", "ok");
            setResult(RESULT_OK,fhintent);
            finish();
            return;
        }
        //如果不是会员查看价格
        cursor=db.rawQuery("select * from gaokao where id=1 ",null);
        // Row id 1 must exist: on an empty result moveToFirst returns false and getString(2)
        // throws CursorIndexOutOfBoundsException. Index 2 is the third column of gaokao, compared
        // against the paid marker.
        cursor.moveToFirst();
        if (cursor.getString(2).equals("kaisheng".toString())){
            jiaofei = 1;
            jine.setText("欢迎正式版用户！");
            // Paid users see a welcome line instead of the price, and the payment panel is hidden.
            zhifulook.setVisibility(View.GONE);
        }
        else{
            try {
                // The price is requested only when a network is active. Otherwise a dialog says
                // there is no network, both of its buttons just dismiss it, and the price label
                // keeps its layout text.
                ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorks = manager.getActiveNetworkInfo();
                if (netWorks != null) {
                    Runnable tjinfo = new Runnable() {
                        @Override
                        public void run() {//线程函数
                            // Form-encoded body with one field; its byte length is sent as
                            // Content-Length below.
                            byte[] data = "action=geiwojiage".getBytes();
                            URL url;//URL对象
                            try {
                                url = new URL("https://www.app.example/zhifu/shedingpric.php");
                                // 通过url对象 创建HttpURLConnection对象 相当于浏览器
                                HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                                // This runs on a worker thread because network I/O on the main
                                // thread throws NetworkOnMainThreadException. 30000 ms allows 30
                                // seconds each to connect and to read.
                                urlcon.setRequestMethod("POST");
                                // 设置连接超时时间和读取超时时间
                                urlcon.setConnectTimeout(30000);
                                urlcon.setReadTimeout(30000);
                                // 设置是否从HttpURLConnection输出，如果是post请求，参数要放在http正文内，
                                // 因此需要设置成true，默认情况下是false
                                urlcon.setDoOutput(true);
                                // 设置是否从httpUrlConnection读入，默认情况下是true
                                urlcon.setDoInput(true);
                                // 设置是否使用缓存 默认为ture
                                urlcon.setUseCaches(false);
                                // 设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向，默认为true
                                urlcon.setInstanceFollowRedirects(true);
                                // 配置请求Content-Type 如果不配置该属性
                                // 后台的 request.getParameter 方法拿不到数据
                                urlcon.setRequestProperty("Content-Type",
                                        "application/x-www-form-urlencoded");
                                // 设置请求正文长度
                                urlcon.setRequestProperty("Content-Length",
                                        String.valueOf(data.length));
                                // 连接网络 在操作 urlCon.getOutputStream() 已经进行了连接
                                urlcon.connect();
                                // The body is written and closed before getResponseCode, which
                                // completes the request and waits for the reply.
                                OutputStream urlos = urlcon.getOutputStream();
                                urlos.write(data);
                                urlos.flush();
                                urlos.close();

                                // 获取响应状态码 HTTP_OK:200
                                int code = urlcon.getResponseCode();
                                // Only a 200 reply is read. Its lines are joined without
                                // separators, parsed as JSON, and the "gkdcggg" field becomes the
                                // price text. Any other status or exception is only logged, so the
                                // price label stays unchanged.
                                if (code == HttpURLConnection.HTTP_OK) {
                                    BufferedReader br = new BufferedReader(
                                            new InputStreamReader(urlcon.getInputStream()));
                                    String line = "";
                                    String jsonstring = "";
                                    while ((line = br.readLine()) != null) {
                                        jsonstring += line;
                                    }
                                    JSONObject jsonObject = new JSONObject(jsonstring);
                                    String jiage = jsonObject.getString("gkdcggg");
                                    Message msg = new Message();
                                    msg.what = JIAGE;
                                    msg.obj = jiage;
                                    mHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Thread web_connect = new Thread(tjinfo);
                    web_connect.start();

                } else {
                    final MyDialog dialog = new MyDialog(ZhifuActivity.this);
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The dialog is sized from the screen width: on a 1080-pixel-wide screen it is
                    // 864 by 432 pixels.
                    dialog.getWindow().setLayout((int) (width * 0.8), (int) (width * 0.4));
                    dialog.setContent("没有网络");
                    dialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            catch (Exception e) {
                }
        }
    }
    //支付按钮
    public void zhifu(View v){
        // The stored flag is re-read on every press, which replaces the db and cursor fields. The
        // Alipay success branch of mHandler later closes this pair.
        db= OpenHelper.getReadableDatabase();
        cursor=db.rawQuery("select * from gaokao where id=1 ",null);
        cursor.moveToFirst();
        if (cursor.getString(2).equals("kaisheng".toString())){
            Toast.makeText(ZhifuActivity.this, "已经是正版用户，不需要支付", Toast.LENGTH_LONG).show();
        }
        else{
            // The two ifs are separate, but zfxuan holds a single value, so at most one channel
            // starts per press.
            if(zfxuan == 1){//支付宝支付
                //支付宝的sdk示例写法
                Runnable payRunnable = new Runnable(){
                    @Override
                    public void run() {
                        HttpURLConnection urlConnection = null;
                        try {
                            // The order string comes from a plain GET and goes unchanged to payV2.
                            // payV2 is a blocking call, hence the worker thread; its result map is
                            // forwarded to mHandler under SDK_PAY_FLAG.
                            URL url = new URL("https://www.app.example/zhifu/gkdcdd3.php");
                            urlConnection = (HttpURLConnection) url
                                    .openConnection();
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(urlConnection.getInputStream()));
                            String inputLine="";
                            String orderInfo = "";
                            while ((inputLine = in.readLine()) != null) {
                                orderInfo += inputLine;
                            }
                            //支付宝生成订单
                            PayTask alipay = new PayTask(ZhifuActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());
                            //支付宝消息处理标识msg，以及表示支付任务结果的结果字符串回调结果给Handler 再做相对应的处理
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                //开启线程
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
            if(zfxuan == 2){//微信支付
                // The API object is created and registered on the main thread and captured by the
                // worker, which only calls sendReq.
                final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                Runnable wxRunnable = new Runnable() {//微信支付
                    @Override
                    public void run() {
                        try {
                            //URL 地址
                            URL url = new URL("https://www.app.example/wxzhifu/wxgkdcddutf8.php");
                            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                            BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                            String inputLine="";
                            String jsonstring ="";
                            while ((inputLine = in.readLine()) != null) {
                                jsonstring += inputLine;
                            }
                            JSONObject jsono = new JSONObject(jsonstring);
                            // A reply containing "retcode" is treated as an error and only logged
                            // with "retmsg". Otherwise every key read below must be present, since
                            // a missing one throws JSONException and no request is sent.
                            if (jsono == null || jsono.has("retcode")) {
                                Log.d("PAY_GET", "返回错误" + jsono.getString("retmsg"));
                            }else{
                                PayReq req = new PayReq();
                                req.appId = jsono.getString("appid");
                                req.partnerId = jsono.getString("partnerid");
                                req.prepayId = jsono.getString("prepayid");
                                req.nonceStr = jsono.getString("noncestr");
                                req.timeStamp = jsono.getString("timestamp");
                                req.packageValue = jsono.getString("package");
                                req.sign =  jsono.getString("sign");
                                // The WeChat outcome is not handled in this method. This activity
                                // records a WeChat payment only when it is started with the
                                // wxPAYCODE extra checked in onCreate.
                                req.extData = "app data";
                                wxApi.sendReq(req);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                //开启线程
                Thread wxThread = new Thread(wxRunnable);
                wxThread.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, with "no" in the extra, so callers must read the extra
        // rather than the result code to tell a payment from a cancel.
        Intent intent = new Intent();
        intent.putExtra("zhifu", "no");
        setResult(RESULT_OK,intent);
        finish();
    }
    //返回
    public void fanhui(View v){
        // Unlike Back, this sets no result, so the caller receives RESULT_CANCELED with no data.
        finish();
    }
    //菜单项：弹出菜单和选项菜单共用
    private final PopupMenu.OnMenuItemClickListener caidan = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.menu_fenxiang:
                    try {
                        Intent intent= new Intent();
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "http://www.app.example");
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
                case R.id.menu_bangzhu:
                    Intent intent=new Intent(ZhifuActivity.this, BangActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_jibiji:
                    // Note-taking and adding new words open only when jiaofei is 1; otherwise a
                    // Toast says the full version is needed. Share, help and upgrade work for
                    // every user.
                    if(jiaofei == 1) {
                        Intent bijiIntent = new Intent(ZhifuActivity.this, BijiActivity.class);
                        startActivity(bijiIntent);
                    }
                    else
                        Toast.makeText(ZhifuActivity.this,"正式版可以记笔记",Toast.LENGTH_LONG).show();
                    break;
                case R.id.menu_jiaxinci:
                    if(jiaofei == 1) {
                        Intent xinciIntent = new Intent(ZhifuActivity.this, XinciActivity.class);
                        startActivity(xinciIntent);
                    }
                    else
                        Toast.makeText(ZhifuActivity.this,"正式版可以加新词",Toast.LENGTH_LONG).show();
                    break;

                case R.id.menu_shengji:
                    Intent shengjiIntent=new Intent(ZhifuActivity.this, ShengjiActivity.class);
                    startActivity(shengjiIntent);
                    break;
                default:
                    break;
            }
            // This always returns false. onOptionsItemSelected passes the value on, so the options
            // menu also reports every item as not consumed.
            return false;
        }
    };

    /**
     * The popup and the options menu inflate the same R.menu.zhifu and share caidan, so a menu
     * item needs handling only once. The dismiss listener does nothing.
     */
    private void showPopupMenu(View view){
        PopupMenu popupMenu=new PopupMenu(this,view);
        MenuInflater inflater=popupMenu.getMenuInflater();
        inflater.inflate(R.menu.zhifu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(caidan);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();

    }
    //激活menu按钮
    public void koulingshezhi(View v){
        // openOptionsMenu shows the menu built by onCreateOptionsMenu, whose choices reach caidan
        // through onOptionsItemSelected.
        openOptionsMenu();//激活menu里面的按钮功能
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zhifu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return caidan.onMenuItemClick(item);
    }
}
