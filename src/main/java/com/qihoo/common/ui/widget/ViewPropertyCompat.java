/*
 * Sets rotation, horizontal scale and vertical translation on a view across platform levels. When
 * ViewTransformAnimation.preHoneycomb is true, each value goes to the view's attached
 * ViewTransformAnimation. Otherwise it goes straight to the View setters.
 */
package com.qihoo.common.ui.widget;

import android.view.View;

public class ViewPropertyCompat {

	public static void setRotation(View v, float rotation) {

		if (ViewTransformAnimation.preHoneycomb) {
			ViewTransformAnimation.ofView(v).setRotation(rotation);
		} else {
			HoneycombProperties.setRotation(v, rotation);
		}
	}

	public static void setScaleX(View v, float value) {

		if (ViewTransformAnimation.preHoneycomb) {
			ViewTransformAnimation.ofView(v).setScaleX(value);
		} else {
			HoneycombProperties.setScaleX(v, value);
		}
	}

	public static void setTranslationY(View v, float value) {
		if (ViewTransformAnimation.preHoneycomb) {
			ViewTransformAnimation.ofView(v).setTranslationY(value);
		} else {
			HoneycombProperties.setTranslationY(v, value);
		}
	}

	/**
	 * Reached only when preHoneycomb is false, since these View setters exist only from Honeycomb
	 * on.
	 */
	private static final class HoneycombProperties {

		static void setRotation(View v, float rotation) {
			v.setRotation(rotation);
		}

		static void setScaleX(View v, float value) {
			v.setScaleX(value);
		}

		static void setTranslationY(View v, float value) {
			v.setTranslationY(value);
		}
	}
}
