/*
 * Decodes one bitmap off the calling thread and hands it to a callback. The source is a byte
 * array, optionally scaled, or a file path. Each start overload stores the callback and a decoder
 * lambda, then starts the thread, and run uses both.
 */
package io.github.drarano.teletape.ui.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureDecodeThread extends Thread {
    private BitmapDecoder decoder;
    private OnPictureDecoded onPictureDecoded;

    @Override
    public void run() {
        Bitmap b = decoder.decode();

        // The interrupt flag is checked only after decoding finishes, so an interrupt from a newer
        // request stops the callback but not the decode. A failed decode still delivers null.
        if (!isInterrupted()) {
            onPictureDecoded.onDecoded(b);
        }
    }

    public synchronized void start(byte[] thumbnailData, OnPictureDecoded onPictureDecoded) {
        this.onPictureDecoded = onPictureDecoded;

        decoder = () -> BitmapFactory.decodeByteArray(thumbnailData,0,thumbnailData.length);

        super.start();
    }

    public synchronized void start(byte[] thumbnailData, int height, int width, OnPictureDecoded onPictureDecoded) {
        this.onPictureDecoded = onPictureDecoded;

        decoder = () -> {
            Bitmap b = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
            if (b == null) {
                return null;
            }
            // Scales to exactly width by height, without filtering and ignoring aspect ratio; a
            // 90x60 thumbnail with width 320 and height 240 becomes 320x240.
            return Bitmap.createScaledBitmap(b, width, height, false);
        };

        super.start();
    }

    public synchronized void start(String photoPath, OnPictureDecoded onPictureDecoded) {
        this.onPictureDecoded = onPictureDecoded;

        decoder = () -> BitmapFactory.decodeFile(photoPath);

        super.start();
    }

    private interface BitmapDecoder {
        Bitmap decode();
    }

    public interface OnPictureDecoded {
        void onDecoded(Bitmap b);
    }
}
