package com.valvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Find_BranchesTest {

    @Test
    public void branchesAroundThePhoneArePlacedOnTheNearbyView() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(35.70);
        me.setLongitude(51.40);
        me.setTime(1000L);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
        Find_Branches.cachedBranches = null;

        Find_Branches screen = Robolectric.buildActivity(Find_Branches.class).setup().get();
        Nearby_View view = (Nearby_View) screen.findViewById(com.valvirix.ayandeh.R.id.nearbyView);

        // the three rows of raw/branches, all within 5 km
        assertEquals(3, view.banks.size());
        HashMap north = null;
        for (Object row : view.banks)
            if ("North Park".equals(((HashMap) row).get("name")))
                north = (HashMap) row;
        // north-east of the phone: clockwise of "up", which the view counts as a negative angle
        double angle = Double.parseDouble((String) north.get("angle"));
        assertTrue(angle < 0 && angle > -90);
        double distance = Double.parseDouble((String) north.get("distance"));
        assertTrue(distance > 2000 && distance < 3000);
        assertEquals(distance / 5000, Double.parseDouble((String) north.get("scale_distance")), 1e-6);
    }
}
