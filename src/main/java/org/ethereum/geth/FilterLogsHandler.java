package org.ethereum.geth;

/** Receives the logs that match a filter subscription. */
public interface FilterLogsHandler {
    /**
     * Called once for each matching log.
     */
    void onFilterLogs(Log log);

    void onError(String error);
}
