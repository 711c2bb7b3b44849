/*
 * Writes users, channels and voice records through the ORMLite-backed adapters and reads them
 * back, including the recent-conversation entries. setUp stores me as the signed-in user and
 * inserts me and bob, so every test starts with those two users. tearDown closes the shared
 * OpenHelperManager helper and clears it. Recent entries appear for conversations that have
 * records without being inserted directly: one per conversation, newest first, with unread state
 * taken from received records.
 */
package com.garderio.voiceping.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.ChannelType;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Users, channels, records and recent users written through the adapters read back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAdaptersTest {

    /**
     * Channel type codes, used as the type argument of records, queries and recent ids.
     */
    private static final int PRIVATE = ChannelType.Private_type.getType();
    private static final int GROUP = ChannelType.Group_type.getType();

    private Context context;
    /**
     * Both users are rebuilt in setUp for each test: me has id 1 and bob has id 2.
     */
    private User me;
    private User bob;

    private static User user(int id, String username, String fullName) {
        User u = new User();
        u.setId(id);
        u.setUsername(username);
        u.setFullName(fullName);
        return u;
    }

    /** A voice record; received ones start unread. */
    private static RecordModel record(int from, int to, int type, long timestamp, boolean isSender) {
        // The filename is f plus the timestamp so that reads can be matched. Senders get receive
        // step 2 and receivers get 8; the unread count later treats 8 as unread and 9 as read.
        RecordModel r = new RecordModel(from, to, type, "f" + timestamp, timestamp, isSender, isSender ? 2 : 8, 0, false);
        // The id has to exist before insertion, because later lookups use getId().
        r.generateId();
        return r;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        me = user(1, "me", "Me Myself");
        bob = user(2, "bob", "Bob Builder");
        // me becomes the signed-in user before any adapter is used.
        UserDataHelper.saveUser(me);
        new DBUserAdapter(context).insertRecords(Arrays.asList(me, bob));
    }

    @After
    public void tearDown() {
        // The shared helper outlives the test's application; the next test opens a fresh one.
        OpenHelperManager.getHelper(context, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void usersReadBack() {
        DBUserAdapter users = new DBUserAdapter(context);
        assertNotNull(users.insertRecord(user(3, "cat", "Cat Stevens")));

        assertEquals("Bob Builder", users.getUserbyId(2).getDisplayName());
        assertEquals(3, users.getUserbyUsername("cat").getId());
        // Three users: me and bob from setUp, plus cat.
        assertEquals(3, users.getAllUser().size());

        bob.setFavorite(true);
        // update returns the number of rows changed, which is 1 here.
        assertEquals(1, users.update(bob));
        // insertRecord keeps the stored favorite flag
        users.insertRecord(user(2, "bob", "Bob B."));
        assertTrue(users.getUserbyId(2).isFavorite());
        // Unlike the favourite flag, the display name is overwritten by the new insert.
        assertEquals("Bob B.", users.getUserbyId(2).getDisplayName());
    }

    @Test
    public void channelsReadBackWithMembers() {
        DBChannelAdapter channels = new DBChannelAdapter(context);
        Channel team = new Channel(10, "Team");
        team.setUsers(Arrays.asList(me, bob));
        // Stores the channel together with its two members.
        assertNotNull(channels.inserRecord(team));

        Channel read = channels.getChannelWithUsersById(10);
        assertEquals("Team", read.getName());
        assertEquals(2, read.getUsers().size());
        assertEquals(1, channels.getChannels().size());

        // a refresh replaces the members
        Channel refreshed = new Channel(10, "Team");
        refreshed.setUsers(Collections.singletonList(bob));
        channels.inserRecords(Collections.singletonList(refreshed));
        // Comparing with a list holding only bob relies on User equality and shows that me is no
        // longer a member.
        assertEquals(Collections.singletonList(bob), channels.getChannelWithUsersById(10).getUsers());

        channels.deleteChannel(refreshed);
        // After the delete, getChannelById returns null.
        assertNull(channels.getChannelById(10));
    }

    @Test
    public void recordsReadBack() {
        DBRecordAdapter records = new DBRecordAdapter(context);
        RecordModel fromBob = record(2, 1, PRIVATE, 1000L, false);
        RecordModel toTeam = record(1, 10, GROUP, 2000L, true);
        assertEquals(1, records.insertRecord(fromBob));
        assertEquals(1, records.insertRecord(toTeam));

        assertEquals("f1000", records.getRecordbyId(fromBob.getId()).getFilename());
        // The query takes the other party's id: 2 finds the record bob sent to me.
        assertEquals(1, records.getlistRecord(2, PRIVATE).size());
        // Channel 10's latest record is the one me sent to it.
        assertEquals(toTeam.getId(), records.getLatestRecordOfChannel(10).getId());
        assertEquals(1, records.getUnreadCount(2, PRIVATE));

        fromBob.setReceiveStep(9);
        assertEquals(1, records.updateRecord(fromBob));
        assertEquals(0, records.getUnreadCount(2, PRIVATE));

        // clearConversation reports true, and bob's record can no longer be found.
        assertTrue(records.clearConversation(2, PRIVATE));
        assertNull(records.getRecordbyId(fromBob.getId()));
    }

    @Test
    public void recentUsersFollowRecords() {
        Channel team = new Channel(10, "Team");
        team.setUsers(Arrays.asList(me, bob));
        new DBChannelAdapter(context).inserRecord(team);
        DBRecordAdapter records = new DBRecordAdapter(context);
        records.insertRecord(record(2, 1, PRIVATE, 1000L, false));
        records.insertRecord(record(1, 10, GROUP, 3000L, true));

        DBRecentUserAdapter recent = new DBRecentUserAdapter(context);
        String bobId = RecentUserModel.composeID(PRIVATE, 2);
        String teamId = RecentUserModel.composeID(GROUP, 10);
        List<RecentUserModel> list = recent.getListRecent();
        // Two entries: the private conversation with bob and channel 10.
        assertEquals(2, list.size());
        // Channel 10 comes first because its record at 3000 is newer than bob's at 1000.
        assertEquals(teamId, list.get(0).getId());
        assertEquals("Team", list.get(0).getChannel().getName());
        // The team entry holds only my own sent record, so its state is normal; bob's entry has
        // his one unread received record.
        assertEquals(RecentUserModel.STATE_NORMAL, list.get(0).getState());
        assertEquals(RecentUserModel.STATE_HAS_UNREAD, list.get(1).getState());
        assertEquals(1, list.get(1).getUnreadMessageCount());

        RecentUserModel bobEntry = recent.getRecentUserById(bobId);
        assertEquals("Bob Builder", bobEntry.getUser().getDisplayName());
        bobEntry.setTimestamp(5000L);
        assertEquals(1, recent.update(bobEntry));
        // Raising bob's timestamp to 5000 moves his entry above the team entry at 3000.
        assertEquals(bobId, recent.getListRecent().get(0).getId());

        // entries of users still known stay; deleting empties the table
        assertTrue(recent.keepOnRecent(bobEntry, new DBUserAdapter(context)));
        recent.delete(recent.getListRecentUser());
        assertTrue(recent.getListRecentUser().isEmpty());
    }
}
