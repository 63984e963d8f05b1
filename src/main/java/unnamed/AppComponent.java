/*
 * Wires the app's dependency graph with Dagger's runtime classes: one component object holds the
 * application-wide services, plus, for each of 46 injectable classes, a provider of a builder that
 * creates a per-screen subcomponent. The nested builder checks that an application was supplied,
 * and the constructor then runs initialize, which must finish before any provider's get() is
 * called, because the lambdas read sibling fields lazily. inject(MainApplication) stores a
 * DispatchingAndroidInjector built from injectorFactories(), which maps each screen class to its
 * builder provider. When a screen is injected, its builder makes a subcomponent holding a fresh
 * module, and that subcomponent assembles repositories from the shared cached services and hands
 * the screen its view-model factory.
 */
package unnamed;

import android.content.Context;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.brilefen.wallet.model.airdorp.AirdropActivity;
import com.brilefen.wallet.model.airdorp.viewmodel.AirdropViewModelFactory;
import com.brilefen.wallet.model.dapp.DAppFavoriteManagerActivity;
import com.brilefen.wallet.model.dapp.DappStoreChildFragment;
import com.brilefen.wallet.model.dapp.DappStorePublicSaleFragment;
import com.brilefen.wallet.model.dapp.DappStoreRecentFragment;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModelFactory;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.main.AddTokenActivity;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.main.TokenListActivity;
import com.brilefen.wallet.model.main.WalletBitmapAddressActivity;
import com.brilefen.wallet.model.main.WalletEditActivity;
import com.brilefen.wallet.model.main.WalletManagerActivity;
import com.brilefen.wallet.model.main.viewmodel.EditWalletViewModelFactory;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.brilefen.wallet.model.main.viewmodel.WalletManagerViewModelFactory;
import com.brilefen.wallet.model.market.MarketFragment;
import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;
import com.brilefen.wallet.model.market.market.MarketCoinSearchActivity;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.brilefen.wallet.model.splash.SplashActivity;
import com.brilefen.wallet.model.splash.viewmodel.SplashViewModelFactory;
import com.brilefen.wallet.model.store.DAppSearchActivity;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModelFactory;
import com.brilefen.wallet.model.transaction.MergeActivity;
import com.brilefen.wallet.model.transaction.OtherTokenDetailActivity;
import com.brilefen.wallet.model.transaction.PublicSaleDetailActivity;
import com.brilefen.wallet.model.transaction.PublicSaleTransactionCreateActivity;
import com.brilefen.wallet.model.transaction.TRXFreezeActivity;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.brilefen.wallet.model.transaction.TransactionDetailActivity;
import com.brilefen.wallet.model.transaction.TransactionDetailCostActivity;
import com.brilefen.wallet.model.transaction.TransactionPublicDetailCostActivity;
import com.brilefen.wallet.model.transaction.TransactionSendActivity;
import com.brilefen.wallet.model.transaction.viewmodel.PublicSaleDetailViewModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.wallet.BackupPhraseActivity;
import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;
import com.brilefen.wallet.model.wallet.BackupPhraseInputActivity;
import com.brilefen.wallet.model.wallet.CreateChildAccountActivity;
import com.brilefen.wallet.model.wallet.CreateWalletActivity;
import com.brilefen.wallet.model.wallet.ImportWalletFragment;
import com.brilefen.wallet.model.wallet.viewmodel.CreateWalletViewModelFactory;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModelFactory;
import com.brilefen.wallet.model.wealth.WealthStoreChildFragment;
import com.brilefen.wallet.model.wealth.viewmodel.WealthListViewModelFactory;
import com.brilefen.wallet.view.MergeEditPopWindow;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.model.book.AddressBookActivity;
import com.selmedex.qpocket.model.book.viewmodel.AddressBookViewModelFactory;
import com.selmedex.qpocket.model.btc.receive.BitCoinReceiveAddressActivity;
import com.selmedex.qpocket.model.btc.viewmodel.BitCoinAddressViewModelFactory;
import com.selmedex.qpocket.model.ledger.LedgerReactActivity;
import com.selmedex.qpocket.model.points.FindPasswordActivity;
import com.selmedex.qpocket.model.points.LoginActivity;
import com.selmedex.qpocket.model.points.UserInviteActivity;
import com.selmedex.qpocket.model.points.UserPointsDetailsActivity;
import com.selmedex.qpocket.model.points.UserPointsHistoryActivity;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;
import com.selmedex.qpocket.model.wallet.CaptureSignActivity;
import com.selmedex.qpocket.notify.NotifyManagerActivity;
import com.selmedex.qpocket.notify.viewmodel.NotifyManagerViewModelFactory;

import java.util.Map;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Owns the shared graph. The inner subcomponent classes are non-static, so each one reaches these
 * fields through AppComponent.this, and all of them read the same cached services for as long as
 * this instance is kept. In the shown code the provider fields are written only in initialize.
 */
public final class AppComponent implements ApplicationComponent {
    /**
     * Assigned in the constructor before initialize, from the same argument that
     * applicationProvider wraps. getApplication returns this field, so every view-model factory
     * receives exactly the instance given to the builder.
     */
    public final MainApplication application;
    /**
     * Each of the 46 builder-provider fields below is set in initialize to an anonymous Provider
     * whose get() makes a new builder. injectorFactories() reads them all, and Guava's
     * ImmutableMap rejects null values, so building that map before initialize has run would throw
     * NullPointerException.
     */
    public Provider<SplashActivitySubcomponent.SplashActivitySubcomponentBuilder> splashActivitySubcomponentBuilderProvider;
    /**
     * get() yields a CreateWalletSubcomponentBuilderImpl, whose create wires a BackupModule. The
     * three backup-phrase fields that follow lead to the same kind of wiring.
     */
    public Provider<CreateWalletSubcomponent.CreateWalletSubcomponentBuilder> createWalletActivitySubcomponentBuilderProvider;
    public Provider<BackupPhraseHintSubcomponent.BackupPhraseHintSubcomponentBuilder>
            backupPhraseHintActivitySubcomponentBuilderProvider;
    public Provider<BackupPhraseSubcomponent.BackupPhraseSubcomponentBuilder> backupPhraseActivitySubcomponentBuilderProvider;
    public Provider<BackupPhraseInputSubcomponent.BackupPhraseInputSubcomponentBuilder>
            backupPhraseInputActivitySubcomponentBuilderProvider;
    public Provider<ImportWalletFragmentSubcomponent.ImportWalletFragmentSubcomponentBuilder>
            importWalletFragmentSubcomponentBuilderProvider;
    /**
     * Backs MainActivity. The subcomponent it leads to uses MainWalletModule, as do five other
     * entries in the injector map.
     */
    public Provider<MainSubcomponent.MainSubcomponentBuilder> mainActivitySubcomponentBuilderProvider;
    public Provider<WalletEditSubcomponent.WalletEditSubcomponentBuilder> walletEditActivitySubcomponentBuilderProvider;
    public Provider<WalletManagerSubcomponent.WalletManagerSubcomponentBuilder>
            walletManagerActivitySubcomponentBuilderProvider;
    public Provider<TransactionDetailSubcomponent.TransactionDetailSubcomponentBuilder>
            transactionDetailActivitySubcomponentBuilderProvider;
    public Provider<TransactionDetailCostSubcomponent.TransactionDetailCostSubcomponentBuilder>
            transactionDetailCostActivitySubcomponentBuilderProvider;
    public Provider<TransactionCreateSubcomponent.TransactionCreateSubcomponentBuilder>
            transactionCreateActivitySubcomponentBuilderProvider;
    public Provider<TransactionSendSubcomponent.TransactionSendSubcomponentBuilder>
            transactionSendActivitySubcomponentBuilderProvider;
    public Provider<PublicSaleTransactionCreateSubcomponent.PublicSaleTransactionCreateSubcomponentBuilder>
            publicSaleTransactionCreateActivitySubcomponentBuilderProvider;
    /**
     * Declared as OtherTokenDetailPresenter.Factory rather than a subcomponent builder type, yet
     * it is filled and used like its neighbours: get() returns an
     * OtherTokenDetailSubcomponentBuilderImpl, and the map files it under
     * OtherTokenDetailActivity.
     */
    public Provider<OtherTokenDetailPresenter.Factory>
            otherTokenDetailActivitySubcomponentBuilderProvider;
    public Provider<PublicSaleDetailSubcomponent.PublicSaleDetailSubcomponentBuilder>
            publicSaleDetailActivitySubcomponentBuilderProvider;
    public Provider<MergeSubcomponent.MergeSubcomponentBuilder> mergeActivitySubcomponentBuilderProvider;
    public Provider<WalletBitmapAddressSubcomponent.WalletBitmapAddressSubcomponentBuilder>
            walletBitmapAddressActivitySubcomponentBuilderProvider;
    public Provider<AddTokenSubcomponent.AddTokenSubcomponentBuilder> addTokenActivitySubcomponentBuilderProvider;
    public Provider<LockPatternSubcomponent.LockPatternSubcomponentBuilder> lockPatternActivitySubcomponentBuilderProvider;
    public Provider<TokenListSubcomponent.TokenListSubcomponentBuilder> tokenListActivitySubcomponentBuilderProvider;
    public Provider<TransactionPublicDetailCostSubcomponent.TransactionPublicDetailCostSubcomponentBuilder>
            transactionPublicDetailCostActivitySubcomponentBuilderProvider;
    public Provider<StoreWebViewSubcomponent.StoreWebViewSubcomponentBuilder>
            storeWebViewActivitySubcomponentBuilderProvider;
    public Provider<DAppSearchSubcomponent.DAppSearchSubcomponentBuilder> dAppSearchActivitySubcomponentBuilderProvider;
    public Provider<TRXFreezeSubcomponent.TRXFreezeSubcomponentBuilder> trxFreezeActivitySubcomponentBuilderProvider;
    public Provider<LoginSubcomponent.LoginSubcomponentBuilder> loginActivitySubcomponentBuilderProvider;
    public Provider<FindPasswordSubcomponent.FindPasswordSubcomponentBuilder>
            findPasswordActivitySubcomponentBuilderProvider;
    public Provider<UserPointsHistorySubcomponent.UserPointsHistorySubcomponentBuilder>
            userPointsHistoryActivitySubcomponentBuilderProvider;
    public Provider<UserInviteSubcomponent.UserInviteSubcomponentBuilder> userInviteActivitySubcomponentBuilderProvider;
    /**
     * Typed with the UserPointsDetailsCallback listener instead of a builder interface. It still
     * returns a new UserPointsDetailsSubcomponentBuilderImpl per get(), and the map keys it by
     * UserPointsDetailsActivity.
     */
    public Provider<UserPointsDetailsCallback.UserPointsDetailsListener> userPointsDetailsActivitySubcomponentBuilderProvider;
    public Provider<DappStoreChildFragmentSubcomponent.DappStoreChildFragmentSubcomponentBuilder>
            dappStoreChildFragmentSubcomponentBuilderProvider;
    /**
     * Uses the DappStoreRecentCallback listener type. get() returns a new
     * DappStoreRecentFragmentSubcomponentBuilderImpl, and the map keys it by
     * DappStoreRecentFragment.
     */
    public Provider<DappStoreRecentCallback.DappStoreRecentListener>
            dappStoreRecentFragmentSubcomponentBuilderProvider;
    public Provider<DappStorePublicSaleFragmentSubcomponent.DappStorePublicSaleFragmentSubcomponentBuilder>
            dappStorePublicSaleFragmentSubcomponentBuilderProvider;
    public Provider<DAppFavoriteManagerSubcomponent.DAppFavoriteManagerSubcomponentBuilder>
            dAppFavoriteManagerActivitySubcomponentBuilderProvider;
    public Provider<MarketFragmentSubcomponent.MarketFragmentSubcomponentBuilder>
            marketFragmentSubcomponentBuilderProvider;
    public Provider<MarketCoinSearchSubcomponent.MarketCoinSearchSubcomponentBuilder>
            marketCoinSearchActivitySubcomponentBuilderProvider;
    public Provider<MarketCoinDetailsSubcomponent.MarketCoinDetailsSubcomponentBuilder>
            marketCoinDetailsActivitySubcomponentBuilderProvider;
    public Provider<WealthStoreChildFragmentSubcomponent.WealthStoreChildFragmentSubcomponentBuilder>
            wealthStoreChildFragmentSubcomponentBuilderProvider;
    public Provider<AirdropSubcomponent.AirdropSubcomponentBuilder> airdropActivitySubcomponentBuilderProvider;
    /**
     * Typed as AddressBookPresenter.Factory. get() returns a new
     * AddressBookSubcomponentBuilderImpl, and the map keys it by AddressBookActivity.
     */
    public Provider<AddressBookPresenter.Factory> addressBookActivitySubcomponentBuilderProvider;
    public Provider<BitCoinReceiveAddressSubcomponent.BitCoinReceiveAddressSubcomponentBuilder>
            bitCoinReceiveAddressActivitySubcomponentBuilderProvider;
    public Provider<CaptureSignSubcomponent.CaptureSignSubcomponentBuilder> captureSignActivitySubcomponentBuilderProvider;
    public Provider<NotifyManagerSubcomponent.NotifyManagerSubcomponentBuilder>
            notifyManagerActivitySubcomponentBuilderProvider;
    public Provider<LedgerReactSubcomponent.LedgerReactSubcomponentBuilder>
            ledgerReactActivitySubcomponentBuilderProvider;
    public Provider<CreateChildAccountSubcomponent.CreateChildAccountSubcomponentBuilder>
            createChildAccountActivitySubcomponentBuilderProvider;
    /**
     * The map keys this by MergeEditPopWindow. Its builder passes the window, not an activity, to
     * create and wires a TransactionModule.
     */
    public Provider<MergeEditPopWindowSubcomponent.MergeEditPopWindowSubcomponentBuilder>
            mergeEditPopWindowSubcomponentBuilderProvider;
    /**
     * Several of the following fields are named after a different role than the type they hold.
     * For example, preferencesProvider holds a KeyStore provider and okHttpClientProvider
     * holds a BtcRpcClient provider. Go by the type when wiring.
     */
    public Provider<MainApplication> applicationProvider;
    /**
     * Not wrapped in DoubleCheck, so every get() calls provideContext again. Its callers, the four
     * account sources and the KeyService, are all cached, and each calls it only while building
     * its own value.
     */
    public Provider<Context> contextProvider;
    /**
     * Read only by walletRepositoryProvider, as the first of its four inputs.
     */
    public Provider<KeyStore> preferencesProvider;
    /**
     * Read by two cached services: the WalletService, as its second input, and the QkcRpcClient,
     * as its only input. Both therefore share one QkcAccountSource.
     */
    public Provider<QkcAccountSource> keyStoreProvider;
    /**
     * Third input to the WalletService; nothing else in the shown code reads it.
     */
    public Provider<TrxAccountSource> databaseProvider;
    /**
     * Fourth and last input to the WalletService; nothing else in the shown code reads it.
     */
    public Provider<BtcAccountSource> schedulerProvider;
    /**
     * The WalletService singleton. Every subcomponent that builds a wallet repository fetches it
     * through getWalletRepositoryProvider, so all those screens act on one instance.
     */
    public Provider<WalletService> walletRepositoryProvider;
    /**
     * From here through okHttpClientProvider, these five fields are passed, in this order, to
     * every createAccountDataSource in the subcomponents.
     */
    public Provider<QkcRpcClient> apiServiceProvider;
    public Provider<LocalWalletStore> priceServiceProvider;
    public Provider<EthRpcClient> accountServiceProvider;
    public Provider<TrxRpcClient> userServiceProvider;
    public Provider<BtcRpcClient> okHttpClientProvider;
    /**
     * The KeyService singleton. In every two-argument repository factory below it is passed
     * immediately after the WalletService.
     */
    public Provider<KeyService> localStorageProvider;

    /**
     * Stores the application first, then lets initialize fill every provider. The two modules are
     * not kept as fields but stay reachable through the lambdas and factories that capture them.
     */
    public AppComponent(AppModule appModuleParam, ServiceModule serviceModuleParam, MainApplication applicationParam) {
        this.application = applicationParam;
        // Runs inside the constructor because every provider field stays null until it returns.
        // Any accessor used earlier would hand out null.
        initialize(appModuleParam, serviceModuleParam, applicationParam);
    }

    /**
     * These static accessors take the component as an argument and return a raw Provider. The
     * inner classes call them with AppComponent.this and must cast each get() result back to its
     * concrete type, because a raw get() returns Object.
     */
    public static Provider getWalletRepositoryProvider(AppComponent component) {
        return component.walletRepositoryProvider;
    }

    /**
     * Returns the cached QkcRpcClient provider. Its first get() also builds the QkcAccountSource
     * if the WalletService has not built it yet.
     */
    public static Provider getApiServiceProvider(AppComponent component) {
        return component.apiServiceProvider;
    }

    /**
     * Returns the cached LocalWalletStore provider, whose value is built without any graph input.
     */
    public static Provider getPriceServiceProvider(AppComponent component) {
        return component.priceServiceProvider;
    }

    /**
     * Returns the cached EthRpcClient provider, which initialize built from a factory object
     * rather than a lambda.
     */
    public static Provider getAccountServiceProvider(AppComponent component) {
        return component.accountServiceProvider;
    }

    /**
     * Returns the cached TrxRpcClient provider, whose value is built without any graph input.
     */
    public static Provider getUserServiceProvider(AppComponent component) {
        return component.userServiceProvider;
    }

    /**
     * Returns the cached BtcRpcClient provider, which initialize built from ProvidesFactory.
     */
    public static Provider getOkHttpClientProvider(AppComponent component) {
        return component.okHttpClientProvider;
    }

    /**
     * Reads the field directly, not applicationProvider. Both hold the constructor's argument, so
     * the two always agree.
     */
    public static MainApplication getApplication(AppComponent component) {
        return component.application;
    }

    /**
     * Returns the KeyService provider, the only cached service that initialize builds from the app
     * module rather than the service module.
     */
    public static Provider getLocalStorageProvider(AppComponent component) {
        return component.localStorageProvider;
    }

    /**
     * Each call starts an independent builder holding no application. The usual chain is
     * builder().application(app).build(), and every build makes a separate graph with its own
     * cached services.
     */
    public static ApplicationComponent.ApplicationComponentBuilder builder() {
        return new AppComponent.ApplicationComponentBuilderImpl();
    }

    /**
     * Delegates to injectMainApplication. Only the instance passed here receives the injector,
     * even if it differs from the one held in the application field.
     */
    @Override
    public void inject(MainApplication application) {
        injectMainApplication(application);
    }

    /**
     * Makes a new dispatcher on each call from a freshly built class map. The second argument, the
     * map keyed by class-name strings in dagger.android, is empty, so only the class keys from
     * injectorFactories() can match.
     */
    public final DispatchingAndroidInjector<Object> createInjector() {
        return DispatchingAndroidInjector_Factory.newInstance(injectorFactories(), ImmutableMap.of());
    }

    // Maps each injectable class to the provider of its subcomponent builder.
    public final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories() {
        // The expected size of 46 equals the number of put calls below, so the builder never has
        // to grow; adding a screen without raising it still works, only with a resize. Guava's
        // build() throws IllegalArgumentException on a duplicate key, so each class may appear
        // once. The raw (Provider) casts let each differently typed builder provider be stored
        // under the map's single value type, and generics are not checked for them.
        return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(46)
                .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
                .put(CreateWalletActivity.class, (Provider) createWalletActivitySubcomponentBuilderProvider)
                .put(BackupPhraseHintActivity.class, (Provider) backupPhraseHintActivitySubcomponentBuilderProvider)
                .put(BackupPhraseActivity.class, (Provider) backupPhraseActivitySubcomponentBuilderProvider)
                .put(BackupPhraseInputActivity.class, (Provider) backupPhraseInputActivitySubcomponentBuilderProvider)
                .put(ImportWalletFragment.class, (Provider) importWalletFragmentSubcomponentBuilderProvider)
                .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
                .put(WalletEditActivity.class, (Provider) walletEditActivitySubcomponentBuilderProvider)
                .put(WalletManagerActivity.class, (Provider) walletManagerActivitySubcomponentBuilderProvider)
                .put(TransactionDetailActivity.class, (Provider) transactionDetailActivitySubcomponentBuilderProvider)
                .put(TransactionDetailCostActivity.class, (Provider) transactionDetailCostActivitySubcomponentBuilderProvider)
                .put(TransactionCreateActivity.class, (Provider) transactionCreateActivitySubcomponentBuilderProvider)
                .put(TransactionSendActivity.class, (Provider) transactionSendActivitySubcomponentBuilderProvider)
                .put(PublicSaleTransactionCreateActivity.class, (Provider) publicSaleTransactionCreateActivitySubcomponentBuilderProvider)
                .put(OtherTokenDetailActivity.class, (Provider) otherTokenDetailActivitySubcomponentBuilderProvider)
                .put(PublicSaleDetailActivity.class, (Provider) publicSaleDetailActivitySubcomponentBuilderProvider)
                .put(MergeActivity.class, (Provider) mergeActivitySubcomponentBuilderProvider)
                .put(WalletBitmapAddressActivity.class, (Provider) walletBitmapAddressActivitySubcomponentBuilderProvider)
                .put(AddTokenActivity.class, (Provider) addTokenActivitySubcomponentBuilderProvider)
                .put(LockPatternActivity.class, (Provider) lockPatternActivitySubcomponentBuilderProvider)
                .put(TokenListActivity.class, (Provider) tokenListActivitySubcomponentBuilderProvider)
                .put(TransactionPublicDetailCostActivity.class, (Provider) transactionPublicDetailCostActivitySubcomponentBuilderProvider)
                .put(StoreWebViewActivity.class, (Provider) storeWebViewActivitySubcomponentBuilderProvider)
                .put(DAppSearchActivity.class, (Provider) dAppSearchActivitySubcomponentBuilderProvider)
                .put(TRXFreezeActivity.class, (Provider) trxFreezeActivitySubcomponentBuilderProvider)
                .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider)
                .put(FindPasswordActivity.class, (Provider) findPasswordActivitySubcomponentBuilderProvider)
                .put(UserPointsHistoryActivity.class, (Provider) userPointsHistoryActivitySubcomponentBuilderProvider)
                .put(UserInviteActivity.class, (Provider) userInviteActivitySubcomponentBuilderProvider)
                .put(UserPointsDetailsActivity.class, (Provider) userPointsDetailsActivitySubcomponentBuilderProvider)
                .put(DappStoreChildFragment.class, (Provider) dappStoreChildFragmentSubcomponentBuilderProvider)
                .put(DappStoreRecentFragment.class, (Provider) dappStoreRecentFragmentSubcomponentBuilderProvider)
                .put(DappStorePublicSaleFragment.class, (Provider) dappStorePublicSaleFragmentSubcomponentBuilderProvider)
                .put(DAppFavoriteManagerActivity.class, (Provider) dAppFavoriteManagerActivitySubcomponentBuilderProvider)
                .put(MarketFragment.class, (Provider) marketFragmentSubcomponentBuilderProvider)
                .put(MarketCoinSearchActivity.class, (Provider) marketCoinSearchActivitySubcomponentBuilderProvider)
                .put(MarketCoinDetailsActivity.class, (Provider) marketCoinDetailsActivitySubcomponentBuilderProvider)
                .put(WealthStoreChildFragment.class, (Provider) wealthStoreChildFragmentSubcomponentBuilderProvider)
                .put(AirdropActivity.class, (Provider) airdropActivitySubcomponentBuilderProvider)
                .put(AddressBookActivity.class, (Provider) addressBookActivitySubcomponentBuilderProvider)
                .put(BitCoinReceiveAddressActivity.class, (Provider) bitCoinReceiveAddressActivitySubcomponentBuilderProvider)
                .put(CaptureSignActivity.class, (Provider) captureSignActivitySubcomponentBuilderProvider)
                .put(NotifyManagerActivity.class, (Provider) notifyManagerActivitySubcomponentBuilderProvider)
                .put(LedgerReactActivity.class, (Provider) ledgerReactActivitySubcomponentBuilderProvider)
                .put(CreateChildAccountActivity.class, (Provider) createChildAccountActivitySubcomponentBuilderProvider)
                .put(MergeEditPopWindow.class, (Provider) mergeEditPopWindowSubcomponentBuilderProvider)
                .build();
    }

    /**
     * Fills every provider field. The lambdas read sibling fields such as contextProvider only
     * when get() runs, so the assignment order among them does not matter, but nothing may call
     * get() before this method returns. The services are wrapped in DoubleCheck, which caches the
     * first successful result, so each one is built once per component; if a module method throws,
     * nothing is cached and the next get() tries again.
     */
    public final void initialize(final AppModule appModuleParam, ServiceModule serviceModuleParam,
                                 final MainApplication applicationParam) {
        // Anonymous Provider classes are used here rather than DoubleCheck, so every get() returns
        // a new SplashActivitySubcomponentBuilderImpl. Its create wires a fresh SplashModule, so
        // no module state survives from one injection to the next.
        this.splashActivitySubcomponentBuilderProvider = new Provider<SplashActivitySubcomponent.SplashActivitySubcomponentBuilder>() {
            @Override
            public SplashActivitySubcomponent.SplashActivitySubcomponentBuilder get() {
                return new AppComponent.SplashActivitySubcomponentBuilderImpl();
            }
        };
        // A new builder per get(); its create wires a BackupModule for CreateWalletActivity.
        this.createWalletActivitySubcomponentBuilderProvider = new Provider<CreateWalletSubcomponent.CreateWalletSubcomponentBuilder>() {
            @Override
            public CreateWalletSubcomponent.CreateWalletSubcomponentBuilder get() {
                return new AppComponent.CreateWalletSubcomponentBuilderImpl();
            }
        };
        // BackupModule again, this time for BackupPhraseHintActivity; the resulting view-model
        // wiring matches CreateWalletActivity's.
        this.backupPhraseHintActivitySubcomponentBuilderProvider = new Provider<BackupPhraseHintSubcomponent.BackupPhraseHintSubcomponentBuilder>() {
            @Override
            public BackupPhraseHintSubcomponent.BackupPhraseHintSubcomponentBuilder get() {
                return new AppComponent.BackupPhraseHintSubcomponentBuilderImpl();
            }
        };
        // The same BackupModule wiring, for BackupPhraseActivity.
        this.backupPhraseActivitySubcomponentBuilderProvider = new Provider<BackupPhraseSubcomponent.BackupPhraseSubcomponentBuilder>() {
            @Override
            public BackupPhraseSubcomponent.BackupPhraseSubcomponentBuilder get() {
                return new AppComponent.BackupPhraseSubcomponentBuilderImpl();
            }
        };
        // The same BackupModule wiring, for BackupPhraseInputActivity.
        this.backupPhraseInputActivitySubcomponentBuilderProvider = new Provider<BackupPhraseInputSubcomponent.BackupPhraseInputSubcomponentBuilder>() {
            @Override
            public BackupPhraseInputSubcomponent.BackupPhraseInputSubcomponentBuilder get() {
                return new AppComponent.BackupPhraseInputSubcomponentBuilderImpl();
            }
        };
        // Leads to a WalletCreationModule subcomponent for ImportWalletFragment; this builder
        // takes a fragment, not an activity.
        this.importWalletFragmentSubcomponentBuilderProvider = new Provider<ImportWalletFragmentSubcomponent.ImportWalletFragmentSubcomponentBuilder>() {
            @Override
            public ImportWalletFragmentSubcomponent.ImportWalletFragmentSubcomponentBuilder get() {
                return new AppComponent.ImportWalletFragmentSubcomponentBuilderImpl();
            }
        };
        // Leads to the MainWalletModule subcomponent for MainActivity.
        this.mainActivitySubcomponentBuilderProvider = new Provider<MainSubcomponent.MainSubcomponentBuilder>() {
            @Override
            public MainSubcomponent.MainSubcomponentBuilder get() {
                return new AppComponent.MainSubcomponentBuilderImpl();
            }
        };
        // Leads to a WalletEditModule subcomponent, the only one whose view-model factory is built
        // without the application.
        this.walletEditActivitySubcomponentBuilderProvider = new Provider<WalletEditSubcomponent.WalletEditSubcomponentBuilder>() {
            @Override
            public WalletEditSubcomponent.WalletEditSubcomponentBuilder get() {
                return new AppComponent.WalletEditSubcomponentBuilderImpl();
            }
        };
        // Leads to a WalletManagerModule subcomponent for WalletManagerActivity.
        this.walletManagerActivitySubcomponentBuilderProvider = new Provider<WalletManagerSubcomponent.WalletManagerSubcomponentBuilder>() {
            @Override
            public WalletManagerSubcomponent.WalletManagerSubcomponentBuilder get() {
                return new AppComponent.WalletManagerSubcomponentBuilderImpl();
            }
        };
        // The first of eleven TransactionModule-based builders; the subcomponent it creates serves
        // TransactionDetailActivity.
        this.transactionDetailActivitySubcomponentBuilderProvider = new Provider<TransactionDetailSubcomponent.TransactionDetailSubcomponentBuilder>() {
            @Override
            public TransactionDetailSubcomponent.TransactionDetailSubcomponentBuilder get() {
                return new AppComponent.TransactionDetailSubcomponentBuilderImpl();
            }
        };
        // TransactionModule again, for TransactionDetailCostActivity.
        this.transactionDetailCostActivitySubcomponentBuilderProvider = new Provider<TransactionDetailCostSubcomponent.TransactionDetailCostSubcomponentBuilder>() {
            @Override
            public TransactionDetailCostSubcomponent.TransactionDetailCostSubcomponentBuilder get() {
                return new AppComponent.TransactionDetailCostSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for TransactionCreateActivity.
        this.transactionCreateActivitySubcomponentBuilderProvider = new Provider<TransactionCreateSubcomponent.TransactionCreateSubcomponentBuilder>() {
            @Override
            public TransactionCreateSubcomponent.TransactionCreateSubcomponentBuilder get() {
                return new AppComponent.TransactionCreateSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for TransactionSendActivity.
        this.transactionSendActivitySubcomponentBuilderProvider = new Provider<TransactionSendSubcomponent.TransactionSendSubcomponentBuilder>() {
            @Override
            public TransactionSendSubcomponent.TransactionSendSubcomponentBuilder get() {
                return new AppComponent.TransactionSendSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for PublicSaleTransactionCreateActivity; PublicSaleDetailActivity, by
        // contrast, gets a PublicSaleModule.
        this.publicSaleTransactionCreateActivitySubcomponentBuilderProvider = new Provider<PublicSaleTransactionCreateSubcomponent.PublicSaleTransactionCreateSubcomponentBuilder>() {
            @Override
            public PublicSaleTransactionCreateSubcomponent.PublicSaleTransactionCreateSubcomponentBuilder get() {
                return new AppComponent.PublicSaleTransactionCreateSubcomponentBuilderImpl();
            }
        };
        // The provider type is OtherTokenDetailPresenter.Factory, which
        // OtherTokenDetailSubcomponentBuilderImpl implements; that builder wires a
        // TransactionModule.
        this.otherTokenDetailActivitySubcomponentBuilderProvider = new Provider<OtherTokenDetailPresenter.Factory>() {
            @Override
            public OtherTokenDetailPresenter.Factory get() {
                return new AppComponent.OtherTokenDetailSubcomponentBuilderImpl();
            }
        };
        // Leads to a PublicSaleModule subcomponent whose factory is produced by
        // PublicSaleDetailViewModelProvider.
        this.publicSaleDetailActivitySubcomponentBuilderProvider = new Provider<PublicSaleDetailSubcomponent.PublicSaleDetailSubcomponentBuilder>() {
            @Override
            public PublicSaleDetailSubcomponent.PublicSaleDetailSubcomponentBuilder get() {
                return new AppComponent.PublicSaleDetailSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for MergeActivity.
        this.mergeActivitySubcomponentBuilderProvider = new Provider<MergeSubcomponent.MergeSubcomponentBuilder>() {
            @Override
            public MergeSubcomponent.MergeSubcomponentBuilder get() {
                return new AppComponent.MergeSubcomponentBuilderImpl();
            }
        };
        // MainWalletModule, for WalletBitmapAddressActivity, with wiring identical to
        // MainActivity's.
        this.walletBitmapAddressActivitySubcomponentBuilderProvider = new Provider<WalletBitmapAddressSubcomponent.WalletBitmapAddressSubcomponentBuilder>() {
            @Override
            public WalletBitmapAddressSubcomponent.WalletBitmapAddressSubcomponentBuilder get() {
                return new AppComponent.WalletBitmapAddressSubcomponentBuilderImpl();
            }
        };
        // MainWalletModule, for AddTokenActivity.
        this.addTokenActivitySubcomponentBuilderProvider = new Provider<AddTokenSubcomponent.AddTokenSubcomponentBuilder>() {
            @Override
            public AddTokenSubcomponent.AddTokenSubcomponentBuilder get() {
                return new AppComponent.AddTokenSubcomponentBuilderImpl();
            }
        };
        // MainWalletModule, for LockPatternActivity.
        this.lockPatternActivitySubcomponentBuilderProvider = new Provider<LockPatternSubcomponent.LockPatternSubcomponentBuilder>() {
            @Override
            public LockPatternSubcomponent.LockPatternSubcomponentBuilder get() {
                return new AppComponent.LockPatternSubcomponentBuilderImpl();
            }
        };
        // MainWalletModule, for TokenListActivity.
        this.tokenListActivitySubcomponentBuilderProvider = new Provider<TokenListSubcomponent.TokenListSubcomponentBuilder>() {
            @Override
            public TokenListSubcomponent.TokenListSubcomponentBuilder get() {
                return new AppComponent.TokenListSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for TransactionPublicDetailCostActivity, whose inject goes through
        // TransactionModelBinder instead of a field write.
        this.transactionPublicDetailCostActivitySubcomponentBuilderProvider = new Provider<TransactionPublicDetailCostSubcomponent.TransactionPublicDetailCostSubcomponentBuilder>() {
            @Override
            public TransactionPublicDetailCostSubcomponent.TransactionPublicDetailCostSubcomponentBuilder get() {
                return new AppComponent.TransactionPublicDetailCostSubcomponentBuilderImpl();
            }
        };
        // DappModule, for StoreWebViewActivity; its factory takes a fourth repository straight
        // from the module.
        this.storeWebViewActivitySubcomponentBuilderProvider = new Provider<StoreWebViewSubcomponent.StoreWebViewSubcomponentBuilder>() {
            @Override
            public StoreWebViewSubcomponent.StoreWebViewSubcomponentBuilder get() {
                return new AppComponent.StoreWebViewSubcomponentBuilderImpl();
            }
        };
        // DappModule, for DAppSearchActivity, wired like the web-view screen.
        this.dAppSearchActivitySubcomponentBuilderProvider = new Provider<DAppSearchSubcomponent.DAppSearchSubcomponentBuilder>() {
            @Override
            public DAppSearchSubcomponent.DAppSearchSubcomponentBuilder get() {
                return new AppComponent.DAppSearchSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for TRXFreezeActivity.
        this.trxFreezeActivitySubcomponentBuilderProvider = new Provider<TRXFreezeSubcomponent.TRXFreezeSubcomponentBuilder>() {
            @Override
            public TRXFreezeSubcomponent.TRXFreezeSubcomponentBuilder get() {
                return new AppComponent.TRXFreezeSubcomponentBuilderImpl();
            }
        };
        // LoginModule, for LoginActivity. Its factory needs only the application, so injecting
        // this screen builds no cached service.
        this.loginActivitySubcomponentBuilderProvider = new Provider<LoginSubcomponent.LoginSubcomponentBuilder>() {
            @Override
            public LoginSubcomponent.LoginSubcomponentBuilder get() {
                return new AppComponent.LoginSubcomponentBuilderImpl();
            }
        };
        // LoginModule, for FindPasswordActivity.
        this.findPasswordActivitySubcomponentBuilderProvider = new Provider<FindPasswordSubcomponent.FindPasswordSubcomponentBuilder>() {
            @Override
            public FindPasswordSubcomponent.FindPasswordSubcomponentBuilder get() {
                return new AppComponent.FindPasswordSubcomponentBuilderImpl();
            }
        };
        // LoginModule, for UserPointsHistoryActivity.
        this.userPointsHistoryActivitySubcomponentBuilderProvider = new Provider<UserPointsHistorySubcomponent.UserPointsHistorySubcomponentBuilder>() {
            @Override
            public UserPointsHistorySubcomponent.UserPointsHistorySubcomponentBuilder get() {
                return new AppComponent.UserPointsHistorySubcomponentBuilderImpl();
            }
        };
        // LoginModule, for UserInviteActivity.
        this.userInviteActivitySubcomponentBuilderProvider = new Provider<UserInviteSubcomponent.UserInviteSubcomponentBuilder>() {
            @Override
            public UserInviteSubcomponent.UserInviteSubcomponentBuilder get() {
                return new AppComponent.UserInviteSubcomponentBuilderImpl();
            }
        };
        // LoginModule, for UserPointsDetailsActivity; both the provider and the builder use the
        // UserPointsDetailsCallback listener type.
        this.userPointsDetailsActivitySubcomponentBuilderProvider = new Provider<UserPointsDetailsCallback.UserPointsDetailsListener>() {
            @Override
            public UserPointsDetailsCallback.UserPointsDetailsListener get() {
                return new AppComponent.UserPointsDetailsSubcomponentBuilderImpl();
            }
        };
        // DappStoreModule, for DappStoreChildFragment; this screen needs the five client
        // singletons but not the WalletService.
        this.dappStoreChildFragmentSubcomponentBuilderProvider = new Provider<DappStoreChildFragmentSubcomponent.DappStoreChildFragmentSubcomponentBuilder>() {
            @Override
            public DappStoreChildFragmentSubcomponent.DappStoreChildFragmentSubcomponentBuilder get() {
                return new AppComponent.DappStoreChildFragmentSubcomponentBuilderImpl();
            }
        };
        // DappStoreModule, for DappStoreRecentFragment, through the DappStoreRecentCallback
        // listener type.
        this.dappStoreRecentFragmentSubcomponentBuilderProvider = new Provider<DappStoreRecentCallback.DappStoreRecentListener>() {
            @Override
            public DappStoreRecentCallback.DappStoreRecentListener get() {
                return new AppComponent.DappStoreRecentFragmentSubcomponentBuilderImpl();
            }
        };
        // DappStoreModule, for DappStorePublicSaleFragment.
        this.dappStorePublicSaleFragmentSubcomponentBuilderProvider = new Provider<DappStorePublicSaleFragmentSubcomponent.DappStorePublicSaleFragmentSubcomponentBuilder>() {
            @Override
            public DappStorePublicSaleFragmentSubcomponent.DappStorePublicSaleFragmentSubcomponentBuilder get() {
                return new AppComponent.DappStorePublicSaleFragmentSubcomponentBuilderImpl();
            }
        };
        // MainWalletModule, for DAppFavoriteManagerActivity; the wiring equals MainActivity's.
        this.dAppFavoriteManagerActivitySubcomponentBuilderProvider = new Provider<DAppFavoriteManagerSubcomponent.DAppFavoriteManagerSubcomponentBuilder>() {
            @Override
            public DAppFavoriteManagerSubcomponent.DAppFavoriteManagerSubcomponentBuilder get() {
                return new AppComponent.DAppFavoriteManagerSubcomponentBuilderImpl();
            }
        };
        // MarketModule, for MarketFragment; its factory comes from MarketViewModelFactoryProvider
        // with only the application.
        this.marketFragmentSubcomponentBuilderProvider = new Provider<MarketFragmentSubcomponent.MarketFragmentSubcomponentBuilder>() {
            @Override
            public MarketFragmentSubcomponent.MarketFragmentSubcomponentBuilder get() {
                return new AppComponent.MarketFragmentSubcomponentBuilderImpl();
            }
        };
        // MarketModule, for MarketCoinSearchActivity.
        this.marketCoinSearchActivitySubcomponentBuilderProvider = new Provider<MarketCoinSearchSubcomponent.MarketCoinSearchSubcomponentBuilder>() {
            @Override
            public MarketCoinSearchSubcomponent.MarketCoinSearchSubcomponentBuilder get() {
                return new AppComponent.MarketCoinSearchSubcomponentBuilderImpl();
            }
        };
        // MarketModule, for MarketCoinDetailsActivity.
        this.marketCoinDetailsActivitySubcomponentBuilderProvider = new Provider<MarketCoinDetailsSubcomponent.MarketCoinDetailsSubcomponentBuilder>() {
            @Override
            public MarketCoinDetailsSubcomponent.MarketCoinDetailsSubcomponentBuilder get() {
                return new AppComponent.MarketCoinDetailsSubcomponentBuilderImpl();
            }
        };
        // WealthModule, for WealthStoreChildFragment; an application-only factory.
        this.wealthStoreChildFragmentSubcomponentBuilderProvider = new Provider<WealthStoreChildFragmentSubcomponent.WealthStoreChildFragmentSubcomponentBuilder>() {
            @Override
            public WealthStoreChildFragmentSubcomponent.WealthStoreChildFragmentSubcomponentBuilder get() {
                return new AppComponent.WealthStoreChildFragmentSubcomponentBuilderImpl();
            }
        };
        // AirdropModule, for AirdropActivity; an application-only factory.
        this.airdropActivitySubcomponentBuilderProvider = new Provider<AirdropSubcomponent.AirdropSubcomponentBuilder>() {
            @Override
            public AirdropSubcomponent.AirdropSubcomponentBuilder get() {
                return new AppComponent.AirdropSubcomponentBuilderImpl();
            }
        };
        // AddressBookModule, for AddressBookActivity, through the AddressBookPresenter.Factory
        // type.
        this.addressBookActivitySubcomponentBuilderProvider = new Provider<AddressBookPresenter.Factory>() {
            @Override
            public AddressBookPresenter.Factory get() {
                return new AppComponent.AddressBookSubcomponentBuilderImpl();
            }
        };
        // BitCoinModule, for BitCoinReceiveAddressActivity; an application-only factory.
        this.bitCoinReceiveAddressActivitySubcomponentBuilderProvider = new Provider<BitCoinReceiveAddressSubcomponent.BitCoinReceiveAddressSubcomponentBuilder>() {
            @Override
            public BitCoinReceiveAddressSubcomponent.BitCoinReceiveAddressSubcomponentBuilder get() {
                return new AppComponent.BitCoinReceiveAddressSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for CaptureSignActivity.
        this.captureSignActivitySubcomponentBuilderProvider = new Provider<CaptureSignSubcomponent.CaptureSignSubcomponentBuilder>() {
            @Override
            public CaptureSignSubcomponent.CaptureSignSubcomponentBuilder get() {
                return new AppComponent.CaptureSignSubcomponentBuilderImpl();
            }
        };
        // NotifyModule, for NotifyManagerActivity; an application-only factory.
        this.notifyManagerActivitySubcomponentBuilderProvider = new Provider<NotifyManagerSubcomponent.NotifyManagerSubcomponentBuilder>() {
            @Override
            public NotifyManagerSubcomponent.NotifyManagerSubcomponentBuilder get() {
                return new AppComponent.NotifyManagerSubcomponentBuilderImpl();
            }
        };
        // WalletCreationModule, for LedgerReactActivity, wired exactly like ImportWalletFragment.
        this.ledgerReactActivitySubcomponentBuilderProvider = new Provider<LedgerReactSubcomponent.LedgerReactSubcomponentBuilder>() {
            @Override
            public LedgerReactSubcomponent.LedgerReactSubcomponentBuilder get() {
                return new AppComponent.LedgerReactSubcomponentBuilderImpl();
            }
        };
        // WalletCreationModule, for CreateChildAccountActivity, with the same wiring again.
        this.createChildAccountActivitySubcomponentBuilderProvider = new Provider<CreateChildAccountSubcomponent.CreateChildAccountSubcomponentBuilder>() {
            @Override
            public CreateChildAccountSubcomponent.CreateChildAccountSubcomponentBuilder get() {
                return new AppComponent.CreateChildAccountSubcomponentBuilderImpl();
            }
        };
        // TransactionModule, for MergeEditPopWindow; its create receives the window object.
        this.mergeEditPopWindowSubcomponentBuilderProvider = new Provider<MergeEditPopWindowSubcomponent.MergeEditPopWindowSubcomponentBuilder>() {
            @Override
            public MergeEditPopWindowSubcomponent.MergeEditPopWindowSubcomponentBuilder get() {
                return new AppComponent.MergeEditPopWindowSubcomponentBuilderImpl();
            }
        };
        // InstanceFactory wraps the application so that other providers can depend on it like any
        // other binding. Its get() always returns that same instance.
        this.applicationProvider = InstanceFactory.create(applicationParam);
        // Each get() runs provideContext with the application. Because the field holds a plain
        // lambda, nothing is cached here.
        this.contextProvider = () -> appModuleParam.provideContext(this.applicationProvider.get());
        // The four account sources each take the Context and are cached. They are first built, in
        // this order, when walletRepositoryProvider.get() evaluates its arguments left to right.
        this.preferencesProvider = DoubleCheck.provider(() -> serviceModuleParam.provideWalletKeyStore(this.contextProvider.get()));
        this.keyStoreProvider = DoubleCheck.provider(() -> serviceModuleParam.provideQkcAccountSource(this.contextProvider.get()));
        this.databaseProvider = DoubleCheck.provider(() -> serviceModuleParam.provideTrxAccountSource(this.contextProvider.get()));
        this.schedulerProvider = DoubleCheck.provider(() -> serviceModuleParam.provideBtcAccountSource(this.contextProvider.get()));
        // On the first get(), preferencesProvider.get() calls contextProvider.get() and then
        // provideWalletKeyStore; keyStore, database and scheduler follow the same pattern;
        // provideWalletService then receives all four. DoubleCheck stores the result, so later
        // gets from any subcomponent return the same WalletService.
        this.walletRepositoryProvider = DoubleCheck.provider(() -> serviceModuleParam.provideWalletService(this.preferencesProvider.get(), this.keyStoreProvider.get(), this.databaseProvider.get(), this.schedulerProvider.get()));
        // Reuses the cached QkcAccountSource. If the WalletService was built first, no second
        // account source is made here.
        this.apiServiceProvider = DoubleCheck.provider(() -> serviceModuleParam.provideQkcRpcClient(this.keyStoreProvider.get()));
        // Takes no graph inputs; it is cached so that every createAccountDataSource passes the
        // same LocalWalletStore.
        this.priceServiceProvider = DoubleCheck.provider(() -> serviceModuleParam.provideLocalWalletStore());
        // Here DoubleCheck wraps a factory object created from the service module rather than a
        // lambda; the EthRpcClient it yields is cached the same way.
        this.accountServiceProvider = DoubleCheck.provider(ModuleProvideFactory.create(serviceModuleParam));
        // Takes no graph inputs; the TrxRpcClient is cached after the first get().
        this.userServiceProvider = DoubleCheck.provider(() -> serviceModuleParam.provideTrxRpcClient());
        // Like the Eth client, this wraps a factory object built from the service module; the
        // BtcRpcClient is cached after the first get().
        this.okHttpClientProvider = DoubleCheck.provider(ProvidesFactory.create(serviceModuleParam));
        // The only cached service built from the app module. Like the account sources, it takes
        // the Context.
        this.localStorageProvider = DoubleCheck.provider(() -> appModuleParam.provideLocalStorage(this.contextProvider.get()));
    }

    /**
     * Returns the instance so callers can chain; CanIgnoreReturnValue marks discarding it as
     * acceptable, as inject does.
     */
    @CanIgnoreReturnValue
    public final MainApplication injectMainApplication(MainApplication instance) {
        // Each call builds a new dispatcher and replaces any injector stored earlier on this
        // instance.
        instance.injector = createInjector();
        return instance;
    }

    /**
     * Stateless: create is its only behaviour, and a new instance comes from each get() of
     * splashActivitySubcomponentBuilderProvider.
     */
    public final class SplashActivitySubcomponentBuilderImpl
            implements SplashActivitySubcomponent.SplashActivitySubcomponentBuilder {
        public SplashActivitySubcomponentBuilderImpl() {
        }

        @Override
        public SplashActivitySubcomponent create(SplashActivity activity) {
            // The activity is passed to Preconditions.checkNotNull before the subcomponent is built. The subcomponent
            // itself keeps only the module, not the activity.
            Preconditions.checkNotNull(activity);
            return new AppComponent.SplashActivitySubcomponentImpl(new SplashModule(), activity);
        }
    }

    /**
     * Holds just the module. Every inject builds a new SplashViewModelFactory and new repository
     * wrappers, while the services beneath them come from the component's cached providers.
     */
    public final class SplashActivitySubcomponentImpl implements SplashActivitySubcomponent {
        public final SplashModule splashModule;

        public SplashActivitySubcomponentImpl(SplashModule splashModuleParam, SplashActivity activity) {
            this.splashModule = splashModuleParam;
        }

        @CanIgnoreReturnValue
        public final SplashActivity injectSplashActivity(SplashActivity instance) {
            // Written straight into the field. SplashActivity lives in another package, so Java
            // allows this only while viewModelFactory is public there; the same holds for every
            // field write of this kind below.
            instance.viewModelFactory = createFactorySplashViewModelFactory();
            return instance;
        }

        /**
         * Fetches the five client singletons in fixed order: Qkc, LocalWalletStore, Eth, Trx, Btc.
         * Only the first fetch of each builds it; later ones return the cached object.
         */
        public final WalletRepository createAccountDataSource() {
            return this.splashModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * Wraps the shared WalletService; the wrapper itself is made anew on every call.
         */
        public final WalletDataSource createWalletAccountRepository() {
            return this.splashModule.provideAccountRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * Arguments are evaluated left to right. On a cold component the WalletService and its
         * four account sources are built first, inside createWalletAccountRepository;
         * createAccountDataSource then builds the five clients and reuses the QkcAccountSource
         * already cached.
         */
        public final SplashViewModelFactory createFactorySplashViewModelFactory() {
            return this.splashModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletAccountRepository(),
                    createAccountDataSource());
        }

        /**
         * Called by the dispatching injector with the screen; the instance returned by
         * injectSplashActivity is ignored.
         */
        @Override
        public void inject(SplashActivity activity) {
            injectSplashActivity(activity);
        }
    }

    /**
     * Wires a fresh BackupModule for each CreateWalletActivity. create rejects a null activity
     * with the NullPointerException from Preconditions.checkNotNull.
     */
    public final class CreateWalletSubcomponentBuilderImpl
            implements CreateWalletSubcomponent.CreateWalletSubcomponentBuilder {
        public CreateWalletSubcomponentBuilderImpl() {
        }

        @Override
        public CreateWalletSubcomponent create(CreateWalletActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.CreateWalletSubcomponentImpl(new BackupModule(), activity);
        }
    }

    /**
     * The same wiring as the three backup-phrase subcomponents below: all four assemble a
     * CreateWalletViewModelFactory from a WalletCreator, a WalletSaver and a KeystoreImporter.
     */
    public final class CreateWalletSubcomponentImpl implements CreateWalletSubcomponent {
        public final BackupModule backupModule;

        public CreateWalletSubcomponentImpl(BackupModule backupModuleParam, CreateWalletActivity activity) {
            this.backupModule = backupModuleParam;
        }

        @CanIgnoreReturnValue
        public final CreateWalletActivity injectCreateWalletActivity(CreateWalletActivity instance) {
            // Replaces whatever factory the activity held; a second inject overwrites it with a
            // new one.
            instance.viewModelFactory = createBackupPhraseViewModelFactory();
            return instance;
        }

        /**
         * Both services come from cached providers, so this method and createTransactionRepository
         * receive the same WalletService and KeyService.
         */
        public final WalletCreator createWalletCreationRepository() {
            return this.backupModule.provideWalletCreationRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Goes through the static WalletSaverProvider with the module passed in, rather than
         * through a module method; it needs only the WalletService.
         */
        public final WalletSaver createUserRepository() {
            return WalletSaverProvider.provideWalletSaver(this.backupModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * Takes the same two inputs as createWalletCreationRepository but yields the
         * KeystoreImporter.
         */
        public final KeystoreImporter createTransactionRepository() {
            return this.backupModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The order is application, WalletCreator, WalletSaver, KeystoreImporter. On a cold
         * component the first of these builds the WalletService, together with its account
         * sources, and then the KeyService; the other two reuse them.
         */
        public final CreateWalletViewModelFactory createBackupPhraseViewModelFactory() {
            return this.backupModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletCreationRepository(),
                    createUserRepository(),
                    createTransactionRepository());
        }

        /**
         * Entry point for the injector; it delegates and drops the returned instance.
         */
        @Override
        public void inject(CreateWalletActivity activity) {
            injectCreateWalletActivity(activity);
        }
    }

    /**
     * BackupModule builder for BackupPhraseHintActivity, the same shape as the create-wallet
     * builder.
     */
    public final class BackupPhraseHintSubcomponentBuilderImpl
            implements BackupPhraseHintSubcomponent.BackupPhraseHintSubcomponentBuilder {
        public BackupPhraseHintSubcomponentBuilderImpl() {
        }

        @Override
        public BackupPhraseHintSubcomponent create(BackupPhraseHintActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.BackupPhraseHintSubcomponentImpl(new BackupModule(), activity);
        }
    }

    /**
     * Uses the same three repositories and the same factory as CreateWalletSubcomponentImpl; only
     * the injected screen type differs.
     */
    public final class BackupPhraseHintSubcomponentImpl implements BackupPhraseHintSubcomponent {
        public final BackupModule backupModule;

        public BackupPhraseHintSubcomponentImpl(BackupModule backupModuleParam, BackupPhraseHintActivity activity) {
            this.backupModule = backupModuleParam;
        }

        @CanIgnoreReturnValue
        public final BackupPhraseHintActivity injectBackupPhraseHintActivity(BackupPhraseHintActivity instance) {
            // Receives a CreateWalletViewModelFactory; that factory type is shared by four
            // screens.
            instance.viewModelFactory = createBackupPhraseViewModelFactory();
            return instance;
        }

        public final WalletCreator createWalletCreationRepository() {
            return this.backupModule.provideWalletCreationRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final WalletSaver createUserRepository() {
            return WalletSaverProvider.provideWalletSaver(this.backupModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.backupModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Each inject gets a distinct factory, but the WalletService and KeyService inside it are
         * the component-wide singletons.
         */
        public final CreateWalletViewModelFactory createBackupPhraseViewModelFactory() {
            return this.backupModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletCreationRepository(),
                    createUserRepository(),
                    createTransactionRepository());
        }

        @Override
        public void inject(BackupPhraseHintActivity activity) {
            injectBackupPhraseHintActivity(activity);
        }
    }

    /**
     * BackupModule builder for BackupPhraseActivity; a null activity fails in checkNotNull before
     * any module is made.
     */
    public final class BackupPhraseSubcomponentBuilderImpl
            implements BackupPhraseSubcomponent.BackupPhraseSubcomponentBuilder {
        public BackupPhraseSubcomponentBuilderImpl() {
        }

        @Override
        public BackupPhraseSubcomponent create(BackupPhraseActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.BackupPhraseSubcomponentImpl(new BackupModule(), activity);
        }
    }

    /**
     * Identical in structure to the create-wallet subcomponent; only the activity type in its
     * inject methods changes.
     */
    public final class BackupPhraseSubcomponentImpl implements BackupPhraseSubcomponent {
        public final BackupModule backupModule;

        public BackupPhraseSubcomponentImpl(BackupModule backupModuleParam, BackupPhraseActivity activity) {
            this.backupModule = backupModuleParam;
        }

        @CanIgnoreReturnValue
        public final BackupPhraseActivity injectBackupPhraseActivity(BackupPhraseActivity instance) {
            // Gives the phrase screen the same CreateWalletViewModelFactory type as the other
            // backup screens.
            instance.viewModelFactory = createBackupPhraseViewModelFactory();
            return instance;
        }

        public final WalletCreator createWalletCreationRepository() {
            return this.backupModule.provideWalletCreationRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final WalletSaver createUserRepository() {
            return WalletSaverProvider.provideWalletSaver(this.backupModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.backupModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Application first, then the creator, saver and importer, in the order the BackupModule
         * factory method declares.
         */
        public final CreateWalletViewModelFactory createBackupPhraseViewModelFactory() {
            return this.backupModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletCreationRepository(),
                    createUserRepository(),
                    createTransactionRepository());
        }

        @Override
        public void inject(BackupPhraseActivity activity) {
            injectBackupPhraseActivity(activity);
        }
    }

    /**
     * BackupModule builder for BackupPhraseInputActivity.
     */
    public final class BackupPhraseInputSubcomponentBuilderImpl
            implements BackupPhraseInputSubcomponent.BackupPhraseInputSubcomponentBuilder {
        public BackupPhraseInputSubcomponentBuilderImpl() {
        }

        @Override
        public BackupPhraseInputSubcomponent create(BackupPhraseInputActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.BackupPhraseInputSubcomponentImpl(new BackupModule(), activity);
        }
    }

    /**
     * The fourth BackupModule subcomponent; changing how any one of the four builds its factory
     * leaves the other three untouched, because each holds its own copies of these methods.
     */
    public final class BackupPhraseInputSubcomponentImpl implements BackupPhraseInputSubcomponent {
        public final BackupModule backupModule;

        public BackupPhraseInputSubcomponentImpl(BackupModule backupModuleParam, BackupPhraseInputActivity activity) {
            this.backupModule = backupModuleParam;
        }

        @CanIgnoreReturnValue
        public final BackupPhraseInputActivity injectBackupPhraseInputActivity(BackupPhraseInputActivity instance) {
            // Sets the input screen's factory; nothing here reads the screen's other state.
            instance.viewModelFactory = createBackupPhraseViewModelFactory();
            return instance;
        }

        public final WalletCreator createWalletCreationRepository() {
            return this.backupModule.provideWalletCreationRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final WalletSaver createUserRepository() {
            return WalletSaverProvider.provideWalletSaver(this.backupModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.backupModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same argument order as the other three backup subcomponents: application,
         * WalletCreator, WalletSaver, KeystoreImporter.
         */
        public final CreateWalletViewModelFactory createBackupPhraseViewModelFactory() {
            return this.backupModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletCreationRepository(),
                    createUserRepository(),
                    createTransactionRepository());
        }

        @Override
        public void inject(BackupPhraseInputActivity activity) {
            injectBackupPhraseInputActivity(activity);
        }
    }

    /**
     * Builds a WalletCreationModule subcomponent for the import fragment. The same module type
     * also backs LedgerReactActivity and CreateChildAccountActivity, each with its own instance.
     */
    public final class ImportWalletFragmentSubcomponentBuilderImpl
            implements ImportWalletFragmentSubcomponent.ImportWalletFragmentSubcomponentBuilder {
        public ImportWalletFragmentSubcomponentBuilderImpl() {
        }

        @Override
        public ImportWalletFragmentSubcomponent create(ImportWalletFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.ImportWalletFragmentSubcomponentImpl(new WalletCreationModule(), fragment);
        }
    }

    /**
     * Produces an ImportWalletViewModelFactory from an importer, a saver and the account data
     * source.
     */
    public final class ImportWalletFragmentSubcomponentImpl implements ImportWalletFragmentSubcomponent {
        public final WalletCreationModule walletCreationModule;

        public ImportWalletFragmentSubcomponentImpl(WalletCreationModule walletCreationModuleParam, ImportWalletFragment fragment) {
            this.walletCreationModule = walletCreationModuleParam;
        }

        @CanIgnoreReturnValue
        public final ImportWalletFragment injectImportWalletFragment(ImportWalletFragment instance) {
            // The fragment's field is set here just as the activities' fields are elsewhere.
            instance.viewModelFactory = createImportWalletViewModelFactory();
            return instance;
        }

        /**
         * The same five clients as elsewhere, routed through this module's provideWalletService,
         * which returns a WalletRepository.
         */
        public final WalletRepository createAccountDataSource() {
            return this.walletCreationModule.provideWalletService((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * On this module, provideWalletRepository yields a WalletSaver built from the
         * WalletService alone.
         */
        public final WalletSaver createUserRepository() {
            return this.walletCreationModule.provideWalletRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * Builds the WalletImporter from the cached WalletService and KeyService.
         */
        public final WalletImporter createWalletDataSource() {
            return this.walletCreationModule.provideWalletUseCase((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The order is application, WalletImporter, WalletSaver, WalletRepository. On a cold
         * component createWalletDataSource builds the WalletService and KeyService first, so the
         * later two arguments only reuse or add client singletons.
         */
        public final ImportWalletViewModelFactory createImportWalletViewModelFactory() {
            return this.walletCreationModule.provideImportWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletDataSource(),
                    createUserRepository(),
                    createAccountDataSource());
        }

        /**
         * Injection entry point for the fragment; delegates to injectImportWalletFragment.
         */
        @Override
        public void inject(ImportWalletFragment fragment) {
            injectImportWalletFragment(fragment);
        }
    }

    /**
     * Wires a new MainWalletModule per MainActivity injection.
     */
    public final class MainSubcomponentBuilderImpl implements MainSubcomponent.MainSubcomponentBuilder {
        public MainSubcomponentBuilderImpl() {
        }

        @Override
        public MainSubcomponent create(MainActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.MainSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * MainActivity, the bitmap-address, add-token, lock-pattern, token-list and DApp-favorites
     * screens all share this MainWalletModule wiring and its MainWalletViewModelFactory.
     */
    public final class MainSubcomponentImpl implements MainSubcomponent {
        /**
         * A fresh module per subcomponent, created in the builder's create; it is never shared
         * with the other MainWalletModule screens.
         */
        public final MainWalletModule walletModule;

        public MainSubcomponentImpl(MainWalletModule walletModuleParam, MainActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final MainActivity injectMainActivity(MainActivity instance) {
            // Sets the activity's factory to a newly assembled MainWalletViewModelFactory.
            instance.viewModelFactory = createMainWalletViewModelFactory();
            return instance;
        }

        /**
         * Builds the WalletRepository from the five cached clients through the module's
         * createWalletRepository.
         */
        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * The WalletMigration uses the same two cached services as the KeystoreImporter below.
         */
        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the KeystoreImporter from the cached WalletService and KeyService.
         */
        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The transaction repository comes before the account data source here, with the wallet
         * repository last. This order must match MainWalletModule's factory.
         */
        public final MainWalletViewModelFactory createMainWalletViewModelFactory() {
            // Because Java evaluates arguments left to right, on a cold component
            // createTransactionRepository builds the WalletService and KeyService;
            // createAccountDataSource then only adds the client singletons, and
            // createWalletRepository reuses everything.
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        /**
         * Dispatcher entry point; delegates to injectMainActivity.
         */
        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }
    }

    /**
     * Wires a new WalletEditModule for each WalletEditActivity.
     */
    public final class WalletEditSubcomponentBuilderImpl
            implements WalletEditSubcomponent.WalletEditSubcomponentBuilder {
        public WalletEditSubcomponentBuilderImpl() {
        }

        @Override
        public WalletEditSubcomponent create(WalletEditActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.WalletEditSubcomponentImpl(new WalletEditModule(), activity);
        }
    }

    /**
     * The one subcomponent whose view-model factory does not receive the application.
     */
    public final class WalletEditSubcomponentImpl implements WalletEditSubcomponent {
        public final WalletEditModule walletEditModule;

        public WalletEditSubcomponentImpl(WalletEditModule walletEditModuleParam, WalletEditActivity activity) {
            this.walletEditModule = walletEditModuleParam;
        }

        @CanIgnoreReturnValue
        public final WalletEditActivity injectWalletEditActivity(WalletEditActivity instance) {
            // Sets the edit screen's factory to a new EditWalletViewModelFactory.
            instance.viewModelFactory = createEditWalletViewModelFactory();
            return instance;
        }

        /**
         * Returns whatever WalletService the module's provideWalletCoordinator builds from the
         * shared WalletService and KeyService, so the factory receives that result rather than the
         * singleton field directly.
         */
        public final WalletService createWalletEditRepository() {
            return this.walletEditModule.provideWalletCoordinator((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * WalletSaver derived from the shared WalletService through provideWalletAccessor.
         */
        public final WalletSaver createUserRepository() {
            return this.walletEditModule.provideWalletAccessor((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * Service first, then saver; no application argument is passed.
         */
        public final EditWalletViewModelFactory createEditWalletViewModelFactory() {
            return this.walletEditModule.provideEditWalletViewModelFactory(createWalletEditRepository(), createUserRepository());
        }

        @Override
        public void inject(WalletEditActivity activity) {
            injectWalletEditActivity(activity);
        }
    }

    /**
     * Wires a new WalletManagerModule for each WalletManagerActivity.
     */
    public final class WalletManagerSubcomponentBuilderImpl
            implements WalletManagerSubcomponent.WalletManagerSubcomponentBuilder {
        public WalletManagerSubcomponentBuilderImpl() {
        }

        @Override
        public WalletManagerSubcomponent create(WalletManagerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.WalletManagerSubcomponentImpl(new WalletManagerModule(), activity);
        }
    }

    /**
     * Both of its repositories wrap the same cached WalletService; the KeyService is not needed
     * here.
     */
    public final class WalletManagerSubcomponentImpl implements WalletManagerSubcomponent {
        public final WalletManagerModule walletManagerModule;

        public WalletManagerSubcomponentImpl(WalletManagerModule walletManagerModuleParam, WalletManagerActivity activity) {
            this.walletManagerModule = walletManagerModuleParam;
        }

        @CanIgnoreReturnValue
        public final WalletManagerActivity injectWalletManagerActivity(WalletManagerActivity instance) {
            // Sets the manager screen's factory.
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * WalletDataSource over the shared WalletService.
         */
        public final WalletDataSource createAccountRepository() {
            return this.walletManagerModule.provideAccountRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * WalletSaver over the same shared WalletService.
         */
        public final WalletSaver createUserRepository() {
            return this.walletManagerModule.provideUserRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        /**
         * The order is application, WalletDataSource, WalletSaver; the first argument to touch the
         * graph builds the WalletService on a cold component.
         */
        public final WalletManagerViewModelFactory createViewModelFactory() {
            return this.walletManagerModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this), createAccountRepository(), createUserRepository());
        }

        @Override
        public void inject(WalletManagerActivity activity) {
            injectWalletManagerActivity(activity);
        }
    }

    /**
     * Builder for the transaction detail screen; create wires a fresh TransactionModule.
     */
    public final class TransactionDetailSubcomponentBuilderImpl
            implements TransactionDetailSubcomponent.TransactionDetailSubcomponentBuilder {
        public TransactionDetailSubcomponentBuilderImpl() {
        }

        @Override
        public TransactionDetailSubcomponent create(TransactionDetailActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TransactionDetailSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * One of eleven subcomponents built on TransactionModule; all eleven produce a
     * TransactionModelFactory from the application, a KeystoreImporter and a WalletRepository, in
     * that order.
     */
    public final class TransactionDetailSubcomponentImpl implements TransactionDetailSubcomponent {
        public final TransactionModule transactionModule;

        public TransactionDetailSubcomponentImpl(TransactionModule transactionModuleParam, TransactionDetailActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TransactionDetailActivity injectTransactionDetailActivity(TransactionDetailActivity instance) {
            // Sets the detail screen's factory.
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * The five cached clients passed to the module's provideAccountDataSource.
         */
        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * KeystoreImporter built from the cached WalletService and KeyService.
         */
        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The importer is evaluated before the account data source, so on a cold component the
         * WalletService and KeyService exist before any client is created.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        /**
         * Dispatcher entry point; delegates to injectTransactionDetailActivity.
         */
        @Override
        public void inject(TransactionDetailActivity activity) {
            injectTransactionDetailActivity(activity);
        }
    }

    /**
     * Builder for TransactionDetailCostActivity; it wires a fresh TransactionModule.
     */
    public final class TransactionDetailCostSubcomponentBuilderImpl
            implements TransactionDetailCostSubcomponent.TransactionDetailCostSubcomponentBuilder {
        public TransactionDetailCostSubcomponentBuilderImpl() {
        }

        @Override
        public TransactionDetailCostSubcomponent create(TransactionDetailCostActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TransactionDetailCostSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Structurally the same as the detail subcomponent above; only the screen type differs.
     */
    public final class TransactionDetailCostSubcomponentImpl implements TransactionDetailCostSubcomponent {
        public final TransactionModule transactionModule;

        public TransactionDetailCostSubcomponentImpl(TransactionModule transactionModuleParam, TransactionDetailCostActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TransactionDetailCostActivity injectTransactionDetailCostActivity(TransactionDetailCostActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same TransactionModelFactory wiring as every TransactionModule screen.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(TransactionDetailCostActivity activity) {
            injectTransactionDetailCostActivity(activity);
        }
    }

    /**
     * Builder for TransactionCreateActivity; it wires a fresh TransactionModule.
     */
    public final class TransactionCreateSubcomponentBuilderImpl
            implements TransactionCreateSubcomponent.TransactionCreateSubcomponentBuilder {
        public TransactionCreateSubcomponentBuilderImpl() {
        }

        @Override
        public TransactionCreateSubcomponent create(TransactionCreateActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TransactionCreateSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Transaction-create wiring, identical to the detail screen's.
     */
    public final class TransactionCreateSubcomponentImpl implements TransactionCreateSubcomponent {
        public final TransactionModule transactionModule;

        public TransactionCreateSubcomponentImpl(TransactionModule transactionModuleParam, TransactionCreateActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TransactionCreateActivity injectTransactionCreateActivity(TransactionCreateActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same importer-then-data-source order as the other TransactionModule factories.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(TransactionCreateActivity activity) {
            injectTransactionCreateActivity(activity);
        }
    }

    /**
     * Builder for TransactionSendActivity; it wires a fresh TransactionModule.
     */
    public final class TransactionSendSubcomponentBuilderImpl
            implements TransactionSendSubcomponent.TransactionSendSubcomponentBuilder {
        public TransactionSendSubcomponentBuilderImpl() {
        }

        @Override
        public TransactionSendSubcomponent create(TransactionSendActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TransactionSendSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Send-screen wiring, identical to the detail screen's.
     */
    public final class TransactionSendSubcomponentImpl implements TransactionSendSubcomponent {
        public final TransactionModule transactionModule;

        public TransactionSendSubcomponentImpl(TransactionModule transactionModuleParam, TransactionSendActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TransactionSendActivity injectTransactionSendActivity(TransactionSendActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the factory that the send screen receives in its field.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(TransactionSendActivity activity) {
            injectTransactionSendActivity(activity);
        }
    }

    /**
     * Builder for PublicSaleTransactionCreateActivity. It uses TransactionModule, not the
     * PublicSaleModule used by the public-sale detail screen.
     */
    public final class PublicSaleTransactionCreateSubcomponentBuilderImpl
            implements PublicSaleTransactionCreateSubcomponent.PublicSaleTransactionCreateSubcomponentBuilder {
        public PublicSaleTransactionCreateSubcomponentBuilderImpl() {
        }

        @Override
        public PublicSaleTransactionCreateSubcomponent create(PublicSaleTransactionCreateActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.PublicSaleTransactionCreateSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Same TransactionModule wiring as the other transaction screens.
     */
    public final class PublicSaleTransactionCreateSubcomponentImpl
            implements PublicSaleTransactionCreateSubcomponent {
        public final TransactionModule transactionModule;

        public PublicSaleTransactionCreateSubcomponentImpl(TransactionModule transactionModuleParam, PublicSaleTransactionCreateActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final PublicSaleTransactionCreateActivity injectPublicSaleTransactionCreateActivity(
                PublicSaleTransactionCreateActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Application, KeystoreImporter, WalletRepository, as for the rest of TransactionModule.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(PublicSaleTransactionCreateActivity activity) {
            injectPublicSaleTransactionCreateActivity(activity);
        }
    }

    /**
     * Implements OtherTokenDetailPresenter.Factory, the type that the provider field declares.
     */
    public final class OtherTokenDetailSubcomponentBuilderImpl
            implements OtherTokenDetailPresenter.Factory {
        public OtherTokenDetailSubcomponentBuilderImpl() {
        }

        /**
         * Returns an OtherTokenDetailPresenter, implemented by the class just below, built on a
         * fresh TransactionModule.
         */
        @Override
        public OtherTokenDetailPresenter create(OtherTokenDetailActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.OtherTokenDetailSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Despite its presenter type, it wires the screen exactly like the TransactionModule
     * subcomponents.
     */
    public final class OtherTokenDetailSubcomponentImpl implements OtherTokenDetailPresenter {
        public final TransactionModule transactionModule;

        public OtherTokenDetailSubcomponentImpl(TransactionModule transactionModuleParam, OtherTokenDetailActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final OtherTokenDetailActivity injectOtherTokenDetailActivity(OtherTokenDetailActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Produces the same TransactionModelFactory kind as the detail screen.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(OtherTokenDetailActivity activity) {
            injectOtherTokenDetailActivity(activity);
        }
    }

    /**
     * Builder for PublicSaleDetailActivity; it wires a fresh PublicSaleModule.
     */
    public final class PublicSaleDetailSubcomponentBuilderImpl
            implements PublicSaleDetailSubcomponent.PublicSaleDetailSubcomponentBuilder {
        public PublicSaleDetailSubcomponentBuilderImpl() {
        }

        @Override
        public PublicSaleDetailSubcomponent create(PublicSaleDetailActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.PublicSaleDetailSubcomponentImpl(new PublicSaleModule(), activity);
        }
    }

    /**
     * Builds a PublicSaleDetailViewModelFactory from the same two repository kinds that the
     * transaction screens use.
     */
    public final class PublicSaleDetailSubcomponentImpl implements PublicSaleDetailSubcomponent {
        public final PublicSaleModule publicSaleModule;

        public PublicSaleDetailSubcomponentImpl(PublicSaleModule publicSaleModuleParam, PublicSaleDetailActivity activity) {
            this.publicSaleModule = publicSaleModuleParam;
        }

        @CanIgnoreReturnValue
        public final PublicSaleDetailActivity injectPublicSaleDetailActivity(PublicSaleDetailActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * The five cached clients passed to PublicSaleModule's provideAccountDataSource.
         */
        public final WalletRepository createAccountDataSource() {
            return this.publicSaleModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * KeystoreImporter from the shared WalletService and KeyService through PublicSaleModule.
         */
        public final KeystoreImporter createTransactionRepository() {
            return this.publicSaleModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Delegates to the static PublicSaleDetailViewModelProvider with the module first, then
         * application, importer and data source.
         */
        public final PublicSaleDetailViewModelFactory createViewModelFactory() {
            return PublicSaleDetailViewModelProvider.provide(this.publicSaleModule, AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(PublicSaleDetailActivity activity) {
            injectPublicSaleDetailActivity(activity);
        }
    }

    /**
     * Builder for MergeActivity; it wires a fresh TransactionModule.
     */
    public final class MergeSubcomponentBuilderImpl implements MergeSubcomponent.MergeSubcomponentBuilder {
        public MergeSubcomponentBuilderImpl() {
        }

        @Override
        public MergeSubcomponent create(MergeActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.MergeSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * Merge-screen wiring, the same as the other TransactionModule screens.
     */
    public final class MergeSubcomponentImpl implements MergeSubcomponent {
        public final TransactionModule transactionModule;

        public MergeSubcomponentImpl(TransactionModule transactionModuleParam, MergeActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final MergeActivity injectMergeActivity(MergeActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the TransactionModelFactory that is set on MergeActivity.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(MergeActivity activity) {
            injectMergeActivity(activity);
        }
    }

    /**
     * Builder for WalletBitmapAddressActivity; it wires a fresh MainWalletModule.
     */
    public final class WalletBitmapAddressSubcomponentBuilderImpl
            implements WalletBitmapAddressSubcomponent.WalletBitmapAddressSubcomponentBuilder {
        public WalletBitmapAddressSubcomponentBuilderImpl() {
        }

        @Override
        public WalletBitmapAddressSubcomponent create(WalletBitmapAddressActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.WalletBitmapAddressSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * The same three repositories and factory as MainSubcomponentImpl.
     */
    public final class WalletBitmapAddressSubcomponentImpl implements WalletBitmapAddressSubcomponent {
        public final MainWalletModule walletModule;

        public WalletBitmapAddressSubcomponentImpl(MainWalletModule walletModuleParam, WalletBitmapAddressActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final WalletBitmapAddressActivity injectWalletBitmapAddressActivity(WalletBitmapAddressActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The importer, then the data source, then the migration, matching MainActivity's order.
         */
        public final MainWalletViewModelFactory createViewModelFactory() {
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        @Override
        public void inject(WalletBitmapAddressActivity activity) {
            injectWalletBitmapAddressActivity(activity);
        }
    }

    /**
     * Builder for AddTokenActivity; it wires a fresh MainWalletModule.
     */
    public final class AddTokenSubcomponentBuilderImpl
            implements AddTokenSubcomponent.AddTokenSubcomponentBuilder {
        public AddTokenSubcomponentBuilderImpl() {
        }

        @Override
        public AddTokenSubcomponent create(AddTokenActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.AddTokenSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * MainWalletModule wiring, the same as MainActivity's.
     */
    public final class AddTokenSubcomponentImpl implements AddTokenSubcomponent {
        public final MainWalletModule walletModule;

        public AddTokenSubcomponentImpl(MainWalletModule walletModuleParam, AddTokenActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final AddTokenActivity injectAddTokenActivity(AddTokenActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the MainWalletViewModelFactory for the add-token screen.
         */
        public final MainWalletViewModelFactory createViewModelFactory() {
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        @Override
        public void inject(AddTokenActivity activity) {
            injectAddTokenActivity(activity);
        }
    }

    /**
     * Builder for LockPatternActivity; it wires a fresh MainWalletModule.
     */
    public final class LockPatternSubcomponentBuilderImpl
            implements LockPatternSubcomponent.LockPatternSubcomponentBuilder {
        public LockPatternSubcomponentBuilderImpl() {
        }

        @Override
        public LockPatternSubcomponent create(LockPatternActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.LockPatternSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * MainWalletModule wiring, so the lock screen receives the same factory type as MainActivity.
     */
    public final class LockPatternSubcomponentImpl implements LockPatternSubcomponent {
        public final MainWalletModule walletModule;

        public LockPatternSubcomponentImpl(MainWalletModule walletModuleParam, LockPatternActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final LockPatternActivity injectLockPatternActivity(LockPatternActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same argument order as the other MainWalletModule factories.
         */
        public final MainWalletViewModelFactory createViewModelFactory() {
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        @Override
        public void inject(LockPatternActivity activity) {
            injectLockPatternActivity(activity);
        }
    }

    /**
     * Builder for TokenListActivity; it wires a fresh MainWalletModule.
     */
    public final class TokenListSubcomponentBuilderImpl
            implements TokenListSubcomponent.TokenListSubcomponentBuilder {
        public TokenListSubcomponentBuilderImpl() {
        }

        @Override
        public TokenListSubcomponent create(TokenListActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TokenListSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * MainWalletModule wiring for the token list.
     */
    public final class TokenListSubcomponentImpl implements TokenListSubcomponent {
        public final MainWalletModule walletModule;

        public TokenListSubcomponentImpl(MainWalletModule walletModuleParam, TokenListActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final TokenListActivity injectTokenListActivity(TokenListActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the factory that is set on TokenListActivity.
         */
        public final MainWalletViewModelFactory createViewModelFactory() {
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        @Override
        public void inject(TokenListActivity activity) {
            injectTokenListActivity(activity);
        }
    }

    /**
     * Builder for TransactionPublicDetailCostActivity; it wires a fresh TransactionModule.
     */
    public final class TransactionPublicDetailCostSubcomponentBuilderImpl
            implements TransactionPublicDetailCostSubcomponent.TransactionPublicDetailCostSubcomponentBuilder {
        public TransactionPublicDetailCostSubcomponentBuilderImpl() {
        }

        @Override
        public TransactionPublicDetailCostSubcomponent create(TransactionPublicDetailCostActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TransactionPublicDetailCostSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * TransactionModule wiring, with a different way of handing the factory to the screen.
     */
    public final class TransactionPublicDetailCostSubcomponentImpl
            implements TransactionPublicDetailCostSubcomponent {
        public final TransactionModule transactionModule;

        public TransactionPublicDetailCostSubcomponentImpl(TransactionModule transactionModuleParam, TransactionPublicDetailCostActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TransactionPublicDetailCostActivity injectTransactionPublicDetailCostActivity(
                TransactionPublicDetailCostActivity instance) {
            // Unlike the other injectors, this hands the new factory to
            // TransactionModelBinder.setModelFactory instead of writing a field here; what happens
            // to it is decided in that helper.
            TransactionModelBinder.setModelFactory(instance, createViewModelFactory());
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same TransactionModelFactory wiring as the other transaction screens.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(TransactionPublicDetailCostActivity activity) {
            injectTransactionPublicDetailCostActivity(activity);
        }
    }

    /**
     * Builder for StoreWebViewActivity; it wires a fresh DappModule.
     */
    public final class StoreWebViewSubcomponentBuilderImpl
            implements StoreWebViewSubcomponent.StoreWebViewSubcomponentBuilder {
        public StoreWebViewSubcomponentBuilderImpl() {
        }

        @Override
        public StoreWebViewSubcomponent create(StoreWebViewActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.StoreWebViewSubcomponentImpl(new DappModule(), activity);
        }
    }

    /**
     * Builds a DAppViewModelFactory from an importer, a data source and a repository supplied by
     * the module alone.
     */
    public final class StoreWebViewSubcomponentImpl implements StoreWebViewSubcomponent {
        public final DappModule dappModule;

        public StoreWebViewSubcomponentImpl(DappModule dappModuleParam, StoreWebViewActivity activity) {
            this.dappModule = dappModuleParam;
        }

        @CanIgnoreReturnValue
        public final StoreWebViewActivity injectStoreWebViewActivity(StoreWebViewActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Passes the module and the five cached clients to the static
         * ComponentProvider.provideComponent instead of calling a module method.
         */
        public final WalletRepository createAccountDataSource() {
            return ComponentProvider.provideComponent(this.dappModule, (QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * Passes the module, the WalletService and the KeyService to the static
         * ProvidesModule.proxyProvide.
         */
        public final KeystoreImporter createTransactionRepository() {
            return ProvidesModule.proxyProvide(this.dappModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The fourth argument comes from provideEosAccountRepository on the module with no input
         * from the graph, so it never triggers a cached service.
         */
        public final DAppViewModelFactory createViewModelFactory() {
            return this.dappModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    this.dappModule.provideEosAccountRepository());
        }

        @Override
        public void inject(StoreWebViewActivity activity) {
            injectStoreWebViewActivity(activity);
        }
    }

    /**
     * Builder for DAppSearchActivity; it wires a fresh DappModule.
     */
    public final class DAppSearchSubcomponentBuilderImpl
            implements DAppSearchSubcomponent.DAppSearchSubcomponentBuilder {
        public DAppSearchSubcomponentBuilderImpl() {
        }

        @Override
        public DAppSearchSubcomponent create(DAppSearchActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.DAppSearchSubcomponentImpl(new DappModule(), activity);
        }
    }

    /**
     * The same DappModule wiring as the web-view subcomponent.
     */
    public final class DAppSearchSubcomponentImpl implements DAppSearchSubcomponent {
        public final DappModule dappModule;

        public DAppSearchSubcomponentImpl(DappModule dappModuleParam, DAppSearchActivity activity) {
            this.dappModule = dappModuleParam;
        }

        @CanIgnoreReturnValue
        public final DAppSearchActivity injectDAppSearchActivity(DAppSearchActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * The five cached clients, passed through ComponentProvider with the module first.
         */
        public final WalletRepository createAccountDataSource() {
            return ComponentProvider.provideComponent(this.dappModule, (QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * The importer through ProvidesModule, with the shared WalletService and KeyService.
         */
        public final KeystoreImporter createTransactionRepository() {
            return ProvidesModule.proxyProvide(this.dappModule, (WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Application, importer, data source, then the module's own repository.
         */
        public final DAppViewModelFactory createViewModelFactory() {
            return this.dappModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    this.dappModule.provideEosAccountRepository());
        }

        @Override
        public void inject(DAppSearchActivity activity) {
            injectDAppSearchActivity(activity);
        }
    }

    /**
     * Builder for TRXFreezeActivity; it wires a fresh TransactionModule.
     */
    public final class TRXFreezeSubcomponentBuilderImpl
            implements TRXFreezeSubcomponent.TRXFreezeSubcomponentBuilder {
        public TRXFreezeSubcomponentBuilderImpl() {
        }

        @Override
        public TRXFreezeSubcomponent create(TRXFreezeActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.TRXFreezeSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * TransactionModule wiring for the freeze screen.
     */
    public final class TRXFreezeSubcomponentImpl implements TRXFreezeSubcomponent {
        public final TransactionModule transactionModule;

        public TRXFreezeSubcomponentImpl(TransactionModule transactionModuleParam, TRXFreezeActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final TRXFreezeActivity injectTRXFreezeActivity(TRXFreezeActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the factory that is set on TRXFreezeActivity.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(TRXFreezeActivity activity) {
            injectTRXFreezeActivity(activity);
        }
    }

    /**
     * Builder for LoginActivity; it wires a fresh LoginModule.
     */
    public final class LoginSubcomponentBuilderImpl
            implements LoginSubcomponent.LoginSubcomponentBuilder {
        public LoginSubcomponentBuilderImpl() {
        }

        @Override
        public LoginSubcomponent create(LoginActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.LoginSubcomponentImpl(new LoginModule(), activity);
        }
    }

    /**
     * The lightest subcomponent kind: only the module and a single application-based factory.
     */
    public final class LoginSubcomponentImpl implements LoginSubcomponent {
        public final LoginModule loginModule;

        public LoginSubcomponentImpl(LoginModule loginModuleParam, LoginActivity activity) {
            this.loginModule = loginModuleParam;
        }

        @CanIgnoreReturnValue
        public final LoginActivity injectLoginActivity(LoginActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Needs only the application, so injecting this screen never forces the wallet services or
         * clients to be built.
         */
        public final LoginViewModelFactory createViewModelFactory() {
            return this.loginModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(LoginActivity activity) {
            injectLoginActivity(activity);
        }
    }

    /**
     * Builder for FindPasswordActivity; it wires a fresh LoginModule.
     */
    public final class FindPasswordSubcomponentBuilderImpl
            implements FindPasswordSubcomponent.FindPasswordSubcomponentBuilder {
        public FindPasswordSubcomponentBuilderImpl() {
        }

        @Override
        public FindPasswordSubcomponent create(FindPasswordActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.FindPasswordSubcomponentImpl(new LoginModule(), activity);
        }
    }

    /**
     * LoginModule wiring, identical to the login screen's.
     */
    public final class FindPasswordSubcomponentImpl implements FindPasswordSubcomponent {
        public final LoginModule loginModule;

        public FindPasswordSubcomponentImpl(LoginModule loginModuleParam, FindPasswordActivity activity) {
            this.loginModule = loginModuleParam;
        }

        @CanIgnoreReturnValue
        public final FindPasswordActivity injectFindPasswordActivity(FindPasswordActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * The application-only factory, as for LoginActivity.
         */
        public final LoginViewModelFactory createViewModelFactory() {
            return this.loginModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(FindPasswordActivity activity) {
            injectFindPasswordActivity(activity);
        }
    }

    /**
     * Builder for UserPointsHistoryActivity; it wires a fresh LoginModule.
     */
    public final class UserPointsHistorySubcomponentBuilderImpl
            implements UserPointsHistorySubcomponent.UserPointsHistorySubcomponentBuilder {
        public UserPointsHistorySubcomponentBuilderImpl() {
        }

        @Override
        public UserPointsHistorySubcomponent create(UserPointsHistoryActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.UserPointsHistorySubcomponentImpl(new LoginModule(), activity);
        }
    }

    /**
     * LoginModule wiring for the points-history screen.
     */
    public final class UserPointsHistorySubcomponentImpl implements UserPointsHistorySubcomponent {
        public final LoginModule loginModule;

        public UserPointsHistorySubcomponentImpl(LoginModule loginModuleParam, UserPointsHistoryActivity activity) {
            this.loginModule = loginModuleParam;
        }

        @CanIgnoreReturnValue
        public final UserPointsHistoryActivity injectUserPointsHistoryActivity(UserPointsHistoryActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Receives the same LoginViewModelFactory type as the login screen.
         */
        public final LoginViewModelFactory createViewModelFactory() {
            return this.loginModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(UserPointsHistoryActivity activity) {
            injectUserPointsHistoryActivity(activity);
        }
    }

    /**
     * Builder for UserInviteActivity; it wires a fresh LoginModule.
     */
    public final class UserInviteSubcomponentBuilderImpl
            implements UserInviteSubcomponent.UserInviteSubcomponentBuilder {
        public UserInviteSubcomponentBuilderImpl() {
        }

        @Override
        public UserInviteSubcomponent create(UserInviteActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.UserInviteSubcomponentImpl(new LoginModule(), activity);
        }
    }

    /**
     * LoginModule wiring for the invite screen.
     */
    public final class UserInviteSubcomponentImpl implements UserInviteSubcomponent {
        public final LoginModule loginModule;

        public UserInviteSubcomponentImpl(LoginModule loginModuleParam, UserInviteActivity activity) {
            this.loginModule = loginModuleParam;
        }

        @CanIgnoreReturnValue
        public final UserInviteActivity injectUserInviteActivity(UserInviteActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * An application-only factory; no cached service is touched.
         */
        public final LoginViewModelFactory createViewModelFactory() {
            return this.loginModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(UserInviteActivity activity) {
            injectUserInviteActivity(activity);
        }
    }

    /**
     * Implements the listener type that the provider field declares.
     */
    public final class UserPointsDetailsSubcomponentBuilderImpl
            implements UserPointsDetailsCallback.UserPointsDetailsListener {
        public UserPointsDetailsSubcomponentBuilderImpl() {
        }

        /**
         * Returns a UserPointsDetailsCallback, implemented just below, built on a fresh
         * LoginModule.
         */
        @Override
        public UserPointsDetailsCallback create(UserPointsDetailsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.UserPointsDetailsSubcomponentImpl(new LoginModule(), activity);
        }
    }

    /**
     * Implements UserPointsDetailsCallback yet wires the screen like the other LoginModule
     * subcomponents.
     */
    public final class UserPointsDetailsSubcomponentImpl implements UserPointsDetailsCallback {
        public final LoginModule loginModule;

        public UserPointsDetailsSubcomponentImpl(LoginModule loginModuleParam, UserPointsDetailsActivity activity) {
            this.loginModule = loginModuleParam;
        }

        @CanIgnoreReturnValue
        public final UserPointsDetailsActivity injectUserPointsDetailsActivity(UserPointsDetailsActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * An application-only LoginViewModelFactory.
         */
        public final LoginViewModelFactory createViewModelFactory() {
            return this.loginModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(UserPointsDetailsActivity activity) {
            injectUserPointsDetailsActivity(activity);
        }
    }

    /**
     * Builder for DappStoreChildFragment; it wires a fresh DappStoreModule.
     */
    public final class DappStoreChildFragmentSubcomponentBuilderImpl
            implements DappStoreChildFragmentSubcomponent.DappStoreChildFragmentSubcomponentBuilder {
        public DappStoreChildFragmentSubcomponentBuilderImpl() {
        }

        @Override
        public DappStoreChildFragmentSubcomponent create(DappStoreChildFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.DappStoreChildFragmentSubcomponentImpl(new DappStoreModule(), fragment);
        }
    }

    /**
     * The factory needs only the application and a WalletRepository.
     */
    public final class DappStoreChildFragmentSubcomponentImpl
            implements DappStoreChildFragmentSubcomponent {
        public final DappStoreModule dappStoreModule;

        public DappStoreChildFragmentSubcomponentImpl(DappStoreModule dappStoreModuleParam, DappStoreChildFragment fragment) {
            this.dappStoreModule = dappStoreModuleParam;
        }

        @CanIgnoreReturnValue
        public final DappStoreChildFragment injectDappStoreChildFragment(DappStoreChildFragment instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * On a cold component this builds the five clients without the WalletService or
         * KeyService; of the four account sources only the QkcAccountSource is created, as the Qkc
         * client's input.
         */
        public final WalletRepository createAccountDataSource() {
            return this.dappStoreModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * Application, then the data source.
         */
        public final DAppListViewModelFactory createViewModelFactory() {
            return this.dappStoreModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this), createAccountDataSource());
        }

        @Override
        public void inject(DappStoreChildFragment fragment) {
            injectDappStoreChildFragment(fragment);
        }
    }

    /**
     * Implements the DappStoreRecentCallback listener type that the provider field declares.
     */
    public final class DappStoreRecentFragmentSubcomponentBuilderImpl
            implements DappStoreRecentCallback.DappStoreRecentListener {
        public DappStoreRecentFragmentSubcomponentBuilderImpl() {
        }

        /**
         * Returns a DappStoreRecentCallback, implemented just below, built on a fresh
         * DappStoreModule.
         */
        @Override
        public DappStoreRecentCallback create(DappStoreRecentFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.DappStoreRecentFragmentSubcomponentImpl(new DappStoreModule(), fragment);
        }
    }

    /**
     * The same DappStoreModule wiring as the child fragment.
     */
    public final class DappStoreRecentFragmentSubcomponentImpl implements DappStoreRecentCallback {
        public final DappStoreModule dappStoreModule;

        public DappStoreRecentFragmentSubcomponentImpl(DappStoreModule dappStoreModuleParam, DappStoreRecentFragment fragment) {
            this.dappStoreModule = dappStoreModuleParam;
        }

        @CanIgnoreReturnValue
        public final DappStoreRecentFragment injectDappStoreRecentFragment(DappStoreRecentFragment instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.dappStoreModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * Builds the DAppListViewModelFactory for the recent fragment.
         */
        public final DAppListViewModelFactory createViewModelFactory() {
            return this.dappStoreModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this), createAccountDataSource());
        }

        @Override
        public void inject(DappStoreRecentFragment fragment) {
            injectDappStoreRecentFragment(fragment);
        }
    }

    /**
     * Builder for DappStorePublicSaleFragment; it wires a fresh DappStoreModule.
     */
    public final class DappStorePublicSaleFragmentSubcomponentBuilderImpl
            implements DappStorePublicSaleFragmentSubcomponent.DappStorePublicSaleFragmentSubcomponentBuilder {
        public DappStorePublicSaleFragmentSubcomponentBuilderImpl() {
        }

        @Override
        public DappStorePublicSaleFragmentSubcomponent create(DappStorePublicSaleFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.DappStorePublicSaleFragmentSubcomponentImpl(new DappStoreModule(), fragment);
        }
    }

    /**
     * DappStoreModule wiring for the public-sale fragment.
     */
    public final class DappStorePublicSaleFragmentSubcomponentImpl
            implements DappStorePublicSaleFragmentSubcomponent {
        public final DappStoreModule dappStoreModule;

        public DappStorePublicSaleFragmentSubcomponentImpl(DappStoreModule dappStoreModuleParam, DappStorePublicSaleFragment fragment) {
            this.dappStoreModule = dappStoreModuleParam;
        }

        @CanIgnoreReturnValue
        public final DappStorePublicSaleFragment injectDappStorePublicSaleFragment(DappStorePublicSaleFragment instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.dappStoreModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        /**
         * The same two-argument factory as the other DappStoreModule fragments.
         */
        public final DAppListViewModelFactory createViewModelFactory() {
            return this.dappStoreModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this), createAccountDataSource());
        }

        @Override
        public void inject(DappStorePublicSaleFragment fragment) {
            injectDappStorePublicSaleFragment(fragment);
        }
    }

    /**
     * Builder for DAppFavoriteManagerActivity; it wires a fresh MainWalletModule.
     */
    public final class DAppFavoriteManagerSubcomponentBuilderImpl
            implements DAppFavoriteManagerSubcomponent.DAppFavoriteManagerSubcomponentBuilder {
        public DAppFavoriteManagerSubcomponentBuilderImpl() {
        }

        @Override
        public DAppFavoriteManagerSubcomponent create(DAppFavoriteManagerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.DAppFavoriteManagerSubcomponentImpl(new MainWalletModule(), activity);
        }
    }

    /**
     * MainWalletModule wiring, so this screen gets a MainWalletViewModelFactory.
     */
    public final class DAppFavoriteManagerSubcomponentImpl implements DAppFavoriteManagerSubcomponent {
        public final MainWalletModule walletModule;

        public DAppFavoriteManagerSubcomponentImpl(MainWalletModule walletModuleParam, DAppFavoriteManagerActivity activity) {
            this.walletModule = walletModuleParam;
        }

        @CanIgnoreReturnValue
        public final DAppFavoriteManagerActivity injectDAppFavoriteManagerActivity(DAppFavoriteManagerActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletModule.createWalletRepository((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletMigration createWalletRepository() {
            return this.walletModule.createWalletMigration((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.walletModule.createKeystoreImporter((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The importer, then the data source, then the migration, as for MainActivity.
         */
        public final MainWalletViewModelFactory createViewModelFactory() {
            return this.walletModule.createMainWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource(),
                    createWalletRepository());
        }

        @Override
        public void inject(DAppFavoriteManagerActivity activity) {
            injectDAppFavoriteManagerActivity(activity);
        }
    }

    /**
     * Builder for MarketFragment; it wires a fresh MarketModule.
     */
    public final class MarketFragmentSubcomponentBuilderImpl
            implements MarketFragmentSubcomponent.MarketFragmentSubcomponentBuilder {
        public MarketFragmentSubcomponentBuilderImpl() {
        }

        @Override
        public MarketFragmentSubcomponent create(MarketFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.MarketFragmentSubcomponentImpl(new MarketModule(), fragment);
        }
    }

    /**
     * A MarketModule subcomponent with an application-only factory.
     */
    public final class MarketFragmentSubcomponentImpl implements MarketFragmentSubcomponent {
        public final MarketModule marketModule;

        public MarketFragmentSubcomponentImpl(MarketModule marketModuleParam, MarketFragment fragment) {
            this.marketModule = marketModuleParam;
        }

        @CanIgnoreReturnValue
        public final MarketFragment injectMarketFragment(MarketFragment instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Delegates to the static MarketViewModelFactoryProvider with the module and the
         * application; no cached service is touched.
         */
        public final MarketViewModelFactory createViewModelFactory() {
            return MarketViewModelFactoryProvider.provideMarketViewModelFactory(this.marketModule, AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(MarketFragment fragment) {
            injectMarketFragment(fragment);
        }
    }

    /**
     * Builder for MarketCoinSearchActivity; it wires a fresh MarketModule.
     */
    public final class MarketCoinSearchSubcomponentBuilderImpl
            implements MarketCoinSearchSubcomponent.MarketCoinSearchSubcomponentBuilder {
        public MarketCoinSearchSubcomponentBuilderImpl() {
        }

        @Override
        public MarketCoinSearchSubcomponent create(MarketCoinSearchActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.MarketCoinSearchSubcomponentImpl(new MarketModule(), activity);
        }
    }

    /**
     * The same MarketModule wiring as the fragment.
     */
    public final class MarketCoinSearchSubcomponentImpl implements MarketCoinSearchSubcomponent {
        public final MarketModule marketModule;

        public MarketCoinSearchSubcomponentImpl(MarketModule marketModuleParam, MarketCoinSearchActivity activity) {
            this.marketModule = marketModuleParam;
        }

        @CanIgnoreReturnValue
        public final MarketCoinSearchActivity injectMarketCoinSearchActivity(MarketCoinSearchActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Receives the same MarketViewModelFactory type as MarketFragment.
         */
        public final MarketViewModelFactory createViewModelFactory() {
            return MarketViewModelFactoryProvider.provideMarketViewModelFactory(this.marketModule, AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(MarketCoinSearchActivity activity) {
            injectMarketCoinSearchActivity(activity);
        }
    }

    /**
     * Builder for MarketCoinDetailsActivity; it wires a fresh MarketModule.
     */
    public final class MarketCoinDetailsSubcomponentBuilderImpl
            implements MarketCoinDetailsSubcomponent.MarketCoinDetailsSubcomponentBuilder {
        public MarketCoinDetailsSubcomponentBuilderImpl() {
        }

        @Override
        public MarketCoinDetailsSubcomponent create(MarketCoinDetailsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.MarketCoinDetailsSubcomponentImpl(new MarketModule(), activity);
        }
    }

    /**
     * MarketModule wiring for the details screen.
     */
    public final class MarketCoinDetailsSubcomponentImpl implements MarketCoinDetailsSubcomponent {
        public final MarketModule marketModule;

        public MarketCoinDetailsSubcomponentImpl(MarketModule marketModuleParam, MarketCoinDetailsActivity activity) {
            this.marketModule = marketModuleParam;
        }

        @CanIgnoreReturnValue
        public final MarketCoinDetailsActivity injectMarketCoinDetailsActivity(MarketCoinDetailsActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * The application-only market factory again.
         */
        public final MarketViewModelFactory createViewModelFactory() {
            return MarketViewModelFactoryProvider.provideMarketViewModelFactory(this.marketModule, AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(MarketCoinDetailsActivity activity) {
            injectMarketCoinDetailsActivity(activity);
        }
    }

    /**
     * Builder for WealthStoreChildFragment; it wires a fresh WealthModule.
     */
    public final class WealthStoreChildFragmentSubcomponentBuilderImpl
            implements WealthStoreChildFragmentSubcomponent.WealthStoreChildFragmentSubcomponentBuilder {
        public WealthStoreChildFragmentSubcomponentBuilderImpl() {
        }

        @Override
        public WealthStoreChildFragmentSubcomponent create(WealthStoreChildFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new AppComponent.WealthStoreChildFragmentSubcomponentImpl(new WealthModule(), fragment);
        }
    }

    /**
     * A WealthModule subcomponent with an application-only factory.
     */
    public final class WealthStoreChildFragmentSubcomponentImpl
            implements WealthStoreChildFragmentSubcomponent {
        public final WealthModule wealthModule;

        public WealthStoreChildFragmentSubcomponentImpl(WealthModule wealthModuleParam, WealthStoreChildFragment fragment) {
            this.wealthModule = wealthModuleParam;
        }

        @CanIgnoreReturnValue
        public final WealthStoreChildFragment injectWealthStoreChildFragment(WealthStoreChildFragment instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Delegates to the static WealthViewModelFactoryProvider with the module and the
         * application.
         */
        public final WealthListViewModelFactory createViewModelFactory() {
            return WealthViewModelFactoryProvider.provideWealthListViewModelFactory(this.wealthModule, AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(WealthStoreChildFragment fragment) {
            injectWealthStoreChildFragment(fragment);
        }
    }

    /**
     * Builder for AirdropActivity; it wires a fresh AirdropModule.
     */
    public final class AirdropSubcomponentBuilderImpl implements AirdropSubcomponent.AirdropSubcomponentBuilder {
        public AirdropSubcomponentBuilderImpl() {
        }

        @Override
        public AirdropSubcomponent create(AirdropActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.AirdropSubcomponentImpl(new AirdropModule(), activity);
        }
    }

    /**
     * An AirdropModule subcomponent with an application-only factory.
     */
    public final class AirdropSubcomponentImpl implements AirdropSubcomponent {
        public final AirdropModule airdropModule;

        public AirdropSubcomponentImpl(AirdropModule airdropModuleParam, AirdropActivity activity) {
            this.airdropModule = airdropModuleParam;
        }

        @CanIgnoreReturnValue
        public final AirdropActivity injectAirdropActivity(AirdropActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Only the application is passed, so no wallet service is built.
         */
        public final AirdropViewModelFactory createViewModelFactory() {
            return this.airdropModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(AirdropActivity activity) {
            injectAirdropActivity(activity);
        }
    }

    /**
     * Implements AddressBookPresenter.Factory, the type that the provider field declares.
     */
    public final class AddressBookSubcomponentBuilderImpl
            implements AddressBookPresenter.Factory {
        public AddressBookSubcomponentBuilderImpl() {
        }

        /**
         * Returns an AddressBookPresenter, implemented just below, built on a fresh
         * AddressBookModule.
         */
        @Override
        public AddressBookPresenter create(AddressBookActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.AddressBookSubcomponentImpl(new AddressBookModule(), activity);
        }
    }

    /**
     * Wires AddressBookActivity with an application-only factory.
     */
    public final class AddressBookSubcomponentImpl implements AddressBookPresenter {
        public final AddressBookModule addressBookModule;

        public AddressBookSubcomponentImpl(AddressBookModule addressBookModuleParam, AddressBookActivity activity) {
            this.addressBookModule = addressBookModuleParam;
        }

        @CanIgnoreReturnValue
        public final AddressBookActivity injectAddressBookActivity(AddressBookActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Only the application is passed to the module.
         */
        public final AddressBookViewModelFactory createViewModelFactory() {
            return this.addressBookModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(AddressBookActivity activity) {
            injectAddressBookActivity(activity);
        }
    }

    /**
     * Builder for BitCoinReceiveAddressActivity; it wires a fresh BitCoinModule.
     */
    public final class BitCoinReceiveAddressSubcomponentBuilderImpl
            implements BitCoinReceiveAddressSubcomponent.BitCoinReceiveAddressSubcomponentBuilder {
        public BitCoinReceiveAddressSubcomponentBuilderImpl() {
        }

        @Override
        public BitCoinReceiveAddressSubcomponent create(BitCoinReceiveAddressActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.BitCoinReceiveAddressSubcomponentImpl(new BitCoinModule(), activity);
        }
    }

    /**
     * A BitCoinModule subcomponent with an application-only factory.
     */
    public final class BitCoinReceiveAddressSubcomponentImpl
            implements BitCoinReceiveAddressSubcomponent {
        public final BitCoinModule bitCoinModule;

        public BitCoinReceiveAddressSubcomponentImpl(BitCoinModule bitCoinModuleParam, BitCoinReceiveAddressActivity activity) {
            this.bitCoinModule = bitCoinModuleParam;
        }

        @CanIgnoreReturnValue
        public final BitCoinReceiveAddressActivity injectBitCoinReceiveAddressActivity(
                BitCoinReceiveAddressActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * It does not read the cached BtcRpcClient; only the application is passed.
         */
        public final BitCoinAddressViewModelFactory createViewModelFactory() {
            return this.bitCoinModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(BitCoinReceiveAddressActivity activity) {
            injectBitCoinReceiveAddressActivity(activity);
        }
    }

    /**
     * Builder for CaptureSignActivity; it wires a fresh TransactionModule.
     */
    public final class CaptureSignSubcomponentBuilderImpl
            implements CaptureSignSubcomponent.CaptureSignSubcomponentBuilder {
        public CaptureSignSubcomponentBuilderImpl() {
        }

        @Override
        public CaptureSignSubcomponent create(CaptureSignActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.CaptureSignSubcomponentImpl(new TransactionModule(), activity);
        }
    }

    /**
     * TransactionModule wiring for the capture screen.
     */
    public final class CaptureSignSubcomponentImpl implements CaptureSignSubcomponent {
        public final TransactionModule transactionModule;

        public CaptureSignSubcomponentImpl(TransactionModule transactionModuleParam, CaptureSignActivity activity) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final CaptureSignActivity injectCaptureSignActivity(CaptureSignActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Builds the same TransactionModelFactory kind as the other transaction screens.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(CaptureSignActivity activity) {
            injectCaptureSignActivity(activity);
        }
    }

    /**
     * Builder for NotifyManagerActivity; it wires a fresh NotifyModule.
     */
    public final class NotifyManagerSubcomponentBuilderImpl
            implements NotifyManagerSubcomponent.NotifyManagerSubcomponentBuilder {
        public NotifyManagerSubcomponentBuilderImpl() {
        }

        @Override
        public NotifyManagerSubcomponent create(NotifyManagerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.NotifyManagerSubcomponentImpl(new NotifyModule(), activity);
        }
    }

    /**
     * A NotifyModule subcomponent with an application-only factory.
     */
    public final class NotifyManagerSubcomponentImpl implements NotifyManagerSubcomponent {
        public final NotifyModule notifyModule;

        public NotifyManagerSubcomponentImpl(NotifyModule notifyModuleParam, NotifyManagerActivity activity) {
            this.notifyModule = notifyModuleParam;
        }

        @CanIgnoreReturnValue
        public final NotifyManagerActivity injectNotifyManagerActivity(NotifyManagerActivity instance) {
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        /**
         * Only the application is passed, so no cached service is touched.
         */
        public final NotifyManagerViewModelFactory createViewModelFactory() {
            return this.notifyModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this));
        }

        @Override
        public void inject(NotifyManagerActivity activity) {
            injectNotifyManagerActivity(activity);
        }
    }

    /**
     * Builder for LedgerReactActivity; it wires a fresh WalletCreationModule.
     */
    public final class LedgerReactSubcomponentBuilderImpl
            implements LedgerReactSubcomponent.LedgerReactSubcomponentBuilder {
        public LedgerReactSubcomponentBuilderImpl() {
        }

        @Override
        public LedgerReactSubcomponent create(LedgerReactActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.LedgerReactSubcomponentImpl(new WalletCreationModule(), activity);
        }
    }

    /**
     * The same wiring as ImportWalletFragmentSubcomponentImpl, applied to an activity.
     */
    public final class LedgerReactSubcomponentImpl implements LedgerReactSubcomponent {
        public final WalletCreationModule walletCreationModule;

        public LedgerReactSubcomponentImpl(WalletCreationModule walletCreationModuleParam, LedgerReactActivity activity) {
            this.walletCreationModule = walletCreationModuleParam;
        }

        @CanIgnoreReturnValue
        public final LedgerReactActivity injectLedgerReactActivity(LedgerReactActivity instance) {
            // The activity receives an ImportWalletViewModelFactory, the type shared with the
            // import fragment.
            instance.viewModelFactory = createImportWalletViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletCreationModule.provideWalletService((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletSaver createUserRepository() {
            return this.walletCreationModule.provideWalletRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        public final WalletImporter createWalletDataSource() {
            return this.walletCreationModule.provideWalletUseCase((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Application, WalletImporter, WalletSaver, WalletRepository, as for the import fragment.
         */
        public final ImportWalletViewModelFactory createImportWalletViewModelFactory() {
            return this.walletCreationModule.provideImportWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletDataSource(),
                    createUserRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(LedgerReactActivity activity) {
            injectLedgerReactActivity(activity);
        }
    }

    /**
     * Builder for CreateChildAccountActivity; it wires a fresh WalletCreationModule.
     */
    public final class CreateChildAccountSubcomponentBuilderImpl
            implements CreateChildAccountSubcomponent.CreateChildAccountSubcomponentBuilder {
        public CreateChildAccountSubcomponentBuilderImpl() {
        }

        @Override
        public CreateChildAccountSubcomponent create(CreateChildAccountActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AppComponent.CreateChildAccountSubcomponentImpl(new WalletCreationModule(), activity);
        }
    }

    /**
     * The third WalletCreationModule subcomponent; its methods copy the import fragment's.
     */
    public final class CreateChildAccountSubcomponentImpl implements CreateChildAccountSubcomponent {
        public final WalletCreationModule walletCreationModule;

        public CreateChildAccountSubcomponentImpl(WalletCreationModule walletCreationModuleParam, CreateChildAccountActivity activity) {
            this.walletCreationModule = walletCreationModuleParam;
        }

        @CanIgnoreReturnValue
        public final CreateChildAccountActivity injectCreateChildAccountActivity(
                CreateChildAccountActivity instance) {
            // Sets an ImportWalletViewModelFactory on the child-account screen.
            instance.viewModelFactory = createImportWalletViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.walletCreationModule.provideWalletService((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final WalletSaver createUserRepository() {
            return this.walletCreationModule.provideWalletRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get());
        }

        public final WalletImporter createWalletDataSource() {
            return this.walletCreationModule.provideWalletUseCase((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * The same argument order as the other WalletCreationModule factories.
         */
        public final ImportWalletViewModelFactory createImportWalletViewModelFactory() {
            return this.walletCreationModule.provideImportWalletViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createWalletDataSource(),
                    createUserRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(CreateChildAccountActivity activity) {
            injectCreateChildAccountActivity(activity);
        }
    }

    /**
     * Builder for MergeEditPopWindow; it wires a fresh TransactionModule.
     */
    public final class MergeEditPopWindowSubcomponentBuilderImpl
            implements MergeEditPopWindowSubcomponent.MergeEditPopWindowSubcomponentBuilder {
        public MergeEditPopWindowSubcomponentBuilderImpl() {
        }

        /**
         * Takes the window; a null window fails in checkNotNull before the module is made.
         */
        @Override
        public MergeEditPopWindowSubcomponent create(MergeEditPopWindow window) {
            Preconditions.checkNotNull(window);
            return new AppComponent.MergeEditPopWindowSubcomponentImpl(new TransactionModule(), window);
        }
    }

    /**
     * TransactionModule wiring, the same as for the transaction activities.
     */
    public final class MergeEditPopWindowSubcomponentImpl implements MergeEditPopWindowSubcomponent {
        public final TransactionModule transactionModule;

        public MergeEditPopWindowSubcomponentImpl(TransactionModule transactionModuleParam, MergeEditPopWindow window) {
            this.transactionModule = transactionModuleParam;
        }

        @CanIgnoreReturnValue
        public final MergeEditPopWindow injectMergeEditPopWindow(MergeEditPopWindow instance) {
            // Sets the window's viewModelFactory field, just as the activities' fields are set.
            instance.viewModelFactory = createViewModelFactory();
            return instance;
        }

        public final WalletRepository createAccountDataSource() {
            return this.transactionModule.provideAccountDataSource((QkcRpcClient) AppComponent.getApiServiceProvider(AppComponent.this).get(),
                    (LocalWalletStore) AppComponent.getPriceServiceProvider(AppComponent.this).get(),
                    (EthRpcClient) AppComponent.getAccountServiceProvider(AppComponent.this).get(),
                    (TrxRpcClient) AppComponent.getUserServiceProvider(AppComponent.this).get(),
                    (BtcRpcClient) AppComponent.getOkHttpClientProvider(AppComponent.this).get());
        }

        public final KeystoreImporter createTransactionRepository() {
            return this.transactionModule.provideTransactionRepository((WalletService) AppComponent.getWalletRepositoryProvider(AppComponent.this).get(),
                    (KeyService) AppComponent.getLocalStorageProvider(AppComponent.this).get());
        }

        /**
         * Application, KeystoreImporter, WalletRepository, the shared TransactionModule order.
         */
        public final TransactionModelFactory createViewModelFactory() {
            return this.transactionModule.provideViewModelFactory(AppComponent.getApplication(AppComponent.this),
                    createTransactionRepository(),
                    createAccountDataSource());
        }

        @Override
        public void inject(MergeEditPopWindow window) {
            injectMergeEditPopWindow(window);
        }
    }

    /**
     * Static nested, so it can exist before any component instance. It is mutable, and each
     * build() call yields a new component with its own modules and cached services.
     */
    public static final class ApplicationComponentBuilderImpl
            implements ApplicationComponent.ApplicationComponentBuilder {
        /**
         * Null until application(...) or setApplication runs; build() reads it.
         */
        public MainApplication application;

        public ApplicationComponentBuilderImpl() {
        }

        /**
         * Interface-typed setter; it delegates to setApplication and returns this so calls can
         * chain.
         */
        @Override
        public ApplicationComponent.ApplicationComponentBuilder application(MainApplication application) {
            setApplication(application);
            return this;
        }

        /**
         * The application is passed to Preconditions.checkNotNull before being stored, so the stored field only ever
         * comes from this setter.
         */
        public ApplicationComponentBuilderImpl setApplication(MainApplication application) {
            Preconditions.checkNotNull(application);
            this.application = application;
            return this;
        }

        @Override
        public ApplicationComponent build() {
            // Building without first calling application(...) is rejected by this Preconditions.checkBuilderRequirement check. New
            // AppModule and ServiceModule instances are created for each build.
            Preconditions.checkBuilderRequirement(this.application, MainApplication.class);
            // The same application goes to the constructor, which stores it and wraps it in
            // applicationProvider, so both views of it agree.
            return new AppComponent(new AppModule(), new ServiceModule(), this.application);
        }
    }
}
