/*
 * Keeps the application context of whatever Context it receives, for global lookup.
 */
package app.util

import android.content.Context

object AppContextHolder {
    private lateinit var appContext: Context

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getAppContext(): Context = appContext
}
