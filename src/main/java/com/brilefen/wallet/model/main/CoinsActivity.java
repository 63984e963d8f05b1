/*
 * Lists the fiat currencies and checks the one stored in AppPrefs. A tap stores the chosen code
 * and posts MarketRefreshEvent only if it differs from the stored one, then closes the screen. A
 * row's position indexes CURRENCIES, so the settings_currency_names array must list names in the
 * same order.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import unnamed.AppPrefs;
import unnamed.MarketRefreshEvent;

/**
 * Picks the fiat currency in which prices are shown; the market reloads in the new currency.
 */
public class CoinsActivity extends BaseActivity {
    /**
     * Codes kept in preferences; the index of a code must match the position of its name in the
     * names array.
     */
    public static final String[] CURRENCIES = {"usd", "cny", "krw", "jpy", "eur", "gbp"};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CoinsActivity.class));
    }

    @Override
    public int getTitleRes() {
        return R.string.coin_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_choice;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (topBar != null) {
            topBar.setTitle(R.string.coin_title);
        }
        // A missing or unknown stored code gives indexOf -1, which is clamped to 0, so the first
        // row is checked.
        int checked = Math.max(0, Arrays.asList(CURRENCIES).indexOf(AppPrefs.getCurrency(this)));
        SettingsChoiceAdapter adapter = new SettingsChoiceAdapter(
                Arrays.asList(getResources().getStringArray(R.array.settings_currency_names)), checked);
        adapter.setOnItemClickListener((a, view, position) -> onCurrencyChosen(position));
        RecyclerView recyclerView = findViewById(R.id.rv_choices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public final void onCurrencyChosen(int position) {
        // Choosing the currency that is already set only closes the screen, with no refresh event.
        if (!CURRENCIES[position].equals(AppPrefs.getCurrency(this))) {
            AppPrefs.setCurrency(getApplicationContext(), CURRENCIES[position]);
            EventBus.getDefault().post(new MarketRefreshEvent());
        }
        finish();
    }
}
