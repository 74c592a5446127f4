package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.SearchActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Search from home's menu: the cached contacts filter as you type; Search Globally looks the number up. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingFiltersTheContactsAResultOpensTheProfileAndSearchGloballyLooksTheNumberUp() {
        Activity search = Steps.menu(AppStart.home(), R.id.action_search);
        assertTrue(search instanceof SearchActivity);
        EditText box = search.findViewById(R.id.search_bar_text);
        RecyclerView list = search.findViewById(R.id.contactsRecyclerView);

        // By name, any case; by number, with the spaces of the saved number ignored.
        box.setText("PRIYA");
        Host.settle();
        assertEquals(Arrays.asList("Priya Patel"), names(list));
        box.setText("98765");
        Host.settle();
        assertEquals(Arrays.asList("Aarav Sharma"), names(list));

        // A result opens that contact's profile.
        Host.click(Steps.row(list, 0).findViewById(R.id.detailLayout));
        assertTrue(Host.top() instanceof UserProfileActivity);
        assertTrue(AppStart.texts(Host.top().getWindow().getDecorView()).contains("Aarav Sharma"));
        Host.back();
        assertSame(search, Host.top());

        // A blank query empties the list.
        box.setText("   ");
        Host.settle();
        assertEquals(0, list.getAdapter().getItemCount());

        // A listed number fills the result panel; a miss hides it and says there is nothing.
        View panel = search.findViewById(R.id.apiSearchResult);
        View noData = search.findViewById(R.id.txtNoData);
        box.setText("9845012345");
        Host.click(search.findViewById(R.id.txtSearchGlobally));
        assertTrue(Host.waitFor(() -> panel.getVisibility() == View.VISIBLE, 10_000));
        assertEquals("Ravi Kumar", search.<TextView>findViewById(R.id.txtName).getText().toString());
        assertEquals("+919845012345", search.<TextView>findViewById(R.id.txtMobileNumber).getText().toString());
        assertEquals(View.GONE, noData.getVisibility());

        box.setText("6300112233");
        Host.click(search.findViewById(R.id.txtSearchGlobally));
        assertTrue(Host.waitFor(() -> noData.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aNumberTypedWithTheSpacesItIsShownWithFindsTheContact() {
        Activity search = Steps.menu(AppStart.home(), R.id.action_search);
        EditText box = search.findViewById(R.id.search_bar_text);
        RecyclerView list = search.findViewById(R.id.contactsRecyclerView);

        // Aarav's number is saved and shown as "+91 98765 43210".
        box.setText("98765 43210");
        Host.settle();
        assertEquals(Arrays.asList("Aarav Sharma"), names(list));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) Steps.row(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }
}
