/*
 * Opens the invite-rules screen: the layout carries the content, and the code only sets the title,
 * here and through getTitleRes.
 */
package com.selmedex.qpocket.model.points;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;

/**
 * The rules of the invite programme.
 */
public class UserRuleActivity extends BaseActivity {

    /**
     * Starts the screen with no extras, so it shows the same for every caller.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserRuleActivity.class));
    }

    @Override
    public int getTitleRes() {
        return R.string.user_invite_rule;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_rule;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.user_invite_rule);
    }
}
