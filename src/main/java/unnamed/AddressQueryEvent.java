package unnamed;

import java.util.ArrayList;

/**
 * Answer of the Ledger device to an address query: the addresses with their paths, or the error
 * text when the query failed.
 */
public class AddressQueryEvent {
    public ArrayList<AddressInfo> addresses;
    /**
     * Empty rather than null when there is no error, so it can be tested with isEmpty. addresses
     * starts null.
     */
    public String error = "";

    public ArrayList<AddressInfo> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<AddressInfo> addresses) {
        this.addresses = addresses;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
