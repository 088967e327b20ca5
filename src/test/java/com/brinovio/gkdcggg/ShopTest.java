/*
 * Covers the payment screen: Alipay's PayTask with its result set by a test switch, the WeChat
 * path whose request appears under the WXAPI log tag, the back and offline cases, links and menus,
 * and the upgrade check. Payment is stored as "kaisheng" in the hy of row 1, which paid() reads.
 * @After resets the status so no test leaves payments succeeding.
 */
package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestBase {

    @After
    public void unpaid() {
        PayTask.setResultStatusForTest("6001");
    }

    /**
     * The price arrives from a background fetch, so shop waits until a figure follows the label.
     * Offline, the label stays bare.
     */
    static ZhifuActivity shop(Intent intent) throws InterruptedException {
        ZhifuActivity zhifu = Robolectric.buildActivity(ZhifuActivity.class, intent).setup().get();
        waitFor(() -> text(zhifu, R.id.jine).startsWith("正式版价格：1"));
        return zhifu;
    }

    static boolean paid() {
        return "kaisheng".equals(field("select hy from gaokao where id = 1"));
    }

    @Test
    public void alipayUnpaidFailsThenPaidUnlocksTheCallingScreen() throws Exception {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        click(kai, "购买正式版");
        // The intent is kept so the result can later be handed back to kai, as Android would after
        // the payment screen finishes.
        Intent toShop = shadowOf(kai).getNextStartedActivity();
        ZhifuActivity zhifu = shop(toShop);
        assertEquals("正式版价格：12 元", text(zhifu, R.id.jine));

        // The default status 6001 fails with a toast and records nothing.
        click(zhifu, "支付");
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        assertTrue(!paid());

        // Status 9000 succeeds. The screen stores the mark, returns RESULT_OK with zhifu "ok", and
        // finishes.
        PayTask.setResultStatusForTest("9000");
        click(zhifu, "支付");
        waitFor(zhifu::isFinishing);
        assertTrue(paid());
        assertEquals(Activity.RESULT_OK, shadowOf(zhifu).getResultCode());
        assertEquals("ok", shadowOf(zhifu).getResultIntent().getStringExtra("zhifu"));

        // Delivering the result unlocks sound on kai. Each 发音 tap speaks, cleared first so every
        // tap is checked anew, unlike the free version's single sound in StudyTest.
        shadowOf(kai).receiveResult(toShop, Activity.RESULT_OK, shadowOf(zhifu).getResultIntent());
        for (int i = 0; i < 3; i++) {
            shadowOf(kai.tts).clearLastSpokenText();
            click(kai, "发音");
            assertEquals("abandon", shadowOf(kai.tts).getLastSpokenText());
        }
        // Once paid, grading a word also speaks the next word. 发音开 switches that off.
        click(kai, "会");
        assertEquals("sound follows each word once paid", "ability", shadowOf(kai.tts).getLastSpokenText());
        click(kai, "发音开");
        shadowOf(kai.tts).clearLastSpokenText();
        click(kai, "会");
        assertNull("sound switched off", shadowOf(kai.tts).getLastSpokenText());

        // A paid user opening the screen again sees a welcome, the pay view is gone, and calling
        // zhifu directly with a null view only shows a refusal toast.
        ZhifuActivity again = Robolectric.buildActivity(ZhifuActivity.class).setup().get();
        assertEquals("欢迎正式版用户！", text(again, R.id.jine));
        assertEquals(View.GONE, again.findViewById(R.id.zhifulook).getVisibility());
        again.zhifu(null);
        assertTrue(ShadowToast.showedToast("已经是正版用户，不需要支付"));
    }

    @Test
    public void wechatHandsTheServersOrderToWeChatAndItsConfirmationUnlocks() throws Exception {
        home();
        ZhifuActivity zhifu = shop(new Intent());
        // Choosing WeChat and paying logs a PayReq, but nothing is marked paid until a
        // confirmation arrives.
        click(zhifu, "微信支付");
        click(zhifu, "支付");
        waitFor(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.startsWith("PayReq standin-app "));
        assertTrue(!paid());

        // The confirmation comes as a new start of the payment screen with wxPAYCODE "ookk". That
        // start records the payment, returns "ok" and finishes at once.
        Intent confirmed = new Intent().putExtra("wxPAYCODE", "ookk");
        ZhifuActivity back = Robolectric.buildActivity(ZhifuActivity.class, confirmed).setup().get();
        assertTrue(back.isFinishing());
        assertEquals("ok", shadowOf(back).getResultIntent().getStringExtra("zhifu"));
        assertTrue(paid());
    }

    @Test
    public void backSaysNoAndWithoutNetworkADialogShows() throws Exception {
        home();
        ZhifuActivity zhifu = shop(new Intent());
        // Going back also returns RESULT_OK, but with zhifu "no", so callers must read the extra
        // rather than just the result code.
        zhifu.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(zhifu).getResultCode());
        assertEquals("no", shadowOf(zhifu).getResultIntent().getStringExtra("zhifu"));

        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new screen shows the 没有网络 dialog instead of fetching the
        // price. Its positive button dismisses the dialog.
        shadowOf(net).setActiveNetworkInfo(null);
        ZhifuActivity offline = Robolectric.buildActivity(ZhifuActivity.class).setup().get();
        assertEquals("没有网络", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正式版价格：", text(offline, R.id.jine));
    }

    @Test
    public void linksAndBothMenusOpenWhatTheyName() throws Exception {
        home();
        ZhifuActivity zhifu = Robolectric.buildActivity(ZhifuActivity.class).setup().get();
        // The help link starts BangActivity, whose page opens with 使用帮助. The download link starts
        // the upgrade screen, and the more link opens a web page.
        clickLink(zhifu, R.id.bangzhu);
        BangActivity help = next(zhifu, BangActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("使用帮助"));
        clickLink(zhifu, R.id.xiazai);
        assertEquals(ShengjiActivity.class.getName(), started(zhifu));
        clickLink(zhifu, R.id.gengduo);
        assertEquals("https://app.example", shadowOf(zhifu).getNextStartedActivity().getDataString());

        // 菜单 opens a popup menu whose help item starts BangActivity. The options menu's upgrade
        // item starts ShengjiActivity.
        click(zhifu, "菜单");
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_bangzhu, 0);
        assertEquals(BangActivity.class.getName(), started(zhifu));
        // In the free version the new-word item only toasts and starts nothing.
        shadowOf(zhifu).clickMenuItem(R.id.menu_shengji);
        assertEquals(ShengjiActivity.class.getName(), started(zhifu));
        shadowOf(zhifu).clickMenuItem(R.id.menu_jiaxinci);
        assertTrue(ShadowToast.showedToast("正式版可以加新词"));
        assertNull(started(zhifu));
    }

    @Test
    public void upgradeCheckComparesTheServersVersionWithTheInstalledOne() throws Exception {
        // The upgrade screen fetches the latest version in the background and compares it with the
        // installed versionName. When they match, the positive button only finishes the screen.
        ShengjiActivity current = Robolectric.buildActivity(ShengjiActivity.class).setup().get();
        waitFor(() -> "已经是最新版本，不需要升级。".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(current.isFinishing());
        assertNull(started(current));

        // Setting the installed version to 8.5 makes the server's 8.6 newer. The dialog then names
        // both versions, and its positive button opens the download page and finishes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.brinovio.gkdcggg").versionName = "8.5";
        ShengjiActivity older = Robolectric.buildActivity(ShengjiActivity.class).setup().get();
        waitFor(() -> "本机版本:8.5 ，最新版本:8.6 ，是否去下载？".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("https://wordapp.example", shadowOf(older).getNextStartedActivity().getDataString());
        assertTrue(older.isFinishing());
    }
}
