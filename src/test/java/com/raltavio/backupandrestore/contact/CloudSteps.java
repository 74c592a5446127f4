package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import robohost.Host;

import static org.junit.Assert.assertTrue;

/** Steps shared by the Google Drive and Dropbox tests (J25..J28). */
final class CloudSteps {

    private CloudSteps() {
    }

    /** Gives this test its own, empty Drive and Dropbox folders (the stand-ins read them at use time). */
    static void freshCloudFolders(TemporaryFolder temp) throws IOException {
        System.setProperty("stubs.drive.dir", temp.newFolder("drive").getPath());
        System.setProperty("stubs.dropbox.dir", temp.newFolder("dropbox").getPath());
    }

    /** Backup tab, imgBackup: a local backup is written and My backups opens. */
    static MyBackupsActivity backUpLocally(MainActivity home) {
        backupTab(home);
        Host.click(home.findViewById(R.id.imgBackup));
        assertTrue(Host.waitFor(() -> Host.top() instanceof MyBackupsActivity, 20_000));
        return (MyBackupsActivity) Host.top();
    }

    /** Backup tab, "My backups". */
    static MyBackupsActivity myBackups(MainActivity home) {
        backupTab(home);
        Host.click(home.findViewById(R.id.myBackupLayout));
        return (MyBackupsActivity) Host.top();
    }

    /** My backups, addBackup, then one place of the dialog (cloudBackupsLayout or dropBoxBackupLayout). */
    static void addBackupFrom(MyBackupsActivity myBackups, int place) {
        Host.click(myBackups.findViewById(R.id.addBackup));
        Host.click(Host.dialog().findViewById(place));
    }

    /** The rows (txtBackup) of the backup list in front. */
    static List<String> listedBackups() {
        RecyclerView rows = Host.top().findViewById(R.id.backupList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtBackup)).getText().toString());
        }
        return texts;
    }

    private static void backupTab(MainActivity home) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        Host.click(((ViewGroup) tabs.getChildAt(0)).getChildAt(3));
    }

    /** My backups, the local tile, the newest backup: its upload screen. */
    static ContactsUploadActivity openUpload(MyBackupsActivity myBackups) {
        Host.click(myBackups.findViewById(R.id.localBackupsLayout));
        Activity list = Host.top();
        assertTrue(list instanceof LocalBackupActivity);
        RecyclerView rows = list.findViewById(R.id.backupList);
        Host.click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        return (ContactsUploadActivity) Host.top();
    }

    /** The file named by the newest local backup. */
    static File newestBackupFile(Activity activity) {
        File[] files = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".vcf"));
        File newest = files[0];
        for (File file : files) if (file.lastModified() > newest.lastModified()) newest = file;
        return newest;
    }
}
