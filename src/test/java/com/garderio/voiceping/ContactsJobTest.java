/*
 * Walks the contacts screen end to end. The synced list is filtered by text and a driver is marked
 * favourite. The server-search tab then finds a user from another company and marks that user too.
 * Back on the main screen, the favourites are checked in order. Finally the grid tab's activation
 * request is tapped, the screen is made again before the reply, and its wait dialog must be gone.
 * The helpers find fragments by class, tap tabs by index and find the add button among the
 * favourite rows.
 */
package com.garderio.voiceping;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.garderio.voiceping.adapter.ContactAdapter;
import com.garderio.voiceping.fragment.ContactFragment;
import com.garderio.voiceping.fragment.ContactSearchFragment;
import com.garderio.voiceping.fragment.FavoriteFragment;
import com.garderio.voiceping.fragment.GridTabFragment;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.views.FavoriteView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactsJobTest extends JobTest {
    @Test
    public void syncedContactsAreSearchedAndAddedFavouritesShowOnTheMainScreen() throws Exception {
        // a user of another company, found only by the server's search
        Peer.signUpOutsider(server);
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        // Waits until the synced Warehouse favourite is listed, so the favourite rows and the add
        // button after them are in place.
        assertTrue(host.await(() -> names(main.favoriteModelList).contains("Warehouse"), 10000));
        addContactButton(main).performClick();
        host.run();
        ContactActivity contacts = (ContactActivity) host.current();
        View list = fragment(contacts, ContactFragment.class).getView();
        ExpandableListView users = list.findViewById(R.id.list);
        ContactAdapter adapter = (ContactAdapter) users.getExpandableListAdapter();
        // Two channels and four users come from the first sync; the search contact from another
        // company is not among them.
        assertEquals(2, adapter.getChannels().size());
        assertEquals("[Alice Admin, Bob Driver, Carol Picker, Dave Driver]", adapter.getUsers().toString());
        ((EditText) list.findViewById(R.id.search_view)).setText("driv");
        // The query "driv" matches "Bob Driver" and "Dave Driver" despite the capital D, so the
        // filter ignores case.
        assertEquals("[Bob Driver, Dave Driver]", adapter.getUsers().toString());
        // Builds the row for child 0 of group 1 in the filtered list, with no view to reuse, and
        // taps its favourite checkbox; the final favourites show this is Bob Driver.
        adapter.getChildView(1, 0, false, null, users).findViewById(R.id.cbFavorite).performClick();

        tab(contacts, 1);
        // Lets the tab switch settle before the search fragment is looked up.
        host.advance(100);
        View search = fragment(contacts, ContactSearchFragment.class).getView();
        View done = search.findViewById(R.id.fm_contact_search_btn_done);
        search.findViewById(R.id.fm_contact_search_btn_search).performClick();
        host.run();
        // A search with an empty query leaves the done button hidden.
        assertEquals(View.GONE, done.getVisibility());
        ((EditText) search.findViewById(R.id.search_view)).setText("outsider");
        search.findViewById(R.id.fm_contact_search_btn_search).performClick();
        assertTrue(host.await(() -> done.getVisibility() == View.VISIBLE, 10000));
        // Gives the list time to bind its rows; findViewHolderForAdapterPosition gives null for a
        // position that is not bound.
        host.advance(100);
        ((RecyclerView) search.findViewById(R.id.fm_contact_search_recycler_view_list_user))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbFavorite).performClick();
        host.run();
        done.performClick();
        host.back();
        assertTrue(host.current() == main);
        // The two synced favourites come first, then the two added ones in the order they were
        // marked.
        assertEquals("[Warehouse, Drivers, Bob Driver, Erin Outsider]", names(main.favoriteModelList).toString());

        // grid tab: a screen asking for activation and made again before the answer takes its wait dialog with it
        addContactButton(main).performClick();
        host.run();
        tab((ContactActivity) host.current(), 2);
        host.advance(100);
        fragment((ContactActivity) host.current(), GridTabFragment.class).getView().findViewById(R.id.btn_request_activation).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The screen is made again here, before the activation reply is handled.
        host.turn();
        assertFalse(wait.isShowing());
    }

    /**
     * Maps favourites to their display names, keeping their order, so the list can be compared as
     * a string.
     */
    private static List<String> names(List<FavoriteModel> favourites) {
        List<String> l = new ArrayList<>();
        for (FavoriteModel f : favourites) l.add(f.getName());
        return l;
    }

    /** Taps the contacts screen's tab at that index. */
    static void tab(ContactActivity contacts, int index) {
        ((ViewGroup) ((ViewGroup) contacts.findViewById(R.id.act_contact_sliding_tab_layout)).getChildAt(0)).getChildAt(index).performClick();
    }

    private static <T extends Fragment> T fragment(ContactActivity a, Class<T> cls) {
        // Returns the first attached fragment of the class; failing that, it stops the test with
        // an AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The add button follows the favourites on the first favourites page. */
    private static View addContactButton(FavoriteActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Skips fragments that are not favourites pages, and pages whose view has not been
            // created.
            if (!(f instanceof FavoriteFragment) || f.getView() == null) continue;
            for (int row : new int[]{R.id.row1, R.id.row2, R.id.row3}) {
                ViewGroup g = f.getView().findViewById(row);
                // Scans row1 to row3 in order; the first child that is not a FavoriteView is the
                // add button.
                for (int i = 0; i < g.getChildCount(); i++) if (!(g.getChildAt(i) instanceof FavoriteView)) return g.getChildAt(i);
            }
        }
        // Reached when every row of every created favourites page holds only favourites.
        throw new AssertionError("no add button");
    }
}
