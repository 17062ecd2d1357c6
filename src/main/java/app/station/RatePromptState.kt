/*
 * Each state is a single object, so the when in StationScreenHost compares with is and covers all
 * four states without an else branch.
 */
package app.station

/**
 * What the station board asks of the user after a load: [Hidden] shows the message banner,
 * [Show] the store's review dialog. [Empty] is the state before any load, [None] the state after
 * a prompt was handled.
 */
sealed class RatePromptState {
    object Empty : RatePromptState()
    object Hidden : RatePromptState()
    object Show : RatePromptState()
    object None : RatePromptState()
}
