/*
 * Hosts ViewPager pages as fragments that are tracked by getItemId rather than by position.
 * instantiateItem returns a live fragment already stored for the id, or creates one through
 * getItem and applies any SavedState kept under that id. destroyItem removes the fragment and
 * keeps its state only while it is added and getItemPosition does not return POSITION_NONE. Adds
 * and removes are queued on one pending FragmentTransaction that finishUpdate commits, following
 * ViewPager's startUpdate, instantiate or destroy, finishUpdate cycle. saveState and restoreState
 * carry both maps through a Bundle.
 */
package com.brilefen.wallet.model.main.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class UpdatableFragmentPagerAdapter extends PagerAdapter {
    @NonNull
    public final FragmentManager fragmentManager;
    @Nullable
    public FragmentTransaction currentTransaction = null;
    @Nullable
    public Fragment currentPrimaryItem = null;
    @NonNull
    public final LongSparseArray<Fragment> fragments = new LongSparseArray<>();
    @NonNull
    public final LongSparseArray<Fragment.SavedState> savedStates = new LongSparseArray<>();

    public UpdatableFragmentPagerAdapter(@NonNull final FragmentManager fm) {
        super();
        fragmentManager = fm;
    }

    /**
     * Returns the adapter's own map, so changes made by a caller alter the adapter's bookkeeping.
     */
    public LongSparseArray<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position,
                            @NonNull final Object object) {
        final Fragment fragment = (Fragment) object;
        // The position is read before any removal; POSITION_NONE marks an item that has left the
        // data set, and its saved state is then discarded.
        final int pos = getItemPosition(fragment);
        final int i = fragments.indexOfValue(fragment);
        // An untracked fragment yields key -1, and the state save or removal below then works on
        // that key.
        final long key = i != -1 ? fragments.keyAt(i) : -1;
        if (i != -1) {
            fragments.removeAt(i);
        }
        if (fragment.isAdded() && pos != POSITION_NONE) {
            savedStates.put(key, fragmentManager.saveFragmentInstanceState(fragment));
        } else {
            savedStates.remove(key);
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The removal is only queued here and runs when finishUpdate commits.
        currentTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (currentTransaction != null) {
            // Commits synchronously so pages are attached or detached before ViewPager continues,
            // and does not throw if the host state has already been saved.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final long itemId = getItemId(position);
        // A fragment still live for this id is returned as-is, without opening a transaction.
        final Fragment fragment = fragments.get(itemId);
        if (fragment != null) {
            return fragment;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final Fragment item = getItem(position);
        final Fragment.SavedState savedState = savedStates.get(itemId);
        if (savedState != null) {
            // The saved state must be set before the fragment is added for it to be restored.
            item.setInitialSavedState(savedState);
        }
        // New pages start hidden; setPrimaryItem turns these flags on for the page that becomes
        // current.
        item.setMenuVisibility(false);
        item.setUserVisibleHint(false);
        fragments.put(itemId, item);
        // The tag "f" + id matches the key format that restoreState parses back with substring(1).
        currentTransaction.add(container.getId(), item, "f" + itemId);
        return item;
    }

    /**
     * With this default the id equals the position, so an item's id changes whenever its position
     * changes.
     */
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Called only when no live fragment is stored for the item's id, and the result is added to
     * the container.
     */
    public abstract Fragment getItem(final int position);

    @Override
    public void restoreState(@Nullable final Parcelable state, final ClassLoader loader) {
        if (state != null) {
            final Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // "states" lists the ids whose SavedState parcels are stored under the id's decimal
            // string.
            final long[] stateIds = bundle.getLongArray("states");
            // Both maps are cleared, so the restored Bundle replaces all earlier bookkeeping.
            savedStates.clear();
            fragments.clear();
            if (stateIds != null) {
                for (final long id : stateIds) {
                    savedStates.put(id, bundle.getParcelable(Long.toString(id)));
                }
            }
            for (final String key : bundle.keySet()) {
                // Only fragment entries carry the "f" prefix; saved-state keys are plain numbers
                // and are not read here.
                if (key.startsWith("f")) {
                    // A fragment that cannot be restored is skipped and the remaining keys still
                    // load.
                    try {
                        final Fragment fragment = fragmentManager.getFragment(bundle, key);
                        if (fragment != null) {
                            fragment.setMenuVisibility(false);
                            // A key such as "f12" is stored back under id 12.
                            fragments.put(Long.parseLong(key.substring(1)), fragment);
                        } else {
                            String msg = "Bad fragment at key " + key;
                        }
                    } catch (Exception e) {
                        String msg = "Bad fragment at key " + key;
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The Bundle is created only when there is something to save, so null is returned when
        // both maps are empty.
        if (savedStates.size() > 0) {
            state = new Bundle();
            long[] stateIds = new long[savedStates.size()];
            for (int i = 0; i < savedStates.size(); i++) {
                final Fragment.SavedState savedState = savedStates.valueAt(i);
                stateIds[i] = savedStates.keyAt(i);
                state.putParcelable(Long.toString(stateIds[i]), savedState);
            }
            state.putLongArray("states", stateIds);
        }
        for (int i = 0; i < fragments.size(); i++) {
            final Fragment f = fragments.valueAt(i);
            // Only fragments currently added to the manager are written with putFragment.
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                final String key = "f" + fragments.keyAt(i);
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position,
                               @Nullable final Object object) {
        Fragment fragment = (Fragment) object;
        // Setting the same fragment again changes nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void startUpdate(@NonNull final ViewGroup container) {
        // Fragments are added to the container by its id, so a container with no id is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }
}
