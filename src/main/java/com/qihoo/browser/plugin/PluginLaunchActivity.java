/*
 * Loading screen shown while a plugin activity starts. onCreate reads the wrapped plugin intent
 * and the night-mode and icon extras written by PluginLauncher, then styles the views. onResume
 * performs the actual launch, finishing with a fade on success or a toast on failure. Back presses
 * are ignored, so the screen stays up until the launch resolves.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bpf.loading.RotateProgress;
import com.qh.mse.R;
import com.qihoo.browser.util.IntentExtras;

public class PluginLaunchActivity extends Activity {
   private Intent pluginIntent;
   RotateProgress progressView;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_plugin_loading);
      // The key must match the extra that PluginLauncher.startPluginWithOptions writes.
      this.pluginIntent = (Intent)IntentExtras.getParcelableExtra(this.getIntent(), "PluginStartHelper.startPluginActivity.intent");
      if (this.pluginIntent == null) {
         // Calling finish inside onCreate skips onResume, so a missing intent never reaches the
         // launch or progressView.start.
         this.showLoadFailure();
      } else {
         this.setupLoadingViews();
      }

   }

   private void setupLoadingViews() {
      int iconResId = 0;
      boolean nightMode = false;
      if(this.getIntent() != null) {
         nightMode = IntentExtras.getBooleanExtra(this.getIntent(), "night_mode", false);
         iconResId = IntentExtras.getIntExtra(this.getIntent(), "icon_resid", 0);
      }

      this.progressView = this.findViewById(R.id.plugin_loading_progress);
      ImageView iconView = this.findViewById(R.id.plugin_loading_icon);
      // 0 keeps the icon the layout already has.
      if(iconResId != 0) {
         iconView.setImageResource(iconResId);
      }

      iconView.setBackgroundColor(0);
      float alpha;
      int colorRes;
      if(nightMode) {
         // Night mode dims the icon to half opacity, and day mode keeps it opaque.
         alpha = 0.5F;
      } else {
         alpha = 1.0F;
      }

      iconView.setAlpha(alpha);
      View background = this.findViewById(R.id.plugin_loading_bg);
      TextView loadingText;
      if(nightMode) {
         colorRes = R.color.plugin_loading_bg_night;
      } else {
         colorRes = R.color.plugin_loading_bg_day;
      }

      background.setBackgroundResource(colorRes);
      loadingText = this.findViewById(R.id.loading_text);
      Resources resources = this.getResources();
      if(nightMode) {
         colorRes = R.color.plugin_loading_text_night;
      } else {
         colorRes = R.color.plugin_loading_text_day;
      }

      loadingText.setTextColor(resources.getColor(colorRes));
      int progressDrawable;
      if(nightMode) {
         progressDrawable = R.drawable.rotate_progress_night;
      } else {
         progressDrawable = R.drawable.rotate_progress_day;
      }

      this.progressView.setImageResource(progressDrawable);
   }

   protected void onResume() {
      super.onResume();
      this.progressView.start();
      // The launch runs here rather than in onCreate, so the styled loading screen is already
      // visible; success finishes this activity.
      if(PluginLauncher.startPlugin(this, this.pluginIntent)) {
         this.finishWithAnimation();
      } else {
         this.showLoadFailure();
      }
   }

   protected void onDestroy() {
      // progressView is still null when onCreate took the failure path.
      if(this.progressView != null) {
         this.progressView.stop();
      }

      super.onDestroy();
   }

   public void finishWithAnimation() {
      // Set just before finish so the fade replaces the default exit animation.
      this.overridePendingTransition(R.anim.pf_loading_activity_fade_in, R.anim.pf_loading_activity_fade_out);
      this.finish();
   }

   public void showLoadFailure() {
      Toast.makeText(this, R.string.loading_failed_text, Toast.LENGTH_LONG).show();
      this.finish();
   }

   /**
    * Left empty, so back presses do not leave this screen during the launch.
    */
   public void onBackPressed() {
   }
}
