// Stand-in for TDLib 1.6.0's generated Java API class TdApi (package org.drinkless.td.libcore.telegram), because
// the Android TDLib build is on no registry. It holds only the classes, fields and constructor forms that the app
// and the stand-in account server (AccountServer) use, shaped as TDLib 1.6.0's generator shapes them: class and
// field names, field order and CONSTRUCTOR ids follow td_api.tl of TDLib 1.6.0. No native code.
package org.drinkless.td.libcore.telegram;

/**
 * Plain data classes mirror TDLib's API objects. Each concrete class holds public fields, a
 * no-argument constructor, sometimes a constructor over all its fields, and a CONSTRUCTOR id that
 * getConstructor returns, so callers can switch on the id to tell types apart. Requests extend
 * Function, and every other type extends Object, either directly or through an abstract family
 * base such as AuthorizationState, MessageContent or Update.
 */
public class TdApi {
    /**
     * TDLib's Object also declares a native toString that prints every field. Here toString is
     * java.lang.Object's default, so logged objects show only the class name and hash.
     */
    public abstract static class Object {
        public abstract int getConstructor();
    }

    public abstract static class Function extends Object {
    }

    public abstract static class AuthenticationCodeType extends Object { }

    public static class AuthenticationCodeTypeTelegramMessage extends AuthenticationCodeType {
        public int length;
        public AuthenticationCodeTypeTelegramMessage() { }
        public AuthenticationCodeTypeTelegramMessage(int length) { this.length = length; }
        public static final int CONSTRUCTOR = 2079628074;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthenticationCodeTypeSms extends AuthenticationCodeType {
        public int length;
        /**
         * TDLib also gives this class a constructor taking the length. Here only the no-argument
         * form exists, so length must be set on the field.
         */
        public AuthenticationCodeTypeSms() { }
        public static final int CONSTRUCTOR = 962650760;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthenticationCodeTypeCall extends AuthenticationCodeType {
        public int length;
        /**
         * As with the SMS type, TDLib's constructor taking the length is absent here, so only the
         * no-argument form can be called.
         */
        public AuthenticationCodeTypeCall() { }
        public static final int CONSTRUCTOR = 1636265063;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthenticationCodeInfo extends Object {
        public String phoneNumber;
        public AuthenticationCodeType type;
        public AuthenticationCodeType nextType;
        public int timeout;
        public AuthenticationCodeInfo() { }
        public AuthenticationCodeInfo(String phoneNumber, AuthenticationCodeType type, AuthenticationCodeType nextType, int timeout) {
            this.phoneNumber = phoneNumber;
            this.type = type;
            this.nextType = nextType;
            this.timeout = timeout;
        }
        public static final int CONSTRUCTOR = -860345416;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class AuthorizationState extends Object { }

    public static class AuthorizationStateWaitTdlibParameters extends AuthorizationState {
        public AuthorizationStateWaitTdlibParameters() { }
        public static final int CONSTRUCTOR = 904720988;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateWaitEncryptionKey extends AuthorizationState {
        public boolean isEncrypted;
        public AuthorizationStateWaitEncryptionKey() { }
        public AuthorizationStateWaitEncryptionKey(boolean isEncrypted) { this.isEncrypted = isEncrypted; }
        public static final int CONSTRUCTOR = 612103496;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateWaitPhoneNumber extends AuthorizationState {
        public AuthorizationStateWaitPhoneNumber() { }
        public static final int CONSTRUCTOR = 306402531;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateWaitCode extends AuthorizationState {
        public AuthenticationCodeInfo codeInfo;
        public AuthorizationStateWaitCode() { }
        public AuthorizationStateWaitCode(AuthenticationCodeInfo codeInfo) { this.codeInfo = codeInfo; }
        public static final int CONSTRUCTOR = 52643073;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateWaitPassword extends AuthorizationState {
        public String passwordHint;
        public boolean hasRecoveryEmailAddress;
        public String recoveryEmailAddressPattern;
        public AuthorizationStateWaitPassword() { }
        public AuthorizationStateWaitPassword(String passwordHint, boolean hasRecoveryEmailAddress, String recoveryEmailAddressPattern) {
            this.passwordHint = passwordHint;
            this.hasRecoveryEmailAddress = hasRecoveryEmailAddress;
            this.recoveryEmailAddressPattern = recoveryEmailAddressPattern;
        }
        public static final int CONSTRUCTOR = 187548796;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateReady extends AuthorizationState {
        public AuthorizationStateReady() { }
        public static final int CONSTRUCTOR = -1834871737;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateLoggingOut extends AuthorizationState {
        public AuthorizationStateLoggingOut() { }
        public static final int CONSTRUCTOR = 154449270;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateClosing extends AuthorizationState {
        public AuthorizationStateClosing() { }
        public static final int CONSTRUCTOR = 445855311;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class AuthorizationStateClosed extends AuthorizationState {
        public AuthorizationStateClosed() { }
        public static final int CONSTRUCTOR = 1526047584;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Animation extends Object {
        public int width;
        public int height;
        public Minithumbnail minithumbnail;
        public PhotoSize thumbnail;
        public File animation;
        public Animation() { }
        public static final int CONSTRUCTOR = -1629245379;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class BasicGroupFullInfo extends Object {
        public String inviteLink;
        public BasicGroupFullInfo() { }
        public static final int CONSTRUCTOR = 161500149;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Chat extends Object {
        public long id;
        public ChatType type;
        public ChatList chatList;
        public String title;
        public ChatPhoto photo;
        public ChatPermissions permissions;
        public long order;
        public boolean isSponsored;
        /**
         * TDLib's Chat has many more fields and a constructor over all of them. Here only the
         * no-argument constructor exists, so each field shown must be assigned one by one.
         */
        public Chat() { }
        public static final int CONSTRUCTOR = -861487386;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class ChatList extends Object { }

    public static class ChatListMain extends ChatList {
        public ChatListMain() { }
        public static final int CONSTRUCTOR = -400991316;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ChatListArchive extends ChatList {
        public ChatListArchive() { }
        public static final int CONSTRUCTOR = 362770115;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ChatPermissions extends Object {
        public boolean canSendMessages;
        public ChatPermissions() { }
        public static final int CONSTRUCTOR = 1584650463;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ChatPhoto extends Object {
        public File small;
        public File big;
        public ChatPhoto() { }
        public ChatPhoto(File small, File big) { this.small = small; this.big = big; }
        public static final int CONSTRUCTOR = -217062456;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class ChatType extends Object { }

    public static class ChatTypePrivate extends ChatType {
        public int userId;
        public ChatTypePrivate() { }
        public ChatTypePrivate(int userId) { this.userId = userId; }
        public static final int CONSTRUCTOR = 1700720838;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ChatTypeBasicGroup extends ChatType {
        public int basicGroupId;
        public ChatTypeBasicGroup() { }
        public ChatTypeBasicGroup(int basicGroupId) { this.basicGroupId = basicGroupId; }
        public static final int CONSTRUCTOR = 21815278;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ChatTypeSupergroup extends ChatType {
        public int supergroupId;
        public boolean isChannel;
        public ChatTypeSupergroup() { }
        public ChatTypeSupergroup(int supergroupId, boolean isChannel) { this.supergroupId = supergroupId; this.isChannel = isChannel; }
        public static final int CONSTRUCTOR = 955152366;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Chats extends Object {
        public long[] chatIds;
        public Chats() { }
        public Chats(long[] chatIds) { this.chatIds = chatIds; }
        public static final int CONSTRUCTOR = -1687756019;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Error extends Object {
        public int code;
        public String message;
        public Error() { }
        public Error(int code, String message) { this.code = code; this.message = message; }
        public static final int CONSTRUCTOR = -1679978726;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class File extends Object {
        public int id;
        public int size;
        public int expectedSize;
        public LocalFile local;
        public RemoteFile remote;
        public File() { }
        public File(int id, int size, int expectedSize, LocalFile local, RemoteFile remote) {
            this.id = id;
            this.size = size;
            this.expectedSize = expectedSize;
            this.local = local;
            this.remote = remote;
        }
        public static final int CONSTRUCTOR = 766337656;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class FormattedText extends Object {
        public String text;
        public TextEntity[] entities;
        public FormattedText() { }
        public FormattedText(String text, TextEntity[] entities) { this.text = text; this.entities = entities; }
        public static final int CONSTRUCTOR = -252624564;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class InlineKeyboardButton extends Object {
        public InlineKeyboardButton() { }
        public static final int CONSTRUCTOR = -372105704;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class KeyboardButton extends Object {
        public KeyboardButton() { }
        public static final int CONSTRUCTOR = -2069836172;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class LocalFile extends Object {
        public String path;
        public boolean canBeDownloaded;
        public boolean canBeDeleted;
        public boolean isDownloadingActive;
        public boolean isDownloadingCompleted;
        public int downloadOffset;
        public int downloadedPrefixSize;
        public int downloadedSize;
        public LocalFile() { }
        public LocalFile(String path, boolean canBeDownloaded, boolean canBeDeleted, boolean isDownloadingActive, boolean isDownloadingCompleted, int downloadOffset, int downloadedPrefixSize, int downloadedSize) {
            this.path = path;
            this.canBeDownloaded = canBeDownloaded;
            this.canBeDeleted = canBeDeleted;
            this.isDownloadingActive = isDownloadingActive;
            this.isDownloadingCompleted = isDownloadingCompleted;
            this.downloadOffset = downloadOffset;
            this.downloadedPrefixSize = downloadedPrefixSize;
            this.downloadedSize = downloadedSize;
        }
        public static final int CONSTRUCTOR = -1166400317;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Message extends Object {
        public long id;
        public int senderUserId;
        public long chatId;
        public MessageSendingState sendingState;
        public MessageSchedulingState schedulingState;
        public boolean isOutgoing;
        public boolean canBeEdited;
        public boolean canBeForwarded;
        public boolean canBeDeletedOnlyForSelf;
        public boolean canBeDeletedForAllUsers;
        public boolean isChannelPost;
        public boolean containsUnreadMention;
        public int date;
        public int editDate;
        public MessageForwardInfo forwardInfo;
        public long replyToMessageId;
        public int ttl;
        public double ttlExpiresIn;
        public int viaBotUserId;
        public String authorSignature;
        public int views;
        public long mediaAlbumId;
        public String restrictionReason;
        public MessageContent content;
        public ReplyMarkup replyMarkup;
        /**
         * TDLib also provides a constructor over every field of Message. In this stub a message
         * can only be built empty and then filled field by field.
         */
        public Message() { }
        public static final int CONSTRUCTOR = 1169109781;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class MessageContent extends Object { }

    public static class MessageText extends MessageContent {
        public FormattedText text;
        public WebPage webPage;
        public MessageText() { }
        public MessageText(FormattedText text, WebPage webPage) { this.text = text; this.webPage = webPage; }
        public static final int CONSTRUCTOR = 1989037971;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageAnimation extends MessageContent {
        public Animation animation;
        public FormattedText caption;
        public boolean isSecret;
        public MessageAnimation() { }
        public MessageAnimation(Animation animation, FormattedText caption, boolean isSecret) {
            this.animation = animation;
            this.caption = caption;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = 1306939396;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageAudio extends MessageContent {
        public MessageAudio() { }
        public static final int CONSTRUCTOR = 276722716;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageDocument extends MessageContent {
        public MessageDocument() { }
        public static final int CONSTRUCTOR = 596945783;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessagePhoto extends MessageContent {
        public Photo photo;
        public FormattedText caption;
        public boolean isSecret;
        public MessagePhoto() { }
        public MessagePhoto(Photo photo, FormattedText caption, boolean isSecret) {
            this.photo = photo;
            this.caption = caption;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = -1851395174;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageVideo extends MessageContent {
        public Video video;
        public FormattedText caption;
        public boolean isSecret;
        public MessageVideo() { }
        public MessageVideo(Video video, FormattedText caption, boolean isSecret) {
            this.video = video;
            this.caption = caption;
            this.isSecret = isSecret;
        }
        public static final int CONSTRUCTOR = 2021281344;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageVideoNote extends MessageContent {
        public MessageVideoNote() { }
        public static final int CONSTRUCTOR = 963323014;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageVoiceNote extends MessageContent {
        public VoiceNote voiceNote;
        public FormattedText caption;
        public boolean isListened;
        public MessageVoiceNote() { }
        public MessageVoiceNote(VoiceNote voiceNote, FormattedText caption, boolean isListened) {
            this.voiceNote = voiceNote;
            this.caption = caption;
            this.isListened = isListened;
        }
        public static final int CONSTRUCTOR = 527777781;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessagePoll extends MessageContent {
        public MessagePoll() { }
        public static final int CONSTRUCTOR = -662130099;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageChatChangeTitle extends MessageContent {
        public String title;
        public MessageChatChangeTitle() { }
        public MessageChatChangeTitle(String title) { this.title = title; }
        public static final int CONSTRUCTOR = 748272449;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageChatChangePhoto extends MessageContent {
        public MessageChatChangePhoto() { }
        public static final int CONSTRUCTOR = 319630249;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageForwardInfo extends Object {
        public MessageForwardOrigin origin;
        public int date;
        public long fromChatId;
        public long fromMessageId;
        public MessageForwardInfo() { }
        public MessageForwardInfo(MessageForwardOrigin origin, int date, long fromChatId, long fromMessageId) {
            this.origin = origin;
            this.date = date;
            this.fromChatId = fromChatId;
            this.fromMessageId = fromMessageId;
        }
        public static final int CONSTRUCTOR = -1622371186;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class MessageForwardOrigin extends Object { }

    public static class MessageForwardOriginUser extends MessageForwardOrigin {
        public int senderUserId;
        public MessageForwardOriginUser() { }
        public MessageForwardOriginUser(int senderUserId) { this.senderUserId = senderUserId; }
        public static final int CONSTRUCTOR = 2781520;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageForwardOriginHiddenUser extends MessageForwardOrigin {
        public String senderName;
        public MessageForwardOriginHiddenUser() { }
        public MessageForwardOriginHiddenUser(String senderName) { this.senderName = senderName; }
        public static final int CONSTRUCTOR = -271257885;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageForwardOriginChannel extends MessageForwardOrigin {
        public long chatId;
        public long messageId;
        public String authorSignature;
        public MessageForwardOriginChannel() { }
        public MessageForwardOriginChannel(long chatId, long messageId, String authorSignature) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.authorSignature = authorSignature;
        }
        public static final int CONSTRUCTOR = 1490730723;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class MessageSchedulingState extends Object { }

    public static class MessageSchedulingStateSendAtDate extends MessageSchedulingState {
        public int sendDate;
        public MessageSchedulingStateSendAtDate() { }
        public MessageSchedulingStateSendAtDate(int sendDate) { this.sendDate = sendDate; }
        public static final int CONSTRUCTOR = -1485570073;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageSchedulingStateSendWhenOnline extends MessageSchedulingState {
        public MessageSchedulingStateSendWhenOnline() { }
        public static final int CONSTRUCTOR = 2092947464;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class MessageSendingState extends Object { }

    public static class MessageSendingStatePending extends MessageSendingState {
        public MessageSendingStatePending() { }
        public static final int CONSTRUCTOR = -1381803582;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class MessageSendingStateFailed extends MessageSendingState {
        public int errorCode;
        public String errorMessage;
        public boolean canRetry;
        public double retryAfter;
        public MessageSendingStateFailed() { }
        public MessageSendingStateFailed(int errorCode, String errorMessage, boolean canRetry, double retryAfter) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.canRetry = canRetry;
            this.retryAfter = retryAfter;
        }
        public static final int CONSTRUCTOR = 2054476087;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Messages extends Object {
        public int totalCount;
        public Message[] messages;
        public Messages() { }
        public Messages(int totalCount, Message[] messages) { this.totalCount = totalCount; this.messages = messages; }
        public static final int CONSTRUCTOR = -16498159;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Minithumbnail extends Object {
        public byte[] data;
        public Minithumbnail() { }
        public static final int CONSTRUCTOR = -328540758;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Ok extends Object {
        public Ok() { }
        public static final int CONSTRUCTOR = -722616727;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class OptionValue extends Object { }

    public static class OptionValueBoolean extends OptionValue {
        public boolean value;
        public OptionValueBoolean() { }
        public OptionValueBoolean(boolean value) { this.value = value; }
        public static final int CONSTRUCTOR = 63135518;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class PhoneNumberAuthenticationSettings extends Object {
        public boolean allowFlashCall;
        public boolean isCurrentPhoneNumber;
        public boolean allowSmsRetrieverApi;
        public PhoneNumberAuthenticationSettings() { }
        public PhoneNumberAuthenticationSettings(boolean allowFlashCall, boolean isCurrentPhoneNumber, boolean allowSmsRetrieverApi) {
            this.allowFlashCall = allowFlashCall;
            this.isCurrentPhoneNumber = isCurrentPhoneNumber;
            this.allowSmsRetrieverApi = allowSmsRetrieverApi;
        }
        public static final int CONSTRUCTOR = -859198743;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Photo extends Object {
        public boolean hasStickers;
        public Minithumbnail minithumbnail;
        public PhotoSize[] sizes;
        public Photo() { }
        public Photo(boolean hasStickers, Minithumbnail minithumbnail, PhotoSize[] sizes) {
            this.hasStickers = hasStickers;
            this.minithumbnail = minithumbnail;
            this.sizes = sizes;
        }
        public static final int CONSTRUCTOR = -2022871583;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class PhotoSize extends Object {
        public String type;
        public File photo;
        public int width;
        public int height;
        public PhotoSize() { }
        public PhotoSize(String type, File photo, int width, int height) {
            this.type = type;
            this.photo = photo;
            this.width = width;
            this.height = height;
        }
        public static final int CONSTRUCTOR = 421980227;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class RemoteFile extends Object {
        public String id;
        public String uniqueId;
        public boolean isUploadingActive;
        public boolean isUploadingCompleted;
        public int uploadedSize;
        public RemoteFile() { }
        public RemoteFile(String id, String uniqueId, boolean isUploadingActive, boolean isUploadingCompleted, int uploadedSize) {
            this.id = id;
            this.uniqueId = uniqueId;
            this.isUploadingActive = isUploadingActive;
            this.isUploadingCompleted = isUploadingCompleted;
            this.uploadedSize = uploadedSize;
        }
        public static final int CONSTRUCTOR = -1822143022;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class ReplyMarkup extends Object { }

    public static class ReplyMarkupRemoveKeyboard extends ReplyMarkup {
        public boolean isPersonal;
        public ReplyMarkupRemoveKeyboard() { }
        public ReplyMarkupRemoveKeyboard(boolean isPersonal) { this.isPersonal = isPersonal; }
        public static final int CONSTRUCTOR = -691252879;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ReplyMarkupForceReply extends ReplyMarkup {
        public boolean isPersonal;
        public ReplyMarkupForceReply() { }
        public ReplyMarkupForceReply(boolean isPersonal) { this.isPersonal = isPersonal; }
        public static final int CONSTRUCTOR = 1039104593;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ReplyMarkupShowKeyboard extends ReplyMarkup {
        public KeyboardButton[][] rows;
        public boolean resizeKeyboard;
        public boolean oneTime;
        public boolean isPersonal;
        public ReplyMarkupShowKeyboard() { }
        public ReplyMarkupShowKeyboard(KeyboardButton[][] rows, boolean resizeKeyboard, boolean oneTime, boolean isPersonal) {
            this.rows = rows;
            this.resizeKeyboard = resizeKeyboard;
            this.oneTime = oneTime;
            this.isPersonal = isPersonal;
        }
        public static final int CONSTRUCTOR = -992627133;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ReplyMarkupInlineKeyboard extends ReplyMarkup {
        public InlineKeyboardButton[][] rows;
        public ReplyMarkupInlineKeyboard() { }
        public ReplyMarkupInlineKeyboard(InlineKeyboardButton[][] rows) { this.rows = rows; }
        public static final int CONSTRUCTOR = -619317658;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class SendMessageOptions extends Object {
        public boolean disableNotification;
        public boolean fromBackground;
        public MessageSchedulingState schedulingState;
        public SendMessageOptions() { }
        public SendMessageOptions(boolean disableNotification, boolean fromBackground, MessageSchedulingState schedulingState) {
            this.disableNotification = disableNotification;
            this.fromBackground = fromBackground;
            this.schedulingState = schedulingState;
        }
        public static final int CONSTRUCTOR = 669760254;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Supergroup extends Object {
        public int id;
        public String username;
        public boolean isChannel;
        public Supergroup() { }
        public static final int CONSTRUCTOR = -103091;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TdlibParameters extends Object {
        public String databaseDirectory;
        public String filesDirectory;
        public boolean useFileDatabase;
        public boolean useChatInfoDatabase;
        public boolean useMessageDatabase;
        public boolean useSecretChats;
        public int apiId;
        public String apiHash;
        public String systemLanguageCode;
        public String deviceModel;
        public String systemVersion;
        public String applicationVersion;
        public boolean enableStorageOptimizer;
        public boolean ignoreFileNames;
        /**
         * TDLib's TdlibParameters has more fields and a constructor taking all of them. Here only
         * the no-argument form exists, so parameters are set field by field.
         */
        public TdlibParameters() { }
        public static final int CONSTRUCTOR = -761520773;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntity extends Object {
        public int offset;
        public int length;
        public TextEntityType type;
        public TextEntity() { }
        public TextEntity(int offset, int length, TextEntityType type) {
            this.offset = offset;
            this.length = length;
            this.type = type;
        }
        public static final int CONSTRUCTOR = -1951688280;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class TextEntityType extends Object { }

    public static class TextEntityTypeMention extends TextEntityType {
        public TextEntityTypeMention() { }
        public static final int CONSTRUCTOR = 934535013;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeHashtag extends TextEntityType {
        public TextEntityTypeHashtag() { }
        public static final int CONSTRUCTOR = -1023958307;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeCashtag extends TextEntityType {
        public TextEntityTypeCashtag() { }
        public static final int CONSTRUCTOR = 1222915915;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeEmailAddress extends TextEntityType {
        public TextEntityTypeEmailAddress() { }
        public static final int CONSTRUCTOR = 1425545249;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypePhoneNumber extends TextEntityType {
        public TextEntityTypePhoneNumber() { }
        public static final int CONSTRUCTOR = -1160140246;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeUrl extends TextEntityType {
        public TextEntityTypeUrl() { }
        public static final int CONSTRUCTOR = -1312762756;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeBold extends TextEntityType {
        public TextEntityTypeBold() { }
        public static final int CONSTRUCTOR = -1128210000;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeItalic extends TextEntityType {
        public TextEntityTypeItalic() { }
        public static final int CONSTRUCTOR = -118253987;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeUnderline extends TextEntityType {
        public TextEntityTypeUnderline() { }
        public static final int CONSTRUCTOR = 792317842;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeStrikethrough extends TextEntityType {
        public TextEntityTypeStrikethrough() { }
        public static final int CONSTRUCTOR = 961529082;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeTextUrl extends TextEntityType {
        public String url;
        public TextEntityTypeTextUrl() { }
        public TextEntityTypeTextUrl(String url) { this.url = url; }
        public static final int CONSTRUCTOR = 445719651;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class TextEntityTypeMentionName extends TextEntityType {
        public int userId;
        public TextEntityTypeMentionName() { }
        public TextEntityTypeMentionName(int userId) { this.userId = userId; }
        public static final int CONSTRUCTOR = -791517091;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public abstract static class Update extends Object { }

    public static class UpdateAuthorizationState extends Update {
        public AuthorizationState authorizationState;
        public UpdateAuthorizationState() { }
        public UpdateAuthorizationState(AuthorizationState authorizationState) { this.authorizationState = authorizationState; }
        public static final int CONSTRUCTOR = 1622347490;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateNewMessage extends Update {
        public Message message;
        public UpdateNewMessage() { }
        public UpdateNewMessage(Message message) { this.message = message; }
        public static final int CONSTRUCTOR = -563105266;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateMessageContent extends Update {
        public long chatId;
        public long messageId;
        public MessageContent newContent;
        public UpdateMessageContent() { }
        public UpdateMessageContent(long chatId, long messageId, MessageContent newContent) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.newContent = newContent;
        }
        public static final int CONSTRUCTOR = 506903332;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateMessageEdited extends Update {
        public long chatId;
        public long messageId;
        public int editDate;
        public ReplyMarkup replyMarkup;
        public UpdateMessageEdited() { }
        public UpdateMessageEdited(long chatId, long messageId, int editDate, ReplyMarkup replyMarkup) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.editDate = editDate;
            this.replyMarkup = replyMarkup;
        }
        public static final int CONSTRUCTOR = -559545626;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateMessageViews extends Update {
        public long chatId;
        public long messageId;
        public int views;
        public UpdateMessageViews() { }
        public UpdateMessageViews(long chatId, long messageId, int views) {
            this.chatId = chatId;
            this.messageId = messageId;
            this.views = views;
        }
        public static final int CONSTRUCTOR = -1854131125;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateDeleteMessages extends Update {
        public long chatId;
        public long[] messageIds;
        public boolean isPermanent;
        public boolean fromCache;
        public UpdateDeleteMessages() { }
        public UpdateDeleteMessages(long chatId, long[] messageIds, boolean isPermanent, boolean fromCache) {
            this.chatId = chatId;
            this.messageIds = messageIds;
            this.isPermanent = isPermanent;
            this.fromCache = fromCache;
        }
        public static final int CONSTRUCTOR = 1669252686;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateNewChat extends Update {
        public Chat chat;
        public UpdateNewChat() { }
        public UpdateNewChat(Chat chat) { this.chat = chat; }
        public static final int CONSTRUCTOR = 2075757773;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateChatChatList extends Update {
        public long chatId;
        public ChatList chatList;
        public UpdateChatChatList() { }
        public UpdateChatChatList(long chatId, ChatList chatList) { this.chatId = chatId; this.chatList = chatList; }
        public static final int CONSTRUCTOR = -170455894;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateChatIsSponsored extends Update {
        public long chatId;
        public boolean isSponsored;
        public long order;
        public UpdateChatIsSponsored() { }
        public UpdateChatIsSponsored(long chatId, boolean isSponsored, long order) {
            this.chatId = chatId;
            this.isSponsored = isSponsored;
            this.order = order;
        }
        public static final int CONSTRUCTOR = -1196180070;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class UpdateFile extends Update {
        public File file;
        public UpdateFile() { }
        public UpdateFile(File file) { this.file = file; }
        public static final int CONSTRUCTOR = 114132831;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class User extends Object {
        public int id;
        public String firstName;
        public String lastName;
        public String username;
        /**
         * TDLib's User has more fields and an all-field constructor. Here only the no-argument
         * form and the four fields shown exist.
         */
        public User() { }
        public static final int CONSTRUCTOR = -824771497;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class Video extends Object {
        public int width;
        public int height;
        public Minithumbnail minithumbnail;
        public PhotoSize thumbnail;
        public File video;
        public Video() { }
        public static final int CONSTRUCTOR = -536898740;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class VoiceNote extends Object {
        public int duration;
        public File voice;
        public VoiceNote() { }
        public static final int CONSTRUCTOR = -2066012058;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class WebPage extends Object {
        public String url;
        public String siteName;
        public String title;
        public String description;
        public Photo photo;
        public WebPage() { }
        public static final int CONSTRUCTOR = 1092898169;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class CancelDownloadFile extends Function {
        public int fileId;
        public boolean onlyIfPending;
        public CancelDownloadFile() { }
        public CancelDownloadFile(int fileId, boolean onlyIfPending) { this.fileId = fileId; this.onlyIfPending = onlyIfPending; }
        public static final int CONSTRUCTOR = -1954524450;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class CheckAuthenticationCode extends Function {
        public String code;
        public CheckAuthenticationCode() { }
        public CheckAuthenticationCode(String code) { this.code = code; }
        public static final int CONSTRUCTOR = -302103382;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class CheckAuthenticationPassword extends Function {
        public String password;
        public CheckAuthenticationPassword() { }
        public CheckAuthenticationPassword(String password) { this.password = password; }
        public static final int CONSTRUCTOR = -2025698400;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class CheckDatabaseEncryptionKey extends Function {
        public byte[] encryptionKey;
        public CheckDatabaseEncryptionKey() { }
        public CheckDatabaseEncryptionKey(byte[] encryptionKey) { this.encryptionKey = encryptionKey; }
        public static final int CONSTRUCTOR = 1018769307;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class DownloadFile extends Function {
        public int fileId;
        public int priority;
        public int offset;
        public int limit;
        public boolean synchronous;
        public DownloadFile() { }
        public DownloadFile(int fileId, int priority, int offset, int limit, boolean synchronous) {
            this.fileId = fileId;
            this.priority = priority;
            this.offset = offset;
            this.limit = limit;
            this.synchronous = synchronous;
        }
        public static final int CONSTRUCTOR = -1102026662;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class ForwardMessages extends Function {
        public long chatId;
        public long fromChatId;
        public long[] messageIds;
        public SendMessageOptions options;
        public boolean asAlbum;
        public boolean sendCopy;
        public boolean removeCaption;
        public ForwardMessages() { }
        public ForwardMessages(long chatId, long fromChatId, long[] messageIds, SendMessageOptions options, boolean asAlbum, boolean sendCopy, boolean removeCaption) {
            this.chatId = chatId;
            this.fromChatId = fromChatId;
            this.messageIds = messageIds;
            this.options = options;
            this.asAlbum = asAlbum;
            this.sendCopy = sendCopy;
            this.removeCaption = removeCaption;
        }
        public static final int CONSTRUCTOR = -1633531094;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetBasicGroupFullInfo extends Function {
        public int basicGroupId;
        public GetBasicGroupFullInfo() { }
        public GetBasicGroupFullInfo(int basicGroupId) { this.basicGroupId = basicGroupId; }
        public static final int CONSTRUCTOR = 1770517905;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetChatHistory extends Function {
        public long chatId;
        public long fromMessageId;
        public int offset;
        public int limit;
        public boolean onlyLocal;
        public GetChatHistory() { }
        public GetChatHistory(long chatId, long fromMessageId, int offset, int limit, boolean onlyLocal) {
            this.chatId = chatId;
            this.fromMessageId = fromMessageId;
            this.offset = offset;
            this.limit = limit;
            this.onlyLocal = onlyLocal;
        }
        public static final int CONSTRUCTOR = -799960451;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetChats extends Function {
        public ChatList chatList;
        public long offsetOrder;
        public long offsetChatId;
        public int limit;
        public GetChats() { }
        public GetChats(ChatList chatList, long offsetOrder, long offsetChatId, int limit) {
            this.chatList = chatList;
            this.offsetOrder = offsetOrder;
            this.offsetChatId = offsetChatId;
            this.limit = limit;
        }
        public static final int CONSTRUCTOR = 1847129537;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetMessage extends Function {
        public long chatId;
        public long messageId;
        public GetMessage() { }
        public GetMessage(long chatId, long messageId) { this.chatId = chatId; this.messageId = messageId; }
        public static final int CONSTRUCTOR = -1821196160;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetSupergroup extends Function {
        public int supergroupId;
        public GetSupergroup() { }
        public GetSupergroup(int supergroupId) { this.supergroupId = supergroupId; }
        public static final int CONSTRUCTOR = -2063063706;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class GetUser extends Function {
        public int userId;
        public GetUser() { }
        public GetUser(int userId) { this.userId = userId; }
        public static final int CONSTRUCTOR = -47586017;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class LogOut extends Function {
        public LogOut() { }
        public static final int CONSTRUCTOR = -1581923301;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class SetAuthenticationPhoneNumber extends Function {
        public String phoneNumber;
        public PhoneNumberAuthenticationSettings settings;
        /**
         * TDLib also has a constructor taking the phone number and settings. In this stub both
         * fields must be assigned after the no-argument constructor.
         */
        public SetAuthenticationPhoneNumber() { }
        public static final int CONSTRUCTOR = 868276259;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class SetLogVerbosityLevel extends Function {
        public int newVerbosityLevel;
        public SetLogVerbosityLevel() { }
        public SetLogVerbosityLevel(int newVerbosityLevel) { this.newVerbosityLevel = newVerbosityLevel; }
        public static final int CONSTRUCTOR = -303429678;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class SetOption extends Function {
        public String name;
        public OptionValue value;
        public SetOption() { }
        public SetOption(String name, OptionValue value) { this.name = name; this.value = value; }
        public static final int CONSTRUCTOR = 2114670322;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }

    public static class SetTdlibParameters extends Function {
        public TdlibParameters parameters;
        public SetTdlibParameters() { }
        public SetTdlibParameters(TdlibParameters parameters) { this.parameters = parameters; }
        public static final int CONSTRUCTOR = -1912557997;
        @Override public int getConstructor() { return CONSTRUCTOR; }
    }
}
