/*
 * A smoke test that launches MainActivity the way the launcher does, checks the home screen and
 * the default FirebaseApp, then saves a screenshot and prints every text on screen to the test
 * output. The StandInServer class rule is shared by the class's tests. The RuleChain makes
 * ManifestProviders run before the compose rule starts the activity.
 */
package lsk.rl.delaypkp

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import com.google.firebase.FirebaseApp
import lsk.rl.delaypkp.presentation.MainActivity
import org.junit.ClassRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import timetable.StandInServer

/**
 * Starts the app: the stand-in timetable server, then MainActivity as the launcher starts it
 * (ACTION_MAIN, CATEGORY_LAUNCHER). Writes the window to target/start.png and prints the texts on
 * screen. `mvn -B test -Dtest=StartAppTest`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class StartAppTest {

    companion object {
        @ClassRule @JvmField val standIn = StandInServer()

        /**
         * Walks the semantics tree depth first: a node's displayed texts come first, then its
         * editable text, then everything under its children. A node with neither adds nothing but
         * is still descended into.
         */
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                node.children.flatMap { texts(it) }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Providers must be created before the compose rule launches the activity; with the chain
     * reversed, the activity would start with no default FirebaseApp.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ManifestProviders()).around(compose)

    @Test fun startShowsTheHomeScreen() {
        compose.onNodeWithText("Quick search").assertIsDisplayed()
        assertTrue("default FirebaseApp initialised at start", FirebaseApp.getApps(compose.activity).isNotEmpty())

        var file: java.io.File? = null
        // Drawing the window has to happen on the UI thread. runOnUiThread waits for the block, so
        // file is assigned by the time of the !! below.
        compose.runOnUiThread { file = Screenshots.save(Screenshots.ofWindow(compose.activity.window), "start.png") }
        println("Screenshot: ${file!!.absolutePath}")
        println("Texts on screen:")
        // useUnmergedTree keeps child texts as separate entries instead of merging them into their
        // clickable parents.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }
}
