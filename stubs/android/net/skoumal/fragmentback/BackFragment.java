// Stand-in for the BackFragment interface of net.skoumal.fragmentback, which no registry serves
// here. MainActivity hands each back press to the shown fragment through it.
package net.skoumal.fragmentback;

public interface BackFragment {

    /** Returns true when the fragment used the press, false to let the activity handle it. */
    boolean onBackPressed();

    int getBackPriority();
}
