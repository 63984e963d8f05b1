/*
 * Base for child pages hosted in a WealthStoreFragment: subclasses share one list layout and
 * implement refresh, which FragmentHandler calls for any message it handles.
 */
package com.brilefen.wallet.model.wealth;

import android.os.Handler;
import android.os.Message;

import com.brilefen.wallet.base.BaseFragment;
import com.selmedex.qpocket.R;

import java.lang.ref.SoftReference;

public abstract class WealthChildFragment extends BaseFragment {
    public FragmentHandler handler;

    /**
     * Casts the parent directly, so the fragment must be hosted by a WealthStoreFragment for this
     * to succeed.
     */
    public WealthStoreFragment getStoreFragment() {
        return (WealthStoreFragment) getParentFragment();
    }

    public abstract void refresh();

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wealth_list_layout;
    }


    public static class FragmentHandler extends Handler {
        /**
         * A soft reference keeps queued messages from holding the fragment alive; once the
         * reference is cleared, messages are ignored.
         */
        public SoftReference<WealthChildFragment> fragmentRef;

        public FragmentHandler(WealthChildFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().refresh();
            }
        }
    }

}
