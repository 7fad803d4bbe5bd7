package app.callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import app.logging.AppLogger

/**
 * The activity-result callback a screen registers; it logs the result with the screen it came to.
 */
class FragmentResultCallback(private val fragment: Fragment, private val requestCode: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        AppLogger.log("$fragment result $requestCode: ${result.resultCode}")
    }
}
