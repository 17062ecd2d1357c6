/*
 * Renders one entry of a string list as a full-width, centered text row that passes its own index
 * to onItemClick when tapped.
 */
package app.presentation.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
class SimpleItemContent(
    private val items: List<String>,
    private val onItemClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope, index: Int) {
        // Indexes the list directly, so index must lie within items or this throws.
        val name = items[index]
        // Because clickable comes before padding, the padded area also responds to taps.
        Text(
            text = name,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClick(index) }
                .padding(8.dp),
            textAlign = TextAlign.Center
        )
    }
}
