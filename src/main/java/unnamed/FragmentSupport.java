package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment whose visibility, lazy start, back handling and results are managed by a
 * FragmentDelegate.
 */
public interface FragmentSupport {
    /**
     * The delegate that drives this fragment's visibility, lazy start, back handling and results.
     */
    FragmentDelegate getSupportDelegate();

    /** Whether the fragment handled the back press itself. */
    boolean isBackHandled();

    FragmentAnimator createFragmentAnimator();

    boolean isPageVisible();

    void deliverBundle(Bundle bundle);

    /** The fragment became visible to the user. */
    void notifyVisible();

    /** The fragment is visible for the first time since its view was created. */
    void initLazily(@Nullable Bundle bundle);

    /** The fragment stopped being visible to the user. */
    void notifyInvisible();

    /**
     * Delivers the result of a screen started for a result; requestCode tells the requests apart.
     */
    void onResult(int requestCode, int resultCode, Bundle data);
}
