/*
 * Lets the user pick when the app asks to unlock, storing the choice as mode 100, 101 or 102
 * through AppPrefs and marking the chosen one of three option rows with a check. initData fills
 * each row's title and message and wires its click to the matching select method. It then either
 * greys the rows out when unlock is disabled, or checks the row for the stored mode. The three
 * option fields are set in initData and must be set before any select or check method runs.
 */
package com.selmedex.qpocket.model.unlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.selmedex.qpocket.R;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.lock.LockPatternActivity;

import unnamed.AppPrefs;
import unnamed.DensityUtils;

public class UnlockManagerActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, UnlockManagerActivity.class));
    }

    @Override
    public int getTitleRes() {
        return R.string.unlock_manager;
    }

    /**
     * Row views found in initData; each holds a title, a message and a check view, and showCheck
     * and hideCheck toggle the check.
     */
    public ViewGroup firstOption;
    public ViewGroup secondOption;
    public ViewGroup thirdOption;

    @Override
    public int getLayoutId() {
        return R.layout.activity_unlock_manager;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.unlock_manager);

        firstOption = findViewById(R.id.unlock_option_every_launch);
        ((TextView) firstOption.findViewById(R.id.unlock_item_title)).setText(R.string.settings_unlock_every_launch);
        ((TextView) firstOption.findViewById(R.id.message)).setText(R.string.settings_unlock_every_launch_message);
        firstOption.setOnClickListener(v -> selectFirstOption());

        secondOption = findViewById(R.id.unlock_option_on_return);
        ((TextView) secondOption.findViewById(R.id.unlock_item_title)).setText(R.string.settings_unlock_on_return);
        ((TextView) secondOption.findViewById(R.id.message)).setText(R.string.settings_unlock_on_return_message);
        secondOption.setOnClickListener(v -> selectSecondOption());

        thirdOption = findViewById(R.id.unlock_option_off);
        ((TextView) thirdOption.findViewById(R.id.unlock_item_title)).setText(R.string.settings_unlock_off);
        ((TextView) thirdOption.findViewById(R.id.message)).setText(R.string.settings_unlock_off_message);
        thirdOption.setOnClickListener(v -> selectThirdOption());

        // With unlock disabled, the rows stop taking clicks, and the first two are greyed and lose
        // their check. The third row instead shows its info view with a lowered title, so the info
        // link is the only way forward. The method returns before any mode is read or written.
        if (!AppPrefs.isUnlockEnabled(getApplicationContext())) {
            firstOption.setEnabled(false);
            secondOption.setEnabled(false);
            thirdOption.setEnabled(false);
            dimOption(firstOption);
            dimOption(secondOption);
            View titleView = thirdOption.findViewById(R.id.unlock_item_title);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // 15 dp converted to pixels for the current screen density; the int cast drops any
            // fraction.
            params.topMargin = (int) DensityUtils.dpToPx(15.0F);
            titleView.setLayoutParams(params);
            thirdOption.findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            // The info asks for a pattern first: tapping it sets one, which turns the lock on.
            thirdOption.findViewById(androidx.media.R.id.info).setOnClickListener(v -> {
                LockPatternActivity.start(this);
                // Finishing here means that coming back from the pattern screen does not land on
                // this disabled screen.
                finish();
            });
            return;
        }
        // no mode stored yet: fall back to the first option (100)
        int def = AppPrefs.getUnlockMode(getApplicationContext());
        if (def == -1) {
            def = 100;
            AppPrefs.setUnlockMode(getApplicationContext(), def);
        }
        // Mode 100 checks the first row, 101 the second and 102 the third; any other stored value
        // leaves the checks as the layout set them.
        switch (def) {
            case 100:
                showCheck(firstOption);
                hideCheck(secondOption);
                hideCheck(thirdOption);
                break;
            case 101:
                hideCheck(firstOption);
                showCheck(secondOption);
                hideCheck(thirdOption);
                break;
            case 102:
                hideCheck(firstOption);
                hideCheck(secondOption);
                showCheck(thirdOption);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the row keeps its layout when the check is hidden.
     */
    public final void hideCheck(ViewGroup option){
        option.findViewById(R.id.unlock_item_check).setVisibility(View.INVISIBLE);
    }

    public final void showCheck(ViewGroup option) {
        option.findViewById(R.id.unlock_item_check).setVisibility(View.VISIBLE);
    }


    /**
     * Hides the check and paints the title and message in the disabled colour; the caller sets the
     * enabled state separately.
     */
    public final void dimOption(ViewGroup option) {
        option.findViewById(R.id.unlock_item_check).setVisibility(View.INVISIBLE);

        ((TextView) option.findViewById(R.id.unlock_item_title)).setTextColor(getResources().getColor(R.color.settings_text_disabled));
        ((TextView) option.findViewById(R.id.message)).setTextColor(getResources().getColor(R.color.settings_text_disabled));
    }

    /**
     * Each select method checks one row, clears the other two and saves that row's mode at once,
     * so the choice persists without a separate save step; for example, tapping the second row
     * stores 101.
     */
    public final void selectFirstOption(){
        showCheck(firstOption);
        hideCheck(secondOption);
        hideCheck(thirdOption);
        AppPrefs.setUnlockMode(getApplicationContext(), 100);
    }

    public final void selectSecondOption() {
        hideCheck(firstOption);
        showCheck(secondOption);
        hideCheck(thirdOption);
        AppPrefs.setUnlockMode(getApplicationContext(), 101);
    }

    public final void selectThirdOption() {
        hideCheck(firstOption);
        hideCheck(secondOption);
        showCheck(thirdOption);
        AppPrefs.setUnlockMode(getApplicationContext(), 102);
    }
}
