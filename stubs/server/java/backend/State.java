// Stand-in backend (not the real server): the in-memory data of the stand-in and the helpers its rules share.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Everything the stand-in keeps, with public fields so that tests can read it. Requests are served one at a
 * time under this object's lock; a test that reads while the app is calling should lock it too.
 */
public final class State {

    public static final String KIND_COIN = "coin";
    public static final String KIND_BALANCE = "balance";
    public static final String KIND_MERCHANT = "merchant";

    public static final class User {
        public String id, phone, nickname, headimg, sex, signature;
        public String inviteCode, pInviteCode;
        /** WeChat identity ("wx_" + code); null while no WeChat account is bound. */
        public String unionid;
        public int coin;
        public BigDecimal balance = money("0");
        public BigDecimal goodsBalance = money("0");
        public BigDecimal freezeGoodsBalance = money("0");
        public String lng, lat;
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> praised = new LinkedHashSet<>();
        public final Set<String> collected = new LinkedHashSet<>();
        public int signInDay;
        public String lastSignIn;
        public final Set<String> downloadedApps = new LinkedHashSet<>();
        public final Map<Integer, TaskProgress> tasks = new HashMap<>();
    }

    public static final class TaskProgress {
        public String day;
        public boolean taken, complete, received;
        public int num;
    }

    public static final class TaskDef {
        public int n, coin, totalNum;
        public String type, title, describe, extra, appId, downloadName;
        public boolean daily, needTake;
    }

    public static final class Video {
        public String id, userId, url, coverImg, content, goodsId, time;
        public int praiseNum, collectNum, commentNum, lookNum, watchNum, watchVideoTime = 5;
        /** An ad video: published once its order is paid, in the feed while exposureLeft > 0. */
        public boolean ad, published = true;
        public int exposureLeft;
        public long seq;
    }

    public static final class Comment {
        public String id, videoId, userId, content, time;
    }

    public static final class Goods {
        public String id, sellerId, name, coverImg, describeImg;
        public BigDecimal price;
        public int num;
    }

    public static final class Address {
        public String id, userId, consignee, phone, provinceId, cityId, districtId, province, city, district,
                address;
        public boolean isDefault;
    }

    public static final class OrderLine {
        public String goodsId, name, coverImg;
        public BigDecimal goodsPrice;
        public int goodsNum;
    }

    public static final class Order {
        /** "goods" or "video" (an ad push). */
        public String id, payFrom, buyerId, sellerId, remarks, payType, courierCompany, courierNumber, time;
        /** 0 unpaid, 1 paid (to ship), 2 shipped, 3 done, 4 cancelled. */
        public int status;
        public boolean paid;
        public String paidDay;
        public BigDecimal money;
        public Address address;
        public final List<OrderLine> lines = new ArrayList<>();
        public String videoId;
        public int exposure;
    }

    public static final class Message {
        public String id, userId, title, content, img, time;
        public boolean read;
    }

    public static final class LogEntry {
        public String userId, kind, operation, amount, time;
    }

    public static final class Region {
        public String id, name;
        public final List<Region> children = new ArrayList<>();
    }

    public static final class Tier {
        public String num;
        public BigDecimal price;
    }

    public Clock clock = Clock.systemDefaultZone();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> last SMS code sent */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Long> smsExpiry = new HashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final Map<String, Goods> goods = new LinkedHashMap<>();
    /** user id -> (goods id -> quantity), in the order lines were added */
    public final Map<String, Map<String, Integer>> carts = new HashMap<>();
    public final Map<String, Address> addresses = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final List<LogEntry> logs = new ArrayList<>();
    public final List<String> accessLog = new ArrayList<>();
    public final List<TaskDef> tasks = new ArrayList<>();
    public final List<Region> regions = new ArrayList<>();
    public final List<String> courierCompanies = new ArrayList<>();
    public BigDecimal adSpacePrice = money("0");
    public final List<Tier> tiers = new ArrayList<>();
    public String tixianMsg = "", online = "", onlineContent = "";
    /** Stored files served under /files/: name -> bytes */
    public final Map<String, byte[]> files = new HashMap<>();

    private long seq = 1000;
    private long orderSeq = 20240000;
    final Random random = new Random();

    // ---- reads for tests ----

    public User user(String id) {
        return users.get(id);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    public User userByUnionid(String unionid) {
        for (User u : users.values()) if (unionid.equals(u.unionid)) return u;
        return null;
    }

    public Video video(String id) {
        return videos.get(id);
    }

    public Goods goods(String id) {
        return goods.get(id);
    }

    public Order order(String id) {
        return orders.get(id);
    }

    public Message message(String id) {
        return messages.get(id);
    }

    public List<Message> messagesOf(String userId) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages.values()) if (m.userId.equals(userId)) out.add(m);
        return out;
    }

    public List<LogEntry> logsOf(String userId, String kind) {
        List<LogEntry> out = new ArrayList<>();
        for (LogEntry e : logs) if (e.userId.equals(userId) && e.kind.equals(kind)) out.add(e);
        return out;
    }

    public TaskDef task(int n) {
        for (TaskDef d : tasks) if (d.n == n) return d;
        return null;
    }

    /** The user's progress on task n today (daily tasks start again each day). */
    public TaskProgress progress(User u, int n) {
        TaskDef d = task(n);
        TaskProgress p = u.tasks.get(n);
        if (p == null) {
            p = new TaskProgress();
            u.tasks.put(n, p);
        }
        if (d != null && d.daily && !today().equals(p.day)) {
            p.day = today();
            p.taken = !d.needTake;
            p.complete = false;
            p.received = false;
            p.num = 0;
        }
        if (d != null && !d.daily && p.day == null) {
            p.day = today();
            p.taken = !d.needTake;
        }
        return p;
    }

    // ---- shared helpers ----

    String nextId() {
        return String.valueOf(++seq);
    }

    String nextOrderId() {
        return String.valueOf(++orderSeq);
    }

    long nextSeq() {
        return ++seq;
    }

    public String today() {
        return LocalDate.now(clock).toString();
    }

    String yesterday() {
        return LocalDate.now(clock).minusDays(1).toString();
    }

    public String now() {
        return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }

    void log(String userId, String kind, String operation, String amount) {
        LogEntry e = new LogEntry();
        e.userId = userId;
        e.kind = kind;
        e.operation = operation;
        e.amount = amount;
        e.time = now();
        logs.add(e);
    }

    Message notify(String userId, String title, String content, String img) {
        Message m = new Message();
        m.id = nextId();
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.img = img == null ? "" : img;
        m.time = now();
        messages.put(m.id, m);
        return m;
    }

    String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(letters.charAt(random.nextInt(letters.length())));
            boolean used = false;
            for (User u : users.values()) used |= b.toString().equals(u.inviteCode);
            if (!used) return b.toString();
        }
    }

    User newUser(String phone) {
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.nickname = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.headimg = "";
        u.sex = "0";
        u.signature = "";
        u.inviteCode = newInviteCode();
        users.put(u.id, u);
        return u;
    }

    Region region(List<Region> list, String id) {
        for (Region r : list) if (r.id.equals(id)) return r;
        return null;
    }

    // ---- seed ----

    static State seeded() {
        State s = new State();
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the class path");
        JsonObject root;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        s.load(root);
        return s;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String str(JsonObject o, String k, String def) {
        String v = str(o, k);
        return v == null ? def : v;
    }

    private static int num(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static boolean flag(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private void load(JsonObject root) {
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.phone = str(o, "phone");
            u.nickname = str(o, "nickname", "");
            u.headimg = str(o, "headimg", "");
            u.sex = str(o, "sex", "0");
            u.signature = str(o, "signature", "");
            u.inviteCode = str(o, "invite_code");
            u.unionid = str(o, "unionid");
            u.coin = num(o, "coin", 0);
            u.balance = money(str(o, "balance", "0"));
            u.goodsBalance = money(str(o, "goods_balance", "0"));
            u.freezeGoodsBalance = money(str(o, "freeze_goods_balance", "0"));
            if (o.has("following")) for (JsonElement f : o.getAsJsonArray("following")) u.following.add(f.getAsString());
            users.put(u.id, u);
        }
        for (JsonElement e : root.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Goods g = new Goods();
            g.id = str(o, "id");
            g.sellerId = str(o, "seller_id");
            g.name = str(o, "name");
            g.price = money(str(o, "price"));
            g.num = num(o, "num", 0);
            g.coverImg = str(o, "cover_img", "");
            g.describeImg = str(o, "describe_img", "");
            goods.put(g.id, g);
        }
        for (JsonElement e : root.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = str(o, "id");
            v.userId = str(o, "user_id");
            v.url = str(o, "url");
            v.coverImg = str(o, "cover_img", "");
            v.content = str(o, "content", "");
            v.goodsId = str(o, "goods_id");
            v.praiseNum = num(o, "praise_num", 0);
            v.collectNum = num(o, "collect_num", 0);
            v.watchVideoTime = num(o, "watch_video_time", 5);
            v.ad = flag(o, "ad");
            v.exposureLeft = num(o, "exposure_left", 0);
            v.time = now();
            v.seq = nextSeq();
            videos.put(v.id, v);
        }
        for (JsonElement e : root.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = str(o, "id");
            c.videoId = str(o, "video_id");
            c.userId = str(o, "user_id");
            c.content = str(o, "content");
            c.time = now();
            comments.add(c);
            videos.get(c.videoId).commentNum++;
        }
        for (JsonElement e : root.getAsJsonArray("tasks")) {
            JsonObject o = e.getAsJsonObject();
            TaskDef d = new TaskDef();
            d.n = num(o, "n", 0);
            d.type = str(o, "type");
            d.title = str(o, "title");
            d.describe = str(o, "describe", "");
            d.coin = num(o, "coin", 0);
            d.extra = str(o, "extra", "");
            d.totalNum = num(o, "total_num", 1);
            d.daily = flag(o, "daily");
            d.needTake = flag(o, "need_take");
            d.appId = str(o, "app_id");
            d.downloadName = str(o, "download_name");
            tasks.add(d);
            if (d.appId != null) {
                files.put("app_" + d.appId + ".apk",
                        ("stand-in package " + d.downloadName + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        for (JsonElement e : root.getAsJsonArray("regions")) regions.add(region(e.getAsJsonObject()));
        for (JsonElement e : root.getAsJsonArray("courier_companies")) courierCompanies.add(e.getAsString());
        JsonObject ex = root.getAsJsonObject("exposure");
        adSpacePrice = money(str(ex, "ad_space_price"));
        for (JsonElement e : ex.getAsJsonArray("tiers")) {
            Tier t = new Tier();
            t.num = str(e.getAsJsonObject(), "num");
            t.price = money(str(e.getAsJsonObject(), "price"));
            tiers.add(t);
        }
        for (JsonElement e : root.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            notify(str(o, "user_id"), str(o, "title"), str(o, "content"), str(o, "img"));
        }
        tixianMsg = str(root, "tixian_msg", "");
        online = str(root, "online", "");
        onlineContent = str(root, "online_content", "");
    }

    private static Region region(JsonObject o) {
        Region r = new Region();
        r.id = str(o, "id");
        r.name = str(o, "name");
        JsonArray children = o.getAsJsonArray("children");
        if (children != null) for (JsonElement c : children) r.children.add(region(c.getAsJsonObject()));
        return r;
    }
}
