/*
 * Adds nothing to BaseActivity; subclasses still supply createBinding for T.
 */
package ui.base

import androidx.viewbinding.ViewBinding

abstract class SimpleBaseActivity<T: ViewBinding> : BaseActivity<T>()
