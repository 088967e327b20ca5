/*
 * Covers the consent screen and one AppCompat screen. Agreeing passes on to home and is
 * remembered, so a rebuilt consent screen goes straight to home. Declining closes the screen and
 * leaves no record.
 */
package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void consentIsRememberedAndExitCloses() {
        DengluActivity consent = Robolectric.buildActivity(DengluActivity.class).setup().get();
        assertEquals("《隐私政策》详细条款", text(consent, R.id.tishi));
        // The privacy link opens a web page in a viewer.
        clickLink(consent, R.id.tishi);
        assertEquals("http://www.appmaker.example/privacy.html", shadowOf(consent).getNextStartedActivity().getDataString());
        // Agreeing finishes this screen and starts MainActivity, which next asserts.
        click(consent, "同意");
        assertTrue(consent.isFinishing());
        next(consent, MainActivity.class);

        // The remembered consent makes a new consent screen finish at once and start home.
        DengluActivity again = Robolectric.buildActivity(DengluActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void exitClosesWithoutConsent() {
        DengluActivity consent = Robolectric.buildActivity(DengluActivity.class).setup().get();
        click(consent, "不同意并退出");
        assertTrue(consent.isFinishing());
        // Declining leaves no yinsiok file in the app's files folder.
        assertFalse(consent.getFileStreamPath("yinsiok").exists());
    }

    @Test
    public void xiuShowsItsLayoutUnderAppCompat() {
        // A non-null support action bar shows the theme provides one. Exactly one child under
        // content is the inflated layout.
        XiuActivity xiu = Robolectric.buildActivity(XiuActivity.class).setup().get();
        assertNotNull(xiu.getSupportActionBar());
        assertEquals(1, ((ViewGroup) xiu.findViewById(android.R.id.content)).getChildCount());
    }
}
