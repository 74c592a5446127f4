package com.raltavio.backupandrestore.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import robohost.Host;

/** For the profile tests: a contact's row on the contacts page, and the profile opened from it. */
final class ProfileRows {

    private ProfileRows() {
    }

    /** The first row on the contacts page that shows this name, scrolled into view. */
    static View row(MainActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.contactsRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
                Host.settle();
            }
            View row = Steps.row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /** Taps the detail icon of the contact's row and returns the profile that opens. */
    static UserProfileActivity open(MainActivity home, String name) {
        Host.click(row(home, name).findViewById(R.id.imgDetail));
        if (!Host.waitFor(() -> Host.top() instanceof UserProfileActivity, 5_000)) {
            throw new AssertionError("the profile did not open; in front: " + Host.top());
        }
        return (UserProfileActivity) Host.top();
    }
}
