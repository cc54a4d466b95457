/*
 * Feeds posts from ChannelsPosts into a RecyclerView, with header rows first, then one row per
 * post, then footer rows. A row's view type is an index into a single delegate list built in that
 * same order, so creating, binding and recycling are all forwarded to the delegate at that index.
 * ChannelsPosts calls back through FeedDataDisplay to add, prepend or clear posts, and each of
 * these list changes runs on the UI thread together with its change notice. An instance must come
 * from newBuilder().build(), which fills the fields and registers the adapter.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.data.feed.ChannelsPosts;
import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.feed.FeedDataDisplay;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FeedPostItemAdapter extends RecyclerView.Adapter<BaseViewHolder> implements FeedDataDisplay {

    /**
     *  List of posts vs other holders
     */
    private List<Post> posts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set while attached and null otherwise; used to scroll to the top and to check whether the
     * first row is fully visible.
     */
    private RecyclerView recyclerView;

    /**
     * Indexed by view type: headers, then the default delegate, then content delegates, then
     * footers.
     */
    private List<AdapterDelegate> adapterDelegates;
    /**
     * Content delegates in registration order; view type headerSize + 1 + i belongs to entry i.
     */
    private List<AdapterContentDelegate> adapterContentDelegates;

    private int headerSize;
    private int footerSize;
    private int delegatesSize;
    private ChannelsPosts channelsPostsData;
    private ForwardDisplay forwardDisplay;

    /**
     * Registers for callbacks and copies the posts already held. It asks for more posts only when
     * there are none, and it always asks for new ones.
     */
    private void onCreate() {
        channelsPostsData.setFeedDataDisplay(this);
        posts.addAll(channelsPostsData.getPosts());

        if (posts.isEmpty())
            channelsPostsData.needMorePosts();

        channelsPostsData.needNewPosts();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapterDelegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Asks for more posts once the bound row is under 20 rows from the end; e.g. headerSize 0,
        // footerSize 1, 100 posts and position 82 give 100 - 81 = 19, so more are requested.
        if (!posts.isEmpty() && posts.size() - (position - headerSize - footerSize) < 20) {
            channelsPostsData.needMorePosts();
        }

        AdapterDelegate delegate = adapterDelegates.get(holder.getItemViewType());

        if (position >= headerSize && position < headerSize + posts.size()) {
            int bindPos = position - headerSize;
            delegate.onBindViewHolder(holder, posts.get(bindPos), forwardDisplay);
        } else {
            // Header and footer rows get no post and no forward display.
            delegate.onBindViewHolder(holder, null, null);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        AdapterDelegate delegate = adapterDelegates.get(holder.getItemViewType());
        delegate.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Holds the lock so the size check and the post lookup see the same list.
        synchronized (posts) {
            if (position < headerSize) {
                return position;
            } else if (position - headerSize >= posts.size()) {
                // Footer rows: the first footer, at position headerSize + posts.size(), maps to
                // headerSize + delegatesSize + 1, the slot after the content delegates; e.g. no
                // headers, two content delegates and ten posts put position 10 at 10 - 10 + 2 + 1
                // = 3.
                return position - posts.size() + delegatesSize + 1;
            } else for (int i = 0; i < adapterContentDelegates.size(); i++) {
                    // The first content delegate that accepts the post wins, so registration order
                    // settles overlaps.
                    if (adapterContentDelegates.get(i).isThisContentType(posts.get(position - headerSize))) {
                        return headerSize + 1 + i;
                    }
            }
            // default delegate sits right after the headers
            return headerSize;
        }
    }

    @Override
    public int getItemCount() {
        return headerSize + posts.size() + footerSize;
    }

    @Override
    public void addNewPosts(List<Post> posts) {
        App.runOnUiThread(() -> {
            synchronized (posts) {
                // The posts go in at list index headerSize and the same range is announced;
                // scrolling to row 0 then brings them into view when attached.
                this.posts.addAll(headerSize, posts);
                notifyItemRangeInserted(headerSize, posts.size());
                if (recyclerView != null)
                    recyclerView.scrollToPosition(0);
            }
        });
    }
    @Override
    public void addPosts(List<Post> posts) {
        App.runOnUiThread(() -> {
            synchronized (posts) {
                int lastPostsSize = this.posts.size();
                this.posts.addAll(posts);
                // When starting from an empty list, the whole data set is refreshed instead of a
                // range insert.
                if (lastPostsSize == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(headerSize + lastPostsSize, posts.size());
                    // The footer is rebound, so it shows whether the feed is now exhausted.
                    notifyItemRangeChanged(headerSize + this.posts.size(), footerSize);
                }
            }
        });
    }

    @Override
    public synchronized void notifyNewPosts() {
        // New posts are requested only while row 0 is fully visible, that is, while the user is at
        // the top; the layout manager must be a LinearLayoutManager or the cast fails.
        if (recyclerView != null && ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            channelsPostsData.needNewPosts();
        }
    }

    @Override
    public void notifyAllPostListGetting() {
        // Emptied on the UI thread with its notice, as the other list changes are.
        App.runOnUiThread(() -> {
            posts.clear();
            notifyDataSetChanged();
        });
    }

    public static AdapterBuilder newBuilder() {
        // The builder is an inner instance, so its setters and build write straight into this new
        // adapter.
        return (new FeedPostItemAdapter()).new AdapterBuilder();
    }

    public final class AdapterBuilder {

        private AdapterDelegate defaultAdapterDelegate;

        private final List<AdapterContentDelegate> adapterDelegates = new ArrayList<>();
        private final List<AdapterDelegate> headerAdapterDelegates = new ArrayList<>();
        private final List<AdapterDelegate> footerAdapterDelegates = new ArrayList<>();

        public AdapterBuilder() {

        }

        public AdapterBuilder setForwardDisplay(ForwardDisplay forwardDisplay) {
            FeedPostItemAdapter.this.forwardDisplay = forwardDisplay;
            return this;
        }

        public AdapterBuilder setChannelsPosts(ChannelsPosts channelsPosts) {
            FeedPostItemAdapter.this.channelsPostsData = channelsPosts;
            return this;
        }

        public AdapterBuilder addAdapterDelegate(AdapterContentDelegate adapterDelegate) {
            adapterDelegates.add(adapterDelegate);
            return this;
        }

        public AdapterBuilder addFooterAdapterDelegate(AdapterDelegate adapterDelegate) {
            footerAdapterDelegates.add(adapterDelegate);
            return this;
        }

        public FeedPostItemAdapter build() {
            // A content delegate, a ChannelsPosts and a forward display are all required; if any
            // is missing, build throws IllegalStateException.
            if (adapterDelegates.isEmpty())
                throw new IllegalStateException("No added delegates");
            if (channelsPostsData == null)
                throw new IllegalStateException("No channelsPosts");
            if (forwardDisplay == null)
                throw new IllegalStateException("No no forward display");

            // Posts that no content delegate accepts fall to this default delegate.
            if (defaultAdapterDelegate == null)
                defaultAdapterDelegate = new PostUnsopportedContentDelegator();

            final int delegatesCount = headerAdapterDelegates.size() + 1 + adapterDelegates.size() + footerAdapterDelegates.size();

            // creating delegates list
            FeedPostItemAdapter.this.adapterDelegates = Collections.synchronizedList(new ArrayList<>(delegatesCount));
            // The order of these additions fixes each view type; e.g. with no headers, the default
            // delegate is type 0 and content delegate i is type i + 1.
            FeedPostItemAdapter.this.adapterDelegates.addAll(headerAdapterDelegates);
            FeedPostItemAdapter.this.adapterDelegates.add(defaultAdapterDelegate);
            FeedPostItemAdapter.this.adapterDelegates.addAll(adapterDelegates);
            FeedPostItemAdapter.this.adapterDelegates.addAll(footerAdapterDelegates);

            FeedPostItemAdapter.this.adapterContentDelegates = Collections.synchronizedList(new ArrayList<>(adapterDelegates));

            FeedPostItemAdapter.this.headerSize = headerAdapterDelegates.size();
            FeedPostItemAdapter.this.footerSize = footerAdapterDelegates.size();
            FeedPostItemAdapter.this.delegatesSize = adapterDelegates.size();

            // Runs last, so callbacks from ChannelsPosts find the delegates and sizes already set.
            FeedPostItemAdapter.this.onCreate();

            return FeedPostItemAdapter.this;
        }
    }
}
