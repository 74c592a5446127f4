/*
 * The host's phone: puts the stand-in contacts provider (com.android.contacts) and call log
 * (call_log) in place under Robolectric and seeds them from the device file (setting: Java system
 * property stubs.device, default stubs/data/device.json, relative to the project folder).
 */
package robohost;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


public final class Device {

    /** The setting that names the device file. */
    public static final String DEVICE_PROPERTY = "stubs.device";
    public static final String DEFAULT_DEVICE_FILE = "stubs/data/device.json";

    /** The data row kinds WhatsApp adds to a contact on a phone. */
    public static final String WHATSAPP_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
    public static final String WHATSAPP_VOICE_CALL = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    public static final String WHATSAPP_VIDEO_CALL = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";

    private static ContactsProviderStub contacts;
    private static CallLogProviderStub callLog;
    private static String countryIso;

    private Device() {
    }

    /**
     * Creates both providers, registers them for their authorities and seeds them from the
     * device file.
     */
    public static void install(Context appContext) {
        contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        callLog = Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
        File file = new File(System.getProperty(DEVICE_PROPERTY, DEFAULT_DEVICE_FILE));
        try {
            JSONObject device = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            countryIso = device.getString("countryIso");
            JSONArray people = device.getJSONArray("contacts");
            for (int i = 0; i < people.length(); i++) {
                addContact(appContext, people.getJSONObject(i), file.getAbsoluteFile().getParentFile());
            }
            JSONArray calls = device.getJSONArray("calls");
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                callLog.addCall(call.getString("number"), kind(call.getString("type"), CALL_TYPE_NAMES, CALL_TYPES),
                        time(call), call.getLong("duration"), countryIso);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the device file " + file.getAbsolutePath(), e);
        }
    }

    /** The call log installed by install. */
    public static CallLogProviderStub callLog() {
        return callLog;
    }

    /** The phone's country (ISO code, e.g. "IN") from the device file. */
    public static String countryIso() {
        return countryIso;
    }

    private static final String[] PHONE_TYPE_NAMES = {"home", "mobile", "work", "other", "main"};
    private static final int[] PHONE_TYPES = {Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_OTHER,
            Phone.TYPE_MAIN};
    private static final String[] EMAIL_TYPE_NAMES = {"home", "work", "other", "mobile"};
    private static final int[] EMAIL_TYPES = {Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER, Email.TYPE_MOBILE};
    private static final String[] POSTAL_TYPE_NAMES = {"home", "work", "other"};
    private static final int[] POSTAL_TYPES = {StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK,
            StructuredPostal.TYPE_OTHER};
    private static final String[] CALL_TYPE_NAMES = {"incoming", "outgoing", "missed", "rejected"};
    private static final int[] CALL_TYPES = {CallLog.Calls.INCOMING_TYPE, CallLog.Calls.OUTGOING_TYPE,
            CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE};

    private static int kind(String name, String[] names, int[] kinds) {
        int index = Arrays.asList(names).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown type " + name);
        }
        return kinds[index];
    }

    private static long time(JSONObject call) throws JSONException {
        if (call.has("minutesAgo")) {
            return System.currentTimeMillis() - call.getLong("minutesAgo") * 60000L;
        }
        String[] hourMinute = call.getString("time").split(":");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -call.getInt("daysAgo"));
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        day.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static void addContact(Context context, JSONObject person, File folder)
            throws JSONException, IOException {
        long contactId = contacts.addContact(person.optBoolean("starred"));
        long rawId = contacts.addRawContact(contactId, null, null);
        addData(context, rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME,
                person.getString("name"));
        JSONArray phones = person.optJSONArray("phones");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            JSONObject phone = phones.getJSONObject(i);
            addData(context, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone.getString("number"),
                    Phone.TYPE, kind(phone.getString("type"), PHONE_TYPE_NAMES, PHONE_TYPES));
        }
        JSONArray emails = person.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            JSONObject email = emails.getJSONObject(i);
            addData(context, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email.getString("address"),
                    Email.TYPE, kind(email.getString("type"), EMAIL_TYPE_NAMES, EMAIL_TYPES));
        }
        JSONArray postals = person.optJSONArray("postals");
        for (int i = 0; postals != null && i < postals.length(); i++) {
            JSONObject postal = postals.getJSONObject(i);
            List<String> lines = new ArrayList<>();
            for (String part : new String[]{"street", "city", "region", "postcode", "country"}) {
                lines.add(postal.getString(part));
            }
            addData(context, rawId, StructuredPostal.CONTENT_ITEM_TYPE,
                    StructuredPostal.FORMATTED_ADDRESS, TextUtils.join(", ", lines),
                    StructuredPostal.STREET, lines.get(0), StructuredPostal.CITY, lines.get(1),
                    StructuredPostal.REGION, lines.get(2), StructuredPostal.POSTCODE, lines.get(3),
                    StructuredPostal.COUNTRY, lines.get(4),
                    StructuredPostal.TYPE, kind(postal.getString("type"), POSTAL_TYPE_NAMES, POSTAL_TYPES));
        }
        JSONObject organization = person.optJSONObject("organization");
        if (organization != null) {
            addData(context, rawId, Organization.CONTENT_ITEM_TYPE,
                    Organization.COMPANY, organization.getString("company"),
                    Organization.TITLE, organization.getString("title"),
                    Organization.TYPE, Organization.TYPE_WORK);
        }
        if (person.has("photo")) {
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            photo.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            photo.put(Photo.PHOTO, Files.readAllBytes(new File(folder, person.getString("photo")).toPath()));
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        }
        if (person.has("whatsapp")) {
            // WhatsApp keeps its own raw contact (account com.whatsapp) joined to the contact,
            // with a message, a voice call and a video call row.
            String number = person.getString("whatsapp");
            long whatsAppId = contacts.addRawContact(contactId, "WhatsApp", "com.whatsapp");
            String[] kinds = {WHATSAPP_PROFILE, WHATSAPP_VOICE_CALL, WHATSAPP_VIDEO_CALL};
            String[] actions = {"Message ", "Voice call ", "Video call "};
            for (int i = 0; i < kinds.length; i++) {
                addData(context, whatsAppId, kinds[i], "data1", number.replaceAll("[^0-9]", "") + "@s.whatsapp.net",
                        "data2", "WhatsApp", "data3", actions[i] + number);
            }
        }
    }

    /** Inserts a data row through the provider; columnsAndValues alternate column, value. */
    private static void addData(Context context, long rawId, String mimeType, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
