/*
 * Hosts a React Native page in a caller-supplied layout by overriding the delegate's hooks for
 * launch options, root view, host and app loading. Callers set the container, root view and launch
 * options first, and loadApp then starts the page in that root view and shows the container. The
 * host is built lazily under the class lock from the first application passed in, has developer
 * support off, and is shared by every instance. onDestroy unmounts the page from the root view
 * after the base teardown.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.selmedex.qpocket.model.ledger.LedgerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs a React Native page inside a native layout: the page goes into the given root view and the
 * whole container becomes the activity's content. All pages share one React Native host, whose
 * bundle (index.android.bundle in the assets) gets the Ledger module.
 */
public class ReactHostManager extends ActivityDelegate {

    /**
     * Built by the first call to host and then kept, so applications passed in later calls are not
     * used.
     */
    private static ReactNativeHost sharedHost;

    public View container;
    public ReactRootView rootView;
    public Bundle launchOptions;

    public ReactHostManager(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    /**
     * Must run before loadApp, which uses both fields without a null check; createRootView hands
     * back this same rootView.
     */
    public void attachRootView(View container, ReactRootView rootView) {
        this.container = container;
        this.rootView = rootView;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    @Override
    protected Bundle getLaunchOptions() {
        return launchOptions;
    }

    @Override
    protected ReactRootView createRootView() {
        return rootView;
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return host(getPlainActivity().getApplication());
    }

    /**
     * Starts the appKey component in the supplied root view with the stored launch options, then
     * makes the whole container, not just the root view, the activity's content.
     */
    @Override
    protected void loadApp(String appKey) {
        rootView.startReactApplication(getReactInstanceManager(), appKey, getLaunchOptions());
        getPlainActivity().setContentView(container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when attachRootView never ran.
        if (rootView != null) {
            rootView.unmountReactApplication();
        }
    }

    /**
     * Synchronized so that two first callers cannot each build a host.
     */
    public static synchronized ReactNativeHost host(Application application) {
        if (sharedHost == null) {
            sharedHost = new ReactNativeHost(application) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // MainReactPackage brings the core modules, and LedgerPackage adds the Ledger
                    // native module.
                    return Arrays.asList(new MainReactPackage(), new LedgerPackage());
                }
            };
        }
        return sharedHost;
    }

    /** Registers the Ledger module with React Native. */
    public static class LedgerPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            return Collections.singletonList(new LedgerModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            // The package adds a native module only, no native views.
            return Collections.emptyList();
        }
    }
}
