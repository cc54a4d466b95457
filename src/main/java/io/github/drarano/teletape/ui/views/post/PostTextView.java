/*
 * Shows a text message with tappable links, plus a web page card made of a text block and a
 * preview photo. setPageTitle builds the card's text, and TextViewContentController manages the
 * card's photo. Choosing the photo file also shows or hides the card. Attach draws the photo from
 * disk, from the minithumbnail or as a sized stub, then starts the download. onDownloadSuccess
 * replaces the placeholder, and detach clears the image, hides the card and stops the download.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.views.AsyncAppCompatImageView;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostTextView extends PostContentView {
    private LinearLayout contentContainer;

    private TextView textContent;
    private LinearLayout pageContainer;
    private TextView textPage;
    private AsyncAppCompatImageView previewPage;

    private ViewContentController viewContentController = new TextViewContentController();

    public PostTextView(Context context) {
        super(context);

        textContent = contentContainer.findViewById(R.id.text_content_text);
        // LinkMovementMethod lets taps on link spans in this text reach their click handlers.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        pageContainer = contentContainer.findViewById(R.id.container_page);
        textPage = pageContainer.findViewById(R.id.text_page_text);

        previewPage = pageContainer.findViewById(R.id.photo_page_preview);
        previewPage.setClipToOutline(true);
    }

    @Override
    protected View initContentView(ViewGroup parentViewGroup) {
        return contentContainer = (LinearLayout) LayoutInflater.from(parentViewGroup.getContext())
                .inflate(R.layout.view_text, parentViewGroup, false);
    }

    public void setPageContainerVisibility(boolean visibility) {
        pageContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Every argument is dereferenced, so none may be null. Empty strings are left out of the built
     * text.
     */
    public void setPageTitle(final String url, String siteName, String title, String description) {
        // A tap anywhere on the card opens url through an ACTION_VIEW intent.
        pageContainer.setOnClickListener(v ->
                App.startActivityForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        );

        // There is one slot each for site name, title and description. A part that is skipped
        // leaves its slot null.
        TdApi.TextEntity[] textEntities = new TdApi.TextEntity[3];
        StringBuilder stringBuilder = new StringBuilder();

        if (!siteName.isEmpty()) {
            textEntities[0] = new TdApi.TextEntity(0, siteName.length(), new TdApi.TextEntityTypeTextUrl(url));
            stringBuilder.append(siteName).append("\n");
        }

        if (!title.isEmpty()) {
            // Each offset is the builder's current length, so every span covers only its own
            // segment. For example, siteName "News" and title "Hi" first give "News\n" (length 5),
            // so the bold span starts at 5 with length 2.
            textEntities[1] = new TdApi.TextEntity(stringBuilder.length(), title.length(), new TdApi.TextEntityTypeBold());
            stringBuilder.append(title).append("\n");
        }

        if (!description.isEmpty()) {
            textEntities[2] = new TdApi.TextEntity(stringBuilder.length(), description.length(), new TdApi.TextEntityTypeItalic());
            stringBuilder.append(description);
        }

        // If all three parts are empty, the array is replaced by a single URL entity and the text
        // becomes the url itself.
        if (stringBuilder.length() == 0) {
            textEntities = new TdApi.TextEntity[1];
            textEntities[0] = new TdApi.TextEntity(0, url.length(), new TdApi.TextEntityTypeUrl());
            stringBuilder.append(url);
        }

        textPage.setText(PostUtils.getInstance().getTextWithActions(stringBuilder.toString(), textEntities));
    }

    /**
     * Clears only the tap action and text; the container's visibility is left unchanged.
     */
    public void removePageTitle() {
        pageContainer.setOnClickListener(null);
        textPage.setText(null);
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageText.CONSTRUCTOR;
    }

    @Override
    public ViewContentController getViewContentController() {
        return viewContentController;
    }

    /**
     * This overload keeps spans, and with the movement method set in the constructor, their links
     * are tappable.
     */
    public void setContent(Spannable spannable) {
        textContent.setText(spannable);
    }

    public void setContent(String text) {
        textContent.setText(text);
    }

    public class TextViewContentController extends ViewContentController<TdApi.MessageText> {
        @Override
        protected TdApi.MessageText getContentFromMessage(TdApi.Message message) {
            return (TdApi.MessageText) message.content;
        }

        @Override
        protected TdApi.File getContentFileFromMessageContent(TdApi.MessageText messageContent) {
            // Besides choosing the file, this shows the card only when the page has a photo. No
            // page, or a page without a photo, hides the card and yields null.
            if (messageContent.webPage == null || messageContent.webPage.photo == null) {
                setPageContainerVisibility(false);

                return null;
            } else {
                setPageContainerVisibility(true);
            }

            // The last photo size is used. Attach and onDownloadSuccess pass that same entry's
            // dimensions to previewPage.
            return messageContent.webPage.photo.sizes[messageContent.webPage.photo.sizes.length - 1].photo;
        }

        @Override
        protected void onAttachMessageInfo() {
            // Requires both webPage and its photo. The last size's height and width are passed to
            // every drawing call, so the placeholder and the final image share dimensions.
            TdApi.PhotoSize ps = getMessageContent().webPage.photo.sizes[getMessageContent().webPage.photo.sizes.length - 1];

            // If downloaded, the photo is drawn from disk. Otherwise a minithumbnail, or a stub of
            // the final size when there is none, is shown, and the download is started here.
            if (getContentFile().local.isDownloadingCompleted) {
                previewPage.setImageFromPath(getContentFile().local.path, ps.height, ps.width);
            } else {
                if (getMessageContent().webPage.photo.minithumbnail != null) {
                    previewPage.setImageFromThumbnail(getMessageContent().webPage.photo.minithumbnail.data,
                            ps.height, ps.width);
                } else {
                    previewPage.setStub(ps.height, ps.width);
                }

                getMessageInfo().startDownloadingContent(getContentFile());
            }
        }

        @Override
        protected void onDetachMessageInfo() {
            // Undoes attach: clears the image, hides the card and stops the download that attach
            // started.
            previewPage.setImageFromPath(null);
            setPageContainerVisibility(false);

            getMessageInfo().stopDownloadingContent(getContentFile());
        }

        @Override
        public int getNeedContentSizePxHeight() {
            // Text posts report -1 for both dimensions instead of a media pixel size.
            return -1;
        }

        @Override
        public int getNeedContentSizePxWidth() {
            return -1;
        }

        @Override
        public void onDownloadStarting() {

        }

        @Override
        public void onDownloadStop() {

        }

        @Override
        public void onDownloadSuccess() {
            synchronized (getMessageContent()) {
                // webPage and photo are checked again, so a callback for content without them
                // draws nothing.
                if (getMessageContent().webPage != null && getMessageContent().webPage.photo != null) {
                    TdApi.PhotoSize ps = getMessageContent().webPage.photo.sizes[getMessageContent().webPage.photo.sizes.length - 1];

                    previewPage.setImageFromPath(getContentFile().local.path, ps.height, ps.width);
                }
            }
        }

        @Override
        public void onDownloadProgressChanged() {

        }

        @Override
        public void onMessageChanged() {

        }

        @Override
        public void onMessageContentChanged() {

        }

        @Override
        public void onMessageContentEdited() {
            setContentState(getContext().getString(R.string.tape_post_content_message_state_edited));
        }

        @Override
        public void onMessageDeleted() {
            setContentState(getContext().getString(R.string.tape_post_content_message_state_deleted));
        }

        @Override
        public void onViewsChanged() {

        }
    }
}
