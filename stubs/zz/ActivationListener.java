/*
 * Stand-in for the outside activation SDK (zz.*), which can't be had here.
 * Only the member that gm2010 calls. The stand-in never activates, so this is never called.
 */
package zz;

public interface ActivationListener {
    void onActivated();
}
