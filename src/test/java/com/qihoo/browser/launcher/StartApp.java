/*
 * Drives one launch from system properties and reports it on standard output. start builds the
 * intent from the settings, brings the named activity up through Robolectric, advances it with run
 * and taps views found by their text with find. It then prints the view tree with dump, writes a
 * PNG with savePng, and lists every started activity, started service, broadcast and notification
 * the shadows recorded, plus the latest toast. NATIVE graphics mode makes drawing into Bitmaps
 * produce real pixels, which the PNG relies on.
 */
package com.qihoo.browser.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's Start command (mvn -Pstart ...), not a test: starts a screen of the app in
 * Robolectric and prints what it shows and what it started or sent. Settings (-D):
 * start.component (default LauncherActivity), start.action, start.data, start.extras
 * (k=v,k2=v2), start.agreed=true (consent given before, normal start), start.click=TEXT (taps the
 * view showing TEXT, may repeat: A|B), start.png (default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        // Boolean.getBoolean is true only when the property is "true", ignoring case; if it is
        // absent, consent is never stored before the launch.
        if (Boolean.getBoolean("start.agreed")) {
            LauncherTestSupport.agreed(app);
        }
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        Intent intent;
        // With neither action nor data the intent is a launcher-icon start; otherwise ACTION_VIEW
        // is the default action and the data stays null when start.data is unset.
        if (action == null && data == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(action != null ? action : Intent.ACTION_VIEW, data != null ? Uri.parse(data) : null);
        }
        // A class name given as a string may name any activity; a name that does not exist fails
        // at Class.forName below.
        intent.setClassName(app, System.getProperty("start.component", LauncherActivity.class.getName()));
        String extras = System.getProperty("start.extras", "");
        // For "mode=3,q=abc,=x,flag", 3 goes in as an int under mode and "abc" as a string under
        // q; "=x" (eq is 0) and "flag" (no '=') are skipped, as is the single empty entry that an
        // empty setting splits into. Values cannot contain commas.
        for (String kv : extras.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String v = kv.substring(eq + 1);
                // At most nine digits, so parseInt cannot overflow; "1234567890" has ten and is
                // stored as a string.
                if (v.matches("-?\\d{1,9}")) {
                    intent.putExtra(kv.substring(0, eq), Integer.parseInt(v));
                } else {
                    intent.putExtra(kv.substring(0, eq), v);
                }
            }
        }
        System.out.println("== start: " + describe(intent));
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        run(activity);
        String clicks = System.getProperty("start.click");
        if (clicks != null) {
            // split takes a regex, hence the escaped bar; "OK|Next" taps OK, runs the looper, then
            // taps Next.
            for (String text : clicks.split("\\|")) {
                View v = find(activity, text);
                // Prints false when no view shows the text, or when performClick finds no click
                // listener on the view.
                System.out.println("== click '" + text + "': " + (v != null && v.performClick()));
                run(activity);
            }
        }

        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        // Only the latest dialog is checked; an earlier dialog that is still showing is neither
        // dumped nor drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        // A relative path resolves against the working directory.
        String png = System.getProperty("start.png", "target/start-screen.png");
        savePng(activity, dialog != null && dialog.isShowing() ? dialog : null, new File(png));
        System.out.println("== png: " + new File(png).getAbsolutePath());

        ShadowApplication sa = shadowOf(app);
        // getNextStartedActivity removes each intent as it returns it, so the loop drains the
        // queue and stops at null; services are drained the same way.
        for (Intent i; (i = sa.getNextStartedActivity()) != null; ) {
            System.out.println("== started activity: " + describe(i));
        }
        for (Intent i; (i = sa.getNextStartedService()) != null; ) {
            System.out.println("== started service: " + describe(i));
        }
        for (Intent i : sa.getBroadcastIntents()) {
            System.out.println("== broadcast: " + describe(i));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Runs the main looper for 3 s of app time, letting background threads finish their work; the
     * window is drawn every 100 ms as the device's frames would.
     */
    private static void run(Activity activity) throws InterruptedException {
        // The frame bitmap is reused and never saved; the draws give a draw pass to code that
        // waits for one, such as the launcher's first-draw launch.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 30 steps of 100 ms give 3 s of looper time, with about 0.6 s of real sleep between them.
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static String describe(Intent i) {
        // The component prints as package/class in short form, or as "null" when the intent names
        // none.
        StringBuilder sb = new StringBuilder(String.valueOf(i.getComponent() != null ? i.getComponent().flattenToShortString() : null));
        sb.append(" action=").append(i.getAction());
        if (i.getData() != null) {
            sb.append(" data=").append(i.getData());
        }
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static void dump(View v, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text, an empty TextView or any other leaf prints only
        // its class, and a group prints nothing itself; children keep the same indent, so the
        // output is a flat list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (!(v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static View find(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The showing dialog is searched first, so text present in both the dialog and the
        // activity matches in the dialog.
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // An exact, case-sensitive match; the search is depth-first in child order, returns the
        // first hit and ignores visibility, so a hidden view can match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's window, with a shown dialog drawn over it at the bottom (as its gravity puts it). */
    private static void savePng(Activity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the size at least 1, because createBitmap throws on a zero width or
        // height, as an unlaid-out decor view would give.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Width exactly the window's and height at most the window's, so the dialog is
            // measured at its own height up to the full screen.
            d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            // The translucent black dims the activity before the dialog is drawn on top.
            canvas.drawColor(0x4D000000);
            canvas.save();
            // With h 470 and a dialog measured 200 tall, the dialog is drawn from y 270 down to
            // 470.
            canvas.translate(0, h - d.getMeasuredHeight());
            d.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile ensures there is a parent even for a bare file name, and mkdirs creates
        // a missing target directory.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
