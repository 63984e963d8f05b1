package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.selmedex.qpocket.MainApplication;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Runs the app's Rx work on the calling thread and imports wallets the way the import screen does. */
public final class TestWallets {
    public static final String MNEMONIC = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";

    public static void runRxInline() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    public static ImportWalletViewModel importViewModel() {
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        return graph.new ImportWalletFragmentSubcomponentImpl(new WalletCreationModule(), null)
                .createImportWalletViewModelFactory().create(ImportWalletViewModel.class);
    }

    public static QWWallet importMnemonic(String password) {
        runRxInline();
        ImportWalletViewModel viewModel = importViewModel();
        viewModel.importWallet(true, MNEMONIC, password, 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (viewModel.errorEvent.getValue() != null) {
            throw new AssertionError("import failed", viewModel.errorEvent.getValue().throwable);
        }
        return viewModel.wallet.getValue();
    }
}
