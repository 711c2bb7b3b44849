/*
 * Requests logs remotely. Bob sends alice a private text whose body is the upload-log code, and
 * the app uploads a zip of its log to the intranet bucket on the custom S3 endpoint. The test
 * lists the bucket by prefix and takes the key carrying alice's id. It checks that the first zip
 * entry is a dated txt file containing the login line that names the S3 URL.
 */
package com.garderio.voiceping;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.TextMessageIdentification;
import com.garderio.voiceping.services.UploadLogService;
import com.garderio.voiceping.vp.S3Processor;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertTrue;

public class LogsJobTest extends JobTest {
    /**
     * Fetches the bucket listing filtered by the VoiceOverLogFile_ prefix, as XML text with one
     * <Key> element per object.
     */
    private String list() throws Exception {
        return new String(ImageMessageJobTest.fetch(server.getHttpUrl() + "/" + S3Processor.INTRANET_IMG_BUCKET + "?prefix=VoiceOverLogFile_"), StandardCharsets.UTF_8);
    }

    @Test
    public void logCommandFromAnotherClientUploadsTheZippedLogs() throws Exception {
        String store = S3Processor.INTRANET_IMG_BUCKET;
        // Passing the server URL as custom S3 sends uploads to the server, and it is the value the
        // log line must repeat.
        signIn("alice@acme.test", "alice-pass", server.getHttpUrl());
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        int alice = UserDataHelper.getUserId();
        bob.send(Peer.MH.createTextMessageForSending(ChannelType.Private_type.getType(), bob.user.getId(), alice,
                new Gson().toJson(new TextMessageIdentification("log-1", UploadLogService.TEXT_MESSAGE_CODE))));
        // The wait allows 20 s, because zipping and uploading follow the text's delivery.
        assertTrue(host.await(() -> list().contains("<Key>"), 20000));
        // For alice with id 1, a key such as VoiceOverLogFile_1_<digits>.zip matches. A key with
        // another user's id does not.
        Matcher key = Pattern.compile("<Key>(VoiceOverLogFile_" + alice + "_\\d+\\.zip)</Key>").matcher(list());
        assertTrue(key.find());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ImageMessageJobTest.fetch(server.getHttpUrl() + "/" + store + "/" + key.group(1))));
        ZipEntry entry = zip.getNextEntry();
        // The entry name must be VoiceOverLogFile followed by exactly eight digits and .txt.
        assertTrue(entry.getName().matches("VoiceOverLogFile\\d{8}\\.txt"));
        // The \A delimiter makes next() return the rest of the entry as one token.
        assertTrue(new Scanner(zip, "UTF-8").useDelimiter("\\A").next().contains("login info: S3: " + server.getHttpUrl()));
    }
}
