/*
 * The host's part under Robolectric: what the phone and its system do for the app, and nothing
 * more. It installs the device's contacts provider and call log, starts the local stand-in servers
 * and points the app's settings at them, opens the launcher activity from the manifest, keeps the
 * stack of open screens (starting the activities the app asks for, finishing them and handing
 * results back), runs the services the app starts, and answers the system's own screens the way a
 * user would: the permission dialogs (Allow), the overlay setting (switched on), the sign-in page
 * (signed in) and any picker a test has chosen an answer for. Intents for other apps (a call, an
 * SMS, a share, a store page) are kept in outside() for the caller to look at.
 * The start (AppStart) and the tests both drive the app through this class.
 */
package robohost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** One open screen: its controller, and who asked for it with which request. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    private static final List<Screen> stack = new ArrayList<>();
    private static final List<Intent> outside = new ArrayList<>();
    private static final Map<String, Function<Intent, Instrumentation.ActivityResult>> answers = new HashMap<>();
    private static final Map<Activity, ShadowActivity.PermissionsRequest> answeredPermissions = new HashMap<>();

    private Host() {
    }

    /** The device and the network as the app finds them: providers, servers, settings. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        stack.clear();
        outside.clear();
        answers.clear();
        answeredPermissions.clear();
        Device.install(app);
        // An installed app is signed: the package manager holds its signing certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("726f626f686f7374")};
        try {
            CallerIdServer.configureApp();
            DropboxServer.configureApp();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("local servers did not start", e);
        }
        // The overlay setting page: the user switches the setting on and comes back.
        answer(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent -> {
            ShadowSettings.setCanDrawOverlays(true);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        });
        // The account picker of the sign-in page: the local account is chosen.
        answer(GoogleSignInClient.SIGN_IN_ACTION, intent -> new Instrumentation.ActivityResult(Activity.RESULT_OK, null));
    }

    /** Sets how a system screen for this action answers (a picker, a setting page). */
    public static void answer(String action, Function<Intent, Instrumentation.ActivityResult> answer) {
        answers.put(action, answer);
    }

    /** Opens the activity that the manifest names for MAIN / LAUNCHER, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(main, null);
        settle();
        return top();
    }

    /** The screen in front, or null when the app has closed. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Screens open from bottom to top. */
    public static List<Activity> screens() {
        List<Activity> list = new ArrayList<>();
        for (Screen screen : stack) list.add(screen.controller.get());
        return list;
    }

    /** The dialog in front, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Intents that the app sent to other apps, oldest first. */
    public static List<Intent> outside() {
        return outside;
    }

    public static Intent lastOutside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** A tap on a view, then the app's reaction. */
    public static void click(View view) {
        if (!view.performClick()) throw new IllegalStateException("nothing handles a click on " + view);
        settle();
    }

    public static void longClick(View view) {
        view.performLongClick();
        settle();
    }

    /** The Back key on the screen in front. */
    public static void back() {
        Activity activity = top();
        if (activity != null) activity.onBackPressed();
        settle();
    }

    /** Lets the app work until it is quiet: due messages, background work, services, screens. */
    public static void settle() {
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 3; round++) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            boolean changed = runServices() | startActivities() | answerPermissions() | closeFinished();
            if (changed || !backgroundIdle()) {
                quiet = 0;
                sleep();
            } else {
                quiet++;
            }
        }
    }

    /** Settles until the condition holds; false when it did not within the time given. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean backgroundIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) return false;
        }
        return true;
    }

    /** The system runs each service the app started, as it would in the app's process. */
    @SuppressWarnings("unchecked")
    private static boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service for " + intent, e);
            }
            ran = true;
        }
        return ran;
    }

    /** Opens the app's own screens that were asked for; answers system screens; keeps the rest. */
    private static boolean startActivities() {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(next);
        shadowOf(app).clearNextStartedActivities();
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult request : started) {
            Activity caller = top();
            Intent intent = request.intent;
            Function<Intent, Instrumentation.ActivityResult> answer = answers.get(intent.getAction());
            if (answer != null) {
                Instrumentation.ActivityResult result = answer.apply(intent);
                if (caller != null && request.requestCode >= 0) {
                    shadowOf(caller).receiveResult(intent, result.getResultCode(), result.getResultData());
                }
            } else if (isOwn(app, intent)) {
                open(intent, request.requestCode >= 0 ? caller : null);
            } else {
                outside.add(intent);
            }
        }
        return !started.isEmpty();
    }

    private static boolean isOwn(Application app, Intent intent) {
        if (intent.getComponent() != null) return app.getPackageName().equals(intent.getComponent().getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return false;
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent, Activity caller) {
        Activity previous = top();
        if (previous != null) stack.get(stack.size() - 1).controller.pause();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Screen(controller, caller, intent));
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
        if (previous != null && !previous.isFinishing()) {
            for (Screen screen : stack) if (screen.controller.get() == previous) screen.controller.stop();
        }
    }

    /** Removes finished screens, hands their results back, and brings the next one to the front. */
    private static boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) screen.controller.pause();
            screen.controller.stop().destroy();
            if (screen.caller != null && !screen.caller.isFinishing()) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(screen.caller).receiveResult(screen.request, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            closed = true;
        }
        return closed;
    }

    /** The permission dialog: the user taps Allow for every permission asked for. */
    private static boolean answerPermissions() {
        Activity activity = top();
        if (activity == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answeredPermissions.get(activity) == request) return false;
        answeredPermissions.put(activity, request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }
}
