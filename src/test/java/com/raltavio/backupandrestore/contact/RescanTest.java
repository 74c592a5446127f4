package com.raltavio.backupandrestore.contact;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.ContactSyncActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Re-scan contacts reads the address book again on its scanning screen, then opens a new home. */
@RunWith(RobolectricTestRunner.class)
public class RescanTest {

    @Test
    public void rescanShowsEachContactAsItIsReadThenANewHomeWithTheContactAddedSince() throws Exception {
        MainActivity home = AppStart.home();
        Steps.addContact("Zoya Khan", "9000011111");

        // What the scanning screen shows, as the app sets it.
        List<String> scanning = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Opened() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                if (activity instanceof ContactSyncActivity) {
                    record(activity.findViewById(R.id.tvcount), scanning);
                    record(activity.findViewById(R.id.tvTotalCount), counts);
                }
            }
        });

        home.onOptionsItemSelected(Steps.item(home, R.id.action_rescan));
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity && Host.top() != home, 20_000));

        // Contacts in name order, Meera (no number) skipped; the counter is position / all nine.
        assertEquals("[Scanning Aarav Sharma, Scanning Ananya Iyer, Scanning Kavya Nair, Scanning Priya Patel, "
                + "Scanning Rohan Mehta, Scanning Suresh Kumar, Scanning Vikram Singh, Scanning Zoya Khan]", scanning.toString());
        assertEquals("[0/9, 1/9, 2/9, 4/9, 5/9, 6/9, 7/9, 8/9]", counts.toString());

        // The old home and the scanning screen are gone; the new home lists Zoya.
        assertEquals(1, Host.screens().size());
        MainActivity fresh = (MainActivity) Host.top();
        assertNotSame(home, fresh);
        RecyclerView list = fresh.findViewById(R.id.contactsRecyclerView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && Steps.boundTexts(list, R.id.txtName).contains("Zoya Khan"), 5_000));
    }

    @Test
    public void cancelInTheScanningScreensPermissionDialogClosesIt() {
        MainActivity home = AppStart.home();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);

        home.onOptionsItemSelected(Steps.item(home, R.id.action_rescan));
        Host.settle();
        assertTrue(Host.top() instanceof ContactSyncActivity);
        Host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));

        assertTrue(Host.screens().isEmpty());
    }

    /** Keeps every text the app sets on the view, in order. */
    private static void record(TextView view, List<String> texts) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                texts.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private abstract static class Opened implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
