/*
 * Decides whether debug mode is on by reading the log.tag.duer system property. debugProp caches
 * the value in propString; getSystemProp fetches it by running the getprop shell command through
 * getSystemProperty. isDebugMode is true only when the value equals "debug".
 */
package com.jalvozo.magictool.utils

import android.text.TextUtils
import app.log.Logger
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader

object DebugUtils {

    private val TAG = "DebugUtils"

    private val PROP_DEBUG_KEY = "log.tag.duer"

    private val PROP_DEBUG_TAG_DEBUG = "debug"

    private var propString: String? = null

    private fun getSystemProp(systemPropKey: String): String? {

        try {
            // Throws when android.os.SystemProperties is not available
            val systemPropertiesClazz = Class.forName("android.os.SystemProperties")
            // This reflection lookup only checks that the class exists; the value itself comes
            // from getprop, and any exception yields null.
            systemPropertiesClazz.getDeclaredMethod("get", String::class.java)
            return getSystemProperty(systemPropKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    val isDebugMode: Boolean
        get() = PROP_DEBUG_TAG_DEBUG == debugProp

    val debugProp: String?
        get() {
            // A null or empty cached value triggers a new lookup, so an unset property is queried
            // again on each access.
            if (TextUtils.isEmpty(propString)) {
                propString = getSystemProp(PROP_DEBUG_KEY)
            }
            return propString
        }

    fun getSystemProperty(propName: String): String? {
        val line: String
        var br: BufferedReader? = null
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec("getprop $propName")
            br = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = br.readLine()
            br.close()
        } catch (ex: IOException) {
            Logger.error(TAG, "fail to exec getprop $propName, e = $ex")
            return null
        } finally {
            // Runs on success and failure alike, so the reader and the getprop process are
            // released either way.
            closeQuietly(br)
            p?.destroy()
        }
        return line
    }

    fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            try {
                // Null entries are skipped, and an IOException from one closeable is logged so the
                // remaining ones are still closed.
                closeable?.close()
            } catch (e: IOException) {
                Logger.error(TAG, "get exception here$e")
            }

        }
    }
}
