/*
 * Builds the settings screen, loading saved choices into a tab spinner and two switches through
 * PreferenceHelper and writing each change straight back. The change handlers live in the
 * companion object and receive the activity explicitly. Toggling dark mode stores the new value
 * twice, once directly and once through AppSettings in a coroutine, then reapplies the theme and
 * starts the app's launch activity. onResume sets the ad-removal controls from two Main flags each
 * time the screen returns to the foreground.
 */
package lsk.rl.delaypkp.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ui.binding.SettingsBinding
import kotlinx.coroutines.launch
import lsk.rl.delaypkp.R
import app.settings.AppSettings
import app.strings.LongText
import app.util.DarkMode
import app.util.PreferenceHelper

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: SettingsBinding

    /**
     * Helper method to find the index of an item in the spinner based on its text.
     */
    private fun Spinner.indexOfItem(item: String): Int {
        // Compares each adapter item's toString() with the label; when nothing matches it returns
        // 0, so an unknown label selects the first item.
        for (i in 0 until this.count) {
            if (getItemAtPosition(i).toString() == item) {
                return i
            }
        }
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val barColor = ContextCompat.getColor(this, R.color.orange)
        enableEdgeToEdge(SystemBarStyle.dark(barColor), SystemBarStyle.dark(barColor))
        DarkMode.applyDarkMode(this)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Retrieve the saved tab index
        val savedTab = PreferenceHelper.getStringOrDefault(
            this,
            LongText.format(-10835059088454L),
            LongText.format(-10873713794118L)
        )

        // Set the spinner selection based on the saved tab index; a value that is no index is
        // looked up as an item label.
        binding.spinnerTab.setSelection(savedTab!!.toIntOrNull() ?: binding.spinnerTab.indexOfItem(savedTab))

        // Set up the spinner item selection listener
        binding.spinnerTab.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The position is stored as text, which is why onCreate parses the saved value with
            // toIntOrNull before falling back to a label lookup.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Save the position as a string
                PreferenceHelper.putString(
                    this@SettingsActivity,
                    LongText.format(-10500051639366L),
                    position.toString()
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The saved state is set before the listener is attached, so restoring it does not trigger
        // a write back to preferences.
        binding.switchShowTrainsHaveGone.isChecked = PreferenceHelper.getBoolean(this, LongText.format(-11066987322438L), false)
        binding.switchShowTrainsHaveGone.setOnCheckedChangeListener { button, isChecked -> onSwitchToggled(this, button, isChecked) }

        val useDarkMode = PreferenceHelper.getStringOrDefault(this, LongText.format(-11195836341318L), LongText.format(-11286030654534L))
        // The switch is on only when the stored string equals the dark value; any other stored
        // string leaves it off.
        binding.switchDarkMode.isChecked = useDarkMode == LongText.format(-11350455163974L)
        binding.switchDarkMode.setOnCheckedChangeListener { button, isChecked -> onDarkModeToggled(this, button, isChecked) }

        binding.buttonRemoveAds.setOnClickListener { view -> onRemoveAdsClicked(this, view) }
        binding.buttonTpLicenses.setOnClickListener { view -> onLicenseClicked(this, view) }
    }

    companion object {
        private fun onSwitchToggled(activity: SettingsActivity, button: CompoundButton, isChecked: Boolean) {
            PreferenceHelper.putBoolean(activity, LongText.format(-11968930454598L), isChecked)
        }

        private fun onDarkModeToggled(activity: SettingsActivity, button: CompoundButton, isChecked: Boolean) {
            val newValue = LongText.format(if (isChecked) -12063419735110L else -12084894571590L)
            PreferenceHelper.putString(activity, LongText.format(-12114959342662L), newValue)
            // The AppSettings copy is written in a coroutine on the activity's lifecycle scope, so
            // this method goes on without waiting for that write.
            activity.lifecycleScope.launch {
                AppSettings.saveSetting(activity, AppSettings.darkModePreferenceKey, newValue)
            }

            DarkMode.applyDarkMode(activity)
            // Starts the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears
            // activities above it if it is already in the task; when the package manager returns
            // no launch intent, nothing is started.
            activity.baseContext.packageManager.getLaunchIntentForPackage(
                activity.baseContext.packageName
            )?.let { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
            }
        }

        private fun onRemoveAdsClicked(activity: SettingsActivity, view: View) {
            val intent = Intent(activity, PayActivity::class.java)
            activity.startActivity(intent)
        }

        private fun onLicenseClicked(activity: SettingsActivity, view: View) {
            val intent = Intent(activity, LicenseActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Three cases: ads off with isDisplayAdByBilling set shows the removed-ads layout and
        // relabels the button buy_pizza; both flags off hides both views; ads shown hides the
        // layout and labels the button remove_ads.
        if (!Main.isDisplayAd.get()) {
            if (Main.isDisplayAdByBilling.get()) {
                binding.layoutRemovedAds.visibility = View.VISIBLE
                binding.buttonRemoveAds.text = getString(R.string.buy_pizza)
            }
            else {
                binding.buttonRemoveAds.visibility = View.GONE
                binding.layoutRemovedAds.visibility = View.GONE
            }
        }
        else {
            binding.layoutRemovedAds.visibility = View.GONE
            binding.buttonRemoveAds.text = getString(R.string.remove_ads)
        }
    }
}
