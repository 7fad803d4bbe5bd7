/*
 * Base fragment that returns its lazily built binding root as its view and keeps the host
 * activity, typed as D, from onAttach until onDetach. Its toString returns describe() from
 * Describable.
 */
package ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<D: BaseActivity<out ViewBinding>, T: ViewBinding> :
        Fragment(), Describable {
    /**
     * Null before onAttach and after onDetach, so callers outside that window must handle null.
     */
    protected var hostActivity: D? = null

    /**
     * Created once per fragment instance, so every onCreateView call returns this same root view.
     */
    val binding: T by lazy { createBinding() }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is kept as the host of type D until onDetach clears it.
        hostActivity = context as D
    }

    final override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    final override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return binding.root
    }

    protected abstract fun createBinding(): T

    /**
     * Fragment descriptions in logs and debug output come from the subclass's describe().
     */
    final override fun toString(): String {
        return describe()
    }
}
