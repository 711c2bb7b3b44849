/*
 * Signs alice in and checks that the favourites show Warehouse then Drivers, and that tapping
 * either permission warning issues a fresh permission request. Touching the Drivers tile must open
 * its conversation and make 2_102 the PTT target. After going back, Drivers is selected, Warehouse
 * is not, and the first recent row names Drivers.
 */
package com.garderio.voiceping;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.vp.VoiceProcessorState;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenJobTest extends JobTest {
    @Test
    public void showsCompanyChannelsAsFavouritesAndTapPicksPttTarget() throws Exception {
        FavoriteActivity main = signIn("alice@acme.test", "alice-pass");
        assertTrue(host.await(() -> names(main).equals(Arrays.asList("Warehouse", "Drivers")), 10000));
        // the permissions asked for at start are refused; a tap on either warning asks again
        host.elapse(2000);
        for (int warning : new int[]{R.id.location_not_enabled, R.id.required_permission_not_granted}) {
            ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
            main.findViewById(warning).performClick();
            host.elapse(2000);
            // assertNotSame compares the request objects, so only a new request passes, even for
            // the same permissions.
            assertNotSame(before, shadowOf(main).getLastRequestedPermission());
        }
        View pager = main.findViewById(R.id.pager), drivers = pager.findViewWithTag("2_102");
        // Down and up are dispatched directly, with a single run afterwards, instead of the run
        // after each event that touch() does.
        drivers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        drivers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.run();
        assertTrue(host.current() instanceof MessageActivity);
        assertEquals("2_102", VoiceProcessorState.getInstance().getPTTTargetComposedID());
        host.back();
        assertEquals(main, host.current());
        assertTrue(pager.findViewWithTag("2_102").isSelected());
        assertFalse(pager.findViewWithTag("2_101").isSelected());
        assertEquals("Drivers", ((TextView) main.findViewById(R.id.inflater_first_recent_user_tv_group_name)).getText().toString());
    }

    /**
     * Reads the activity's favoriteModelList field in list order, so the assertion also checks
     * order.
     */
    private static List<String> names(FavoriteActivity main) {
        List<String> l = new ArrayList<>();
        for (FavoriteModel m : main.favoriteModelList) l.add(m.getName());
        return l;
    }
}
