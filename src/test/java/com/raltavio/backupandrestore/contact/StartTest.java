package com.raltavio.backupandrestore.contact;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.StartUpActivity;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Get started, the permission dialog, home; the next start goes straight on to home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void getStartedAsksForPermissionsOpensHomeAndTheNextStartGoesStraightHome() {
        MainActivity home = AppStart.home();
        assertTrue(PreferenceManager.isLoggedIn());
        assertEquals(PackageManager.PERMISSION_GRANTED,
                RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_CONTACTS));

        home.finish();
        Host.settle();
        assertNull(Host.top());
        Host.launch();
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity, 5_000));
        assertNull(Host.dialog());
    }

    @Test
    public void cancelInThePermissionDialogStaysOnTheStartScreen() {
        Host.prepare();
        Activity start = Host.launch();
        Host.click(start.findViewById(R.id.btnGetStarted));
        Host.click(Host.dialog().findViewById(R.id.btnCancel));

        assertNull(Host.dialog());
        assertTrue(Host.top() instanceof StartUpActivity);
        assertFalse(PreferenceManager.isLoggedIn());
    }
}
