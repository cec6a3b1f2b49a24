package launcher;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
