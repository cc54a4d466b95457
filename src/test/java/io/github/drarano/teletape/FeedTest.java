/*
 * Robolectric tests of the feed screen, driven through the app's UI. Small static builders (msg,
 * album, text, media, bytes) assemble message JSON, with every date measured back from NOW, and
 * openFeed starts the app on an account built from it, logs in and observes both channels.
 * View-walking helpers then read the RecyclerView's items: posts, post, texts, count, bitmap,
 * icon, decoded and span. Tests that flip the static AccountServer switches unreachableChats or
 * holdDownloads reset them in finally, because those switches outlive the test. openFeed must run
 * before post(), which needs recycler_tape to exist.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.ui.views.post.PostPhotoView;
import io.github.drarano.teletape.ui.views.post.PostVideoView;
import io.github.drarano.teletape.ui.views.post.PostVoiceView;
import io.github.drarano.teletape.util.TimeUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.drinkless.td.libcore.telegram.AccountServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8-10: the feed of the observed channels, its post content, and live updates. */

public class FeedTest extends AppTest {
    /**
     * Chat ids follow the TDLib form of minus 1000000000000 minus the supergroup id, which pairs
     * them with supergroupId 201 and 202 in openFeed's JSON.
     */
    static final long TECH = -1000000000201L, CATS = -1000000000202L;
    /**
     * Unix seconds, fixed once when the class loads. Each message date is NOW - ago, and expected
     * "today at HH:mm" strings are formatted from the same NOW, so the two agree however long the
     * test runs.
     */
    static final int NOW = (int) (System.currentTimeMillis() / 1000);

    /**
     * content is spliced in raw, not quoted. For example, msg(1, 60, 7, text("Hi")) gives
     * {"id":1,"date":NOW-60,"views":7,"content":{"type":"text","text":"Hi"}}.
     */
    static String msg(long id, int ago, int views, String content) {
        return "{\"id\":" + id + ",\"date\":" + (NOW - ago) + ",\"views\":" + views + ",\"content\":" + content + "}";
    }

    /**
     * Carries no views field. Messages that share a mediaAlbumId end up in one post: two photos
     * with album id 77 give the single post that holds two PostPhotoViews.
     */
    static String album(long id, int ago, long albumId, String content) {
        return "{\"id\":" + id + ",\"date\":" + (NOW - ago) + ",\"mediaAlbumId\":" + albumId + ",\"content\":" + content + "}";
    }

    /**
     * The text is not escaped, so a quote or backslash in it would produce invalid JSON.
     */
    static String text(String text) {
        return "{\"type\":\"text\",\"text\":\"" + text + "\"}";
    }

    /**
     * Every media item is 40x30 with a duration of 3. Tests change it by string replacement, such
     * as swapping "\"duration\":3" for 3725, or swapping the closing "}}" for "},<thumbnail>}" so
     * that a thumbnail sits beside "media" in the content object.
     */
    static String media(String type, String path) {
        return "{\"type\":\"" + type + "\",\"media\":{\"path\":\"" + path + "\",\"width\":40,\"height\":30,\"duration\":3}}";
    }

    /** Writes a media file of 40 KB (three download chunks) into the account's folder. */
    static String bytes(String name) throws Exception {
        // Only the length matters: 40 000 bytes, later matched by the size check in
        // downloadEndingAsItsPostIsRecycled. The name is returned so the call can sit inline as a
        // media path.
        java.nio.file.Files.write(new File(App.getContext().getFilesDir(), name).toPath(), new byte[40_000]);
        return name;
    }

    /** Starts on an account with two channels (Tech News with a photo, Daily Cats without), logs in, picks them. */
    void openFeed(String techMessages, String catsMessages) throws Exception {
        // Tech News has order 900, above Daily Cats at 800, and only Tech News has a photo, which
        // is why a Daily Cats post's channel image is null.
        startApp("{\"phoneNumber\":\"+7 912 345-67-89\",\"code\":\"12345\",\"supergroups\":["
                + "{\"id\":201,\"username\":\"tech_news\",\"isChannel\":true},{\"id\":202,\"username\":\"daily_cats\",\"isChannel\":true}],"
                + "\"chats\":[{\"id\":" + TECH + ",\"type\":\"supergroup\",\"supergroupId\":201,\"title\":\"Tech News\",\"order\":900,"
                + "\"photo\":\"" + png("tech.png", 40, 30) + "\",\"messages\":[" + techMessages + "]},"
                + "{\"id\":" + CATS + ",\"type\":\"supergroup\",\"supergroupId\":202,\"title\":\"Daily Cats\",\"order\":800,"
                + "\"messages\":[" + catsMessages + "]}]}");
        // The country code and national number together make the account's phone number, and the
        // code matches "code" in the JSON.
        logIn("7", "9123456789", "12345");
        chooseChannels("Tech News", "Daily Cats");
        // Returns once at least one post item is attached. Posts still loading after that must be
        // waited for separately by item count.
        waitUntil("feed posts", () -> !posts().isEmpty());
    }

    /** The post items the feed shows, top to bottom (the footer left out). */
    List<View> posts() {
        // Only attached children are scanned, so off-screen posts are left out. An item counts as
        // a post when it contains text_channel_title, which excludes the footer. With no recycler
        // the result is an empty list.
        List<View> r = new ArrayList<>();
        RecyclerView rv = view(R.id.recycler_tape);
        if (rv == null) return r;
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.text_channel_title) != null) r.add(rv.getChildAt(i));
        return r;
    }

    /** Scrolls the feed to a post and returns its item view. */
    View post(int position) {
        RecyclerView rv = view(R.id.recycler_tape);
        // The idle() after scrolling lets layout run. Without it, findViewByPosition could return
        // null for a position that is not laid out yet.
        rv.scrollToPosition(position);
        idle();
        return rv.getLayoutManager().findViewByPosition(position);
    }

    static Bitmap bitmap(View image) {
        android.graphics.drawable.Drawable d = ((ImageView) image).getDrawable();
        // Null both when there is no drawable and when the drawable is not a BitmapDrawable.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static int count(View v, Class<?> type) {
        // Counts v itself as well as every descendant.
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
        return n;
    }

    /** The texts of the shown text views under v, joined by '|'. */
    static String texts(View v) {
        // A hidden node cuts off its whole subtree. Every non-empty text ends in '|', so a post
        // reads like "Daily Cats|today at 10:15|Cat post|999|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t == null || t.length() == 0 ? "" : t + "|";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void feedShowsMergedPostsNewestFirst() throws Exception {
        String photo = png("a.png", 40, 30);
        bytes("v.ogg");
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        // Yesterday at 12:00:00 local time in epoch seconds. NOW - yesterdayNoon is between 12 and
        // 36 hours, so this video is older than every other message here.
        int yesterdayNoon = (int) (noon.getTimeInMillis() / 1000);
        // Tech has seven messages and Cats three. The audio, poll and title-change messages
        // produce no post of their own, as the item count below shows. Newest first, the posts
        // are: voice notes 5 and 6 together (2990-3000 s ago), the photo album (4000), Cat post
        // (4500), Oldest tech (5000), and yesterday's video.
        openFeed(msg(1, 5000, 1520, text("Oldest tech")) + ","
                        + album(2, 4000, 77, media("photo", photo)) + "," + album(3, 4000, 77, media("photo", photo)) + ","
                        + msg(4, 3500, 5, "{\"type\":\"audio\"}") + ","
                        + msg(5, 3000, 10, media("voiceNote", "v.ogg")) + ","
                        + msg(6, 2990, 10, media("voiceNote", "v.ogg").replace("\"duration\":3", "\"duration\":3725")) + ","
                        + msg(7, 100, 5, "{\"type\":\"poll\"}"),
                msg(1, 4500, 999, text("Cat post")) + "," + msg(2, 50, 1, "{\"type\":\"chatChangeTitle\",\"text\":\"X\"}") + ","
                        + msg(3, NOW - yesterdayNoon, 3, media("video", bytes("w.mp4"))));
        // 6 = the five posts plus the footer.
        waitUntil("5 posts and the footer", () -> ((RecyclerView) view(R.id.recycler_tape)).getAdapter().getItemCount() == 6);
        View voices = post(0), photos = post(1);
        // Each voice note shows 00:00 and then its duration. Duration 3 shows as 00:03; 3725 s = 1
        // h 2 min 5 s, shown as 1:02:05.
        assertTrue(texts(voices).startsWith("Tech News|00:00|00:03|10|today at "));
        assertTrue(texts(voices).contains("|00:00|1:02:05|10|"));
        assertEquals(2, count(voices, PostVoiceView.class));
        assertNotNull(bitmap(voices.findViewById(R.id.image_channel_photo)));
        assertEquals(2, count(photos, PostPhotoView.class));
        View cats = post(2);
        // Formatted in the default time zone, the same way the feed labels the time.
        String at = "today at " + new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date((NOW - 4500) * 1000L));
        assertEquals("Daily Cats|" + at + "|Cat post|999|", texts(cats));
        assertEquals(null, bitmap(cats.findViewById(R.id.image_channel_photo)));
        // 1520 views show as "1K". Thousands are cut off, not rounded: 3500 shows as "3K" and 2500
        // as "2K" further down.
        assertTrue(texts(post(3)).matches("Tech News\\|today at \\d\\d:\\d\\d\\|Oldest tech\\|1K\\|"));
        // A video without a thumbnail, from yesterday.
        assertEquals(1, count(post(4), PostVideoView.class));
        assertTrue(texts(post(4)).startsWith("Daily Cats|yesterday at 12:00|"));

        // The app stays open past midnight: the day boundary that it worked out is a day old.
        Field day = TimeUtils.class.getDeclaredField("dateMillsDay");
        day.setAccessible(true);
        day.setLong(TimeUtils.getInstance(), day.getLong(TimeUtils.getInstance()) - 86_400_000L);
        assertEquals("yesterday at 12:00", TimeUtils.getInstance().getTapeDateTime(yesterdayNoon));
    }

    /** A channel whose history can't be reached is left out; the other channels' posts still come. */
    @Test
    public void channelWithUnreachableHistoryLeavesTheOthersInTheFeed() throws Exception {
        // Static and shared, so the finally block clears it even when an assertion fails.
        AccountServer.unreachableChats.add(CATS);
        try {
            openFeed(msg(1, 60, 1, text("Tech post")), msg(1, 30, 1, text("Cat post")));
            // 2 = the Tech post plus the footer; Daily Cats contributes nothing.
            waitUntil("the post and the footer", () -> ((RecyclerView) view(R.id.recycler_tape)).getAdapter().getItemCount() == 2);
            assertEquals("Tech post", ((TextView) post(0).findViewById(R.id.text_content_text)).getText().toString());
        } finally {
            AccountServer.unreachableChats.clear();
        }
    }

    @Test
    public void textPostHasSpansLinksAndWebPage() throws Exception {
        // Ranges over "Bold italic under strike site": Bold 0-4, italic 5-11, under 12-17, strike
        // 18-24, and site 25-29 as a link whose URL differs from its text.
        String entities = "[{\"offset\":0,\"length\":4,\"type\":\"bold\"},{\"offset\":5,\"length\":6,\"type\":\"italic\"},"
                + "{\"offset\":12,\"length\":5,\"type\":\"underline\"},{\"offset\":18,\"length\":6,\"type\":\"strikethrough\"},"
                + "{\"offset\":25,\"length\":4,\"type\":\"textUrl\",\"url\":\"https://docs.example.org/a\"}]";
        openFeed(msg(1, 60, 7, "{\"type\":\"text\",\"text\":\"Bold italic under strike site\",\"entities\":" + entities
                + ",\"webPage\":{\"url\":\"https://example.com/p\",\"siteName\":\"Example\",\"title\":\"Big news\","
                + "\"description\":\"All of it\",\"photo\":{\"path\":\"" + png("page.png", 40, 30) + "\",\"width\":40,\"height\":30}}}"), "");
        TextView text = post(0).findViewById(R.id.text_content_text);
        Spanned spanned = (Spanned) text.getText();
        assertEquals("Bold italic under strike site", spanned.toString());
        assertEquals(Typeface.BOLD, span(spanned, 0, StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(spanned, 5, StyleSpan.class).getStyle());
        assertNotNull(span(spanned, 12, UnderlineSpan.class));
        assertNotNull(span(spanned, 18, StrikethroughSpan.class));
        // Clicking the span must start ACTION_VIEW with the entity's url, not with the shown word
        // "site".
        span(spanned, 25, ClickableSpan.class).onClick(text);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://docs.example.org/a", started.getDataString());

        View page = post(0).findViewById(R.id.container_page);
        assertTrue(page.isShown());
        // The page text is siteName, title and description joined by newlines.
        assertEquals("Example\nBig news\nAll of it", ((TextView) page.findViewById(R.id.text_page_text)).getText().toString());
        // The preview loads asynchronously, so the test polls until the bitmap was decoded from a
        // path ending in page.png.
        waitUntil("page photo", () -> bitmap(page.findViewById(R.id.photo_page_preview)) != null
                && String.valueOf(shadowOf(bitmap(page.findViewById(R.id.photo_page_preview))).getCreatedFromPath()).endsWith("page.png"));
        // A click on the whole page container opens the page url.
        assertTrue(page.performClick());
        assertEquals("https://example.com/p", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void mediaDownloadsWithProgressAndCancel() throws Exception {
        // Placed by the "}}" replacement into the content object, beside "media".
        String thumb = "\"thumbnail\":{\"path\":\"" + png("thumb.png", 40, 30) + "\",\"width\":40,\"height\":30}";
        // While this is set, the downloads stay in progress, as the loop below shows by waiting
        // for the cancel icon. Clearing it lets them finish.
        AccountServer.holdDownloads = true;
        try {
            openFeed(msg(1, 100, 1, media("photo", png("a.png", 40, 30))) + ","
                    + msg(2, 200, 1, media("video", bytes("v.mp4")).replace("}}", "}," + thumb + "}")) + ","
                    + msg(3, 300, 1, media("animation", bytes("g.mp4")).replace("}}", "}," + thumb + "}")) + ","
                    + msg(4, 400, 1, media("voiceNote", bytes("n.ogg"))), "");
            // Post i holds message i+1: photo, video, animation, voice note. Only the voice note
            // (post 3) has its own progress id.
            for (int i = 3; i >= 0; i--) {
                View p = post(i);
                View progress = p.findViewById(i == 3 ? R.id.progress_voice_downloading : R.id.progress_media_downloading);
                waitUntil("download " + i + " in progress", () -> progress.isShown() && icon(p) == R.drawable.ic_cancel);
            }
            // The first child of the content container is the photo image. Clicking it while its
            // download runs cancels the download.
            View photo = post(0), image = ((ViewGroup) photo.findViewById(R.id.container_view_content)).getChildAt(0);
            assertTrue(image.performClick());
            waitUntil("download cancelled", () -> icon(photo) == R.drawable.ic_download);
            assertTrue(!photo.findViewById(R.id.progress_media_downloading).isShown());
            AccountServer.holdDownloads = false;
            // Post 0 is skipped: its download was cancelled and must not resume on its own, as
            // asserted below.
            for (int i = 3; i > 0; i--) {
                View p = post(i);
                waitUntil("download " + i + " done", () -> icon(p) == R.drawable.ic_play);
                // The video and the animation (i < 3) show a preview decoded from the thumbnail.
                // The voice note has no thumbnail.
                if (i < 3) waitUntil("preview " + i, () -> decoded(p, "_thumb.png"));
            }
            View again = post(0);
            assertEquals(R.drawable.ic_download, icon(again));
            assertTrue(!decoded(again, "_a.png"));
            assertTrue(((ViewGroup) again.findViewById(R.id.container_view_content)).getChildAt(0).performClick());
            // A second click downloads the photo again. Once decoded, the media action overlay is
            // hidden.
            waitUntil("photo shown", () -> decoded(again, "_a.png") && !again.findViewById(R.id.container_media_action).isShown());
        } finally {
            AccountServer.holdDownloads = false;
        }
    }

    /** A download's end that is still queued when its post's view is recycled is dropped. */
    @Test
    public void downloadEndingAsItsPostIsRecycled() throws Exception {
        // One GIF followed by 19 older text posts, so that scrolling can push the GIF's view out
        // and recycle it.
        StringBuilder tech = new StringBuilder(msg(1, 100, 1, media("animation", bytes("g.mp4"))));
        for (int i = 2; i <= 20; i++) tech.append(",").append(msg(i, 100 + i * 60, i, text("Tech " + i)));
        AccountServer.holdDownloads = true;
        try {
            openFeed(tech.toString(), "");
            View gif = post(0);
            waitUntil("download in progress", () -> icon(gif) == R.drawable.ic_cancel);
            AccountServer.holdDownloads = false;
            // The main thread is not run until the file is complete and its end has been sent.
            long end = System.currentTimeMillis() + 10_000;
            // Polls the external cache for up to 10 s until the finished file reaches 40 000
            // bytes. Thread.sleep does not run the main looper, so the download's end stays
            // queued.
            while (System.currentTimeMillis() < end) {
                File[] done = App.getContext().getExternalCacheDir().listFiles((d, n) -> n.endsWith("_g.mp4"));
                if (done != null && done.length == 1 && done[0].length() == 40_000) break;
                Thread.sleep(10);
            }
            // Extra time for the end event to be posted before the view is recycled.
            Thread.sleep(300);
            ((RecyclerView) view(R.id.recycler_tape)).scrollBy(0, 100_000);
            idle();
            // post(0) scrolls back. The rebound view must show ic_play, so the finished state is
            // read when the view is bound.
            waitUntil("downloaded GIF shown again", () -> icon(post(0)) == R.drawable.ic_play);
        } finally {
            AccountServer.holdDownloads = false;
        }
    }

    @Test
    public void scrollingLoadsOlderPostsUntilExhausted() throws Exception {
        StringBuilder tech = new StringBuilder();
        // Message i is 100000 - 60i s old, so Tech 150 is the newest Tech post and Tech 1 the
        // oldest.
        for (int i = 1; i <= 150; i++) tech.append(i > 1 ? "," : "").append(msg(i, 100_000 - i * 60, i, text("Tech " + i)));
        // Cat 1 is 30 s older than Tech 83, so it lands right after it. Cat 2, 10 000 s old, is
        // the newest of all.
        openFeed(tech.toString(), msg(1, 100_000 - 83 * 60 + 30, 1, text("Cat 1")) + "," + msg(2, 10_000, 1, text("Cat 2")));
        List<String> expected = new ArrayList<>(List.of("Cat 2"));
        // The expected order is Cat 2, Tech 150 … Tech 83, Cat 1, Tech 82 … Tech 1: 152 posts.
        for (int i = 150; i > 0; i--) expected.addAll(i == 83 ? List.of("Tech 83", "Cat 1") : List.of("Tech " + i));
        RecyclerView rv = view(R.id.recycler_tape);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() > 20);
        // The first page holds 30 posts plus the footer.
        assertEquals(31, rv.getAdapter().getItemCount());
        assertEquals("Cat 2", ((TextView) post(0).findViewById(R.id.text_content_text)).getText().toString());
        // An array, so the anonymous listener can set it. It records whether any attached footer
        // ever showed the loading spinner.
        boolean[] spinner = {false};
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View v) {
                spinner[0] |= v.findViewById(R.id.progress_tape_getting) != null && v.findViewById(R.id.progress_tape_getting).isShown();
            }

            @Override
            public void onChildViewDetachedFromWindow(View v) {}
        });
        // Position 30 is the footer. Reaching it starts loading older posts.
        post(30);
        assertTrue("the footer shows the spinner while older posts load", spinner[0]);
        waitUntil("exhausted", () -> post(rv.getAdapter().getItemCount() - 1).findViewById(R.id.text_tape_exhausted) != null
                && post(rv.getAdapter().getItemCount() - 1).findViewById(R.id.text_tape_exhausted).isShown());
        // 153 = all 152 posts plus the footer.
        assertEquals(153, rv.getAdapter().getItemCount());
        View last = post(152);
        assertTrue(last.findViewById(R.id.text_tape_exhausted).isShown());
        assertTrue(!last.findViewById(R.id.progress_tape_getting).isShown());
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 152; i++) order.add(((TextView) post(i).findViewById(R.id.text_content_text)).getText().toString());
        assertEquals(expected, order);
    }

    @Test
    public void liveUpdatesReachTheFeed() throws Exception {
        String photo = png("a.png", 40, 30);
        // Messages 1 and 2 form album 5, 9000 s old. Tech 3 … Tech 10 follow, 9000 - 60i s old.
        StringBuilder tech = new StringBuilder(album(1, 9000, 5, media("photo", photo)) + "," + album(2, 9000, 5, media("photo", photo)));
        for (int i = 3; i <= 10; i++) tech.append(",").append(msg(i, 9000 - i * 60, i, text("Tech " + i)));
        // Voice notes 12 and 13 (8800 and 8790 s old) land in one post between Tech 4 and Tech 3.
        tech.append(",").append(msg(12, 8800, 12, media("voiceNote", bytes("v.ogg")))).append(",").append(msg(13, 8790, 13, media("voiceNote", "v.ogg")));
        openFeed(tech + "," + msg(11, 8000, 11, media("photo", photo)), "");
        RecyclerView rv = view(R.id.recycler_tape);
        // 11 posts plus the footer. From the top: photo 11, Tech 10 … Tech 4 (positions 1-7), the
        // voice notes (8), Tech 3 (9), the album (10).
        waitUntil("11 posts", () -> rv.getAdapter().getItemCount() == 12);
        String dir = App.getContext().getFilesDir().getAbsolutePath();
        View photoPost = post(0), textPost = post(1);
        // Message 10 is Tech 10 at post 1, and message 11 is the photo at post 0.
        AccountServer.editMessageContent(dir, TECH, 10, text("Tech 10 v2"));
        AccountServer.editMessageContent(dir, TECH, 11, media("photo", photo));
        AccountServer.setMessageViews(dir, TECH, 10, 3500);
        // A bound text post keeps its old text and views, and only adds the "edited" label.
        waitUntil("single posts edited", () -> texts(textPost).matches("Tech News\\|today at .*\\|edited\\|Tech 10\\|10\\|")
                && texts(photoPost).matches("Tech News\\|today at .*\\|edited\\|11\\|"));
        AccountServer.deleteMessages(dir, TECH, 10, 11);
        waitUntil("single posts deleted", () -> texts(textPost).contains("|deleted|Tech 10|") && texts(photoPost).contains("|deleted|"));
        // A single post's header reads the views when bound: scrolled away and back, it shows the new count.
        rv.scrollBy(0, 10_000);
        idle();
        // After rebinding, the post shows the new text and 3500 views as "3K", with no edited or
        // deleted label.
        assertTrue(texts(post(1)).matches("Tech News\\|today at .*\\|Tech 10 v2\\|3K\\|"));
        View voicePost = post(8);
        AccountServer.editMessageContent(dir, TECH, 12, media("voiceNote", "v.ogg"));
        AccountServer.deleteMessages(dir, TECH, 13);
        waitUntil("voice notes edited, deleted", () -> texts(voicePost).matches("Tech News\\|edited\\|.*\\|deleted\\|.*"));
        View albumPost = post(10);
        AccountServer.editMessageContent(dir, TECH, 1, media("photo", photo));
        AccountServer.deleteMessages(dir, TECH, 2);
        AccountServer.setMessageViews(dir, TECH, 1, 2500);
        // In the album, message 1 shows edited with 2500 views as "2K", and the deleted message 2
        // shows 0 views, since album messages were built without a views field.
        waitUntil("edited, deleted, views", () -> texts(albumPost).matches("Tech News\\|edited\\|2K\\|today at .*\\|deleted\\|0\\|today at .*"));

        AccountServer.postMessage(dir, TECH, "{\"content\":" + text("Fresh") + "}");
        // The fresh post is only flagged at first; the feed's item count stays the same.
        waitUntil("new post waits", () -> App.getChannelsPosts().isHaveNewPosts());
        View button = view(R.id.button_need_new_posts);
        // The button stays hidden until the feed is scrolled to its top, which post(0) does.
        assertTrue(!button.isShown());
        post(0);
        waitUntil("new posts button", button::isShown);
        assertTrue(button.performClick());
        // 13 = the 12 earlier items plus the fresh post, which is on top.
        waitUntil("new post on top", () -> rv.getAdapter().getItemCount() == 13
                && "Fresh".equals(((TextView) post(0).findViewById(R.id.text_content_text)).getText().toString()));
    }

    /** The resource id of the post's action button image. */
    static int icon(View post) {
        android.graphics.drawable.Drawable d = ((ImageView) post.findViewById(R.id.button_action)).getDrawable();
        // 0 when the button has no drawable. Otherwise, the resource id that the Robolectric
        // shadow records the drawable was made from.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Whether the post's media image shows a picture decoded from a file whose name ends so. */
    static boolean decoded(View post, String name) {
        Bitmap b = bitmap(((ViewGroup) post.findViewById(R.id.container_view_content)).getChildAt(0));
        // The match is by name suffix, since cached copies carry a prefix before names such as
        // "_a.png".
        return b != null && String.valueOf(shadowOf(b).getCreatedFromPath()).endsWith(name);
    }

    static <T> T span(Spanned s, int at, Class<T> type) {
        // Asserts that exactly one span of the type covers the single character at offset at. A
        // failure names the type and the offset.
        T[] spans = s.getSpans(at, at + 1, type);
        assertEquals(type.getSimpleName() + " at " + at, 1, spans.length);
        return spans[0];
    }
}
