package com.valvirix.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.com.isc.model.Branch;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.BranchDatabaseLoader;
import com.valvirix.ayandeh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Shows the branches within RADIUS metres of the phone on a Nearby_View; tapping one shows its
 * name and address. The phone's location is the newest last-known location of any enabled
 * provider.
 */
public class Find_Branches extends BaseActivity {
    /**
     * The branches table as the screen last read it; null until the screen first needs it.
     * ResponseHandler clears it after storing new branch data (bss).
     */
    public static ArrayList<Branch> cachedBranches = null;

    static final float RADIUS = 5000f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_branches);

        TextView nameText = (TextView) findViewById(R.id.branchName);
        TextView addressText = (TextView) findViewById(R.id.branchAddress);
        Nearby_View nearbyView = (Nearby_View) findViewById(R.id.nearbyView);

        if (cachedBranches == null) {
            // an empty table is first filled from the branch file shipped with the app
            AppDatabase db = new AppDatabase(this);
            if (!db.hasBranches())
                BranchDatabaseLoader.loadBranches(this);
            if (db.hasBranches())
                cachedBranches = db.getBranches();
        }

        Location me = getLastLocation();
        if (me == null || cachedBranches == null) {
            nameText.setText(R.string.location_unknown);
            return;
        }
        nearbyView.setData(RADIUS, nearbyBranches(cachedBranches, me, RADIUS), nameText, addressText, me);
    }

    private Location getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    /**
     * One HashMap of Strings per branch within radius metres of me, holding the keys Nearby_View
     * reads: the branch's name, address, lat, lng, bank_code, branch_type, bank_tell, bank_fax,
     * auto, atm, plus "distance" (metres), "angle" (degrees, 0 = north/up, positive =
     * counter-clockwise) and "scale_distance" (distance / radius). Branches without a numeric
     * lat/lng are skipped.
     */
    static LinkedList<HashMap<String, String>> nearbyBranches(ArrayList<Branch> branches, Location me, float radius) {
        LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
        for (Branch branch : branches) {
            Location place = new Location("branch");
            try {
                place.setLatitude(Double.parseDouble(branch.getLat()));
                place.setLongitude(Double.parseDouble(branch.getLong()));
            } catch (NumberFormatException e) {
                continue;
            }
            float distance = me.distanceTo(place);
            if (distance > radius)
                continue;

            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", branch.getName());
            row.put("address", branch.getAddr());
            row.put("lat", branch.getLat());
            row.put("lng", branch.getLong());
            row.put("bank_code", branch.getCode());
            row.put("branch_type", branch.getDeg());
            row.put("bank_tell", branch.getTel());
            row.put("bank_fax", branch.getFax());
            row.put("auto", branch.getAutoCenter());
            row.put("atm", branch.getAtmCount());
            row.put("distance", String.valueOf(distance));
            // bearingTo turns clockwise from north; the view turns counter-clockwise
            row.put("angle", String.valueOf(-me.bearingTo(place)));
            row.put("scale_distance", String.valueOf(distance / radius));
            list.add(row);
        }
        return list;
    }
}
