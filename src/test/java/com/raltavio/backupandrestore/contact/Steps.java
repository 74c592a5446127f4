package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contact.activity.LocalBackupActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import robohost.Host;

import static org.junit.Assert.assertTrue;

/** Steps several test classes take: home's tabs, toolbar menus, list rows, the backup screens. */
final class Steps {

    private Steps() {
    }

    /** Taps a tab of home: 0 contacts, 1 dial pad, 2 recents, 3 backup. */
    static void tab(MainActivity home, int position) {
        Host.click(home.<TabLayout>findViewById(R.id.tabs).getTabAt(position).view);
    }

    /** An item of the screen's toolbar menu (the menu its onCreateOptionsMenu filled). */
    static MenuItem item(Activity activity, int id) {
        return activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(id);
    }

    /** Picks an item of the screen's toolbar menu, as a tap on it does; returns the screen then in front. */
    static Activity menu(Activity activity, int id) {
        activity.onOptionsItemSelected(item(activity, id));
        Host.settle();
        return Host.top();
    }

    /** The row on screen at a position of a list. */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A text (its id) of a position of a list, bound the way the list binds it, into a row of its own. */
    static String boundText(RecyclerView list, int position, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.<TextView>findViewById(textId).getText().toString();
    }

    /** boundText of every position of a list, top to bottom. */
    static List<String> boundTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(boundText(list, i, textId));
        return texts;
    }

    /** A text (its id) of each row a list has laid out on screen. */
    static List<String> shownTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(list.getChildAt(i).<TextView>findViewById(textId).getText().toString());
        }
        return texts;
    }

    /** Adds a contact with one number to the address book, as another app would. */
    static void addContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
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
        assertTrue(Host.top() instanceof LocalBackupActivity);
        return (LocalBackupActivity) Host.top();
    }

    /** Taps the newest backup of a list; returns the screen it opens. */
    static Activity newest(LocalBackupActivity list) {
        Host.click(row(list.findViewById(R.id.backupList), 0).findViewById(R.id.mainLayout));
        return Host.top();
    }

    /** Taps the newest local backup, then "Preview and restore". */
    static BackupRestoreActivity preview(LocalBackupActivity list) {
        Host.click(newest(list).findViewById(R.id.previewLayout));
        return (BackupRestoreActivity) Host.top();
    }

    /** A tick in a row's check box. */
    static void tick(View checkBox) {
        checkBox.performClick();
        Host.settle();
    }

    /** Restore in the menu, then Restore in the confirmation; returns the progress dialog. */
    static Dialog restore(BackupRestoreActivity preview) {
        menu(preview, R.id.menu_restore_selected);
        Host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return ShadowDialog.getLatestDialog();
    }
}
