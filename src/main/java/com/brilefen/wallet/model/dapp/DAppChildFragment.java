/*
 * Base for fragments hosted inside DappStoreFragment that show one DApp list. It supplies the
 * shared layout, reads its position from the arguments, and keeps itself registered on the RxBus
 * from onCreate to onDestroy.
 */
package com.brilefen.wallet.model.dapp;

import android.os.Bundle;

import com.brilefen.wallet.base.BaseFragment;
import com.brilefen.wallet.model.main.DappStoreFragment;
import com.brilefen.wallet.rx.RxBus;
import com.selmedex.qpocket.R;

public abstract class DAppChildFragment extends BaseFragment {

    public DappStoreFragment getParentDappStore() {
        // Casts the parent, so this fragment must be attached under a DappStoreFragment.
        return (DappStoreFragment) getParentFragment();
    }

    public int getDappPosition() {
        // Requires arguments containing "dapp_position"; getInt returns 0 if the key is absent.
        return getArguments().getInt("dapp_position");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dapp_child;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    public abstract void loadData();

    public abstract void setKeyword(String keyword);

    public abstract void reload();

    public abstract boolean isDataLoaded();
}
