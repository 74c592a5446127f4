package com.raltavio.backupandrestore.contact;

import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import robohost.AppStart;
import robohost.Device;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recent calls, newest first, under day headers, with call-type icons; a pull reads them again. */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    @Test
    public void theCallLogShowsNewestFirstUnderDayHeadersAndAPullReadsItAgain() {
        MainActivity home = AppStart.home();
        RecyclerView list = open(home);
        // The device's calls of 5, 25 and 55 minutes ago are today's, unless it is not yet that late.
        Calendar now = Calendar.getInstance();
        int minutesToday = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int ofToday = minutesToday < 5 ? 0 : minutesToday < 25 ? 1 : minutesToday < 55 ? 2 : 3;
        List<String> expected = new ArrayList<>(Arrays.asList("Aarav Sharma", "+91 70123 45678", "Priya Patel",
                "Rohan Mehta", "+91 88260 54321", "Aarav Sharma",
                day(3), "Ananya Iyer", day(4), "+91 63001 12233", day(6), "Vikram Singh",
                day(9), "Kavya Nair", day(10), "+91 70123 45678"));
        expected.add(ofToday, "Yesterday");
        if (ofToday > 0) expected.add(0, "Today");
        assertEquals(expected, labels(list));
        assertEquals(Arrays.asList(R.drawable.iv_incomingcall), icons(list, expected.indexOf("Aarav Sharma")));
        assertEquals(Arrays.asList(R.drawable.iv_misscalled), icons(list, expected.indexOf("+91 70123 45678")));
        assertEquals(Arrays.asList(R.drawable.iv_outgoingcall), icons(list, expected.indexOf("Priya Patel")));
        // A rejected call shows as missed, in the missed colour.
        int kavya = expected.indexOf("Kavya Nair");
        assertEquals(Arrays.asList(R.drawable.iv_misscalled), icons(list, kavya));
        assertEquals(home.getResources().getColor(R.color.block), label(list, kavya).getCurrentTextColor());

        // Two new calls from Priya (written two ways) come in; a pull shows them as one row on top.
        int rows = list.getAdapter().getItemCount();
        Device.callLog().addCall("9123456780", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 2_000, 30, "IN");
        Device.callLog().addCall("+919123456780", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 1_000, 0, "IN");
        pull(home);
        assertEquals(Arrays.asList("Today", "Priya Patel"), labels(list).subList(0, 2));
        assertEquals(ofToday > 0 ? rows + 1 : rows + 2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(R.drawable.iv_misscalled, R.drawable.iv_outgoingcall), icons(list, 1));
    }

    @Test
    public void todayAndYesterdayAreCalendarDaysOfThisYear() {
        long now = System.currentTimeMillis();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        Calendar yearAgoYesterday = (Calendar) yesterday.clone();
        yearAgoYesterday.add(Calendar.YEAR, -1);
        assertEquals("Today", CommonUtils.getFormattedDate(now, "MMM dd, yyyy"));
        assertEquals("Yesterday", CommonUtils.getFormattedDate(yesterday.getTimeInMillis(), "MMM dd, yyyy"));
        assertEquals(DateFormat.format("MMM dd, yyyy", yearAgo).toString(),
                CommonUtils.getFormattedDate(yearAgo.getTimeInMillis(), "MMM dd, yyyy"));
        assertEquals(DateFormat.format("MMM dd, yyyy", yearAgoYesterday).toString(),
                CommonUtils.getFormattedDate(yearAgoYesterday.getTimeInMillis(), "MMM dd, yyyy"));
    }

    /** Taps the Recents tab and returns its list once the calls are read. */
    static RecyclerView open(MainActivity home) {
        Steps.tab(home, 2);
        return home.findViewById(R.id.logsRecyclerView);
    }

    /** A pull on the list: the refresh listener the SwipeRefreshLayout calls when the spinner is let go. */
    static void pull(MainActivity home) {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Host.settle();
    }

    /** The header of a day a number of days back. */
    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return DateFormat.format("MMM dd, yyyy", day).toString();
    }

    /** The row (or header) at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.settle();
        return Steps.row(list, position);
    }

    private static TextView label(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.text);
    }

    static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) labels.add(label(list, i).getText().toString());
        return labels;
    }

    private static List<Integer> icons(RecyclerView list, int position) {
        View row = row(list, position);
        List<Integer> icons = new ArrayList<>();
        for (int id : new int[]{R.id.ivCallType, R.id.ivCallType1, R.id.ivCallType2}) {
            ImageView icon = row.findViewById(id);
            if (icon.getVisibility() == View.VISIBLE) icons.add(shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        return icons;
    }
}
