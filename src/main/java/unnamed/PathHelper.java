package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds paths from SVG path data and scales them.
 */
public final class PathHelper {

    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }

    /**
     * Returns scaled copies of the original paths; the originals are left unchanged. Paths that are
     * missing are parsed again from their path data.
     */
    public static List<Path> scalePaths(float scaleX, float scaleY, List<Path> originalPaths,
                                        List<String> pathStrings) {
        Matrix matrix = new Matrix();
        // Scales about the origin, e.g. (2, 0.5) doubles x and halves y.
        matrix.setScale(scaleX, scaleY);
        // The result keeps the size and order of originalPaths.
        List<Path> scaled = new ArrayList<>(originalPaths.size());
        for (int i = 0; i < originalPaths.size(); i++) {
            Path original = originalPaths.get(i);
            if (original == null && pathStrings != null && i < pathStrings.size()) {
                original = parsePath(pathStrings.get(i));
            }
            // Transforms a copy, so the originals stay unchanged.
            Path path = new Path(original);
            path.transform(matrix);
            scaled.add(path);
        }
        return scaled;
    }
}
