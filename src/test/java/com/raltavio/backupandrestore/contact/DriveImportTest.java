package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.LocalDrive;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contact.models.BackupData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My backups, add, Google Drive: the picked .vcf becomes a Google Drive backup. */
@RunWith(RobolectricTestRunner.class)
public class DriveImportTest {

    @Rule
    public final TemporaryFolder cloud = CloudSteps.freshCloudFolders();

    @Test
    public void aVcfPickedFromDriveIsSavedAsAGoogleDriveBackupAndListed() throws Exception {
        byte[] card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Meera Das\r\nTEL:+919800000001\r\nEND:VCARD\r\n"
                .getBytes(StandardCharsets.UTF_8);
        Files.write(new File(LocalDrive.folder(), "friends.vcf").toPath(), card);
        MyBackupsActivity myBackups = CloudSteps.myBackups(AppStart.home());
        List<String> askedFor = new ArrayList<>();
        Host.answer(DriveClient.PICK_FILE_ACTION, intent -> {
            askedFor.add(intent.getStringExtra(DriveClient.EXTRA_MIME_TYPE));
            return new Instrumentation.ActivityResult(Activity.RESULT_OK,
                    new Intent().putExtra(DriveClient.EXTRA_RESPONSE_DRIVE_ID, DriveId.forFile("friends.vcf")));
        });

        CloudSteps.addBackupFrom(myBackups, R.id.cloudBackupsLayout);

        assertEquals(Collections.singletonList("text/x-vcard"), askedFor);
        assertTrue(Host.top() instanceof LocalBackupActivity);
        assertEquals(Collections.singletonList("Google Drive backup"), CloudSteps.listedBackups());
        List<BackupData> saved = new DBAdapter(myBackups).getBackupDataFromType(DBAdapter.GOOGLE_DRIVE);
        assertEquals(1, saved.size());
        assertArrayEquals(card, Files.readAllBytes(new File(myBackups.getExternalFilesDir(null), saved.get(0).getFileName()).toPath()));
        assertEquals("1 Backups", myBackups.<TextView>findViewById(R.id.txtCloudBackupsCount).getText().toString());
    }
}
