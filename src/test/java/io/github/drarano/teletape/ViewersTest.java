/*
 * Tests the media viewers opened from feed posts. Before each test it writes media files, boots
 * the app on one channel with a photo, a video, a GIF and a voice post, and waits for each
 * download's copy in the external cache. Each copy is then registered with ShadowMediaPlayer as 10
 * s of media. The create listener collects every MediaPlayer, so player(file) can find the one fed
 * a given copy and tests can check its playing, looping and position. Touch helpers drive the
 * photo drag and the voice slider, and advanceUntil moves the clock in 0.1 s steps.
 */
package io.github.drarano.teletape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.github.drarano.teletape.ui.viewers.GifPlayerFragment;
import io.github.drarano.teletape.ui.viewers.PhotoViewerFragment;
import io.github.drarano.teletape.ui.viewers.VideoPlayerFragment;
import io.github.drarano.teletape.ui.viewers.VoicePlayerFragment;
import io.github.drarano.teletape.ui.views.post.PostGifView;
import io.github.drarano.teletape.ui.views.post.PostPhotoView;
import io.github.drarano.teletape.ui.views.post.PostVideoView;
import io.github.drarano.teletape.ui.views.post.PostVoiceView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 9's viewers: a downloaded photo, video, GIF and voice note opened from the feed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class ViewersTest extends AppTest {
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * and searched by player().
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Maps each file name to its downloaded copy in the external cache; the players open these
     * copies, not the files in media.
     */
    private final Map<String, File> copies = new HashMap<>();
    /**
     * The folder of served files, also the size reference that tells a copy is complete.
     */
    private File media;

    @Before
    public void startOnFeed() throws IOException {
        // The listener is set before startApp so that players created while the app runs are
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        media = new File(App.getContext().getFilesDir(), "media");
        media.mkdirs();
        png("media/chan.png", 8, 8);
        png("media/photo.png", 40, 30);
        png("media/thumb.png", 16, 12);
        // These files hold only a short text; their playback length comes from addMediaInfo in
        // downloaded(), so they need no real media content.
        for (String name : new String[]{"video.mp4", "anim.gif", "voice.ogg"}) {
            Files.write(new File(media, name).toPath(), ("bytes of " + name).getBytes(StandardCharsets.UTF_8));
        }
        // The thumbnail JSON is inserted twice, for the video and for the animation.
        String thumb = "\"thumbnail\": {\"path\": \"media/thumb.png\", \"width\": 16, \"height\": 12}";
        startApp("""
                {"phoneNumber": "+7 912 345-67-89", "code": "12345",
                 "supergroups": [{"id": 201, "username": "media_news", "isChannel": true}],
                 "chats": [{"id": -1000000000201, "type": "supergroup", "supergroupId": 201, "title": "Media News",
                   "order": 900, "photo": "media/chan.png", "messages": [
                   {"id": 1, "date": 1580000001, "views": 10, "content": {"type": "photo",
                     "media": {"path": "media/photo.png", "width": 40, "height": 30}}},
                   {"id": 2, "date": 1580000002, "views": 10, "content": {"type": "video",
                     "media": {"path": "media/video.mp4", "width": 32, "height": 24}, %s}},
                   {"id": 3, "date": 1580000003, "views": 10, "content": {"type": "animation",
                     "media": {"path": "media/anim.gif", "width": 32, "height": 24}, %s}},
                   {"id": 4, "date": 1580000004, "views": 10, "content": {"type": "voiceNote",
                     "media": {"path": "media/voice.ogg", "duration": 10}}}]}]}
                """.formatted(thumb, thumb));
        logIn("7", "9123456789", "12345");
        chooseChannels("Media News");
        // The tall w360dp-h2400dp screen lets all four posts be laid out at once, so each kind can
        // be found in the tape.
        waitUntil("four posts", () -> post(PostVoiceView.class) != null && post(PostPhotoView.class) != null
                && post(PostVideoView.class) != null && post(PostGifView.class) != null);
        // Each post starts its download on sight, served at full speed: every one reaches its downloaded state.
        copies.put("photo.png", downloaded(post(PostPhotoView.class), "photo.png"));
        copies.put("video.mp4", downloaded(post(PostVideoView.class), "video.mp4"));
        copies.put("anim.gif", downloaded(post(PostGifView.class), "anim.gif"));
        copies.put("voice.ogg", downloaded(post(PostVoiceView.class), "voice.ogg"));
    }

    @Test
    public void downloadedPhotoOpensViewerDragAndBackCloseIt() {
        PostPhotoView post = post(PostPhotoView.class);
        View photo = mediaContent(post);
        assertTrue(photo.performClick());
        idle();
        PhotoViewerFragment viewer = PhotoViewerFragment.getInstance();
        assertTrue(viewer.isVisible());
        ViewGroup container = view(R.id.container_content);
        // The viewer's view is the container's last child, so it is drawn above the feed.
        assertEquals(viewer.getView(), container.getChildAt(container.getChildCount() - 1));
        ImageView image = viewer.getView().findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // sameAs compares pixels, here of the 40x30 photo decoded straight from the served file.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(new File(media, "photo.png").getPath())));

        // A 20 px drag leaves the viewer open with the image back at translation 0, while a drag
        // of half the viewer's height closes it.
        drag(image, 20);
        assertTrue(viewer.isVisible());
        assertEquals(0f, image.getTranslationY(), 0f);
        drag(image, viewer.getView().getHeight() / 2);
        assertFalse(viewer.isAdded());

        // The viewer is reopened to check that back closes it too and the feed shows again.
        assertTrue(photo.performClick());
        idle();
        assertTrue(viewer.isVisible());
        activity.onBackPressed();
        idle();
        assertFalse(viewer.isAdded());
        assertTrue(shown(R.id.recycler_tape));
    }

    @Test
    public void downloadedVideoPlaysUntilBack() throws Exception {
        // The video player must not loop, unlike the GIF's.
        playUntilBack(post(PostVideoView.class), "video.mp4", VideoPlayerFragment.getInstance(), false);

        // Opened again and paused, then turned: the video stays where it was.
        assertTrue(mediaContent(post(PostVideoView.class)).performClick());
        MediaPlayer player = player(copies.get("video.mp4"));
        advanceUntil("3 s played", () -> player.getCurrentPosition() >= 3000);
        // The pause goes through the fragment's private player field, read by reflection.
        Field field = VideoPlayerFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        ((SimpleExoPlayer) field.get(VideoPlayerFragment.getInstance())).setPlayWhenReady(false);
        // After recreate the viewer comes back paused, and integer division checks that the
        // position is still 3000 to 3999 ms.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(VideoPlayerFragment.getInstance().isVisible());
        assertFalse(player.isPlaying());
        assertEquals(3, player.getCurrentPosition() / 1000);
    }

    @Test
    public void downloadedGifLoopsUntilBack() {
        playUntilBack(post(PostGifView.class), "anim.gif", GifPlayerFragment.getInstance(), true);
    }

    /**
     * Before the tap the post shows the play icon and no playing mark. The tap must open the
     * viewer with a playing player whose looping flag matches, and back must remove the viewer and
     * stop playback.
     */
    private void playUntilBack(View post, String name, Fragment viewer, boolean looping) {
        File file = copies.get(name);
        assertEquals(R.drawable.ic_play, resId(post.findViewById(R.id.button_action)));
        assertFalse(post.findViewById(R.id.image_playing).isShown());
        assertTrue(mediaContent(post).performClick());
        // player() idles first, so the tap's work runs and the MediaPlayer exists and is prepared.
        MediaPlayer player = player(file);
        assertTrue(viewer.isVisible());
        assertTrue(player.isPlaying());
        assertEquals(looping, player.isLooping());
        activity.onBackPressed();
        idle();
        assertFalse(viewer.isAdded());
        assertFalse(player.isPlaying());
    }

    @Test
    public void voiceNotePlaysInBarWithProgressSeekSpeedAndCancel() throws Exception {
        PostVoiceView post = post(PostVoiceView.class);
        File file = copies.get("voice.ogg");
        ImageView button = post.findViewById(R.id.button_action);
        SeekBar slider = post.findViewById(R.id.slider_voice);
        TextView time = post.findViewById(R.id.text_voice_play_time);
        assertTrue(button.performClick());
        MediaPlayer player = player(file);
        assertEquals("Media News", this.<TextView>view(R.id.text_channel).getText().toString());
        // Climbs from the post view to the tape's direct child, the whole list item, whose date
        // the bar must repeat.
        View item = post;
        while (item.getParent() != view(R.id.recycler_tape)) item = (View) item.getParent();
        assertEquals(((TextView) item.findViewById(R.id.text_post_date)).getText().toString(),
                this.<TextView>view(R.id.text_date).getText().toString());
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, resId(button));
        assertEquals(R.drawable.ic_pause, resId(view(R.id.button_play)));
        // Slider progress counts whole seconds, so 3 is reached after about 3 s of playback.
        advanceUntil("3 s played", () -> slider.getProgress() == 3);
        assertEquals(3, player.getCurrentPosition() / 1000);
        assertEquals("00:03", time.getText().toString());

        // Taps toggle pause and play, and both the post's button and the bar's button follow the
        // state.
        assertTrue(button.performClick());
        idle();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, resId(button));
        assertEquals(R.drawable.ic_play, resId(view(R.id.button_play)));
        assertTrue(button.performClick());
        idle();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, resId(button));

        // Sliding to 6 seeks to 6 s; playback then goes on to 7 s.
        slide(slider, 6);
        assertEquals(6, player.getCurrentPosition() / 1000);
        advanceUntil("7 s played", () -> slider.getProgress() == 7);
        assertEquals(7, player.getCurrentPosition() / 1000);
        assertEquals("00:07", time.getText().toString());

        TextView speed = view(R.id.button_double_speed);
        int plain = speed.getCurrentTextColor();
        // The double-speed button toggles between 2x and 1x, colouring its text colorSecondary
        // while 2x is on.
        click(R.id.button_double_speed);
        assertEquals(2f, speed(), 0f);
        assertEquals(activity.getResources().getColor(R.color.colorSecondary, activity.getTheme()), speed.getCurrentTextColor());
        click(R.id.button_double_speed);
        assertEquals(1f, speed(), 0f);
        assertEquals(plain, speed.getCurrentTextColor());

        // With 10 s of media and playback at 7 s, 3 s remain, within advanceUntil's 5 s. At the
        // end the slider and time return to zero and the button shows play.
        advanceUntil("the end", () -> !player.isPlaying());
        assertEquals(0, slider.getProgress());
        assertEquals("00:00", time.getText().toString());
        assertEquals(R.drawable.ic_play, resId(button));

        assertTrue(button.performClick());
        idle();
        assertTrue(player.isPlaying());
        // Cancel hides the bar, stops playback and resets the post's button.
        click(R.id.button_cancel);
        assertFalse(shown(R.id.text_channel));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, resId(button));

        // Played again after cancel: the new bar shows the player's state.
        assertTrue(button.performClick());
        idle();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, resId(view(R.id.button_play)));
        click(R.id.button_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, resId(view(R.id.button_play)));
    }

    /**
     * Reads the speed from the voice fragment's private player field by reflection.
     */
    private static float speed() throws ReflectiveOperationException {
        Field field = VoicePlayerFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        return ((SimpleExoPlayer) field.get(VoicePlayerFragment.getInstance())).getPlaybackParameters().speed;
    }

    /** Moves Robolectric's clock on in steps of 0.1 s, 5 s at most, until the condition holds. */
    private static void advanceUntil(String what, BooleanSupplier condition) {
        // At most 50 steps of 100 ms, 5 s in all. The condition is checked before each step, so a
        // condition that already holds moves no time, and a final assert fails with the
        // description.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(what, condition.getAsBoolean());
    }

    /** The MediaPlayer that was given the file. */
    private MediaPlayer player(File file) {
        idle();
        for (MediaPlayer p : players) {
            // The first player in creation order whose data source equals the copy's Uri wins.
            if (source(file).equals(shadowOf(p).getDataSource())) return p;
        }
        throw new AssertionError("no MediaPlayer on " + file);
    }

    /** What the app's player (ExoPlayer stand-in -> MediaPlayer) opens: a file Uri. */
    private static DataSource source(File file) {
        // The Uri must equal the one the app hands to setDataSource, or no player matches.
        return DataSource.toDataSource(App.getContext(), Uri.parse("file://" + file.getPath()));
    }

    /**
     * Returns null until the tape exists, so waitUntil lambdas can poll it.
     */
    private <T extends View> T post(Class<T> type) {
        View tape = view(R.id.recycler_tape);
        return tape == null ? null : find(tape, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View mediaContent(View post) {
        // The post's media view is the first child of its content container.
        return ((ViewGroup) post.findViewById(R.id.container_view_content)).getChildAt(0);
    }

    private static int resId(ImageView v) {
        Drawable d = v.getDrawable();
        // Icons are compared by the resource id each drawable was created from; an empty ImageView
        // gives 0.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Waits for the post's downloaded state and its full copy; the copy is registered with
     * Robolectric's MediaPlayer.
     */
    private File downloaded(View post, String name) {
        // Voice posts signal a finished download by showing the play icon; other posts hide their
        // download progress view.
        boolean voice = post instanceof PostVoiceView;
        ImageView button = post.findViewById(R.id.button_action);
        // A one-element array lets the lambda hand the found copy out.
        File[] copy = new File[1];
        waitUntil("download of " + name, () -> {
            // A copy counts as done when exactly one cache file ends in "_" plus the name and its
            // length equals the served file's length.
            File[] done = App.getContext().getExternalCacheDir().listFiles((d, n) -> n.endsWith("_" + name));
            copy[0] = done != null && done.length == 1 && done[0].length() == new File(media, name).length() ? done[0] : null;
            return copy[0] != null && (voice ? resId(button) == R.drawable.ic_play
                    : post.findViewById(R.id.progress_media_downloading).getVisibility() == View.GONE);
        });
        // MediaInfo(10_000, 0) gives a duration of 10,000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source(copy[0]), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        return copy[0];
    }

    /** Drags the slider's thumb to the given progress. */
    private static void slide(SeekBar s, int to) {
        // The thumb's x lies between the paddings in proportion to progress over max. For example,
        // with left 20, width 300 and max 10, moving to 6 gives x = 20 + 180 = 200.
        int left = s.getPaddingLeft(), width = s.getWidth() - left - s.getPaddingRight();
        float from = left + width * s.getProgress() / (float) s.getMax(), x = left + width * to / (float) s.getMax();
        long t = SystemClock.uptimeMillis();
        float y = s.getHeight() / 2f;
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // A midway move before the final one makes the SeekBar see a drag rather than a jump.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + x) / 2, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Presses at (10, 10), moves dy pixels down and releases there, each event 50 ms after the
     * last.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        idle();
    }
}
