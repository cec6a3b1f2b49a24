/*
 * Builds a bottom sheet, entirely in code, that asks the user to accept the privacy terms.
 * initViews stacks a title, a description with two clickable links, two panels from
 * createPermissionPanel and a row of disagree and agree buttons inside a ConstraintLayout.
 * Agreeing saves the consent flag in AppPrefs; disagreeing hands off to a DisagreeDialog. The
 * dismiss listener is held here rather than given to the base dialog. It is fired from
 * dismiss(boolean), which back presses and both buttons go through.
 */
package com.qihoo.browser.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.ViewConstraints;

import com.qh.mse.R;

import launcher.AgreementUrls;
import launcher.AppPrefs;
import launcher.BaseBottomDialog;
import launcher.DensityUtil;
import launcher.NetworkUtils;

public class PrivacyAgreementDialog extends BaseBottomDialog implements View.OnClickListener {
    private static final String TAG = "j";

    private ConstraintLayout contentLayout;
    /**
     * The constructor casts its Context, so the dialog must be built with an Activity; it is used
     * to start the agreement pages and the follow-up dialog.
     */
    private Activity activity;
    /**
     * Kept locally because setOnDismissListener is overridden and does not reach the base class;
     * cleared when it is passed on to DisagreeDialog.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Package-visible; onClick matches clicks against these buttons' generated ids.
     */
    TextView disagreeButton;
    TextView agreeButton;

    public PrivacyAgreementDialog(Context context) {
        super(context);
        activity = (Activity) context;
        initViews(context);
        setContentMargin(0);
        setContentViewBg(R.drawable.privacy_agreement_popup_bg);
        mBottomMargin = 0;
    }

    @Override
    protected boolean isNightMode() {
        return false;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside does not close the dialog; only the buttons or back do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (agreeButton.getId() == vid) {
            // Consent is stored before dismissing, so the listener already sees the flag set.
            AppPrefs.getInstance().setPrivacyAgreed();
            dismiss(true);
        } else if (disagreeButton.getId() == vid) {
            DisagreeDialog dialog = new DisagreeDialog(activity);
            // The listener moves to the follow-up dialog and is nulled before dismiss(true), so it
            // fires once, when that dialog closes, not now.
            dialog.setOnDismissListener(dismissListener);
            dismissListener = null;
            dismiss(true);
            dialog.showOnce("PrivacyAgreementDialogConfirm");
        }
    }

    protected void openUserAgreement() {
        Intent intent = new Intent(activity, DetailAgreementActivity.class);
        // The URL depends on whether the network is domestic, checked each time the link is
        // tapped.
        String url = NetworkUtils.isDomesticNetwork(activity) ? AgreementUrls.USER_AGREEMENT_DOMESTIC : AgreementUrls.USER_AGREEMENT_OVERSEAS;
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    protected void openPrivacyPolicy() {
        Intent intent = new Intent(activity, DetailAgreementActivity.class);
        String url = NetworkUtils.isDomesticNetwork(activity) ? AgreementUrls.PRIVACY_POLICY_DOMESTIC : AgreementUrls.PRIVACY_POLICY_OVERSEAS;
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public void dismiss(boolean animate) {
        super.dismiss(animate);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss(false);
    }

    private void initViews(Context context) {
        Resources res = context.getResources();
        // Content is a single ConstraintLayout of wrap-content height, so the sheet's height
        // follows the stacked children and their margins.
        contentLayout = new ConstraintLayout(mContext);
        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Vertical gaps reuse margin: 20dp above the title, then 18, 22, 12 and 38dp between the
        // following rows; every row is inset 24dp from the sides.
        int margin = 0;
        margin += DensityUtil.dipToPx(context, 20);
        TextView tvTitle = new TextView(context);
        // A generated id is needed so later constraints can anchor to this view.
        tvTitle.setId(View.generateViewId());
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTextColor(0xFF40516F);
        tvTitle.setText(R.string.privacy_agreement_popup_tile);
        contentLayout.addView(tvTitle);
        ViewConstraints clTitle = new ViewConstraints(tvTitle);
        clTitle.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, DensityUtil.dipToPx(context, 24));
        clTitle.connect(ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin);
        clTitle.apply();

        margin = DensityUtil.dipToPx(context, 18);
        TextView tvDesc = new TextView(context);
        tvDesc.setId(View.generateViewId());
        tvDesc.setLineSpacing(DensityUtil.dipToPx(context, 3), 1);
        tvDesc.setMinLines(4);
        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
        tvDesc.setGravity(Gravity.LEFT);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvDesc.setTextColor(0xFF40516F);
        String descStr = res.getString(R.string.privacy_agreement_popup_content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(descStr);
        String link1 = res.getString(R.string.privacy_agreement_popup_content_link1);
        String link2 = res.getString(R.string.privacy_agreement_popup_content_link2);
        // Each link keeps the underline that ClickableSpan's default drawing adds but is drawn
        // bold in a fixed accent colour.
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFF40D9E4);
            }
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        };
        // The span covers the first occurrence of link1 in the content string; this link opens the
        // privacy policy and the second one the user agreement.
        int idx = descStr.indexOf(link1);
        spannableString.setSpan(cs1, idx, idx + link1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan cs2 = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFF40D9E4);
            }
            @Override
            public void onClick(View view) {
                openUserAgreement();
            }
        };
        idx = descStr.indexOf(link2);
        spannableString.setSpan(cs2, idx, idx + link2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDesc.setText(spannableString);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the links would only
        // be styled.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(tvDesc);
        ViewConstraints constraints = new ViewConstraints(tvDesc);
        // Width 0 is ConstraintSet's match-constraint value, so the text stretches between the two
        // 24dp side anchors.
        constraints.constrainWidth(0);
        constraints.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.TOP, tvTitle.getId(), ConstraintSet.BOTTOM, margin);
        constraints.apply();

        margin = DensityUtil.dipToPx(context, 22);
        ConstraintLayout clPanel = createPermissionPanel(context, R.drawable.privacy_agreement_popup_ic_sd,
                R.string.privacy_agreement_popup_panel_sdcard_title, R.string.privacy_agreement_popup_panel_sdcard_summary);
        clPanel.setId(View.generateViewId());
        contentLayout.addView(clPanel);
        // The same constraints helper is re-pointed at each new view with select before that
        // view's constraints are applied.
        constraints.select(clPanel);
        constraints.constrainWidth(0);
        constraints.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.TOP, tvDesc.getId(), ConstraintSet.BOTTOM, margin);
        constraints.apply();

        margin = DensityUtil.dipToPx(context, 12);
        ConstraintLayout clAppsPanel = createPermissionPanel(context, R.drawable.privacy_agreement_popup_ic_apps,
                R.string.privacy_agreement_popup_panel_apps_title, R.string.privacy_agreement_popup_panel_apps_summary);
        clAppsPanel.setId(View.generateViewId());
        contentLayout.addView(clAppsPanel);
        constraints.select(clAppsPanel);
        constraints.constrainWidth(0);
        constraints.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.TOP, clPanel.getId(), ConstraintSet.BOTTOM, margin);
        constraints.apply();


        margin = DensityUtil.dipToPx(context, 38);
        disagreeButton = new TextView(context);
        disagreeButton.setId(View.generateViewId());
        disagreeButton.setTextColor(0xFF8395B5);
        disagreeButton.setBackground(res.getDrawable(R.drawable.privacy_agreement_popup_button_noagree_bg));
        disagreeButton.setSingleLine(true);
        disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        disagreeButton.setGravity(Gravity.CENTER);
        disagreeButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        disagreeButton.setText(R.string.privacy_agreement_popup_noagree);
        disagreeButton.setOnClickListener(this);
        contentLayout.addView(disagreeButton);
        constraints.select(disagreeButton);
        // Both buttons are 144 by 40dp and share the same top and bottom anchors, so they sit on
        // one row, with disagree pinned left and agree pinned right.
        constraints.constrainWidth(DensityUtil.dipToPx(context, 144));
        constraints.constrainHeight(DensityUtil.dipToPx(context, 40));
        constraints.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.TOP, clAppsPanel.getId(), ConstraintSet.BOTTOM, margin);
        // The 32dp bottom anchor to the parent gives the sheet its spacing under the button row.
        constraints.connect(ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtil.dipToPx(context, 32));
        constraints.apply();

        margin = DensityUtil.dipToPx(context, 38);
        agreeButton = new TextView(context);
        agreeButton.setId(View.generateViewId());
        agreeButton.setTextColor(0xFFFFFFFF);
        agreeButton.setBackground(res.getDrawable(R.drawable.privacy_agreement_popup_button_agree_bg));
        agreeButton.setSingleLine(true);
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        agreeButton.setText(R.string.privacy_agreement_popup_agree);
        agreeButton.setOnClickListener(this);
        contentLayout.addView(agreeButton);
        constraints.select(agreeButton);
        constraints.constrainWidth(DensityUtil.dipToPx(context, 144));
        constraints.constrainHeight(DensityUtil.dipToPx(context, 40));
        constraints.connect(ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 24));
        constraints.connect(ConstraintSet.TOP, clAppsPanel.getId(), ConstraintSet.BOTTOM, margin);
        constraints.connect(ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtil.dipToPx(context, 32));
        constraints.apply();
    }

    private ConstraintLayout createPermissionPanel(Context context, int imgId, int titleRid, int descRid) {
        Resources res = context.getResources();
        // Panel layout: the icon sits at the left, 2dp from the top; the title is 16dp right of
        // the icon; the summary is 3dp under the title and spans to the panel's right edge.
        ConstraintLayout container = new ConstraintLayout(context);

        int margin = 0;
        margin += DensityUtil.dipToPx(context, 2);
        ImageView imgV = new ImageView(context);
        imgV.setId(View.generateViewId());
        imgV.setImageDrawable(res.getDrawable(imgId));
        imgV.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(imgV);
        ViewConstraints constraints = new ViewConstraints(imgV);
        constraints.connect(ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraints.connect(ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin);
        constraints.apply();

        TextView tvTitle = new TextView(context);
        tvTitle.setId(View.generateViewId());
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.TOP | Gravity.LEFT);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvTitle.setTextColor(0xFF40516F);
        tvTitle.setText(titleRid);
        container.addView(tvTitle);
        constraints.select(tvTitle);
        constraints.connect(ConstraintSet.LEFT, imgV.getId(), ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 16));
        constraints.connect(ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraints.apply();

        margin = 0;
        TextView tvDesc = new TextView(context);
        tvDesc.setId(View.generateViewId());
        tvDesc.setSingleLine(false);
        tvDesc.setLineSpacing(DensityUtil.dipToPx(context, 2), 1);
        // The summary line cap depends on which panel is built: 2 lines for the sdcard panel, 3
        // for the apps panel, and no cap for any other title id.
        if (titleRid == R.string.privacy_agreement_popup_panel_sdcard_title) {
            tvDesc.setMaxLines(2);
        } else if (titleRid == R.string.privacy_agreement_popup_panel_apps_title) {
            tvDesc.setMaxLines(3);
        }
        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
        tvDesc.setGravity(Gravity.TOP | Gravity.LEFT);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tvDesc.setTextColor(0xFF8395B5);
        tvDesc.setText(descRid);
        container.addView(tvDesc);
        constraints.select(tvDesc);
        constraints.constrainWidth(0);
        constraints.connect(ConstraintSet.LEFT, imgV.getId(), ConstraintSet.RIGHT, DensityUtil.dipToPx(context, 16));
        // margin was reset to 0, so the summary reaches the panel's right edge with no inset.
        constraints.connect(ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, margin);
        constraints.connect(ConstraintSet.TOP, tvTitle.getId(), ConstraintSet.BOTTOM, DensityUtil.dipToPx(context, 3));
        constraints.apply();
        return container;
    }


}
