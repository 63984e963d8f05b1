/*
 * Stores one favourite DApp as a database row, built from a store entry or a recent entry, or
 * parsed from Gson JSON. Equality and hashing use only the url, which matches the column's unique
 * constraint, so sets and lookups treat two objects with the same url as one favourite.
 */
package com.brilefen.wallet.api.db.table;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A DApp the user marked as favourite. One row per URL; rows are listed by coin type, newest
 * (highest sortIndex) first. Two favourites are equal when their URLs are.
 */
@DatabaseTable(tableName = "dappFavorite")
public class DAppFavorite {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    /**
     * Unique and non-null, so the database rejects a second row with the same url or a row without
     * one.
     */
    @DatabaseField(columnName = "url", canBeNull = false, unique = true)
    public String url;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "iconUrl")
    public String iconUrl;
    @DatabaseField(columnName = "description")
    public String description;
    @DatabaseField(columnName = "descriptionCn")
    public String descriptionCn;
    @DatabaseField(columnName = "descriptionKo")
    public String descriptionKo;
    @DatabaseField(columnName = "coinType")
    public int coinType;
    /**
     * Neither copying constructor sets this field, so it stays 0 until the caller assigns an
     * ordering value.
     */
    @DatabaseField(columnName = "sortIndex")
    public long sortIndex;

    public DAppFavorite() {
    }

    /**
     * Only the base description is copied, so descriptionCn and descriptionKo stay null, as do id
     * and sortIndex at 0.
     */
    public DAppFavorite(QWDApp dApp) {
        url = dApp.getUrl();
        name = dApp.getName();
        iconUrl = dApp.getIconUrl();
        description = dApp.getDescription();
        coinType = dApp.getCoinType();
    }

    /**
     * Copies all text fields, including both translated descriptions; id and sortIndex keep their
     * default of 0.
     */
    public DAppFavorite(QWRecentDApp dApp) {
        url = dApp.getUrl();
        name = dApp.getName();
        iconUrl = dApp.getIconUrl();
        description = dApp.getDescription();
        descriptionCn = dApp.getDescriptionCn();
        descriptionKo = dApp.getDescriptionKo();
        coinType = dApp.getCoinType();
    }

    /**
     * Reads the JSON that the favourite events carry (Gson of a DAppFavorite).
     */
    public static DAppFavorite fromString(String json) {
        // Errors from Gson reach the caller unchanged, and a null string gives a null result.
        return new Gson().fromJson(json, DAppFavorite.class);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionCn() {
        return descriptionCn;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.descriptionCn = descriptionCn;
    }

    public String getDescriptionKo() {
        return descriptionKo;
    }

    public void setDescriptionKo(String descriptionKo) {
        this.descriptionKo = descriptionKo;
    }

    public int getCoinType() {
        return coinType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DAppFavorite)) return false;
        // TextUtils.equals counts two null urls as equal, so two favourites without urls compare
        // equal.
        return TextUtils.equals(url, ((DAppFavorite) o).url);
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0, in line with equals treating null urls as equal.
        return url == null ? 0 : url.hashCode();
    }
}
