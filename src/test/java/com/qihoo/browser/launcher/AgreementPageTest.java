/*
 * Checks DetailAgreementActivity end to end. It loads the url extra into its WebView, and its
 * WebViewClient hands mailto links to a mail app that handles ACTION_SENDTO and reports them as
 * handled. Other agreement links load in the same WebView, and the back view finishes the
 * activity. setup() takes the activity through to resumed before any check.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import launcher.AgreementUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementPageTest {

    @Test
    public void loadsUrlAndSendsMailtoToMailApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DetailAgreementActivity.class).putExtra("url", AgreementUrls.USER_AGREEMENT_DOMESTIC);
        DetailAgreementActivity activity = Robolectric.buildActivity(DetailAgreementActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(com.qh.mse.R.id.webview);
        assertEquals(AgreementUrls.USER_AGREEMENT_DOMESTIC, shadowOf(webView).getLastLoadedUrl());

        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        // Registers a compose activity with a SENDTO filter for the mailto scheme and the default
        // category, so that the mailto intent resolves to a handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // true means the client took over the URL instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:privacy@agreement.example"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:privacy@agreement.example", sent.getDataString());

        // The return value is not checked here. Only the URL that the WebView last loaded is.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AgreementUrls.PRIVACY_POLICY_DOMESTIC);
        assertEquals(AgreementUrls.PRIVACY_POLICY_DOMESTIC, shadowOf(webView).getLastLoadedUrl());

        // Clicking the back view must finish the activity.
        activity.findViewById(com.qh.mse.R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
