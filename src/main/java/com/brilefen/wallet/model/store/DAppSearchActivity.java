/*
 * Drives a DApp search screen with three parts: a text field whose non-empty edits ask the view
 * model for matching DApps, a tag cloud of hot DApps, and a list of recently opened DApps. The hot
 * and recent lists are cached per coin type in the private "search" shared-preferences file, as
 * Base64 text of a Java-serialized list. onCreate reads the intent extras, wires the view model's
 * live data to showSearchResults and onHotSearchLoaded, then loads both caches; the hot list is
 * also requested again from the view model. Tag, recent, suggestion, keyboard Go and search-icon
 * actions check hasWallet, may show a warning dialog, and end in openStoreWebView. That method
 * launches the web view and puts the app at the head of the recent list. EventBus messages
 * carrying a JSON recent DApp update the name and icon of the matching recent entry.
 */
package com.brilefen.wallet.model.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWGameDApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModel;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModelFactory;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.MessageEvent;
import com.brilefen.wallet.view.FlowLayout;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.view.EmptyRecyclerView;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AddressFormatValidator;
import unnamed.GlideRequest;
import org.greenrobot.eventbus.EventBus;
import unnamed.UrlNormalizer;
import unnamed.AppPrefs;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.FragmentInitCallback;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import com.bumptech.glide.load.DecodeFormat;
import unnamed.AddressValidator;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.GlideApp;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * DApp 搜索
 */
public class DAppSearchActivity extends BaseActivity implements FragmentInitCallback, OnItemClickListener {
    /**
     * Read in onCreate to build viewModel, after ActivityInjector.inject has run and before
     * super.onCreate.
     */
    public DAppViewModelFactory viewModelFactory;
    // 热词
    public FlowLayout historyFlowLayout;
    // 最近
    public View historyContainer;
    /**
     * Backs the recent-DApps list; refreshRecentList gives it recentApps, or an empty list when
     * there is nothing to show.
     */
    public HistoryAdapter historyAdapter;
    // 输入
    public EditText searchEditText;
    // 搜索建议列表
    public SuggestionAdapter suggestionAdapter;
    /**
     * Visible only while the search field holds text; tapping it empties the field, which restores
     * the hot and recent view through SearchTextWatcher.
     */
    public View clearButton;
    // 热词 最近
    public View hotContainer;
    // 建议列表展示后需要 遮盖 最近
    public View overlay;
    /**
     * Shown by setQueryText when a query is sent, and hidden again by showSearchResults when the
     * result arrives.
     */
    public View suggestionContainer;
    public View suggestionDivider;

    /**
     * Tags for the hot DApps shown in historyFlowLayout; populateTags rebuilds them, and each tag
     * carries its QWDApp for onTagClick.
     */
    public ArrayList<FlowLayout.DataTag<QWDApp>> historyTags = new ArrayList<>();
    /**
     * Newest first, at most 10 entries, with no two sharing the same URL string; saved under
     * getHistoryKey after every change. addRecentApp may replace the list object, so always read
     * the field and never a saved reference.
     */
    public List<QWDApp> recentApps = new ArrayList<>();
    /**
     * Taken from the "has_wallet" intent extra, false when absent; while false, every open action
     * shows showHomeDialog instead.
     */
    public boolean hasWallet;
    public DAppViewModel viewModel;
    /**
     * Holds the trimmed text of the latest non-empty edit; submitSearch reads the query from here,
     * not from searchEditText.
     */
    public TextView queryTextView;
    /**
     * Taken from the "key_token_address" extra and may be null; getCoinType derives the coin type,
     * and with it every cache key, from this value.
     */
    public String tokenAddress;

    /**
     * Java-serializes the object, Base64-encodes the bytes and stores the text under key. A null
     * object returns without writing, so any older value stays; a non-serializable object makes
     * writeObject throw NotSerializableException.
     */
    public static void saveObject(Context ctx, String key, Object object) throws IOException {
        if (object == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        String objectStr = new String(android.util.Base64.encode(baos.toByteArray(),
                Base64.DEFAULT));
        baos.close();
        oos.close();

        savePrefsString(ctx, key, objectStr);
    }

    /**
     * Reverses saveObject. A missing key reads as "" from getPrefsString, so an empty or absent
     * value gives null rather than an exception.
     */
    public static Object loadObject(Context ctx, String key) throws IOException, ClassNotFoundException
    {
        String wordBase64 = getPrefsString(ctx, key);
        if (TextUtils.isEmpty(wordBase64)) {
            return null;
        }
        // read object from Base64 stored in the shared preferences
        byte[] objBytes = android.util.Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object object = ois.readObject();

        bais.close();
        ois.close();

        return object;
    }

    /**
     * Every cache key lives in the one private "search" preferences file; a missing key yields "".
     */
    public static String getPrefsString(Context ctx, String key) {
        return ctx.getSharedPreferences("search", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply writes to disk in the background, but a read made right after it already sees the new
     * value.
     */
    public static void savePrefsString(Context ctx, String key, String value) {
        ctx.getSharedPreferences("search", Context.MODE_PRIVATE).edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Errors are only printed, so a failed save leaves the earlier stored list in place.
     */
    public static void saveAppList(Context ctx, String key, List<QWDApp> apps) {
        try {
            saveObject(ctx, key, apps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to dest instead of replacing it. A read, decode or cast failure is printed and
     * leaves dest as it was; an empty key adds nothing.
     */
    public static void loadAppList(Context ctx, String key, List<QWDApp> dest) {
        try {
            Object obj = loadObject(ctx, key);
            if (obj != null) {
                dest.addAll((List<QWDApp>) obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves or inserts dapp at the head of recentApps, matching on the exact URL string. Example:
     * with [A(url u, name n), B], adding D(url u, empty name) copies n into D, removes A and gives
     * [D, B]. The passed object itself is edited and stored.
     */
    public final void addRecentApp(QWDApp dapp) {
        for (QWDApp it : recentApps) {
            if (TextUtils.equals(it.getUrl(), dapp.getUrl())) {
                if (TextUtils.isEmpty(dapp.getName())) {
                    dapp.setName(it.getName());
                }
                if (TextUtils.isEmpty(dapp.getIconUrl())) {
                    dapp.setIconUrl(it.getIconUrl());
                }
                // 数据清除在replace之前
                recentApps.remove(it);
                // Leaving the loop right after remove keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                break;
            }
        }
        recentApps.add(0, dapp);
        // Example: an 11th entry pushes out the oldest, keeping indexes 0 to 9.
        if (recentApps.size() > 10) {
            // copy so the list stays serializable
            recentApps = new ArrayList<>(recentApps.subList(0, 10));
        }
        // Saved under the current coin type's key, then redrawn, so each chain keeps its own
        // recent list.
        saveAppList(getApplicationContext(), getHistoryKey(), recentApps);
        refreshRecentList();
    }

    public final void clearRecentApps() {
        // The warning can be turned off for good by ticking the dialog's checkbox before
        // confirming; after that the list is cleared at once.
        if (AppPrefs.shouldShowClearRecentWarning(this.getApplicationContext())) {
            DensityUtils.hideKeyboard(this.getApplicationContext(), searchEditText);//关闭软键盘
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.dapp_delete_recent_warning);
            confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
            confirmDialog.setPositiveButton(R.string.confirm, v -> {
                if (confirmDialog.isCheckBoxChecked()) {
                    AppPrefs.disableClearRecentWarning(DAppSearchActivity.this.getApplicationContext());
                }
                confirmDialog.dismiss();
                // Clearing happens only on confirm; cancel leaves the list untouched. An empty
                // list is not null, so saveObject still overwrites the stored copy.
                recentApps.clear();
                saveAppList(DAppSearchActivity.this.getApplicationContext(), getHistoryKey(), recentApps);
                refreshRecentList();
            });
            confirmDialog.show();
        } else {
            recentApps.clear();
            saveAppList(DAppSearchActivity.this.getApplicationContext(), getHistoryKey(), recentApps);
            refreshRecentList();
        }
    }

    /**
     * Checks the address as Tron, then Ethereum, then QKC, and the first match wins. An empty,
     * null or unrecognised address keeps 195. Example: an address that only passes
     * isEthereumAddress gives 60, so the history key becomes "search_history60".
     */
    public final int getCoinType() {
        // coin type derived from the token address format, 195 by default
        int coinType = 195;
        if (!TextUtils.isEmpty(tokenAddress)) {
            if (AddressFormatValidator.isTronAddress(tokenAddress)) {
                coinType = 195;
            } else if (AddressValidator.isEthereumAddress(tokenAddress)) {
                coinType = 60;
            } else if (AddressValidator.isQkcAddress(tokenAddress)) {
                coinType = 99999999;
            }
        }
        return coinType;
    }

    public final String getHistoryKey() {
        int type = getCoinType();
        return "search_history" + type;
    }

    /**
     * Example: country "SG" with coin type 60 gives "search_hoten60SG". Otherwise a Chinese
     * channel with coin type 195 gives "search_hotzh-Hans195", and any other channel gives
     * "search_hoten195". The "SG" suffix keeps the first form apart from the last.
     */
    public final String getHotSearchKey() {
        int type = getCoinType();
        String countryCode = AppPrefs.getCountryCode(getApplicationContext());
        if ("SG".equals(countryCode)) {
            return "search_hoten" + type + countryCode;
        }
        return "search_hot" + (ChannelUtils.isChinese(DAppSearchActivity.this.getApplicationContext()) ? "zh-Hans" : "en") + type;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dapp_search;
    }

    @Override
    public void setStatusBarStyle() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lay out behind the status bar with dark status bar icons
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Cancel the translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Transparent status bar background
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
        DensityUtils.hideKeyboard(this.getApplicationContext(), searchEditText);//关闭软键盘
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchEditText = findViewById(R.id.v_edit_search);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        // Go with text in the field submits the search. Go is consumed even when the field is
        // empty, so the IME does nothing more; other actions return false and keep their default
        // handling.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    submitSearch();
                }
                return true;
            }
            return false;
        });

        clearButton = findViewById(R.id.v_button_clear_text);
        clearButton.setOnClickListener(v -> {
            searchEditText.setText("");
        });
        findViewById(R.id.v_button_cancel).setOnClickListener(v -> finish());

        hotContainer = findViewById(R.id.v_hot_container);
        // The hot area, recents list, overlay and suggestions list all share hideKeyboardListener,
        // so touching any of them closes the keyboard.
        hotContainer.setOnTouchListener(hideKeyboardListener);

        historyFlowLayout = findViewById(R.id.v_flow_search);
        // 搜索关键词布局背景
        historyFlowLayout.setTextBackgroundId(R.drawable.bg_search_word);
        // 搜索关键词布局字体颜色
        historyFlowLayout.setTextColor(getResources().getColor(R.color.core_main_text));
        // 绑定点击事件
        historyFlowLayout.setTagListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(FlowLayout.Tag tag) {
                if (!hasWallet) {
                    showHomeDialog();
                    return;
                }
                // Only DataTag instances carry a DApp; other tag types are ignored.
                if (tag instanceof FlowLayout.DataTag) {
                    FlowLayout.DataTag<QWDApp> item = (FlowLayout.DataTag<QWDApp>) tag;
                    QWDApp dapp = item.getData();
                    // When the warning is shown, the hot-visit report is made from the dialog's
                    // confirm button instead, because isHot is true.
                    if (AppPrefs.shouldShowOpenDAppWarning(DAppSearchActivity.this.getApplicationContext())) {
                        showOpenAppDialog(dapp, true);
                    } else {
                        openStoreWebView(dapp);
                        viewModel.pushHotDApp(dapp.getObjectId());
                    }
                }
            }
        });

        historyContainer = findViewById(R.id.v_recents_container);
        // 默认
        historyContainer.setVisibility(View.GONE);
        // A click on the recents container clears the whole recent list, with a confirmation when
        // the warning is still on.
        historyContainer.setOnClickListener((v) -> clearRecentApps());

        RecyclerView recentRecyclerView = findViewById(R.id.v_recycler_recents);
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        // Starts empty; loadRecentHistory and refreshRecentList fill it from recentApps.
        historyAdapter = new HistoryAdapter(R.layout.item_dapp_recent, new ArrayList<>());
        historyAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!hasWallet) {
                showHomeDialog();
                return;
            }
            QWDApp it = historyAdapter.getItem(position);
            if (AppPrefs.shouldShowOpenDAppWarning(getApplicationContext())) {
                // Recent entries are opened with isHot false, so they never report a hot visit.
                showOpenAppDialog(it, false);
            } else {
                openStoreWebView(it);
            }
        });
        recentRecyclerView.setAdapter(historyAdapter);
        recentRecyclerView.setOnTouchListener(hideKeyboardListener);

        overlay = findViewById(R.id.v_overlay);
        overlay.setOnTouchListener(hideKeyboardListener);
        queryTextView = findViewById(R.id.v_text_dapp_url);
        // The search icon takes the same path as keyboard Go; submitSearch itself returns early on
        // an empty query.
        findViewById(R.id.v_image_search).setOnClickListener(v -> submitSearch());

        suggestionAdapter = new SuggestionAdapter(R.layout.item_dapp_search_result, new ArrayList<>());
        // Suggestion taps arrive in this activity's onItemClick.
        suggestionAdapter.setOnItemClickListener(this);
        EmptyRecyclerView recyclerView = findViewById(R.id.v_recycler_suggestions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setOnTouchListener(hideKeyboardListener);
        recyclerView.setAdapter(suggestionAdapter);
        View emptyView = findViewById(R.id.v_empty_search_suggestion);
        emptyView.setBackgroundColor(Color.WHITE);
        recyclerView.setEmptyView(emptyView);
        suggestionContainer = findViewById(R.id.v_suggestions_root);
        suggestionDivider = findViewById(R.id.v_suggestions_divider);
        // A 4dp elevation lifts the suggestions panel above the hot and recent content beneath it.
        ViewCompat.setElevation(suggestionContainer, DensityUtils.dpToPx(4));
    }

    /**
     * Runs in order: an empty query does nothing, no wallet shows the home dialog, and a single
     * suggestion whose URL equals the query opens that catalog entry. Any other query is opened as
     * an ad hoc DApp built from the typed text.
     */
    public final void submitSearch() {
        if (TextUtils.isEmpty(queryTextView.getText())) {
            return;
        }
        if (!hasWallet) {
            showHomeDialog();
            return;
        }
        String url = queryTextView.getText().toString();
        // The catalog entry wins only when exactly one suggestion is listed and its URL equals the
        // typed text exactly; in every other case the text is treated as a URL.
        if (suggestionAdapter.getItemCount() == 1) {
            QWDApp app = suggestionAdapter.getItem(0);
            if (app != null && TextUtils.equals(app.getUrl(), url)) {
                // 推荐优先
                if (AppPrefs.shouldShowOpenDAppWarning(DAppSearchActivity.this.getApplicationContext())) {
                    showOpenAppDialog(app, true);
                } else {
                    openStoreWebView(app);
                    if (app.getObjectId() != null) {
                        viewModel.pushHotDApp(app.getObjectId());
                    }
                }
                return;
            }
        }
        if (Patterns.WEB_URL.matcher(url).matches() && !url.contains("://")) {
            url = "http://" + url;
        }
        // The ad hoc entry has no object id, name or icon. updateRecentApp can later fill in its
        // name and icon once it is in the recent list.
        QWDApp dapp = new QWGameDApp();
        dapp.setUrl(url);
        dapp.setCoinType(getCoinType());
        dapp.setLocalization(ChannelUtils.isChinese(DAppSearchActivity.this.getApplication()) ? "zh-Hans" : "en");
        if (AppPrefs.shouldShowOpenDAppWarning(getApplicationContext())) {
            // isHot is false because an ad hoc entry has no object id to report.
            showOpenAppDialog(dapp, false);
        } else {
            openStoreWebView(dapp);
        }
    }

    public final void loadRecentHistory() {
        // Appends to recentApps, so this is meant to run once, while the list is still empty.
        loadAppList(getApplicationContext(), getHistoryKey(), recentApps);
        refreshRecentList();
    }

    /**
     * Cached tags are shown at once when present. loadHotDApps is then told whether the cache was
     * empty, and its result comes back through onHotSearchLoaded.
     */
    public final void loadHotSearch() {
        ArrayList<QWDApp> hotApps = new ArrayList<>();
        int coinType = getCoinType();
        loadAppList(getApplicationContext(), getHotSearchKey(), hotApps);
        if (!hotApps.isEmpty()) {
            populateTags(hotApps);
        }
        viewModel.loadHotDApps(coinType, hotApps.isEmpty());
    }

    /**
     * An empty result keeps both the cache and the current tags; a non-empty one overwrites the
     * cache and redraws the tags.
     */
    public final void onHotSearchLoaded(ArrayList<QWDApp> apps) {
        if (!apps.isEmpty()) {
            saveAppList(getApplicationContext(), getHotSearchKey(), apps);
            populateTags(apps);
        }
    }

    /**
     * Finds the first recent entry whose normalized URL equals the event's URL; the event's URL is
     * compared as is. It copies over only the non-empty name and icon, then saves and redraws. A
     * null event, no match, or an event with neither field changes nothing.
     */
    public final void updateRecentApp(QWRecentDApp recent) {
        if (recent != null) {
            String url = recent.getUrl();
            String title = recent.getName();
            String icon = recent.getIconUrl();
            for (QWDApp it : recentApps) {
                if (TextUtils.equals(url, UrlNormalizer.normalize(it.getUrl()))) {
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(icon)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(title)) {
                        it.setName(title);
                    }
                    if (!TextUtils.isEmpty(icon)) {
                        it.setIconUrl(icon);
                    }
                    saveAppList(getApplicationContext(), getHistoryKey(), recentApps);
                    refreshRecentList();
                    return;
                }
            }
        }

    }

    public final void showSearchResults(ArrayList<QWDApp> data) {
        // Hides the container and divider that setQueryText showed when the query was sent, then
        // swaps in the new list.
        suggestionContainer.setVisibility(View.GONE);
        suggestionDivider.setVisibility(View.GONE);
        suggestionAdapter.setNewInstance(data);
    }

    /**
     * Passes the app as a QWRecentDApp parcelable under "key_dapp" and starts the web view with
     * request code 2011. A RESULT_OK from it closes this screen too, through onActivityResult.
     * After the launch the app is recorded as recent and two analytics events are logged with its
     * URL.
     */
    public final void openStoreWebView(QWDApp dapp) {
        QWRecentDApp comingDApp = new QWRecentDApp(dapp);
        Intent intent = new Intent(this, StoreWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dapp", comingDApp);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2011);
        addRecentApp(dapp);
        DensityUtils.hideKeyboard(DAppSearchActivity.this.getApplicationContext(), searchEditText);
        // 统计访问
        TCAgent.onEvent(this, "dApp", dapp.getUrl());
        AnalyticsTracker.trackDAppVisit(this, dapp.getUrl(), tokenAddress);
    }

    // 背景
    public View.OnTouchListener hideKeyboardListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DensityUtils.hideKeyboard(DAppSearchActivity.this.getApplicationContext(), searchEditText);
        }
        // Returning false lets the touch go on to the view, so scrolling and item clicks still
        // work.
        return false;
    };

    /**
     * The label is updated even when offline. Without a network no search is sent and the
     * suggestion panel keeps its current visibility.
     */
    public final void setQueryText(String str) {
        queryTextView.setText(str);
        if (!NetworkUtils.isNetworkAvailable(DAppSearchActivity.this)) {
            return;
        }
        suggestionContainer.setVisibility(View.VISIBLE);
        suggestionDivider.setVisibility(View.VISIBLE);
        viewModel.searchDApp(str, getCoinType());
    }

    /**
     * Does nothing when the warning is turned off, so every caller opens the app directly in that
     * case. Cancel only closes the dialog.
     */
    public final void showOpenAppDialog(QWDApp app, boolean isHot) {
        if (AppPrefs.shouldShowOpenDAppWarning(getApplicationContext())) {
            DensityUtils.hideKeyboard(this.getApplicationContext(), searchEditText);
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.open_app);
            confirmDialog.setMessage(R.string.open_app_warning);
            confirmDialog.showCheckBox(true);
            confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
            confirmDialog.setPositiveButton(R.string.confirm, v -> {
                openStoreWebView(app);
                // A hot visit is reported only for hot or suggested entries that have an object
                // id.
                if (isHot && (app != null && app.getObjectId() != null)) {
                    viewModel.pushHotDApp(app.getObjectId());
                }
                // A ticked checkbox on confirm turns off this warning for later opens.
                if (confirmDialog.isCheckBoxChecked()) {
                    AppPrefs.disableOpenDAppWarning(this.getApplicationContext());
                }
                confirmDialog.dismiss();
            });
            confirmDialog.show();
        }
    }

    public final void refreshRecentList() {
        // With no entries the section is hidden and the adapter gets a fresh empty list; otherwise
        // it shows recentApps.
        if (recentApps.isEmpty()) {
            historyContainer.setVisibility(View.GONE);
            historyAdapter.setNewInstance(new ArrayList<>());
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            historyAdapter.setNewInstance(recentApps);
        }
    }

    public final void populateTags(ArrayList<QWDApp> values) {
        // Rebuilds from scratch: each tag's id is its index in values and its label is the app
        // name.
        historyTags.clear();
        historyFlowLayout.removeAllViews();
        int size = values.size();
        for (int i = 0; i < size; i++) {
            QWDApp app = values.get(i);
            FlowLayout.DataTag<QWDApp> bx = new FlowLayout.DataTag<>(i, app.getName());
            bx.setData(app);
            historyTags.add(bx);
        }
        historyFlowLayout.setObjectData(historyTags);
    }

    public final void showHomeDialog() {
        DensityUtils.hideKeyboard(DAppSearchActivity.this.getApplicationContext(), searchEditText);
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(R.string.dapp_search_welcome_title);
        confirmDialog.setMessage(R.string.dapp_search_wallet_tip);
        confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
        // Confirm opens HomeActivity without closing this screen.
        confirmDialog.setPositiveButton(R.string.confirm, v -> {
            startActivity(new Intent(DAppSearchActivity.this, HomeActivity.class));
            confirmDialog.dismiss();
        });
        confirmDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that viewModelFactory is ready when the view
        // model is built below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy; it lets rxBusEventRecent receive recent-DApp
        // updates.
        EventBus.getDefault().register(this);
        hasWallet = getIntent().getBooleanExtra("has_wallet", false);
        tokenAddress = getIntent().getStringExtra("key_token_address");
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DAppViewModel.class);
        // Both observers are attached before loadHotSearch asks for data, and are tied to this
        // activity's lifecycle.
        viewModel.getSearchResult().observe(this, this::showSearchResults);
        viewModel.getHotDAppsResult().observe(this, this::onHotSearchLoaded);
        loadHotSearch();
        loadRecentHistory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2011 with RESULT_OK, from openStoreWebView's web view, closes the search;
        // any other result returns to it.
        if (requestCode == 2011 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so updateRecentApp can touch views; an empty message is
     * ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRecent(MessageEvent event) {
        if (!TextUtils.isEmpty(event.getMessage())) {
            updateRecentApp(new Gson().fromJson(event.getMessage(), QWRecentDApp.class));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks on suggestion items are handled through this callback, which suggestionAdapter
        // registered via setOnItemClickListener(this).
        if (!hasWallet) {
            showHomeDialog();
            return;
        }
        // Suggestions open with isHot true, so catalog entries picked here count as hot visits.
        QWDApp app = suggestionAdapter.getItem(position);
        if (AppPrefs.shouldShowOpenDAppWarning(getApplicationContext())) {
            showOpenAppDialog(app, true);
        } else {
            openStoreWebView(app);
            if (app != null && app.getObjectId() != null) {
                viewModel.pushHotDApp(app.getObjectId());
            }
        }
    }

    /**
     * An inner class, because convert reads the activity's resources for the untitled fallback
     * text.
     */
    public class HistoryAdapter extends BaseQuickAdapter<QWDApp, BaseViewHolder> {

        /**
         * @param layoutResId The layout resource id of each item.
         * @param data        initial items
         */
        public HistoryAdapter(int layoutResId, @io.reactivex.annotations.Nullable List<QWDApp> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWDApp item) {
            String iconUrl = item.getIconUrl();
            ImageView icon = helper.getView(R.id.v_image_dapp_icon);
            // Icons get a 10-pixel corner radius, ARGB_8888 decoding and a placeholder while
            // loading.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.placeholder);
            GlideRequest<Bitmap> brq = GlideApp.with(icon).asBitmap();
            brq.load(iconUrl);
            brq.apply(options).into(icon);
            // An entry with no name, such as a typed URL, shows the untitled string instead.
            helper.setText(R.id.v_dapp_title, TextUtils.isEmpty(item.getName()) ? getResources().getString(R.string.dapp_untitled) : item.getName());
            helper.setText(R.id.v_dapp_url, item.getUrl());
        }
    }

    /**
     * Unlike HistoryAdapter it sets no placeholder, and its second line shows the description
     * rather than the URL.
     */
    public static class SuggestionAdapter extends BaseQuickAdapter<QWDApp, BaseViewHolder> {
        /**
         * @param layoutResId The layout resource id of each item.
         * @param data        initial items
         */
        public SuggestionAdapter(int layoutResId, @io.reactivex.annotations.Nullable List<QWDApp> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWDApp item) {
            String iconUrl = item.getIconUrl();
            ImageView icon = helper.getView(R.id.v_image_dapp_icon);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888);
            GlideRequest<Bitmap> brq = GlideApp.with(icon).asBitmap();
            brq.load(iconUrl);
            brq.apply(options).into(icon);
            helper.setText(R.id.v_dapp_title, item.getName());
            helper.setText(R.id.v_dapp_url, item.getDescription());
        }
    }

    /**
     * Switches the screen between two states as the field changes: empty shows hot and recent,
     * while any text shows the overlay and runs a search.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                hotContainer.setVisibility(View.VISIBLE);
                // With no clear button shown, both sides keep equal 12dp padding.
                searchEditText.setPadding((int) DensityUtils.dpToPx(12), 0, (int) DensityUtils.dpToPx(12), 0);
            } else {
                // A 45dp right padding keeps typed text clear of the now visible clear button.
                searchEditText.setPadding((int) DensityUtils.dpToPx(12), 0, (int) DensityUtils.dpToPx(45), 0);
                clearButton.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                hotContainer.setVisibility(View.GONE);
                // Each change sends the trimmed text; whitespace-only text still goes to
                // setQueryText as an empty query.
                setQueryText(s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
