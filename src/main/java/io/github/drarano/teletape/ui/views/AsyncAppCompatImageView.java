package io.github.drarano.teletape.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a placeholder of the requested size, then swaps in a bitmap that a PictureDecodeThread
 * decodes.
 */
public class AsyncAppCompatImageView extends AppCompatImageView {
    private Bitmap stubBitmap;
    private PictureDecodeThread pictureDecodeThread;

    public AsyncAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A 1x1 bitmap that setStub and the setters stretch so the view keeps the target size
        // while decoding.
        this.stubBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    }

    public void setImageFromPath(String path, int height, int width) {
        if (path == null || path.isEmpty()) {
            setImageBitmap(null);
        }

        // Interrupting only stops the old thread from delivering its result. Its decode still runs
        // to the end.
        if (pictureDecodeThread != null) {
            pictureDecodeThread.interrupt();
            pictureDecodeThread = null;
        }

        if (height != 0 && width != 0) {
            // The parameters arrive as height, width, but createScaledBitmap takes width first.
            stubBitmap = Bitmap.createScaledBitmap(stubBitmap, width, height, false);
            setImageBitmap(stubBitmap);
        }

        pictureDecodeThread = new PictureDecodeThread();
        // Decoding runs off the UI thread, and showDecoded hands the bitmap back to the UI thread.
        pictureDecodeThread.start(path, this::showDecoded);
    }

    public void setImageFromPath(String path) {
        setImageFromPath(path, 0, 0);
    }

    public void setImageFromThumbnail(byte[] thumbnailData, int height, int width) {
        if (thumbnailData == null || thumbnailData.length == 0) {
            setImageBitmap(null);
        }

        if (pictureDecodeThread != null) {
            pictureDecodeThread.interrupt();
            pictureDecodeThread = null;
        }

        // nothing to decode without thumbnail data
        if (thumbnailData == null) {
            return;
        }

        if (height != 0 && width != 0) {
            stubBitmap = Bitmap.createScaledBitmap(stubBitmap, width, height, false);
            setImageBitmap(stubBitmap);
        }

        pictureDecodeThread = new PictureDecodeThread();

        // The scaled decode, like the stub above, needs both dimensions.
        if (height != 0 && width != 0) {
            pictureDecodeThread.start(thumbnailData, height, width, this::showDecoded);
        } else {
            pictureDecodeThread.start(thumbnailData, this::showDecoded);
        }
    }

    public void setImageFromThumbnail(byte[] thumbnailData) {
        setImageFromThumbnail(thumbnailData, 0, 0);
    }

    /**
     * Runs on the decoding thread. The bitmap is shown only if, by the time the UI thread gets to
     * it, that thread is still the latest request: no setStub or new image has come since.
     */
    private void showDecoded(Bitmap bmp) {
        Thread decodedBy = Thread.currentThread();
        post(() -> {
            if (decodedBy == pictureDecodeThread) setImageBitmap(bmp);
        });
    }

    public void setStub(int height, int width) {
        if ( pictureDecodeThread != null) {
            pictureDecodeThread.interrupt();
            pictureDecodeThread = null;
        }

        stubBitmap = Bitmap.createScaledBitmap(stubBitmap, width, height, false);
        setImageBitmap(stubBitmap);
    }
}
