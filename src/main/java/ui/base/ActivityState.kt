package ui.base

import java.util.Locale

/**
 * What an activity keeps between its callbacks: the locale it last ran with (the current one when
 * it is made) and its wrapped delegate.
 */
class ActivityState(val kind: Int) {
    var locale: Any? = Locale.getDefault()
    var delegate: Any? = null
}
