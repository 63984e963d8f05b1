package unnamed;

/**
 * An address offered for import (from a hardware wallet or a derivation scan): where it comes
 * from (device, path), its balance (hex) and its display name.
 */
public class AddressInfo {
    /**
     * The fields are public as well as behind accessors; both reach the same value, and all start
     * null.
     */
    public String id;
    public String name;
    public String address;
    public String path;
    public String deviceId;
    /**
     * Hex text, as read by the hex helpers in AddressFormatter.
     */
    public String balance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
