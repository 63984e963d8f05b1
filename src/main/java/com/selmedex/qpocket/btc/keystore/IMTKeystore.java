/*
 * Abstract keystore base that adds a public Metadata field, which Jackson skips as a field and
 * serializes only through the annotated getter's property name.
 */
package com.selmedex.qpocket.btc.keystore;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class IMTKeystore extends WalletKeystore {
    @JsonIgnore
    public Metadata metadata;

    @JsonGetter("imTokenMeta")
    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
