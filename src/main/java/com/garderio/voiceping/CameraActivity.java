/*
 * Opens the back camera while the screen is in the foreground, draws its preview on a surface and
 * saves a capture as a JPEG in the cache directory, returning its path to the caller. The preview
 * needs both the camera, opened in onResume, and the surface holder, set in surfaceCreated.
 * Whichever of the two arrives second calls startPreview. onPause stops and releases the camera,
 * so each resume opens it again. The gallery button finishes with only a switch flag and writes no
 * file.
 */
package com.garderio.voiceping;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with a capture button. A capture is written to a file whose path is returned
 * under EXTRA_CAMERA_DATA; the gallery button returns EXTRA_SWITCH_TO_GALLERY instead.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CameraActivity.class.getSimpleName();
    public static final String EXTRA_CAMERA_DATA = "com.garderio.voiceping.CameraActivity.EXTRA_CAMERA_DATA";
    public static final String EXTRA_SWITCH_TO_GALLERY = "com.garderio.voiceping.CameraActivity.EXTRA_SWITCH_TO_GALLERY";

    /**
     * Opened in onResume and released and nulled in onPause. It also stays null when opening
     * failed, and capture checks for that.
     */
    private Camera mCamera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; startPreview needs it together
     * with mCamera.
     */
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.act_camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.act_camera_btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(v);
            }
        });
        findViewById(R.id.act_camera_btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No picture is taken or saved on this path; the result carries only the flag.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SWITCH_TO_GALLERY, true));
                finish();
            }
        });
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsInCameraOrGallery(true);
        // Camera.open throws a RuntimeException when the camera is busy or unavailable, and
        // returns null when there is no back camera. Catching the exception lets the single null
        // check below handle both cases with one toast.
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            VPLog.getInstance().logDefault(TAG, "Camera cannot be opened: " + e.getMessage());
        }
        if (mCamera == null) {
            Utils.showToast(this, R.string.camera_not_available);
            finish();
            return;
        }
        // The preview is turned 90 degrees for portrait. setRotation sets the rotation the camera
        // applies to captured pictures, so the saved JPEG matches what the user saw.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(90);
        mCamera.setParameters(parameters);
        // If the surface already exists, surfaceCreated will not run again, so the preview must be
        // started here.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when opening failed and onResume returned early.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Nulling makes capture a no-op and keeps surfaceCreated from starting a preview until
            // the next onResume.
            mCamera = null;
        }
    }

    /**
     * Precondition: mCamera and mHolder are both non-null. A failure to attach the display is only
     * logged.
     */
    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            VPLog.getInstance().logDefault(TAG, "Preview failed: " + e.getMessage());
        }
    }

    private void capture(final View button) {
        if (mCamera == null) {
            return;
        }
        // Stops a second takePicture while one is in flight. Success finishes the activity, so the
        // button is re-enabled only after a failed save.
        button.setEnabled(false);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The fixed name means each capture overwrites the previous one.
                File file = new File(getCacheDir(), "camera_capture.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        // Closing in finally releases the stream even when write throws; the
                        // IOException still reaches the catch below.
                        out.close();
                    }
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_CAMERA_DATA, file.getAbsolutePath()));
                    finish();
                } catch (IOException e) {
                    VPLog.getInstance().logDefault(TAG, "Saving capture failed: " + e.getMessage());
                    Utils.showToast(CameraActivity.this, R.string.camera_save_failed);
                    button.setEnabled(true);
                    // takePicture stops the preview, so it is restarted here to let the user try
                    // again.
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera may already be open from onResume; in that case the preview starts now.
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling keeps onResume from attaching the preview to a surface that is gone.
        mHolder = null;
    }
}
