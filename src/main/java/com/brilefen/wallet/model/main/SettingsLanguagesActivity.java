/*
 * Same list screen as the currency picker: the stored language is checked, and tapping the current
 * one only closes the screen. Tapping another stores it and restarts the app from its launch
 * activity in a fresh task. A row's position indexes LANGUAGES, so the settings_language_names
 * array must list names in the same order.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;

import java.util.Arrays;

import unnamed.AppPrefs;

/**
 * Picks the app language; "auto" follows the system. The app starts again in the new language.
 */
public class SettingsLanguagesActivity extends BaseActivity {
    public static final String[] LANGUAGES = {"auto", "en", "zh-CN", "ko"};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsLanguagesActivity.class));
    }

    @Override
    public int getTitleRes() {
        return R.string.languages;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_choice;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (topBar != null) {
            topBar.setTitle(R.string.languages);
        }
        // A missing or unknown stored value gives -1, which is clamped to 0, so "auto" is checked.
        int checked = Math.max(0, Arrays.asList(LANGUAGES).indexOf(AppPrefs.getLanguage(this)));
        SettingsChoiceAdapter adapter = new SettingsChoiceAdapter(
                Arrays.asList(getResources().getStringArray(R.array.settings_language_names)), checked);
        adapter.setOnItemClickListener((a, view, position) -> onLanguageChosen(position));
        RecyclerView recyclerView = findViewById(R.id.rv_choices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public final void onLanguageChosen(int position) {
        if (LANGUAGES[position].equals(AppPrefs.getLanguage(this))) {
            finish();
            return;
        }
        AppPrefs.setLanguage(getApplicationContext(), LANGUAGES[position]);
        // If the package has no launch intent, only this screen is finished.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes every activity of the old task, so each
            // screen is created again in the new language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
