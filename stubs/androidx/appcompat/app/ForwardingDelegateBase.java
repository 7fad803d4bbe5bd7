/*
 * Stand-in for package access to AppCompat's AppCompatDelegate, which can only be extended from
 * its own package: this adds nothing but a public constructor that the app's delegate wrapper
 * (ui.base.LocaleDelegate) can call.
 */
package androidx.appcompat.app;

public abstract class ForwardingDelegateBase extends AppCompatDelegate {
    protected ForwardingDelegateBase() {
    }
}
