/*
 * Base for fragments that defer their first data load until the host activity exists and the
 * fragment is visible, then load only once. onActivityCreated marks the view ready and calls
 * initData. setUserVisibleHint records visibility and calls loadIfVisible or onHidden. onResume
 * replays a true hint, so a fragment that became visible before its activity was created still
 * loads.
 */
package com.evsalio.lequan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends Fragment {

    protected Context context;
    protected View rootView;
    protected boolean userVisible;
    private boolean viewCreated;
    private boolean loadPending = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            loadIfVisible();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first created view is kept and returned again whenever the view is recreated, so
        // createView runs once per instance.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    // Loads data only once, after the view exists and the fragment is visible
    protected void loadIfVisible() {
        if (viewCreated && userVisible && loadPending) {
            loadData();
            // Cleared after the load so later visibility changes do not load again.
            loadPending = false;
        }
    }

    protected abstract void initData();

    protected abstract void loadData();

    protected abstract void onHidden();
}
