/*
 * Lists one tab's transactions from the page that the hosting activity's shared
 * TransactionViewModel publishes. newInstance stores the tab position and token in the arguments,
 * and onCreate reads them back. onCreateView builds the list and its adapter, then onViewCreated
 * subscribes to the page, so each update is filtered by position and handed to the adapter. All
 * tabs of one activity observe the same view model instance, so each receives the same page and
 * keeps only its own subset.
 */
package com.brilefen.wallet.model.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TransactionPage;

/**
 * One tab of the transaction pager: the transactions of the page the screen's view model holds,
 * all of them (position 0), only the sent ones (1) or only the received ones (2).
 */
public class TransactionListFragment extends Fragment {

    private static final String KEY_POSITION = "key_position";
    private static final String KEY_TOKEN = "key_token";

    /**
     * Tab index from the arguments. It stays 0 (all transactions) when the fragment was created
     * without arguments.
     */
    private int position;
    /**
     * Token whose unit the amounts are shown in. It is null when the pager has none, and then the
     * row formatter falls back to the transaction's own token or its account's coin.
     */
    private QWToken token;
    private RecordAdapter adapter;

    /**
     * Arguments, not constructor fields, carry the position and token, so they come back when the
     * system recreates the fragment.
     */
    public static TransactionListFragment newInstance(int position, QWToken token) {
        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(KEY_POSITION);
            token = getArguments().getParcelable(KEY_TOKEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_transaction_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Created here, before onViewCreated starts observing, so showPage always finds an
        // adapter.
        adapter = new RecordAdapter(token);
        // A tap hands the tapped transaction and this tab's token, which may be null, to the
        // detail screen.
        adapter.setOnItemClickListener((a, view, itemPosition) ->
                TransactionDetailCostActivity.start(requireActivity(), adapter.getItem(itemPosition), token));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity with a plain NewInstanceFactory, so sibling tabs share one
        // instance instead of each creating its own.
        TransactionViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(TransactionViewModel.class);
        // Tied to the view lifecycle, so the observer goes away with the list view rather than
        // with the fragment.
        viewModel.transactionPage().observe(getViewLifecycleOwner(), this::showPage);
    }

    /**
     * Builds a fresh list on every update. A null page gives an empty list, and a position other
     * than 0, 1 or 2 matches nothing. For example, a page with two send transactions and one
     * receive transaction shows three rows on tab 0, two on tab 1 and one on tab 2.
     */
    private void showPage(TransactionPage page) {
        List<QWTransaction> shown = new ArrayList<>();
        if (page != null) {
            for (QWTransaction transaction : page.getTransactions()) {
                if (position == 0
                        || (position == 1 && "send".equals(transaction.getDirection()))
                        || (position == 2 && "receive".equals(transaction.getDirection()))) {
                    shown.add(transaction);
                }
            }
        }
        adapter.setList(shown);
    }

    /**
     * Binds each transaction to a row through TransactionRowFormatter and uses the tab's token for
     * the amount unit.
     */
    static class RecordAdapter extends BaseQuickAdapter<QWTransaction, BaseViewHolder> {
        private final QWToken token;

        RecordAdapter(QWToken token) {
            super(R.layout.item_transaction_record, new ArrayList<>());
            this.token = token;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, QWTransaction item) {
            holder.setText(R.id.transaction_record_direction, TransactionRowFormatter.direction(getContext(), item));
            holder.setText(R.id.transaction_record_address, TransactionRowFormatter.counterparty(item));
            holder.setText(R.id.transaction_record_amount, TransactionRowFormatter.amount(item, token));
            holder.setText(R.id.transaction_record_time, TransactionRowFormatter.time(item));
            // The failed marker is hidden unless the status is exactly the string "false".
            holder.setGone(R.id.transaction_record_failed, !TransactionRowFormatter.failed(item));
        }
    }
}
