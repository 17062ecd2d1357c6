/*
 * A Compose modifier node for a click target. A delegated pointer-input node turns taps into
 * onClick calls, and the semantics block offers the same action to accessibility with its label,
 * role and disabled state. All settings live in mutable fields that update rewrites, so the node
 * is reused rather than rebuilt when its arguments change.
 */
package toggle

import androidx.compose.foundation.Indication
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role

/**
 * A node that calls onClick when it is tapped while enabled, and shows the click, its label and
 * role in semantics. Subclasses add their own semantics in [applyAdditionalSemantics].
 * The interaction source and indication are kept for [update]; no indication is drawn.
 */
internal open class ClickableNode(
    private var interactionSource: MutableInteractionSource,
    private var indication: Indication?,
    private var enabled: Boolean,
    private var onClickLabel: String?,
    private var role: Role?,
    private var onClick: () -> Unit
) : DelegatingNode(), SemanticsModifierNode {

    init {
        // The tap handler reads enabled and onClick from the fields on every tap, so values set by
        // update apply at once without restarting gesture detection.
        delegate(SuspendingPointerInputModifierNode {
            detectTapGestures(onTap = {
                if (this@ClickableNode.enabled) this@ClickableNode.onClick()
            })
        })
    }

    /**
     * The semantics of child nodes merge into this node, so it reads as one element.
     */
    override val shouldMergeDescendantSemantics: Boolean
        get() = true

    open fun SemanticsPropertyReceiver.applyAdditionalSemantics() {}

    override fun SemanticsPropertyReceiver.applySemantics() {
        this@ClickableNode.role?.let { role = it }
        onClick(label = onClickLabel) {
            this@ClickableNode.onClick()
            true
        }
        // disabled only marks the node; the click action above stays listed either way.
        if (!enabled) disabled()
        applyAdditionalSemantics()
    }

    /**
     * Semantics are invalidated only when what they show changes; a new onClick is read at the
     * next click.
     */
    fun update(
        interactionSource: MutableInteractionSource,
        indication: Indication?,
        enabled: Boolean,
        onClickLabel: String?,
        role: Role?,
        onClick: () -> Unit
    ) {
        // Compared before the fields are overwritten. Changes to interactionSource, indication or
        // onClick never trigger invalidation.
        val semanticsChanged =
            this.enabled != enabled || this.onClickLabel != onClickLabel || this.role != role
        this.interactionSource = interactionSource
        this.indication = indication
        this.enabled = enabled
        this.onClickLabel = onClickLabel
        this.role = role
        this.onClick = onClick
        if (semanticsChanged) invalidateSemantics()
    }
}
