/*
 * Lets the user view, reorder, open and bulk-delete the favorite DApps of the account passed in
 * the launch intent. onCreate reads the extras and asks MainWallerViewModel for the favorites,
 * which arrive in onFavoritesLoaded and replace the adapter's data. The inner FavoriteAdapter
 * keeps a parallel selectedStates list that must match its data in length and order; each insert,
 * removal, swap and reload updates both. Edit mode is detected from the right top-bar label.
 * Changes go out on the RxBus under codes 1121, 1122 and 1123, and the activity itself listens for
 * 1121 and 1122.
 */
package com.brilefen.wallet.model.dapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.dapp.view.SimpleItemTouchHelperCallback;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.RxBus;
import com.brilefen.wallet.rx.Subscribe;
import com.brilefen.wallet.rx.ThreadMode;
import com.brilefen.wallet.view.SwipeMenuLayout;
import com.selmedex.qpocket.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityInjector;
import unnamed.AnalyticsTracker;
import unnamed.AppPrefs;
import com.bumptech.glide.RequestBuilder;
import unnamed.ConfirmDialog;
import unnamed.DAppFavoriteRepository;
import unnamed.DAppFormatter;
import unnamed.DensityUtils;
import unnamed.DragListener;
import com.bumptech.glide.Glide;
import unnamed.TouchViewHolder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DAppFavoriteManagerActivity extends BaseActivity {
    public FavoriteAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public View backView;
    public View titleView;

    public int accountType;
    public String accountAddress;
    public MainWallerViewModel viewModel;

    /**
     * Both values become intent extras that onCreate reads back.
     */
    public static void start(Activity context, int accountType, String accountAddress) {
        Intent intent = new Intent(context, DAppFavoriteManagerActivity.class);
        intent.putExtra("account_type", accountType);
        intent.putExtra("account_address", accountAddress);
        context.startActivity(intent);
    }

    @Inject
    public MainWalletViewModelFactory viewModelFactory;
    public TextView rightTextView;
    public TextView bottomTextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_manager;
    }

    @Override
    public int getTitleRes() {
        return R.string.manage_favorite;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fills viewModelFactory, which is needed below to build the view model.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);

        accountAddress = getIntent().getStringExtra("account_address");
        // Falls back to account type 3 when the extra is missing.
        accountType = getIntent().getIntExtra("account_type", 3);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(MainWallerViewModel.class);
        // The list arrives in onFavoritesLoaded, which resets the adapter and its selection
        // states.
        viewModel.getFavoriteList().observe(this, this::onFavoritesLoaded);
        viewModel.loadFavoriteList(accountType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    public String editText;
    public String doneText;

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.manage_favorite);
        backView = topBar.getBackView();
        titleView = topBar.getTitleView();
        editText = getResources().getString(R.string.edit);
        // doneText is the cancel label; isEditing compares the right text view against it, so that
        // label doubles as the edit-mode flag.
        doneText = getResources().getString(R.string.cancel);

        rightTextView = topBar.getRightTextView();
        rightTextView.setText(R.string.edit);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(v -> toggleEditMode());

        bottomTextView = topBar.getRightTextView2();
        bottomTextView.setText(R.string.select_all);
        // The same view selects everything when nothing is selected, otherwise asks to delete (see
        // onDeleteClicked).
        bottomTextView.setOnClickListener(v -> onDeleteClicked());

        RecyclerView mRv = findViewById(R.id.mRv);
        mRv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new FavoriteAdapter(R.layout.item_dapp_favorite, new ArrayList<>());
        mRv.setAdapter(adapter);
        // The callback gets the adapter as its drag listener, so moves during a drag reach
        // onItemMove.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRv);
    }


    /**
     * The right label is set to doneText before the view is hidden, because isEditing reads that
     * text even while it is gone; setEditMode(true) also clears all selections.
     */
    public final void enterEditMode() {
        titleView.setVisibility(View.INVISIBLE);
        rightTextView.setText(doneText);
        rightTextView.setVisibility(View.GONE);
        bottomTextView.setVisibility(View.VISIBLE);
        bottomTextView.setText(R.string.select_all);
        adapter.setEditMode(true);
    }

    /**
     * Restoring editText here is what makes isEditing report false afterwards.
     */
    public final void exitEditMode() {
        titleView.setVisibility(View.VISIBLE);
        rightTextView.setText(editText);
        rightTextView.setVisibility(View.VISIBLE);
        bottomTextView.setVisibility(View.GONE);
        adapter.setEditMode(false);
    }

    public final boolean isEditing() {
        String text = rightTextView.getText().toString();
        return doneText.equals(text);
    }

    public final void toggleEditMode() {
        if (isEditing()) {
            exitEditMode();
        } else {
            enterEditMode();
            AnalyticsTracker.trackFavoriteEdit(getApplicationContext());
        }
    }

    public void updateBottomText(boolean hasChecked) {
        if (hasChecked) {
            bottomTextView.setText(R.string.deselect_all);
        } else {
            bottomTextView.setText(R.string.select_all);
        }
    }

    /**
     * With nothing selected the first tap selects every row; once any row is selected, the tap
     * opens a confirmation and only OK deletes. Example: three rows, none ticked, first tap ticks
     * all three, second tap asks for confirmation.
     */
    public final void onDeleteClicked() {
        if (adapter.getSelectedItems().isEmpty()) {
            adapter.selectAll();
            bottomTextView.setText(R.string.deselect_all);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.delete_favorite_text);
            dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.ok, v -> {
                dialog.dismiss();
                deleteSelected();
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2015 is the request code openDApp uses; when the opened DApp returns and the list has
        // become empty, the screen closes.
        if (requestCode == 2015) {
            if (adapter.getItemCount() <= 0) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isEditing()) {
            exitEditMode();
        } else {
            finish();
        }
    }

    public final void onFavoritesLoaded(List<DAppFavorite> favorites) {
        // setNewInstance also rebuilds selectedStates; the right view is only made visible here,
        // never hidden.
        adapter.setNewInstance(favorites);
        if (favorites != null && !favorites.isEmpty()) {
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each selected favorite is deleted from storage by URL and tracked before the adapter drops
     * the rows.
     */
    public final void deleteSelected() {
        List<DAppFavorite> list = adapter.getSelectedItems();
        if (list.isEmpty()) {
            return;
        }
        DAppFavoriteRepository repository = new DAppFavoriteRepository(getApplicationContext());
        for (DAppFavorite favorite : list) {
            repository.deleteByUrl(favorite.getUrl());
            AnalyticsTracker.trackFavoriteDelete(getApplicationContext(), favorite.getUrl(), accountAddress);
        }

        adapter.removeSelected(list);
        // When the last row is gone the header is reset and the screen finishes.
        if (adapter.getItemCount() <= 0) {
            // has no item
            findViewById(R.id.mEmptyViewLayout).setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
            bottomTextView.setVisibility(View.GONE);
            finish();
        } else {
            bottomTextView.setText(R.string.select_all);
        }
        // "more" announces a bulk delete; this activity's own 1122 subscriber returns early on it.
        RxBus.get().send(1122, "more");
    }

    public final void showAccountDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.no_account);
        dialog.setMessage(R.string.no_account_dapp);
        dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.ok, v -> {
            startActivity(new Intent(this, HomeActivity.class));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows the third-party notice first unless it was turned off; ticking the checkbox and
     * pressing OK turns it off for later opens. Both paths launch with request code 2015 and
     * record the open with source "Favorite".
     */
    public final void openDApp(QWRecentDApp recentDApp) {
        if (AppPrefs.shouldShowThirdPartyTip(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.third_party_pop_title);
            dialog.setMessage(R.string.third_party_pop_text);
            dialog.setCheckboxVisible(true);
            dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.ok, v -> {
                StoreWebViewActivity.launchForResult(this, recentDApp, 2015);
                if (dialog.isCheckboxChecked()) {
                    AppPrefs.disableThirdPartyTip(this);
                }
                dialog.dismiss();
                AnalyticsTracker.trackDAppOpen(getApplicationContext(), recentDApp.getUrl(), accountAddress, "Favorite");
            });
            dialog.show();
        } else {
            StoreWebViewActivity.launchForResult(this, recentDApp, 2015);
            AnalyticsTracker.trackDAppOpen(getApplicationContext(), recentDApp.getUrl(), accountAddress, "Favorite");
        }
    }

    /**
     * Handles a single removed favorite sent as a string; index lookup relies on
     * DAppFavorite.equals.
     */
    @Subscribe(code = 1122, threadMode = ThreadMode.MAIN)
    public void rxBusEventClear(String data) {
        if ("more".equals(data)) {
            return;
        }
        DAppFavorite favorite = DAppFavorite.fromString(data);
        // When the item was already removed (as after this screen's own onDeleteClick), index is
        // -1 and only the refresh runs.
        int index = adapter.getData().indexOf(favorite);
        if (index >= 0) {
            adapter.getData().remove(index);
            // Removing the state at the same index keeps selectedStates aligned with the data.
            adapter.selectedStates.remove(index);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves an existing favorite to the top, or inserts a new one there, always unselected.
     */
    @Subscribe(code = 1121, threadMode = ThreadMode.MAIN)
    public void rxBusEventFavorite(String data) {
        DAppFavorite favorite = DAppFavorite.fromString(data);
        int index = adapter.getData().indexOf(favorite);
        if (index >= 0) {
            adapter.getData().remove(index);
            adapter.selectedStates.remove(index);
        }
        adapter.getData().add(0, favorite);
        adapter.selectedStates.add(0, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * RecyclerView adapter whose selectedStates list holds one flag per data row at the same
     * index; every method that changes the data also changes this list.
     */
    public class FavoriteAdapter extends BaseQuickAdapter<DAppFavorite, ItemViewHolder>
            implements DragListener {
        public ArrayList<Boolean> selectedStates = new ArrayList<>();
        public boolean editMode;

        public FavoriteAdapter(int layoutResId, @Nullable List<DAppFavorite> data) {
            super(layoutResId, data);
        }

        @Override
        public void setNewInstance(@Nullable List<DAppFavorite> data) {
            super.setNewInstance(data);
            // A null list leaves selectedStates empty, matching the adapter's empty data.
            selectedStates = new ArrayList<>();
            if (data != null) {
                for (DAppFavorite favoriteCat : data) {
                    selectedStates.add(false);
                }
            }
        }

        /**
         * Called for each step of a drag; each call swaps just the two given positions. The swap
         * is saved through the view model by URL before the local lists change.
         */
        @Override
        public boolean onItemMove(int source, int target) {

            DAppFavorite from = getData().get(source);
            DAppFavorite to = getData().get(target);
            viewModel.swapFavorite(accountType, from.getUrl(), to.getUrl());

            Collections.swap(getData(), source, target);
            // Swapping states with the data keeps each row's selection with its item.
            Collections.swap(selectedStates, source, target);
            notifyItemMoved(source, target);
            String[] newOrderInfoList = new String[]{from.getUrl(), to.getUrl()};
            // Broadcasts the two swapped URLs under code 1123.
            RxBus.get().send(1123, newOrderInfoList);

            return true;
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void convert(ItemViewHolder helper, DAppFavorite item) {

            SwipeMenuLayout itemView = (SwipeMenuLayout) helper.itemView;
            // Swiping is off, so rows are removed only through the delete view or bulk delete.
            itemView.setSwipeEnable(false);

            String icon = item.getIconUrl();
            final ImageView imgIcon = helper.getView(R.id.mIconIv);
            // Icons are decoded as ARGB_8888 with 10-pixel rounded corners and cross-faded in.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(imgIcon)
                    .asBitmap();
            requestBuilder.load(icon);
            RequestBuilder<Bitmap> request = requestBuilder.apply(options);
            request.transition(BitmapTransitionOptions.withCrossFade());
            request.into(imgIcon);

            helper.setText(R.id.mTitleTv, item.getName());
            helper.setText(R.id.mUrlTv, DAppFormatter.getDisplayUrl(itemView.getContext(), item));

            View deleteView = helper.getView(R.id.mDeleteView);
            // The tag holds the item itself, not the holder; onDeleteClick finds the row again
            // with equals.
            deleteView.setTag(item);
            deleteView.setOnClickListener(this::onDeleteClick);

            View dragView = helper.getView(R.id.drag_layout);
            // Pressing the handle starts a drag at once; returning true consumes every touch on
            // it.
            dragView.setOnTouchListener((v, event) -> {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(helper);
                }
                return true;
            });
            int position = helper.getAdapterPosition();

            View tickLayout = helper.getView(R.id.mTickLayout);
            ImageView tick = helper.getView(R.id.mTickIv);
            // Edit mode shows the tick, hides the drag handle, sets the icon's left margin to 0
            // and gives the tick 15dp on the right; normal mode reverses this with a 20dp icon
            // margin.
            if (editMode) {
                tick.setVisibility(View.VISIBLE);
                dragView.setVisibility(View.GONE);

                // Indexes selectedStates by adapter position, so it must have an entry for every
                // row.
                tick.setSelected(selectedStates.get(position));
                RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
                imgLp.leftMargin = 0;
                imgIcon.setLayoutParams(imgLp);

                RelativeLayout.LayoutParams tickLp = (RelativeLayout.LayoutParams) tickLayout.getLayoutParams();
                tickLp.rightMargin = (int) DensityUtils.dp2px(15);
                tickLayout.setLayoutParams(tickLp);
            } else {
                tick.setVisibility(View.GONE);
                dragView.setVisibility(View.VISIBLE);


                RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
                imgLp.leftMargin = (int) DensityUtils.dp2px(20);
                imgIcon.setLayoutParams(imgLp);

                RelativeLayout.LayoutParams tickLp = (RelativeLayout.LayoutParams) tickLayout.getLayoutParams();
                tickLp.rightMargin = 0;
                tickLayout.setLayoutParams(tickLp);
            }

            tick.setTag(helper);
            tick.setOnClickListener(this::onSelectClick);

            View mContentLayout = helper.getView(R.id.content);
            // Click handlers read the holder from the tag and ask it for its current position.
            mContentLayout.setTag(helper);
            mContentLayout.setOnClickListener(this::onItemClick);
        }

        /**
         * In edit mode a row tap toggles its selection; otherwise it opens the DApp, but only when
         * an account address is set.
         */
        public final void onItemClick(View view) {
            int position = ((ItemViewHolder) view.getTag()).getAdapterPosition();
            // Taps on a row that is being removed or rebound report NO_POSITION and are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (editMode) {
                // Set Select State
                boolean selected = !selectedStates.get(position);
                selectedStates.set(position, selected);

                notifyItemChanged(position);
                updateBottomText(hasSelection());
            } else {
                // no account selected: ask to manage wallets
                if (TextUtils.isEmpty(accountAddress)) {
                    showAccountDialog();
                    return;
                }
                //open
                DAppFavorite favorite = getData().get(position);
                QWRecentDApp recentDApp = new QWRecentDApp(favorite);
                openDApp(recentDApp);
            }
        }

        /**
         * Updates the tick view directly instead of rebinding the row, then refreshes the bottom
         * label.
         */
        public final void onSelectClick(View v) {
            int position = ((ItemViewHolder) v.getTag()).getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            //Change select state
            boolean selected = !selectedStates.get(position);
            v.setSelected(selected);
            selectedStates.set(position, selected);

            updateBottomText(adapter.hasSelection());
        }

        /**
         * Entering edit mode clears every selection; leaving keeps the flags but rebinding hides
         * the ticks.
         */
        public final void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (editMode) {
                int size = selectedStates.size();
                for (int position = 0; position < size; position++) {
                    selectedStates.set(position, false);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns selected items in list order; an empty result means nothing is ticked.
         */
        public final List<DAppFavorite> getSelectedItems() {
            List<DAppFavorite> result = new ArrayList<>();
            int count = selectedStates.size();
            for (int i = 0; i < count; i++) {
                if (selectedStates.get(i)) {
                    result.add(getData().get(i));
                }
            }

            return result;
        }

        /**
         * removeAll matches by equals; afterwards every remaining row is reset to unselected.
         */
        public final void removeSelected(List<DAppFavorite> list) {
            getData().removeAll(list);
            selectedStates.clear();
            int count = getData().size();
            for (int i = 0; i < count; i++) {
                selectedStates.add(false);
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces the list with one true per row, so its size always matches the data.
         */
        public final void selectAll() {
            selectedStates = new ArrayList<>();
            for (DAppFavorite ignored : getData()) {
                selectedStates.add(true);
            }
            notifyDataSetChanged();
        }

        public final boolean hasSelection() {
            return selectedStates.contains(true);
        }

        /**
         * Removes the first row equal to the tagged item along with its state, then refreshes the
         * row above it. Example: deleting row 2 notifies removal of 2 and a change at 1; deleting
         * row 0 makes i -1, so no change is sent.
         */
        public final void onDeleteClick(View v) {
            DAppFavorite favorite = (DAppFavorite) v.getTag();
            List<DAppFavorite> list = getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                if (favorite.equals(list.get(i))) {
                    list.remove(i);
                    selectedStates.remove(i);
                    notifyItemRemoved(i);
                    if (--i >= 0) {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
            // deleteFavorite
            DAppFavoriteRepository repository = new DAppFavoriteRepository(getApplicationContext());
            repository.deleteByUrl(favorite.getUrl());
            // The favorite is sent as JSON; 1122 subscribers rebuild it with
            // DAppFavorite.fromString.
            String message = new Gson().toJson(favorite);
            RxBus.get().send(1122, message);
        }
    }

    /**
     * Drag highlight for a row: while picked up it shows the top line and a light gray background,
     * and on release it hides the line again.
     */
    public static class ItemViewHolder extends BaseViewHolder implements TouchViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void onItemSelected() {
            getView(R.id.top_line).setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        @Override
        public void onItemClear() {
            getView(R.id.top_line).setVisibility(View.GONE);
            // Color.alpha(0) returns 0, and color 0 is fully transparent, so the highlight is
            // removed.
            itemView.setBackgroundColor(Color.alpha(0));
        }
    }
}
