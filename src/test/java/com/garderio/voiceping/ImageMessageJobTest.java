/*
 * Sends a gallery picture. The test writes a JPEG into the media store, opens the gallery from the
 * chat's attach button, picks the first tile and saves it. It then checks that bob receives a Text
 * message naming the S3 key, and that the bytes stored under that key equal the file saved in the
 * app's folder. The static helpers are also called by ForwardByEmailJobTest and LogsJobTest.
 */
package com.garderio.voiceping;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.garderio.voiceping.helper.FileUtils;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.vp.S3Processor;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import server.CompanyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMessageJobTest extends JobTest {
    @Test
    public void pictureFromTheGalleryArrivesAtTheOtherClient() throws Exception {
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        MessageActivity chat = open(signIn("alice@acme.test", "alice-pass", server.getHttpUrl()), "2_101");
        // An empty ContentValues only creates the media row. Its bytes are written through the
        // returned uri.
        Uri uri = host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = host.app.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg(Color.rgb(200, 120, 40)));
        }
        chat.findViewById(R.id.fm_voice_iv_attach).performClick();
        host.run();
        GridView grid = (GridView) host.current().findViewById(R.id.act_gallery_grid);
        // Position 0 is the first tile, expected to be the picture inserted above.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.run();
        host.current().findViewById(R.id.save_image_button).performClick();
        assertSavedPictureArrives(host, server, bob);
    }

    /** The picture saved in the app's folder is sent to the channel, and the other client fetches the same bytes. */
    static void assertSavedPictureArrives(AppHost host, CompanyServer server, Peer bob) throws Exception {
        assertTrue(host.await(() -> bob.has(MessageType.Text), 10000));
        assertTrue(host.current() instanceof MessageActivity);
        String key = RecordModel.getS3ImageKeyFromFormattedString(bob.next(MessageType.Text).content);
        // Only the first listed file is compared. With a single saved picture, that is the picture
        // itself.
        File[] saved = FileUtils.getVoicePingFolder(host.app).listFiles();
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), fetch(server.getHttpUrl() + "/" + S3Processor.INTRANET_IMG_BUCKET + "/" + key));
    }

    /**
     * Reads the whole response in 8192-byte chunks until read returns -1. For example, a 20
     * 000-byte body arrives as 8192 + 8192 + 3616 bytes. The stream is closed by
     * try-with-resources.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Returns a 64×48 bitmap filled with one colour, compressed as JPEG at quality 90. Callers
     * pass different colours when they need pictures to differ.
     */
    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
