/*
 * Seeds three favourites through DAppFavoriteRepository: two with coin type 60 and one with
 * another coin type. It then opens DAppFavoriteManagerActivity for an account of type 2. The test
 * checks that the screen lists only the coin type 60 favourites, newest first, and that moving an
 * item in the adapter writes the new order back to the repository as well as to the list on
 * screen.
 */
package com.brilefen.wallet.model.dapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.DAppFavoriteRepository;
import unnamed.TestWallets;

/** The favourites manager lists the account's favourites, newest first, and keeps a dragged order. */
@RunWith(RobolectricTestRunner.class)
public class DAppFavoriteManagerActivityTest {

    private static List<String> urls(List<DAppFavorite> favorites) {
        List<String> urls = new ArrayList<>();
        for (DAppFavorite favorite : favorites) {
            urls.add(favorite.getUrl());
        }
        return urls;
    }

    @After
    public void tearDown() {
        TestWallets.closeDatabase();
    }

    @Test
    public void listsTheEthFavouritesAndKeepsADraggedOrder() throws InterruptedException {
        TestWallets.runRxInline();
        DAppFavoriteRepository repository = new DAppFavoriteRepository(RuntimeEnvironment.getApplication());
        // favourites as the store's star adds them: with the DApp's coin type
        for (String url : new String[]{"https://a.example", "https://b.example", "https://qkc.example"}) {
            QWDApp dApp = new QWDApp();
            dApp.setUrl(url);
            dApp.setName(url);
            // Only the URL containing qkc gets the other coin type, and the screen must leave that
            // favourite out.
            dApp.setCoinType(url.contains("qkc") ? 99999999 : 60);
            repository.insert(new DAppFavorite(dApp));
            Thread.sleep(2); // the sort index is the insert's wall-clock time
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DAppFavoriteManagerActivity.class)
                .putExtra("account_type", 2).putExtra("account_address", "0x9858effd232b4033e47d90003d41ec34ecaeda94");
        DAppFavoriteManagerActivity activity = Robolectric.buildActivity(DAppFavoriteManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // b was inserted after a, so it comes first, and the qkc favourite is absent.
        assertEquals(List.of("https://b.example", "https://a.example"), urls(activity.adapter.getData()));

        // Moves the item at position 0 to position 1, so a now comes before b.
        activity.adapter.onItemMove(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading back from the repository shows that the dragged order was saved, not only shown.
        assertEquals(List.of("https://a.example", "https://b.example"), urls(repository.listFavorites(60)));
        assertEquals(List.of("https://a.example", "https://b.example"), urls(activity.adapter.getData()));
    }
}
