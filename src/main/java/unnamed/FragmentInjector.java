package unnamed;

import androidx.fragment.app.Fragment;

import com.selmedex.qpocket.MainApplication;

/**
 * Injects a fragment from the application's object graph.
 */
public final class FragmentInjector {
    private FragmentInjector() {
    }

    /**
     * Fills the fragment's injected fields from the application graph; call it before they are
     * read.
     */
    public static void inject(Fragment fragment) {
        MainApplication.getInstance().androidInjector().inject(fragment);
    }
}
