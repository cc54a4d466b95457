/*
 * Builds accounts with any chosen subset of eight numbered channels, plus four chats that are not
 * main-list channels. It logs in through AppTest and checks the channel selector, the feed and the
 * untracked-channels dialog against them. Helpers read what is on screen: rows of a channel list
 * by title, which rows carry the selected background, and how many posts with a text the feed
 * shows. They also read what the CHANNELS_LIST preferences store, parsed with Gson. restartWith
 * rewrites account.json between starts, and AccountServer changes chats while the app runs.
 * Helpers look only at attached child views, so they see only rows laid out on the 400x1600dp
 * screen.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.drinkless.td.libcore.telegram.AccountServer;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6, 7, 12, 13, 17: the channel selector, the saved choice, untracked channels, leaving channels, restart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class ChannelsTest extends AppTest {
    static final String[] TITLES = {"Tech News", "Daily Cats", "World Press", "Music Box", "Film Club",
            "Sport Live", "Chess Room", "Art Hub"};
    static final String[] USERS = {"tech_news", "kitties", "wpress", "tunes", "cinema", "goals", "gambit", "arthub"};

    /** Channel n (1-based): chat id, title index n-1; every channel but Daily Cats has a photo and one post. */
    static long id(int n) {
        // Channel n's chat id is -1000000000200 minus n, so id(3) is -1000000000203. Its
        // supergroup id, 200 + n = 203, shares the last digits.
        return -1000000000200L - n;
    }

    static String channel(int n) {
        // The order is 1000 - 10n, giving 990 for channel 1 and 920 for channel 8. The post's date
        // is n minutes before now. Channel 2, Daily Cats, is the only one built without a photo
        // field.
        return "{\"id\":" + id(n) + ",\"type\":\"supergroup\",\"supergroupId\":" + (200 + n) + ",\"title\":\""
                + TITLES[n - 1] + "\",\"order\":" + (1000 - 10 * n) + (n == 2 ? "" : ",\"photo\":\"ch.png\"")
                + ",\"messages\":[{\"id\":1,\"date\":" + (System.currentTimeMillis() / 1000 - 60 * n)
                + ",\"views\":5,\"content\":{\"type\":\"text\",\"text\":\"Post of " + TITLES[n - 1] + "\"}}]}";
    }

    /** The account with the given channels, plus a group, a private chat, a basic group and an archived channel. */
    static String account(int... channels) throws Exception {
        // Each account call rewrites ch.png at 40x30. The photo check later expects that width of
        // 40.
        png("ch.png", 40, 30);
        StringBuilder s = new StringBuilder("{\"phoneNumber\":\"+7 912 345-67-89\",\"code\":\"12345\","
                + "\"users\":[{\"id\":101,\"firstName\":\"Anna\",\"username\":\"anna_p\"}],"
                + "\"basicGroups\":[{\"id\":301}],\"supergroups\":[{\"id\":209,\"username\":\"talk\"},"
                + "{\"id\":210,\"username\":\"old\",\"isChannel\":true}");
        // Supergroup records with ids 201 to 208 are always written for all eight channels. Only
        // the chats passed in channels join the chat list.
        for (int n = 1; n <= TITLES.length; n++)
            s.append(",{\"id\":").append(200 + n).append(",\"username\":\"").append(USERS[n - 1]).append("\",\"isChannel\":true}");
        // Four chats that are not main-list channels: a supergroup without isChannel, a private
        // chat, a basic group, and a channel in the archive list. The selector count check in
        // startOnSelector expects none of them to get a row.
        s.append("],\"chats\":[{\"id\":-1000000000209,\"type\":\"supergroup\",\"supergroupId\":209,\"title\":\"Talk Group\",\"order\":995},"
                + "{\"id\":101,\"type\":\"private\",\"userId\":101,\"title\":\"Anna\",\"order\":985},"
                + "{\"id\":-301,\"type\":\"basicGroup\",\"basicGroupId\":301,\"title\":\"Friends\",\"order\":975},"
                + "{\"id\":-1000000000210,\"type\":\"supergroup\",\"supergroupId\":210,\"title\":\"Old Archive\","
                + "\"order\":965,\"list\":\"archive\"}");
        for (int n : channels) s.append(',').append(channel(n));
        return s.append("]}").toString();
    }

    void startOnSelector(int... channels) throws Exception {
        startApp(account(channels));
        logIn("7", "9123456789", "12345");
        // The wait ends only when the row count equals the number of channels passed, so the
        // selector has listed them all before the test acts.
        waitUntil("selector lists all channels", () -> rows(view(R.id.recycler_select_chats)).size() == channels.length);
    }

    /** Writes the account anew (as a server-side change while the app is not running) and starts again. */
    void restartWith(int... channels) throws Exception {
        // The account file is replaced before restart, so the next start reads the changed chat
        // list. The app's CHANNELS_LIST keys are left as they were.
        Files.write(new File(App.getContext().getFilesDir(), "account.json").toPath(),
                account(channels).getBytes(StandardCharsets.UTF_8));
        restart();
    }

    /** The rows a channel list shows, by title (a row whose title is set). */
    static Map<String, View> rows(View recycler) {
        Map<String, View> r = new LinkedHashMap<>();
        RecyclerView rv = (RecyclerView) recycler;
        // An absent or hidden list yields an empty map, so a list that is not on show reads as
        // having no rows.
        if (rv == null || !rv.isShown()) return r;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.text_channel_title);
            // Rows with an empty title are skipped. For two rows with the same title, the map
            // keeps the later view.
            if (title.length() > 0) r.put(title.getText().toString(), rv.getChildAt(i));
        }
        return r;
    }

    Map<String, View> rows() {
        return rows(view(R.id.recycler_select_chats));
    }

    void tap(String... titles) {
        // Only currently listed rows can be tapped; a title not shown makes rows().get return
        // null. One idle follows all the taps.
        for (String t : titles) assertTrue(rows().get(t).performClick());
        idle();
    }

    /** The titles of the selector's rows that show the selected background. */
    Set<String> selected() {
        TypedValue v = new TypedValue();
        // The selected color is resolved from the activity's theme on each call.
        activity.getTheme().resolveAttribute(R.attr.ChatListStyle_Item_Background_Selected, v, true);
        Set<String> r = new TreeSet<>();
        rows().forEach((t, row) -> {
            // A row counts as selected only when its ColorDrawable background has exactly the
            // resolved color.
            if (((ColorDrawable) row.getBackground()).getColor() == v.data) r.add(t);
        });
        return r;
    }

    static Set<String> set(String... s) {
        return new TreeSet<>(Arrays.asList(s));
    }

    Menu menu() {
        return ((Toolbar) view(R.id.toolbar)).getMenu();
    }

    void menu(int id) {
        assertTrue(menu().performIdentifierAction(id, 0));
        idle();
    }

    /** The chat ids stored under a key of the CHANNELS_LIST preferences (Gson). */
    static Set<Long> stored(String key) {
        Set<Long> r = new TreeSet<>();
        // A missing key reads as an empty array, so stored returns an empty set.
        String json = App.getSharedPreferences("CHANNELS_LIST").getString(key, "[]");
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
            r.add(e.getAsJsonObject().get("chatId").getAsLong());
        return r;
    }

    static Set<Long> ids(int... channels) {
        Set<Long> r = new TreeSet<>();
        for (int n : channels) r.add(id(n));
        return r;
    }

    /** How many posts with the given text the feed shows. */
    int posts(String text) {
        RecyclerView rv = view(R.id.recycler_tape);
        // An absent or hidden feed counts as no posts.
        return rv == null || !rv.isShown() ? 0 : count(rv, text);
    }

    static int count(View v, String text) {
        // Counts every text view in the subtree that shows exactly the text, so a post shown twice
        // counts 2.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        int c = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) c += count(((ViewGroup) v).getChildAt(i), text);
        return c;
    }

    /** Waits for the feed to show exactly one post of each given channel and none of the others. */
    void feedShowsOnce(int... channels) {
        // First waits until each wanted channel's post appears.
        waitUntil("feed posts", () -> Arrays.stream(channels).allMatch(n -> posts("Post of " + TITLES[n - 1]) > 0));
        long end = System.currentTimeMillis() + 500;
        // Then idles 500 ms more, so that late duplicate or unwanted posts would have time to show
        // before the exact counts are checked.
        waitUntil("settled feed", () -> System.currentTimeMillis() > end);
        for (int n = 1; n <= TITLES.length; n++) {
            int m = n;
            // Across all eight titles, each wanted channel must show exactly one post and every
            // other channel none.
            assertEquals("posts of " + TITLES[n - 1], Arrays.stream(channels).anyMatch(c -> c == m) ? 1 : 0,
                    posts("Post of " + TITLES[n - 1]));
        }
    }

    Dialog untrackedDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing and holds a
        // button_apply_selection view.
        return d != null && d.isShowing() && d.findViewById(R.id.button_apply_selection) != null ? d : null;
    }

    @Test
    public void selectorListsTheMainListChannelsAsTheyArrive() throws Exception {
        // Channel 8 is left out, so the title check below compares against the first seven titles.
        startOnSelector(1, 2, 3, 4, 5, 6, 7);
        for (int n = 1; n <= 7; n++) {
            String user = "@" + USERS[n - 1];
            View row = rows().get(TITLES[n - 1]);
            // Each row's @username text is awaited on its own, apart from the row being listed.
            waitUntil("username of " + TITLES[n - 1], () ->
                    user.contentEquals(((TextView) row.findViewById(R.id.text_channel_text_id)).getText()));
        }
        assertEquals(set(Arrays.copyOf(TITLES, 7)), new TreeSet<>(rows().keySet()));
        ImageView photo = rows().get("Tech News").findViewById(R.id.image_channel_photo);
        waitUntil("photo shown", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        // Width 40 is that of the 40x30 ch.png written by account.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        ImageView none = rows().get("Daily Cats").findViewById(R.id.image_channel_photo);
        // Daily Cats has no photo field, so its image view has no drawable or a drawable with no
        // bitmap.
        assertTrue(none.getDrawable() == null || ((BitmapDrawable) none.getDrawable()).getBitmap() == null);
    }

    @Test
    public void selectorSelectsSearchesAndAppliesTheSavedChoice() throws Exception {
        startOnSelector(1, 2, 3, 4);
        String empty = activity.getString(R.string.select_channels_empty_selected);
        click(R.id.floating_action_button_select_channels);
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onBackPressed();
        idle();
        // Applying with nothing chosen, by the button or by back, only repeats the empty-selection
        // toast. The selector stays open and no feed is created.
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.recycler_select_chats));
        assertNull(view(R.id.recycler_tape));

        tap("Tech News", "Daily Cats");
        assertEquals(set("Tech News", "Daily Cats"), selected());
        tap("Daily Cats");
        assertEquals(set("Tech News"), selected());
        menu(R.id.action_select_all);
        // With one row chosen, select all selects all four rows.
        assertEquals(set(TITLES[0], TITLES[1], TITLES[2], TITLES[3]), selected());
        menu(R.id.action_select_all);
        // Pressed again with all four selected, select all clears them.
        assertEquals(set(), selected());
        tap("World Press");
        menu(R.id.action_invert_selection);
        // Inverting World Press alone selects the other three.
        assertEquals(set("Tech News", "Daily Cats", "Music Box"), selected());

        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        idle();
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("box", false);
        idle();
        // Search ignores case and matches usernames as well as titles. "box" finds Music Box, and
        // "KITT" finds Daily Cats through @kitties.
        assertEquals(set("Music Box"), rows().keySet());
        searchView.setQuery("KITT", false);
        idle();
        assertEquals(set("Daily Cats"), rows().keySet());
        tap("Daily Cats");
        search.collapseActionView();
        idle();
        assertEquals(4, rows().size());
        // A tap on a filtered row changes the same selection. After collapse, all four rows are
        // back and Daily Cats is unselected.
        assertEquals(set("Tech News", "Music Box"), selected());

        menu(R.id.action_apply_selection);
        assertEquals(activity.getString(R.string.select_channels_first_time), ShadowToast.getTextOfLatestToast());
        feedShowsOnce(1, 4);
        // OBSERVED holds only the chosen chat ids, while ALL holds every channel the selector
        // listed.
        assertEquals(ids(1, 4), stored("CHANNELS_LIST_OBSERVED"));
        assertEquals(ids(1, 2, 3, 4), stored("CHANNELS_LIST_ALL"));
    }

    @Test
    public void restartOpensOnTheFeedAndItsMenuReopensTheSelector() throws Exception {
        startOnSelector(1, 3, 4);
        chooseChannels("Tech News", "World Press");
        feedShowsOnce(1, 3);

        restart();
        // After restart the feed opens directly, and no selector view exists.
        assertNull(view(R.id.recycler_select_chats));
        feedShowsOnce(1, 3);
        menu(R.id.action_select_channels);
        waitUntil("selector", () -> rows().size() == 3);
        assertNull(view(R.id.recycler_tape));
        // The reopened selector marks the saved choice.
        assertEquals(set("Tech News", "World Press"), selected());
        // Taps toggle, so World Press is deselected and Music Box added, leaving channels 1 and 4.
        chooseChannels("World Press", "Music Box");
        feedShowsOnce(1, 4);
    }

    @Test
    public void newChannelsAreOfferedOnceInTheUntrackedDialog() throws Exception {
        startOnSelector(1, 3);
        chooseChannels("Tech News");
        feedShowsOnce(1);

        restartWith(1, 3, 4, 5);
        waitUntil("untracked dialog", () -> untrackedDialog() != null);
        Dialog dialog = untrackedDialog();
        // Channel 3 was listed before without being chosen, so only the new channels 4 and 5 are
        // offered.
        assertEquals(set("Music Box", "Film Club"), rows(dialog.findViewById(R.id.recycler_select_chats)).keySet());
        assertTrue(rows(dialog.findViewById(R.id.recycler_select_chats)).get("Music Box").performClick());
        idle();
        assertTrue(dialog.findViewById(R.id.button_apply_selection).performClick());
        idle();
        assertFalse(dialog.isShowing());
        feedShowsOnce(1, 4);
        // Both offered channels join ALL, though only Music Box was chosen.
        assertEquals(ids(1, 3, 4, 5), stored("CHANNELS_LIST_ALL"));

        restartWith(1, 3, 4, 5, 6);
        waitUntil("untracked dialog", () -> untrackedDialog() != null);
        // Select all in the dialog adds the one new channel, 6, to the feed.
        assertTrue(untrackedDialog().findViewById(R.id.button_select_all).performClick());
        idle();
        feedShowsOnce(1, 4, 6);

        restartWith(1, 3, 4, 5, 6, 7);
        waitUntil("untracked dialog", () -> untrackedDialog() != null);
        // No selection adds nothing to the feed.
        assertTrue(untrackedDialog().findViewById(R.id.button_no_selection).performClick());
        idle();
        feedShowsOnce(1, 4, 6);

        restartWith(1, 3, 4, 5, 6, 7, 8);
        waitUntil("untracked dialog", () -> untrackedDialog() != null);
        // Cancelling adds nothing to the feed.
        untrackedDialog().cancel();
        idle();
        feedShowsOnce(1, 4, 6);

        restart();
        feedShowsOnce(1, 4, 6);
        assertNull(untrackedDialog());
        // Channels 7 and 8, declined and cancelled, are stored in ALL anyway, and the later
        // restart shows no dialog.
        assertEquals(ids(1, 3, 4, 5, 6, 7, 8), stored("CHANNELS_LIST_ALL"));
        assertEquals(ids(1, 4, 6), stored("CHANNELS_LIST_OBSERVED"));
    }

    @Test
    public void archivedOrSponsoredChannelLeavesTheSelectorAndIsTracked() throws Exception {
        startOnSelector(1, 3, 4, 5);
        String dir = App.getContext().getFilesDir().getAbsolutePath();
        // AccountServer changes the chat in the account under the files dir while the app runs.
        // The selector drops the row without a restart.
        AccountServer.archiveChat(dir, id(4));
        waitUntil("archived channel gone", () -> !rows().containsKey("Music Box"));
        AccountServer.setChatSponsored(dir, id(5));
        waitUntil("sponsored channel gone", () -> !rows().containsKey("Film Club"));
        assertEquals(set("Tech News", "World Press"), rows().keySet());
        chooseChannels("Tech News");
        feedShowsOnce(1);
        // The archived and sponsored channels are still stored in ALL.
        assertEquals(ids(1, 3, 4, 5), stored("CHANNELS_LIST_ALL"));
        menu(R.id.action_select_channels);
        waitUntil("selector", () -> rows().size() == 2);
        assertEquals(set("Tech News", "World Press"), rows().keySet());
        // The reopened selector lists only the two remaining main-list channels and keeps the
        // choice.
        assertEquals(set("Tech News"), selected());
    }

    @Test
    public void channelLeavingWhileSearchingLeavesBothLists() throws Exception {
        startOnSelector(1, 3, 4, 5, 6);
        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView()).setQuery("o", false);
        idle();
        // "o" keeps World Press, Music Box and Sport Live. Tech News and Film Club have no o in
        // their title or username.
        assertEquals(List.of("World Press", "Music Box", "Sport Live"), titles());
        String dir = App.getContext().getFilesDir().getAbsolutePath();
        AccountServer.archiveChat(dir, id(1));
        long end = System.currentTimeMillis() + 500;
        waitUntil("settled selector", () -> System.currentTimeMillis() > end);
        // Archiving Tech News, which the filter hides, leaves the filtered rows unchanged after
        // 500 ms of idling.
        assertEquals(List.of("World Press", "Music Box", "Sport Live"), titles());
        AccountServer.setChatSponsored(dir, id(4));
        waitUntil("sponsored channel gone", () -> !titles().contains("Music Box"));
        // A listed channel made sponsored drops out of the filtered rows.
        assertEquals(List.of("World Press", "Sport Live"), titles());
        search.collapseActionView();
        idle();
        // After collapse, both Tech News and Music Box are missing from the full list.
        assertEquals(List.of("World Press", "Film Club", "Sport Live"), titles());
    }

    /** The selector's rows in adapter order, duplicates kept (rows leaving the list left out). */
    List<String> titles() {
        RecyclerView rv = view(R.id.recycler_select_chats);
        // Rows are keyed by adapter position in a TreeMap, so the result follows adapter order
        // rather than child order.
        Map<Integer, String> r = new TreeMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (rv.getChildAdapterPosition(row) != RecyclerView.NO_POSITION)
                r.put(rv.getChildAdapterPosition(row), ((TextView) row.findViewById(R.id.text_channel_title)).getText().toString());
        }
        return new ArrayList<>(r.values());
    }
}
