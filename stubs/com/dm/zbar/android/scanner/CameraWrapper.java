// Stand-in for the ZBar scanner library's camera wrapper, which no registry serves here: it opens
// and releases the first android.hardware.Camera that faces the asked way.
package com.dm.zbar.android.scanner;

import android.content.Context;
import android.hardware.Camera;

public class CameraWrapper {
    private final int cameraFacing;
    private Camera camera;

    public CameraWrapper(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public static boolean isRearCameraAvailable(Context context) {
        return cameraId(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    public void open(Context context) {
        camera = Camera.open(cameraId(cameraFacing));
    }

    Camera getCamera() {
        return camera;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
