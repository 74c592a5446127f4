package com.raltavio.backupandrestore.contact;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contact.models.BackupData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22: Backup now writes every contact as a vCard to <millis>.vcf, records it and opens My backups. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

    @Test
    public void backupNowWritesEveryContactToAVcfFileRecordsItAndOpensMyBackups() throws Exception {
        MainActivity home = AppStart.home();
        Steps.tab(home, 3);
        TextView latest = home.findViewById(R.id.txtLatestBackup);
        assertEquals(View.GONE, latest.getVisibility());
        long before = System.currentTimeMillis();

        // Back while the backup runs asks first; Cancel lets it go on.
        home.findViewById(R.id.imgBackup).performClick();
        assertEquals("Backing up...", home.<TextView>findViewById(R.id.txtBackupNow).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.backupProgressLinear).getVisibility());
        home.onBackPressed();
        AlertDialog alert = (AlertDialog) Host.dialog();
        assertEquals("Are you sure you want to stop backing up.?",
                alert.<TextView>findViewById(android.R.id.message).getText().toString());
        Host.click(alert.getButton(AlertDialog.BUTTON_NEGATIVE));

        assertTrue(Host.waitFor(() -> Host.top() instanceof MyBackupsActivity, 20_000));
        assertNull(Host.dialog());
        MyBackupsActivity myBackups = (MyBackupsActivity) Host.top();
        assertEquals("1 Backups", myBackups.<TextView>findViewById(R.id.txtLocalBackkupsCount).getText().toString());
        assertTrue(home.<TextView>findViewById(R.id.txtBackupContactInfo).getText().toString().endsWith(" of 8"));
        assertTrue(home.<ProgressBar>findViewById(R.id.progressBar).getProgress() > 0);
        assertEquals("Backup Now", home.<TextView>findViewById(R.id.txtBackupNow).getText().toString());

        // One file, named after the time, recorded as a local backup of 8 contacts.
        File[] files = home.getExternalFilesDir(null).listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        assertTrue(name, name.matches("\\d+\\.vcf"));
        long millis = Long.parseLong(name.replace(".vcf", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        List<BackupData> rows = new DBAdapter(home).getBackupDataFromType(DBAdapter.LOCAL);
        assertEquals(1, rows.size());
        assertEquals(name, rows.get(0).getFileName());
        assertEquals(8, rows.get(0).getTotalContacts());

        String vcf = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertEquals(8, vcf.split("BEGIN:VCARD", -1).length - 1);
        assertTrue(vcf.contains("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Sharma;Aarav;;;\r\nFN:Aarav Sharma\r\n"
                + "TEL;TYPE=mobile,voice;VALUE=uri:tel:+91 98765 43210\r\nEND:VCARD\r\n"));
        assertTrue(vcf.contains("TEL;TYPE=home,voice;VALUE=uri:tel:0484 2345678\r\n"));
        assertTrue(vcf.contains("EMAIL:rohan.mehta@example.com\r\n"));
        assertTrue(vcf.contains("FN:Meera Joshi\r\nEND:VCARD\r\n"));

        // Back on home, the backup page shows the latest backup when it is next made.
        Host.back();
        Steps.tab(home, 0);
        Steps.tab(home, 3);
        latest = home.findViewById(R.id.txtLatestBackup);
        assertEquals(View.VISIBLE, latest.getVisibility());
        String label = latest.getText().toString();
        assertTrue(label, label.matches("Latest Backup : (a moment|\\d+ seconds?) ago"));
    }
}
