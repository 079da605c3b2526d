// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The server's data: plain lists and maps that Gson fills from seed.json, with small lookups.
 * Handlers read and change it directly; every request runs holding this object's lock. Record
 * fields carry the app's JSON names (see the entity classes), so most records go out as they are.
 * Times are "yyyy-MM-dd HH:mm:ss" strings.
 */
public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+) (\\d\\d:\\d\\d)\\}");

    /** Next number handed out by newId(). */
    public long nextId = 1000;
    public List<User> users = new ArrayList<>();
    /** token -> user id. */
    public Map<String, String> tokens = new HashMap<>();
    /** smsKey(mobile, type) -> the code last sent. */
    public Map<String, String> smsCodes = new HashMap<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Recommend> recommends = new ArrayList<>();
    public List<Notice> homeNotices = new ArrayList<>();
    public List<Notice> systemNotices = new ArrayList<>();
    /** Collection items owned by users. */
    public List<Item> items = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    /** Gives (transfers) of an item from one user to another. */
    public List<Give> gives = new ArrayList<>();
    public List<Airdrop> airdrops = new ArrayList<>();
    /** The newest app version the server offers (version/app). */
    public AppVersion appVersion = new AppVersion();
    /** Draw (lottery) entries: productId -> ids of the users who entered, in order of entry. */
    public Map<String, List<String>> drawlots = new HashMap<>();
    /** Files uploaded at run time (name -> bytes), served under /files/; never in the seed. */
    public transient Map<String, byte[]> files = new HashMap<>();

    /** A user: the app's UserInfo fields (token aside) and who invited them. */
    public static class User {
        public String id, mobile, nickName, avatar, birthday, realName, cardNo, memHash, posterImgUrl, memo;
        public int gender, age;
        /** 0 unverified, 1 verified. */
        public int identityStatus;
        public boolean subscribeStatus;
        /** Id of the user who invited this one, or null. */
        public String inviterId;
        /** ACTIVE, FROZEN or LOGGING_OFF. */
        public int accountStatus;
        /** The push token the last login sent. */
        public String deviceToken;
        /** The current number's code was checked: a new number may be bound. */
        public boolean oldMobileChecked;

        public static final int ACTIVE = 0, FROZEN = 1, LOGGING_OFF = 2;

        /** The app's UserInfo, as seen with this token. */
        public JsonObject info(String token) {
            JsonObject o = tree(this, "inviterId", "accountStatus", "deviceToken", "oldMobileChecked");
            o.addProperty("token", token);
            return o;
        }

        /** Throws 12014 for a frozen account and 12015 for one being deregistered. */
        public void checkActive() {
            if (accountStatus == FROZEN) {
                throw new ApiException(ApiException.ACCOUNT_CLOSED, "账号已被关闭");
            }
            if (accountStatus == LOGGING_OFF) {
                throw new ApiException(ApiException.ACCOUNT_LOGOFF, "账号注销中");
            }
        }
    }

    /** An app release (UpdateInfo); a test may set a newer appVersion than the app's 1.0.0. */
    public static class AppVersion {
        public String appVersion, title, content, downloadUrl;
        public boolean forced;
    }

    /** A home banner (BannerBean). */
    public static class Banner {
        public String id, content, imageUrl, linkUrl, title;
    }

    /** A product (DigitalCollectionInfo). displayStatus: 1 upcoming, 2 on sale, 3 sold out. */
    public static class Product {
        public String productId, code, productName, coverUrl, thumbnailUrl, resourceUrl, busLabelUrl, batchId;
        @SerializedName("descript")
        public String description;
        public String buyIntroduce, price, amount;
        public int displayStatus, status, batchCount, count, allowBuyCount, exchangeCount, remainingTime, isUse;
        public String startTime, endTime, closeTime;
        public long expireTime;
        public int sourceType;
        public String sourceTypeName, makeProvideId, makeProvideName, publishProvideId, publishProvideName;
        public List<Label> productLabelList = new ArrayList<>();
        /** Draw (lottery) sale: times, whether it is one, and the caller's draw state. */
        public String drawlotStartTime, drawlotEndTime, drawlotPubTime;
        public boolean drawlotStatus;
        public int drawlotWinStatus;
    }

    /** A product label (DigitalCollectionInfo.Label). */
    public static class Label {
        public String id, imgUrl;
        @SerializedName("lableName")
        public String labelName;
    }

    /** A recommendation block (RecommendInfo). */
    public static class Recommend {
        public String id, title, content, imgUrl, productGroupId;
        @SerializedName("descript")
        public String description;
        public List<String> productIdList = new ArrayList<>();
    }

    /** A home or system notice (SystemInfo); readFlag comes from readBy per user. */
    public static class Notice {
        public String id, title, msgContent, openUrl, sendTime;
        public int openType;
        /** Ids of the users who have read it. */
        public List<String> readBy = new ArrayList<>();

        /** The app's SystemInfo, as seen by u (null when logged out). */
        public JsonObject info(User u) {
            JsonObject o = tree(this, "readBy");
            o.addProperty("readFlag", u != null && readBy.contains(u.id));
            return o;
        }
    }

    /**
     * A collection item a user owns (CollectionInfo); product fields and userNickName are filled
     * in from the product and owner. status: 0 queued, 1 owned, 2 being given, 3 to receive,
     * 4 returned, 5 timed out. dataType: 1 bought, 2 airdrop, 3 gift. dialogStatus: 0 none,
     * 1 returned, 2 timed out (shown once, then confirmed).
     */
    public static class Item {
        public String id, userId, productId, number, hashValue, time, certUrl, showUrl, usedUrl, model3dUrl;
        public int status, dataType, dialogStatus;

        /** The app's CollectionInfo. */
        public JsonObject info(State s) {
            JsonObject o = tree(this, "userId", "productId");
            Product p = s.product(productId);
            User owner = s.user(userId);
            if (p != null) {
                o.addProperty("productName", p.productName);
                o.addProperty("productCoverUrl", p.coverUrl);
                o.addProperty("makeProvideName", p.makeProvideName);
                o.addProperty("resourceUrl", p.resourceUrl);
                o.addProperty("busLabelUrl", p.busLabelUrl);
            }
            o.addProperty("userNickName", owner == null ? null : owner.nickName);
            return o;
        }
    }

    /** An order; status as in the app's OrderInfo. */
    public static class Order {
        public String orderId, userId, productId, amount, createTime, payTime, closeTime;
        public int count, status;
    }

    /**
     * A give of item from one user to another. status: 1 waiting, 2 accepted, 3 returned;
     * endTime is when it was accepted or returned.
     */
    public static class Give {
        public String id, itemId, fromUserId, toUserId, createTime, endTime;
        public int status;
    }

    /** An airdrop of item to a user. status: 0 waiting, 1 accepted, 2 returned. */
    public static class Airdrop {
        public String id, itemId, userId, createTime;
        public int status;
    }

    /** One day of the sale calendar (ScheduledInfo). */
    public static class SaleDay {
        public String calendar;
        public List<Product> productList = new ArrayList<>();
    }

    public User user(String id) {
        return find(users, u -> Objects.equals(u.id, id));
    }

    public User userByMobile(String mobile) {
        return find(users, u -> Objects.equals(u.mobile, mobile));
    }

    public User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    public Product product(String productId) {
        return find(products, p -> Objects.equals(p.productId, productId));
    }

    public Item item(String id) {
        return find(items, i -> Objects.equals(i.id, id));
    }

    /** A user's items, newest first. */
    public List<Item> itemsOf(String userId) {
        return items.stream().filter(i -> Objects.equals(i.userId, userId))
                .sorted(Comparator.comparing((Item i) -> i.time, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.toList());
    }

    /** Products not sold out, by startTime, grouped per start day ("12月18日"). */
    public List<SaleDay> saleDays() {
        Map<String, SaleDay> days = new LinkedHashMap<>();
        products.stream().filter(p -> p.displayStatus != 3 && p.startTime != null)
                .sorted(Comparator.comparing((Product p) -> p.startTime))
                .forEach(p -> days.computeIfAbsent(p.startTime.substring(0, 10), d -> {
                    SaleDay day = new SaleDay();
                    day.calendar = LocalDate.parse(d).format(DateTimeFormatter.ofPattern("M月d日"));
                    return day;
                }).productList.add(p));
        return new ArrayList<>(days.values());
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static String smsKey(String mobile, String type) {
        return mobile + ":" + type;
    }

    /** Logs mobile in as the first SMS login would: creates the user if new, returns a fresh token. */
    public synchronized String issueToken(String mobile) {
        User u = userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = newId();
            u.mobile = mobile;
            u.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            u.memHash = hash("member:" + u.id);
            users.add(u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    /** Hex SHA-256 of s, for hashes the server makes up (memHash, item hashValue). */
    public static String hash(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads seed text: "{base}" becomes baseUrl, "{day+N HH:mm}" that time N days from today. */
    static State load(String seed, String baseUrl) {
        Matcher m = DAY.matcher(seed.replace("{base}", baseUrl));
        StringBuilder text = new StringBuilder();
        LocalDate today = LocalDate.now();
        while (m.find()) {
            LocalDateTime t = today.plusDays(Integer.parseInt(m.group(1))).atTime(LocalTime.parse(m.group(2)));
            m.appendReplacement(text, t.format(TIME));
        }
        m.appendTail(text);
        return StubServer.GSON.fromJson(text.toString(), State.class);
    }

    /** o as a JSON object without the named fields. */
    public static JsonObject tree(Object o, String... drop) {
        JsonObject json = StubServer.GSON.toJsonTree(o).getAsJsonObject();
        for (String name : drop) {
            json.remove(name);
        }
        return json;
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }
}
