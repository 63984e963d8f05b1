/*
 * Base fragment that forwards lifecycle, visibility, result, animation and back-press handling to
 * a FragmentDelegate. It adds the same layout inflation and page analytics as the plain base
 * fragment. Each lifecycle override calls both the Fragment superclass and the delegate. The
 * superclass runs first for attach, create, activity-created, pause, resume, hidden change, state
 * saving and visibility hint. The delegate runs first for destroy and destroy-view. Page start and
 * end use only the title resource text; there is no separate page name.
 */
package com.brilefen.wallet.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tendcloud.tenddata.TCAgent;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import unnamed.AnalyticsTracker;
import unnamed.FragmentDelegate;
import unnamed.FragmentSupport;
import unnamed.Logger;

public abstract class SupportBaseFragment extends Fragment implements FragmentSupport {

    public View rootView;

    public Context context = null;

    public FragmentActivity activity;

    /**
     * Built with this fragment when the fragment is constructed, so it exists before any callback
     * forwards to it; one delegate serves the fragment for its whole life.
     */
    public final FragmentDelegate delegate = new FragmentDelegate(this);

    @Override
    public boolean isBackHandled() {
        return delegate.isBackHandled();
    }

    @Override
    public FragmentAnimator createFragmentAnimator() {
        return delegate.createFragmentAnimator();
    }

    @Override
    public FragmentDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    final public boolean isPageVisible() {
        return delegate.isPageVisible();
    }

    @Override
    public void deliverBundle(Bundle bundle) {
        delegate.deliverBundle(bundle);
    }

    @Override
    public void notifyVisible() {
        delegate.notifyVisible();
    }

    @Override
    public void initLazily(@Nullable Bundle bundle) {
        delegate.initLazily(bundle);
    }

    @Override
    public void notifyInvisible() {
        delegate.notifyInvisible();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        delegate.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
        // Read from the delegate after delegate.onAttach has run, so it reflects what that call
        // stored.
        this.activity = delegate.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("name (%s.java:0)", getClass().getSimpleName());
        // context holds the host activity from here until onDestroy clears it.
        context = getActivity();
        // Runs after super.onCreate has restored fragment state and after context is set.
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The animation comes entirely from the delegate; the superclass implementation is not
        // called.
        return delegate.onCreateAnimation(transit, enter, nextAnim);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        if (layoutId != 0) {
            // A null parent means the root element's layout_ attributes are not resolved against
            // the container; a layout id of 0 falls back to the Fragment default.
            rootView = inflater.inflate(layoutId, null);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        initView(savedInstanceState, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Delegate teardown runs before the superclass destroy; context is cleared last.
        delegate.onDestroy();
        super.onDestroy();
        context = null;
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
        // A title resource of 0 gives an empty name, and no analytics call is made.
        String pageName = getPageTitle2();
        if (!TextUtils.isEmpty(pageName)) {
            TCAgent.onPageEnd(requireContext(), pageName);
            AnalyticsTracker.onPageEnd(pageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
        String pageName = getPageTitle2();
        if (!TextUtils.isEmpty(pageName)) {
            TCAgent.onPageStart(requireContext(), pageName);
            AnalyticsTracker.onPageStart(pageName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    public final String getPageTitle2() {
        // Same rule as getPageTitle in the other base classes: resource 0 yields an empty string.
        return getTitleRes() == 0 ? "" : getResources().getString(getTitleRes());
    }

    /**
     * the layout resId of Fragment
     */
    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState, View rootView);

    public abstract int getTitleRes();
}
