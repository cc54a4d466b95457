/*
 * Keeps one message's current version, its earlier versions (newest first) and a callback holder
 * for its main file and for each additional file. A view attaches callbacks to these holders, and
 * every change is reported to it through them. Download requests go through ApiFile, and their
 * results come back to handleFileState, which copies the file's local state into the stored file
 * and fires success or progress. Edits push the old version onto the history before the new one
 * replaces it. setMainContentFile must run before setMainContentStateCallback or
 * removeMainContentStateCallback, because both use the main holder without a null check.
 */
package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.data.tdlib.util.ApiObjectsUtil;
import io.github.drarano.teletape.data.tdlib.util.content.ApiFile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.drinkless.td.libcore.telegram.TdApi;

public final class MessageInfo {
    /**
     * Earlier versions of the message, newest at index 0. messageEdited also uses this list as its
     * lock.
     */
    private LinkedList<TdApi.Message> editedMessages = new LinkedList<>();
    /**
     * Replaced on each edit; setMessageViews changes it in place instead.
     */
    private TdApi.Message actualMessage;
    /*
     * here is handlers that processing files updates
     * */
    /*for the main file of the message*/
    private ContentStateCallbacksWrapper mainContentStateCallbacksWrapper;
    /*for additional files of the message, keyed by file id*/
    private Map<Integer, ContentStateCallbacksWrapper> contentFilesCallbacks = new HashMap<>();
    private Channel channel;

    /**
     * No file holder exists yet, so callbacks and downloads do nothing until setMainContentFile or
     * addContentFile is called.
     */
    MessageInfo(Channel ch, TdApi.Message msg) {
        actualMessage = msg;
        channel = ch;
    }

    /**
     * Only the first call creates the wrapper; later calls keep the first file and any callback
     * already attached to it. A null file (a text message) gives a wrapper for the callbacks alone,
     * which a later call with a file replaces.
     */
    public void setMainContentFile(TdApi.File mainFile) {
        if(mainContentStateCallbacksWrapper == null || mainContentStateCallbacksWrapper.getFile() == null) {
            mainContentStateCallbacksWrapper = new ContentStateCallbacksWrapper(mainFile);
        }
    }

    /**
     * A repeated id keeps the first holder, along with any callback already attached to it.
     */
    public void addContentFile(TdApi.File file) {
        if(contentFilesCallbacks.get(file.id) == null) {
            contentFilesCallbacks.put(file.id, new ContentStateCallbacksWrapper(file));
        }
    }

    /**
     * A file matching neither the main file nor an added file is ignored. onDownloadStarting fires
     * before the request is sent, so it reaches the view before any progress or success, which
     * arrive through handleFileState.
     */
    public void startDownloadingContent(TdApi.File f) {
        ContentStateCallbacksWrapper wrapper = getCallbacksWrapper(f.id);

        if(wrapper != null) {
            if(wrapper.getContentStateCallbacks() != null) {
                wrapper.getContentStateCallbacks().onDownloadStarting();
            }
            // Nothing is requested when the id matches no holder. The handler passes every result
            // to handleFileState.
            ApiFile.downloadFile(
                    f.id,
                    32,
                    0,
                    0,
                    true,
                    object -> MessageInfo.this.handleFileState(object)
            );
        }
    }

    /**
     * Results that are not a File, such as errors, are dropped without a callback.
     */
    private void handleFileState(TdApi.Object object) {
        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
            TdApi.File f = (TdApi.File) object;

            ContentStateCallbacksWrapper wrapper = getCallbacksWrapper(f.id);

            if(wrapper == null) return;
            // The stored File object, the one given to setMainContentFile or addContentFile, is
            // changed in place. Only its local part is swapped, so any other holder of that object
            // sees the new state too.
            TdApi.File old = wrapper.getFile();

            TdApi.LocalFile previousLocalFile = old.local;
            old.local = f.local;

            // Success fires only on the change into completed (false to true); a second completed
            // update fires nothing. Otherwise progress fires only when the size grows, e.g. 100 to
            // 250 bytes. The same or a smaller size fires nothing.
            if(old.local.isDownloadingCompleted != previousLocalFile.isDownloadingCompleted
                    && wrapper.getFile().local.isDownloadingCompleted) {

                if(wrapper.getContentStateCallbacks() != null)
                    wrapper.getContentStateCallbacks().onDownloadSuccess();

            } else if(old.local.downloadedSize > previousLocalFile.downloadedSize){
                if(wrapper.getContentStateCallbacks() != null)
                    wrapper.getContentStateCallbacks().onDownloadProgressChanged();
            }
        }
    }

    /**
     * onDownloadStop fires right after the stop request is issued, without waiting for any result.
     */
    public void stopDownloadingContent(TdApi.File f) {
        ContentStateCallbacksWrapper wrapper = getCallbacksWrapper(f.id);

        if(wrapper != null) {
            ApiFile.stopDownloadingFile(f.id, false);
            if(wrapper.getContentStateCallbacks() != null)
                wrapper.getContentStateCallbacks().onDownloadStop();
        }
    }

    /**
     * The main file's wrapper, or the additional file's; null for a file given to neither.
     */
    private ContentStateCallbacksWrapper getCallbacksWrapper(int fileId) {
        return isMainFile(fileId) ? mainContentStateCallbacksWrapper : contentFilesCallbacks.get(fileId);
    }

    /**
     * False while no main file is set, e.g. for a text message or one given only additional files.
     */
    private boolean isMainFile(int fileId) {
        return mainContentStateCallbacksWrapper != null && mainContentStateCallbacksWrapper.getFile() != null
                && fileId == mainContentStateCallbacksWrapper.getFile().id;
    }

    public void setMainContentStateCallback(ContentStateCallbacks cb) {
        mainContentStateCallbacksWrapper.setContentStateCallback(cb);
    }

    public void removeMainContentStateCallback() {
        mainContentStateCallbacksWrapper.removeContentStateCallback();
    }

    /**
     * Looks only in the additional-file map, so the main file's id is ignored here unless it was
     * also added. removeContentStateCallback can clear the main callback as well.
     */
    public void setContentStateCallback(int fileId, ContentStateCallbacks contentCb) {
        ContentStateCallbacksWrapper wrapper = contentFilesCallbacks.get(fileId);
        if(wrapper != null) wrapper.setContentStateCallback(contentCb);
    }

    public void removeContentStateCallback(int fileId) {
        ContentStateCallbacksWrapper wrapper = getCallbacksWrapper(fileId);
        if(wrapper != null) wrapper.removeContentStateCallback();
    }

    /**
     * With no main holder the edit is dropped and not even recorded. onMessageContentEdited fires
     * before the swap. Afterwards the old version at the head of the history is compared with the
     * new one. A different content type gives onMessageContentChanged, otherwise onMessageChanged.
     * A change in views, e.g. 10 to 12, also gives onViewsChanged.
     */
    public void messageEdited(TdApi.Message editedMessage) {
        synchronized (editedMessages) {
            ContentStateCallbacksWrapper wrapper = mainContentStateCallbacksWrapper;
            if(wrapper == null) return;
            if (wrapper.getContentStateCallbacks() != null) {
                wrapper.getContentStateCallbacks().onMessageContentEdited();
            }
            editedMessages.add(0, actualMessage);
            actualMessage = editedMessage;
            if(wrapper.getContentStateCallbacks() != null) {
                if (editedMessages.get(0).content.getConstructor() != actualMessage.content.getConstructor())
                    wrapper.getContentStateCallbacks().onMessageContentChanged();
                else
                    wrapper.getContentStateCallbacks().onMessageChanged();

                if(editedMessages.get(0).views != actualMessage.views)
                    wrapper.getContentStateCallbacks().onViewsChanged();
            }
        }
    }

    /**
     * The copy is made without content, so the history keeps the old content object, and
     * messageEdited then reports the change.
     */
    public void messageContentEdited(TdApi.MessageContent editedMessageContent) {
        TdApi.Message msg = ApiObjectsUtil.cloneMessageWithoutContent(actualMessage);
        msg.content = editedMessageContent;
        messageEdited(msg);
    }

    /**
     * Updates the current message in place, so no history entry is made.
     */
    public void setMessageViews(int views) {
        this.actualMessage.views = views;
        if (mainContentStateCallbacksWrapper != null && mainContentStateCallbacksWrapper.getContentStateCallbacks() != null)
            mainContentStateCallbacksWrapper.getContentStateCallbacks().onViewsChanged();
    }

    public long getMessageId() {
        return actualMessage.id;
    }

    public long getMessageChatId() {
        return actualMessage.chatId;
    }

    public Channel getMessageChannel() {
        return channel;
    }

    public int getActualMessageDate() {
        return actualMessage.date;
    }

    public TdApi.Message getActualMessage() {
        return actualMessage;
    }

    /**
     * The flag is not read; every call fires onMessageDeleted.
     */
    public void setDeleted(boolean deleted) {
        if(mainContentStateCallbacksWrapper != null &&
           mainContentStateCallbacksWrapper.getContentStateCallbacks() != null) {
            mainContentStateCallbacksWrapper.getContentStateCallbacks().onMessageDeleted();
        }
    }

    @Override
    public String toString() {
        // E.g. "42/1600000000/MessagePhoto".
        return actualMessage.id + "/" + actualMessage.date + "/" + actualMessage.content.getClass().getSimpleName();
    }

    /**
     * Callbacks a view registers on a holder; each holder has at most one set at a time.
     */
    public interface ContentStateCallbacks {
        void onMessageChanged();
        void onMessageContentChanged();
        void onMessageContentEdited();
        void onMessageDeleted();

        void onViewsChanged();

        void onDownloadStarting();

        void onDownloadProgressChanged();

        void onDownloadSuccess();

        void onDownloadStop();
    }

    /**
     * Non-static, so it belongs to its MessageInfo. It pairs one file with an optional callback.
     */
    private class ContentStateCallbacksWrapper {
        private TdApi.File file;
        private ContentStateCallbacks contentStateCallbacks;

        public ContentStateCallbacksWrapper(TdApi.File f) {
            file = f;
        }

        public ContentStateCallbacks getContentStateCallbacks() {
            return contentStateCallbacks;
        }

        public void setContentStateCallback(ContentStateCallbacks cb) {
            contentStateCallbacks = cb;
        }

        public void removeContentStateCallback() {
            contentStateCallbacks = null;
        }

        public TdApi.File getFile() {
            return file;
        }

        /**
         * Two holders are equal when their files have the same id.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ContentStateCallbacksWrapper) {
                ContentStateCallbacksWrapper other = (ContentStateCallbacksWrapper) obj;
                return other.file.id == this.file.id;
            }

            return false;
        }
    }
}
