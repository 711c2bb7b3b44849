/*
 * Obtains one image either from the in-app camera screen or from the gallery screen, shows a
 * downscaled, upright copy, and saves it as a JPEG in the app's image folder, returning its path
 * to the caller. The launching intent's EXTRA_ACTIVITY_SOURCE picks which screen starts first, and
 * each of those screens may ask to switch to the other. Results come back through
 * onActivityResult, which decodes the file with setPic into mCameraBitmap, the single bitmap
 * shared by display, saving and cleanup. A camera result is saved at once, while a gallery result
 * waits for the save button.
 */
package com.garderio.voiceping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.garderio.voiceping.helper.FileUtils;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainImageActivity extends Activity {

    private final static String TAG = MainImageActivity.class.getSimpleName();
    /**
     * Holds the decoded image currently shown. It is recycled and nulled before each replacement
     * and on finish, so it is null whenever no image is loaded.
     */
    private Bitmap mCameraBitmap;
    private ImageView mCameraImageView;
    private Button mSaveImageButton;
    /**
     * Result extra under which the saved JPEG path is returned to the activity that started this
     * one.
     */
    public final static String EXTRA_FILE_PATH = "com.garderio.voiceping.MainCameraActivity.EXTRA_FILE_PATH";
    /**
     * Launch extra whose value, one of the two EXTRA_ACTIVITY_SOURCE_ constants, selects the first
     * screen. Any other value, or no value, launches nothing and leaves the save button disabled.
     */
    public static final String EXTRA_ACTIVITY_SOURCE = "com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE";
    public static final int REQUEST_CODE_PICK_IMAGE = 2;
    public static final int REQUEST_CODE_TAKE_IMAGE = 1;
    public static final String EXTRA_ACTIVITY_SOURCE_CAMERA = "com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE_CAMERA";
    public static final String EXTRA_ACTIVITY_SOURCE_GALLERY= "com.garderio.voiceping.MainCameraActivity.EXTRA_ACTIVITY_SOURCE_GALLERY";
    /**
     * Absolute path of the source image, replaced by the output path once a save succeeds. It is
     * also the value saveImageToFile returns.
     */
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_image);

        mCameraImageView = (ImageView) findViewById(R.id.camera_image_view);
        findViewById(R.id.capture_image_button).setOnClickListener(mCaptureImageButtonClickListener);

        mSaveImageButton = (Button) findViewById(R.id.save_image_button);
        mSaveImageButton.setOnClickListener(mSaveImageButtonClickListener);
        // Stays disabled until an image has been decoded, so the button cannot start a save with
        // no bitmap.
        mSaveImageButton.setEnabled(false);
        // Runs after all views are bound, because the result that the launched screen sends back
        // touches the image view and the save button.
        checkCameraOrGallery();
    }

    void checkCameraOrGallery()
    {
        String CameraOrGallery=getIntent().getStringExtra(EXTRA_ACTIVITY_SOURCE);
        if(CameraOrGallery!=null)
        {
            if(CameraOrGallery.equals(EXTRA_ACTIVITY_SOURCE_CAMERA))
                startImageCapture();
            else if(CameraOrGallery.equals(EXTRA_ACTIVITY_SOURCE_GALLERY))
                startImagePicking();
        }
    }

    // This function fetch orientation of image
    public static int neededRotation(String filePath) {
        // Stays 0 for normal, undefined or mirrored orientations and when the EXIF data cannot be
        // read, so callers then leave the image as decoded.
        int rotation=0;
        try {
                // A missing orientation tag reads as ORIENTATION_NORMAL, which maps to 0.
                int orientation = new ExifInterface(filePath).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    rotation = 270;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                    rotation = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                    rotation = 90;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    private Bitmap setPic(String mCurrentPhotoPath) {
        // Get the dimensions of the image
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode pass only fills in the width and height, without allocating pixels.
        bmOptions.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Decode the image file into a Bitmap sized to fill the view
        int h=960;
        int w=1280;

        // Integer division per axis against a 1280x960 bound, taking the larger ratio and at least
        // 1. Example: a 4000x3000 photo gives 4000/1280=3 and 3000/960=3, so the sample size is 3.
        // A 640x480 image gives 0 and 0, clamped to 1, so it decodes at full size.
        int scaleFactor = Math.max(1, Math.max(photoW/w,photoH/h));
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap compressedImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        Matrix matrix = new Matrix();
        Bitmap resizedBitmap;

        try{
            // Rotation is read from picturePath, which each caller sets to the same file just
            // before calling. A rotated copy is returned for 90, 180 or 270. A 0 rotation, or any
            // exception while rotating, falls through to return the unrotated decode.
            switch(neededRotation(picturePath)){
                case 90:
                    matrix.postRotate(90);
                    resizedBitmap= Bitmap.createBitmap(compressedImage, 0, 0, compressedImage.getWidth(), compressedImage.getHeight(), matrix, true);
                    return resizedBitmap;
                case 180:
                    matrix.postRotate(180);
                    resizedBitmap=Bitmap.createBitmap(compressedImage, 0, 0, compressedImage.getWidth(), compressedImage.getHeight(), matrix, true);                    return resizedBitmap;
                case 270:
                    matrix.postRotate(270);
                    resizedBitmap=Bitmap.createBitmap(compressedImage, 0, 0, compressedImage.getWidth(), compressedImage.getHeight(), matrix, true);                    return resizedBitmap;
            }
        }catch(Exception e  ) { }


        return compressedImage;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_TAKE_IMAGE:
                VPLog.getInstance().logDefault(TAG, "resultCode: " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // Drops the previous image before any new decode, so two full bitmaps are not
                    // held at once.
                    if (mCameraBitmap != null) {
                        mCameraBitmap.recycle();
                        mCameraBitmap = null;
                    }

                     // The camera screen can hand over to the gallery instead of returning a
                     // photo. The gallery result then arrives under REQUEST_CODE_PICK_IMAGE.
                     boolean switchToGallery=data.getBooleanExtra(CameraActivity.EXTRA_SWITCH_TO_GALLERY,false);
                    if(switchToGallery)
                        this.startImagePicking();
                    else {
                        String imagePath = data.getStringExtra(CameraActivity.EXTRA_CAMERA_DATA);
                        if (imagePath != null) {
                            VPLog.getInstance().logDefault("checkIfImage", imagePath);
                            File imgFile = new File(imagePath);
                            if (imgFile.exists()) {
                                VPLog.getInstance().logDefault("imgFile.exists", "true");
                                if (mCameraBitmap != null) {
                                    mCameraBitmap.recycle();
                                    mCameraBitmap = null;
                                }
                                picturePath = imgFile.getAbsolutePath();
                                mCameraBitmap = setPic(picturePath);
                                mCameraImageView.setImageBitmap(mCameraBitmap);
                                mCameraImageView.setVisibility(View.VISIBLE);
                                // Calling the save listener directly with a null view writes the
                                // file, sets RESULT_OK with its path and finishes, so a camera
                                // result never waits for the button.
                                mSaveImageButton.setEnabled(true);
                                //After taking a photo, will save it here
                                mSaveImageButtonClickListener.onClick(null);
                            }
                        } else {
                            VPLog.getInstance().logDefault(TAG, "imagePath is null");

                        }
                    }

                } else {
                    VPLog.getInstance().logDefault(TAG, "Result not OK");
                    // A cancelled camera screen ends this activity without setting a result, so
                    // the caller sees RESULT_CANCELED.
                    releaseBitmapAndFinish();
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                 if (resultCode == Activity.RESULT_OK) {
                     // The gallery screen reports through plain string keys. Asking to switch
                     // restarts capture under REQUEST_CODE_TAKE_IMAGE.
                     boolean isSwitchToCamera = data.getBooleanExtra("switch_to_camera", false);
                     if (isSwitchToCamera)
                         startImageCapture();
                     else {
                         String imagePath = data.getStringExtra("file_path");
                         if (imagePath != null) {
                             VPLog.getInstance().logDefault("checkIfImage", imagePath);
                             File imgFile = new File(imagePath);
                             if (imgFile.exists()) {
                                 VPLog.getInstance().logDefault("imgFile.exists", "true");
                                 if (mCameraBitmap != null) {
                                     mCameraBitmap.recycle();
                                     mCameraBitmap = null;
                                 }
                                 picturePath = imgFile.getAbsolutePath();
                                 mCameraBitmap = setPic(picturePath);
                                 mCameraImageView.setImageBitmap(mCameraBitmap);
                                 mCameraImageView.setVisibility(View.VISIBLE);
                                 // Unlike the camera path, the image is only shown here. The user
                                 // must press save to return it.
                                 mSaveImageButton.setEnabled(true);
                             }
                         }
                     }
                 }
                else
                     releaseBitmapAndFinish();

                 break;
        }

    }


    private View.OnClickListener mCaptureImageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving through this button sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
    };

    private void startImageCapture() {
        // turn on Camera intent
        VPLog.getInstance().logDefault(TAG, "Calling CameraActivity from MainImageActivity");
        Intent intent = new Intent(VoiceOverApplication.getContext(), CameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TAKE_IMAGE);
    }

    private void startImagePicking() {
        // turn on Gallery intent
        Intent intent = new Intent(VoiceOverApplication.getContext(), GalleryActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }


    private View.OnClickListener mSaveImageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File file = openFileForImage();
            if (file != null) {
                // On success the returned path is the new file. If compression fails or the bitmap
                // is null, it is whatever picturePath already held, normally the source image
                // path.
                String path=saveImageToFile(file);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_FILE_PATH, path);
                setResult(RESULT_OK, intent);
                releaseBitmapAndFinish();
            } else {
                Toast.makeText(MainImageActivity.this, "Unable to open file for saving image.", Toast.LENGTH_LONG).show();
                // When no output file can be made, the caller gets RESULT_CANCELED and no path.
                setResult(RESULT_CANCELED);
                releaseBitmapAndFinish();
            }
        }
    };

    private File openFileForImage() {
        // Returns null when external storage is not mounted or when the folder neither exists nor
        // can be created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File voicePingImageDir = FileUtils.getVoicePingFolder(this);

        if (voicePingImageDir.exists() || voicePingImageDir.mkdirs()) {

            String pattern = "yyyy_MM_dd_HH_mm_ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String date = simpleDateFormat.format(new Date());

            // The name is image_ followed by a timestamp precise to the second, so two saves
            // within the same second target the same file and the later one overwrites it.
            return new File(voicePingImageDir.getAbsolutePath() + File.separator + "image_" + date + ".jpg");
        }
        return null;
    }

    private String saveImageToFile(File output) {
        if (mCameraBitmap != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(output);
                // JPEG quality is 80. picturePath moves to the output file only when compression
                // reports success.
                if (mCameraBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut)) {
                    picturePath = output.getPath();

                    scanMedia(output);
                } else {
                    Toast.makeText(this, "Unable to save image to file.", Toast.LENGTH_LONG).show();
                }
                fOut.close();
            } catch (Exception e) {
                Toast.makeText(this, "Unable to save image to file.", Toast.LENGTH_LONG).show();
            }
        }
        return picturePath;
    }

    private void scanMedia(File file) {
        // Adds the new file to the media index so gallery apps list it. The completion callback
        // only logs.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        VPLog.getInstance().logDefault(TAG, "Scanning file " + path + " was scanned seccessfully: " + uri);
                    }
                }
        );
    }

    private void releaseBitmapAndFinish() {
        if (mCameraBitmap != null) {
            mCameraBitmap.recycle();
            mCameraBitmap = null;
        }
        // This flag is set on every path that reaches here, including cancellations and failed
        // saves, before the activity finishes.
        Remember.putBoolean("is_pic_successfully_taken", true);

        finish();
    }
}
