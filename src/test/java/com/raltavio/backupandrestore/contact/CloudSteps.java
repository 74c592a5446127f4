package com.raltavio.backupandrestore.contact;

import android.app.Activity;

import com.raltavio.backupandrestore.contact.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

import robohost.Host;

/** Steps shared by the Google Drive and Dropbox tests. */
final class CloudSteps {

    private CloudSteps() {
    }

    /** A rule that gives each test its own, empty Drive and Dropbox folders (the stand-ins read them at use time). */
    static TemporaryFolder freshCloudFolders() {
        return new TemporaryFolder() {
            @Override
            protected void before() throws Throwable {
                super.before();
                System.setProperty("stubs.drive.dir", newFolder("drive").getPath());
                System.setProperty("stubs.dropbox.dir", newFolder("dropbox").getPath());
            }
        };
    }

    /** Backup tab, "My backups". */
    static MyBackupsActivity myBackups(MainActivity home) {
        Steps.tab(home, 3);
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
        return Steps.shownTexts(Host.top().findViewById(R.id.backupList), R.id.txtBackup);
    }

    /** My backups, the local tile, the newest backup: its upload screen. */
    static ContactsUploadActivity openUpload(MyBackupsActivity myBackups) {
        return (ContactsUploadActivity) Steps.newest(Steps.place(myBackups, R.id.localBackupsLayout));
    }

    /** The file named by the newest local backup. */
    static File newestBackupFile(Activity activity) {
        File[] files = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".vcf"));
        File newest = files[0];
        for (File file : files) if (file.lastModified() > newest.lastModified()) newest = file;
        return newest;
    }
}
