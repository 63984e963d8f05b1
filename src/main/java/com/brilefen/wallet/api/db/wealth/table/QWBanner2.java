package com.brilefen.wallet.api.db.wealth.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner of the wealth store: its image, the page it opens, the chain type of wallet that page
 * needs, and its source ("default" for the built-in banner).
 */
@DatabaseTable(tableName = "qwBanner2")
public class QWBanner2 {
    /**
     * Generated by the database on insert; this class never reads it.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "image")
    public String image;
    @DatabaseField(columnName = "link")
    public String link;
    @DatabaseField(columnName = "coinType")
    public int coinType;
    @DatabaseField(columnName = "source")
    public String source;

    /**
     * ORMLite builds rows through this no-argument constructor and then sets the public fields.
     */
    public QWBanner2() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
