/*
 * Tests the theme picker and the About dialog, both opened from the feed toolbar's menu. openFeed
 * starts the app on a one-channel JSON account, logs in, picks the channel and waits for the feed.
 * feedMenu fires a toolbar item and returns the newest dialog, and look samples three colours from
 * the current activity. The theme test compares those samples across the three choices, a
 * recreated activity and a restart. The About test checks the dialog's texts and then taps its
 * link.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Theme (job 14) and About (job 15), both from the feed's menu. */
public class ThemeAboutTest extends AppTest {
    /**
     * The %s slot sits just before the chat object closes: openFeed fills it with POST for a photo
     * and one text message, or with an empty string for a bare channel.
     */
    static final String ACCOUNT = """
        {"phoneNumber": "+7 912 345-67-89", "code": "12345",
         "supergroups": [{"id": 201, "username": "tech_news", "isChannel": true}],
         "chats": [{"id": -1000000000201, "type": "supergroup", "supergroupId": 201, "title": "Tech News",
           "order": 900%s}]}
        """;
    /**
     * The leading comma lets this text follow "order": 900 directly inside the chat object.
     */
    static final String POST = """
        , "photo": "p.png", "messages": [{"id": 1, "date": 1580000000, "content": {"type": "text", "text": "Old news"}}]""";

    /** Logs in, observes the channel (with a photo and a post, or bare) and waits for the feed. */
    void openFeed(boolean withPost) throws Exception {
        png("p.png", 2, 2);
        startApp(ACCOUNT.formatted(withPost ? POST : ""));
        logIn("7", "9123456789", "12345");
        chooseChannels("Tech News");
        if (withPost) waitForPost();
        else waitUntil("feed", () -> shown(R.id.recycler_tape));
    }

    /**
     * Polls until the tape's first child holds a channel title, that is, until a post item is
     * bound; the null check covers polls made before the tape exists.
     */
    void waitForPost() {
        waitUntil("post", () -> {
            RecyclerView tape = view(R.id.recycler_tape);
            return tape != null && tape.getChildCount() > 0 && tape.getChildAt(0).findViewById(R.id.text_channel_title) != null;
        });
    }

    /**
     * The toolbar belongs to the feed fragment nested in the content fragment, so both tag lookups
     * must succeed; called before the feed exists, this throws a NullPointerException.
     */
    Toolbar feedToolbar() {
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag("TAG_CONTENT_FRAGMENT");
        return content.getChildFragmentManager().findFragmentByTag("TAG_FEED_FRAGMENT").getView().findViewById(R.id.toolbar);
    }

    /**
     * performIdentifierAction runs the item as a tap would, and idle lets the dialog appear before
     * the latest one is taken.
     */
    Dialog feedMenu(int id) {
        feedToolbar().getMenu().performIdentifierAction(id, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Colours the user sees: window background, toolbar, and the post's channel title. */
    List<Integer> look() {
        View post = ((RecyclerView) view(R.id.recycler_tape)).getChildAt(0);
        // Each background is cast to ColorDrawable, so a theme that sets any other drawable makes
        // this throw.
        return List.of(((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor(),
                ((ColorDrawable) feedToolbar().getBackground()).getColor(),
                ((TextView) post.findViewById(R.id.text_channel_title)).getCurrentTextColor());
    }

    @Test
    public void themeChoiceIsSavedAndRecreatesTheFeedInIt() throws Exception {
        openFeed(true);
        List<List<Integer>> looks = new ArrayList<>(List.of(look()));
        // The choices are made in order dark, black, light, so looks holds four samples: the
        // start, then one after each choice.
        for (int choice : new int[]{R.id.text_dark, R.id.text_black, R.id.text_light}) {
            feedMenu(R.id.action_select_theme).findViewById(choice).performClick();
            idle();
            // A choice recreates the activity; the field is rebound so later lookups use the new
            // instance.
            assertNotEquals(activity, controller.get());
            activity = controller.get();
            waitForPost();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            looks.add(look());
        }
        // The first two samples are equal, so the starting look matches dark; black and light each
        // differ from dark and from each other, and light's window is white.
        assertEquals(looks.get(0), looks.get(1));
        assertNotEquals(looks.get(1), looks.get(2));
        assertNotEquals(looks.get(1), looks.get(3));
        assertNotEquals(looks.get(2), looks.get(3));
        assertEquals(Color.WHITE, (int) looks.get(3).get(0));
        // Light, the third choice, is stored as 2; the -1 default would show if the key were
        // missing.
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("THEME_SELECTED", -1));
        // After a restart the saved choice is applied again, so the colours match the last sample.
        restart();
        waitForPost();
        assertEquals(looks.get(3), look());
    }

    /** Native graphics for real text layout, so the tap lands on the link's word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsNameVersionAndHtmlTextWithLinks() throws Exception {
        openFeed(false);
        Dialog about = feedMenu(R.id.action_show_about_app);
        assertTrue(about.isShowing());
        assertEquals("Channel Tape", ((TextView) about.findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("Version 0.0.8-alpha", ((TextView) about.findViewById(R.id.text_app_version)).getText().toString());
        TextView text = about.findViewById(R.id.text_about_app);
        assertEquals("One feed of the posts of the Telegram channels you choose.\nBuilt on TDLib.",
                text.getText().toString());
        Spanned html = (Spanned) text.getText();
        URLSpan link = html.getSpans(0, html.length(), URLSpan.class)[0];
        assertEquals("https://telegram.org", link.getURL());

        // A tap on the link's word opens it.
        Layout layout = text.getLayout();
        // Two characters into the span lands inside the link's word, not on its edge. Layout
        // coordinates plus the padding give view coordinates, and y is the middle of that line.
        int offset = html.getSpanStart(link) + 2, line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP 50 ms apart at one point form a tap, which must start a VIEW intent for
        // the link's URL.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://telegram.org"), opened.getData());
    }
}
