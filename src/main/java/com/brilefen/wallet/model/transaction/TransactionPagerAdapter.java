package com.brilefen.wallet.model.transaction;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brilefen.wallet.api.db.table.QWToken;

/**
 * The tabs of an account's or a token's transactions: all, sent and received, one list page each.
 * Without a token the amounts are in the account's own coin.
 */
public class TransactionPagerAdapter extends FragmentStatePagerAdapter {

    public final String[] titles;
    public final QWToken token;

    public TransactionPagerAdapter(@NonNull FragmentManager fm, String[] titles) {
        this(fm, titles, null);
    }

    public TransactionPagerAdapter(@NonNull FragmentManager fm, String[] titles, QWToken token) {
        super(fm);
        this.titles = titles;
        this.token = token;
    }

    @Override
    public int getCount() {
        // Null titles give no pages, so getPageTitle is never asked for one.
        return titles == null ? 0 : titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is the fragment's filter index, so titles must be in the order all, sent,
        // received.
        return TransactionListFragment.newInstance(position, token);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
