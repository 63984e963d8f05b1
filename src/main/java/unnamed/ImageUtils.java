package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders views to bitmaps and saves bitmaps as pictures.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Lays a view that is not on screen out at most width by height pixels, with the height
     * wrapping its content.
     */
    public static void measureAndLayout(View view, int width, int height) {
        // The width is fixed; the height follows the content but never goes past height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // Laying out at the origin makes getWidth and getHeight match the measured size before
        // drawing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws the laid-out view on a white bitmap of its own size.
     */
    public static Bitmap getViewBitmap(View view) {
        // At least one pixel each way, since createBitmap rejects a size of zero.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps transparent parts of the view from coming out clear in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in the pictures folder and lets the gallery know; returns its path,
     * or "" when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QPocket");
        // If the public folder can't be made, the app's own pictures folder is used; null there
        // means no storage, so "" is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                return "";
            }
        }
        // A millisecond stamp in the name keeps separate saves from overwriting each other.
        File file = new File(dir, "qpocket_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // The scan runs only after the stream is closed, so the gallery sees the complete file.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
        return file.getAbsolutePath();
    }
}
