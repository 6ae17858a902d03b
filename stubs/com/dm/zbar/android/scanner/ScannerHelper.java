// Stand-in for the ZBar scanner library's scanner, which no registry serves here: it decodes each
// camera preview frame (NV21) with ZXing and reports the first barcode it finds.
package com.dm.zbar.android.scanner;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScannerHelper {
    public interface ScannerResultListener {
        void onResult(String resultData, int resultType);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private final ScannerResultListener listener;

    /**
     * scanModes are BarcodeFormat ordinals, the same numbers that onResult reports as the type; null
     * scans every format.
     */
    public ScannerHelper(int[] scanModes, ScannerResultListener listener) {
        this.listener = listener;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (scanModes != null) {
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            for (int mode : scanModes) {
                formats.add(BarcodeFormat.values()[mode]);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);
    }

    public Camera.PreviewCallback getCameraPreviewCallback() {
        return new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                        data, size.width, size.height, 0, 0, size.width, size.height, false);
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    listener.onResult(result.getText(), result.getBarcodeFormat().ordinal());
                } catch (NotFoundException e) {
                    // No barcode in this frame; the next one is tried.
                } finally {
                    reader.reset();
                }
            }
        };
    }
}
