/*
 * Taps each settings row and checks the intent it starts: the lock settings and recovery screens,
 * a share chooser with the store link, the store page, a mail chooser to the feedback address, the
 * publisher search and the privacy policy URL. The GDPR consent row stays hidden here. setUp
 * clears the static lock flags and builds one settings screen that every tap uses.
 */
package com.renmelix.newCalendarDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Each settings row opens its screen or link; privacy options stay hidden while consent does not require them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private DiarySettingsActivityDiary settings;

    @Before
    public void setUp() {
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        settings = Robolectric.buildActivity(DiarySettingsActivityDiary.class).setup().get();
    }

    /** A user's tap, a couple of seconds after the last one; returns the activity it started. */
    private Intent tap(int id) {
        // Two seconds between taps, so the click guard does not drop a tap as too quick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void everyRowOpensItsScreenOrLink() {
        String pkg = settings.getPackageName();
        assertEquals(OrganizePasswordsSettingsActivityDiary.class.getName(), tap(R.id.setPassword).getComponent().getClassName());
        assertEquals(RecoveryQuestionChanger.class.getName(), tap(R.id.changeRecovery).getComponent().getClassName());
        // Share is wrapped in a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent share = tap(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=" + pkg, tap(R.id.rate).getDataString());
        // Feedback is also wrapped in a chooser around a mailto intent.
        Intent mail = tap(R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + settings.getString(R.string.feedbackMail), mail.getDataString());
        assertEquals("market://search?q=pub:" + settings.getString(R.string.moreAppsChannel), tap(R.id.moreApps).getDataString());
        assertEquals(settings.getString(R.string.privacy_policy_url), tap(R.id.privacy).getDataString());
        // Consent is not required in this run, so the row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.gdprConsent).getVisibility());
    }
}
