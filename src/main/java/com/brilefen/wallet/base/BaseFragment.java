/*
 * Base for plain fragments. It inflates the subclass layout and passes the root view to initView.
 * It keeps the host activity as a context between onCreate and onDestroy. It reports page start
 * and end to two analytics trackers on resume and pause. The name is pageName when set, otherwise
 * the title resource text; with neither, nothing is reported.
 */
package com.brilefen.wallet.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tendcloud.tenddata.TCAgent;

import unnamed.AnalyticsTracker;
import unnamed.Logger;

public abstract class BaseFragment extends Fragment {

    public View rootView;

    public Context activityContext = null;

    public String pageName;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("name (%s.java:0)", getClass().getSimpleName());
        // Captured once here and cleared in onDestroy, so activityContext is null before onCreate
        // and after onDestroy.
        activityContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId = getLayoutId();
        if (layoutId != 0) {
            // Inflated with a null parent, so the layout_ attributes on the layout's root element
            // are not resolved against the container.
            rootView = inflater.inflate(layoutId, null);
        } else {
            // With a layout id of 0 the Fragment default is used, which can be null, and initView
            // then receives null.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        initView(savedInstanceState, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(pageName)) {
            // requireContext() throws if the fragment has no context at this point.
            TCAgent.onPageEnd(requireContext(), pageName);
            AnalyticsTracker.onPageEnd(pageName);
        } else {
            String pageName = getPageTitle();
            if (!TextUtils.isEmpty(pageName)) {
                TCAgent.onPageEnd(requireContext(), pageName);
                AnalyticsTracker.onPageEnd(pageName);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pageName)) {
            TCAgent.onPageStart(requireContext(), pageName);
            AnalyticsTracker.onPageStart(pageName);
        } else {
            String pageName = getPageTitle();
            if (!TextUtils.isEmpty(pageName)) {
                TCAgent.onPageStart(requireContext(), pageName);
                AnalyticsTracker.onPageStart(pageName);
            }
        }
    }


    public final String getPageTitle() {
        return getTitleRes() == 0 ? "" : getResources().getString(getTitleRes());
    }

    /**
     * 布局文件id
     */
    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState, View rootView);

    public abstract int getTitleRes();
}
