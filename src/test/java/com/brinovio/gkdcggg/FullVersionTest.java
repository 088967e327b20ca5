/*
 * Before each test the word list is installed and the payment screen is paid with PayTask switched
 * to succeed, so every test here runs as a full-version user. The tests then grade words through
 * StudyTest.grade, reach screens with next, and check adding words, editing notes and spoken
 * output against the database and the speech shadow.
 */
package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** What the full version opens: sound, new words and notes. */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest extends AppTestBase {

    @Before
    public void buyFullVersion() throws Exception {
        // Runs first so the word list, where ShopTest.paid finds the paid mark, is in place before
        // paying.
        home();
        ZhifuActivity zhifu = Robolectric.buildActivity(ZhifuActivity.class).setup().get();
        PayTask.setResultStatusForTest("9000");
        try {
            click(zhifu, "支付");
            // Finishing the screen is the sign of a successful payment. The result comes back off
            // the main thread, hence waitFor.
            waitFor(zhifu::isFinishing);
        } finally {
            // Restores "6001", the status that makes 支付 fail in ShopTest. The finally block does
            // this even when the wait times out.
            PayTask.setResultStatusForTest("6001");
        }
    }

    /**
     * Sets both fields directly, without key events.
     */
    static void type(Activity screen, String word, String meaning) {
        ((EditText) screen.findViewById(R.id.editying)).setText(word);
        ((EditText) screen.findViewById(R.id.edithan)).setText(meaning);
    }

    @Test
    public void newWordsAreLookedUpAndAddedOnce() {
        StudyTest.grade(true);
        MainActivity main = home();
        click(main, "会的单词");
        KhuiActivity khui = next(main, KhuiActivity.class);
        click(khui, "新词");
        XinciActivity xinci = next(khui, XinciActivity.class);

        // The trailing space still finds the word, so the lookup ignores surrounding spaces. A
        // found word fills its meaning, shows the toast and speaks the trimmed word.
        type(xinci, "ability ", "");
        click(xinci, "查询");
        assertEquals("该单词已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals("n.能力；才能", text(xinci, R.id.edithan));
        assertEquals("ability", shadowOf(xinci.tts).getLastSpokenText());
        // Looking up a word that is not in the table clears the meaning field, overwriting the
        // "x".
        type(xinci, "pineapple", "x");
        click(xinci, "查询");
        assertEquals("词库中无该单词", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(xinci, R.id.edithan));

        type(xinci, "pineapple", "n.菠萝");
        click(xinci, "添加");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The added row gets id 828 and level 80, the same level a word reaches when learned on
        // the unknown list.
        assertEquals("828", field("select id from gaokao where dc = 'pineapple'"));
        assertEquals(80, level("pineapple"));
        // Adding the same word again is refused, and the row count stays at 1.
        click(xinci, "添加");
        assertEquals("该单词已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals("1", field("select count(*) from gaokao where dc = 'pineapple'"));
        // A meaning of one space counts as empty, so blanks are trimmed before the empty check.
        type(xinci, "pear", " ");
        click(xinci, "添加");
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        click(xinci, "返回");
        assertTrue(xinci.isFinishing());
    }

    @Test
    public void notesUpdateAChangedMeaningAndAddNewWords() {
        // grade(false) marks abandon as unknown, so the notes screen opens on it.
        StudyTest.grade(false);
        MainActivity main = home();
        click(main, "不会的单词");
        BuhuiActivity buhui = next(main, BuhuiActivity.class);
        click(buhui, "笔记");
        BijiActivity biji = next(buhui, BijiActivity.class);
        assertEquals("abandon", text(biji, R.id.editying));
        assertEquals("v.放弃；抛弃", text(biji, R.id.edithan));
        // After this tap the unknown list is empty, so a fresh list opens notes with no word,
        // while biji stays open on abandon.
        click(buhui, "学会了");
        BuhuiActivity none = Robolectric.buildActivity(BuhuiActivity.class).setup().get();
        click(none, "笔记");
        assertEquals("no word left", "", text(next(none, BijiActivity.class), R.id.editying));

        // Saving an unchanged meaning asks nothing.
        click(biji, "保存");
        assertEquals("unchanged: nothing to ask", 0, ShadowDialog.getShownDialogs().size());
        // A changed meaning for an existing word asks first, and only the positive button writes
        // it.
        type(biji, "abandon", "v.放弃");
        click(biji, "保存");
        MyDialog ask = (MyDialog) ShadowDialog.getLatestDialog();
        assertEquals("中文注释已经修改，是否保存？", dialogText());
        ask.findViewById(R.id.dialog_positive).performClick();
        assertEquals("v.放弃", field("select hy from gaokao where dc = 'abandon'"));

        // Saving a word that is not in the table adds it at level 80, as XinciActivity does. 查询
        // then reads the meaning back.
        type(biji, "banana", "n.香蕉");
        click(biji, "保存");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(80, level("banana"));
        type(biji, "banana", "");
        click(biji, "查询");
        assertEquals("n.香蕉", text(biji, R.id.edithan));
        // An empty word is refused even when a meaning is given.
        type(biji, "", "n.香蕉");
        click(biji, "保存");
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listeningSpeaksEachWordThenItsMeaning() throws Exception {
        // Marking Chinese as available is what lets the engine speak the meaning after the word.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        MainActivity main = home();
        click(main, "听单词");
        TingActivity ting = next(main, TingActivity.class);
        waitFor(() -> shadowOf(ting.tts).getSpokenTextList().size() >= 2);
        // The meaning is spoken without its "v." prefix.
        assertEquals(Arrays.asList("abandon", ";放弃；抛弃"), shadowOf(ting.tts).getSpokenTextList().subList(0, 2));
        click(ting, "返回");
    }
}
