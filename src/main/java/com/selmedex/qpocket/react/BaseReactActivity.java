package com.selmedex.qpocket.react;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.view.TopBarView;

import unnamed.ActivityDelegate;

/**
 * Activity that shows a React Native page inside a native layout with the app's top bar. The
 * delegate (made in the constructor, as React Native's own activity does) sets the content view
 * and runs the page; the activity passes its lifecycle on to it.
 */
public abstract class BaseReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    public final ActivityDelegate delegate;
    public TopBarView topBar;

    protected BaseReactActivity() {
        // This runs in the constructor, before any subclass field initialisers, so createDelegate
        // must not read subclass instance fields.
        delegate = createDelegate();
    }

    public abstract ActivityDelegate createDelegate();

    /** Title of the top bar; 0 for none. */
    public abstract int getTitleRes();

    /** Name of the React Native component the page shows. */
    public abstract String getDefaultPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before findViewById. The delegate sets the content view,
        // so the top bar only exists after this call.
        delegate.onCreate(savedInstanceState);
        View view = findViewById(R.id.topBar);
        // Also false when the layout has no topBar; topBar then stays null.
        if (view instanceof TopBarView) {
            topBar = (TopBarView) view;
            if (getTitleRes() != 0) {
                topBar.setTitle(getTitleRes());
            }
            topBar.setBackClickListener(v -> finish());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The delegate gets the back press first. The activity handles it only when the delegate
        // returns false.
        if (!delegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when the page does not handle back. It calls super directly, so
        // the press is not routed into the delegate again.
        super.onBackPressed();
    }
}
