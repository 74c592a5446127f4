package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.app.Instrumentation;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.drive.LocalDrive;
import com.raltavio.backupandrestore.contact.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** A local backup's "Google Drive" signs in and puts the file into Drive. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

    @Rule
    public final TemporaryFolder cloud = CloudSteps.freshCloudFolders();

    @Test
    public void googleDriveSignsInOnceAndPutsTheBackupIntoDriveUnderTheAppsTitle() throws Exception {
        MainActivity home = AppStart.home();
        AtomicInteger signIns = new AtomicInteger();
        Host.answer(GoogleSignInClient.SIGN_IN_ACTION, intent -> {
            signIns.incrementAndGet();
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        });
        ContactsUploadActivity upload = CloudSteps.openUpload(Steps.backUpNow(home));
        File backup = CloudSteps.newestBackupFile(upload);

        Host.click(upload.findViewById(R.id.googleDriveLayout));

        String title = "Contacts Backup_" + backup.getName();
        assertEquals(Collections.singletonList(title), LocalDrive.titles("text/x-vcard"));
        assertArrayEquals(Files.readAllBytes(backup.toPath()),
                Files.readAllBytes(new File(LocalDrive.folder(), title).toPath()));
        assertEquals("File uploaded to google drive successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, signIns.get());

        // Signed in with both Drive scopes: the next upload asks for no sign-in.
        int toasts = ShadowToast.shownToastCount();
        Host.click(upload.findViewById(R.id.googleDriveLayout));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(1, signIns.get());
    }
}
