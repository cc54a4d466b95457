/*
 * Builds one date-ordered feed ("tape") from many channels. Fetched history arrives from each
 * ChannelMessages into oldPosts, newest first. When no channel is active any more, up to
 * getMessagesCount of those posts are moved to the end of posts and sent to the display. Live
 * posts wait in newPosts and join the head of posts only when needNewPosts runs.
 * Constructor-registered TDLib handlers route edit, content, view and delete updates to the holder
 * for the chat. Holders move between active, inactive and exhausted sets. Three ReentrantLocks,
 * each held by its own worker thread and tested with isLocked, keep fetch starts, moves and
 * new-post merges from overlapping.
 */
package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.data.tdlib.TDLibEventHandler;
import io.github.drarano.teletape.ui.feed.FeedDataDisplay;
import io.github.drarano.teletape.ui.feed.FeedDisplay;
import io.github.drarano.teletape.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.drinkless.td.libcore.telegram.TdApi;

public class FeedData implements ChannelsPosts {

    private FeedDataDisplay feedDataDisplay;
    private FeedDisplay feedDisplay;

    /**
     * The tape as shown. newPosts holds live posts waiting to be merged, and oldPosts holds
     * fetched history waiting to be moved. Both are kept sorted newest first.
     */
    private final List<Post> posts = Collections.synchronizedList(new LinkedList<>());
    private final List<Post> newPosts = Collections.synchronizedList(new LinkedList<>());
    private final List<Post> oldPosts = Collections.synchronizedList(new LinkedList<>());
    private final Set<ChannelMessages> allChannelMessagesList
            = Collections.synchronizedSet(new HashSet<>());

    /**
     * Built from sets that are still empty at this point, so this set and the next two all start
     * empty.
     */
    private final Set<ChannelMessages> activeChannelMessagesLists
            = Collections.synchronizedSet(new HashSet<>(allChannelMessagesList));
    private final Set<ChannelMessages> inactiveChannelMessagesLists
            = Collections.synchronizedSet(new HashSet<>(activeChannelMessagesLists.size()));
    private final Set<ChannelMessages> exhaustedChannelMessagesLists
            = Collections.synchronizedSet(new HashSet<>(activeChannelMessagesLists.size()));

    /**
     * getMessagesCount is the batch size, 30 for the first fill and 100 afterwards.
     * limitByOneRequest is each channel's share of it.
     */
    private int getMessagesCount;
    private int limitByOneRequest;

    private ReentrantLock preparePostsListThreadLocker = new ReentrantLock();
    private ReentrantLock startGettingThreadLocker = new ReentrantLock();
    private ReentrantLock startGettingNewThreadLocker = new ReentrantLock();

    /**
     * True while channels should keep fetching. addPost clears it once a full batch is prepared.
     */
    private boolean isNeedPosts = true;
    private final Object isNeedPostsLock = new Object();

    private final PostContentMergeConfig postContentMergeConfig = new PostContentMergeConfig();

    public FeedData() {
        TDLibEventHandler eventHandler = TDLib.getInstance().getEventHandler();
        eventHandler.setLibEventHandler(TdApi.UpdateNewMessage.CONSTRUCTOR,
                (object) -> {TdApi.UpdateNewMessage updateNewMessage =
                        (TdApi.UpdateNewMessage) object;
                    newMessage(updateNewMessage.message);
                });
        eventHandler.setLibEventHandler(TdApi.UpdateMessageEdited.CONSTRUCTOR,
                (object) -> {TdApi.UpdateMessageEdited updateMessageEdited =
                        (TdApi.UpdateMessageEdited) object;
                    updateMessage(updateMessageEdited.chatId, updateMessageEdited.messageId,
                            updateMessageEdited.editDate, updateMessageEdited.replyMarkup);
                });
        eventHandler.setLibEventHandler(TdApi.UpdateMessageContent.CONSTRUCTOR,
                (object) -> {TdApi.UpdateMessageContent updateMessageContent =
                        (TdApi.UpdateMessageContent) object;
                    updateMessageContent(updateMessageContent.chatId, updateMessageContent.messageId,
                            updateMessageContent.newContent);
                });
        eventHandler.setLibEventHandler(TdApi.UpdateMessageViews.CONSTRUCTOR,
                (object) -> {TdApi.UpdateMessageViews updateMessageViews =
                        (TdApi.UpdateMessageViews) object;
                    updateMessageViews(updateMessageViews.chatId, updateMessageViews.messageId,
                            updateMessageViews.views);
                });
        eventHandler.setLibEventHandler(TdApi.UpdateDeleteMessages.CONSTRUCTOR,
                (object) -> {TdApi.UpdateDeleteMessages updateDeleteMessages =
                        (TdApi.UpdateDeleteMessages) object;
                    updateMessageIsDeleted(updateDeleteMessages.chatId, updateDeleteMessages.messageIds,
                            updateDeleteMessages.isPermanent);
                });
    }

    /**
     * A fetch round starts only when no channel is still fetching and no start or move thread
     * runs. Otherwise the call does nothing.
     */
    @Override
    public synchronized  void needMorePosts() {
        if (activeChannelMessagesLists.isEmpty() && !preparePostsListThreadLocker.isLocked()
                && !startGettingThreadLocker.isLocked()) {
            startGettingPosts();
        }
    }

    private void startGettingPosts() {
        new Thread(() -> {
            startGettingThreadLocker.lock();
            try {
                startGettingFromAllChannelMessages();
            } catch (Exception ignored) { }
            finally {
                startGettingThreadLocker.unlock();

                // The lock is released before this test because movePreparedPostsToPostList
                // refuses to start while it is held. If no channel became active, no callback
                // would ever trigger the move, so it is started here.
                if (activeChannelMessagesLists.isEmpty()) {
                    movePreparedPostsToPostList();
                }
            }

        }).start();
    }

    private void startGettingFromAllChannelMessages() {
        synchronized (isNeedPostsLock) {
            isNeedPosts = true;
        }
        // Works on a snapshot of the inactive set, which is emptied so parked channels are not
        // started twice.
        Set<ChannelMessages> inactiveChannelMessagesMutable =
                new HashSet<>(inactiveChannelMessagesLists);
        inactiveChannelMessagesLists.clear();

        int lastPostDate = getLastPostDate();

        if (posts.isEmpty()) {
            getMessagesCount = 30;
        } else {
            getMessagesCount = 100;
        }

        // 100 posts over 3 channels gives ceil(33.33) = 34 per channel, and 30 over 7 gives 5.
        // With no inactive channels, the float division yields Infinity and the cast yields
        // Integer.MAX_VALUE, but the loop then runs no times.
        limitByOneRequest = (int) Math.ceil((float) getMessagesCount / inactiveChannelMessagesMutable.size());

        for (ChannelMessages channelMessages : inactiveChannelMessagesMutable) {
            // Added to the active set before starting, so a stop callback that arrives during
            // startGetting finds it there to remove.
            activeChannelMessagesLists.add(channelMessages);
            channelMessages.startGetting(lastPostDate, limitByOneRequest);
        }
    }

    @Override
    public synchronized void needNewPosts() {
        // Ignored while a merge thread already holds the lock.
        if (! startGettingNewThreadLocker.isLocked()) {
        new Thread(() -> {
            startGettingNewThreadLocker.lock();
            if (preparePostsListThreadLocker.isLocked()) {
                // Waits for the running move to end. Its own lock is let go meanwhile, so a move
                // that waits for this thread (below) can go on.
                startGettingNewThreadLocker.unlock();
                preparePostsListThreadLocker.lock();
                preparePostsListThreadLocker.unlock();
                startGettingNewThreadLocker.lock();
            }

            // The merge runs with the lock held, so a move thread that starts now waits for it
            // first.
            try {
                startGettingNewPosts();
            } catch (Exception e) {
                SystemUtils.Logger.e("TapeData", e.getMessage());
            }
            finally {
                startGettingNewThreadLocker.unlock();
            }
        }).start();}
    }

    private void startGettingNewPosts() {
        // The posts are marked as in the tape so that ChannelMessages no longer merges messages
        // into them. They are then prepended to posts in their date order, and a copy goes to the
        // display because the list is cleared next.
        synchronized (newPosts) {
            newPosts.forEach(p -> {p.setInTape(true);});
            posts.addAll(0, newPosts);
            feedDataDisplay.addNewPosts(new ArrayList<Post>(newPosts));
            newPosts.clear();
        }
    }

    public void newMessage(TdApi.Message message) {
        // Only channel posts are taken, and each goes to the first holder with a matching chat id.
        if (! message.isChannelPost) return;

        for (ChannelMessages channelMessages : allChannelMessagesList) {
            if (channelMessages.getChatId() == message.chatId) {
                channelMessages.addNewMessage(message);
                break;
            }
        }
    }

    public void updateMessage(long chatId, long messageId, int editDate, TdApi.ReplyMarkup replyMarkup) {
        for (ChannelMessages channelMessages : allChannelMessagesList) {
            if (channelMessages.getChatId() == chatId) {
                // The edit update carries only ids here, so the holder re-fetches the whole
                // message.
                channelMessages.updateEditedMessage(messageId);
                break;
            }
        }
    }

    public void updateMessageContent(long chatId, long messageId, TdApi.MessageContent newContent) {
        for (ChannelMessages channelMessages : allChannelMessagesList) {
            if (channelMessages.getChatId() == chatId) {
                channelMessages.updateMessageContent(messageId, newContent);
                break;
            }
        }
    }

    public void updateMessageViews(long chatId, long messageId, int views) {
        for (ChannelMessages channelMessages : allChannelMessagesList) {
            if (channelMessages.getChatId() == chatId) {
                channelMessages.updateMessageViews(messageId, views);
                break;
            }
        }
    }

    public void updateMessageIsDeleted(long chatId, long[] messageIds, boolean isPermanent) {
        for (ChannelMessages channelMessages : allChannelMessagesList) {
            if (channelMessages.getChatId() == chatId) {
                channelMessages.updateMessageIsDeleted(messageIds, isPermanent);
                break;
            }
        }
    }

    /**
     * Inserts so that newPosts stays sorted by date, newest first, with a tie placed before the
     * existing post. For dates [50, 40, 30] and a new 45, neither end test holds, so the iterator
     * passes 50, stops at 40, steps back and inserts, giving [50, 45, 40, 30].
     */
    @Override
    public void addNewPost(Post post) {
        int addPostDate = post.getDate();
        // The display is notified only when the list goes from empty to non-empty, once per
        // pending batch.
        if (newPosts.isEmpty()) {
            newPosts.add(post);
            notifyTapeDataDisplayNewPosts();
        } else synchronized (newPosts) {
            if (addPostDate >= newPosts.get(0).getDate()) {
                newPosts.add(0, post);
            } else if (addPostDate <= newPosts.get(newPosts.size() - 1).getDate()) {
                newPosts.add(post);
            } else {
                ListIterator<Post> iterator = newPosts.listIterator();
                while (iterator.hasNext()) {
                    if (addPostDate >= iterator.next().getDate()) {
                        iterator.previous();
                        iterator.add(post);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void addPost(Post post) {
        int addPostDate = post.getDate();

        // Uses the same newest-first insertion as addNewPost, but for fetched history.
        synchronized (oldPosts) {
            if (oldPosts.isEmpty()) {
                oldPosts.add(post);
            } else if (addPostDate >= oldPosts.get(0).getDate()) {
                oldPosts.add(0, post);
            } else if (addPostDate <= oldPosts.get(oldPosts.size() - 1).getDate()) {
                oldPosts.add(post);
            } else {
                ListIterator<Post> iterator = oldPosts.listIterator();
                while (iterator.hasNext()) {
                    if (addPostDate >= iterator.next().getDate()) {
                        iterator.previous();
                        iterator.add(post);
                        break;
                    }
                }
            }

            // Once a full batch is prepared, fetching is told to stop. The flag is checked again
            // under its lock so stopGettingPosts runs only while it is still set.
            if (oldPosts.size() >= getMessagesCount && isNeedPosts) {
                synchronized (isNeedPostsLock) {
                    if (isNeedPosts) {
                        stopGettingPosts();
                    }
                }
            }
        }
    }

    @Override
    public void moveChannelMessagesToInactive(ChannelMessages channelMessages, boolean forceStop) {
        // While posts are still needed and the stop is not forced, the channel is asked at once
        // for its next chunk before the current last post date. Otherwise it is parked, and the
        // last channel to park starts the move.
        synchronized (isNeedPostsLock) {
            if (isNeedPosts && !forceStop) {
                channelMessages.startGetting(getLastPostDate(), limitByOneRequest);
            } else {
                inactiveChannelMessagesLists.add(channelMessages);
                activeChannelMessagesLists.remove(channelMessages);
                if (activeChannelMessagesLists.isEmpty()) {
                    movePreparedPostsToPostList();
                }
            }
        }
    }

    @Override
    public void moveChannelMessagesToExhausted(ChannelMessages channelMessages) {
        // Exhausted holders are never restarted, because startGettingFromAllChannelMessages reads
        // only the inactive set.
        exhaustedChannelMessagesLists.add(channelMessages);
        activeChannelMessagesLists.remove(channelMessages);

        if (activeChannelMessagesLists.isEmpty()) {
            movePreparedPostsToPostList();
        }
    }

    private void movePreparedPostsToPostList() {
        // Skipped when a move is already running, or while a fetch start may still be adding
        // channels to the active set.
        if (!preparePostsListThreadLocker.isLocked() && !startGettingThreadLocker.isLocked()) {
            new Thread(() -> {
                preparePostsListThreadLocker.lock();
                if (startGettingNewThreadLocker.isLocked()) {
                    // Waits until the merge of new posts has ended.
                    startGettingNewThreadLocker.lock();
                    startGettingNewThreadLocker.unlock();
                }
                try {
                    startMovingPreparedPosts();
                } catch (Exception e) {
                    SystemUtils.Logger.e("TapeData", e.getMessage());
                }
                finally {
                    preparePostsListThreadLocker.unlock();
                }
            }).start();
        }
    }

    /**
     * Both lists are held so that the tape and the prepared posts change together.
     */
    private void startMovingPreparedPosts() {
        synchronized (oldPosts) {
            synchronized (posts) {
                int preparedPostsCount = oldPosts.size();
                // With a batch size of 100, 130 prepared posts moves 100 and leaves 30 for the
                // next round. 20 prepared moves all 20, and 0 returns without doing anything.
                if (preparedPostsCount >= getMessagesCount) {
                    preparedPostsCount = getMessagesCount;
                } else if (preparedPostsCount == 0) {
                    return;
                }
                // Clearing the subList view removes the copied posts from the head of oldPosts.
                List<Post> oldSortedPosts = oldPosts.subList(0, preparedPostsCount);
                List<Post> newOldPosts = new ArrayList<>(oldSortedPosts);
                oldSortedPosts.clear();

                newOldPosts.forEach(p -> {p.setInTape(true);});
                // History goes to the end of the tape, since these posts are older than everything
                // already shown.
                posts.addAll(newOldPosts);

                sendPosts(newOldPosts);
            }
        }
    }

    private void sendPosts(List<Post> newOldPosts) {
        // Before a display is set, the posts still enter posts but nothing is sent.
        if (feedDataDisplay != null)
        feedDataDisplay.addPosts(newOldPosts);
    }

    private void notifyTapeDataDisplayNewPosts() {
        if (feedDataDisplay != null)
        feedDataDisplay.notifyNewPosts();
    }

    @Override
    public void displayFeed() {
        if (feedDisplay != null)
        feedDisplay.displayFeed();
    }

    @Override
    public void setFeedDisplay(FeedDisplay feedDisplay) {
        this.feedDisplay = feedDisplay;
    }

    @Override
    public void setFeedDataDisplay(FeedDataDisplay feedDataDisplay) {
        this.feedDataDisplay = feedDataDisplay;
    }

    @Override
    public PostContentMergeConfig getPostContentMergeConfig() {
        return postContentMergeConfig;
    }

    @Override
    public synchronized List<Post> getPosts() {
        return posts;
    }

    @Override
    public boolean isHaveNewPosts() {
        return !newPosts.isEmpty();
    }

    /**
     * True only when every holder is exhausted and at least one exists. An empty channel list
     * gives false.
     */
    @Override
    public boolean isExhaustedTape() {
        return (activeChannelMessagesLists.isEmpty()
                && inactiveChannelMessagesLists.isEmpty()
                && !exhaustedChannelMessagesLists.isEmpty());
    }

    /**
     * Written without isNeedPostsLock, and its one caller in addPost already holds that lock.
     */
    private void stopGettingPosts() {
        isNeedPosts = false;
    }

    @Override
    public void updateChannelsList(List<Channel> channels) {
        // Runs in a new thread. It tells the display that a full reload is coming, wipes all
        // state, makes one holder per channel, parks them all as inactive, then starts a fetch
        // round.
        new Thread(() -> {

            if (feedDataDisplay != null) {
                feedDataDisplay.notifyAllPostListGetting();
            }

            resetTapeData();

            List<ChannelMessages> channelMessages = channels.stream()
                    .map(c -> new ChannelMessages(this, c))
                    .collect(Collectors.toList());

            allChannelMessagesList.addAll(channelMessages);
            inactiveChannelMessagesLists.addAll(channelMessages);

            startGettingPosts();
        }).start();
    }

    private void resetTapeData() {
        // The flag is cleared first, so stop callbacks that arrive during the reset park their
        // channels rather than restart them.
        synchronized (isNeedPostsLock) {
            isNeedPosts = false;
        }

        allChannelMessagesList.clear();

        activeChannelMessagesLists.clear();
        inactiveChannelMessagesLists.clear();
        exhaustedChannelMessagesLists.clear();

        oldPosts.clear();
        posts.clear();
        newPosts.clear();

        isNeedPosts = true;
    }

    @Override
    public boolean isNeedPosts() {
        synchronized (isNeedPostsLock) {
            return isNeedPosts;
        }
    }

    @Override
    public int getLastPostDate() {
        // Gives the date of the post that would end the next batch. With a count of 100, 130
        // prepared gives index 99 and 20 prepared gives index 19. oldPosts is held, so a move
        // cannot trim it between the size and the read.
        synchronized (oldPosts) {
            int postsSize = oldPosts.size();
            // With no prepared posts, the oldest post in the tape marks the point, and -1 is
            // returned when there are no posts at all.
            if (postsSize == 0) {
                if (!posts.isEmpty()) {
                    return posts.get(posts.size() - 1).getLastMessageDate();
                } else {
                    return -1;
                }
            }

            int lastPostArrayId = getMessagesCount;
            if (postsSize < lastPostArrayId) {
                lastPostArrayId = postsSize - 1;
            } else {
                lastPostArrayId--;
            }
            return oldPosts.get(lastPostArrayId).getLastMessageDate();
        }
    }
}
