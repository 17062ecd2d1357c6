/*
 * Draws a settings screen in Compose and connects it to SettingsViewModel. SettingsScreenHost
 * collects the view model's uiState, passes each field down, and hands most change callbacks to
 * view model setters. SettingsScreen keeps no settings of its own. It only remembers whether each
 * dropdown is open, and it redraws with a new value only after uiState emits that value.
 * CategoryHeader and SettingCard give every section and row the same header and card styling.
 */
package app.settings2

import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import lsk.rl.delaypkp.R
import app.settings.DarkModePreference
import lsk.rl.delaypkp.presentation.activity.PayActivity

/**
 * Section title in the theme's primary colour. It has 8dp above and 4dp below, so it sits closer
 * to the cards it introduces than to the section before.
 */
@Composable
fun CategoryHeader(
    text: String,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .padding(top = 8.dp, bottom = 4.dp),
    )
}

/**
 * The caller's modifier is applied first, and fillMaxWidth and the 4dp vertical gap are chained
 * after it. The content lambda runs in RowScope and becomes the inner Row's content directly, so
 * children can use weight. Children are centred vertically inside 15dp of padding.
 */
@Composable
fun SettingCard(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
        shape = MaterialTheme.shapes.medium,
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier
                .padding(15.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/**
 * Every value arrives as a parameter and every change leaves through a callback, so nothing on
 * screen changes until the caller passes new values back. topListTab indexes stationTabs directly,
 * so it must be 0 or 1, or the lookup throws IndexOutOfBoundsException.
 */
@Composable
fun SettingsScreen(
    version: String,
    topListTab: Int,
    onTabSelected: (Int) -> Unit,
    showTrainsGone: Boolean,
    onShowTrainsGoneChange: (Boolean) -> Unit,
    selectedLanguage: String,
    onLanguageChange: (String) -> Unit,
    darkModePreference: DarkModePreference,
    onDarkModePreferenceChange: (DarkModePreference) -> Unit,
    onRemoveAds: () -> Unit,
    adFree: Boolean,
    onShowLicenses: () -> Unit,
) {
    // List position is the tab index. Departure is 0 and arrival is 1, and this is the index
    // onTabSelected receives.
    val stationTabs = listOf(
        stringResource(R.string.departure),
        stringResource(R.string.arrival),
    )

    // verticalScroll comes before both padding calls, so the scaffold insets and the 16dp/8dp
    // margins belong to the scrolling content and move with it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // General (top list tab, trains gone, language)
            CategoryHeader(stringResource(R.string.pref_header_general))
            SettingCard {
                Column {
                    Text(
                        text = stringResource(R.string.pref_tab_desc),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // remember is keyed to this place in the composition, so each dropdown below
                    // has its own open flag even though all three are named expanded. It is not
                    // saved across configuration changes, so an open menu closes after, for
                    // example, a rotation.
                    val expanded = remember { mutableStateOf(false) }
                    Box {
                        OutlinedButton(
                            onClick = { expanded.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(text = stationTabs[topListTab])
                        }
                        // Dismissing only closes the menu. Picking an item reports its index, then
                        // closes.
                        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                            stationTabs.forEachIndexed { idx, label ->
                                DropdownMenuItem(
                                    text = { Text(label) },
                                    onClick = {
                                        onTabSelected(idx)
                                        expanded.value = false
                                    },
                                )
                            }
                        }
                    }
                }
            }
            SettingCard {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) takes the width the Switch leaves over, which pushes the Switch
                    // to the end of the row.
                    Text(stringResource(R.string.show_trains_have_gone), modifier = Modifier.weight(1f))
                    // The switch does not flip itself. checked always shows the parameter, so a
                    // toggle appears only once the caller sends the new value back.
                    Switch(
                        checked = showTrainsGone,
                        onCheckedChange = onShowTrainsGoneChange,
                    )
                }
            }
            SettingCard {
                Column {
                    Text(
                        text = stringResource(R.string.pref_language),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    val expanded = remember { mutableStateOf(false) }
                    // The first entry pairs the tag shown with the system label. The other labels
                    // are fixed native names rather than resources, so each language reads the
                    // same in every locale. The list is rebuilt on each recomposition.
                    val languages = listOf("" to stringResource(R.string.pref_language_system), "pl" to "Polski", "cs" to "Čeština", "de" to "Deutsch", "en" to "English", "uk" to "Українська")
                    // A tag that is in the list shows its label, so "de" shows "Deutsch". Any
                    // other value, for example "fr", falls back to the system label.
                    val selectedLabel = languages.find { it.first == selectedLanguage }?.second ?: stringResource(R.string.pref_language_system)
                    Box {
                        OutlinedButton(
                            onClick = { expanded.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(text = selectedLabel)
                        }
                        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                            // The tag is passed to onLanguageChange as it stands, then the menu
                            // closes.
                            languages.forEach { (tag, label) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = { onLanguageChange(tag); expanded.value = false })
                            }
                        }
                    }
                }
            }

            // Other (dark mode + ads)
            CategoryHeader(stringResource(R.string.other))
            SettingCard {
                Column {
                    Text(
                        text = stringResource(R.string.dark_mode),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    val expanded = remember { mutableStateOf(false) }
                    // The order of the pairs sets the menu order: system, dark, light.
                    val modes = listOf(
                        DarkModePreference.SYSTEM to stringResource(R.string.dark_mode_system),
                        DarkModePreference.DARK to stringResource(R.string.dark_mode_dark),
                        DarkModePreference.LIGHT to stringResource(R.string.dark_mode_light),
                    )
                    // Any of the three listed preferences finds its label here. Only a value not
                    // in modes falls back to the system label.
                    val selectedModeLabel = modes.find { it.first == darkModePreference }?.second ?: stringResource(R.string.dark_mode_system)
                    Box {
                        OutlinedButton(
                            onClick = { expanded.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(text = selectedModeLabel)
                        }
                        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                            modes.forEach { (mode, label) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = { onDarkModePreferenceChange(mode); expanded.value = false })
                            }
                        }
                    }
                }
            }
            // adFree chooses between a plain card showing the ads_removed text and a button that
            // calls onRemoveAds.
            if (adFree) {
                SettingCard(modifier = Modifier.clickable { }) {
                    Text(text = stringResource(R.string.ads_removed))
                }
            } else {
                // align(CenterHorizontally) comes from the enclosing Column's scope. The 250dp
                // width and 15dp padding match the licences button below.
                Button(
                    onClick = onRemoveAds,
                    modifier = Modifier
                        .padding(vertical = 15.dp)
                        .align(Alignment.CenterHorizontally)
                        .width(250.dp),
                ) {
                    Text(text = stringResource(R.string.remove_ads_pay_pal), textAlign = TextAlign.Center)
                }
            }

            // Information (version + licenses)
            CategoryHeader(stringResource(R.string.pref_information))
            SettingCard {
                Text(text = stringResource(R.string.app_name))
            }
            SettingCard {
                Column {
                    Text(
                        text = stringResource(R.string.version),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The version is shown with a "v" in front, so "1.2" becomes "v1.2".
                    Text(
                        text = "v$version",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // onShowLicenses is passed through unchanged from SettingsScreenHost, so the caller
            // decides what showing licences means.
            Button(
                onClick = onShowLicenses,
                modifier = Modifier
                    .padding(vertical = 15.dp)
                    .align(Alignment.CenterHorizontally)
                    .width(250.dp),
            ) {
                Text(text = stringResource(R.string.licenses), textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * The default viewModel() call returns the SettingsViewModel scoped to the nearest
 * ViewModelStoreOwner, so recompositions reuse the same instance and its state.
 */
@Composable
fun SettingsScreenHost(
    onShowLicenses: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    // collectAsState turns each uiState emission into Compose state. Reading it through the
    // delegate recomposes SettingsScreen whenever a setter changes the state.
    val uiState by viewModel.uiState.collectAsState()
    // The current Context is captured here because onRemoveAds needs one to build an explicit
    // Intent for PayActivity and start it on each tap.
    val context = LocalContext.current
    SettingsScreen(
        version = uiState.version,
        topListTab = uiState.activeTab,
        onTabSelected = viewModel::setActiveTab,
        showTrainsGone = uiState.showTrainsGone,
        onShowTrainsGoneChange = viewModel::setShowTrainsGone,
        selectedLanguage = uiState.selectedLanguage,
        onLanguageChange = viewModel::setLanguage,
        darkModePreference = uiState.darkModePreference,
        onDarkModePreferenceChange = viewModel::setDarkModePreference,
        onRemoveAds = { context.startActivity(Intent(context, PayActivity::class.java)) },
        adFree = uiState.adFree,
        onShowLicenses = onShowLicenses,
    )
}
