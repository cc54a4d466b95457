/*
 * Robolectric tests of forwarding from the feed on a 320dp by 1600dp screen. ACCOUNT defines two
 * channels, a private chat, a basic group and a non-channel supergroup. openFeed logs in and
 * observes the two channels, and the test clicks a post's forward button or an album's forward-all
 * button, then drives the forward screen's list, search and toolbar menu. Fragments are found by
 * tag among the child fragments of the fragment tagged TAG_CONTENT_FRAGMENT. Results are checked
 * both in the feed and in account.json, which holds each chat's stored messages.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.github.drarano.teletape.ui.views.post.PostPhotoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forward (job 11): a post, one message of an album, or a whole album, to the chosen chats. */
@Config(qualifiers = "w320dp-h1600dp")
public class ForwardTest extends AppTest {
    /**
     * ANNA equals the user id 101 of the private chat. FAMILY is the basic group id 301 negated.
     */
    static final long TECH = -1000000000201L, ANNA = 101, FAMILY = -301;
    /**
     * Only Tech News, Anna Petrova and Family set canSendMessages, and those are the three rows
     * the forward list shows. Album 77 has three photos of different proportions, each with 1520
     * views.
     */
    static final String ACCOUNT = """
        {"phoneNumber": "+7 912 345-67-89", "code": "12345",
         "users": [{"id": 101, "firstName": "Anna", "lastName": "Petrova", "username": "anna_p"}],
         "supergroups": [{"id": 201, "username": "tech_news", "isChannel": true},
                         {"id": 202, "username": "daily_photos", "isChannel": true},
                         {"id": 203, "username": "chatters", "isChannel": false}],
         "basicGroups": [{"id": 301, "inviteLink": "https://t.me/joinchat/fam"}],
         "chats": [
          {"id": -1000000000201, "type": "supergroup", "supergroupId": 201, "title": "Tech News",
           "order": 900, "photo": "p.png", "canSendMessages": true,
           "messages": [{"id": 1, "date": 1580000000, "content": {"type": "text", "text": "Old news"}}]},
          {"id": -1000000000202, "type": "supergroup", "supergroupId": 202, "title": "Daily Photos",
           "order": 800, "photo": "p.png", "messages": [
            {"id": 1, "date": 1580000100, "views": 1520, "mediaAlbumId": 77,
             "content": {"type": "photo", "media": {"path": "p.png", "width": 1280, "height": 960}}},
            {"id": 2, "date": 1580000100, "views": 1520, "mediaAlbumId": 77,
             "content": {"type": "photo", "media": {"path": "p.png", "width": 960, "height": 1280}}},
            {"id": 3, "date": 1580000100, "views": 1520, "mediaAlbumId": 77,
             "content": {"type": "photo", "media": {"path": "p.png", "width": 1080, "height": 1080}}},
            {"id": 4, "date": 1580000200, "content": {"type": "text", "text": "Sunny day"}}]},
          {"id": 101, "type": "private", "userId": 101, "title": "Anna Petrova", "order": 700,
           "canSendMessages": true},
          {"id": -301, "type": "basicGroup", "basicGroupId": 301, "title": "Family", "order": 600,
           "canSendMessages": true},
          {"id": -1000000000203, "type": "supergroup", "supergroupId": 203, "title": "Chatters",
           "order": 500}]}
        """;

    /** Logs in, observes both channels and waits for the feed's posts. */
    void openFeed() throws Exception {
        // Creates p.png before the account that references it is loaded.
        png("p.png", 2, 2);
        startApp(ACCOUNT);
        logIn("7", "9123456789", "12345");
        chooseChannels("Tech News", "Daily Photos");
        waitUntil("feed", () -> row(R.id.recycler_tape, "Sunny day") != null);
    }

    List<View> rows(int recyclerId) {
        List<View> out = new ArrayList<>();
        RecyclerView recycler = view(recyclerId);
        // Every attached child, footer included. Empty when the recycler is absent.
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) out.add(recycler.getChildAt(i));
        return out;
    }

    /** The views with the id that are on screen, in layout order. */
    static List<View> shownIn(View v, int id) {
        List<View> out = new ArrayList<>();
        // Includes v itself. isShown() is false if v or any of its ancestors is not visible.
        if (v.getId() == id && v.isShown()) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(shownIn(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /**
     * Unlike FeedTest.texts, this collects the text of every TextView, hidden or not, depth-first
     * into out, and returns out.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    Fragment content(String tag) {
        // Throws NullPointerException if no content fragment is attached.
        Fragment c = activity.getSupportFragmentManager().findFragmentByTag("TAG_CONTENT_FRAGMENT");
        return c.getChildFragmentManager().findFragmentByTag(tag);
    }

    Menu menu(String tag) {
        return ((Toolbar) content(tag).getView().findViewById(R.id.toolbar)).getMenu();
    }

    /** Titles of the forward list's rows: all, or only the selected ones. */
    List<String> chats(boolean selectedOnly) {
        TypedValue selected = new TypedValue();
        // A row counts as selected when its ColorDrawable background has the theme's selected-item
        // color. Rows must have a ColorDrawable background for the cast to work.
        activity.getTheme().resolveAttribute(R.attr.ChatListStyle_Item_Background_Selected, selected, true);
        List<String> out = new ArrayList<>();
        for (View r : rows(R.id.recycler_select_chats))
            if (!selectedOnly || ((ColorDrawable) r.getBackground()).getColor() == selected.data)
                out.add(((TextView) r.findViewById(R.id.text_chat_title)).getText().toString());
        return out;
    }

    void openForward(View button) {
        assertTrue(button.performClick());
        // The forward screen is ready once its three chats are listed.
        waitUntil("forward screen", () -> content("TAG_FORWARD_FRAGMENT") != null && chats(false).size() == 3);
    }

    void search(String query) {
        MenuItem item = menu("TAG_FORWARD_FRAGMENT").findItem(R.id.action_search);
        // The action view is expanded first so that setQuery reaches a live SearchView. Passing
        // false only filters, without submitting.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
    }

    void menuAction(String tag, int id) {
        // Fails unless the menu handled the item id.
        assertTrue(menu(tag).performIdentifierAction(id, 0));
        idle();
    }

    /** The account's messages of a chat, as the stand-in stored them. */
    JsonArray messages(long chatId) {
        String json;
        try {
            json = new String(Files.readAllBytes(new File(App.getContext().getFilesDir(), "account.json").toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Returns the chat's messages, an empty array if the chat has none, or throws if no chat
        // has this id.
        for (JsonElement c : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("chats"))
            if (c.getAsJsonObject().get("id").getAsLong() == chatId) {
                JsonArray m = c.getAsJsonObject().getAsJsonArray("messages");
                return m == null ? new JsonArray() : m;
            }
        throw new AssertionError("no chat " + chatId);
    }

    long forwardedFrom(JsonElement message) {
        return message.getAsJsonObject().getAsJsonObject("forward").get("messageId").getAsLong();
    }

    @Test
    public void forwardPostMessageAndAlbumToChosenChats() throws Exception {
        openFeed();
        openForward(shownIn(row(R.id.recycler_tape, "Sunny day"), R.id.button_forward).get(0));
        // Each row gives its title and then "@" plus the username. Family has no username, so its
        // row shows "@" plus its invite link.
        assertEquals(List.of("Tech News", "@tech_news", "Anna Petrova", "@anna_p", "Family",
                "@https://t.me/joinchat/fam"), texts(view(R.id.recycler_select_chats), new ArrayList<>()));
        ImageView photo = row(R.id.recycler_select_chats, "Tech News").findViewById(R.id.image_chat_photo);
        waitUntil("chat photo", () -> photo.getDrawable() instanceof BitmapDrawable && String.valueOf(
                shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath()).endsWith("p.png"));

        // With nothing selected, the button only shows a toast, and the forward screen stays open.
        click(R.id.floating_action_button_select_chats);
        assertEquals("Select at least one chat", ShadowToast.getTextOfLatestToast());
        assertNotNull(content("TAG_FORWARD_FRAGMENT"));

        // "ANNA_" matches Anna's username anna_p regardless of case, and "ily" matches Family.
        // Clicking Anna while filtered selects her, and the selection survives the next search and
        // the collapse.
        search("ANNA_");
        assertEquals(List.of("Anna Petrova"), chats(false));
        row(R.id.recycler_select_chats, "Anna Petrova").performClick();
        search("ily");
        assertEquals(List.of("Family"), chats(false));
        menu("TAG_FORWARD_FRAGMENT").findItem(R.id.action_search).collapseActionView();
        idle();
        assertEquals(List.of("Anna Petrova"), chats(true));
        // Select all selects all 3 chats; a second press clears them. Invert then selects all 3,
        // and clicking Family deselects it, leaving Tech News and Anna.
        menuAction("TAG_FORWARD_FRAGMENT", R.id.action_select_all);
        assertEquals(3, chats(true).size());
        menuAction("TAG_FORWARD_FRAGMENT", R.id.action_select_all);
        assertEquals(List.of(), chats(true));
        menuAction("TAG_FORWARD_FRAGMENT", R.id.action_invert_selection);
        row(R.id.recycler_select_chats, "Family").performClick();
        idle();
        assertEquals(List.of("Tech News", "Anna Petrova"), chats(true));
        menuAction("TAG_FORWARD_FRAGMENT", R.id.action_apply_selection);
        // Applying the selection forwards the post and closes the screen.
        assertNull(content("TAG_FORWARD_FRAGMENT"));
        // The feed is at its top, so the copy in the observed channel goes straight on top.
        waitUntil("forwarded post", () -> texts(rows(R.id.recycler_tape).get(0), new ArrayList<>())
                .containsAll(List.of("Tech News", "Sunny day")));
        waitUntil("copy to Anna", () -> messages(ANNA).size() == 1);
        assertEquals(4, forwardedFrom(messages(ANNA).get(0)));
        // Index 0 is Tech News' own "Old news", so the forwarded copy is at index 1. Family was
        // deselected and gets nothing.
        assertEquals(4, forwardedFrom(messages(TECH).get(1)));
        assertEquals(0, messages(FAMILY).size());

        // The album is the row with a forward-all button, and each of its three messages has its
        // own forward button.
        View album = rows(R.id.recycler_tape).stream()
                .filter(r -> !shownIn(r, R.id.button_forward_all).isEmpty()).findFirst().get();
        assertEquals(3, shownIn(album, R.id.button_forward).size());
        // Each message's cell (about a third of the width) shows its views, date and forward button inside it.
        for (View button : shownIn(album, R.id.button_forward)) {
            View cell = button;
            while (!(cell instanceof PostPhotoView)) cell = (View) cell.getParent();
            Rect bounds = new Rect(), shown = new Rect();
            assertTrue(cell.getGlobalVisibleRect(bounds));
            for (int id : new int[]{R.id.text_content_views_count, R.id.text_content_date, R.id.button_forward}) {
                View info = cell.findViewById(id);
                // Each info view must lie fully inside its cell and show its full height. The date
                // alone may be cut short in width.
                assertTrue(info.getGlobalVisibleRect(shown) && bounds.contains(shown));
                assertTrue(shown.height() == info.getHeight() && (id == R.id.text_content_date || shown.width() == info.getWidth()));
            }
            // 1520 views show as "1K".
            assertEquals("1K", ((TextView) cell.findViewById(R.id.text_content_views_count)).getText().toString());
        }
        openForward(shownIn(album, R.id.button_forward).get(1));
        // Back closes the forward screen without sending anything.
        activity.onBackPressed();
        idle();
        assertNull(content("TAG_FORWARD_FRAGMENT"));
        openForward(shownIn(album, R.id.button_forward).get(1));
        // Forwards only message 2 to Family. Forward-all then adds messages 1, 2 and 3, so Family
        // ends with 4 messages.
        row(R.id.recycler_select_chats, "Family").performClick();
        click(R.id.floating_action_button_select_chats);
        openForward(shownIn(album, R.id.button_forward_all).get(0));
        row(R.id.recycler_select_chats, "Family").performClick();
        click(R.id.floating_action_button_select_chats);
        assertNull(content("TAG_FORWARD_FRAGMENT"));
        waitUntil("forwarded album", () -> messages(FAMILY).size() == 4);
        JsonArray family = messages(FAMILY);
        List<Long> from = new ArrayList<>();
        family.forEach(m -> from.add(forwardedFrom(m)));
        assertEquals(List.of(2L, 1L, 2L, 3L), from);
        // The second and fourth forwarded messages, copies of album messages 1 and 3, share one
        // mediaAlbumId, so the forwarded album stays grouped.
        assertEquals(family.get(1).getAsJsonObject().get("mediaAlbumId"), family.get(3).getAsJsonObject().get("mediaAlbumId"));

        // The feed's toolbar menu works again once the forward screen has closed.
        menuAction("TAG_FEED_FRAGMENT", R.id.action_show_about_app);
        // The about dialog proves that the feed's menu is handling items again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menuAction("TAG_FEED_FRAGMENT", R.id.action_select_channels);
        assertTrue(shown(R.id.floating_action_button_select_channels));
    }
}
