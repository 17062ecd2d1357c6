/*
 * A JUnit rule that, before each test, first answers Firebase's session-service bind with a real
 * binder and then creates every provider the merged manifest declares. App code started afterwards
 * finds Firebase already initialised, as on a device.
 */
package lsk.rl.delaypkp

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import com.google.firebase.sessions.SessionLifecycleService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Process start as the platform does it: every content provider of the merged manifest is created,
 * highest initOrder first, before any activity. Robolectric leaves this out (its
 * AndroidTestEnvironment installs no providers unless told to, and nothing tells it), so without
 * it FirebaseInitProvider never runs and the default FirebaseApp is missing. The bound service
 * Firebase starts is answered by the real service. Put this rule outside
 * the activity or compose rule.
 */
class ManifestProviders : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Firebase Sessions (which Crashlytics brings) binds its SessionLifecycleService as soon as FirebaseApp starts.
        // Robolectric answers a bind with a null binder unless told which service answers, so the
        // real service is created and its binder handed out, as the platform would.
        val sessions = Intent(context, SessionLifecycleService::class.java)
            .setAction(android.os.Process.myPid().toString()).setPackage(context.packageName)
        // create() runs the service's onCreate before onBind is asked for the binder.
        val binder = Robolectric.buildService(SessionLifecycleService::class.java, sessions).create().get().onBind(sessions)
        // The binder is registered for this exact intent, whose action is the process id and whose
        // package is set, so Firebase's bind with the same intent receives it.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(sessions, sessions.component, binder)
        val providers = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Descending initOrder: a provider with initOrder 100 is created before one with 0, the
        // order the platform uses.
        providers.sortedByDescending { it.initOrder }.forEach { info ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<ContentProvider>
            // The class is loaded by its manifest name and attached under its manifest authority,
            // so each provider's onCreate runs here.
            Robolectric.setupContentProvider(type, info.authority)
        }
    }
}
