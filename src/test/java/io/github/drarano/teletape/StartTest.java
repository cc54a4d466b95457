package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: App from the manifest and MainActivity reach the login screen's phone step. Also
 * the README's start command: it runs on -Daccount (stubs/account.json by default) and saves the
 * screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsPhoneStepWithNumpad() throws Exception {
        String account = System.getProperty("account", "stubs/account.json");
        startApp(new String(Files.readAllBytes(Paths.get(account)), StandardCharsets.UTF_8));
        waitUntil("phone step", () -> shown(R.id.edit_text_phone_number));

        EditText code = view(R.id.edit_text_phone_number_code);
        assertTrue(code.isShown());
        for (int id : new int[]{R.id.button_zero, R.id.button_five, R.id.button_nine,
                R.id.button_clear, R.id.button_backspace, R.id.floating_action_button_next}) {
            assertTrue(shown(id));
        }
        click(R.id.button_seven);
        assertEquals("7", code.getText().toString());

        screenshot(activity.getWindow().getDecorView(), new File("target/start.png"));
    }
}
