/*
 * Scans a ticket barcode with the rear camera and returns the text to the calling activity.
 * Without a rear camera it finishes at once with RESULT_CANCELED. The camera is opened and
 * attached to the preview and scanner callback in onResume, and detached and released in onPause.
 * On a result, the preview stops decoding. When online and the text is non-empty, the scan data
 * and location are returned with RESULT_OK. When offline, a dialog appears and closes the
 * activity. The manual entry button forwards the same location to ManualEntryActivity.
 */
package com.sysator.ticketzen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dm.zbar.android.scanner.CameraPreview;
import com.dm.zbar.android.scanner.CameraWrapper;
import com.dm.zbar.android.scanner.ScannerHelper;
import com.dm.zbar.android.scanner.ZBarConstants;
import com.sysator.ticketzen.models.Location;

import org.parceler.Parcels;

public class TicketScanner extends SherlockActivity implements ZBarConstants, ScannerHelper.ScannerResultListener {
    private ScannerHelper mScanner;
    private CameraPreview mPreview;
    private CameraWrapper mCamera;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location must be present, because setScanningInstructionsText and the result intents
        // use it.
        location = Parcels.unwrap(getIntent().getParcelableExtra("location"));

        if (!CameraWrapper.isRearCameraAvailable(this)) {
            // Calling finish() inside onCreate skips onResume and onPause, so the camera fields
            // left null here are never touched.
            cancelRequest();
        } else {
            // The scan modes come from the SCAN_MODES int array extra, and results arrive through
            // onResult.
            mScanner = new ScannerHelper(getIntent().getIntArrayExtra("SCAN_MODES"), this);
            mCamera = new CameraWrapper(Camera.CameraInfo.CAMERA_FACING_BACK);
            mPreview = new CameraPreview(this);

            // The theme is set before setContentView so it applies to the inflated layout.
            setTheme(R.style.Theme_Sherlock);
            getSupportActionBar().hide();
            setContentView(R.layout.ticket_scanning_activity);
            setScanningInstructionsText();
            bindManualEntryButton();

            FrameLayout frame = (FrameLayout) findViewById(R.id.cameraView);

            frame.addView(mPreview);
        }
    }

    View.OnClickListener manualEntryButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), ManualEntryActivity.class);
            intent.putExtra("location", Parcels.wrap(location));
            startActivity(intent);
        }
    };

    protected void bindManualEntryButton() {
        Button manualEntryButton = (Button) findViewById(R.id.manualEntryButton);
        manualEntryButton.setOnClickListener(manualEntryButtonHandler);
    }

    protected void setScanningInstructionsText() {
        TextView scanningInstructions = (TextView) findViewById(R.id.scanInstructions);
        String currentText = scanningInstructions.getText().toString();
        // Replaces the %CITY% placeholder in the layout text with the location's name.
        scanningInstructions.setText(currentText.replace("%CITY%", location.name));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is: open the camera, attach it to the preview, then install the decoding
        // callback. onPause undoes these in reverse before release.
        mCamera.open(TicketScanner.this);
        mPreview.setCamera(mCamera);
        mCamera.setPreviewCallback(mScanner.getCameraPreviewCallback());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.setCamera(null);
        mCamera.setPreviewCallback(null);
        mCamera.release();
    }

    public void cancelRequest() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResult(String resultData, int resultType) {
        // Detaching the preview and callback stops further decoding, so only one result is
        // handled. If the result is empty and there is a connection, the activity stays open
        // without scanning until the next onResume attaches the camera again.
        mPreview.setCamera(null);
        mCamera.setPreviewCallback(null);

        if (!TicketZen.haveNetworkConnection(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.no_connection_found))
                    .setMessage(getString(R.string.please_connect))
                    .setCancelable(false)
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (!TextUtils.isEmpty(resultData)) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("SCAN_RESULT", resultData);
            dataIntent.putExtra("SCAN_RESULT_TYPE", resultType);
            dataIntent.putExtra("location", Parcels.wrap(location));
            setResult(Activity.RESULT_OK, dataIntent);
            finish();
        }
    }
}
