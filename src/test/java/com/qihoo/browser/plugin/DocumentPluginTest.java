/*
 * Checks PluginRegistry.launchPlugin with a PDF view intent sent from a plain Activity. With no
 * viewer installed it opens PluginDownloadActivity, whose top bar shows and whose title is the
 * file name. Once PluginTestFiles installs pdfx.jar, the same intent goes to the viewer activity
 * in com.qh.mse.pdf with its data and type kept. Both tests set AppContextHolder.appContext to the
 * activity's application before launching.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.browser.plugin.download.PluginDownloadActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentPluginTest {

    private Intent pdfIntent(Activity activity) throws Exception {
        // createNewFile makes an empty report.pdf in the cache dir and leaves an existing one as
        // it is, so calling this twice does no harm.
        File file = new File(activity.getCacheDir(), "report.pdf");
        file.createNewFile();
        // setDataAndType sets the URI and the MIME type together, so the launch carries the type
        // "application/pdf".
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
    }

    @Test
    public void missingViewerOpensTheDownloadScreenInDocumentMode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.appContext = activity.getApplication();
        assertTrue(PluginRegistry.launchPlugin(activity, pdfIntent(activity)));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginDownloadActivity.class.getName(), download.getComponent().getClassName());

        // create() alone is enough here: the checked views are already filled once onCreate has
        // run with the forwarded intent.
        PluginDownloadActivity screen = Robolectric.buildActivity(PluginDownloadActivity.class, download).create().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bar).getVisibility());
        // The title comes from the file name in the URI, not from its full path.
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.plugin_pdf_title)).getText().toString());
    }

    @Test
    public void installedViewerShowsTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.appContext = activity.getApplication();
        // The viewer is installed before the launch so that the registry finds it.
        PluginTestFiles.install("pdfx.jar");
        assertTrue(PluginRegistry.launchPlugin(activity, pdfIntent(activity)));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qh.mse.pdf", viewer.getComponent().getPackageName());
        assertEquals("com.qihoo.pdf.PdfViewerActivity", viewer.getComponent().getClassName());
        // Only the ending is compared, because the absolute cache path differs from run to run.
        assertTrue(viewer.getDataString().endsWith("/report.pdf"));
        assertEquals("application/pdf", viewer.getType());
    }
}
