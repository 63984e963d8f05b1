package com.brilefen.wallet.model.main;

import android.os.Bundle;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.selmedex.qpocket.R;

import unnamed.ActivityInjector;

/**
 * Registered in the object graph, which hands it its view-model factory; nothing in the app opens
 * it yet.
 */
public class TokenListActivity extends BaseActivity {
    public MainWalletViewModelFactory viewModelFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory is injected before super.onCreate, as in MainActivity; the empty initData
        // never reads it.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_registered_only;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
