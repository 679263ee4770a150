/*
 * Puts the phone at a fixed GPS position and checks which branches the branch screen lists near
 * it. The first listing comes from the app's own branch file, and the second comes after the
 * bank's update answer adds more. Each listing opens Find_Branches with the intent Screens.answer
 * builds, then reads the rows held by Nearby_View. Each row is a HashMap of strings with keys such
 * as bank_code, name, angle, distance and scale_distance. Find_Branches.cachedBranches is static,
 * so it is nulled first to keep an earlier listing from carrying over.
 */
package com.valvirix.view;

import static com.valvirix.view.Screens.answer;
import static com.valvirix.view.Screens.open;
import static com.valvirix.view.Screens.pickMenuEntry;
import static com.valvirix.view.Screens.succeeded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.valvirix.ayandeh.R;

import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.bank.ShadowBankSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBankSmsManager.class)
public class Find_BranchesTest extends BankSession {

    @Test
    public void branchesAroundThePhoneIncludeTheOnesTheBankSent() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(35.70);
        me.setLongitude(51.40);
        me.setTime(1000L);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and given a last known location, so one is available as soon as
        // the screen asks.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
        Find_Branches.cachedBranches = null;
        ReceivingInformationServicesActivity menu = open(ReceivingInformationServicesActivity.class);

        // the first visit fills the empty table from the app's branch file: all three within 5 km
        pickMenuEntry(menu, R.string.find_branches);
        LinkedList shown = nearby();
        assertEquals(3, shown.size());
        // North Park lies north-east: clockwise of "up", which the view counts as a negative angle
        HashMap north = branch(shown, "102");
        double angle = Double.parseDouble((String) north.get("angle"));
        assertTrue(angle < 0 && angle > -90);
        double distance = Double.parseDouble((String) north.get("distance"));
        assertTrue(distance > 2000 && distance < 3000);
        // scale_distance is the distance over the 5 km radius: a distance of 2,500 m gives 0.5,
        // within 1e-6.
        assertEquals(distance / 5000, Double.parseDouble((String) north.get("scale_distance")), 1e-6);

        // the bank sends two branches: 1001 lies 1.4 km away, 1002 beyond 5 km
        pickMenuEntry(menu, R.string.branchInformationUpdate);
        succeeded();
        pickMenuEntry(menu, R.string.find_branches);
        shown = nearby();
        // The three branches from the file plus 1001 make four; 1002 lies beyond 5 km and is left
        // out.
        assertEquals(4, shown.size());
        assertEquals("Central", branch(shown, "1001").get("name"));
        assertNull(branch(shown, "1002"));
    }

    private static LinkedList nearby() {
        // Each call opens a new screen, so the rows reflect the table as it stands after the
        // update.
        Find_Branches screen = open(Find_Branches.class, answer(Find_Branches.class));
        return ((Nearby_View) screen.findViewById(R.id.nearbyView)).banks;
    }

    /**
     * Returns null when no row has this code, which is how the test shows a far branch is absent.
     */
    private static HashMap branch(LinkedList shown, String code) {
        for (Object row : shown)
            if (code.equals(((HashMap) row).get("bank_code")))
                return (HashMap) row;
        return null;
    }
}
