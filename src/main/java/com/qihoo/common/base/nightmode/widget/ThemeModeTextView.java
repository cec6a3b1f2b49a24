/*
 * A TextView that can switch theme at runtime. The two-argument and three-argument constructors
 * read theme attribute ids for background and text color from the layout attributes. setTheme
 * resolves each id against the given Theme and applies it through AttrUtils. A value of -1 means
 * the attribute was absent. The one-argument constructor leaves both ids at -1, so setTheme then
 * only logs. getView returns the view itself.
 */
package com.qihoo.common.base.nightmode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import launcher.AttrUtils;
import launcher.Logger2;
import launcher.ViewProvider;

public class ThemeModeTextView extends TextView implements ViewProvider {
    private int backgroundThemeAttr = -1;
    private int textThemeAttr = -1;
    public ThemeModeTextView(Context context) {
        super(context);
    }

    public ThemeModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backgroundThemeAttr = AttrUtils.getBackgroundThemeAttr(attrs);
        this.textThemeAttr = AttrUtils.getTextColorThemeAttr(attrs);
    }

    public ThemeModeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.backgroundThemeAttr = AttrUtils.getBackgroundThemeAttr(attrs);
        this.textThemeAttr = AttrUtils.getTextColorThemeAttr(attrs);
    }

    public void setTheme(Resources.Theme theme) {
        Logger2.debug("COLOR", "id = " + getId());
        // Each attribute is applied on its own, so a layout may theme only the background or only
        // the text color.
        if (backgroundThemeAttr != -1) {
            AttrUtils.applyBackground(this, theme, backgroundThemeAttr);
        }

        if (textThemeAttr != -1) {
            AttrUtils.applyTextColor(this, theme, textThemeAttr);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
