package com.brinovio.gkdcggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void consentIsRememberedAndExitCloses() {
        DengluActivity consent = Robolectric.buildActivity(DengluActivity.class).setup().get();
        TextView policy = consent.findViewById(R.id.tishi);
        assertEquals("《隐私政策》详细条款", policy.getText().toString());
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        assertEquals("http://www.appmaker.example/privacy.html", shadowOf(consent).getNextStartedActivity().getDataString());
        click(consent, "同意");
        assertTrue(consent.isFinishing());
        next(consent, MainActivity.class);

        DengluActivity again = Robolectric.buildActivity(DengluActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void exitClosesWithoutConsent() {
        DengluActivity consent = Robolectric.buildActivity(DengluActivity.class).setup().get();
        click(consent, "不同意并退出");
        assertTrue(consent.isFinishing());
        assertFalse(consent.getFileStreamPath("yinsiok").exists());
    }

    @Test
    public void xiuShowsItsLayoutUnderAppCompat() {
        XiuActivity xiu = Robolectric.buildActivity(XiuActivity.class).setup().get();
        assertNotNull(xiu.getSupportActionBar());
        assertEquals(1, ((ViewGroup) xiu.findViewById(android.R.id.content)).getChildCount());
    }
}
