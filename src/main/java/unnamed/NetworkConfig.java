package unnamed;

/**
 * Which Bitcoin network the app works on and whether pages' console output is logged. Read from
 * the system properties "qpocket.btcTestnet" and "qpocket.debug", like the other run-time settings.
 */
public final class NetworkConfig {
    public static boolean testnet = Boolean.parseBoolean(System.getProperty("qpocket.btcTestnet", "false"));
    public static boolean mainNet = !testnet;
    public static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("qpocket.debug", "false"));

    private NetworkConfig() {
    }
}
