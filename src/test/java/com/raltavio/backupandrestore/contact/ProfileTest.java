package com.raltavio.backupandrestore.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.raltavio.backupandrestore.contact.activity.ImagePreviewActivity;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile opened from a contact's photo: name, photo and its preview, numbers, call history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void thePhotoOpensAProfileWithNameNumbersCallHistoryAndAPhotoPreview() {
        MainActivity home = AppStart.home();
        Host.click(ProfileRows.row(home, "Aarav Sharma").findViewById(R.id.ivProfile));
        assertTrue(Host.top() instanceof UserProfileActivity);
        UserProfileActivity profile = (UserProfileActivity) Host.top();
        assertEquals("Aarav Sharma", profile.getSupportActionBar().getTitle());

        View numbers = profile.findViewById(R.id.phoneNumbersLayout);
        assertEquals(Arrays.asList("9876543210", "Mobile"), AppStart.texts(numbers));

        // Two calls with Aarav in the call log, newest first.
        RecyclerView calls = profile.findViewById(R.id.userDetailCallLogRecycler);
        assertEquals(2, calls.getAdapter().getItemCount());
        List<String> first = AppStart.texts(calls.getChildAt(0));
        assertEquals("3m 5s", first.get(0));
        assertTrue(first.get(2), first.get(2).startsWith("Today "));
        assertEquals("0 Sec", AppStart.texts(calls.getChildAt(1)).get(0));
        assertEquals(R.drawable.iv_incomingcall, callType(calls.getChildAt(0)));
        assertEquals(R.drawable.iv_misscalled, callType(calls.getChildAt(1)));

        // The photo shows, and a tap opens it full screen.
        ImageView photo = profile.findViewById(R.id.imgProfile);
        assertTrue(Host.waitFor(() -> photo.getVisibility() == View.VISIBLE, 5_000));
        Host.click(photo);
        assertTrue(Host.top() instanceof ImagePreviewActivity);
        assertEquals("content://com.android.contacts/contacts/1/photo", Host.top().getIntent().getStringExtra("image"));
        ImageView preview = Host.top().findViewById(R.id.imgPreview);
        assertTrue(Host.waitFor(() -> preview.getDrawable() != null, 5_000));

        // Without a photo the profile shows a letter tile; without calls, no call history.
        Host.back();
        Host.back();
        Host.click(ProfileRows.row(home, "Suresh Kumar").findViewById(R.id.ivProfile));
        profile = (UserProfileActivity) Host.top();
        assertEquals("Suresh Kumar", profile.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgProfileTile).getVisibility());
        assertNotEquals(View.VISIBLE, profile.findViewById(R.id.imgProfile).getVisibility());
        assertEquals(Arrays.asList("04842345678", "Home"), AppStart.texts(profile.findViewById(R.id.phoneNumbersLayout)));
        assertEquals(View.GONE, profile.findViewById(R.id.txtRecent).getVisibility());
    }

    @Test
    public void aContactWhoseNumberTheLookupDoesNotMatchStillOpensItsOwnProfile() throws Exception {
        MainActivity home = AppStart.home();
        // A balance-check code saved as a contact: listed as "121", which the phone lookup does not
        // match to "*121#".
        Steps.addContact("Balance Check", "*121#");
        home.onOptionsItemSelected(Steps.item(home, R.id.action_rescan));
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity && Host.top() != home, 20_000));

        UserProfileActivity profile = ProfileRows.open((MainActivity) Host.top(), "Balance Check");
        assertEquals("9", profile.contactID);
        assertEquals("Balance Check", profile.getSupportActionBar().getTitle());
    }

    private static int callType(View call) {
        return shadowOf(call.<ImageView>findViewById(R.id.icnCallType).getDrawable()).getCreatedFromResId();
    }
}
