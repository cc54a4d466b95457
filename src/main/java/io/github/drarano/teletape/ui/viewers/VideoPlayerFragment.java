/*
 * Plays a video file in a full-screen ExoPlayer view as one shared viewer fragment. displayVideo
 * keeps the file URI and asks the parent activity to show this fragment; onStart prepares a
 * progressive media source for it when the player is idle, and play-when-ready starts playback
 * once it is ready. The fragment is retained across configuration changes with its player, onStop
 * stops the player except while the activity is changing configuration, and a back press removes
 * the viewer through the parent activity.
 */
package io.github.drarano.teletape.ui.viewers;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.activities.OnPressBackListener;

public class VideoPlayerFragment extends ViewerFragment implements OnPressBackListener {
    /**
     * Created lazily by getInstance and reused for every video, so the player and last URI carry
     * over between displays.
     */
    private static VideoPlayerFragment instance;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private PlayerView playerView;
    private Uri lastFileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the player through configuration changes; the null check
        // means that when the same object is added again after removal and onCreate runs anew, it
        // keeps its first player instead of building another.
        this.setRetainInstance(true);
        if (this.player == null) {
            this.player = new SimpleExoPlayer.Builder(this.getContext()).build();
            // Only play-when-ready is set, so a video plays once; at its end the player is in the
            // ended state, not idle, and onStart does not prepare it again.
            this.player.setPlayWhenReady(true);
            this.dataSourceFactory = new DefaultDataSourceFactory(this.getContext(),
                    Util.getUserAgent(this.getContext(), this.getResources().getString(R.string.app_name)));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast expects the view built by the base class to be a PlayerView.
        this.playerView = (PlayerView) super.onCreateView(inflater, container, savedInstanceState);
        this.playerView.setPlayer(this.player);

        return this.playerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding the player by the system window insets keeps its picture and controls clear of
        // the status and navigation bars; the insets are returned as they came.
        ViewCompat.setOnApplyWindowInsetsListener(playerView, (v, windowInsets) -> {
            playerView.setPadding(
                    windowInsets.getSystemWindowInsetLeft(),
                    windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(),
                    windowInsets.getSystemWindowInsetBottom());
            return windowInsets;
        });
        this.playerView.requestApplyInsets();
    }

    protected int getLayout() {
        return R.layout.fragment_video_player;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onStop has stopped the player, this re-prepares the last file, so playback
        // restarts from the beginning. A player kept through a rotation, paused or buffering, is
        // left as it is.
        if (this.player.getPlaybackState() == Player.STATE_IDLE) {
            MediaSource videoSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(this.lastFileUri);
            this.player.prepare(videoSource);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // During a configuration change the player keeps running, which leaves it out of the idle
        // state so onStart does not restart it.
        if (!this.getActivity().isChangingConfigurations()) {
            this.player.stop();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void displayVideo(String filePath) {
        this.lastFileUri = Uri.parse("file://" + filePath);
        this.getParentActivity().displayViewer(this);
    }

    public static VideoPlayerFragment getInstance() {
        if (instance == null) {
            instance = new VideoPlayerFragment();
        }
        return instance;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only while this viewer is attached; otherwise false leaves it
        // to other handlers.
        if (this.isAdded()) {
            this.getParentActivity().removeViewer(this);
            return true;
        }
        return false;
    }
}
