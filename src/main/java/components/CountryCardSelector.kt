/*
 * Keeps the marked country in local Compose state, filled once from CountryPrefs, and draws one
 * equal-width card per Country entry with the marked one bordered and tinted. A tap updates the
 * local state first and then calls the callback; the selector itself writes nothing.
 */
package components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.model.Country
import app.settings.CountryPrefs
import lsk.rl.delaypkp.R

/**
 * One card per country, the saved one marked. Tapping another card, while [isEnabled], marks it
 * and hands it to [onCountrySelected], which saves it.
 */
@Composable
fun CountryCardSelector(
    isEnabled: Boolean,
    onCountrySelected: (Country) -> Unit
) {
    val context = LocalContext.current
    // Starts null, so no card is marked until the saved country loads; a tap made before that is
    // overwritten by the loaded value.
    var current by remember { mutableStateOf<Country?>(null) }
    // Keyed on Unit, so the load runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        current = CountryPrefs.loadCountry(context)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Country.entries.forEach { country ->
            val isSelected = country == current
            Card(
                onClick = {
                    if (country != current) {
                        current = country
                        onCountrySelected(country)
                    }
                },
                enabled = isEnabled,
                modifier = Modifier.weight(1f),
                border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                // CZ gets its own label and every other entry the PL one.
                Text(
                    text = stringResource(if (country == Country.CZ) R.string.country_cz else R.string.country_pl),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
