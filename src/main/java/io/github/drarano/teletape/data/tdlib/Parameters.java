package io.github.drarano.teletape.data.tdlib;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Contains Params class. Allows you to set/get some client parameters.
 */
public class Parameters {
    /**
     * Holds the builder's own Params object; isOnline travels inside it but is applied by a
     * separate request.
     */
    private Params params;

    /**
     * The reference is kept as given, so later setter calls on the same builder still change what
     * applyParams sends.
     */
    public Parameters(Params params) {
        this.params = params;
    }

    /**
     * Allow to change user online status.
     *
     * @param isOnline new status
     */
    public void applyOnlineUserStatus(boolean isOnline) {
        // Goes through the shared TDLib instance, so TDLib.createInstance must have run before
        // this is called.
        TelegramApi.sendFunc(new TdApi.SetOption("online", new TdApi.OptionValueBoolean(isOnline)));
    }

    /**
     * Apply parameters what have been set before to the TDLib client.
     */
    public void applyParams() {
        // isOnline is not a TdlibParameters field, so the full parameter set goes first and the
        // online status follows as its own option request.
        TelegramApi.sendFunc(new TdApi.SetTdlibParameters(params));
        applyOnlineUserStatus(params.isOnline);
    }

    /**
     * Create parameters for TDLib api functions calls.
     */
    public static class ParamsBuilder {
        private Params parameters;

        /**
         * Required parameters; all of them must be non-empty.
         */
        public ParamsBuilder(String systemLanguageCode, String deviceModel,
                             String systemVersion, String applicationVersion) {
            // A null argument fails here with NullPointerException from isEmpty; an empty one
            // fails with IllegalStateException.
            if (systemLanguageCode.isEmpty() || deviceModel.isEmpty()
                    || systemVersion.isEmpty() || applicationVersion.isEmpty()) {
                throw new IllegalStateException("All fields must be non-empty");
            }

            // Created only after validation, so a rejected call leaves no partly filled Params
            // behind.
            parameters = new Params();

            // The public setters are reused so the constructor and later calls store values the
            // same way.
            this.setSystemLanguageCode(systemLanguageCode);
            this.setDeviceModel(deviceModel);
            this.setSystemVersion(systemVersion);
            this.setApplicationVersion(applicationVersion);
        }

        /**
         * The path to the directory for the persistent database; if empty, the current working directory will be used.
         *
         * @param databaseDirectory path for the persistent database
         */
        public ParamsBuilder setDatabaseDirectory(String databaseDirectory) {
            parameters.databaseDirectory = databaseDirectory;
            return this;
        }

        /**
         * The path to the directory for storing files; if empty, databaseDirectory will be used.
         *
         * @param filesDirectory path to the directory for storing files
         */
        public ParamsBuilder setFilesDirectory(String filesDirectory) {
            parameters.filesDirectory = filesDirectory;
            return this;
        }

        /**
         * Pass true to keep cached files.
         *
         * @param useFileDatabase if cached files will be stored.
         */
        public ParamsBuilder setUseFileDatabase(boolean useFileDatabase) {
            parameters.useFileDatabase = useFileDatabase;
            return this;
        }

        /**
         * Pass true to keep information about chats.
         *
         * @param useChatInfoDatabase if information about chats will be stored
         */
        public ParamsBuilder setUseChatInfoDatabase(boolean useChatInfoDatabase) {
            parameters.useChatInfoDatabase = useChatInfoDatabase;
            return this;
        }

        /**
         * Pass true to keep the message history in the local database.
         *
         * @param useMessageDatabase if messages will be stored
         */
        public ParamsBuilder setUseMessageDatabase(boolean useMessageDatabase) {
            parameters.useMessageDatabase = useMessageDatabase;
            return this;
        }

        /**
         * Pass true to enable support for secret chats.
         *
         * @param useSecretChats if secret chats will be enabled
         */
        public ParamsBuilder setUseSecretChats(boolean useSecretChats) {
            parameters.useSecretChats = useSecretChats;
            return this;
        }

        /**
         * Application identifier for Telegram API access, which can be obtained at https://my.telegram.org.
         *
         * @param apiId application id
         */
        public ParamsBuilder setApiId(int apiId) {
            parameters.apiId = apiId;
            return this;
        }

        /**
         * Application identifier hash for Telegram API access, which can be obtained at https://my.telegram.org.
         *
         * @param apiHash application identifier hash for Telegram API access
         */
        public ParamsBuilder setApiHash(String apiHash) {
            parameters.apiHash = apiHash;
            return this;
        }

        /**
         * IETF language tag of the user's operating system language; must be non-empty.
         *
         * @param systemLanguageCode language code
         */
        public ParamsBuilder setSystemLanguageCode(String systemLanguageCode) {
            parameters.systemLanguageCode = systemLanguageCode;
            return this;
        }

        /**
         * Model of the device the application is being run on; must be non-empty.
         *
         * @param deviceModel model of the device
         */
        public ParamsBuilder setDeviceModel(String deviceModel) {
            parameters.deviceModel = deviceModel;
            return this;
        }

        /**
         * Version of the operating system the application is being run on; must be non-empty.
         *
         * @param systemVersion version of the operating system
         */
        public ParamsBuilder setSystemVersion(String systemVersion) {
            parameters.systemVersion = systemVersion;
            return this;
        }

        /**
         * Application version; must be non-empty.
         *
         * @param applicationVersion application version
         */
        public ParamsBuilder setApplicationVersion(String applicationVersion) {
            parameters.applicationVersion = applicationVersion;
            return this;
        }

        /**
         * Pass true to start using storage optimizer immediately.
         *
         * @param enableStorageOptimizer if storage optimizer will be started immediately
         */
        public ParamsBuilder setEnableStorageOptimizer(boolean enableStorageOptimizer) {
            parameters.enableStorageOptimizer = enableStorageOptimizer;
            return this;
        }

        /**
         * Pass true to ignore original file names for downloaded files.
         * Otherwise, downloaded files will be saved under names as close as possible to the original name.
         *
         * @param ignoreFileNames if original file names will be ignored
         */
        public ParamsBuilder setIgnoreFileNames(boolean ignoreFileNames) {
            parameters.ignoreFileNames = ignoreFileNames;
            return this;
        }

        /**
         * Sets user online status to this app
         * @param isOnline status
         */
        public ParamsBuilder setOnline(boolean isOnline) {
            parameters.isOnline = isOnline;
            return this;
        }


        /**
         * Return result parameters.
         *
         * @return params for TDLib calls
         */
        public Params build() {
            // Returns the same instance on every call, not a copy, so one builder yields one
            // shared Params.
            return parameters;
        }
    }


    /**
     * Extends TdlibParameters so it can be passed straight to SetTdlibParameters while also
     * carrying isOnline.
     */
    public static class Params extends TdApi.TdlibParameters {
        /**
         * Private, yet readable from Parameters because both live in the same outer class.
         */
        private boolean isOnline;

        /**
         * Private so that a Params is only obtained through ParamsBuilder, which checks the
         * required fields.
         */
        private Params() {
        }
    }
}
