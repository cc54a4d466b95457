/*
 * Shows a Telegram voice-note post as a play/pause/download/cancel button, a seek bar, the played
 * and total times, an optional title and a download spinner. The inner controller reads the voice
 * note and its file from the bound message and sets up these widgets. What it shows depends on
 * whether the file is downloaded and whether the shared VoicePlayerFragment already holds this
 * file. It registers itself as the player's event listener so playback callbacks move the slider
 * and swap the button. On detach it unregisters and resets the widgets, so a reused view shows no
 * stale values.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.viewers.VoicePlayerFragment;
import io.github.drarano.teletape.util.TimeUtils;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostVoiceView extends PostContentView {
    /**
     * Created once per view and handed out by getViewContentController; as an inner class it
     * drives this view's widgets directly.
     */
    private final VoiceViewContentController voiceViewContentController = new VoiceViewContentController();

    private LinearLayout voiceContentContainer;
    private ProgressBar downloadProgress;
    private AppCompatImageButton actionButton;
    private SeekBar playProgressSlider;
    private TextView voicePlayTime;
    private TextView voiceFullTime;
    private TextView contentTitle;

    /**
     * Loaded once here and swapped into the action button by the controller's setAction methods,
     * paired with the matching click handler.
     */
    private Drawable play;
    private Drawable pause;
    private Drawable download;
    private Drawable cancel;

    public PostVoiceView(Context context) {
        super(context);
        downloadProgress = findViewById(R.id.progress_voice_downloading);
        actionButton = findViewById(R.id.button_action);
        playProgressSlider = findViewById(R.id.slider_voice);
        voicePlayTime = findViewById(R.id.text_voice_play_time);
        voiceFullTime = findViewById(R.id.text_voice_full_time);
        play = getResources().getDrawable(R.drawable.ic_play, context.getTheme());
        pause = getResources().getDrawable(R.drawable.ic_pause, context.getTheme());
        download = getResources().getDrawable(R.drawable.ic_download, context.getTheme());
        cancel = getResources().getDrawable(R.drawable.ic_cancel, context.getTheme());
        contentTitle = findViewById(R.id.text_content_title);
        // Lets links inside a Spannable title respond to taps.
        contentTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected View initContentView(ViewGroup parentViewGroup) {
        voiceContentContainer = (LinearLayout) LayoutInflater.from(parentViewGroup.getContext())
                .inflate(R.layout.view_voice, parentViewGroup, false);
        return voiceContentContainer;
    }

    private void setDownloadProgressVisibility(boolean visible) {
        downloadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setAction(OnActionClickListener onActionClickListener) {
        if (onActionClickListener == null) {
            actionButton.setOnClickListener(null);
        } else {
            actionButton.setOnClickListener(view -> onActionClickListener.onClick());
        }
    }

    /**
     * The controller sets this to the voice note duration, and player positions use the same
     * scale, so the slider maps directly to playback time.
     */
    public void setPlayProgressMax(int max) {
        playProgressSlider.setMax(max);
    }

    public void setPlayProgressProgress(int progress) {
        // The second argument animates the thumb to the new position.
        playProgressSlider.setProgress(progress, true);
    }

    private void setVoicePlayTime(int playTime) {
        // Needs TimeUtils.createInstance to have run first, since getInstance returns the stored
        // instance; for example 65 becomes "1:05".
        voicePlayTime.setText(TimeUtils.getInstance().getReadableTime(playTime));
    }

    private void setVoiceFullTime(int fullTime) {
        voiceFullTime.setText(TimeUtils.getInstance().getReadableTime(fullTime));
    }

    public void setTitle(String title) {
        contentTitle.setText(title);
    }

    public void setTitle(Spannable title) {
        contentTitle.setText(title);
    }

    public void setTitleVisibility(boolean visible) {
        contentTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public int getContentConstructor() {
        // Tells the caller which TDLib message content type this view renders.
        return TdApi.MessageVoiceNote.CONSTRUCTOR;
    }

    @Override
    public ViewContentController getViewContentController() {
        return voiceViewContentController;
    }

    public class VoiceViewContentController extends ViewContentController<TdApi.MessageVoiceNote> implements VoicePlayerFragment.VoicePlayerEventListener {
        @Override
        protected TdApi.MessageVoiceNote getContentFromMessage(TdApi.Message message) {
            // The cast assumes the message carries a voice note, which the constructor value above
            // advertises; other content would throw ClassCastException.
            return (TdApi.MessageVoiceNote) message.content;
        }

        @Override
        protected TdApi.File getContentFileFromMessageContent(TdApi.MessageVoiceNote messageVoiceNote) {
            return messageVoiceNote.voiceNote.voice;
        }

        @Override
        protected void onAttachMessageInfo() {
            VoicePlayerFragment voicePlayerFragment = VoicePlayerFragment.getInstance();
            // The spinner is shown only while TDLib reports an active download of the file.
            PostVoiceView.this.setDownloadProgressVisibility(getContentFile().local.isDownloadingActive);
            PostVoiceView.this.setVoiceFullTime(getMessageContent().voiceNote.duration);
            PostVoiceView.this.setPlayProgressMax(getMessageContent().voiceNote.duration);
            PostVoiceView.this.playProgressSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek the player; progress set from onProgress also
                    // fires this listener, and forwarding it would seek on every update.
                    if (fromUser) {
                        VoicePlayerFragment.getInstance().seekPosition(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            // Chooses the initial state. If the file is downloaded and already loaded in the
            // player, restore its position and play/pause icon. If it is downloaded but not
            // loaded, show play at zero. Otherwise show cancel while a download runs, or start
            // one.
            if (getContentFile().local.isDownloadingCompleted) {
                if (getContentFile().id == voicePlayerFragment.getFileId()) {
                    PostVoiceView.this.setVoicePlayTime(voicePlayerFragment.getPlayingPosition());
                    PostVoiceView.this.setPlayProgressProgress(voicePlayerFragment.getPlayingPosition());
                    // Reattaches player callbacks to this view, for example after it was detached
                    // and bound again to the same post.
                    voicePlayerFragment.setVoicePlayerEventListener(this);
                    if (voicePlayerFragment.isPlaying()) setActionPause();
                    else setActionPlay();
                } else {
                    PostVoiceView.this.setVoicePlayTime(0);
                    setActionPlay();
                }
            } else {
                PostVoiceView.this.setVoicePlayTime(0);
                if (getContentFile().local.isDownloadingActive) {
                    setActionCancel();
                } else {
                    setActionDownload();
                    // An idle, not-yet-downloaded voice note starts downloading as soon as it is
                    // bound, without waiting for a tap.
                    getMessageInfo().startDownloadingContent(getContentFile());
                }
            }
        }

        @Override
        protected void onDetachMessageInfo() {
            VoicePlayerFragment voicePlayerFragment = VoicePlayerFragment.getInstance();
            // Unregisters only when the player holds this post's file, so another post that owns
            // the player keeps receiving events.
            if (getContentFile().id == voicePlayerFragment.getFileId()) {
                voicePlayerFragment.removeVoicePlayerEventListener();
            }
            // Clears both icon and click handler; the reset values below leave the slider and
            // times at zero for the next bound message.
            removeAction();
            PostVoiceView.this.playProgressSlider.setOnSeekBarChangeListener(null);
            PostVoiceView.this.setVoiceFullTime(0);
            PostVoiceView.this.setVoicePlayTime(0);
            PostVoiceView.this.setPlayProgressMax(0);
        }

        @Override
        public void onMessageChanged() {

        }

        @Override
        public void onMessageContentChanged() {

        }

        @Override
        public void onMessageDeleted() {
            // The state text comes from a string resource, so it follows the app's language.
            setContentState(getContext().getString(R.string.tape_post_content_message_state_deleted));
        }

        @Override
        public void onMessageContentEdited() {
            setContentState(getContext().getString(R.string.tape_post_content_message_state_edited));
        }

        @Override
        public int getNeedContentSizePxHeight() {
            // Requests the full available space rather than a fixed pixel size, in both this and
            // the width method.
            return FrameLayout.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getNeedContentSizePxWidth() {
            return FrameLayout.LayoutParams.MATCH_PARENT;
        }

        @Override
        public void onDownloadStarting() {
            // A running download swaps the button to cancel and shows the spinner; stopping or
            // finishing restores download or play and hides it.
            setActionCancel();
            PostVoiceView.this.setDownloadProgressVisibility(true);
        }

        @Override
        public void onDownloadStop() {
            setActionDownload();
            PostVoiceView.this.setDownloadProgressVisibility(false);
        }

        @Override
        public void onDownloadSuccess() {
            setActionPlay();
            PostVoiceView.this.setDownloadProgressVisibility(false);
        }

        @Override
        public void onDownloadProgressChanged() {

        }

        private void setActionPlay() {
            // Each setAction method pairs an icon with a handler bound to this controller, so the
            // icon always matches what a tap does.
            PostVoiceView.this.actionButton.setImageDrawable(PostVoiceView.this.play);
            PostVoiceView.this.setAction(VoiceViewContentController.this::actionPlay);
        }

        private void setActionPause() {
            PostVoiceView.this.actionButton.setImageDrawable(PostVoiceView.this.pause);
            PostVoiceView.this.setAction(VoiceViewContentController.this::actionPause);
        }

        private void setActionDownload() {
            PostVoiceView.this.actionButton.setImageDrawable(PostVoiceView.this.download);
            PostVoiceView.this.setAction(VoiceViewContentController.this::actionDownload);
        }

        private void setActionCancel() {
            PostVoiceView.this.actionButton.setImageDrawable(PostVoiceView.this.cancel);
            PostVoiceView.this.setAction(VoiceViewContentController.this::actionCancel);
        }

        private void removeAction() {
            PostVoiceView.this.actionButton.setImageDrawable(null);
            PostVoiceView.this.setAction(null);
        }

        private void actionPlay() {
            VoicePlayerFragment voicePlayerFragment = VoicePlayerFragment.getInstance();
            // Loads the file into the player only when another file is loaded, so tapping play on
            // the current note resumes instead of restarting. The channel title and message date
            // go along with the path and file id.
            if (getContentFile().id != voicePlayerFragment.getFileId()) {
                voicePlayerFragment.playVoice(
                        getContentFile().local.path,
                        getContentFile().id,
                        getMessageInfo().getMessageChannel().getTitle(),
                        getMessageInfo().getActualMessage().date
                );
            }
            // Registering before startVoice means the first playback callbacks already reach this
            // view.
            voicePlayerFragment.setVoicePlayerEventListener(this);
            voicePlayerFragment.startVoice();
        }

        private void actionPause() {
            VoicePlayerFragment voicePlayerFragment = VoicePlayerFragment.getInstance();
            // Does nothing when the player holds a different file.
            if (getContentFile().id == voicePlayerFragment.getFileId()) {
                voicePlayerFragment.pauseVoice();
            }
        }

        private void actionDownload() {
            getMessageInfo().startDownloadingContent(getContentFile());
        }

        private void actionCancel() {
            getMessageInfo().stopDownloadingContent(getContentFile());
        }

        @Override
        public void onPause() {
            // Player callbacks keep the button in step: paused shows play, resumed shows pause.
            setActionPlay();
        }

        @Override
        public void onResume() {
            setActionPause();
        }

        @Override
        public void onEnd() {
            setActionPlay();
            // At the end of playback the slider and played time return to zero so the next play
            // starts from the beginning.
            PostVoiceView.this.setPlayProgressProgress(0);
            PostVoiceView.this.setVoicePlayTime(0);
        }

        @Override
        public void onProgress(int progress) {
            // The same position value drives both the time text and the slider, since the slider
            // max was set to the duration.
            PostVoiceView.this.setVoicePlayTime(progress);
            PostVoiceView.this.setPlayProgressProgress(progress);

        }
    }
}
