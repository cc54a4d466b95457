package io.github.drarano.teletape;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.drinkless.td.libcore.telegram.AccountServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone would, on an account that the TDLib stand-in serves: App from the
 * manifest, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Writes the stand-in's account into the app's files dir and starts the app on it. */
    protected void startApp(String accountJson) throws IOException {
        // Robolectric's native graphics fill their JNI class cache on the first file decode, with the
        // JNIEnv of the thread that loaded them; a first decode on one of the app's threads aborts
        // the JVM, so the first one is made here, on the test's main thread.
        BitmapFactory.decodeFile(new File(App.getContext().getFilesDir(), png("main-thread.png", 2, 2)).getPath());
        Files.write(new File(App.getContext().getFilesDir(), "account.json").toPath(),
                accountJson.getBytes(StandardCharsets.UTF_8));
        restart();
    }

    /** A new process on the same files: the App's start runs again, then a new MainActivity. */
    protected void restart() {
        if (controller != null) controller.pause().stop().destroy();
        AccountServer.endProcess(TDLib.getInstance().getClient());
        App.getInstance().onCreate();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs the main looper until the condition holds, giving the stand-in's thread time. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    private static final int[] DIGITS = {R.id.button_zero, R.id.button_one, R.id.button_two,
            R.id.button_three, R.id.button_four, R.id.button_five, R.id.button_six,
            R.id.button_seven, R.id.button_eight, R.id.button_nine};

    /** Types the digits on the login screen's numpad. */
    protected void typeDigits(String digits) {
        for (char c : digits.toCharArray()) click(DIGITS[c - '0']);
    }

    /** Types the country code and, after "next", the number on the phone step. */
    protected void enterPhone(String countryCode, String number) {
        waitUntil("phone step", () -> shown(R.id.edit_text_phone_number));
        typeDigits(countryCode);
        click(R.id.floating_action_button_next);
        typeDigits(number);
    }

    /** Logs in through the login screen as a user would: phone step, then code step. */
    protected void logIn(String countryCode, String number, String code) {
        enterPhone(countryCode, number);
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        typeDigits(code);
        waitUntil("content screen", () -> shown(R.id.content_container));
    }

    /** Taps each channel's row in the selector once it is listed, then applies the choice. */
    protected void chooseChannels(String... titles) {
        for (String title : titles) {
            waitUntil("selector lists " + title, () -> row(R.id.recycler_select_chats, title) != null);
            assertTrue(row(R.id.recycler_select_chats, title).performClick());
            idle();
        }
        click(R.id.floating_action_button_select_channels);
    }

    /** The row of a list that has a text view showing exactly the text, or null. */
    protected View row(int recyclerId, String text) {
        RecyclerView list = view(recyclerId);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Writes a small PNG (blue, one red pixel) into the app's files dir; returns its name. */
    protected static String png(String name, int width, int height) throws IOException {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        b.setPixel(1, 1, 0xffff0000);
        try (FileOutputStream out = new FileOutputStream(new File(App.getContext().getFilesDir(), name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return name;
    }

    /** Draws the activity's window into a PNG file. */
    protected void screenshot(View root, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
