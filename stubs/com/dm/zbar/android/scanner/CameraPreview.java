// Stand-in for the ZBar scanner library's preview view, which no registry serves here: a
// SurfaceView that shows the preview of the camera it is given.
package com.dm.zbar.android.scanner;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView {
    private CameraWrapper camera;

    public CameraPreview(Context context) {
        super(context);
    }

    /** Starts the preview of the given camera; null stops the one shown. */
    public void setCamera(CameraWrapper camera) {
        if (this.camera != null && this.camera.getCamera() != null) {
            this.camera.getCamera().stopPreview();
        }
        this.camera = camera;
        if (camera != null && camera.getCamera() != null) {
            try {
                camera.getCamera().setPreviewDisplay(getHolder());
                camera.getCamera().startPreview();
            } catch (IOException e) {
                Log.e("CameraPreview", "Cannot show the camera's preview", e);
            }
        }
    }
}
