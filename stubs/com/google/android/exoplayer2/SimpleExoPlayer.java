// Stand-in for ExoPlayer 2 (not served by any registry here): a player that hands the work to
// android.media.MediaPlayer and reports its states to listeners on the thread that built it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Runnable> pendingEvents = new ArrayDeque<>();
    private android.media.AudioAttributes audioAttributes;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private SurfaceHolder display;
    private boolean playWhenReady;
    private boolean looping;
    private boolean prepared;
    private int state = STATE_IDLE;

    private SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) start();
            setState(playWhenReady, STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(playWhenReady, STATE_ENDED));
        // A MediaPlayer error is only logged and moves the player to STATE_IDLE; ExoPlayer also
        // reports errors to listeners through onPlayerError, which this stub's EventListener
        // lacks.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w("SimpleExoPlayer", "MediaPlayer error " + what + "/" + extra);
            prepared = false;
            setState(playWhenReady, STATE_IDLE);
            return true;
        });
    }

    public void prepare(MediaSource mediaSource) {
        mediaPlayer.reset();
        prepared = false;
        try {
            if (audioAttributes != null) mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDisplay(display);
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
            setState(playWhenReady, STATE_BUFFERING);
        } catch (Exception e) {
            Log.w("SimpleExoPlayer", "Cannot prepare " + mediaSource.getUri(), e);
            setState(playWhenReady, STATE_IDLE);
        }
    }

    public void stop() {
        mediaPlayer.reset();
        prepared = false;
        setState(playWhenReady, STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (state == STATE_READY && playWhenReady != this.playWhenReady) {
            if (playWhenReady) start();
            else mediaPlayer.pause();
        }
        setState(playWhenReady, state);
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : Long.MIN_VALUE + 1; // C.TIME_UNSET
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek made before preparing is dropped here, whereas ExoPlayer keeps the position and
        // starts from it once prepared.
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    public void setRepeatMode(int repeatMode) {
        looping = repeatMode == REPEAT_MODE_ALL;
        mediaPlayer.setLooping(looping);
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        // MediaPlayer starts playback when given a speed, so the speed is applied only while playing.
        if (isPlaying()) mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
    }

    /** Applied on the next prepare, as MediaPlayer takes audio attributes only before preparing. */
    public void setAudioAttributes(AudioAttributes attributes) {
        audioAttributes = new android.media.AudioAttributes.Builder()
                .setUsage(attributes.usage).setContentType(attributes.contentType).build();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        // The display is set only when a surfaceCreated callback arrives, and a null holder throws
        // here; ExoPlayer also uses a surface that already exists and accepts null to clear it.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                display = h;
                mediaPlayer.setDisplay(h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (display != h) return;
                display = null;
                mediaPlayer.setDisplay(null);
            }
        });
    }

    private void start() {
        mediaPlayer.start();
        if (playbackParameters.speed != 1f) mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
    }

    // A change made by a listener is reported after the current report, as ExoPlayer does.
    private void setState(boolean playWhenReady, int state) {
        if (playWhenReady == this.playWhenReady && state == this.state) return;
        this.playWhenReady = playWhenReady;
        this.state = state;
        pendingEvents.add(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        });
        if (pendingEvents.size() > 1) return;
        while (!pendingEvents.isEmpty()) {
            pendingEvents.peek().run();
            pendingEvents.remove();
        }
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }
}
