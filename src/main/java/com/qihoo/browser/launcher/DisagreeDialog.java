/*
 * Shows a blocking choice after the privacy statement is declined, and records consent only when
 * the user agrees.
 */
package com.qihoo.browser.launcher;

import android.app.Activity;
import android.content.DialogInterface;

import com.qh.mse.R;

import launcher.AppPrefs;
import launcher.CustomDialog;

/**
 * Second sheet after the privacy statement was declined: agreeing here stores the consent, exiting
 * leaves it unset. Either way the dialog closes and its dismiss listener decides.
 */
public class DisagreeDialog extends CustomDialog {

    public DisagreeDialog(Activity activity) {
        super(activity);
        setTitle(R.string.privacy_disagree_title);
        setMessage(R.string.privacy_disagree_message);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        setPositiveButton(R.string.privacy_disagree_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before dismiss, so the dismiss listener already sees the consent.
                AppPrefs.getInstance().setPrivacyAgreed();
                dismiss(true);
            }
        });
        setNegativeButton(R.string.privacy_disagree_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(true);
            }
        });
    }

    @Override
    protected boolean isNightMode() {
        // Always uses the day look, whatever the app's theme.
        return false;
    }
}
