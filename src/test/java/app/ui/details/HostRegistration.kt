/*
 * Builds a rule that adds an activity to Robolectric's package manager before the wrapped rules
 * and the test run.
 */
package app.ui.details

import android.app.Activity
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A rule that makes [host], which the app's manifest doesn't list, startable under Robolectric. */
fun registerHost(host: Class<out Activity>) = object : ExternalResource() {
    // addActivityIfNotPresent leaves an already registered activity as it is.
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, host))
    }
}
