package unnamed;

import com.brilefen.wallet.model.splash.SplashActivity;

/**
 * Injector for SplashActivity, with a builder interface for the same type.
 */
public interface SplashActivitySubcomponent extends Presenter<SplashActivity> {
    /**
     * Declares nothing of its own; it is the Presenter.Factory for SplashActivity.
     */
    interface SplashActivitySubcomponentBuilder extends Presenter.Factory<SplashActivity> {
    }
}
