/*
 * Plays one local voice file at a time through a single retained ExoPlayer and mirrors its state
 * in a small viewer panel. playVoice records the file path, channel and date, and prepares that
 * file once the player exists. startVoice sets play-when-ready and asks the parent activity to
 * show the fragment, whose onCreate builds the player and prepares whatever file was recorded.
 * Each new view attaches a fresh player listener that swaps the play icon, reports pause, resume
 * and end to an optional VoicePlayerEventListener, and starts a one-second loop that pushes the
 * position in whole seconds.
 */
package io.github.drarano.teletape.ui.viewers;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.textview.MaterialTextView;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.util.TimeUtils;

/**
 * getInstance hands out one shared object, and setRetainInstance keeps it across activity
 * recreation, so the player, the file fields and the speed flag outlive any single view.
 */
public class VoicePlayerFragment extends ViewerFragment {
    private SimpleExoPlayer player;
    private PlaybackProgressLoop playbackProgressLoop;

    private Drawable play;
    private Drawable pause;
    private int highlightColor;
    private int defaultColor;

    private ProgressBar playbackProgress;
    private AppCompatImageButton playAction;
    private MaterialTextView doubleSpeedVoice;

    /**
     * Kept apart from the player so that a new view, or a newly prepared file, can restore 2x or
     * 1x.
     */
    private boolean isDoubleSpeed = false;
    private DataSource.Factory dataSourceFactory;
    private View playerView;

    private int fileId = 0;
    private String channel;
    private int date;

    /**
     * Kept so a finished file can be prepared again, and so onCreate can prepare a file that
     * playVoice chose before the player existed.
     */
    private Uri lastFileUri;

    private AppCompatImageButton cancel;

    private MaterialTextView voiceChannel;
    private MaterialTextView voiceDate;

    private VoicePlayerEventListener voicePlayerEventListener;
    // The player listener of the current view; a new view replaces it.
    private Player.EventListener playerEventListener;

    private static VoicePlayerFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // The retained fragment keeps its player, so this block runs only when onCreate finds the
        // player still null.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // Play-when-ready starts out true, so the file prepared below starts playing as soon
            // as it loads.
            player.setPlayWhenReady(true);

            playbackProgressLoop = new PlaybackProgressLoop(Looper.getMainLooper());

            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setUsage(C.USAGE_MEDIA);
            audioAttributesBuilder.setContentType(C.CONTENT_TYPE_MUSIC);
            AudioAttributes audioAttributes = audioAttributesBuilder.build();
            new MediaSessionCompat(getContext(), getResources().getString(R.string.app_name));
            player.setAudioAttributes(audioAttributes);

            dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getResources().getString(R.string.app_name)));
            MediaSource voiceMediaSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(lastFileUri);
            player.prepare(voiceMediaSource);
            setSpeed(isDoubleSpeed ? 2f : 1f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = super.onCreateView(inflater, container, savedInstanceState);

        ViewCompat.setOnApplyWindowInsetsListener(playerView, (v, insets) -> {
            // Top padding stays zero; only the left, right and bottom insets are applied, which
            // lifts the panel above the navigation bar.
            v.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(playerView);

        play = getResources().getDrawable(R.drawable.ic_play, getContext().getTheme());
        pause = getResources().getDrawable(R.drawable.ic_pause, getContext().getTheme());
        highlightColor = getResources().getColor(R.color.colorSecondary, getContext().getTheme());

        playAction = playerView.findViewById(R.id.button_play);
        // The player may already be playing (startVoice runs before the view is created again),
        // so the icon shows its state now rather than waiting for the next state change.
        playAction.setImageDrawable(player.isPlaying() ? pause : play);
        doubleSpeedVoice = playerView.findViewById(R.id.button_double_speed);
        // Read only while still zero, which is before the highlight has ever been applied, so the
        // toggles below restore the layout's own text color.
        if (defaultColor == 0) defaultColor = doubleSpeedVoice.getTextColors().getDefaultColor();
        doubleSpeedVoice.setTextColor(isDoubleSpeed ? highlightColor : defaultColor);
        cancel = playerView.findViewById(R.id.button_cancel);

        voiceChannel = playerView.findViewById(R.id.text_channel);
        voiceChannel.setText(channel);
        voiceDate = playerView.findViewById(R.id.text_date);
        voiceDate.setText(TimeUtils.getInstance().getTapeDateTime(date));

        playbackProgress = playerView.findViewById(R.id.progress_playback);
        // The player reports milliseconds and the bar counts whole seconds: a duration of 95,400
        // ms gives a max of 95.
        if (player != null && player.getDuration() != 0) playbackProgress.setMax((int) (player.getDuration() / 1000));

        // Tapping resumes when the player is not playing and pauses when it is.
        playAction.setOnClickListener(v -> player.setPlayWhenReady(!player.isPlaying()));
        doubleSpeedVoice.setOnClickListener(v -> {
            // The choice follows the player's actual speed rather than isDoubleSpeed; the flag is
            // then set to match so later views and files reuse it.
            if (player.getPlaybackParameters().speed == 2f) {
                setSpeed(1f);
                doubleSpeedVoice.setTextColor(defaultColor);
                isDoubleSpeed = false;
            } else {
                setSpeed(2f);
                doubleSpeedVoice.setTextColor(highlightColor);
                isDoubleSpeed = true;
            }
        });
        // The player is only paused, not released, so the retained fragment can be shown again
        // with the same player.
        cancel.setOnClickListener(v -> {
            player.setPlayWhenReady(false);
            getParentActivity().removeViewer(this);
        });
        // Dropping the previous view's listener keeps callbacks from piling up or reaching views
        // that are gone.
        if (playerEventListener != null) player.removeListener(playerEventListener);
        player.addListener(playerEventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        // Re-prepare the same file so it can be replayed
                        playAction.setImageDrawable(pause);
                        MediaSource voiceMediaSource = new ProgressiveMediaSource
                                .Factory(dataSourceFactory)
                                .createMediaSource(lastFileUri);
                        player.prepare(voiceMediaSource);
                        // Preparing again returns playback to the start, and turning
                        // play-when-ready off leaves it paused there, ready to replay.
                        player.setPlayWhenReady(false);

                        if (voicePlayerEventListener != null) voicePlayerEventListener.onEnd();
                        if (playbackProgress != null) playbackProgress.setProgress(0, true);
                        break;
                    default:
                        playAction.setImageDrawable(player.isPlaying() ? pause : play);
                        if (voicePlayerEventListener != null) {
                            if (isPlaying()) {
                                voicePlayerEventListener.onResume();
                            } else {
                                voicePlayerEventListener.onPause();
                            }
                        }
                        if (playbackProgress != null) playbackProgress.setMax((int) (player.getDuration()/ 1000));
                        // Every non-ended state change posts another one-second tick.
                        playbackProgressLoop.startLoop();
                }
            }
        });
        return playerView;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_voice_player;
    }

    /** Methods to control player playback **/
    public void startVoice() {
        // When no player exists yet, displaying the fragment is what matters: onCreate then
        // creates the player with play-when-ready already true.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        if (!isAdded()) {
            getParentActivity().displayViewer(this);
        }
    }

    public void pauseVoice() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void setSpeed(float speed) {
        if (player != null) player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    public void seekPosition(int newPos) {
        // Positions arrive in whole seconds; 45 becomes 45,000 ms.
        if (player != null) player.seekTo(newPos * 1000);
    }

    public int getPlayingPosition() {
        // Truncates to whole seconds, so 83,450 ms reads as 83; with no player the result is 0.
        return player != null ? (int) (player.getCurrentPosition() / 1000) : 0;
    }

    /** Methods to start voice messages playback **/
    public void playVoice(String filepath, int fileId, String channel, int date) {
        lastFileUri = Uri.parse("file://" + filepath);
        this.fileId = fileId;
        this.channel = channel;
        this.date = date;
        // Without a player only the fields are stored, and onCreate prepares lastFileUri later;
        // with one, the new file replaces the current one and the texts and saved speed are
        // refreshed, so this branch expects the view to exist.
        if (player != null) {
            MediaSource voiceMediaSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(lastFileUri);
            player.prepare(voiceMediaSource);
            voiceChannel.setText(channel);
            voiceDate.setText(TimeUtils.getInstance().getTapeDateTime(date));
            setSpeed(isDoubleSpeed ? 2f : 1f);
        }
        // The listener gets onEnd whether or not a player exists, because the previously loaded
        // file no longer plays.
        if (voicePlayerEventListener != null) voicePlayerEventListener.onEnd();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getFileId() {
        return fileId;
    }

    public void setVoicePlayerEventListener(VoicePlayerEventListener voicePlayerEventListener) {
        this.voicePlayerEventListener = voicePlayerEventListener;
    }

    public void removeVoicePlayerEventListener() {
        voicePlayerEventListener = null;
    }

    /**
     * Created on first request; every later call returns that same object.
     */
    public static VoicePlayerFragment getInstance() {
        if (instance == null) {
            instance = new VoicePlayerFragment();
        }
        return instance;
    }

    /**
     * Bound to the main looper so each tick updates the progress bar on the UI thread.
     */
    private class PlaybackProgressLoop extends Handler {
        public PlaybackProgressLoop(Looper looper) {
            super(looper);
        }

        // Reports progress every second while playing
        public void startLoop() {
            postDelayed(() -> {
                // Checking before rescheduling ends the loop at the first tick after playback
                // pauses or ends; a later state change starts it again.
                if (player.isPlaying()) {
                    if (voicePlayerEventListener != null) voicePlayerEventListener.onProgress((int) (player.getCurrentPosition() / 1000));
                    if (playbackProgress != null) playbackProgress.setProgress((int) (player.getCurrentPosition() / 1000), true);
                    startLoop();
                }
            }, 1000);
        }
    }

    /**
     * Called from the player listener and the progress loop; onProgress receives the position in
     * whole seconds.
     */
    public interface VoicePlayerEventListener {
        void onEnd();
        void onPause();
        void onResume();
        void onProgress(int position);
    }
}
