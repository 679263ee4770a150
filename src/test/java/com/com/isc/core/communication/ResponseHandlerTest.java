/*
 * Feeds reply strings straight to ResponseHandler and checks what reaches the screens. An acn
 * reply fills the name on CalculateSheba, and an ats reply becomes running-balance rows handed to
 * ShowChartActivity. isVersionNewer compares dotted versions part by part.
 */
package com.com.isc.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvirix.ayandeh.R;
import com.valvirix.view.CalculateSheba;
import com.valvirix.view.ShowChartActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    @Test
    public void acnReplyShowsOwnerNameOnCalculateSheba() {
        CalculateSheba screen = Robolectric.buildActivity(CalculateSheba.class).setup().get();

        new ResponseHandler(screen, false).processResponse("acn0a|ABCDEF", false, screen);

        // The text after the bar, ABCDEF, is shown reversed as FEDCBA, and the name button is
        // hidden.
        assertEquals("FEDCBA", ((TextView) screen.findViewById(R.id.shebaNameText)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.nameBtn).getVisibility());
    }

    @Test
    public void atsReplyHandsRunningBalanceRowsToShowChartActivity() {
        Application app = RuntimeEnvironment.getApplication();

        // field 0 opening balance, then per month: year, month, income (signed), three more values
        assertTrue(new ResponseHandler(app, false).processRawResponse(
                "ats0a|+1000|1402|01|+500|10|20|x|1402|02|-300|11|21|y", false));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowChartActivity.class.getName(), started.getComponent().getClassName());
        // Each row starts with the running balance: 1000 + 500 = 1500, then 1500 - 300 = 1200. The
        // balance is followed by that month's six fields, all joined by ^.
        assertEquals(Arrays.asList("1500^1402^01^+500^10^20^x", "1200^1402^02^-300^11^21^y"),
                started.getStringArrayListExtra("chart"));
    }

    @Test
    public void versionIsNewerOnlyWhenAPartIsNumericallyGreater() {
        // Parts compare as numbers, so 10 > 9 makes 4.10 newer than 4.9 even though it sorts lower
        // as text. Equal versions, and a null second argument, both give false.
        assertTrue(ResponseHandler.isVersionNewer("4.10", "4.9"));
        assertTrue(ResponseHandler.isVersionNewer("5.0", "4.10"));
        assertFalse(ResponseHandler.isVersionNewer("4.10", "4.10"));
        assertFalse(ResponseHandler.isVersionNewer("4.9", "4.10"));
        assertFalse(ResponseHandler.isVersionNewer("4.11", null));
    }
}
