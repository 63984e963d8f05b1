/*
 * Shows the address book for one account type and lets the user pick, add or remove entries.
 * onCreate builds the view model from the injected factory, observes its list and loads the
 * entries for accountType. The list, top bar and accountType are set up in initData. Deleting and
 * adding go through the view model, which reloads the list and so calls showAddresses again.
 * Picking an entry ends the screen with its address as the result.
 */
package com.selmedex.qpocket.model.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.api.db.address.table.QWAddressBook;
import com.brilefen.wallet.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.book.viewmodel.AddressBookViewModel;
import com.selmedex.qpocket.model.book.viewmodel.AddressBookViewModelFactory;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityInjector;
import unnamed.ToastUtils;

/**
 * The saved addresses for one account type. A tapped entry is handed back to the caller as
 * "account_address" (request code 2017); a long press deletes it; the top bar adds one.
 */
public class AddressBookActivity extends BaseActivity {
    /**
     * Intent key for the account type; when it is absent initData falls back to 1.
     */
    public static final String EXTRA_TYPE = "key_account_type";
    /**
     * Callers match this code in onActivityResult to read the picked address.
     */
    public static final int REQUEST_CODE = 2017;

    public AddressBookViewModelFactory viewModelFactory;
    public AddressBookViewModel viewModel;

    public AddressAdapter adapter;
    public TextView emptyView;
    public int accountType;

    public static void start(Activity activity, int accountType) {
        Intent intent = new Intent(activity, AddressBookActivity.class);
        intent.putExtra(EXTRA_TYPE, accountType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so viewModelFactory is in place for the ViewModelProvider
        // below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(AddressBookViewModel.class);
        // The list is observed before the load starts, so the first result reaches showAddresses;
        // the observer is tied to this activity's lifecycle.
        viewModel.getAddresses().observe(this, this::showAddresses);
        // Uses accountType, which only initData assigns; if initData has not run yet the field is
        // still 0.
        viewModel.load(accountType);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        accountType = getIntent().getIntExtra(EXTRA_TYPE, 1);

        topBar.setTitle(R.string.address_book);
        topBar.setRightText(R.string.address_book_add);
        topBar.setRightTextClickListener(v -> showAddDialog());

        emptyView = findViewById(R.id.address_book_empty);
        RecyclerView list = findViewById(R.id.address_book_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter(new ArrayList<>());
        // The position indexes the adapter's current list, so the entry is the one shown in the
        // tapped row.
        adapter.setOnItemClickListener((a, view, position) -> onPick(adapter.getItem(position)));
        adapter.setOnItemLongClickListener((a, view, position) -> {
            confirmDelete(adapter.getItem(position));
            return true;
        });
        list.setAdapter(adapter);
    }

    /**
     * Replaces the whole list; a null or empty list shows the empty view instead.
     */
    public final void showAddresses(List<QWAddressBook> addresses) {
        adapter.setList(addresses);
        emptyView.setVisibility(addresses == null || addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void onPick(QWAddressBook entry) {
        Intent data = new Intent();
        // The caller reads the picked address under this key.
        data.putExtra("account_address", entry.getAddress());
        setResult(RESULT_OK, data);
        finish();
    }

    public final void confirmDelete(QWAddressBook entry) {
        // Nothing is deleted until the positive button is pressed; the view model then deletes by
        // id and reloads, which refreshes the list.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.address_book_delete_message, entry.getName()))
                .setPositiveButton(R.string.delete, (dialog, which) -> viewModel.delete(entry))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public final void showAddDialog() {
        View content = getLayoutInflater().inflate(R.layout.dialog_address_book_add, null);
        EditText nameInput = content.findViewById(R.id.address_book_input_name);
        EditText addressInput = content.findViewById(R.id.address_book_input_address);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.address_book_add)
                .setView(content)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button's listener is replaced only once the dialog is showing, since
        // getButton gives no button before that. The new listener does not dismiss, so missing
        // input leaves the dialog open with a toast, and only a complete entry closes it.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            String address = addressInput.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
                ToastUtils.show(this, R.string.address_book_input_missing);
                return;
            }
            // An address already saved for this type only gets the new name.
            viewModel.add(name, address);
            dialog.dismiss();
        }));
        dialog.show();
    }

    @Override
    public int getTitleRes() {
        return R.string.address_book;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_book;
    }

    /**
     * Binds each saved entry's name and address into an item_address_book row.
     */
    public static class AddressAdapter extends BaseQuickAdapter<QWAddressBook, BaseViewHolder> {
        public AddressAdapter(List<QWAddressBook> data) {
            super(R.layout.item_address_book, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWAddressBook item) {
            helper.setText(R.id.address_book_item_name, item.getName());
            helper.setText(R.id.address_book_item_address, item.getAddress());
        }
    }
}
