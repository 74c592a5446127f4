package com.raltavio.backupandrestore.contact;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.StartUpActivity;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void denyingContactsInThePermissionRequestKeepsHomeClosed() {
        Host.prepare();
        Activity start = Host.launch();
        Host.click(start.findViewById(R.id.btnGetStarted));
        Host.dialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The user allows the first permission asked for (write contacts) and denies the rest.
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[0]);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        results[0] = PackageManager.PERMISSION_GRANTED;
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(start.isFinishing());
        assertFalse(PreferenceManager.isLoggedIn());
    }
}
