// Stand-in for the app's backend server (https://secure.messages.example/api/ and the image host
// https://www.messages.example), which cannot be had here: in-memory state seeded from seed.json.
// Facebook cannot be asked whose a token is: a Facebook login is matched against the provider keys
// that account/addlogin linked (seed: sara has "fb-sara").
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final String API_SECRET = "alrenor-stub-api-secret";
    public static final long TOKEN_LIFE = 14 * 24 * 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    static final Pattern TAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
    static final Set<String> PUBLIC = Set.of("POST account/login", "POST account/register", "GET account/emailexists",
            "GET account/subdomainexists", "GET account/forgotpassword", "GET account/checkappupdates", "GET getcardstemplates");

    public static class User {
        public String id, subdomain, name, email, password, color, gender, birthDate, country, deviceToken;
        public boolean verified, emailConfirmed, confirmationSent, notifyPush, notifyEmail, notifySounds, receiveTargettedAds,
                appearInSearch, allowAnonymousMessages;
        public int receiveSarahahsFrom, photoVersion;
        public double alrenorIndex;
        public transient byte[] photo;
        public Map<String, String> logins = new HashMap<>();
        public Set<String> blocked = new HashSet<>();
    }

    public static class Msg {
        public long id;
        public int templateId;
        public String senderId, recipientId, text, reply;
        public Date dateSent, replyDate;
        public boolean favorited, deletedByRecipient, deletedBySender, replyDeleted;
    }

    public static class Reflection {
        public long id;
        public String userId, title, text;
        public Date dateAdded;
        public Set<String> likedBy = new HashSet<>(), reportedBy = new HashSet<>();
    }

    public static class Comment {
        public long id, reflectionId;
        public String userId, comment;
        public Date dateAdded;
    }

    public static class Question {
        public int id;
        public String text, extra;
        public List<Map<String, Object>> answers = new ArrayList<>();
    }

    public static class Update {
        public String latestVersion, minVersion, fileUrl, appInstallWebPage;
        public boolean playStoreRemoved, redirectToInstallWebPage;
    }

    public static class Session {
        public String userId;
        public long expires;

        Session(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    public static class Store {
        public List<User> users = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public List<Reflection> reflections = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Question> questions = new ArrayList<>();
        public JsonArray templates = new JsonArray();
        public Map<String, String> images = new HashMap<>(), files = new HashMap<>();
        public Update update = new Update();
        public Map<String, Session> tokens = new HashMap<>();
        public Map<String, String> refreshTokens = new HashMap<>();
        public List<String> reports = new ArrayList<>(), mails = new ArrayList<>();
        long seq = 1000;
    }

    static class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    public Store store;
    private final HttpServer server;

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        reset();
        server.createContext("/api/", this::api);
        server.createContext("/", this::www);
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer b = new BackendServer(s);
        s.start();
        return b;
    }

    /** Back to the seed data. */
    public void reset() throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            store = GSON.fromJson(r, Store.class);
        }
    }

    public String wwwUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return wwwUrl() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Dalrenor.api.url=" + b.apiUrl() + "\n-Dalrenor.www.url=" + b.wwwUrl());
    }

    /** The apiauthorization value for a request, as the app computes it (body null when none is sent). */
    public static String sign(String method, String url, byte[] body) throws Exception {
        String md5 = body == null ? "" : Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(API_SECRET.getBytes(UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal((method + url + md5).getBytes(UTF_8)));
    }

    private void api(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Headers h = ex.getRequestHeaders();
            boolean hasBody = h.containsKey("Content-Length") || h.containsKey("Transfer-Encoding");
            String url = "http://" + h.getFirst("Host") + ex.getRequestURI();
            if (!sign(ex.getRequestMethod(), url, hasBody ? body : null).equals(h.getFirst("apiauthorization")))
                throw new Fail(403, map("error", "bad apiauthorization"));
            synchronized (store) {
                out = route(ex, body);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (NumberFormatException | NullPointerException | com.google.gson.JsonParseException e) {
            code = 400;
            out = map("error", String.valueOf(e));
        } catch (Exception e) {
            code = 500;
            out = map("error", String.valueOf(e));
        }
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
    }

    private Object route(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath().substring(5);
        String[] seg = path.split("/");
        String key = ex.getRequestMethod() + " " + (seg.length > 2 ? seg[0] + "/" + seg[1] + "/*" : path);
        String id = seg.length > 2 ? seg[2] : null;
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        User me = session(ex.getRequestHeaders().getFirst("Authorization"));
        if (me == null && !PUBLIC.contains(key)) throw new Fail(401, map("error", "unauthorized"));
        switch (key) {
            case "POST account/login": return login(params(new String(body, UTF_8)));
            case "POST account/register": return register(json(body));
            case "GET account/emailexists": return status(byEmail(q.get("email")) != null);
            case "GET account/subdomainexists": return status(user(q.get("subdomain")) != null);
            case "GET account/forgotpassword": {
                User u = byEmail(q.get("email"));
                if (u != null) store.mails.add("reset:" + u.email);
                return map("status", u == null ? 0 : 1);
            }
            case "GET account/checkappupdates": return update(q.get("version"));
            case "GET getcardstemplates": {
                int v = q.get("version") == null ? 0 : Integer.parseInt(q.get("version"));
                JsonArray a = new JsonArray();
                for (JsonElement e : store.templates) if (e.getAsJsonObject().get("Version").getAsInt() > v) a.add(e);
                return a;
            }
            case "GET account/info": {
                User u = user(q.get("subdomain"));
                return u == null ? map() : summary(u);
            }
            case "GET account/profile": return profile(me);
            case "PUT account/update": return updateProfile(me, json(body));
            case "PUT account/changepassword": {
                JsonObject j = json(body);
                String old = str(j, "OldPassword"), neu = str(j, "NewPassword");
                if (!me.password.equals(old) || neu == null || neu.length() < 5) return status(false);
                me.password = neu;
                return status(true);
            }
            case "POST account/sendconfirmationemail": {
                if (me.emailConfirmed) return map("status", "ERROR");
                if (me.confirmationSent) return map("status", "ALREADY_SENT");
                me.confirmationSent = true;
                store.mails.add("confirm:" + me.email);
                return map("status", "SENT");
            }
            case "GET account/search": {
                String n = q.getOrDefault("name", "").toLowerCase();
                List<Object> l = store.users.stream().filter(u -> u.appearInSearch
                        && (u.name.toLowerCase().contains(n) || u.subdomain.toLowerCase().contains(n)))
                        .sorted(Comparator.comparing(u -> u.name)).map(this::summary).collect(Collectors.toList());
                return page(l, q.get("page"), 0, 20);
            }
            case "POST account/blockeduser/*": {
                User u = user(id);
                if (u == null) return "notfound";
                me.blocked.add(u.id);
                return "success";
            }
            case "DELETE account/blockeduser/*": {
                User u = user(id);
                return u != null && me.blocked.remove(u.id) ? "success" : "notblocked";
            }
            case "POST account/reporteduser/*": {
                User u = user(id);
                if (u == null) return "notfound";
                JsonObject j = json(body);
                store.reports.add("user:" + u.id + ":" + str(j, "userreportreason") + ":" + str(j, "userreportreasontext"));
                return "success";
            }
            case "POST account/addlogin": {
                Map<String, String> f = params(new String(body, UTF_8));
                String pk = f.get("providerKey"), provider = f.get("loginProvider");
                if (pk == null || provider == null || linked(pk) != null && linked(pk) != me) throw new Fail(400, status(false));
                me.logins.put(provider.toLowerCase(), pk);
                return status(true);
            }
            case "DELETE account/unlinkfacebook":
                if (me.logins.remove("facebook") == null) throw new Fail(400, status(false));
                return status(true);
            case "PUT account/devicetoken": me.deviceToken = q.get("deviceToken"); return status(true);
            case "PUT account/removedevicetoken": me.deviceToken = null; return status(true);
            case "PUT account/uploadphoto": {
                byte[] img = filePart(body);
                if (img == null) throw new Fail(400, status(false));
                me.photo = img;
                me.photoVersion++;
                return status(true);
            }
            case "DELETE account/removephoto": me.photo = null; me.color = null; return status(true);

            case "POST message/create": {
                JsonObject j = json(body);
                User to = user(str(j, "recipientId"));
                String text = str(j, "text");
                if (to == null) throw new Fail(404, status(false));
                if (text == null || text.trim().isEmpty() || to.blocked.contains(me.id)) throw new Fail(400, status(false));
                Msg m = new Msg();
                m.id = ++store.seq;
                m.senderId = me.id;
                m.recipientId = to.id;
                m.text = text;
                m.templateId = j.has("templateId") ? j.get("templateId").getAsInt() : 0;
                m.dateSent = new Date();
                store.messages.add(m);
                return map("messageID", m.id);
            }
            case "GET message/receivedandreplies": case "GET message/favoritedwithreplies": {
                boolean fav = path.endsWith("favoritedwithreplies");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Msg m : store.messages) {
                    if (me.id.equals(m.recipientId) && !m.deletedByRecipient && !me.blocked.contains(m.senderId) && (!fav || m.favorited))
                        l.add(map("messageID", m.id, "text", m.text, "dateSent", m.dateSent, "favorited", m.favorited,
                                "templateId", m.templateId, "messageType", "ReceivedMessage", "reply", m.reply,
                                "isSenderLoggedIn", m.senderId != null));
                    else if (!fav && me.id.equals(m.senderId) && m.reply != null && !m.replyDeleted) {
                        User r = user(m.recipientId);
                        l.add(map("messageID", m.id, "text", m.text, "dateSent", m.replyDate, "favorited", false,
                                "verified", r.verified, "recipientName", r.name, "recipientSubdomain", r.subdomain,
                                "recipientId", r.id, "templateId", m.templateId, "recipientAvatarURL", photo(r), "reply", m.reply,
                                "messageType", m.reply.codePoints().anyMatch(Character::isLetterOrDigit) ? "TextReply" : "EmojiReply",
                                "isSenderLoggedIn", true));
                    }
                }
                l.sort(Comparator.comparing((Map<String, Object> m) -> (Date) m.get("dateSent")).reversed());
                return page(l, q.get("page"), 0, 10);
            }
            case "POST message/reply": {
                JsonObject j = json(body);
                Msg m = msg(j.get("messageId").getAsString());
                String reply = str(j, "reply");
                if (!me.id.equals(m.recipientId) || m.senderId == null || reply == null || reply.isEmpty())
                    return map("status", "Failed");
                if (m.reply != null) return map("status", "AlreadyReplied");
                m.reply = reply;
                m.replyDate = new Date();
                return map("status", "Success");
            }
            case "PUT message/favorite": {
                Msg m = msg(q.get("messageID"));
                if (!me.id.equals(m.recipientId) || q.get("favorited") == null) return status(false);
                m.favorited = Boolean.parseBoolean(q.get("favorited"));
                return status(true);
            }
            case "PUT message/block": {
                Msg m = msg(q.get("messageID"));
                if (!me.id.equals(m.recipientId)) return status(false);
                if (m.senderId != null) me.blocked.add(m.senderId);
                m.deletedByRecipient = true;
                return status(true);
            }
            case "PUT message/report": {
                Msg m = msg(q.get("messageID"));
                if (!me.id.equals(m.recipientId)) return status(false);
                store.reports.add("message:" + m.id + ":" + q.get("reportReason"));
                m.deletedByRecipient = true;
                return status(true);
            }
            case "DELETE message/delete": {
                Msg m = msg(q.get("messageID"));
                if (!me.id.equals(m.recipientId)) return status(false);
                m.deletedByRecipient = true;
                return status(true);
            }
            case "DELETE message/deletereply": {
                Msg m = msg(q.get("messageID"));
                if (!me.id.equals(m.senderId) || m.reply == null || m.replyDeleted) return false;
                m.replyDeleted = true;
                return true;
            }
            case "GET message/sent": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Msg m : store.messages) {
                    if (!me.id.equals(m.senderId) || m.deletedBySender) continue;
                    User r = user(m.recipientId);
                    l.add(map("messageID", m.id, "recipientAvatarURL", photo(r), "recipientName", r.name, "recipientID", r.id,
                            "verified", r.verified, "text", m.text, "dateSent", m.dateSent, "subdomain", r.subdomain,
                            "reply", m.replyDeleted ? null : m.reply, "favorited", m.favorited, "templateId", m.templateId));
                }
                l.sort(Comparator.comparing((Map<String, Object> m) -> (Date) m.get("dateSent")).reversed());
                return page(l, q.get("page"), 0, 20);
            }
            case "DELETE message/sent/*": {
                Msg m = msg(id);
                if (!me.id.equals(m.senderId)) return status(false);
                m.deletedBySender = true;
                return status(true);
            }

            case "GET questions/byid": {
                Question qu = question(q.get("questionId"));
                return map("id", qu.id, "text", qu.text, "extra", qu.extra);
            }
            case "POST questions/addanswer": {
                Question qu = question(q.get("questionId"));
                String a = q.get("answer");
                if (a == null || a.trim().isEmpty()) throw new Fail(400, status(false));
                qu.answers.add(map("id", ++store.seq, "userId", me.id, "answer", a, "dateAdded", new Date()));
                return map("id", store.seq);
            }

            case "GET Reflections/Get": {
                String by = q.get("createByUser");
                User u = by == null ? null : by.isEmpty() ? me : user(by);
                if (by != null && u == null) return new ArrayList<>();
                return reflections(me, r -> u == null || r.userId.equals(u.id), q.get("page"));
            }
            case "GET Reflections/GetByHashTag": {
                String tag = q.getOrDefault("hashtag", "").replaceFirst("^#", "").toLowerCase();
                return reflections(me, r -> tags(r.title + " " + r.text).contains(tag), q.get("page"));
            }
            case "GET Reflections/GetReflectionById": return post(reflection(q.get("reflectionId")), me);
            case "POST Reflections/AddReflection": {
                JsonObject j = json(body);
                String text = str(j, "text");
                if (text == null || text.trim().isEmpty()) throw new Fail(400, status(false));
                Reflection r = new Reflection();
                r.id = ++store.seq;
                r.userId = me.id;
                r.title = str(j, "teaching_stage");
                r.text = text;
                r.dateAdded = new Date();
                store.reflections.add(r);
                return r.id;
            }
            case "PUT Reflections/Like": {
                Reflection r = reflection(q.get("reflectionId"));
                boolean like = q.get("liked") == null ? !r.likedBy.contains(me.id) : Boolean.parseBoolean(q.get("liked"));
                if (like) r.likedBy.add(me.id);
                else r.likedBy.remove(me.id);
                return 3;
            }
            case "PUT Reflections/Report/*": {
                Reflection r = reflection(id);
                r.reportedBy.add(me.id);
                store.reports.add("reflection:" + r.id + ":" + q.get("reportReason"));
                return status(true);
            }
            case "DELETE Reflections/Delete/*": {
                Reflection r = reflection(id);
                if (!r.userId.equals(me.id)) throw new Fail(400, status(false));
                store.reflections.remove(r);
                store.comments.removeIf(c -> c.reflectionId == r.id);
                return status(true);
            }
            case "GET Reflections/GetComments": {
                Reflection r = reflection(q.get("reflectionId"));
                List<Object> l = store.comments.stream().filter(c -> c.reflectionId == r.id)
                        .sorted(Comparator.comparing((Comment c) -> c.dateAdded).reversed()).map(c -> {
                            User u = user(c.userId);
                            return map("id", c.id, "comment", c.comment, "dateAdded", c.dateAdded, "userId", u.id,
                                    "name", u.name, "subDomain", u.subdomain, "imageUrl", photo(u), "verified", u.verified);
                        }).collect(Collectors.toList());
                return page(l, q.get("page"), 1, 20);
            }
            case "POST Reflections/AddComment": {
                Reflection r = reflection(q.get("reflectionId"));
                String text = q.get("text");
                if (text == null || text.trim().isEmpty()) throw new Fail(400, status(false));
                Comment c = new Comment();
                c.id = ++store.seq;
                c.reflectionId = r.id;
                c.userId = me.id;
                c.comment = text;
                c.dateAdded = new Date();
                store.comments.add(c);
                return c.id;
            }
            case "DELETE Reflections/DeleteComment/*": {
                long cid = Long.parseLong(id);
                return store.comments.removeIf(c -> c.id == cid && c.userId.equals(me.id));
            }
            default: throw new Fail(404, map("error", "no such endpoint: " + key));
        }
    }

    private Object login(Map<String, String> f) {
        String grant = f.getOrDefault("grant_type", "");
        User u;
        if (grant.equals("password")) {
            u = user(f.get("username"));
            if (u == null) u = byEmail(f.get("username"));
            if (u != null && !u.password.equals(f.get("password"))) u = null;
        } else if (grant.equals("refresh_token")) {
            u = user(store.refreshTokens.remove(f.get("refresh_token")));
        } else if (f.get("token") != null) {
            u = linked(f.get("token"));
        } else throw new Fail(400, map("error", "unsupported_grant_type"));
        if (u == null) throw new Fail(400, map("error", "invalid_grant"));
        String at = UUID.randomUUID().toString(), rt = UUID.randomUUID().toString();
        long exp = System.currentTimeMillis() / 1000 + TOKEN_LIFE;
        store.tokens.put(at, new Session(u.id, exp));
        store.refreshTokens.put(rt, u.id);
        return map("access_token", at, "refresh_token", rt, "expires_in", String.valueOf(exp), "token_type", "bearer");
    }

    private Object register(JsonObject j) {
        String sub = str(j, "username", "subdomain", "userName"), email = str(j, "email"), pw = str(j, "password");
        if (sub == null || !sub.matches("^[a-zA-Z]+[a-zA-Z0-9]{2,}$")) return map("status", false, "message", "Invalid username");
        if (user(sub) != null) return map("status", false, "message", "Username taken");
        if (email == null || !email.contains("@")) return map("status", false, "message", "Invalid email");
        if (byEmail(email) != null) return map("status", false, "message", "Email taken");
        if (pw == null || pw.length() < 5) return map("status", false, "message", "Password must have at least 5 characters");
        User u = new User();
        u.id = "u" + ++store.seq;
        u.subdomain = sub;
        u.email = email;
        u.password = pw;
        u.name = Objects.requireNonNullElse(str(j, "name"), sub);
        u.gender = str(j, "gender");
        u.birthDate = str(j, "birthDate");
        u.country = str(j, "country");
        u.notifyPush = u.notifyEmail = u.notifySounds = u.appearInSearch = u.allowAnonymousMessages = true;
        u.receiveSarahahsFrom = 1;
        store.users.add(u);
        return map("status", true, "message", "Registered");
    }

    private Object updateProfile(User me, JsonObject j) {
        String email = str(j, "email"), name = str(j, "name");
        if (email != null && !email.equalsIgnoreCase(me.email)) {
            if (email.toLowerCase().endsWith("@facebook.com")) return map("status", 3);
            if (byEmail(email) != null) return map("status", 1);
            me.email = email;
            me.emailConfirmed = me.confirmationSent = false;
        }
        if (name != null && !name.trim().isEmpty()) me.name = name;
        if (j.has("notifyPush")) me.notifyPush = j.get("notifyPush").getAsBoolean();
        if (j.has("notifyEmail")) me.notifyEmail = j.get("notifyEmail").getAsBoolean();
        if (j.has("notifySounds")) me.notifySounds = j.get("notifySounds").getAsBoolean();
        if (j.has("receiveTargettedAds")) me.receiveTargettedAds = j.get("receiveTargettedAds").getAsBoolean();
        if (j.has("appearInSearch")) me.appearInSearch = j.get("appearInSearch").getAsBoolean();
        if (j.has("allowAnonymousMessages")) me.allowAnonymousMessages = j.get("allowAnonymousMessages").getAsBoolean();
        if (j.has("receiveSarahahsFrom")) me.receiveSarahahsFrom = j.get("receiveSarahahsFrom").getAsInt();
        return map("status", 0);
    }

    private Object update(String version) {
        Update u = store.update;
        boolean older = version != null && compare(version, u.latestVersion) < 0;
        return map("fileUrl", abs(u.fileUrl), "appInstallWebPage", abs(u.appInstallWebPage),
                "playStoreRemoved", older && u.playStoreRemoved, "redirectToInstallWebPage", older && u.redirectToInstallWebPage,
                "forceUpdate", older && compare(version, u.minVersion) < 0);
    }

    private List<Object> reflections(User me, java.util.function.Predicate<Reflection> f, String page) {
        List<Object> l = store.reflections.stream().filter(r -> f.test(r) && !r.reportedBy.contains(me.id))
                .sorted(Comparator.comparing((Reflection r) -> r.dateAdded).reversed()).map(r -> post(r, me))
                .collect(Collectors.toList());
        return page(l, page, 1, 10);
    }

    private Map<String, Object> post(Reflection r, User me) {
        User u = user(r.userId);
        long comments = store.comments.stream().filter(c -> c.reflectionId == r.id).count();
        return map("id", r.id, "title", r.title, "text", r.text, "dateAdded", r.dateAdded, "userId", u.id, "name", u.name,
                "subDomain", u.subdomain, "imageUrl", photo(u), "verified", u.verified, "likesCount", r.likedBy.size(),
                "commentsCount", comments, "liked", r.likedBy.contains(me.id));
    }

    private Map<String, Object> summary(User u) {
        return map("userID", u.id, "subdomain", u.subdomain, "photoURL", photo(u), "verified", u.verified, "name", u.name,
                "alrenorIndex", u.alrenorIndex);
    }

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = summary(u);
        m.putAll(map("email", u.email, "gender", u.gender, "birthDate", u.birthDate, "country", u.country,
                "emailConfirmed", u.emailConfirmed, "notifyPush", u.notifyPush, "notifyEmail", u.notifyEmail,
                "notifySounds", u.notifySounds, "receiveTargettedAds", u.receiveTargettedAds, "appearInSearch", u.appearInSearch,
                "allowAnonymousMessages", u.allowAnonymousMessages, "receiveSarahahsFrom", u.receiveSarahahsFrom));
        return m;
    }

    private String photo(User u) {
        return u.photo == null && u.color == null ? null : wwwUrl() + "/img/avatar/" + u.id + ".png?v=" + u.photoVersion;
    }

    private String abs(String p) {
        return p != null && p.startsWith("/") ? wwwUrl() + p : p;
    }

    private User session(String auth) {
        Session s = auth == null ? null : store.tokens.get(auth.replaceFirst("^Bearer ", ""));
        return s == null || s.expires < System.currentTimeMillis() / 1000 ? null : user(s.userId);
    }

    private User user(String key) {
        return key == null ? null : store.users.stream().filter(u -> u.id.equals(key) || u.subdomain.equalsIgnoreCase(key))
                .findFirst().orElse(null);
    }

    private User byEmail(String email) {
        return email == null ? null : store.users.stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private User linked(String providerKey) {
        return store.users.stream().filter(u -> u.logins.containsValue(providerKey)).findFirst().orElse(null);
    }

    private Msg msg(String id) {
        long n = Long.parseLong(id);
        return store.messages.stream().filter(m -> m.id == n).findFirst().orElseThrow(() -> new Fail(404, status(false)));
    }

    private Reflection reflection(String id) {
        long n = Long.parseLong(id);
        return store.reflections.stream().filter(r -> r.id == n).findFirst().orElseThrow(() -> new Fail(404, status(false)));
    }

    private Question question(String id) {
        int n = Integer.parseInt(id);
        return store.questions.stream().filter(x -> x.id == n).findFirst().orElseThrow(() -> new Fail(404, status(false)));
    }

    static Set<String> tags(String text) {
        Set<String> s = new HashSet<>();
        for (Matcher m = TAG.matcher(text); m.find(); ) s.add(m.group(1).toLowerCase());
        return s;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    static <T> List<T> page(List<T> l, String page, int base, int size) {
        int from = Math.max(0, ((page == null ? base : Integer.parseInt(page)) - base) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> status(boolean ok) {
        return map("status", ok);
    }

    static JsonObject json(byte[] body) {
        JsonObject j = GSON.fromJson(new String(body, UTF_8), JsonObject.class);
        return j == null ? new JsonObject() : j;
    }

    static String str(JsonObject j, String... keys) {
        for (String k : keys) if (j.has(k) && !j.get(k).isJsonNull()) return j.get(k).getAsString();
        return null;
    }

    static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                String[] p = kv.split("=", 2);
                m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        return m;
    }

    /** The bytes of the multipart part that carries a filename. */
    static byte[] filePart(byte[] body) {
        String s = new String(body, ISO_8859_1);
        int eol = s.indexOf("\r\n");
        if (eol < 0) return null;
        String boundary = "\r\n" + s.substring(0, eol);
        for (String part : s.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) return part.substring(head + 4).getBytes(ISO_8859_1);
        }
        return null;
    }

    static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void www(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath(), type = "image/png";
        byte[] out = null;
        synchronized (store) {
            if (p.startsWith("/img/avatar/") && p.endsWith(".png")) {
                User u = user(p.substring(12, p.length() - 4));
                if (u != null) out = u.photo != null ? u.photo : u.color != null ? png(u.color) : null;
            } else if (store.images.containsKey(p)) {
                out = png(store.images.get(p));
            } else if (store.files.containsKey(p)) {
                out = store.files.get(p).getBytes(UTF_8);
                type = p.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            }
        }
        send(ex, out == null ? 404 : 200, type, out == null ? new byte[0] : out);
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }
}
