/*
 * Part of the cloud server stand-in: version check, package prices, orders, payment notices, pay
 * records and wiping one file type. No payment gateway stands behind it, so a payment notice can
 * never be verified and is refused; only a test's own Store.markPaid makes a user paid (and is the
 * pay record listed for that user).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayApi {
    /** The newest version on offer (a test's own setting); 0 = none newer than any app. */
    public static int newestVerCode;
    public static String newestVerName;
    public static String newestPkgUrl;
    public static String updateInfo;
    public static boolean isForceUpdate;

    static final int[] CAPACITIES = {30, 100, 300, 1024};
    static final int[] MONTHS = {1, 6, 12, 24, 36};
    private static final double[] PRICE_30G = {6, 30, 50, 90, 120};
    private static final int[] FACTOR = {1, 2, 4, 10};
    private static final String[] FILE_TYPES = {"pic", "video", "doc", "audio", "wallpaper"};

    /** Open orders by id: {userId, paidMoney}. */
    static final Map<String, Object[]> orders = new ConcurrentHashMap<>();
    /** Each user's payments, oldest first. */
    static final Map<String, JSONArray> paidRecs = new ConcurrentHashMap<>();

    private PayApi() {
    }

    static void register(CloudServer s) {
        // 版本检测
        s.on(10056, req -> {
            boolean hasNew = newestVerCode > req.json.optInt("versionCode");
            JSONObject o = new JSONObject().put("isHasNewestPkg", hasNew).put("isForceUpdate", hasNew && isForceUpdate);
            if (hasNew) {
                o.put("newestPkgUrl", newestPkgUrl).put("newestPkgVerCode", newestVerCode)
                        .put("newestPkgVerName", newestVerName).put("updateInfo", updateInfo);
            }
            return o;
        });
        // 套餐价格
        s.on(10071, req -> {
            req.user();
            JSONArray prices = new JSONArray();
            for (int cap : CAPACITIES) {
                for (int m : MONTHS) {
                    prices.put(cap + "_" + m + "_" + price(cap, m));
                }
            }
            return new JSONObject().put("serverTime", Store.now()).put("pkgPrice", prices)
                    .put("pkgPriceForeverExpend", new JSONArray());
        });
        // 创建订单（支付宝 / 微信）
        s.on(10069, req -> {
            String id = createOrder(req);
            return new JSONObject().put("orderId", id).put("orderInfo", "out_trade_no=" + id
                    + "&total_amount=" + orders.get(id)[1] + "&subject=东极云盘");
        });
        s.on(10072, req -> {
            String id = createOrder(req);
            String nonce = req.server.store.hex(8);
            return new JSONObject().put("orderId", id).put("orderInfo", new JSONObject()
                    .put("appid", "stand-in").put("partnerid", "stand-in").put("prepayid", id)
                    .put("package", "Sign=WXPay").put("noncestr", nonce)
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", Crypto.md5(id + nonce)).toString());
        });
        // 支付成功通知：无支付网关可查，无法确认，拒绝
        CloudServer.Handler notify = req -> {
            User u = req.user();
            Object[] o = orders.get(String.valueOf(req.str("orderId")));
            if (o == null || !u.userId.equals(o[0])) {
                throw new CloudServer.Fail(1, "订单不存在");
            }
            throw new CloudServer.Fail(1, "未查询到支付结果");
        };
        s.on(10068, notify);
        s.on(10087, notify);
        // 付款记录
        s.on(10067, req -> {
            User u = req.user();
            return new JSONObject().put("isPayUser", u.isPayUser).put("isInActiveTime", u.isInActiveTime() ? 1 : 0)
                    .put("activeTime", u.activeTime == null ? "" : u.activeTime)
                    .put("paidRec", paidRecs.getOrDefault(u.userId, new JSONArray()).toString());
        });
        // 清空一类文件：3 照片 4 视频 5 文档 6 音频 7 壁纸
        s.on(10132, req -> {
            User u = req.user();
            int t = req.json.optInt("data_type", -1);
            if (t < 3 || t > 7) {
                throw new CloudServer.Fail(1, "数据类型错误");
            }
            Store store = req.server.store;
            synchronized (store) {
                for (Iterator<StoredFile> it = store.files.iterator(); it.hasNext(); ) {
                    StoredFile f = it.next();
                    if (f.relativePath.startsWith(u.userId + "/") && FILE_TYPES[t - 3].equals(f.type)) {
                        it.remove();
                        delete(f.file);
                        delete(f.thumbRelativePath == null ? null : new File(req.server.dataDir, f.thumbRelativePath));
                    }
                }
            }
            return new JSONObject();
        });
    }

    /** The price of a package, 0 when there is none of that size and length. */
    static double price(int capacity, int months) {
        for (int i = 0; i < CAPACITIES.length; i++) {
            for (int j = 0; j < MONTHS.length; j++) {
                if (CAPACITIES[i] == capacity && MONTHS[j] == months) {
                    return PRICE_30G[j] * FACTOR[i];
                }
            }
        }
        return 0;
    }

    /** A payment of the user (Store.markPaid, the test's own call). */
    static void recordPayment(User u, double money) {
        try {
            paidRecs.computeIfAbsent(u.userId, k -> new JSONArray()).put(new JSONObject().put("userId", u.userId)
                    .put("userName", u.userName).put("paidTime", Store.now()).put("paidMoney", money));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the login password and the price of the package asked for; keeps the open order. */
    private static String createOrder(Request req) throws Exception {
        User u = req.user();
        if (!u.pwdMd5.equalsIgnoreCase(req.str("userLoginPwd"))) {
            throw new CloudServer.Fail(1, "登录密码错误");
        }
        int capacity = req.json.optInt("capacity");
        double money = req.json.optDouble("paidMoney");
        for (int m : MONTHS) {
            if (price(capacity, m) > 0 && price(capacity, m) == money) {
                String id = Store.now() + req.server.store.hex(4);
                orders.put(id, new Object[]{u.userId, money});
                return id;
            }
        }
        throw new CloudServer.Fail(1, "套餐价格不符");
    }

    private static void delete(File f) {
        if (f != null) {
            f.delete();
        }
    }
}
