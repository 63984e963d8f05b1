/*
 * Wraps React Native's activity delegate so BaseReactActivity, in another package, can call its
 * lifecycle methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

/**
 * React Native's activity delegate with its lifecycle calls open to the hosting activity.
 */
public class ActivityDelegate extends ReactActivityDelegate {

    public ActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    /**
     * Each override only calls the superclass; declaring it public lets a caller outside this
     * package reach it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
