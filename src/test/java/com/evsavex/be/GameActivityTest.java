/*
 * Robolectric checks of the start activity. It takes the expansion file names from its launch
 * Intent and keeps a connectivity receiver only while alive. Its language index follows the
 * default locale, and its store and scheme links start view Intents or report false when nothing
 * handles them.
 */
package com.evsavex.be;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    @Before
    public void addExternalStorage()
    {
        // Every test gets an external storage directory on the emulated device before any activity
        // is built.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * True while some registered receiver would get a connectivity-change broadcast; these tests
     * read that as the activity's receiver being in place.
     */
    private static boolean receiverRegistered()
    {
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        return !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).isEmpty();
    }

    @Test
    public void startReadsExpansionFilesAndRegistersReceiver()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("MAIN_FILE", "main.3.obb").putExtra("PATCH_FILE", "patch.4.obb");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity activity = controller.get();

        assertEquals("main.3.obb", activity.getObbMainFile());
        assertEquals("patch.4.obb", activity.getObbPatchFile());
        assertEquals(activity.getObbDir().toString(), activity.getObbPath());
        assertTrue(receiverRegistered());

        // Destroying the activity has to unregister it, so no receiver is left for the broadcast.
        controller.destroy();
        assertFalse(receiverRegistered());

        // Without the extras, both file names come back null, not empty.
        GameActivity plain = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNull(plain.getObbMainFile());
        assertNull(plain.getObbPatchFile());
    }

    @Test
    public void currentLanguageIsFirstMatchingIndex()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Locale locale = Locale.getDefault();
        try
        {
            Locale.setDefault(Locale.FRENCH);
            // French gives index 2 and Chinese 10; Greek is not matched, so it gives -1.
            assertEquals(2, activity.getCurrentLanguage());
            Locale.setDefault(Locale.CHINESE);
            assertEquals(10, activity.getCurrentLanguage());
            Locale.setDefault(new Locale("el"));
            assertEquals(-1, activity.getCurrentLanguage());
        }
        finally
        {
            // The default locale is shared by the whole process, so it is put back even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void linksStartViewIntent()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertTrue(activity.openStore("123"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith("id=123"));

        // With activity checks on, an Intent that no activity resolves cannot start, so openScheme
        // returns false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(activity.openScheme("nothing-handles://this"));
    }
}
