/*
 * Maps one cached DApp-store banner row through plain getters and setters. QWRecentDApp has a
 * constructor that copies its url, name and category.
 */
package com.brilefen.wallet.api.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner of the DApp store: its background image, the DApp it opens and its category
 * ("default" for the built-in banner).
 */
@DatabaseTable(tableName = "qwBannerApp")
public class QWBannerApp {
    /**
     * Assigned by the database on insert; no getter exposes it.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "backgroundURL")
    public String backgroundURL;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "category")
    public String category;

    public QWBannerApp() {
    }

    public String getBackgroundURL() {
        return backgroundURL;
    }

    public void setBackgroundURL(String backgroundURL) {
        this.backgroundURL = backgroundURL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Free text; this class does not check its value.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
