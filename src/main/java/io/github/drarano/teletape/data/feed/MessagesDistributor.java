package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.tdlib.util.content.ApiMessage;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Pages backwards through a channel's history, merging messages into posts until the post list is
 * filled or the history runs out.
 */
public final class MessagesDistributor implements MessagesGetter {
    /*list of channel messages*/
    private final ChannelMessages channelMessages;
    /*list of channel's posts*/
    private final ChannelsPosts channelsPosts;

    private final long chatId;
    private int offset = 0;
    private long lastMessageId = 0;
    private int lastMessageDate = 0;
    private int messagesLimit = 1;

    public MessagesDistributor(ChannelMessages channelMessages) {
        this.channelMessages = channelMessages;
        channelsPosts = channelMessages.getChannelsPosts();
        chatId = channelMessages.getChatId();
    }

    /**
     * Each page requests the next one from the last processed message, so one startGetting call
     * keeps running until a stop condition is met.
     */
    private final Client.ResultHandler messageProcessor = new Client.ResultHandler() {
        @Override
        public void onResult(TdApi.Object object) {
            // Any other result (an error) ends the paging and parks the channel, so the feed is
            // told and a later round asks again.
            if(object.getConstructor() == TdApi.Messages.CONSTRUCTOR) {
                TdApi.Message[] msgs = ((TdApi.Messages) object).messages;

                /*iterating for the message array, which may be zero-length*/
                for(TdApi.Message msg : msgs) {
                    /*checks for merging of particular messages*/
                    if (channelMessages.isMergebleWithLastPost(msg)) {
                        channelMessages.addMessageInPost(msg);

                        /*save the identifier for reiteration from this message*/
                        lastMessageId = msg.id;
                        /*save date too to compare with lastPostListDate*/
                        lastMessageDate = msg.date;
                    } else {
                        // Once no more posts are needed, a message no newer than the last post
                        // means later pages are older still, so paging stops without a further
                        // request.
                        if(!channelsPosts.isNeedPosts() && msg.date <= channelsPosts.getLastPostDate()) {
                            /*it's needed because the specified date shows that the post list has been filled
                             * enough and further posting is useless*/
                            channelMessages.stopGetting(true);
                            return;
                        } else {
                            channelMessages.addPost(msg);

                            /*save the identifier for reiteration from this message*/
                            lastMessageId = msg.id;

                            /*save date too to compare with lastPostListDate*/
                            lastMessageDate = msg.date;
                        }
                    }

                }

                // An empty page is the only end signal here; offset stays 0 and messagesLimit is
                // the limit of the latest startGetting call.
                if(msgs.length > 0) {
                    /* request the next page starting from the last processed message */
                    ApiMessage.getMessages(
                            chatId,
                            lastMessageId,
                            offset,
                            messagesLimit,
                            false,
                            this
                    );
                } else {
                    /*there is no more messages, so stop getting*/
                    channelMessages.exhausted();
                }
            } else {
                channelMessages.stopGetting(true);
            }
        }
    };

    @Override
    public synchronized void startGetting(int lastPostListDate, int limit) {
        messagesLimit = limit;

        /*getting stops once 'lastMessageDate' is older than the actual post date*/
        if( lastMessageDate == 0 || lastPostListDate <= lastMessageDate ) {
            /*the next page is requested from the last processed message,
             * lastMessageId and lastMessageDate are updated while processing*/

            ApiMessage.getMessages(
                    chatId,
                    lastMessageId,
                    offset,
                    limit,
                    false,
                    messageProcessor
            );
        } else {
            channelMessages.stopGetting(true);
        }
    }
}
