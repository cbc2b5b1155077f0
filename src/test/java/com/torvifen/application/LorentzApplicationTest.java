/*
 * Checks that the test runtime starts the app's own Application class and that its static context
 * is that same object. It also checks that resources resolve through the
 * com.torvifen.pumpscanner_test R class: a string name, a color, a raw file, and a string id equal
 * to the app R class's id.
 */
package com.torvifen.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.torvifen.base.utils.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorentzApplicationTest
{
    @Test
    public void startsAndResolvesResourcesByTheCommittedIds()
    {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof LorentzApplication);
        // The static getter must return the instance the runtime created.
        assertSame(context, LorentzApplication.getAppContext());

        Resources res = context.getResources();
        // ids as the committed com.torvifen.pumpscanner_test.R gives them
        assertEquals("about_eula", res.getResourceEntryName(com.torvifen.pumpscanner_test.R.string.about_eula));
        // Black is fully opaque: alpha FF and all color channels 0.
        assertEquals(0xFF000000, res.getColor(com.torvifen.pumpscanner_test.R.color.black, null));
        // Reads the raw changelog to a string; a wrong id would open another resource or fail.
        String changelog = BaseUtils.getStringFromInputStream(res.openRawResource(com.torvifen.pumpscanner_test.R.raw.changelog));
        assertTrue(changelog.startsWith("Version"));
        // Both R classes must give the same id for the same resource.
        assertEquals(de.lorentz.pumpscanner.R.string.about_eula, com.torvifen.pumpscanner_test.R.string.about_eula);
    }
}
