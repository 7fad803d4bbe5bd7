package app.anim

import android.animation.TimeInterpolator

/**
 * Maps every point of an animation to its start, so a run with it puts the animated value back to
 * where it began.
 */
class ResetInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float) = 0f
}
