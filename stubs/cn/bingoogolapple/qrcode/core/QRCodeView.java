// Stand-in for bga-qrcode-core (cn.bingoogolapple.qrcode.core), which is not served: a camera
// preview that, while spotting, hands each preview frame to the subclass's decoder and reports a
// decoded text to its delegate. Uses the platform camera (android.hardware.Camera).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int DARK_LUMINANCE = 60;

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private Camera camera;
    private Delegate delegate;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean decoding;
    private boolean lastDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one greyscale frame (the Y plane of an NV21 preview); null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        camera.setDisplayOrientation(90);
        if (surfaceReady) {
            startPreview();
        }
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Only starts spotting and draws no scan rectangle, where the library's version also shows its
     * scan box.
     */
    public void startSpotAndShowRect() {
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        decoder.shutdownNow();
        delegate = null;
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException ignored) {
            // the camera has no flash
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            if (spotting) {
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!spotting || decoding || data == null || camera == null || decoder.isShutdown()) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decoder.execute(() -> {
            boolean dark = averageLuminance(data, width, height) < DARK_LUMINANCE;
            String result = processData(data, width, height);
            mainHandler.post(() -> {
                decoding = false;
                if (delegate == null) {
                    return;
                }
                if (dark != lastDark) {
                    lastDark = dark;
                    delegate.onCameraAmbientBrightnessChanged(dark);
                }
                if (result != null) {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(result);
                } else if (spotting && camera != null) {
                    camera.setOneShotPreviewCallback(this);
                }
            });
        });
    }

    private static int averageLuminance(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        int pixels = Math.min(data.length, width * height);
        for (int i = 0; i < pixels; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        return count == 0 ? 0 : (int) (sum / count);
    }
}
