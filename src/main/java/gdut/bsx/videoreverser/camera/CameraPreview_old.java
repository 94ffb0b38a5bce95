/*
 * SurfaceView that shows a given Camera's preview and registers itself as its holder's callback.
 * When the surface is created, it attaches the camera and starts the preview with a rotation
 * worked out once in the constructor. On each size change it stops the preview, applies the
 * supported size closest to the view's aspect ratio, and restarts. Each callback then forwards to
 * the optional listener, even when the camera calls failed and were only logged.
 */
package gdut.bsx.videoreverser.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import gdut.bsx.videoreverser.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * @ClassName: CameraPreview_old
 * @Description: 显示相机画面的 SurfaceView
 */
public class CameraPreview_old extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final int displayOrientation;
    private CameraPreviewListener listener;

    public CameraPreview_old(Context context, Camera camera, Camera.CameraInfo cameraInfo, int rotation) {
        super(context);
        this.camera = camera;
        // The rotation is computed once here; nothing in this class updates it later.
        displayOrientation = CameraHelper.getDisplayOrientation(cameraInfo, rotation);
        getHolder().addCallback(this);
    }

    public void setOnCameraPreviewListener(CameraPreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.logError("surfaceCreated " + e.getMessage());
        }
        if (listener != null) {
            listener.onCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface to draw on, nothing is changed and the listener is not told.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The camera only accepts a new preview size while the preview is stopped, hence the
            // stop before setParameters and the restart after it.
            camera.stopPreview();
            Camera.Size size = getOptimalSize();
            if (size != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.logError("surfaceChanged " + e.getMessage());
        }
        if (listener != null) {
            listener.onChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) {
            listener.onDestroyed();
        }
    }

    /**
     * 与视图宽高比最接近的预览尺寸, 相机尺寸为横向, 视图竖向时宽高互换; 没有可用尺寸时为 null
     */
    public Camera.Size getOptimalSize() {
        List<Camera.Size> sizes;
        try {
            sizes = camera.getParameters().getSupportedPreviewSizes();
        } catch (RuntimeException e) {
            return null;
        }
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Width is the longer side and height the shorter one, matching the landscape camera sizes
        // whatever the view's orientation.
        int width = Math.max(getWidth(), getHeight());
        int height = Math.min(getWidth(), getHeight());
        double targetRatio = height == 0 ? 0 : (double) width / height;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Ratio mismatch is weighted by 1000 so it dominates, and the height gap breaks
            // near-ties. For a 1920x1080 view, 1280x720 scores 0+360 and 1920x1080 scores 0+0, so
            // 1920x1080 wins.
            double diff = Math.abs((double) size.width / size.height - targetRatio) * 1000 + Math.abs(size.height - height);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }
        return optimalSize;
    }
}
