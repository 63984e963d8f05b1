/*
 * Abstract RecyclerView adapter base that keeps a list of CoinUpdates and reports stable row ids.
 * Subclasses supply the view holders and binding.
 */
package com.brilefen.wallet.model.market;

import androidx.recyclerview.widget.RecyclerView;

import com.brilefen.wallet.model.market.bean.CoinUpdates;

import java.util.ArrayList;

public abstract class AnimalsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public ArrayList<CoinUpdates> items = new ArrayList<CoinUpdates>();

    public AnimalsAdapter() {
        setHasStableIds(true);
    }

    public CoinUpdates getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so items with equal hash codes share an id and a row
        // keeps its id only while its hash stays the same.
        return getItem(position).hashCode();
    }
}
