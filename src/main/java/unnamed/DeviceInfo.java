package unnamed;

/**
 * A Ledger device found by the Bluetooth scan: its id (to connect to) and its shown name.
 */
public class DeviceInfo {
    /**
     * Public fields; the getters and setters below only read and write them.
     */
    public String id;
    public String name;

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

    /** The installed app's version code, as text ("0" when the package cannot be read). */
    public static String getVersionCode(android.content.Context context) {
        try {
            // Flags 0 asks for no extra package data; versionCode is the int field of PackageInfo
            // turned into text.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
