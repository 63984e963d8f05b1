/*
 * Carries one token contract's address, name, symbol, total supply and token id across Android
 * Parcel boundaries. CREATOR rebuilds each instance through the Parcel constructor, which reads
 * the fields back in the order writeToParcel wrote them.
 */
package com.brilefen.wallet.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionContract implements Parcelable {
  public static final Creator<TransactionContract> CREATOR = new Creator<TransactionContract>() {
    @Override
    public TransactionContract createFromParcel(Parcel parcel) {
      return new TransactionContract(parcel);
    }

    @Override
    public TransactionContract[] newArray(int i) {
      return new TransactionContract[i];
    }
  };

  public String address;
  public String name;
  public String symbol;
  public long totalSupply;
  public String tokenId;

  /**
   * Reads three strings, a long, then a string, matching writeToParcel exactly; changing the order
   * on one side only shifts every later field into the wrong slot.
   */
  public TransactionContract(Parcel parcel) {
    this.address = parcel.readString();
    this.name = parcel.readString();
    this.symbol = parcel.readString();
    this.totalSupply = parcel.readLong();
    this.tokenId = parcel.readString();
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.address);
    parcel.writeString(this.name);
    parcel.writeString(this.symbol);
    parcel.writeLong(this.totalSupply);
    parcel.writeString(this.tokenId);
  }
}
