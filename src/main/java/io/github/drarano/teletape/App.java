/*
 * Application subclass that holds process-wide statics (context, a main-thread handler and the
 * channel and feed data holders) and answers the TDLib lifecycle callbacks. onCreate builds the
 * locale-dependent formatters and then passes itself to TDLib.createInstance. When parameters are
 * requested, onWaitParams builds and applies them. onReady builds the data graph FeedData, then
 * ChannelsData, then ChatListDistributor, and starts fetching chats. onClosed clears the
 * distributor and recreates the client. The static data getters return null until onReady has run
 * at least once, so callers must not use them before then.
 */
package io.github.drarano.teletape;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import io.github.drarano.teletape.data.channels.ChannelsData;
import io.github.drarano.teletape.data.channels.ChannelsLists;
import io.github.drarano.teletape.data.chats.ChatListDistributor;
import io.github.drarano.teletape.data.feed.ChannelsPosts;
import io.github.drarano.teletape.data.feed.FeedData;
import io.github.drarano.teletape.data.tdlib.Parameters;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.data.tdlib.TDLibLifecycle;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.util.SystemUtils.Logger;
import io.github.drarano.teletape.util.TimeUtils;

public final class App extends Application implements TDLibLifecycle.LifecycleListener {

    /**
     * Bound to the main looper, so anything passed to runOnUiThread runs on the main thread
     * whichever thread calls it.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    private static App instance;
    private static Context context;
    private static ChatListDistributor chatListDistributor;
    private static ChannelsData channelsData;
    private static FeedData tapeData;

    /**
     * Android creates one Application per process, so storing it here lets getInstance work even
     * before onCreate.
     */
    public App() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // createUtils and the static helpers read this context, so it has to be set here; Android
        // calls attachBaseContext before onCreate.
        context = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createUtils();
        TDLib.createInstance(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilt so that the day words, month names and highlight colour follow the new locale or
        // configuration.
        createUtils();
    }

    /**
     * Recreates the TimeUtils and PostUtils singletons from resources; TimeUtils gets only the
     * language code of the first locale (for example "en"), not the full tag.
     */
    private void createUtils() {
        String today = getResources().getString(R.string.day_today);
        String yesterday = getResources().getString(R.string.day_yesterday);
        String in = getResources().getString(R.string.day_in);
        String[] months = getResources().getStringArray(R.array.months);
        TimeUtils.createInstance(context.getResources().getConfiguration().getLocales()
                .get(0).getLanguage(), today, yesterday, in, months);
        PostUtils.createInstance(getColor(R.color.colorTextHighlight));
    }

    @Override
    public void onWaitParams() {
        String deviceModel = "unknown";
        String systemVersion = "unknown";
        // If reading the Build fields throws, both values stay "unknown"; the manufacturer and
        // model are joined with no separator between them.
        try {
            deviceModel = Build.MANUFACTURER + Build.MODEL;
            systemVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.w("App", "Trouble with getting device model / system version");
        }
        // Uses the full language tag of the first locale (for example "en-US"), unlike
        // createUtils, which passes only the language code.
        Parameters.ParamsBuilder builder = new Parameters.ParamsBuilder(getContext().getResources()
                .getConfiguration().getLocales().get(0).toLanguageTag(), deviceModel,
                systemVersion, "0.0.8-alpha");
        // The TDLib database lives in internal app storage, while downloaded files go under the
        // external cache directory.
        builder.setDatabaseDirectory(getContext().getFilesDir().getAbsolutePath());
        builder.setFilesDirectory(getContext().getExternalCacheDir().getAbsolutePath());
        builder.setUseFileDatabase(true);
        builder.setUseChatInfoDatabase(true);
        builder.setUseMessageDatabase(true);
        builder.setUseSecretChats(false);
        // Telegram API credentials
        builder.setApiId(0);
        builder.setApiHash("YOUR_API_HASH");
        builder.setEnableStorageOptimizer(true);
        builder.setIgnoreFileNames(false);
        builder.setOnline(false);
        Parameters.Params params = builder.build();
        Parameters parameters = new Parameters(params);
        parameters.applyParams();
    }

    @Override
    public void onWaitEncryptionKey() {

    }

    @Override
    public void onReady() {
        initData();
    }

    @Override
    public void onClosed() {
        // The distributor is cleared before the client is recreated, so no stale chats are kept
        // into the next session.
        chatListDistributor.clear();
        TDLib.getInstance().recreateClient();
    }

    /**
     * Order matters: ChannelsData needs the FeedData as its ChannelsPosts, the distributor needs
     * ChannelsData, and the full-list observer is registered before startGetting so that no state
     * change is missed. Each onReady replaces the static instances with new ones.
     */
    private void initData() {
        tapeData = new FeedData();
        channelsData = new ChannelsData(tapeData);
        chatListDistributor = new ChatListDistributor(channelsData);
        chatListDistributor.setHaveFullChatListStateObserver(channelsData);
        chatListDistributor.startGetting();
    }

    public static void runOnUiThread(Runnable action) {
        uiHandler.post(action);
    }

    public static SharedPreferences getSharedPreferences(String tag) {
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    public static App getInstance() {
        return instance;
    }


    public static ChatListDistributor getChatList() {
        return chatListDistributor;
    }

    public static ChannelsLists getChannelsLists() {
        return channelsData;
    }

    public static ChannelsPosts getChannelsPosts() {
        return tapeData;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * NEW_TASK is required because the start comes from the application context rather than an
     * activity. If no activity can handle the intent, a long toast is shown instead of letting the
     * exception escape.
     */
    public static void startActivityForIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(App.getContext(), R.string.info_no_activity_for_intent,
                    Toast.LENGTH_LONG).show();
        }
    }

}
