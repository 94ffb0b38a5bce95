/*
 * Process-wide holder of one opened Camera and the preview built for it, created lazily by the
 * nested holder class on the first getInstance. openCamera opens the camera once and then returns
 * the same object. createPreview replaces the stored preview. releasePreview stops and releases
 * the camera, so the next openCamera opens it again. getDisplayOrientation turns a screen rotation
 * into the clockwise degrees the preview needs.
 */
package gdut.bsx.videoreverser.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import gdut.bsx.videoreverser.utils.LogUtils;

/**
 * @ClassName: CameraHelper
 * @Description: 持有打开的相机和它的预览
 */
public class CameraHelper {
    private Camera camera;
    private CameraPreview_old preview;

    private static class InstanceHolder {
        private static final CameraHelper INSTANCE = new CameraHelper();
    }

    public static CameraHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 打开相机, 已打开时返回同一个, 失败时为 null
     */
    public Camera openCamera(int cameraId) {
        if (camera == null) {
            try {
                // On failure camera stays null, so this call returns null and a later call tries
                // to open the camera again.
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                LogUtils.logError("openCamera " + e.getMessage());
            }
        }
        return camera;
    }

    public CameraPreview_old getPreview() {
        return preview;
    }

    public CameraPreview_old createPreview(Context context, Camera camera, Camera.CameraInfo cameraInfo, int rotation) {
        preview = new CameraPreview_old(context, camera, cameraInfo, rotation);
        return preview;
    }

    /**
     * 停止预览并释放相机
     */
    public void releasePreview() {
        preview = null;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览需要顺时针旋转的角度
     */
    public static int getDisplayOrientation(Camera.CameraInfo cameraInfo, int rotation) {
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Front cameras are mirrored, so the sum is negated. Orientation 270 at ROTATION_90 gives
        // (360 - 360 % 360) % 360 = 0. A back camera with orientation 90 at ROTATION_0 gives 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }
}
