/*
 * Keeps one coin type's saved addresses in LiveData and changes them in the database on io
 * threads. load remembers the type and queries its entries, highest id first. add and delete
 * capture that type, write, then call load again, so observers get the new list on the main
 * thread. Errors from any step go to postError.
 */
package com.selmedex.qpocket.model.book.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilefen.wallet.api.db.address.table.QWAddressBook;
import com.brilefen.wallet.model.viewmodel.BaseAndroidViewModel;
import com.j256.ormlite.dao.Dao;
import com.selmedex.qpocket.MainApplication;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.DatabaseHelper;

/**
 * The saved addresses of one coin type: read, add (an address already saved for the type gets
 * the new name) and delete; each change reloads the list.
 */
public class AddressBookViewModel extends BaseAndroidViewModel {
    public final MutableLiveData<List<QWAddressBook>> addresses = new MutableLiveData<>();
    /**
     * Set by load; add and delete use it to tag the entry and to reload, so load must run first.
     */
    public int coinType;

    public AddressBookViewModel(MainApplication application) {
        super(application);
    }

    public LiveData<List<QWAddressBook>> getAddresses() {
        return addresses;
    }

    /**
     * Fetched on each call; its SQLException fails the surrounding Rx source, which then reaches
     * postError.
     */
    public final Dao<QWAddressBook, Integer> dao() throws java.sql.SQLException {
        return DatabaseHelper.getHelper(getApplication()).getDao(QWAddressBook.class);
    }

    public void load(int coinType) {
        this.coinType = coinType;
        disposeByKey("load");
        // Orders by id descending, so the highest id comes first.
        addNamedDisposable("load", Single.fromCallable(() -> dao().queryBuilder()
                        .orderBy("id", false)
                        .where().eq("coinType", coinType).query())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses::setValue, this::postError));
    }

    public void add(String name, String address) {
        // Read once here, so both the saved entry and the reload use the type in force when add
        // was called.
        final int type = coinType;
        addNamedDisposable("add", Completable.fromAction(() -> {
                    Dao<QWAddressBook, Integer> dao = dao();
                    // Matching on type and address means saving an address already stored as
                    // "Alice" under the name "Bob" renames that row instead of adding a second
                    // one.
                    QWAddressBook entry = dao.queryBuilder().where().eq("coinType", type)
                            .and().eq("address", address).queryForFirst();
                    if (entry == null) {
                        entry = new QWAddressBook();
                        entry.setAddress(address);
                        entry.setCoinType(type);
                    }
                    entry.setName(name);
                    // Inserts the new entry or updates the one found above.
                    dao.createOrUpdate(entry);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> load(type), this::postError));
    }

    public void delete(QWAddressBook entry) {
        final int type = coinType;
        // Deletes by id only; the reload then shows the list without it.
        addNamedDisposable("delete", Completable.fromAction(() -> dao().deleteById(entry.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> load(type), this::postError));
    }
}
