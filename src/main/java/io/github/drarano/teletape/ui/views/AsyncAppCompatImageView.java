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
        }

        if (height != 0 && width != 0) {
            // The parameters arrive as height, width, but createScaledBitmap takes width first.
            stubBitmap = Bitmap.createScaledBitmap(stubBitmap, width, height, false);
            setImageBitmap(stubBitmap);
        }

        pictureDecodeThread = new PictureDecodeThread();
        // Decoding runs off the UI thread, and post hands the bitmap back to the UI thread for
        // setImageBitmap.
        pictureDecodeThread.start(path, (bmp -> post(() -> setImageBitmap(bmp))));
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

        // The scaled decode is chosen when either dimension is nonzero, while the stub above needs
        // both.
        if (height != 0 || width != 0) {
            pictureDecodeThread.start(thumbnailData, height, width, (bmp -> post(() -> setImageBitmap(bmp))));
        } else {
            pictureDecodeThread.start(thumbnailData, (bmp -> post(() -> setImageBitmap(bmp))));
        }
    }

    public void setImageFromThumbnail(byte[] thumbnailData) {
        setImageFromThumbnail(thumbnailData, 0, 0);
    }

    public void setStub(int height, int width) {
        if ( pictureDecodeThread != null) {
            pictureDecodeThread.interrupt();
        }

        stubBitmap = Bitmap.createScaledBitmap(stubBitmap, width, height, false);
        setImageBitmap(stubBitmap);
    }
}
