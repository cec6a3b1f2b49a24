/*
 * Walks the first-start consent flow of LauncherActivity, using the app field and the run helper
 * from LauncherTestSupport. Each test launches the activity as the home screen launcher would,
 * runs LauncherTestSupport.run(500), then acts on the PrivacyAgreementDialog or DisagreeDialog by
 * finding views through their displayed text. Agreeing stores consent in AppPrefs and shows the
 * loading layout. After run(4000) it starts BrowserActivity with showGuideBefore set and finishes
 * the activity. Disagreeing twice, or pressing back, finishes without starting anything. Consent
 * that was already stored skips the dialog.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import launcher.AgreementUrls;
import launcher.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartConsentTest extends LauncherTestSupport {
    /**
     * Launches with ACTION_MAIN and CATEGORY_LAUNCHER, then gives the activity's pending work a
     * run of 500 before returning it.
     */
    private LauncherActivity start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        LauncherTestSupport.run(500);
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. A child group is
     * searched completely before its next sibling, and the result is null when nothing matches.
     * Buttons are TextViews, so the method also finds buttons by their label.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void consentScreenLinksAndAgreeLaunchTheBrowser() throws Exception {
        LauncherActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyAgreementDialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_tile)));
        assertNotNull(findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_panel_sdcard_title)));

        TextView desc = findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_content));
        // The description must carry exactly two clickable links.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link opens the agreement page with the overseas privacy policy URL in its url
        // extra.
        links[0].onClick(desc);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailAgreementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AgreementUrls.PRIVACY_POLICY_OVERSEAS, page.getStringExtra("url"));

        // Agreeing stores consent at once and marks the user agreement as current, before the
        // browser launch that follows the run of 4000.
        findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_agree)).performClick();
        assertTrue(AppPrefs.getInstance().isPrivacyAgreed());
        assertFalse(AppPrefs.getInstance().isUserAgreementOutdated());
        assertEquals(View.VISIBLE, activity.findViewById(com.qh.mse.R.id.browser_loading_layout).getVisibility());
        LauncherTestSupport.run(4000);

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("solrador", browser.getComponent().getPackageName());
        assertEquals("com.qihoo.browser.BrowserActivity", browser.getComponent().getClassName());
        assertTrue(browser.getBooleanExtra("showGuideBefore", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeTwiceFinishes() throws Exception {
        LauncherActivity activity = start();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_noagree)).performClick();
        // The first refusal only opens a DisagreeDialog. The activity stays open.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof DisagreeDialog);
        assertFalse(activity.isFinishing());

        findText(second.getWindow().getDecorView(), app.getString(com.qh.mse.R.string.privacy_disagree_exit)).performClick();
        LauncherTestSupport.run(500);
        assertFalse(AppPrefs.getInstance().isPrivacyAgreed());
        assertTrue(activity.isFinishing());
        // A null next intent shows that refusing started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backOnConsentFinishes() throws Exception {
        LauncherActivity activity = start();
        // Back on the consent dialog ends the launch just as a second refusal does, with no
        // consent stored.
        ShadowDialog.getLatestDialog().onBackPressed();
        LauncherTestSupport.run(500);
        assertFalse(AppPrefs.getInstance().isPrivacyAgreed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeWithConsentStoredLaunchesAndRecordsAgreement() throws Exception {
        // Stores consent and runs initializeComponents first, as an upgrade with earlier consent
        // would. The launch must then show no dialog.
        AppPrefs.getInstance().setPrivacyAgreed();
        ((LauncherApplication) app).initializeComponents();
        LauncherActivity activity = start();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(AppPrefs.getInstance().isUserAgreementOutdated());
        LauncherTestSupport.run(4000);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.browser.BrowserActivity", browser.getComponent().getClassName());
        assertTrue(browser.getBooleanExtra("showGuideBefore", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeInDisagreeDialogStillLaunches() throws Exception {
        LauncherActivity activity = start();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(root, app.getString(com.qh.mse.R.string.privacy_agreement_popup_noagree)).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // Agreeing from the DisagreeDialog stores consent and launches the browser just as the
        // first dialog's agree does.
        findText(second.getWindow().getDecorView(), app.getString(com.qh.mse.R.string.privacy_disagree_agree)).performClick();
        LauncherTestSupport.run(4000);
        assertTrue(AppPrefs.getInstance().isPrivacyAgreed());
        assertEquals("com.qihoo.browser.BrowserActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
