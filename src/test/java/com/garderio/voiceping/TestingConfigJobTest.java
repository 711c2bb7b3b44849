package com.garderio.voiceping;

import android.content.Intent;
import android.text.InputType;
import android.widget.Spinner;
import android.widget.EditText;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.vp.constant.MessageType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TestingConfigJobTest extends JobTest {
    @Test
    public void recordTestTalksToTheChosenUser() throws Exception {
        signIn("alice@acme.test", "alice-pass");
        Peer bob = Peer.signIn(server, "bob@acme.test", "bob-pass");
        host.microphone(440);
        // a tester's screen, opened directly
        host.show(new Intent(host.app, TestingConfigActivity.class));
        TestingConfigActivity config = (TestingConfigActivity) host.current();
        Spinner target = config.findViewById(R.id.spinner);
        for (int i = 0; i < target.getCount(); i++) if (((User) target.getItemAtPosition(i)).getId() == bob.user.getId()) target.setSelection(i);
        // the record test's fields are number inputs that the tester types into
        for (int field : new int[]{R.id.tvDuration, R.id.tvInterval, R.id.tvEndAfterMin}) {
            EditText input = config.findViewById(field);
            assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
            input.getText().append("1");
        }
        config.findViewById(R.id.btnAction).performClick();
        host.elapse(3000);
        assertEquals(bob.user.getId(), bob.next(MessageType.StartTalking).receiveId);
        bob.next(MessageType.StopTalking);
        // the test repeats: the next recording follows a second after the last one ends
        host.elapse(3000);
        assertEquals(bob.user.getId(), bob.next(MessageType.StartTalking).receiveId);
        bob.next(MessageType.StopTalking);
        // saving with the stop-sound delay left empty keeps the stored delay
        int delay = UserDataHelper.getTestDelayStopSound();
        config.findViewById(R.id.act_testing_config_btn_save).performClick();
        assertEquals(delay, UserDataHelper.getTestDelayStopSound());
    }
}
