/*
 * Shows one filtered tab of a public sale's transactions. Its position comes from the arguments,
 * and the list uses TransactionListFragment's RecordAdapter. It observes the page LiveData of a
 * PublicSaleDetailViewModel scoped to the host activity, so sibling tabs that use the same owner
 * share one page and each filters it again on every change. Tapping a row opens
 * TransactionPublicDetailCostActivity for that transaction.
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

import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModel;
import com.selmedex.qpocket.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TransactionPage;

/**
 * One tab of a public sale's transactions: all (position 0), purchases (1) or transfers (2), from
 * the page the sale screen's view model holds.
 */
public class PublicTokenTransactionFragment extends Fragment {

    private static final String KEY_POSITION = "key_position";
    private static final String KEY_ADDRESS = "key_address";

    private int position;
    private TransactionListFragment.RecordAdapter adapter;

    public static PublicTokenTransactionFragment newInstance(int position, String tokenAddress) {
        PublicTokenTransactionFragment fragment = new PublicTokenTransactionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putString(KEY_ADDRESS, tokenAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments position stays 0 and the tab shows every transaction.
            position = getArguments().getInt(KEY_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_transaction_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TransactionListFragment.RecordAdapter(null);
        // The cast holds because showPage only adds QWPublicTokenTransaction items to the adapter.
        adapter.setOnItemClickListener((a, view, itemPosition) -> TransactionPublicDetailCostActivity.start(
                requireActivity(), (QWPublicTokenTransaction) adapter.getItem(itemPosition)));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity so every tab gets the same instance. NewInstanceFactory requires
        // PublicSaleDetailViewModel to have a no-argument constructor.
        PublicSaleDetailViewModel viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(PublicSaleDetailViewModel.class);
        // Tied to the view's lifecycle, so observing stops with the view, whose adapter is rebuilt
        // in onCreateView.
        viewModel.getPageLiveData().observe(getViewLifecycleOwner(), this::showPage);
    }

    private void showPage(TransactionPage page) {
        // The shown list is rebuilt on each update; a null page clears the tab.
        List<QWTransaction> shown = new ArrayList<>();
        if (page != null) {
            for (QWPublicTokenTransaction transaction : page.getItems()) {
                // The literals are compared with equals, so a null direction appears only in the
                // all tab. Any position above 2 shows nothing.
                if (position == 0
                        || (position == 1 && "buy".equals(transaction.getDirection()))
                        || (position == 2 && "send".equals(transaction.getDirection()))) {
                    shown.add(transaction);
                }
            }
        }
        adapter.setList(shown);
    }
}
