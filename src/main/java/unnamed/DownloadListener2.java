package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Download callbacks. onResponse hands over the whole body together with the response headers.
 */
public interface DownloadListener2 {

    /**
     * Called when starting the download.
     */
    void onStart();

    /**
     * Called when the download progress.
     *
     * @param progress the download progress.
     * @param max      the maximum value the progress can take.
     */
    void onProgress(int progress, int max);

    /**
     * Called when the download is complete.
     */
    void onFinish();

    /**
     * Called on failing to download the file.
     *
     * @param e the error code.
     */
    void onError(int e);

    /**
     * Receives the full response body in memory along with the header map.
     */
    void onResponse(byte[] responseByte, Map<String, List<String>> headers);

    /**
     * An empty implementation of DownloadListener.
     */
    public static class EmptyDownloadListener implements DownloadListener2 {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress, int max) {

        }

        @Override
        public void onResponse(byte[] responseByte, Map<String, List<String>> headers) {

        }


        @Override
        public void onFinish() {

        }

        @Override
        public void onError(int e) {

        }
    }
}
