package com.raltavio.backupandrestore.contact;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import robohost.AppStart;
import robohost.Device;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** The recent calls' rules: an empty log says so until calls come; only neighbouring calls of a number merge; a count past three. */
@RunWith(RobolectricTestRunner.class)
public class RecentsRefreshTest {

    @Test
    public void anEmptyLogSaysSoUntilCallsComeAndOnlyNeighbouringCallsOfANumberMerge() {
        MainActivity home = AppStart.home();
        RecyclerView list = RecentsTest.open(home);
        View noData = home.findViewById(R.id.txtNoData);
        assertEquals(View.GONE, noData.getVisibility());

        RuntimeEnvironment.getApplication().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        RecentsTest.pull(home);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noData.getVisibility());

        long now = System.currentTimeMillis();
        String[] numbers = {"+919812345678", "+919812345678", "9123456780", "9123456780", "9123456780", "9123456780", "+919812345678"};
        for (int i = 0; i < numbers.length; i++) {
            Device.callLog().addCall(numbers[i], CallLog.Calls.INCOMING_TYPE, now - (i + 1) * 1_000L, 20, "IN");
        }
        RecentsTest.pull(home);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(Arrays.asList("Today", "Vikram Singh", "Priya Patel", "Vikram Singh"), RecentsTest.labels(list));
        TextView count = RecentsTest.row(list, 2).findViewById(R.id.txtCallCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("(4),", count.getText().toString());
        assertEquals(View.GONE, RecentsTest.row(list, 1).findViewById(R.id.txtCallCount).getVisibility());
    }
}
