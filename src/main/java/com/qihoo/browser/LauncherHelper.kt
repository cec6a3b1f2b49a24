/*
 * Exposes static entry points for Java callers: only init does work, passing the context to
 * ErrorReporter2.init, while the others return fixed values or do nothing.
 */
package com.qihoo.browser

import android.content.Context
import com.qihoo.browser.launcher.LauncherActivity
import kotlin.jvm.JvmStatic
import launcher.ErrorReporter2

object LauncherHelper {
    @JvmStatic fun init(context: Context?) = ErrorReporter2.init(context)
    @JvmStatic fun getNames(): Array<String> = emptyArray()
    @JvmStatic fun isEnabled(): Boolean = false
    @JvmStatic fun requireActivity(activity: LauncherActivity) = Unit
}
