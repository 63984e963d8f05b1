package unnamed;

/**
 * Asks the open Ledger screen to start again, after the React Native host lost its connection.
 */
public class RestartEvent {
}
