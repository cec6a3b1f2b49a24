/*
 * Checks the plug-in list screen. PluginManagerActivity lists installed plug-ins and reloads when
 * the framework reports another install. Each row shows version text, and the empty text appears
 * when nothing is installed.
 */
package com.qihoo.browser.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.browser.plugin.PluginTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerActivityTest {

    @Test
    public void listsInstalledPluginsAndReloadsWhenOneIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginTestFiles.install("walletx.jar");
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        // Idling the main looper lets the list load posted during setup finish before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // An install reported by the framework reaches the list through PluginObserverHub.
        PluginTestFiles.install("pdfx.jar");
        // Idle again so the reload posted after the install reaches the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // ListView creates child rows only after measure and layout; without them getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView version = list.getChildAt(0).findViewById(R.id.textView2);
        // The version text is a digit, then .0, then a digit in parentheses, for example 1.0(1).
        assertEquals(true, version.getText().toString().matches("\\d\\.0\\(\\d\\)"));
    }

    @Test
    public void showsTheEmptyTextWithoutPlugins() {
        PluginManagerActivity activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("没有安装插件", ((TextView) list.getEmptyView()).getText().toString());
    }
}
