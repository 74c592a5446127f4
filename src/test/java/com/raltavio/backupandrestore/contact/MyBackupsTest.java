package com.raltavio.backupandrestore.contact;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My backups counts the backups of each place, lists a place's backups, marks all and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyBackupsTest {

    @Test
    public void myBackupsCountsEachPlaceListsItAndDeleteRemovesTheMarkedFilesAndRows() throws Exception {
        MainActivity home = AppStart.home();
        // A backup brought in from Google Drive earlier, stored the way the import stores it.
        CommonUtils.rewriteContents(home, new ByteArrayInputStream(
                "BEGIN:VCARD\r\nFN:Zoya Khan\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8)), DBAdapter.GOOGLE_DRIVE);
        MyBackupsActivity myBackups = Steps.backUpNow(home);
        assertEquals("1 Backups", count(myBackups, R.id.txtLocalBackkupsCount));
        assertEquals("1 Backups", count(myBackups, R.id.txtCloudBackupsCount));
        assertEquals("0 Backups", count(myBackups, R.id.txtDropBoxBackukpsCount));

        LocalBackupActivity drive = Steps.place(myBackups, R.id.cloudBackupsLayout);
        View driveRow = Steps.row(drive.findViewById(R.id.backupList), 0);
        assertEquals("Google Drive backup", text(driveRow, R.id.txtBackup));
        // A cloud backup opens straight in the preview.
        Host.click(driveRow.findViewById(R.id.mainLayout));
        assertEquals("Zoya Khan", text(Steps.row(Host.top().findViewById(R.id.backedUpContactList), 0), R.id.txtUserName));
        Host.back();
        Host.back();
        LocalBackupActivity dropBox = Steps.place(myBackups, R.id.dropBoxBackupLayout);
        assertEquals(View.VISIBLE, dropBox.findViewById(R.id.txtNoData).getVisibility());
        Host.back();

        LocalBackupActivity local = Steps.place(myBackups, R.id.localBackupsLayout);
        RecyclerView list = local.findViewById(R.id.backupList);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = Steps.row(list, 0);
        assertEquals("Full backup (8)", text(row, R.id.txtBackup));
        assertFalse(Steps.item(local, R.id.menu_delete).isVisible());

        // Mark all ticks every row and offers Delete.
        Steps.menu(local, R.id.menu_mark);
        assertTrue(Steps.row(list, 0).<AppCompatCheckBox>findViewById(R.id.chkBackup).isChecked());
        assertEquals("Unmark All", Steps.item(local, R.id.menu_mark).getTitle().toString());
        assertTrue(Steps.item(local, R.id.menu_delete).isVisible());

        // Delete removes the local file and its row; the Drive backup stays.
        File[] before = home.getExternalFilesDir(null).listFiles();
        assertEquals(2, before.length);
        Steps.menu(local, R.id.menu_delete);
        assertEquals(0, list.getAdapter().getItemCount());
        File[] after = home.getExternalFilesDir(null).listFiles();
        assertEquals(1, after.length);
        assertTrue(after[0].getName().startsWith("drive_backup_"));
        DBAdapter db = new DBAdapter(home);
        assertEquals(0, db.getBackupCountsFromType(DBAdapter.LOCAL));
        assertEquals(1, db.getBackupCountsFromType(DBAdapter.GOOGLE_DRIVE));
    }

    private static String count(MyBackupsActivity myBackups, int id) {
        return myBackups.<TextView>findViewById(id).getText().toString();
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }
}
