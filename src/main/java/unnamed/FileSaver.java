package unnamed;

import android.os.Environment;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * Saves a file that a page offers as a data: URL into the public Downloads folder.
 */
public final class FileSaver {
    private FileSaver() {
    }

    /** True when the data was written; false for a malformed URL or a failed write. */
    public static boolean save(String url, String mimeType, String contentDisposition) {
        int comma = url.indexOf(',');
        // Needs the "data:" prefix and a comma ending the header; otherwise nothing is written.
        if (!url.startsWith("data:") || comma < 0) {
            return false;
        }
        // The text between "data:" and the first comma, for example "image/png;base64".
        String header = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Name is guessed from the URL, disposition and type; an existing file of that name is
        // overwritten.
        File file = new File(dir, URLUtil.guessFileName(url, contentDisposition, mimeType));
        try (OutputStream out = new FileOutputStream(file)) {
            // Decoding happens inside the try, so a malformed Base64 payload also returns false.
            byte[] bytes = header.endsWith(";base64")
                    ? Base64.decode(payload, Base64.DEFAULT)
                    : URLDecoder.decode(payload, "UTF-8").getBytes("UTF-8");
            out.write(bytes);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
