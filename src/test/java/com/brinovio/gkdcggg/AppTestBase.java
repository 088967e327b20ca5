/*
 * Shared helpers for the Robolectric tests. Before each test the fixed data path is made a
 * symbolic link into the data folder Robolectric gives the app, so the database opened by
 * MainActivity.DB_NAME is the same one the screens use. Tests then drive screens by the text they
 * show, follow the intents each screen asks to start, and read the database directly to check what
 * a tap stored.
 */
package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Plays the phone's part: /data/data/com.brinovio.gkdcggg is the app's data folder. */
public abstract class AppTestBase {

    @Before
    public void linkDataFolder() throws Exception {
        Path link = Paths.get("/data/data/com.brinovio.gkdcggg");
        Files.createDirectories(link.getParent());
        // The previous test's link is removed first, because createSymbolicLink throws
        // FileAlreadyExistsException while anything is still at that path. Deleting a link leaves
        // its target alone.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    /** The home screen, started as the consent screen starts it; it installs the word list. */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first column of the first row that {@code sql} finds in danci.db, or null. */
    static String field(String sql, String... args) {
        // The database is opened read-only, and both cursor and database close on return, so no
        // handle is held between calls.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery(sql, args)) {
            // getString returns a numeric column as text, so count(*) reads as "1".
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** A word's stored level (hui). */
    static int level(String word) {
        // For a word that is not in the table, field returns null and Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(field("select hui from gaokao where dc = ?", word));
    }

    /** Starts the activity that {@code from} asked Android to start last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's record, so each started intent
        // can be checked only once. If nothing was started, this line throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the exact intent the source sent, so its extras arrive as they
        // would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The class of the activity that {@code from} asked Android to start last, or null. */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks the view that shows {@code text}, as a user taps it. */
    static void click(Activity activity, String text) {
        // find compares whole text exactly and returns the first match in depth-first order, so a
        // label shared by two views always hits the earlier one.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        // Idling the main looper runs whatever the click posted, such as toasts or dialogs, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the link in the text of view {@code id}. */
    static void clickLink(Activity screen, int id) {
        // Only the first ClickableSpan is tapped. Text with no span throws
        // ArrayIndexOutOfBoundsException, and plain unstyled text fails the cast to Spanned.
        TextView link = screen.findViewById(id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * If the id is not on the screen, this throws NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest MyDialog, or null where none has shown. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, and its text is still read. The lookup
        // expects the dialog_content view that MyDialog has.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Runs the main looper until {@code done}, for work that a background thread hands back. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times at 50 ms, about 20 seconds. Each sleep is followed by idling the
        // looper, so results posted from a background thread are delivered. The final assertion
        // turns a timeout into a test failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
