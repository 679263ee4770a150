/*
 * Checks under Robolectric that loading the branches writes three branch rows to AppDatabase and
 * resets the stored branch-info version, seeded here as "7", back to "1".
 */
package com.com.isc.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BranchDatabaseLoaderTest {

    @Test
    public void assetBranchesAreStoredAndVersionReset() {
        Context app = RuntimeEnvironment.getApplication();
        new AppDatabase(app).saveBranchInfoVrs("7");

        BranchDatabaseLoader.loadBranches(app);

        AppDatabase db = new AppDatabase(app);
        assertEquals(3, db.getBranches().size());
        assertEquals("1", db.getBranchInfoVrs());
    }
}
