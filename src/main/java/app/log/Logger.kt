/*
 * Writes Android log lines, logging null text as an empty string; debug lines appear only while
 * DebugUtils.isDebugMode is true.
 */
package app.log

import android.util.Log

import com.jalvozo.magictool.utils.DebugUtils

object Logger {
    @JvmStatic
    fun debug(tag: String, msg: String?) {
        if (!DebugUtils.isDebugMode) {
            return
        }
        Log.d(tag, msg ?: "")

    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }
}
