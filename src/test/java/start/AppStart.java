/*
 * main runs the class through JUnitCore under the Robolectric runner, prints every failure trace
 * and exits with 0 only on success. The test draws with native graphics on a 360 by 640 dp screen.
 * It follows each activity started from the launch intent until one starts nothing more, prints
 * the screen's visible texts and saves a PNG of it.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import support.Host;

/**
 * The start command (not a test): starts the backend stand-in, launches the app from its LAUNCHER
 * activity twice, as a first run and as a user reopening it, follows every activity it starts,
 * writes each screen to target/screens/ and prints the screen's activity and texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    /**
     * Shared by both launches, so the screen numbers in the output and in the file names keep
     * rising and show the order of the screens.
     */
    private int screen = 0;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        // Host.startBackend also points app.base_url at the new server; the finally block stops it
        // even when a launch throws.
        BackendServer server = Host.startBackend();
        System.out.println("Backend stand-in: " + server.baseUrl());
        try {
            // Both launches run in one test, so what the first one stores is still there for the
            // second.
            launch("first launch");
            launch("second launch");
        } finally {
            server.stop();
        }
    }

    private void launch(String label) throws IOException {
        System.out.println("== " + label);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loop ends when an activity starts nothing within 5000 ms.
        while (intent != null) {
            Activity activity = Host.open(intent);
            Intent next = Host.nextStarted(activity, 5000);
            // Only the last screen waits this extra 1500 ms, so that its replies and images are
            // drawn before it is shown.
            if (next == null) {
                Host.pump(1500);
            }
            // The screen is drawn after the wait for the next intent, which also gives its own
            // replies time to arrive.
            show(activity);
            intent = next;
        }
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + (++screen) + ": " + activity.getClass().getSimpleName());
        System.out.println("  texts: " + texts);
        // A window that has not been laid out has zero size, and Bitmap.createBitmap throws on a
        // zero width or height, so such a screen gets no picture.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            // Creates target/screens when the first picture is written.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are listed; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
