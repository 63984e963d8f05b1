/*
 * Upgrades stored wallet, account and token data when the app's version code is higher than the
 * one saved in preferences, and reports progress as percentages through an Observable. migrate
 * runs, in ascending order, each step whose version gate is above the saved version, then stores
 * the current version and emits 100. When AppPrefs.needsMigration is true, the steps are skipped:
 * the current version is stored and 100 is emitted directly. Steps create their own DAOs from the
 * context and share only the two injected services.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class WalletMigration {

  public final WalletService accountService;
  public final KeyService keyService;

  public WalletMigration(WalletService accountService, KeyService keyService) {
    this.accountService = accountService;
    this.keyService = keyService;
  }

  /**
   * Null and empty lists both count as having no TRX account.
   */
  public final boolean hasTrxAccount(List<QWAccount> accounts) {
    if (null == accounts || accounts.isEmpty()) {
      return false;
    }
    for (QWAccount account : accounts) {
      if (account.isTRX()) {
        return true;
      }
    }
    return false;
  }

  public Observable<Integer> migrate(Context context) {
    // Nothing runs until subscription, and the steps call blockingGet, so they block the
    // subscribing thread.
    return Observable.create(e -> {
      // A non-numeric version code makes parseInt throw, which Observable.create passes to the
      // subscriber as onError.
      int currentVersion = Integer.parseInt(DeviceInfo.getVersionCode(context));
      if (AppPrefs.needsMigration(context)) {
        AppPrefs.setMigrationDone(context, false);
        AppPrefs.setStoredVersion(context, currentVersion);
        emitComplete(e, context);
        e.onComplete();
        return;
      }
      int savedVersion = AppPrefs.getStoredVersion(context);

      // The gates add up: a saved version of 305 with a current version of 500 skips
      // migrateWallets but runs every step from the 310 gate on. When the saved version is not
      // lower, only onComplete is emitted.
      if (savedVersion < currentVersion) {
        //302 accounts not have trx token
        if (savedVersion < 302) {
          migrateWallets(context);
          e.onNext(25);
        }
        if (savedVersion < 310) {
          TokenDao tokenDao = new TokenDao(context);
          // Marks the token stored under this address as native, if it exists.
          QWToken qwToken = tokenDao.findByAddress("1002000");
          if (null != qwToken) {
            qwToken.setIsNative(1);
            tokenDao.saveToken(qwToken);
          }
        }
        if (savedVersion < 320) {
          migrateTokens(context);
        }
        if (savedVersion < 322) {
          migrateAccounts(context);
        }

        if (savedVersion < 400) {
          updateTokenIcon(context);
        }
        if (savedVersion < 410) {
          syncWalletInfo(context);
        }
        if (savedVersion < 420) {
          upgradeSecurity(e, context);
        }
        //btc wallet
        if (savedVersion < 500) {
          migrateBtcWallet(e, context);
        }

        // The version is stored only after all steps return; a step that throws ends in onError
        // with the old version kept, so the next run repeats the steps.
        AppPrefs.setStoredVersion(context, currentVersion);
        emitComplete(e, context);
      }
      e.onComplete();
    });
  }

  /**
   * Makes sure a TRX token exists, then, for each type-0 wallet with no TRX account, derives its
   * address and public key, loads a TRX account and saves it with the wallet's key and type 3. A
   * failure for one wallet is printed, and the loop goes on to the next wallet.
   */
  public final void migrateWallets(Context context) {
    TokenDao tokenDao = new TokenDao(context);
    QWToken token = tokenDao.findBySymbol("TRX");
    if (null == token) {
      tokenDao.insert(TokenDao.createTrxToken());
    }
    WalletRepository2 walletRepository = new WalletRepository2(context);
    List<QWWallet> wallets = walletRepository.getAllWallets();
    List<QWWallet> ewallet = new ArrayList<>();
    for (QWWallet wallet : wallets) {
      if (wallet.getType() == 0) {
        ewallet.add(wallet);
      }
    }
    if (!ewallet.isEmpty()) {
      int walletCount = ewallet.size();
      AccountLoader accountLoader = new AccountLoader(context);
      for (int i = 0; i < walletCount; i++) {
        QWWallet wallet = ewallet.get(i);
        List<QWAccount> accounts = accountLoader.getAccountsForWallet(wallet.getKey());
        if (!hasTrxAccount(accounts)) {
          try {
            String address = keyService.getAddress(wallet).blockingGet();
            String publicKey = keyService.getPublicKey(wallet).blockingGet();
            QWAccount account = accountService.loadTrxAccount(address, publicKey).blockingGet();
            account.setKey(wallet.getKey());
            account.setType(3);
            accountLoader.saveAccount(account);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Deletes all pending transactions and reinitialises the chains, then retypes the ETH, TRX and
   * fixed-address tokens if they are present, before inserting an ETH token.
   */
  public final void migrateTokens(Context context) {
    new PendingTxDao(context).deleteAll();
    new ChainDao(context).initChains(1);

    TokenDao tokenDao = new TokenDao(context);
    // The token DAO's cache is cleared before the lookups and updates below, and the ETH token is
    // inserted last.
    tokenDao.clearAll();

    QWToken ethToken = tokenDao.findBySymbol("ETH");
    if (null != ethToken) {
      ethToken.setType(2);
      tokenDao.saveToken(ethToken);
    }
    QWToken trxToken = tokenDao.findBySymbol("TRX");
    if (null != trxToken) {
      trxToken.setType(3);
      tokenDao.saveToken(trxToken);
    }
    QWToken identToken = tokenDao.findByAddress("0xEA26c4aC16D4a5A106820BC8AEE85fd0b7b2b664");
    if (null != identToken) {
      identToken.setType(2);
      tokenDao.saveToken(identToken);
    }

    //insert eth
    tokenDao.insert(TokenDao.createEthToken());
  }

  /**
   * Removes balances and transactions for every stored account, reinitialises the shards and
   * clears all token transactions; the accounts themselves are kept.
   */
  public final void migrateAccounts(Context context) {
    AccountLoader loader = new AccountLoader(context);
    List<QWAccount> accounts = loader.getAllAccounts();
    new BalanceRepository(context).deleteByAccounts(accounts);
    new TransactionDao(context).deleteByAccounts(accounts);
    new ShardDao(context).initShards(1);

    new TokenTransactionDao(context).clearAll();
  }

  /**
   * Points the token stored under this address to the resolved path of a bundled drawable; if the
   * token is absent, nothing changes.
   */
  public final void updateTokenIcon(Context context) {
    TokenDao tokenDao = new TokenDao(context);
    QWToken ethToken = tokenDao.findByAddress("1000000");
    if (null != ethToken) {
      String resPath = IconUtils.resolveIconPath(
          MainApplication.getInstance(), R.drawable.ic_web3j_eth);
      ethToken.setIconPath(resPath);
      tokenDao.saveToken(ethToken);
    }
  }

  /**
   * Copies each wallet's name and icon onto every account with the same key, then writes all
   * accounts back in one update, including accounts with no matching wallet.
   */
  public final void syncWalletInfo(Context context) {
    WalletRepository2 walletRepository2 = new WalletRepository2(context);
    List<QWWallet> wallets = walletRepository2.getAllWallets();
    if (null != wallets && !wallets.isEmpty()) {

      AccountLoader accountLoader = new AccountLoader(context);
      List<QWAccount> accounts = accountLoader.getAllAccounts();

      for (QWWallet w : wallets) {
        for (QWAccount ac : accounts) {
          if (TextUtils.equals(ac.getKey(), w.getKey())) {
            ac.setName(w.getName());
            ac.setIcon(w.getIcon());
          }
        }
      }
      accountLoader.updateAccounts(accounts);
    }
  }

  /**
   * Syncs the config only when it reports that a sync is needed; progress 30 is emitted either
   * way.
   */
  public final void upgradeSecurity(ObservableEmitter<Integer> e, Context context) {
    ConfigManager configManager = ConfigManager.getInstance(context);
    if (configManager.needsSync()) {
      configManager.syncConfig();
    }
    e.onNext(30);
  }

  /**
   * Makes sure a BTC token exists, then adds a BTC account for the current wallet and uploads
   * every account's address, emitting 35, 40, 60 (type-0 wallet only) and 70.
   */
  public final void migrateBtcWallet(ObservableEmitter<Integer> e, Context context) {
    TokenDao tokenDao = new TokenDao(context);
    QWToken token = tokenDao.findBySymbol("BTC");
    if (null == token) {
      tokenDao.insert(TokenDao.createBtcToken());
    }
    e.onNext(35);
    AccountLoader accountLoader = new AccountLoader(context);
    CurrentWalletHolder holder = new CurrentWalletHolder(context);
    String currentWalletId = holder.getCurrentWalletKey();
    WalletRepository2 walletRepository = new WalletRepository2(context);
    QWWallet wallet = walletRepository.findByKey(currentWalletId);
    e.onNext(40);
    // Only a current wallet of type 0 gets the new account and segwit flags; the address upload
    // below runs for any type, and with no current wallet.
    if (wallet != null && wallet.getType() == 0) {
      try {
        String address = keyService.getAddress(wallet).blockingGet();
        String publicKey = keyService.getPublicKey(wallet).blockingGet();
        QWAccount account = accountService.loadBtcAccount(address, publicKey, true).blockingGet();

        account.setIcon(wallet.getIcon());
        account.setKey(wallet.getKey());
        List<QWAccount> accounts = accountLoader.getAccountsForWallet(currentWalletId);
        // The new account takes the name its wallet's accounts share; if two names differ, a label
        // formatted from the stored wallet count is used instead. E.g. names A, A give A; A, B
        // give the count label; no accounts give an empty name.
        String walletName = "";
        for (QWAccount ac : accounts) {
          if (TextUtils.isEmpty(walletName)) {
            walletName = ac.getName();
          } else if (!TextUtils.equals(walletName, ac.getName())) {
            int walletIndex = AppPrefs.getWalletCount(context);
            walletName = walletRepository.formatCountLabel(walletIndex);
            break;
          }
        }
        account.setName(walletName);
        accountLoader.saveAccount(account);

        wallet.setSupportSegWit(true);
        wallet.setShowBTCSegWit(0, true);
        walletRepository.updateWallet(wallet); //update wallet support segwit
      } catch (Exception ednew) {
        ednew.printStackTrace();
      }
      e.onNext(60);
    }
    List<QWAccount> accounts = accountLoader.getAllAccounts();
    // The upload is skipped when no accounts are stored.
    if (null != accounts && !accounts.isEmpty()) {
      LoginViewModel.uploadWalletAddresses(context, accounts);
    }
    e.onNext(70);
  }

  /**
   * Emits the final progress value 100; callers follow it with onComplete.
   */
  public final void emitComplete(ObservableEmitter<Integer> e, Context context) {
    e.onNext(100);
  }
}
