package com.valvirix.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.com.isc.util.BranchLoader;
import com.valvirix.ayandeh.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the branches within RADIUS metres of the phone on a Nearby_View; tapping one shows its
 * name and address. How the phone's location is to be found is not decided yet: the screen takes
 * the newest last-known location of any enabled provider, and no menu opens it.
 */
public class Find_Branches extends BaseActivity {
    /**
     * The branch list as BranchLoader read it; null until the screen first needs it.
     * ResponseHandler clears it after storing new branch data (bss).
     */
    public static JSONArray cachedBranches = null;

    static final float RADIUS = 5000f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_branches);

        TextView nameText = (TextView) findViewById(R.id.branchName);
        TextView addressText = (TextView) findViewById(R.id.branchAddress);
        Nearby_View nearbyView = (Nearby_View) findViewById(R.id.nearbyView);

        if (cachedBranches == null)
            cachedBranches = new BranchLoader().loadBranches(this);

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
     * One HashMap of Strings per branch within radius metres of me, holding the branch's own keys
     * plus "distance" (metres), "angle" (degrees, 0 = north/up, positive = counter-clockwise) and
     * "scale_distance" (distance / radius), as Nearby_View reads them. Entries that are not
     * objects or lack a numeric lat/lng are skipped.
     */
    static LinkedList<HashMap<String, String>> nearbyBranches(JSONArray branches, Location me, float radius) {
        LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
        for (int i = 0; i < branches.length(); i++) {
            JSONObject branch = branches.optJSONObject(i);
            if (branch == null)
                continue;
            Location place = new Location("branch");
            try {
                place.setLatitude(Double.parseDouble(branch.optString("lat")));
                place.setLongitude(Double.parseDouble(branch.optString("lng")));
            } catch (NumberFormatException e) {
                continue;
            }
            float distance = me.distanceTo(place);
            if (distance > radius)
                continue;

            HashMap<String, String> row = new HashMap<String, String>();
            Iterator<String> keys = branch.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, branch.optString(key));
            }
            row.put("distance", String.valueOf(distance));
            // bearingTo turns clockwise from north; the view turns counter-clockwise
            row.put("angle", String.valueOf(-me.bearingTo(place)));
            row.put("scale_distance", String.valueOf(distance / radius));
            list.add(row);
        }
        return list;
    }
}
