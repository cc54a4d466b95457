/*
 * Builds a new TdApi.Message that holds every field of the given message except content, which is
 * left null. Plain values are copied by assignment, while the nested sending state, scheduling
 * state, forward info and reply markup are rebuilt as new objects, chosen by their constructor, so
 * the copy gets its own holder objects for them. A nested subtype that a switch does not list is
 * left null in the copy.
 */
package io.github.drarano.teletape.data.tdlib.util;

import org.drinkless.td.libcore.telegram.TdApi;

public class ApiObjectsUtil {

    /**
     * Copies all message fields except the content, which is left null.
     */
    public static TdApi.Message cloneMessageWithoutContent(TdApi.Message message) {
        // Any field not assigned below keeps the default of the no-argument constructor rather
        // than the source value.
        TdApi.Message clonedMessage = new TdApi.Message();
        clonedMessage.id = message.id;
        clonedMessage.senderUserId = message.senderUserId;
        clonedMessage.chatId = message.chatId;
        // A null sending state stays null; a pending state carries no data, so a fresh instance is
        // enough.
        if (message.sendingState == null) {
            clonedMessage.sendingState = null;
        } else if (message.sendingState.getConstructor() == TdApi.MessageSendingStatePending.CONSTRUCTOR) {
            clonedMessage.sendingState = new TdApi.MessageSendingStatePending();
        } else {
            // Any non-null state that is not pending is cast to the failed subtype, so a source
            // holding some other subtype throws ClassCastException here.
            TdApi.MessageSendingStateFailed messageSendingStateFailed =
                    (TdApi.MessageSendingStateFailed) message.sendingState;

            // The new failed state gets the same error code, error message, canRetry flag and
            // retryAfter as the source.
            clonedMessage.sendingState = new TdApi.MessageSendingStateFailed(messageSendingStateFailed.errorCode,
                    messageSendingStateFailed.errorMessage,
                    messageSendingStateFailed.canRetry,
                    messageSendingStateFailed.retryAfter);
        }
        // Only send-at-date carries data, so it is rebuilt with its sendDate; any other non-null
        // scheduling state becomes send-when-online. For example, a send-at-date state with
        // sendDate 1000 is copied as send-at-date with 1000.
        if (message.schedulingState == null) {
            clonedMessage.schedulingState = null;
        } else if (message.schedulingState.getConstructor() == TdApi.MessageSchedulingStateSendAtDate.CONSTRUCTOR) {
            clonedMessage.schedulingState = new TdApi.MessageSchedulingStateSendAtDate(
                    ((TdApi.MessageSchedulingStateSendAtDate) message.schedulingState).sendDate);
        } else {
            clonedMessage.schedulingState = new TdApi.MessageSchedulingStateSendWhenOnline();
        }
        clonedMessage.isOutgoing = message.isOutgoing;
        clonedMessage.canBeEdited = message.canBeEdited;
        clonedMessage.canBeForwarded = message.canBeForwarded;
        clonedMessage.canBeDeletedOnlyForSelf = message.canBeDeletedOnlyForSelf;
        clonedMessage.canBeDeletedForAllUsers = message.canBeDeletedForAllUsers;
        clonedMessage.isChannelPost = message.isChannelPost;
        clonedMessage.containsUnreadMention = message.containsUnreadMention;
        clonedMessage.date = message.date;
        clonedMessage.editDate = message.editDate;
        if (message.forwardInfo == null) {
            clonedMessage.forwardInfo = null;
        } else {
            // The forward info is rebuilt field by field, and its origin is read through
            // getConstructor, so a non-null forwardInfo needs a non-null origin.
            TdApi.MessageForwardInfo messageForwardInfo = new TdApi.MessageForwardInfo();
            messageForwardInfo.date = message.forwardInfo.date;
            messageForwardInfo.fromChatId = message.forwardInfo.fromChatId;
            messageForwardInfo.fromMessageId = message.forwardInfo.fromMessageId;
            // If the origin matches none of the three cases, messageForwardInfo.origin stays null.
            switch (message.forwardInfo.origin.getConstructor()) {
                case TdApi.MessageForwardOriginUser.CONSTRUCTOR:
                    messageForwardInfo.origin = new TdApi.MessageForwardOriginUser(
                            ((TdApi.MessageForwardOriginUser) message.forwardInfo.origin).senderUserId);
                    break;
                case TdApi.MessageForwardOriginHiddenUser.CONSTRUCTOR:
                    messageForwardInfo.origin = new TdApi.MessageForwardOriginHiddenUser(
                            ((TdApi.MessageForwardOriginHiddenUser) message.forwardInfo.origin).senderName);
                    break;
                case TdApi.MessageForwardOriginChannel.CONSTRUCTOR:
                    TdApi.MessageForwardOriginChannel forwardOriginChannel =
                            (TdApi.MessageForwardOriginChannel) message.forwardInfo.origin;

                    messageForwardInfo.origin = new TdApi.MessageForwardOriginChannel(forwardOriginChannel.chatId,
                            forwardOriginChannel.messageId,
                            forwardOriginChannel.authorSignature);
                    break;
            }
            clonedMessage.forwardInfo = messageForwardInfo;
        }
        clonedMessage.replyToMessageId = message.replyToMessageId;
        clonedMessage.ttl = message.ttl;
        clonedMessage.ttlExpiresIn = message.ttlExpiresIn;
        clonedMessage.viaBotUserId = message.viaBotUserId;
        clonedMessage.authorSignature = message.authorSignature;
        clonedMessage.views = message.views;
        clonedMessage.mediaAlbumId = message.mediaAlbumId;
        clonedMessage.restrictionReason = message.restrictionReason;
        // Content is set to null whatever the source holds; this is the one field the copy leaves
        // out.
        clonedMessage.content = null;
        if (message.replyMarkup == null) {
            clonedMessage.replyMarkup = null;
        } else {
            // A markup whose constructor matches none of the four cases leaves replyMarkup null.
            switch (message.replyMarkup.getConstructor()) {
                case TdApi.ReplyMarkupInlineKeyboard.CONSTRUCTOR:
                    // Array clone copies only the outer rows array, so the copy has its own list
                    // of rows, but each row array and its buttons are the same objects as in the
                    // source; changing a button through one message shows in the other.
                    clonedMessage.replyMarkup = new TdApi.ReplyMarkupInlineKeyboard(
                            ((TdApi.ReplyMarkupInlineKeyboard) message.replyMarkup).rows.clone());
                    break;
                case TdApi.ReplyMarkupShowKeyboard.CONSTRUCTOR:
                    TdApi.ReplyMarkupShowKeyboard markupShowKeyboard =
                            (TdApi.ReplyMarkupShowKeyboard) message.replyMarkup;

                    // Uses the same shallow copy of the rows as the inline keyboard, plus the
                    // resize, one-time and personal flags.
                    clonedMessage.replyMarkup = new TdApi.ReplyMarkupShowKeyboard(
                            markupShowKeyboard.rows.clone(),
                            markupShowKeyboard.resizeKeyboard,
                            markupShowKeyboard.oneTime,
                            markupShowKeyboard.isPersonal);
                    break;
                case TdApi.ReplyMarkupRemoveKeyboard.CONSTRUCTOR:
                    clonedMessage.replyMarkup = new TdApi.ReplyMarkupRemoveKeyboard(
                            ((TdApi.ReplyMarkupRemoveKeyboard) message.replyMarkup).isPersonal);
                    break;
                case TdApi.ReplyMarkupForceReply.CONSTRUCTOR:
                    clonedMessage.replyMarkup = new TdApi.ReplyMarkupForceReply(
                            ((TdApi.ReplyMarkupForceReply) message.replyMarkup).isPersonal);
                    break;
            }
        }

        // Each call returns a new Message. The source message is only read, never changed.
        return clonedMessage;
    }
}
