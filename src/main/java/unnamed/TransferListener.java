/*
 * Base class for transfer progress callbacks in which every method has an empty body, so a
 * subclass overrides only the events it cares about. @DoNotMock asks tests to use real subclasses
 * instead of mocks; onStart and onEnd are deprecated.
 */
package unnamed;

import com.google.errorprone.annotations.DoNotMock;

@DoNotMock
public abstract class TransferListener {

    @Deprecated
    public void onStart() {
    }

    public void onRetry(int tryNumber) {
    }

    public void onSizeReport(int progress, long startBytes, long totalSize) {
    }

    public void onSent(long bytesSent) {
    }

    public void onReceived(long bytesReceived) {
    }

    @Deprecated
    public void onEnd() {
    }

    public void onError(int errorCode) {
    }

    public void onStats(int id, long bytesRead, long bytesWritten) {
    }

    public void onBytesRead(long bytesRead) {
    }

    public void onBytesWritten(long bytesWritten) {
    }

    public void onStateChange(TransferState newState) {
    }
}
