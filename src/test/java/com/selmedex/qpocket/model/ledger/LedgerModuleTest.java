package com.selmedex.qpocket.model.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.model.wallet.viewmodel.ImportWalletViewModel;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selmedex.qpocket.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressInfo;
import unnamed.AddressQueryEvent;
import unnamed.TestWallets;
import unnamed.WalletRepository2;

/**
 * Hardware wallet. LedgerReactActivity runs on React Native, which cannot load here (its
 * ReactActivityDelegate needs classes and native libraries that are not on this class path), so
 * this covers what the page's module sends the app and what confirming a Ledger address stores.
 */
@RunWith(RobolectricTestRunner.class)
public class LedgerModuleTest {
    static final String DEVICE = "C3:1A:44:09:7E:21";

    /**
     * Filled on the posting thread, since EventBus's default mode delivers synchronously, so
     * events are there when the module call returns.
     */
    public final List<AddressQueryEvent> events = new ArrayList<>();

    @Subscribe
    public void onAddresses(AddressQueryEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide. A test left registered would keep receiving events in
        // later tests.
        EventBus.getDefault().unregister(this);
        TestWallets.closeDatabase();
    }

    /**
     * Registers this test. Call it once per test, because EventBus throws if the same subscriber
     * registers twice.
     */
    LedgerModule module() {
        EventBus.getDefault().register(this);
        return new LedgerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    /** The device's addresses come paired with their paths; confirming one stores a watch wallet bound to the device. */
    @Test
    public void aConfirmedLedgerAddressBecomesAWalletOnTheDevice() {
        // Three addresses but two paths: the pairing stops at the shorter list, so the extra
        // address is dropped.
        module().queryAddressSuccess(DEVICE,
                JavaOnlyArray.of("0x9858effd232b4033e47d90003d41ec34ecaeda94", "0x57e08694803c9cfd92796fdd018278ef08a88b16", "0xextra"),
                JavaOnlyArray.of("44'/60'/0'/0/0", "44'/60'/1'/0/0"));
        List<AddressInfo> infos = events.get(0).getAddresses();
        assertEquals(2, infos.size());
        AddressInfo chosen = infos.get(1);
        assertEquals("0x57e08694803c9cfd92796fdd018278ef08a88b16", chosen.getAddress());
        assertEquals("44'/60'/1'/0/0", chosen.getPath());
        assertEquals(DEVICE, chosen.getDeviceId());

        // LedgerReactActivity.confirmAddress with coin type "60" (account type 2)
        TestWallets.runRxInline();
        ImportWalletViewModel viewModel = TestWallets.importViewModel();
        // Account type 2 with the device id and path. No key is passed.
        viewModel.addAccountWithLabel(chosen.getAddress(), 2, chosen.getDeviceId(), chosen.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        QWWallet wallet = new WalletRepository2(RuntimeEnvironment.getApplication()).findByKey(viewModel.wallet.getValue().getKey());
        assertEquals(chosen.getAddress(), wallet.getCurrentAddress());
        assertEquals(DEVICE, wallet.getLedgerDeviceId());
        assertEquals("44'/60'/1'/0/0", wallet.getLedgerPath());
        // No key is held, so the wallet is watch-only and signing must go through the device.
        assertEquals(1, wallet.getIsWatch());
    }

    /** A failed query reaches the app as an empty list with the device's message, which picks the dialog text. */
    @Test
    public void aDeviceErrorNamesItsCause() {
        // Failures arrive as the device's message text.
        module().queryAddressFail("TransportStatusError: Ledger device: CLA_NOT_SUPPORTED (0x6b00)");
        AddressQueryEvent event = events.get(0);
        assertTrue(event.getAddresses() == null || event.getAddresses().isEmpty());
        // The same cause gives different text when signing than when reading addresses.
        assertEquals(R.string.ledger_wrong_app_address, LedgerModule.parseError(event.getError(), false));
        assertEquals(R.string.ledger_wrong_app_sign, LedgerModule.parseError(event.getError(), true));
        assertEquals(R.string.ledger_device_locked, LedgerModule.parseError("Ledger device: UNKNOWN_ERROR (0x000000)", true));
        // -1 means no known cause was found in the message.
        assertEquals(-1, LedgerModule.parseError("timeout", false));
    }
}
