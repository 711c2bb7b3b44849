/*
 * Forwards a received picture by email from the preview screen. Bob sends a green JPEG to channel
 * 101, and alice opens it from her chat. The first OK, with the address empty, is refused. She
 * then types an address and agrees to forward later pictures automatically. The test reads each
 * mail off the server: the first carries the photo unchanged, the second comes from a red picture
 * with no click, and the third is a manual forward that shows no second question. The mail counts
 * 1, 2 and 3 mark each stage, so the steps must run in this order.
 */
package com.garderio.voiceping;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode lets Bitmap.compress in ImageMessageJobTest.jpeg produce actual JPEG bytes,
 * which are later compared with the mail attachment.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForwardByEmailJobTest extends JobTest {
    @Test
    public void receivedPictureIsForwardedByEmailAndAnEmptyAddressRefusedThenForwardedAutomatically() throws Exception {
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        MessageActivity chat = open(signIn("alice@acme.test", "alice-pass", server.getHttpUrl()), "2_101");
        byte[] photo = ImageMessageJobTest.jpeg(Color.GREEN);
        ReceivedImageJobTest.downloaded(host, bob.sendPicture(server, 101, "dock.jpg", photo));
        assertTrue(host.await(() -> ReceivedImageJobTest.shown((RecyclerView) chat.findViewById(android.R.id.list)) == 1, 10000));
        // Clicking the shown picture's content opens PreviewActivity, which holds the forward
        // button.
        chat.findViewById(R.id.layoutContent).performClick();
        assertTrue(host.await(() -> host.current() instanceof PreviewActivity, 5000));
        host.current().findViewById(R.id.act_preview_btn_forward).performClick();
        // The address dialog is kept as ask, so later checks can compare dialogs by identity
        // rather than by content.
        Dialog ask = ShadowDialog.getLatestDialog();
        // an empty address is refused: the dialog stays open
        ask.findViewById(R.id.dialog_forward_to_email_btn_ok).performClick();
        host.run();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.dialog_forward_to_email_et_input)).setText("boss@acme.test");
        ask.findViewById(R.id.dialog_forward_to_email_btn_ok).performClick();
        host.run();
        // asked once whether later pictures go there by themselves
        Dialog auto = ShadowDialog.getLatestDialog();
        // An identity check tells the new yes-or-no question apart from the address dialog, which
        // getLatestDialog would otherwise also return.
        assertTrue(auto != ask && auto.isShowing());
        auto.findViewById(R.id.dialog_forward_picture_btn_yes).performClick();
        host.run();
        assertFalse(auto.isShowing());
        assertTrue(host.await(() -> server.getMail().getReceivedMessages().length == 1, 10000));
        // Recipient 0 must be the typed address.
        MimeMessage mail = server.getMail().getReceivedMessages()[0];
        assertEquals("boss@acme.test", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
        ByteArrayOutputStream attached = new ByteArrayOutputStream();
        ((Multipart) mail.getContent()).getBodyPart(1).getDataHandler().writeTo(attached);
        assertArrayEquals(photo, attached.toByteArray());

        // a picture sent afterwards is forwarded with no one asking
        ReceivedImageJobTest.downloaded(host, bob.sendPicture(server, 101, "gate.jpg", ImageMessageJobTest.jpeg(Color.RED)));
        // Nothing is clicked between sending gate.jpg and this wait, so the second mail proves
        // automatic forwarding.
        assertTrue(host.await(() -> server.getMail().getReceivedMessages().length == 2, 10000));
        assertEquals("boss@acme.test", ((InternetAddress) server.getMail().getReceivedMessages()[1].getAllRecipients()[0]).getAddress());
        // a second forward by hand does not ask again
        host.current().findViewById(R.id.act_preview_btn_forward).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // OK is pressed without typing an address. The third mail arriving shows this is accepted.
        again.findViewById(R.id.dialog_forward_to_email_btn_ok).performClick();
        host.run();
        // The latest dialog is still the address dialog, so no auto-forward question followed it.
        assertTrue(ShadowDialog.getLatestDialog() == again);
        assertTrue(host.await(() -> server.getMail().getReceivedMessages().length == 3, 10000));
    }
}
