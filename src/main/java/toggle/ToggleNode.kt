/*
 * Adds toggle behaviour to a clickable modifier node: a click passes the negation of the stored
 * checked flag to the stored callback, and semantics report that flag as a ToggleableState. After
 * creation, update() stores fresh arguments, then hands onClick to the superclass.
 */
package toggle

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState

internal class ToggleNode(
    checked: Boolean,
    interactionSource: MutableInteractionSource,
    indication: Indication?,
    enabled: Boolean,
    role: Role?,
    onCheckedChange: (Boolean) -> Unit
) : ClickableNode(
    interactionSource,
    indication,
    enabled,
    null,
    role,
    { onCheckedChange(!checked) }
) {
    private var checked: Boolean = checked
    private var onCheckedChange: (Boolean) -> Unit = onCheckedChange

    // Reads the current state, so it stays valid after update()
    private val onClick: () -> Unit = { this.onCheckedChange(!this.checked) }

    override fun SemanticsPropertyReceiver.applyAdditionalSemantics() {
        toggleableState = ToggleableState(checked)
    }

    fun update(
        checked: Boolean,
        interactionSource: MutableInteractionSource,
        indication: Indication?,
        enabled: Boolean,
        role: Role?,
        onCheckedChange: (Boolean) -> Unit
    ) {
        // applyAdditionalSemantics reads checked, so semantics are re-requested only when the flag
        // actually changes.
        if (this.checked != checked) {
            this.checked = checked
            invalidateSemantics()
        }
        this.onCheckedChange = onCheckedChange
        // onClick reads the fields at call time, replacing the constructor handler, which captured
        // the initial arguments.
        super.update(
            interactionSource,
            indication,
            enabled,
            null,
            role,
            onClick
        )
    }
}
