package com.garderio.voiceping;

import com.garderio.voiceping.database.DBFavoriteAdapter;
import com.garderio.voiceping.model.FavoriteModel;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class Job8ScratchTest extends JobTest {
    @Test
    public void explore() throws Exception {
        FavoriteActivity fav = signIn("alice@acme.test", "alice-pass");
        host.await(VoiceOverApplication::isConnected, 10000);
        host.advance(2000);
        for (FavoriteModel m : new DBFavoriteAdapter(host.app).getOrderedRecord())
            System.out.println("FAV " + m.getType() + " " + m.getDestinationId() + " " + m.getName());
        System.out.println("TARGET " + FavoriteModel.getPttTargetId() + " " + FavoriteModel.getPttTargetChannelType());
    }
}
