/*
 * Drives a camera capture end to end and checks the photo reaches another client. Robolectric's
 * native graphics mode is on, so bitmaps are real. PhotoCamera shadows Camera.takePicture and
 * hands a blue JPEG straight to the jpeg callback. The shared check in ImageMessageJobTest then
 * follows the saved picture through the server to bob.
 */
package com.garderio.voiceping;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraImageJobTest.PhotoCamera.class)
public class CameraImageJobTest extends JobTest {
    @Test
    public void photoFromTheCameraArrivesAtTheOtherClient() throws Exception {
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        MessageActivity chat = open(signIn("alice@acme.test", "alice-pass", server.getHttpUrl()), "2_101");
        // Declares a camera on the package manager before the attach dialog is opened and its
        // camera button tapped.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        chat.findViewById(R.id.fm_voice_iv_attach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_attach_media_btn_camera).performClick();
        host.run();
        host.current().findViewById(R.id.act_camera_btn_capture).performClick();
        ImageMessageJobTest.assertSavedPictureArrives(host, server, bob);
    }

    /** The device's camera: a capture gives a JPEG photo. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The real Camera this shadow stands for, passed back to the callback in place of a device
         * camera.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, synchronously; the shutter and raw callbacks are
            // ignored.
            jpeg.onPictureTaken(ImageMessageJobTest.jpeg(Color.BLUE), camera);
        }
    }
}
