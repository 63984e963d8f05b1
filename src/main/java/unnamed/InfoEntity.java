package unnamed;

/**
 * One collected record: the info itself, the app version, the device id and when it was taken.
 */
public class InfoEntity {
    /**
     * All fields are public; the strings stay null and timestamp stays 0 until set.
     */
    public String info;
    public String appVersion;
    public String deviceId;
    public long timestamp;
}
