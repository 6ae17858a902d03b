/*
 * Covers the two ways a ticket number reaches the details screen for a chosen city: a Code 128
 * barcode decoded from a camera preview frame, and a number typed in by hand. It also covers the
 * scanner cancelling when there is no rear camera. ShadowCamera provides the camera, so
 * addRearCamera must run before the scanner is created. The barcode test then feeds a built NV21
 * frame to the preview callback and hands the scanner's result back to the location list, to see
 * which intent the list starts.
 */
package com.sysator.ticketzen;

import static com.sysator.ticketzen.ApiServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sysator.ticketzen.models.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TicketScannerTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Carries a location with id 1 and the given name under "location", wrapped by Parceler.
     */
    private static Intent scannerFor(String city) {
        Location location = new Location();
        location.id = 1;
        location.name = city;
        return new Intent(Intent.ACTION_MAIN).putExtra("location", Parcels.wrap(location));
    }

    private static void addRearCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing. With no entry at all, the scanner finds no rear
        // camera and cancels, as the second test shows.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A camera preview frame (NV21) showing the text as a Code 128 barcode. */
    private static byte[] frameWithBarcode(String text, int width, int height) {
        // Code128Writer widens the bars by a whole factor and centres them, so the matrix is at
        // least width by height, and only its first width columns are read.
        BitMatrix barcode = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
        // resolution, so it takes 1.5 bytes per pixel. For example, 640x480 needs 307200 + 153600
        // = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luma plane is drawn: a set module becomes 0, which is black, and a
                // space becomes 255, which is white.
                frame[y * width + x] = (byte) (barcode.get(x, y) ? 0 : 255);
            }
        }
        // Chroma of 128 is neutral, so the frame is plain greyscale.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    @Test
    public void aBarcodeInACameraFrameOpensThatTicketFromTheChosenCity() throws Exception {
        addRearCamera();
        LocationListActivity locations = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) locations.findViewById(R.id.locationList);
        // The list fills only after the locations come back from the server, so the test waits for
        // its adapter before clicking.
        waitFor(() -> list.getAdapter() != null);
        // Clicking the wrapped ListView runs the item listener. Position 0 is the first location,
        // which the scanner's text must name as Boston.
        list.getWrappedList().performItemClick(null, 0, 0);
        // The scanner is started for a result, and that result is delivered to the list by hand
        // further down.
        Intent scan = shadowOf(locations).getNextStartedActivityForResult().intent;
        assertEquals(TicketScanner.class.getName(), scan.getComponent().getClassName());

        TicketScanner scanner = Robolectric.buildActivity(TicketScanner.class, scan).setup().get();
        TextView instructions = (TextView) scanner.findViewById(R.id.scanInstructions);
        assertTrue(instructions.getText().toString().contains("Boston"));

        // Both field names, mCamera and then camera, are read by reflection to reach the shadowed
        // Camera, so they must match the scanner's fields.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCamera"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the preview size, so its byte count fits what the scanner expects
        // from a preview frame.
        shadowOf(camera).invokePreviewCallback(frameWithBarcode("B1001", size.width, size.height));
        // A decoded number finishes the scanner at once.
        assertTrue(scanner.isFinishing());

        // Robolectric doesn't deliver activity results by itself, so the scanner's result intent
        // is passed to the list, which then opens the details.
        shadowOf(locations).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent details = shadowOf(locations).getNextStartedActivity();
        assertEquals(TicketDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("B1001", details.getStringExtra("ticketNumber"));
        assertEquals("Boston", ((Location) Parcels.unwrap(details.getParcelableExtra("location"))).name);
    }

    @Test
    public void withoutARearCameraTheScannerCancels() {
        // Only create() runs, and there is no addRearCamera, so the scanner finishes in onCreate
        // with RESULT_CANCELED.
        TicketScanner scanner = Robolectric.buildActivity(TicketScanner.class, scannerFor("Boston")).create().get();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void aTypedNumberOpensThatTicketFromTheChosenCity() {
        addRearCamera();
        TicketScanner scanner = Robolectric.buildActivity(TicketScanner.class, scannerFor("Boston")).setup().get();
        scanner.findViewById(R.id.manualEntryButton).performClick();
        // Manual entry is a plain start, not one for a result, and it still shows the chosen city
        // in its prompt.
        Intent manual = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ManualEntryActivity.class.getName(), manual.getComponent().getClassName());

        ManualEntryActivity entry = Robolectric.buildActivity(ManualEntryActivity.class, manual).setup().get();
        assertTrue(((TextView) entry.findViewById(R.id.manualEntryPrompt)).getText().toString().contains("Boston"));
        ((EditText) entry.findViewById(R.id.manualEntryTextEdit)).setText("B1002");
        // Submitting opens the details screen itself, with the typed number and the same location.
        entry.findViewById(R.id.manualEntrySubmitButton).performClick();
        Intent details = shadowOf(entry).getNextStartedActivity();
        assertEquals(TicketDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("B1002", details.getStringExtra("ticketNumber"));
        assertEquals("Boston", ((Location) Parcels.unwrap(details.getParcelableExtra("location"))).name);
    }
}
