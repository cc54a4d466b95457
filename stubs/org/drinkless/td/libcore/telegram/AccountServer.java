// Stand-in for the Telegram account behind TDLib 1.6.0, serving the TDLib stand-in Client: neither the Android TDLib
// build nor a Telegram server can be had here. A small in-process server: it reads the account from account.json in
// TdlibParameters.databaseDirectory (format in the README), keeps it in memory and writes every change back, answers
// the TDLib functions the app sends as TDLib 1.6.0 documents them, keeps the login session in td.session there, copies
// downloaded files into filesDirectory, and offers the "server side" calls tests use to play another user.
package org.drinkless.td.libcore.telegram;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class AccountServer {
    /** Test knobs: chats per GetChats page, pause before each downloaded chunk, holding every download, and chats
     *  whose history can't be reached (as on a network failure). */
    public static volatile int chatsPageSize = 5;
    public static volatile int downloadChunkDelayMs = 0;
    public static volatile boolean holdDownloads = false;
    public static final Set<Long> unreachableChats = ConcurrentHashMap.newKeySet();

    private static final Map<String, AccountServer> servers = new HashMap<>();
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final File dir;
    private File filesDir;
    private Account account;
    private final List<Client> clients = new ArrayList<>();
    private final Map<Integer, String> files = new HashMap<>();
    private final Map<Integer, Download> downloads = new HashMap<>();

    private AccountServer(File dir) {
        this.dir = dir;
        filesDir = dir;
    }

    // ---- "Server side" calls for tests; each changes account.json and sends the updates to logged-in clients.

    /** Posts a message (JSON as in account.json; id 0 = next id, date 0 = now) into a chat; returns its id. */
    public static long postMessage(String databaseDirectory, long chatId, String messageJson) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            MessageJ m = gson.fromJson(messageJson, MessageJ.class);
            if (m.id == 0) m.id = nextId(ch);
            if (find(ch, m.id) != null) throw new IllegalArgumentException("Message " + m.id + " exists");
            if (m.date == 0) m.date = now();
            s.message(ch, m);
            ch.messages.add(m);
            ch.messages.sort(Comparator.comparingLong(x -> x.id));
            s.save();
            s.broadcast(ch, () -> new TdApi.UpdateNewMessage(s.message(ch, m)));
            return m.id;
        }
    }

    /** Replaces a message's content (JSON as "content" in account.json) and marks it edited now. */
    public static void editMessageContent(String databaseDirectory, long chatId, long messageId, String contentJson) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            MessageJ m = messageOrThrow(ch, messageId);
            ContentJ content = gson.fromJson(contentJson, ContentJ.class);
            s.content(content);
            m.content = content;
            m.editDate = now();
            s.save();
            s.broadcast(ch, () -> new TdApi.UpdateMessageContent(chatId, messageId, s.content(content)));
            s.broadcast(ch, () -> new TdApi.UpdateMessageEdited(chatId, messageId, m.editDate, null));
        }
    }

    public static void setMessageViews(String databaseDirectory, long chatId, long messageId, int views) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            messageOrThrow(ch, messageId).views = views;
            s.save();
            s.broadcast(ch, () -> new TdApi.UpdateMessageViews(chatId, messageId, views));
        }
    }

    public static void deleteMessages(String databaseDirectory, long chatId, long... messageIds) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            for (long id : messageIds) ch.messages.remove(find(ch, id));
            s.save();
            s.broadcast(ch, () -> new TdApi.UpdateDeleteMessages(chatId, messageIds.clone(), true, false));
        }
    }

    /** Moves a chat to the archive list: it leaves the main list (chat list null), then joins the archive. */
    public static void archiveChat(String databaseDirectory, long chatId) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            ch.list = "archive";
            s.save();
            for (Client c : s.clients) {
                if (!c.knownChats.contains(chatId)) continue;
                if (c.listedChats.remove(chatId)) c.update(new TdApi.UpdateChatChatList(chatId, null));
                c.update(new TdApi.UpdateChatChatList(chatId, new TdApi.ChatListArchive()));
            }
        }
    }

    /** Makes a chat the sponsored chat of the main list, ordered above every other chat. */
    public static void setChatSponsored(String databaseDirectory, long chatId) {
        AccountServer s = of(databaseDirectory);
        synchronized (s) {
            ChatJ ch = s.chatOrThrow(chatId);
            ch.sponsored = true;
            ch.list = "main";
            ch.order = s.account.chats.stream().filter(x -> x != ch).mapToLong(x -> x.order).max().orElse(0) + 1;
            s.save();
            s.broadcast(ch, () -> new TdApi.UpdateChatIsSponsored(chatId, true, ch.order));
        }
    }

    // ---- Client side.

    static synchronized AccountServer of(String databaseDirectory) {
        File d = new File(databaseDirectory == null ? "" : databaseDirectory).getAbsoluteFile();
        return servers.computeIfAbsent(d.getPath(), k -> new AccountServer(d));
    }

    static TdApi.Object handle(Client c, TdApi.Function f, Client.ResultHandler h, Client.ExceptionHandler e) {
        if (c.state instanceof TdApi.AuthorizationStateClosed) return error(500, "Request aborted");
        // Every option is answered with Ok and ignored here, while TDLib keeps the values it
        // accepts.
        if (f instanceof TdApi.SetOption) return new TdApi.Ok();
        if (f instanceof TdApi.SetTdlibParameters) {
            TdApi.TdlibParameters p = ((TdApi.SetTdlibParameters) f).parameters;
            if (c.server != null || p == null) return error(400, "Unexpected setTdlibParameters");
            AccountServer s = of(p.databaseDirectory);
            synchronized (s) {
                if (p.filesDirectory != null && !p.filesDirectory.isEmpty()) s.filesDir = new File(p.filesDirectory);
                c.server = s;
                Account a;
                try {
                    a = s.account();
                } catch (RuntimeException ex) {
                    a = null; // account.json still being written: it is read again at the key check
                }
                s.setState(c, new TdApi.AuthorizationStateWaitEncryptionKey(a != null && !nz(a.databaseKey).isEmpty()));
            }
            return new TdApi.Ok();
        }
        if (c.server == null) return error(401, "Initialization parameters are needed: call setTdlibParameters first");
        synchronized (c.server) {
            return c.server.serve(c, f, h, e);
        }
    }

    /** Test knob: ends a client as the death of the app's process would; the session stays stored, and the next
     *  process reads account.json again (a test may change the account between runs). */
    public static void endProcess(Client c) {
        if (c.server != null) synchronized (c.server) {
            c.server.clients.remove(c);
            c.server.account = null;
        }
        c.kill();
    }

    static void close(Client c) {
        if (c.state instanceof TdApi.AuthorizationStateClosed) return;
        if (c.server != null) synchronized (c.server) {
            c.server.clients.remove(c);
        }
        c.state = new TdApi.AuthorizationStateClosing();
        c.update(new TdApi.UpdateAuthorizationState(c.state));
        c.state = new TdApi.AuthorizationStateClosed();
        c.update(new TdApi.UpdateAuthorizationState(c.state));
    }

    private TdApi.Object serve(Client c, TdApi.Function f, Client.ResultHandler h, Client.ExceptionHandler e) {
        TdApi.AuthorizationState st = c.state;
        if (f instanceof TdApi.CheckDatabaseEncryptionKey) {
            if (!(st instanceof TdApi.AuthorizationStateWaitEncryptionKey)) return unexpected(f);
            if (account() == null) return error(400, "No account.json in " + dir);
            byte[] key = ((TdApi.CheckDatabaseEncryptionKey) f).encryptionKey;
            if (!new String(key == null ? new byte[0] : key, StandardCharsets.UTF_8).equals(nz(account.databaseKey)))
                return error(400, "Wrong password");
            if (session().isFile() && read(session()).equals(digits(account.phoneNumber))) ready(c);
            else setState(c, new TdApi.AuthorizationStateWaitPhoneNumber());
            return new TdApi.Ok();
        }
        if (st instanceof TdApi.AuthorizationStateWaitEncryptionKey)
            return error(401, "Database encryption key is needed: call checkDatabaseEncryptionKey first");
        if (f instanceof TdApi.SetAuthenticationPhoneNumber) {
            if (!(st instanceof TdApi.AuthorizationStateWaitPhoneNumber || st instanceof TdApi.AuthorizationStateWaitCode
                    || st instanceof TdApi.AuthorizationStateWaitPassword)) return unexpected(f);
            String phone = nz(((TdApi.SetAuthenticationPhoneNumber) f).phoneNumber);
            if (digits(phone).isEmpty() || !digits(phone).equals(digits(account.phoneNumber)))
                return error(400, "PHONE_NUMBER_INVALID");
            setState(c, new TdApi.AuthorizationStateWaitCode(new TdApi.AuthenticationCodeInfo(phone,
                    new TdApi.AuthenticationCodeTypeTelegramMessage(nz(account.code).length()), null, 0)));
            return new TdApi.Ok();
        }
        if (f instanceof TdApi.CheckAuthenticationCode) {
            if (!(st instanceof TdApi.AuthorizationStateWaitCode)) return unexpected(f);
            if (!nz(account.code).equals(((TdApi.CheckAuthenticationCode) f).code)) return error(400, "PHONE_CODE_INVALID");
            if (nz(account.password).isEmpty()) ready(c);
            else setState(c, new TdApi.AuthorizationStateWaitPassword(nz(account.passwordHint), false, ""));
            return new TdApi.Ok();
        }
        if (f instanceof TdApi.CheckAuthenticationPassword) {
            if (!(st instanceof TdApi.AuthorizationStateWaitPassword)) return unexpected(f);
            if (!nz(account.password).equals(((TdApi.CheckAuthenticationPassword) f).password))
                return error(400, "PASSWORD_HASH_INVALID");
            ready(c);
            return new TdApi.Ok();
        }
        if (f instanceof TdApi.LogOut) return logOut(c);
        if (!(st instanceof TdApi.AuthorizationStateReady)) return error(401, "Unauthorized");

        if (f instanceof TdApi.GetChats) return getChats(c, (TdApi.GetChats) f);
        if (f instanceof TdApi.GetChatHistory) return getChatHistory((TdApi.GetChatHistory) f);
        if (f instanceof TdApi.GetMessage) {
            TdApi.GetMessage g = (TdApi.GetMessage) f;
            ChatJ ch = chat(g.chatId);
            if (ch == null) return error(400, "Chat not found");
            MessageJ m = find(ch, g.messageId);
            return m == null ? error(404, "Not Found") : message(ch, m);
        }
        if (f instanceof TdApi.GetUser) {
            int id = ((TdApi.GetUser) f).userId;
            for (UserJ u : account.users) {
                if (u.id != id) continue;
                // Only id, names and username are filled in. Other fields of TDLib's User, such as
                // status and profile photo, stay at their defaults here.
                TdApi.User r = new TdApi.User();
                r.id = u.id;
                r.firstName = nz(u.firstName);
                r.lastName = nz(u.lastName);
                r.username = nz(u.username);
                return r;
            }
            return error(404, "Not Found");
        }
        if (f instanceof TdApi.GetSupergroup) {
            SupergroupJ g = supergroup(((TdApi.GetSupergroup) f).supergroupId);
            if (g == null) return error(404, "Not Found");
            // Only id, username and isChannel are set. Other Supergroup fields that TDLib fills,
            // such as member count and the user's status, stay at their defaults.
            TdApi.Supergroup r = new TdApi.Supergroup();
            r.id = g.id;
            r.username = nz(g.username);
            r.isChannel = g.isChannel;
            return r;
        }
        if (f instanceof TdApi.GetBasicGroupFullInfo) {
            int id = ((TdApi.GetBasicGroupFullInfo) f).basicGroupId;
            for (BasicGroupJ g : account.basicGroups) {
                if (g.id != id) continue;
                // Only the invite link is filled in. TDLib also returns the description, creator
                // and member list, which stay at their defaults here.
                TdApi.BasicGroupFullInfo r = new TdApi.BasicGroupFullInfo();
                r.inviteLink = nz(g.inviteLink);
                return r;
            }
            return error(404, "Not Found");
        }
        if (f instanceof TdApi.DownloadFile) return downloadFile(c, (TdApi.DownloadFile) f, h, e);
        if (f instanceof TdApi.CancelDownloadFile) {
            TdApi.CancelDownloadFile g = (TdApi.CancelDownloadFile) f;
            Download d = downloads.get(g.fileId);
            if (d != null && !(g.onlyIfPending && d.dst.length() > 0)) stop(d, error(400, "Download canceled"));
            return new TdApi.Ok();
        }
        if (f instanceof TdApi.ForwardMessages) return forwardMessages((TdApi.ForwardMessages) f);
        // A function with no branch above fails here with error 400, while TDLib serves it.
        return error(400, "Unsupported function " + f.getClass().getSimpleName());
    }

    private void setState(Client c, TdApi.AuthorizationState state) {
        c.state = state;
        c.update(new TdApi.UpdateAuthorizationState(state));
    }

    private void ready(Client c) {
        write(session(), digits(account.phoneNumber));
        clients.add(c);
        setState(c, new TdApi.AuthorizationStateReady());
    }

    private TdApi.Object logOut(Client c) {
        setState(c, new TdApi.AuthorizationStateLoggingOut());
        clients.remove(c);
        session().delete();
        for (Download d : new ArrayList<>(downloads.values())) stop(d, error(400, "Download canceled"));
        File[] copies = filesDir.listFiles((d, name) -> name.matches("\\d+_.*"));
        if (copies != null) for (File copy : copies) copy.delete();
        c.knownChats.clear();
        c.listedChats.clear();
        // The state moves from LoggingOut straight to Closed here. TDLib passes through
        // AuthorizationStateClosing on the way.
        c.later(() -> setState(c, new TdApi.AuthorizationStateClosed()));
        return new TdApi.Ok();
    }

    private TdApi.Object getChats(Client c, TdApi.GetChats f) {
        if (f.limit <= 0) return error(400, "Parameter limit must be positive");
        String list = f.chatList instanceof TdApi.ChatListArchive ? "archive" : "main";
        List<ChatJ> page = account.chats.stream()
                .filter(ch -> list.equals(ch.list) && ch.order > 0)
                .filter(ch -> ch.order < f.offsetOrder || ch.order == f.offsetOrder && ch.id < f.offsetChatId)
                .sorted(Comparator.comparingLong((ChatJ ch) -> ch.order).thenComparingLong(ch -> ch.id).reversed())
                .limit(Math.min(f.limit, Math.max(1, chatsPageSize)))
                .collect(Collectors.toList());
        long[] ids = new long[page.size()];
        for (int i = 0; i < ids.length; i++) {
            ChatJ ch = page.get(i);
            ids[i] = ch.id;
            known(c, ch);
            if (c.listedChats.add(ch.id)) c.update(new TdApi.UpdateChatChatList(ch.id, chatList(ch)));
        }
        return new TdApi.Chats(ids);
    }

    private TdApi.Object getChatHistory(TdApi.GetChatHistory f) {
        ChatJ ch = chat(f.chatId);
        if (ch == null) return error(400, "Chat not found");
        if (unreachableChats.contains(f.chatId)) return error(500, "Network is unreachable");
        if (f.limit <= 0) return error(400, "Parameter limit must be positive");
        if (f.offset > 0) return error(400, "Parameter offset must be non-positive");
        if (f.offset <= -100) return error(400, "Parameter offset must be greater than -100");
        if (f.offset < -f.limit) return error(400, "Parameter limit must be greater than or equal to -offset");
        long from = f.fromMessageId == 0 ? Long.MAX_VALUE : f.fromMessageId;
        List<MessageJ> all = ch.messages;
        int older = all.size();
        while (older > 0 && all.get(older - 1).id >= from) older--;
        int start = Math.min(all.size(), older - f.offset);
        int count = Math.max(0, Math.min(start, Math.min(f.limit, 100)));
        TdApi.Message[] r = new TdApi.Message[count];
        for (int i = 0; i < count; i++) r[i] = message(ch, all.get(start - 1 - i));
        return new TdApi.Messages(count, r);
    }

    private TdApi.Object forwardMessages(TdApi.ForwardMessages f) {
        ChatJ to = chat(f.chatId), from = chat(f.fromChatId);
        if (to == null || from == null) return error(400, "Chat not found");
        if (!to.canSendMessages) return error(400, "Have no rights to send a message");
        if (f.options != null && f.options.schedulingState instanceof TdApi.MessageSchedulingStateSendWhenOnline
                && !"private".equals(to.type))
            return error(400, "Can't send messages when online to this chat");
        TdApi.Message[] r = new TdApi.Message[f.messageIds.length];
        List<MessageJ> copies = new ArrayList<>();
        Map<Long, Long> albums = new HashMap<>();
        int date = now();
        for (int i = 0; i < r.length; i++) {
            MessageJ m = find(from, f.messageIds[i]);
            if (m == null) continue;
            MessageJ copy = new MessageJ();
            // Copies are stored with their final ids and returned as already sent, with no sending
            // state. TDLib instead returns pending messages and sends updateMessageSendSucceeded
            // later.
            copy.id = nextId(to);
            copy.date = date;
            copy.outgoing = true;
            copy.content = gson.fromJson(gson.toJson(m.content), ContentJ.class);
            if (f.sendCopy && f.removeCaption && !"text".equals(copy.content.type)) {
                copy.content.text = null;
                copy.content.entities = null;
            }
            if (f.asAlbum && m.mediaAlbumId != 0)
                copy.mediaAlbumId = albums.computeIfAbsent(m.mediaAlbumId, a -> ((long) date << 20) + copy.id);
            if (!f.sendCopy && m.forward != null) copy.forward = m.forward;
            else if (!f.sendCopy) {
                copy.forward = new ForwardJ();
                copy.forward.date = m.date;
                if (isChannel(from)) {
                    copy.forward.chatId = from.id;
                    copy.forward.messageId = m.id;
                } else copy.forward.userId = m.senderUserId;
            }
            to.messages.add(copy);
            copies.add(copy);
            r[i] = message(to, copy);
        }
        save();
        for (MessageJ copy : copies) broadcast(to, () -> new TdApi.UpdateNewMessage(message(to, copy)));
        return new TdApi.Messages(copies.size(), r);
    }

    // ---- Files.

    private final class Download implements Runnable {
        final int id;
        final File src, dst;
        volatile boolean stopped;
        final List<Consumer<TdApi.Object>> waiters = new ArrayList<>();

        Download(int id) {
            this.id = id;
            src = new File(files.get(id));
            dst = copyOf(id);
        }

        @Override
        public void run() {
            if (dst.length() > src.length()) dst.delete();
            // The file is copied in 16 KiB chunks from a local path named in account.json, where
            // TDLib downloads it from Telegram's servers.
            try (FileInputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, true)) {
                in.getChannel().position(dst.length());
                byte[] buffer = new byte[16 * 1024];
                while (true) {
                    while (holdDownloads && !stopped) Thread.sleep(10);
                    if (downloadChunkDelayMs > 0) Thread.sleep(downloadChunkDelayMs);
                    int n = in.read(buffer);
                    synchronized (AccountServer.this) {
                        if (stopped) return;
                        if (n < 0) {
                            stop(this, null);
                            return;
                        }
                        out.write(buffer, 0, n);
                        out.flush();
                        broadcast(null, () -> new TdApi.UpdateFile(fileState(id)));
                    }
                }
            } catch (IOException | InterruptedException ex) {
                synchronized (AccountServer.this) {
                    if (!stopped) stop(this, error(400, "Download failed: " + ex.getMessage()));
                }
            }
        }
    }

    private TdApi.Object downloadFile(Client c, TdApi.DownloadFile f, Client.ResultHandler h, Client.ExceptionHandler e) {
        if (!files.containsKey(f.fileId)) return error(400, "Invalid file identifier");
        if (f.priority < 1 || f.priority > 32) return error(400, "Download priority must be between 1 and 32");
        TdApi.File state = fileState(f.fileId);
        if (state.local.isDownloadingCompleted) return state;
        Download d = downloads.get(f.fileId);
        if (d == null) {
            if (!new File(files.get(f.fileId)).isFile()) return error(400, "File not found");
            d = new Download(f.fileId);
            downloads.put(f.fileId, d);
            Thread worker = new Thread(d, "TDLib download " + f.fileId);
            worker.setDaemon(true);
            worker.start();
            broadcast(null, () -> new TdApi.UpdateFile(fileState(f.fileId)));
        }
        if (!f.synchronous) return fileState(f.fileId);
        d.waiters.add(result -> c.answer(h, e, result));
        return null;
    }

    /** Ends a download: completed when failure is null, else stopped; synchronous requesters get the outcome. */
    private void stop(Download d, TdApi.Error failure) {
        d.stopped = true;
        downloads.remove(d.id);
        broadcast(null, () -> new TdApi.UpdateFile(fileState(d.id)));
        for (Consumer<TdApi.Object> w : d.waiters) w.accept(failure != null ? failure : fileState(d.id));
    }

    private TdApi.File file(String path) {
        File src = new File(path);
        if (!src.isAbsolute()) src = new File(dir, path);
        String p = src.getPath();
        int id = (p.hashCode() & 0x3fffffff) + 1;
        while (files.containsKey(id) && !files.get(id).equals(p)) id++;
        files.put(id, p);
        return fileState(id);
    }

    private TdApi.File fileState(int id) {
        int size = (int) new File(files.get(id)).length();
        File dst = copyOf(id);
        int done = (int) dst.length();
        boolean active = downloads.containsKey(id), completed = !active && dst.exists() && done == size;
        // The expected size always equals the full size here. Remote ids are "remote" or "unique"
        // plus the number, not TDLib's opaque ids.
        return new TdApi.File(id, size, size, new TdApi.LocalFile(dst.exists() ? dst.getPath() : "", true,
                dst.exists(), active, completed, 0, done, done),
                new TdApi.RemoteFile("remote" + id, "unique" + id, false, true, size));
    }

    private File copyOf(int id) {
        return new File(filesDir, id + "_" + new File(files.get(id)).getName());
    }

    // ---- TdApi objects from the account.

    private TdApi.Chat chat(ChatJ ch) {
        // Only id, type, list, title, photo, send permission, order and sponsorship are set.
        // Fields TDLib fills, such as last message and unread counts, stay at their defaults.
        TdApi.Chat r = new TdApi.Chat();
        r.id = ch.id;
        if ("private".equals(ch.type)) r.type = new TdApi.ChatTypePrivate(ch.userId);
        else if ("basicGroup".equals(ch.type)) r.type = new TdApi.ChatTypeBasicGroup(ch.basicGroupId);
        else if ("supergroup".equals(ch.type)) r.type = new TdApi.ChatTypeSupergroup(ch.supergroupId, isChannel(ch));
        else throw new IllegalArgumentException("Unknown chat type " + ch.type);
        r.chatList = chatList(ch);
        r.title = nz(ch.title);
        if (ch.photo != null) r.photo = new TdApi.ChatPhoto(file(ch.photo), file(ch.photo));
        r.permissions = new TdApi.ChatPermissions();
        r.permissions.canSendMessages = ch.canSendMessages;
        r.order = ch.order;
        r.isSponsored = ch.sponsored;
        return r;
    }

    private static TdApi.ChatList chatList(ChatJ ch) {
        if (ch.order <= 0) return null;
        return "archive".equals(ch.list) ? new TdApi.ChatListArchive() : new TdApi.ChatListMain();
    }

    private TdApi.Message message(ChatJ ch, MessageJ m) {
        TdApi.Message r = new TdApi.Message();
        r.id = m.id;
        r.senderUserId = m.senderUserId;
        r.chatId = ch.id;
        r.isOutgoing = m.outgoing;
        // Every message is marked forwardable here, while TDLib decides this for each message.
        r.canBeForwarded = true;
        r.isChannelPost = isChannel(ch);
        r.date = m.date;
        r.editDate = m.editDate;
        if (m.forward != null) r.forwardInfo = new TdApi.MessageForwardInfo(m.forward.chatId != 0
                ? new TdApi.MessageForwardOriginChannel(m.forward.chatId, m.forward.messageId, "")
                : new TdApi.MessageForwardOriginUser(m.forward.userId), m.forward.date, 0, 0);
        r.authorSignature = "";
        r.views = m.views;
        r.mediaAlbumId = m.mediaAlbumId;
        r.restrictionReason = "";
        r.content = content(m.content);
        return r;
    }

    private TdApi.MessageContent content(ContentJ c) {
        if (c == null) throw new IllegalArgumentException("Message without content");
        TdApi.FormattedText text = new TdApi.FormattedText(nz(c.text), entities(c.entities));
        switch (nz(c.type)) {
            case "text":
                TdApi.WebPage page = null;
                if (c.webPage != null) {
                    page = new TdApi.WebPage();
                    page.url = nz(c.webPage.url);
                    page.siteName = nz(c.webPage.siteName);
                    page.title = nz(c.webPage.title);
                    page.description = nz(c.webPage.description);
                    if (c.webPage.photo != null) page.photo = photo(c.webPage.photo);
                }
                return new TdApi.MessageText(text, page);
            case "photo":
                return new TdApi.MessagePhoto(photo(media(c)), text, false);
            case "video":
                TdApi.Video video = new TdApi.Video();
                video.width = media(c).width;
                video.height = c.media.height;
                video.thumbnail = thumbnail(c.thumbnail);
                video.video = file(c.media.path);
                return new TdApi.MessageVideo(video, text, false);
            case "animation":
                TdApi.Animation animation = new TdApi.Animation();
                animation.width = media(c).width;
                animation.height = c.media.height;
                animation.thumbnail = thumbnail(c.thumbnail);
                animation.animation = file(c.media.path);
                return new TdApi.MessageAnimation(animation, text, false);
            case "voiceNote":
                TdApi.VoiceNote voice = new TdApi.VoiceNote();
                voice.duration = media(c).duration;
                voice.voice = file(c.media.path);
                return new TdApi.MessageVoiceNote(voice, text, false);
            // These content types come back as empty objects with no file, text or other data,
            // unlike TDLib, which fills them from the message.
            case "audio":
                return new TdApi.MessageAudio();
            case "document":
                return new TdApi.MessageDocument();
            case "videoNote":
                return new TdApi.MessageVideoNote();
            case "poll":
                return new TdApi.MessagePoll();
            case "chatChangePhoto":
                return new TdApi.MessageChatChangePhoto();
            case "chatChangeTitle":
                return new TdApi.MessageChatChangeTitle(nz(c.text));
            default:
                throw new IllegalArgumentException("Unknown content type " + c.type);
        }
    }

    private static MediaJ media(ContentJ c) {
        if (c.media == null || c.media.path == null) throw new IllegalArgumentException(c.type + " without media path");
        return c.media;
    }

    private TdApi.Photo photo(MediaJ m) {
        return new TdApi.Photo(false, null, new TdApi.PhotoSize[]{new TdApi.PhotoSize("x", file(m.path), m.width, m.height)});
    }

    private TdApi.PhotoSize thumbnail(MediaJ m) {
        return m == null ? null : new TdApi.PhotoSize("m", file(m.path), m.width, m.height);
    }

    private static TdApi.TextEntity[] entities(List<EntityJ> list) {
        if (list == null) return new TdApi.TextEntity[0];
        TdApi.TextEntity[] r = new TdApi.TextEntity[list.size()];
        for (int i = 0; i < r.length; i++) {
            EntityJ e = list.get(i);
            r[i] = new TdApi.TextEntity(e.offset, e.length, entityType(e));
        }
        return r;
    }

    private static TdApi.TextEntityType entityType(EntityJ e) {
        switch (nz(e.type)) {
            case "mention": return new TdApi.TextEntityTypeMention();
            case "hashtag": return new TdApi.TextEntityTypeHashtag();
            case "cashtag": return new TdApi.TextEntityTypeCashtag();
            case "emailAddress": return new TdApi.TextEntityTypeEmailAddress();
            case "phoneNumber": return new TdApi.TextEntityTypePhoneNumber();
            case "url": return new TdApi.TextEntityTypeUrl();
            case "bold": return new TdApi.TextEntityTypeBold();
            case "italic": return new TdApi.TextEntityTypeItalic();
            case "underline": return new TdApi.TextEntityTypeUnderline();
            case "strikethrough": return new TdApi.TextEntityTypeStrikethrough();
            case "textUrl": return new TdApi.TextEntityTypeTextUrl(nz(e.url));
            case "mentionName": return new TdApi.TextEntityTypeMentionName(e.userId);
            default: throw new IllegalArgumentException("Unknown entity type " + e.type);
        }
    }

    // ---- Account state.

    private Account account() {
        File f = new File(dir, "account.json");
        if (account == null && f.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                Account a = gson.fromJson(in, Account.class);
                for (ChatJ ch : a.chats) ch.messages.sort(Comparator.comparingLong(m -> m.id));
                account = a;
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return account;
    }

    private void save() {
        File tmp = new File(dir, "account.json.tmp");
        write(tmp, gson.toJson(account));
        tmp.renameTo(new File(dir, "account.json"));
    }

    private File session() {
        return new File(dir, "td.session");
    }

    private static String read(File f) {
        if (!f.isFile()) return "";
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            StringBuilder s = new StringBuilder();
            for (int ch; (ch = in.read()) >= 0; ) s.append((char) ch);
            return s.toString();
        } catch (IOException ex) {
            return "";
        }
    }

    private static void write(File f, String text) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private ChatJ chat(long id) {
        for (ChatJ ch : account.chats) if (ch.id == id) return ch;
        return null;
    }

    private ChatJ chatOrThrow(long id) {
        if (account() == null) throw new IllegalStateException("No account.json in " + dir);
        ChatJ ch = chat(id);
        if (ch == null) throw new IllegalArgumentException("No chat " + id);
        return ch;
    }

    private static MessageJ find(ChatJ ch, long id) {
        for (MessageJ m : ch.messages) if (m.id == id) return m;
        return null;
    }

    private static MessageJ messageOrThrow(ChatJ ch, long id) {
        MessageJ m = find(ch, id);
        if (m == null) throw new IllegalArgumentException("No message " + id + " in chat " + ch.id);
        return m;
    }

    private static long nextId(ChatJ ch) {
        return ch.messages.isEmpty() ? 1 : ch.messages.get(ch.messages.size() - 1).id + 1;
    }

    private SupergroupJ supergroup(int id) {
        for (SupergroupJ g : account.supergroups) if (g.id == id) return g;
        return null;
    }

    private boolean isChannel(ChatJ ch) {
        SupergroupJ g = "supergroup".equals(ch.type) ? supergroup(ch.supergroupId) : null;
        return g != null && g.isChannel;
    }

    /** Sends an update to every logged-in client, after UpdateNewChat for a chat it does not know yet. */
    private void broadcast(ChatJ ch, Supplier<TdApi.Object> update) {
        for (Client c : clients) {
            if (ch != null) known(c, ch);
            c.update(update.get());
        }
    }

    private void known(Client c, ChatJ ch) {
        if (c.knownChats.add(ch.id)) c.update(new TdApi.UpdateNewChat(chat(ch)));
    }

    private static TdApi.Error error(int code, String message) {
        return new TdApi.Error(code, message);
    }

    private static TdApi.Error unexpected(TdApi.Function f) {
        return error(400, "Call to " + f.getClass().getSimpleName() + " unexpected");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String digits(String s) {
        return nz(s).replaceAll("\\D", "");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- account.json, read and written by Gson.

    static class Account {
        String phoneNumber, code, password, passwordHint, databaseKey;
        List<UserJ> users = new ArrayList<>();
        List<SupergroupJ> supergroups = new ArrayList<>();
        List<BasicGroupJ> basicGroups = new ArrayList<>();
        List<ChatJ> chats = new ArrayList<>();
    }

    static class UserJ {
        int id;
        String firstName, lastName, username;
    }

    static class SupergroupJ {
        int id;
        String username;
        boolean isChannel;
    }

    static class BasicGroupJ {
        int id;
        String inviteLink;
    }

    static class ChatJ {
        long id;
        String type;
        int userId, basicGroupId, supergroupId;
        String title;
        long order;
        String list = "main";
        boolean sponsored;
        String photo;
        boolean canSendMessages;
        List<MessageJ> messages = new ArrayList<>();
    }

    static class MessageJ {
        long id;
        int senderUserId, date, editDate, views;
        long mediaAlbumId;
        boolean outgoing;
        ForwardJ forward;
        ContentJ content;
    }

    static class ForwardJ {
        int date;
        long chatId, messageId;
        int userId;
    }

    static class ContentJ {
        String type, text;
        List<EntityJ> entities;
        WebPageJ webPage;
        MediaJ media, thumbnail;
    }

    static class EntityJ {
        int offset, length;
        String type, url;
        int userId;
    }

    static class WebPageJ {
        String url, siteName, title, description;
        MediaJ photo;
    }

    static class MediaJ {
        String path;
        int width, height, duration;
    }
}
