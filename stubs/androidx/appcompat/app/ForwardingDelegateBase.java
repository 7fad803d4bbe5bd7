/*
 * Stand-in for the package access that the shrunk app's own delegate wrapper had: AppCompat's
 * AppCompatDelegate can only be extended from its own package, so this adds nothing but a public
 * constructor that the wrapper (f.u_2) can call.
 */
package androidx.appcompat.app;

public abstract class ForwardingDelegateBase extends AppCompatDelegate {
    protected ForwardingDelegateBase() {
    }
}
