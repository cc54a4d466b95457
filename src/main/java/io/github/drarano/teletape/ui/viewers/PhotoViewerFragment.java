/*
 * Shows a decoded photo in a zoomable image view as one shared viewer fragment. displayPhoto
 * decodes the file into a bitmap held by the fragment and asks the parent activity to show it;
 * onCreateView puts the held bitmap into the newly built view, so the photo appears whichever runs
 * first. Loupe handles the gestures, and its dismiss callback, like a back press, removes the
 * viewer through the parent activity.
 */
package io.github.drarano.teletape.ui.viewers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.igreenwood.loupe.Loupe;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.activities.OnPressBackListener;

public class PhotoViewerFragment extends ViewerFragment implements OnPressBackListener {
    /**
     * Created lazily by getInstance and reused for every photo, so the last bitmap stays in the
     * photo field between displays.
     */
    private static PhotoViewerFragment instance;
    private AppCompatImageView imageView;
    private Loupe loupe;
    private Bitmap photo;
    private View fragmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
        this.imageView = fragmentLayout.findViewById(R.id.image);
        this.imageView.setImageBitmap(this.photo);
        // A new Loupe is attached each time the view is built, with the fragment's root as the
        // container it works within.
        this.loupe = new Loupe(this.imageView, ((ViewGroup) this.fragmentLayout));
        this.loupe.setOnViewTranslateListener(new Loupe.OnViewTranslateListener() {
            @Override
            public void onStart(ImageView view) {
            }

            @Override
            public void onViewTranslate(ImageView view, float amount) {
            }

            @Override
            public void onDismiss(ImageView view) {
                dismissPhoto();
            }

            @Override
            public void onRestore(ImageView view) {
            }
        });
        return this.fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_photo_viewer;
    }

    public void displayPhoto(String photoPath) {
        // decodeFile returns null when the file can't be decoded, which leaves the image view
        // empty.
        this.photo = BitmapFactory.decodeFile(photoPath);
        if (this.imageView != null) {
            this.imageView.setImageBitmap(photo);
        }
        this.getParentActivity().displayViewer(this);
    }

    public void dismissPhoto() {
        this.getParentActivity().removeViewer(this);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only while this viewer is attached.
        if (this.isAdded()) {
            this.dismissPhoto();
            return true;
        }
        return false;
    }

    public static PhotoViewerFragment getInstance() {
        if (instance == null) {
            instance = new PhotoViewerFragment();
        }
        return instance;
    }
}
