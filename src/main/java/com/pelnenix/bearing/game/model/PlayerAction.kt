package com.pelnenix.bearing.game.model

/** An action of the player that the gamification counts. */
class PlayerAction {
    /**
     * Broadcast by name, so renaming a constant changes the extra that receivers see.
     */
    enum class TriggerName { SOCIAL_SHARE }
}
