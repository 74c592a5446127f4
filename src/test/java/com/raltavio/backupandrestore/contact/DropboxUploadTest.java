package com.raltavio.backupandrestore.contact;

import com.raltavio.backupandrestore.contact.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import robohost.AppStart;
import robohost.DropboxServer;
import robohost.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A local backup's "Dropbox": the login first, then the upload into /DiallerBackup/. */
@RunWith(RobolectricTestRunner.class)
public class DropboxUploadTest {

    @Rule
    public final TemporaryFolder cloud = CloudSteps.freshCloudFolders();

    @Test
    public void dropboxLogsInFirstThenUploadsTheBackupIntoDiallerBackup() throws Exception {
        ContactsUploadActivity upload = CloudSteps.openUpload(Steps.backUpNow(AppStart.home()));
        File backup = CloudSteps.newestBackupFile(upload);
        File uploaded = new File(DropboxServer.storeDir(), "DiallerBackup/" + backup.getName());

        // No token yet: the login, which the upload screen keeps; nothing is uploaded.
        Host.click(upload.findViewById(R.id.dropBoxLayout));
        assertEquals("Please login to dropbox first.", ShadowToast.getTextOfLatestToast());
        assertSame(upload, Host.top());
        assertFalse(PreferenceManager.getDropBoxToken().isEmpty());
        assertFalse(uploaded.exists());

        Host.click(upload.findViewById(R.id.dropBoxLayout));
        assertTrue(Host.waitFor(() -> "File uploaded to drop box successfully.".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(uploaded.toPath()));
    }
}
