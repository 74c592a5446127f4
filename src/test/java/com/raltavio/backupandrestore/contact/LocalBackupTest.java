package com.raltavio.backupandrestore.contact;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Backup now writes every contact as a vCard to <millis>.vcf, records it and opens My backups. */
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

    @Test
    public void backupKeepsEveryNumberOfAContactWhateverItsType() throws Exception {
        MainActivity home = AppStart.home();
        // Zoya has a mobile number and a number of type other.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, "Zoya Khan").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, "9000011111").withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, "0471 2223344").withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        Steps.backUpNow(home);
        File[] files = home.getExternalFilesDir(null).listFiles();
        assertEquals(1, files.length);
        String vcf = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Rohan's mobile and work numbers are both in his card.
        assertTrue(vcf, vcf.contains("FN:Rohan Mehta\r\n"
                + "TEL;TYPE=mobile,voice;VALUE=uri:tel:+91 99887 76655\r\n"
                + "TEL;TYPE=work,voice;VALUE=uri:tel:+91 22 2654 3210\r\n"));
        // A number of type other is kept as a plain voice number.
        assertTrue(vcf, vcf.contains("FN:Zoya Khan\r\n"
                + "TEL;TYPE=mobile,voice;VALUE=uri:tel:9000011111\r\n"
                + "TEL;TYPE=voice;VALUE=uri:tel:0471 2223344\r\n"));
    }
}
