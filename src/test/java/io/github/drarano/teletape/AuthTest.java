/*
 * Drives the login screen through MainActivity as a user would, over an account given as JSON with
 * a phone number, a code and one channel, plus optional members passed to account. Each test
 * starts the app on such an account and enters input with the numpad or keyboard fields. It then
 * idles the main looper until the next step's view shows, and checks field texts, error colors,
 * stored preferences, TDLib lifecycle states and which Client is current.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.drarano.teletape.data.tdlib.TDLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Before;
import org.junit.Test;

/** The login screen's steps (phone, code, password, database key), log out and restart. */
public class AuthTest extends AppTest {

    /**
     * The extra goes into the %s slot before "supergroups", so a non-empty extra must end with a
     * comma, as in "\"password\": \"pw\",". With "" the account holds only the phone number, the
     * code and the Tech News channel.
     */
    private static String account(String extra) {
        return """
                {"phoneNumber": "+7 912 345-67-89", "code": "12345", %s
                 "supergroups": [{"id": 201, "username": "tech_news", "isChannel": true}],
                 "chats": [{"id": -1000000000201, "type": "supergroup", "supergroupId": 201,
                   "title": "Tech News", "order": 900, "photo": "tech.png", "messages": [{"id": 1, "date": 1580000000,
                   "views": 5, "content": {"type": "text", "text": "Hello"}}]}]}
                """.formatted(extra);
    }

    @Before
    public void writePhoto() throws Exception {
        // Runs before each test, so the file named by the chat's photo field exists before
        // startApp writes the account.
        png("tech.png", 8, 8);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types into a keyboard field and presses Done, as the system keyboard would. */
    private void typeAndDone(int id, String s) {
        EditText field = view(id);
        field.setText(s);
        // setText alone submits nothing. onEditorAction with IME_ACTION_DONE runs the field's
        // editor action as a keyboard Done key would, and idle lets the work it posts run.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void phoneStep() throws Exception {
        startApp(account(""));
        waitUntil("phone step", () -> shown(R.id.edit_text_phone_number));
        // Six digits are typed before anything else. The assertions show the code field takes the
        // first five and the sixth spills into the number field.
        typeDigits("123456");
        assertEquals("12345", text(R.id.edit_text_phone_number_code));
        assertEquals("6", text(R.id.edit_text_phone_number));
        // Clear empties the fields, so the next digit starts a fresh code. The following steps
        // then submit "+8" rather than a longer code.
        click(R.id.button_clear);

        // The last digit submits "+8 912..." : not the account's number.
        typeDigits("8");
        click(R.id.floating_action_button_next);
        typeDigits("9123456789");
        // Ten digits are shown in 3-3-2-2 groups, so 9123456789 reads 912-345-67-89.
        assertEquals("912-345-67-89", text(R.id.edit_text_phone_number));
        waitUntil("error line", () -> shown(R.id.text_error));
        // A refused number turns both the number and the code field red, not only the error line.
        assertEquals(Color.RED, ((EditText) view(R.id.edit_text_phone_number)).getCurrentTextColor());
        assertEquals(Color.RED, ((EditText) view(R.id.edit_text_phone_number_code)).getCurrentTextColor());

        // Mend the code and submit with "next" (the first press moves on to the number).
        view(R.id.edit_text_phone_number_code).requestFocus();
        // Backspace acts on the focused field. With the code field focused it removes the 8, and
        // the number stays as typed; the "+79123456789" check at the end relies on that.
        click(R.id.button_backspace);
        typeDigits("7");
        click(R.id.floating_action_button_next);
        // The phone step is still on screen after the first press, so that press did not submit.
        assertTrue(shown(R.id.edit_text_phone_number));
        click(R.id.floating_action_button_next);
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        // The code step shows the submitted number as plus, code and digits, without dashes or
        // spaces.
        assertEquals("+79123456789", text(R.id.text_phone_number));
    }

    /** The number's dashes go with the digits; backspace on the empty number goes back to the code. */
    @Test
    public void phoneFieldEditing() throws Exception {
        startApp(account(""));
        enterPhone("7", "91234");
        assertEquals("912-34", text(R.id.edit_text_phone_number));
        click(R.id.button_backspace);
        // A dash left trailing goes with the digit before it: two presses on 912-34 leave 912, not
        // 912-.
        click(R.id.button_backspace);
        assertEquals("912", text(R.id.edit_text_phone_number));
        // Three presses delete 9, 1 and 2. The fourth, on the empty number field, only moves back
        // to the code field, which still reads 7.
        for (int i = 0; i < 4; i++) click(R.id.button_backspace);
        assertEquals("", text(R.id.edit_text_phone_number));
        assertEquals("7", text(R.id.edit_text_phone_number_code));
        click(R.id.button_backspace);
        assertEquals("", text(R.id.edit_text_phone_number_code));

        typeDigits("7");
        click(R.id.floating_action_button_next);
        typeDigits("912");
        // A long press on backspace clears both fields at once and shows no error line.
        assertTrue(view(R.id.button_backspace).performLongClick());
        idle();
        assertEquals("", text(R.id.edit_text_phone_number));
        assertEquals("", text(R.id.edit_text_phone_number_code));
        assertFalse(shown(R.id.text_error));
    }

    @Test
    public void codeStep() throws Exception {
        startApp(account(""));
        enterPhone("7", "9123456789");
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        typeDigits("1234");
        // Each digit fills the next code box, the fourth landing in edit_text_code4. Four digits
        // submit nothing, so no error line appears.
        assertEquals("4", text(R.id.edit_text_code4));
        assertFalse(shown(R.id.text_error));
        // The fifth digit completes 12349 and submits it; the account's code is 12345, so the
        // error line shows.
        typeDigits("9");
        waitUntil("error line", () -> shown(R.id.text_error));

        // After a refused code, changing the phone and submitting the same number leads to a new
        // code step.
        click(R.id.floating_action_button_change_phone);
        enterPhone("7", "9123456789");
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        // Turned: the code step is asked for again, and the one shown keeps taking the digits.
        controller.recreate();
        activity = controller.get();
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        typeDigits("12345");
        waitUntil("content screen", () -> shown(R.id.content_container));
        // Once the content screen shows, the login input container is hidden.
        assertFalse(shown(R.id.container_input));
    }

    @Test
    public void passwordStep() throws Exception {
        // The extra adds a password and a hint to the account, so a correct code leads on to a
        // password step.
        startApp(account("\"password\": \"pw\", \"passwordHint\": \"my hint\","));
        enterPhone("7", "9123456789");
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        typeDigits("12345");
        waitUntil("password step", () -> shown(R.id.edit_text_password));
        // The account's passwordHint becomes the password field's hint.
        assertEquals("my hint", ((EditText) view(R.id.edit_text_password)).getHint().toString());
        typeAndDone(R.id.edit_text_password, "wrong");
        waitUntil("error line", () -> shown(R.id.text_error));

        // After a wrong password, the test goes back through phone and code before giving the
        // right one.
        click(R.id.floating_action_button_change_phone);
        enterPhone("7", "9123456789");
        waitUntil("code step", () -> shown(R.id.edit_text_code1));
        typeDigits("12345");
        waitUntil("password step", () -> shown(R.id.edit_text_password));
        typeAndDone(R.id.edit_text_password, "pw");
        waitUntil("content screen", () -> shown(R.id.content_container));
    }

    @Test
    public void encryptionKeyStep() throws Exception {
        // HAS_ENCRYPTION is set in the AUTH preferences before the start, and the key step then
        // shows before the phone step. The key that gets the app past it is the account's
        // databaseKey.
        App.getSharedPreferences("AUTH").edit().putBoolean("HAS_ENCRYPTION", true).commit();
        startApp(account("\"databaseKey\": \"secret\","));
        waitUntil("key step", () -> shown(R.id.edit_text_key));
        typeAndDone(R.id.edit_text_key, "guess");
        waitUntil("error line", () -> shown(R.id.text_error));
        // After a wrong key the key field stays and takes another try. The right key leads on to
        // the usual phone and code login.
        typeAndDone(R.id.edit_text_key, "secret");
        logIn("7", "9123456789", "12345");

        // Logged in: the right key leads straight to the content screen.
        restart();
        // After a restart the key is asked for again, even with a session already logged in.
        waitUntil("key step", () -> shown(R.id.edit_text_key));
        typeAndDone(R.id.edit_text_key, "secret");
        waitUntil("content screen", () -> shown(R.id.content_container));
    }

    @Test
    public void logOutFromFeedMenu() throws Exception {
        startApp(account(""));
        logIn("7", "9123456789", "12345");
        chooseChannels("Tech News");
        waitUntil("feed", () -> shown(R.id.recycler_tape));
        SharedPreferences channels = App.getSharedPreferences("CHANNELS_LIST");
        // Choosing channels stores CHANNELS_LIST_OBSERVED, which the log out below must remove.
        assertTrue(channels.contains("CHANNELS_LIST_OBSERVED"));

        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        // Observers are added only for the logging-out and closed states, so states records just
        // these two, in the order they are reported.
        for (int s : new int[]{TdApi.AuthorizationStateLoggingOut.CONSTRUCTOR, TdApi.AuthorizationStateClosed.CONSTRUCTOR})
            TDLib.getInstance().getTdLibLifecycle().addObserver(s, st -> states.add(st.getConstructor()));
        Client before = TDLib.getInstance().getClient();
        Toolbar toolbar = view(R.id.toolbar);
        // Runs the toolbar menu's log-out item as a tap would.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_log_out, 0));

        waitUntil("phone step", () -> shown(R.id.edit_text_phone_number));
        assertEquals(List.of(TdApi.AuthorizationStateLoggingOut.CONSTRUCTOR, TdApi.AuthorizationStateClosed.CONSTRUCTOR), states);
        // After LoggingOut and then Closed, TDLib holds a different Client object from the one
        // used before.
        assertNotSame(before, TDLib.getInstance().getClient());
        assertFalse(channels.contains("CHANNELS_LIST_OBSERVED"));
        assertFalse(channels.contains("CHANNELS_LIST_ALL"));
        // Both channel keys are gone from the preferences, and the in-memory observed list is
        // empty as well.
        assertTrue(App.getChannelsLists().getObservedChannels().isEmpty());
        assertFalse(shown(R.id.content_container));
    }

    @Test
    public void restartKeepsSessionAndChoice() throws Exception {
        startApp(account(""));
        logIn("7", "9123456789", "12345");
        chooseChannels("Tech News");
        waitUntil("feed", () -> shown(R.id.recycler_tape));
        restart();
        waitUntil("feed", () -> shown(R.id.recycler_tape));
        // After restart the feed shows again with neither login input nor selector, so the session
        // and the channel choice both came back from the files.
        assertFalse(shown(R.id.container_input));
        assertFalse(shown(R.id.recycler_select_chats));
    }
}
