/*
 * The start: runs the app under Robolectric the way its user starts it. It does the host's part
 * (Host.prepare), opens the launcher activity from the manifest, taps Get started, allows the
 * permissions in the dialogs, reaches home with its contacts page, and saves a PNG of each screen
 * it opens (into target/screens, or the folder in -Dscreens.dir), printing the screen's visible
 * text. Run it with the README's start command: mvn -q test -Dtest=AppStart
 * The tests begin the same way, through home().
 */
package robohost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File folder = new File(System.getProperty("screens.dir", "target/screens"));
    private int count;

    @Test
    public void start() {
        home((root, name) -> snap(root, name));
    }

    /**
     * From the launcher to home, as the user goes the first time: each screen that opens on the
     * way is handed to the given consumer with its name. Returns home once the first read of the
     * contacts has finished.
     */
    public static MainActivity home(BiConsumer<View, String> opened) {
        Host.prepare();
        Activity start = Host.launch();
        opened.accept(start.getWindow().getDecorView(), start.getClass().getSimpleName());
        Host.click(start.findViewById(R.id.btnGetStarted));
        if (Host.dialog() != null) {
            opened.accept(Host.dialog().getWindow().getDecorView(), "PermissionDialog");
            Host.click(Host.dialog().findViewById(R.id.btnYes));
        }
        if (!Host.waitFor(() -> Host.top() instanceof MainActivity && !ContactUploadService.running, 20_000)) {
            throw new IllegalStateException("home did not open; in front: " + Host.top());
        }
        Activity home = Host.top();
        opened.accept(home.getWindow().getDecorView(), home.getClass().getSimpleName());
        return (MainActivity) home;
    }

    public static MainActivity home() {
        return home((root, name) -> { });
    }

    private void snap(View root, String name) {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(folder, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== " + name + " (" + file + ")");
        for (String text : texts(root)) System.out.println("   " + text);
    }

    /** The text the user can see in a view tree, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }
}
