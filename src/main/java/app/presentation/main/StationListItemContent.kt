/*
 * Renders one station row in a lazy list: the station name in the space left over, followed by a
 * trend indicator when one exists for the station's id. A tap sends the index to onItemClick and a
 * long press sends it to onItemLongClick. Trends are read from the MainUiState passed in at
 * construction.
 */
package app.presentation.main

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.model.StationInfo

/**
 * Row of a station in the station list.
 *
 * Renders the station name with an optional trend indicator.
 * Stations without a name are skipped.
 */
@Suppress("FunctionName")
class StationListItemContent(
    private val items: List<StationInfo>,
    private val onItemLongClick: (Int) -> Unit,
    private val onItemClick: (Int) -> Unit,
    private val state: MainUiState
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, index: Int) {
        val name = items[index].name
        // A null name emits nothing for this index, so that station gets no row and cannot be
        // clicked.
        if (name == null) return
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = {
                        onItemLongClick(index)
                    },
                    onClick = { onItemClick(index) },
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width the indicator leaves, and the name is
            // centered in that space.
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            // The lookup uses the station id, so a station with no entry in stationTrends shows
            // only its name.
            val trend = state.stationTrends[items[index].id]
            if (trend != null) {
                TrendIndicator(trend)
            }
        }
    }
}
