/*
 * Checks that pictures another user sends to channel 101 are downloaded and shown. One is sent
 * before the app signs in and another while the conversation is open. Each message's stored file
 * must equal, byte for byte, the JPEG the peer uploaded, and two rows of the conversation must end
 * up showing a bitmap. downloaded reads the app's record database, and shown inspects the list's
 * views.
 */
package com.garderio.voiceping;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.garderio.voiceping.database.DBRecordAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedImageJobTest extends JobTest {
    @Test
    public void picturesFromTheOtherClientAreDownloadedAndShown() throws Exception {
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        // Two different colours give two different files, so each download can be matched to its
        // own message.
        byte[] early = ImageMessageJobTest.jpeg(Color.GREEN), live = ImageMessageJobTest.jpeg(Color.RED);
        // sent before the sign-in: it comes with the channel's offline messages
        String first = bob.sendPicture(server, 101, "early.jpg", early);
        MessageActivity chat = open(signIn("alice@acme.test", "alice-pass", server.getHttpUrl()), "2_101");
        // Sent while the conversation is open, so it arrives live rather than with the channel's
        // offline messages.
        String second = bob.sendPicture(server, 101, "live.jpg", live);
        assertArrayEquals(early, downloaded(host, first));
        assertArrayEquals(live, downloaded(host, second));
        RecyclerView list = (RecyclerView) chat.findViewById(android.R.id.list);
        assertTrue(host.await(() -> shown(list) == 2, 10000));
    }

    /** The picture of the message, once the app has downloaded it. */
    static byte[] downloaded(AppHost host, String id) throws Exception {
        DBRecordAdapter records = new DBRecordAdapter(host.app);
        // The record is fetched afresh on each poll, since it may not exist yet and its image
        // state changes as the download goes on.
        assertTrue(host.await(() -> records.getRecordbyId(id) != null && records.getRecordbyId(id).getImageState() == 2, 10000));
        return Files.readAllBytes(Paths.get(records.getRecordbyId(id).getFilename()));
    }

    /** How many rows of the conversation show a picture. */
    static int shown(RecyclerView list) {
        int n = 0;
        // Only rows laid out as children are seen, and only an image view holding a BitmapDrawable
        // counts, so placeholders of other drawable types do not.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((ImageView) list.getChildAt(i).findViewById(R.id.text_iv_image)).getDrawable() instanceof BitmapDrawable) n++;
        return n;
    }
}
