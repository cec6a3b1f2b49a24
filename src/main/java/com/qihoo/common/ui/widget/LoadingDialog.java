/*
 * Shows a modal loading indicator. A nested builder collects the context, message, delay and
 * cancel flags, and building applies the flags to the Dialog, inflates the layout, wires the
 * cancel background to dismiss, and hands delay and message to the PluginLoadingView.
 */
package com.qihoo.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.qh.mse.R;

public class LoadingDialog extends Dialog {

	private LoadingDialogBuilder params;

	private RelativeLayout cancelView;

	private PluginLoadingView loadingView;
	
	public static class LoadingDialogBuilder {
		private Context context;

		private CharSequence message;

		/**
		 * No builder setter changes this, so every dialog passes 80 to the loading view's
		 * setDelay.
		 */
		private int delay = 80;

		private boolean cancelable = true;

		private boolean canceledOnTouchOutside = true;

		public LoadingDialogBuilder(Context context) {
			this.context = context;
		}

		public LoadingDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/**
		 * Also sets the touch-outside flag. To give it a different value, call
		 * setCanceledOnTouchOutside after this method.
		 */
		public LoadingDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			canceledOnTouchOutside = cancelable;
			return this;
		}

		public LoadingDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public LoadingDialog build() {
			return new LoadingDialog(this);
		}
	}

	private LoadingDialog(LoadingDialogBuilder params) {
		super(params.context, R.style.plugin_custom_dialog);
		this.params = params;
		// Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so cancelable false
		// with touch-outside true still leaves the dialog cancelable.
		setCancelable(this.params.cancelable);
		setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
		initViews();
	}

	private void initViews() {
		// Must run before the findViewById calls below, which return null until a layout is set.
		setContentView(R.layout.plugin_downloading_dialog);
		loadingView = findViewById(R.id.dialog_loading_view);
		cancelView = findViewById(R.id.dialog_loading_cancel_bg);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses rather than cancels, and does so even when the dialog was built not
				// cancelable.
				dismiss();
			}
		});
		loadingView.setDelay(params.delay);
		loadingView.setLoadingText(this.params.message);
	}

	/** 隐藏菊花 */
	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	public void setLoadingText(String text){
		loadingView.setLoadingText(text);
	}

	/** Stops the loading animation for good. */
	public void release() {
		loadingView.release();
	}

	@Override
	public void show() {
		super.show();
		// Runs on every show, so a spinner hidden by hideLoading reappears when the dialog is
		// shown again.
		loadingView.setVisibility(View.VISIBLE);
	}

}
