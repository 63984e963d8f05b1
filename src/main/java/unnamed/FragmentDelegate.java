/*
 * Works out whether a fragment is really on screen. That takes four conditions at once: the
 * fragment is added, not hidden, has its user-visible hint set, and any FragmentSupport parent is
 * itself visible. The fragment must forward its lifecycle, hidden and hint callbacks here. Each
 * change goes through dispatchVisible, which runs initLazily on the first show of each view, then
 * notifyVisible or notifyInvisible, and passes the same change down to child pages. The hidden
 * flag is saved under KEY_HIDDEN and re-applied in onCreate.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Does the work behind FragmentSupport: follows the fragment's lifecycle, hidden state and user
 * visible hint to tell it when it becomes visible or invisible (and when to start lazily), passes
 * back presses and visibility on to child fragments, and restores the hidden state after the
 * process is recreated.
 */
public class FragmentDelegate {

    private static final String KEY_HIDDEN = "fragment_delegate_hidden";

    private final Fragment fragment;
    private final FragmentSupport support;
    private FragmentActivity activity;
    private FragmentAnimator animator;
    /**
     * The last state sent to the hooks. dispatchVisible acts only when this changes, so repeated
     * calls never notify twice.
     */
    private boolean visible;
    /**
     * Reset in onDestroyView, so initLazily runs again on the first show of every new view.
     */
    private boolean firstVisible = true;
    /**
     * Passed to initLazily. onActivityCreated replaces it only with a non-null bundle, so a bundle
     * kept from onCreate survives a null there.
     */
    private Bundle savedState;

    public <T extends Fragment & FragmentSupport> FragmentDelegate(T fragment) {
        this.fragment = fragment;
        this.support = fragment;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    // lifecycle

    public void onAttach(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must be a FragmentActivity");
        }
        this.activity = (FragmentActivity) activity;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        animator = support.createFragmentAnimator();
        // On recreation a show or hide transaction brings back the saved hidden state;
        // commitAllowingStateLoss keeps it from failing when the state is already saved.
        if (savedInstanceState != null) {
            FragmentManager manager = fragment.getFragmentManager();
            if (manager != null) {
                if (savedInstanceState.getBoolean(KEY_HIDDEN)) {
                    manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                } else {
                    manager.beginTransaction().show(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        if (shouldBeVisible()) {
            dispatchVisible(true);
        }
    }

    public void onResume() {
        if (!visible && shouldBeVisible()) {
            dispatchVisible(true);
        }
    }

    public void onPause() {
        if (visible) {
            dispatchVisible(false);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        // Before the fragment is resumed, a change is left for onResume to pick up through
        // shouldBeVisible.
        if (fragment.isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint change counts only for a resumed fragment that is shown, and only when it differs
        // from the current state.
        if (fragment.isResumed() && !fragment.isHidden()) {
            if (isVisibleToUser != visible) {
                dispatchVisible(isVisibleToUser);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_HIDDEN, fragment.isHidden());
    }

    public void onDestroyView() {
        firstVisible = true;
        visible = false;
    }

    public void onDestroy() {
        activity = null;
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // An explicit nextAnim wins. Without one, the animator's enter or exit id is used, and an
        // id of 0 means no animation, so null is returned.
        if (nextAnim != 0 || animator == null) {
            return nextAnim != 0 ? AnimationUtils.loadAnimation(fragment.getContext(), nextAnim) : null;
        }
        int anim = enter ? animator.getEnter() : animator.getExit();
        return anim != 0 ? AnimationUtils.loadAnimation(fragment.getContext(), anim) : null;
    }

    // visibility

    private boolean shouldBeVisible() {
        Fragment parent = fragment.getParentFragment();
        // No parent, or a parent that is not a FragmentSupport, counts as visible.
        boolean parentVisible = !(parent instanceof FragmentSupport) || ((FragmentSupport) parent).isPageVisible();
        return parentVisible && fragment.isAdded() && !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    private void dispatchVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            if (firstVisible) {
                firstVisible = false;
                support.initLazily(savedState);
            }
            support.notifyVisible();
        } else {
            support.notifyInvisible();
        }
        // getChildFragmentManager needs the fragment to be attached, so children are reached only
        // while it is added.
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                // Only children that could themselves be seen get the change. Each one applies its
                // own no-change check and passes the change on to its own children.
                if (child instanceof FragmentSupport && !child.isHidden() && child.getUserVisibleHint()) {
                    ((FragmentSupport) child).getSupportDelegate().dispatchVisible(visible);
                }
            }
        }
    }

    public boolean isPageVisible() {
        return visible;
    }

    // defaults of the FragmentSupport hooks

    /**
     * A visible child fragment gets the back press first.
     */
    public boolean isBackHandled() {
        if (!fragment.isAdded()) {
            return false;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            // Stops at the first visible child that handles the press; that child's isBackHandled
            // may in turn ask its own children.
            if (child instanceof FragmentSupport && ((FragmentSupport) child).isPageVisible()
                    && ((FragmentSupport) child).isBackHandled()) {
                return true;
            }
        }
        return false;
    }

    public FragmentAnimator createFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void deliverBundle(Bundle bundle) {
        Bundle arguments = fragment.getArguments();
        // The bundle is merged into the existing arguments; with no arguments or a null bundle
        // nothing changes.
        if (arguments != null && bundle != null) {
            arguments.putAll(bundle);
        }
    }

    public void notifyVisible() {
        // a hook: the fragment overrides it to refresh what it shows
    }

    public void initLazily(@Nullable Bundle bundle) {
        // a hook: the fragment overrides it to load its data on first sight
    }

    /**
     * Leaving a page closes the soft keyboard it may have opened.
     */
    public void notifyInvisible() {
        View view = fragment.getView();
        // activity is cleared in onDestroy, so a call after that does nothing.
        if (view != null && activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * A result given to the fragment reaches it as an activity result.
     */
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // The result is delivered with an empty Intent even when data is null.
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        fragment.onActivityResult(requestCode, resultCode, intent);
    }
}
