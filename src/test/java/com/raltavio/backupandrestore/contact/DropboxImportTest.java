package com.raltavio.backupandrestore.contact;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contact.models.BackupData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import robohost.AppStart;
import robohost.DropboxServer;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** My backups, add, Dropbox: the .vcf files of /DiallerBackup/, one chosen becomes a Dropbox backup. */
@RunWith(RobolectricTestRunner.class)
public class DropboxImportTest {

    @Rule
    public final TemporaryFolder cloud = CloudSteps.freshCloudFolders();

    @Test
    public void theVcfFilesInDiallerBackupAreListedAndTheChosenOneIsSavedAsADropboxBackup() throws Exception {
        File folder = new File(DropboxServer.storeDir(), "DiallerBackup");
        folder.mkdirs();
        Files.write(new File(folder, "family.vcf").toPath(), card("Asha Rao").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "friends.vcf").toPath(), card("Meera Das").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "not a card".getBytes(StandardCharsets.UTF_8));
        MyBackupsActivity myBackups = CloudSteps.myBackups(AppStart.home());

        // No token yet: the login, then the same choice again.
        CloudSteps.addBackupFrom(myBackups, R.id.dropBoxBackupLayout);
        assertEquals("Please login to dropbox first.", ShadowToast.getTextOfLatestToast());
        assertSame(myBackups, Host.top());
        assertFalse(PreferenceManager.getDropBoxToken().isEmpty());
        CloudSteps.addBackupFrom(myBackups, R.id.dropBoxBackupLayout);

        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.dropBoxFilesList) != null, 10_000));
        AlertDialog choice = (AlertDialog) Host.dialog();
        RecyclerView files = choice.findViewById(R.id.dropBoxFilesList);
        assertEquals(Arrays.asList("family.vcf", "friends.vcf"), Steps.shownTexts(files, R.id.txtFileName));
        Host.click(files.getChildAt(1).findViewById(R.id.mainLayout));
        Host.click(choice.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(Host.waitFor(() -> Host.top() instanceof LocalBackupActivity, 10_000));
        assertEquals(Collections.singletonList("Dropbox backup"), CloudSteps.listedBackups());
        List<BackupData> saved = new DBAdapter(myBackups).getBackupDataFromType(DBAdapter.DROP_BOX);
        assertEquals(1, saved.size());
        File file = new File(myBackups.getExternalFilesDir(null), saved.get(0).getFileName());
        assertEquals(Arrays.asList(card("Meera Das").split("\r\n")), Files.readAllLines(file.toPath()));
        assertEquals("1 Backups", myBackups.<TextView>findViewById(R.id.txtDropBoxBackukpsCount).getText().toString());
    }

    @Test
    public void withNoDiallerBackupFolderTheSpinnerGoesAndTheUserIsTold() {
        MyBackupsActivity myBackups = CloudSteps.myBackups(AppStart.home());
        CloudSteps.addBackupFrom(myBackups, R.id.dropBoxBackupLayout);
        CloudSteps.addBackupFrom(myBackups, R.id.dropBoxBackupLayout);

        assertTrue(Host.waitFor(() -> "Could not read dropbox files.".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertNull(Host.dialog());
        assertSame(myBackups, Host.top());
    }

    private static String card(String name) {
        return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nTEL:+919800000001\r\nEND:VCARD\r\n";
    }
}
