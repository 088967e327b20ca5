/*
 * Exercises the study screens against the installed word list. The test screen grades words to 100
 * or 50, the unknown list lifts a word to 80 when learned, and the learned and known lists drop
 * words back to 50. grade, seek and update set up state through the UI or SQL, and home is rebuilt
 * to see lists refreshed. Other tests check the free version's limits, the listening timer, and
 * that screens rebuilt over an empty list still respond.
 */
package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyTest extends AppTestBase {

    /** Grades the first words of the test screen: true is 会 (level 100), false 不会 (level 50). */
    static void grade(boolean... known) {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        for (boolean k : known) {
            click(kai, k ? "会" : "不会");
        }
    }

    static boolean meaningShown(Activity screen) {
        // The meaning is hidden by colour rather than by visibility, so shown means a fully opaque
        // colour. Shifting by 24 keeps the alpha byte, so 0xFF000000 gives 255 and a transparent
        // colour gives 0.
        return ((TextView) screen.findViewById(R.id.texthan)).getCurrentTextColor() >>> 24 == 255;
    }

    @Test
    public void homeInstallsWordListAndOpensOnlyListsWithWords() {
        MainActivity main = home();
        // On a fresh install every word is at level 0, so all three lists are empty. Each button
        // only toasts, and nothing is started.
        assertEquals(0, level("abandon"));
        assertEquals(0, level("youth"));
        for (String[] list : new String[][] {{"不会的单词", "没有不会的"}, {"学会的单词", "没有学会的"}, {"会的单词", "没有会的"}}) {
            click(main, list[0]);
            assertTrue(ShadowToast.showedToast(list[1]));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        clickLink(main, R.id.yinsi);
        assertEquals("https://www.vocab-app.example/privacy.html",
                shadowOf(main).getNextStartedActivity().getDataString());
        click(main, "听单词");
        assertEquals(TingActivity.class.getName(), started(main));
    }

    @Test
    public void testingGradesWordsAndHomeThenOpensTheirLists() {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        // The test screen starts with 825 words left. Grading two leaves 823 and moves to the
        // third word, abroad, and 回看 returns to the last graded word, ability.
        assertEquals("还有825个", text(kai, R.id.tv1));
        assertEquals("abandon", text(kai, R.id.textView1));
        click(kai, "会");
        click(kai, "不会");
        assertEquals("还有823个", text(kai, R.id.tv1));
        assertEquals("abroad", text(kai, R.id.textView1));
        assertEquals(100, level("abandon"));
        assertEquals(50, level("ability"));
        click(kai, "回看");
        assertEquals("ability", text(kai, R.id.textView1));

        // A rebuilt home counts the lists again: one known word, and ability in the unknown list.
        MainActivity again = home();
        click(again, "会的单词");
        assertEquals("会1个", text(next(again, KhuiActivity.class), R.id.tv1));
        click(again, "不会的单词");
        assertEquals("ability", text(next(again, BuhuiActivity.class), R.id.textView1));
    }

    @Test
    public void chineseEnglishCycleAndHoldToPeek() {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        View word = kai.findViewById(R.id.textView1);
        assertFalse(meaningShown(kai));
        // 汉/英 cycles through three states: meaning only with the word hidden, both, then word
        // only.
        click(kai, "汉/英");
        assertTrue(meaningShown(kai));
        assertEquals(View.INVISIBLE, word.getVisibility());
        click(kai, "汉/英");
        assertTrue(meaningShown(kai));
        assertEquals(View.VISIBLE, word.getVisibility());
        click(kai, "汉/英");
        assertFalse(meaningShown(kai));

        View peek = kai.findViewById(R.id.buttonhan);
        // Holding the button shows the meaning only while pressed. The obtain arguments are down
        // time, event time, action, x, y and meta state.
        peek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(meaningShown(kai));
        assertEquals("v.放弃；抛弃", text(kai, R.id.texthan));
        peek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(meaningShown(kai));
    }

    @Test
    public void freeVersionPronouncesOnceThenAsksForTheFullVersion() {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        // The free version speaks once. Later taps are refused with a toast.
        click(kai, "发音");
        assertEquals("abandon", shadowOf(kai.tts).getLastSpokenText());
        shadowOf(kai.tts).clearLastSpokenText();
        click(kai, "发音");
        click(kai, "发音");
        assertNull(shadowOf(kai.tts).getLastSpokenText());
        assertTrue(ShadowToast.showedToast("正式版激活发音"));
        // Grading does not speak in the free version.
        click(kai, "会");
        assertNull("sound is off in the free version", shadowOf(kai.tts).getLastSpokenText());

        click(kai, "购买正式版");
        assertEquals(ZhifuActivity.class.getName(), started(kai));
        click(kai, "更多");
        assertEquals("https://www.wordapp.example", shadowOf(kai).getNextStartedActivity().getDataString());
        click(kai, "返回");
        assertTrue(kai.isFinishing());
    }

    @Test
    public void unknownWordsAreLearnedOrKept() {
        // Marks abandon and ability as unknown, so the list holds 2.
        grade(false, false);
        MainActivity main = home();
        click(main, "不会的单词");
        BuhuiActivity buhui = next(main, BuhuiActivity.class);
        assertEquals("还有2个不会", text(buhui, R.id.tv1));
        // Searching opens a web search for the current word.
        click(buhui, "搜索");
        assertEquals("https://www.baidu.com/s?wd=abandon", shadowOf(buhui).getNextStartedActivity().getDataString());
        // 学会了 lifts abandon to 80 and lowers the count. 还不会 keeps ability at 50 and leaves the
        // count unchanged.
        click(buhui, "学会了");
        assertEquals(80, level("abandon"));
        assertEquals("还有1个不会", text(buhui, R.id.tv1));
        click(buhui, "还不会");
        assertEquals(50, level("ability"));
        assertEquals("还有1个不会", text(buhui, R.id.tv1));

        // Notes need the full version. The gate's positive button closes it and opens payment.
        click(buhui, "笔记");
        MyDialog gate = (MyDialog) ShadowDialog.getLatestDialog();
        assertEquals("正式版可以打开笔记", dialogText());
        gate.findViewById(R.id.dialog_positive).performClick();
        assertFalse(gate.isShowing());
        assertEquals(ZhifuActivity.class.getName(), started(buhui));
    }

    @Test
    public void learnedAndKnownWordsGoBackToUnknown() {
        // Marks abandon as unknown and the next two words as known. Learning abandon makes it the
        // one learned word, and 没学会 returns it to 50.
        grade(false, true, true);
        MainActivity main = home();
        click(main, "不会的单词");
        click(next(main, BuhuiActivity.class), "学会了");
        click(main, "学会的单词");
        HuiActivity hui = next(main, HuiActivity.class);
        assertEquals("学会1个", text(hui, R.id.tv1));
        click(hui, "没学会");
        assertEquals("学会0个", text(hui, R.id.tv1));
        assertEquals(50, level("abandon"));
        click(hui, "新词");
        MyDialog gate = (MyDialog) ShadowDialog.getLatestDialog();
        assertEquals("正式版可以加新词", dialogText());
        // The negative button closes the gate without starting payment.
        gate.findViewById(R.id.dialog_negative).performClick();
        assertFalse(gate.isShowing());
        assertNull(started(hui));

        // 不会了 drops ability to 50, leaving abroad at 100 and one known word.
        click(main, "会的单词");
        KhuiActivity khui = next(main, KhuiActivity.class);
        assertEquals("会2个", text(khui, R.id.tv1));
        click(khui, "不会了");
        assertEquals("会1个", text(khui, R.id.tv1));
        assertEquals(50, level("ability"));
        assertEquals(100, level("abroad"));
        // The known list's gate shows a different text from the learned list's.
        click(khui, "新词");
        assertEquals("正式版可以录入新词", dialogText());
    }

    @Test
    public void orderedSteppingStopsAtTheEndAndBackReturns() {
        // With three known words, two 下一个 taps go from abandon to abroad.
        grade(true, true, true);
        MainActivity main = home();
        click(main, "会的单词");
        KhuiActivity khui = next(main, KhuiActivity.class);
        click(khui, "下一个");
        click(khui, "下一个");
        assertEquals("abroad", text(khui, R.id.textView1));
        // A third tap stays on the last word instead of wrapping.
        click(khui, "下一个");
        assertEquals("abroad", text(khui, R.id.textView1));
        // Demoting abroad leaves 2 counted, and 回看 still shows abroad.
        click(khui, "不会了");
        assertEquals(50, level("abroad"));
        assertEquals("会2个", text(khui, R.id.tv1));
        click(khui, "回看");
        assertEquals("abroad", text(khui, R.id.textView1));

        // Progress 50 of 100 lands on the middle word and 100 on the last. The seek list still
        // holds abroad after it was demoted, and demoting it again keeps the count at 2.
        seek(khui, 50);
        assertEquals("ability", text(khui, R.id.textView1));
        seek(khui, 100);
        assertEquals("abroad", text(khui, R.id.textView1));
        click(khui, "不会了");
        assertEquals("会2个", text(khui, R.id.tv1));

        // In random mode each step shows one of the three words the screen was built with.
        click(khui, "随机");
        for (int i = 0; i < 5; i++) {
            click(khui, "下一个");
            assertTrue(text(khui, R.id.textView1).matches("abandon|ability|abroad"));
        }
    }

    /** Drags the seek bar of {@code screen} to {@code progress}, as a user does. */
    static void seek(Activity screen, int progress) {
        SeekBar seek = screen.findViewById(R.id.seekbar);
        // Calling the listener directly with fromUser true stands in for a drag, with no touch
        // events.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, progress, true);
    }

    @Test
    public void seekingToTheEndShowsTheLastWordAndGradesIt() {
        MainActivity main = home();
        click(main, "开始检测");
        KaiActivity kai = next(main, KaiActivity.class);
        // Seeking to 100 shows the last word, youth, and 不会 sets it to 50.
        seek(kai, 100);
        assertEquals("youth", text(kai, R.id.textView1));
        click(kai, "不会");
        assertEquals(50, level("youth"));
        // A new test screen grades abandon unknown too, so the unknown list holds abandon and
        // youth.
        grade(false);

        click(main, "不会的单词");
        BuhuiActivity buhui = next(main, BuhuiActivity.class);
        // Seeking to the end reaches youth on the unknown list as well, and on the learned list
        // below.
        seek(buhui, 100);
        assertEquals("youth", text(buhui, R.id.textView1));
        click(buhui, "学会了");
        assertEquals(80, level("youth"));

        click(main, "学会的单词");
        HuiActivity hui = next(main, HuiActivity.class);
        seek(hui, 100);
        click(hui, "没学会");
        assertEquals(50, level("youth"));
    }

    static void update(String sql) {
        // Changes levels directly through SQL, skipping the screens.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql);
        }
    }

    /** Builds {@code type} anew, as Android does on a rotation, over a list left without words. */
    static void usableWithoutWords(Class<? extends Activity> type, String count, String... buttons) {
        // The list is read when the screen is built. With it empty, the count reads 0, and every
        // button leaves the word blank instead of failing.
        Activity screen = Robolectric.buildActivity(type).setup().get();
        assertEquals(count, text(screen, R.id.tv1));
        click(screen, "随机");
        for (String button : buttons) {
            click(screen, button);
        }
        assertEquals("", text(screen, R.id.textView1));
    }

    @Test
    public void screensRebuiltWithoutWordsStayUsable() throws Exception {
        home();
        // Setting every row after id 2 to 100 empties the test, unknown and learned lists.
        update("update gaokao set hui = 100 where id > 2");
        usableWithoutWords(KaiActivity.class, "还有0个", "会", "不会", "汉/英", "回看", "发音");
        usableWithoutWords(BuhuiActivity.class, "还有0个不会", "学会了", "还不会", "汉/英", "搜索", "发音");
        usableWithoutWords(HuiActivity.class, "学会0个", "下一个", "没学会", "汉/英", "搜索", "发音");
        // The listening screen, built empty and set to random, still shows no word after its timer
        // has had time to tick.
        TingActivity ting = Robolectric.buildActivity(TingActivity.class).setup().get();
        click(ting, "随机");
        // The sleep lets timer ticks come due, and idling the looper runs them.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(ting, R.id.textView1));

        // Setting those rows back to 0 empties the known list instead.
        update("update gaokao set hui = 0 where id > 2");
        usableWithoutWords(KhuiActivity.class, "会0个", "下一个", "不会了", "汉/英", "回看", "发音");
    }

    @Test
    public void listeningAdvancesOnItsTimerAndSteps() throws Exception {
        grade(true);
        MainActivity main = home();
        click(main, "听单词");
        TingActivity ting = next(main, TingActivity.class);
        // The timer moves on by itself, showing ability with its meaning and then abroad. No sound
        // plays in the free version.
        waitFor(() -> text(ting, R.id.textView1).equals("ability"));
        assertEquals("n.能力；才能", text(ting, R.id.textView2));
        assertNull("no sound in the free version", shadowOf(ting.tts).getLastSpokenText());
        waitFor(() -> text(ting, R.id.textView1).equals("abroad"));
        // After a pause, 后退 and 前进 step by hand.
        click(ting, "暂停");
        click(ting, "后退");
        assertEquals("abroad", text(ting, R.id.textView1));
        click(ting, "后退");
        assertEquals("ability", text(ting, R.id.textView1));
        click(ting, "前进");
        assertEquals("abroad", text(ting, R.id.textView1));
        // 1.5 seconds later the word is unchanged, so pausing stopped the timer.
        Thread.sleep(1500);
        assertEquals("paused", "abroad", text(ting, R.id.textView1));
        // Seeking to 100 shows youth.
        seek(ting, 100);
        assertEquals("youth", text(ting, R.id.textView1));
        // Neither 前进 nor 3.5 seconds of playing moves past the last word.
        click(ting, "前进");
        click(ting, "播放");
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("past the last word", "youth", text(ting, R.id.textView1));
        click(ting, "返回");
        assertTrue(ting.isFinishing());
    }
}
