package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.raltavio.backupandrestore.contact.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;

import org.robolectric.shadows.ShadowDialog;

import robohost.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps on the backup screens (J22-J24), shared by the backup test classes. */
final class BackupSteps {

    private BackupSteps() {
    }

    /** Taps a tab of home: 0 contacts ... 3 backup. */
    static void tab(MainActivity home, int position) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        Host.click(tabs.getTabAt(position).view);
    }

    /** On the backup page taps Backup now and waits for My backups, which opens when it is done. */
    static MyBackupsActivity backUpNow(MainActivity home) {
        tab(home, 3);
        Host.click(home.findViewById(R.id.imgBackup));
        assertTrue(Host.waitFor(() -> Host.top() instanceof MyBackupsActivity, 20_000));
        return (MyBackupsActivity) Host.top();
    }

    /** My backups: taps a place (its layout id) and returns its list. */
    static LocalBackupActivity place(MyBackupsActivity myBackups, int layoutId) {
        Host.click(myBackups.findViewById(layoutId));
        return (LocalBackupActivity) Host.top();
    }

    /** Taps the newest local backup, then "Preview and restore". */
    static BackupRestoreActivity preview(LocalBackupActivity list) {
        Host.click(row(list, R.id.backupList, 0).findViewById(R.id.mainLayout));
        Host.click(Host.top().findViewById(R.id.previewLayout));
        return (BackupRestoreActivity) Host.top();
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tick in a row's check box. */
    static void tick(View checkBox) {
        checkBox.performClick();
        Host.settle();
    }

    static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    static void select(Activity activity, int id) {
        activity.onOptionsItemSelected(menuItem(activity, id));
        Host.settle();
    }

    /** Restore in the menu, then Restore in the confirmation; returns the progress dialog. */
    static Dialog restore(BackupRestoreActivity preview) {
        select(preview, R.id.menu_restore_selected);
        Host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return ShadowDialog.getLatestDialog();
    }
}
