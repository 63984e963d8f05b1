package unnamed;

/**
 * Events sent from the Ledger screen to its React Native page, under the names the page listens
 * for.
 */
public enum LedgerEventType {
    /**
     * Each string equals the constant's name(); a renamed constant must keep the string the page
     * listens for.
     */
    OnConnectionEvent("OnConnectionEvent"),
    OnCancelConnEvent("OnCancelConnEvent");

    public final String name;

    LedgerEventType(String name) {
        this.name = name;
    }
}
