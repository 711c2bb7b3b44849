/*
 * Changes the signed-in user's full name and avatar through the profile screen and checks that
 * both reach the server. The name is saved, and the test waits for it in the locally stored user.
 * A JPEG is then written into the app's folder so the gallery has a picture to offer; its first
 * cell is chosen and saved, and the test waits for an avatar URL. Finally it signs in over REST as
 * another client would and reads the name and the avatar back from the server's answer.
 */
package com.garderio.voiceping;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.network.ServerConfig;
import com.garderio.voiceping.network.response.SignInResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes the bitmap below really drawn and compressed, so the file is a
 * readable JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest extends JobTest {
    @Test
    public void newNameAndAvatarReachTheServer() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        main.findViewById(R.id.iv_edit_profile).performClick();
        host.run();
        host.current().findViewById(R.id.tvProfile).performClick();
        host.run();
        ProfileActivity profile = (ProfileActivity) host.current();
        ((EditText) profile.findViewById(R.id.act_profile_et_full_name)).setText("Alice Boss");
        profile.findViewById(R.id.act_profile_btn_save).performClick();
        assertTrue(host.await(() -> "Alice Boss".equals(UserDataHelper.getUser().getFullName()), 10000));

        // The picture must exist before the gallery opens, since the test picks the grid's cell at
        // position 0.
        File picture = new File(FileUtils.getVoicePingFolder(host.app), "face.jpg");
        picture.getParentFile().mkdirs();
        // A 32 by 32 bitmap filled with one colour, written at JPEG quality 90, is enough for the
        // gallery and the upload.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.act_profile_avatar_view).performClick();
        host.run();
        GridView grid = host.current().findViewById(R.id.act_gallery_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.run();
        host.current().findViewById(R.id.save_image_button).performClick();
        host.run();
        // Saving the picture must return to the very same ProfileActivity instance, not a new one.
        assertTrue(host.current() == profile);
        assertTrue(host.await(() -> UserDataHelper.getUser().getAvatar_url() != null, 10000));

        // A fresh password sign-in fetches the user as the server stores it, apart from the app's
        // local copy.
        SignInResponse onServer = new Gson().fromJson(Peer.post(server.getHttpUrl() + ServerConfig.PATH_SIGN_IN,
                "grant_type=password&username=alice@acme.test&password=alice-pass&client_id=" + UserDataHelper.getGroup().getClient_id()
                        + "&client_secret=" + UserDataHelper.getGroup().getClient_secret()), SignInResponse.class);
        assertEquals("Alice Boss", onServer.getUser().getFullName());
        // Reading at least one byte shows that the avatar URL handed out by the server serves
        // content.
        try (InputStream in = new URL(onServer.getUser().getAvatar_url()).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
