/*
 * Builds, once, a table from each listed content constructor to its merge type and its group of
 * compatible constructors. The table is filled from the enum's tables. isMergebleBy first checks
 * that both messages fall in the main message's group and then applies that type's rule. Contents
 * that are not listed count as UNSUPPORTED.
 */
package io.github.drarano.teletape.data.feed;

import android.util.Pair;

import java.util.HashMap;

import org.drinkless.td.libcore.telegram.TdApi;

/*
* maps content types on their merging type from different methods
* gives information on whether objects can be merged with each other
* */
public class PostContentMergeConfig {
    /**
     * Key: content constructor id. Value: its merge type and its group array, which all members of
     * the group share.
     */
    private final HashMap<Integer, Pair<MergeType, int[]>> contentTypes = new HashMap<>();
    /**
     * Each entry lists groups of contents that may merge with each other; the instances are used
     * only for their constructor ids.
     */
    public enum MergeType {
        SINGLE(new TdApi.MessageContent[][] {
                {new TdApi.MessageText()}
        }),
        /**
         * Empty, so no content maps here and the date branch below never matches.
         */
        BY_DATE(new TdApi.MessageContent[][]{
        }),
        BY_ALBUM(new TdApi.MessageContent[][]{
                {new TdApi.MessagePhoto(), new TdApi.MessageVideo(), new TdApi.MessageAnimation()},
        }),
        BY_CONTENT(new TdApi.MessageContent[][]{
                {new TdApi.MessageVoiceNote()}
        }),
        /**
         * Each content is its own group, so getMergeType finds it, but it never merges.
         */
        UNSUPPORTED(new TdApi.MessageContent[][]{
                {new TdApi.MessageAudio()},
                {new TdApi.MessageDocument()},
                {new TdApi.MessageVideoNote()},
                {new TdApi.MessageChatChangePhoto()},
                {new TdApi.MessageChatChangeTitle()},
                {new TdApi.MessagePoll()}
        });

        private final int[][] contentConstructors;

        /**
         * Turns each instance into its constructor id once, when the enum is loaded.
         */
        MergeType(TdApi.MessageContent[][] contents) {
            contentConstructors = new int[contents.length][];
            for(int i = 0; i < contents.length; i++) {
                contentConstructors[i] = new int[contents[i].length];
                for(int j = 0; j < contents[i].length; j++) {
                    contentConstructors[i][j] = contents[i][j].getConstructor();
                }
            }
        }

        private int[][] getDefaultContentConstructors() {
            return contentConstructors;
        }
    }

    /*
    * gives data about merging compatibility of MessageObjects with different content types
    * */
    public PostContentMergeConfig() {
        // If a constructor were listed in two groups, the later put would win.
        for(MergeType method : MergeType.values()) {
            int pairIds[][] = method.getDefaultContentConstructors();
            for(int typeId = 0; typeId < pairIds.length; typeId++) {
                for(int objId = 0; objId < pairIds[typeId].length; objId++) {
                    contentTypes.put(pairIds[typeId][objId], new Pair<>(method, pairIds[typeId]));
                }
            }
        }
    }

    /*return true if current message can be merged with passed one*/
    public boolean isMergebleBy(TdApi.Message mainMsg, TdApi.Message otherMsg) {
        final int mainId = mainMsg.content.getConstructor();
        final int otherId = otherMsg.content.getConstructor();

        Pair<MergeType, int[]> methods = contentTypes.get(mainId);
        // Unknown main content, or other content outside the main content's group, fails here. For
        // example, a voice note against a photo.
        if(methods == null || !isPartOf(otherId, methods.second))
            return false;

        switch (methods.first) {
            case BY_CONTENT:
                // Its group has one member, so passing isPartOf already means the ids are equal.
                if(mainId == otherId)
                    return true;
                break;

            case BY_ALBUM:
                // An album id of 0 means no album, so two separate photos stay apart. A photo and
                // a video with the same nonzero album id merge.
                if(mainMsg.mediaAlbumId != 0 &&
                   mainMsg.mediaAlbumId == otherMsg.mediaAlbumId)
                    return true;
                break;

            case BY_DATE:
                if(mainMsg.date == otherMsg.date)
                    return true;
                break;

            // Text (SINGLE) and unsupported contents never merge.
            case UNSUPPORTED:
            case SINGLE:
                break;
        }

        return false;
    }

    private boolean isPartOf(int c, int[] array) {
        for(int id : array) {
            if(c == id)
                return true;
        }

        return false;
    }

    public MergeType getMergeType(final TdApi.MessageContent msgContent) {
        return getMergeType(msgContent.getConstructor());
    }

    /**
     * Content missing from the table is reported as UNSUPPORTED.
     */
    public MergeType getMergeType(int contentTypeId) {
        Pair<MergeType, int[]> pair = contentTypes.get(contentTypeId);
        if(pair != null) {
            return pair.first;
        } else {
            return MergeType.UNSUPPORTED;
        }
    }
}
