package com.raltavio.backupandrestore.contact;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.raltavio.backupandrestore.contact.activity.BlockListActivity;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import robohost.AppStart;
import robohost.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call from a blocked number is ended, with the "Blocked" toast and, while that
 * preference is on, a notification naming the number; a call from a number not blocked rings on.
 */
@RunWith(RobolectricTestRunner.class)
public class RejectBlockedCallTest {

    @Test
    public void callsFromBlockedNumbersAreEndedWithAToastAndANotificationWhileThatIsOn() {
        BlockListActivity list = BlockSteps.openBlockList(AppStart.home());
        BlockSteps.addNumber(list, R.id.action_add_number, "6300112233");
        BlockSteps.addNumber(list, R.id.action_begins_with, "140");

        Phone.ring("+916300112233");
        assertEquals(Arrays.asList("+916300112233"), Phone.ended());
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        assertEquals("6300112233", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Not blocked: Priya's call is not ended.
        Phone.ring("+919123456780");
        assertEquals(1, Phone.ended().size());
        Phone.hangUp("+919123456780");

        // With blocked-call notifications off, a call matching "begins with 140" is ended silently.
        PreferenceManager.setPrefSendNotificationsOfBlockedCalls(false);
        ShadowToast.reset();
        manager().cancelAll();
        Phone.ring("+911401234567");
        assertEquals(Arrays.asList("+916300112233", "+911401234567"), Phone.ended());
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications().size());
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }
}
