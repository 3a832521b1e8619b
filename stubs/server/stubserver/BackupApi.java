/*
 * Part of the cloud server stand-in: the contact, SMS and call-log backups. Each user's blob is
 * kept as sent (the app encrypts it with the user's data password, which the server never sees),
 * and the upload records list the backed-up names / numbers per day.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class BackupApi {
    /** The three kinds, by data_type 0 / 1 / 2: their blob key and record key. */
    static final String[] BLOB = {"contactData", "smsData", "calllogData"};
    static final String[] REC = {"contact", "sms", "calllog"};

    /** userId → blob key → blob. */
    private static final Map<String, Map<String, String>> blobs = new ConcurrentHashMap<>();
    /** userId → record key → date (yyyyMMdd) → names or numbers. */
    private static final Map<String, Map<String, TreeMap<String, List<String>>>> records = new ConcurrentHashMap<>();

    private BackupApi() {
    }

    static void register(CloudServer s) {
        for (int i = 0; i < 3; i++) {
            final int type = i;
            // 上传(整体替换)：10073 / 10075 / 10077
            s.on(10073 + 2 * i, req -> {
                User u = req.user();
                if (u.isPayUser != 1) {
                    throw new CloudServer.Fail(116, "用户尚未购买私有云服务");
                }
                blobs(u).put(BLOB[type], req.json.optString(BLOB[type], ""));
                return new JSONObject();
            });
            // 读取：10074 / 10076 / 10078
            s.on(10074 + 2 * i, req -> {
                User u = req.user();
                if (u.isPayUser != 1) {
                    throw new CloudServer.Fail(116, "用户尚未购买私有云服务");
                }
                JSONObject o = new JSONObject().put("userId", u.userId).put(BLOB[type], blob(u, type));
                if (!u.isInActiveTime()) {
                    o.put("retCode", 117).put("retMsg", "云服务已过期");
                }
                return o;
            });
            // 添加上传记录：10135 / 10136 / 10137 (号码也在 contact 键下)
            s.on(10135 + i, req -> {
                List<String> day = records(req.user(), type).computeIfAbsent(Store.now().substring(0, 8), d -> new ArrayList<>());
                JSONArray names = req.json.optJSONArray("contact");
                for (int j = 0; names != null && j < names.length(); j++) {
                    day.add(names.getString(j));
                }
                return new JSONObject();
            });
            // 删除上传记录：10138 / 10139 / 10140
            s.on(10138 + i, req -> {
                TreeMap<String, List<String>> recs = records(req.user(), type);
                if (req.json.optBoolean("isSelectedAll")) {
                    recs.clear();
                } else {
                    JSONArray names = req.json.optJSONArray("contact");
                    for (int j = 0; names != null && j < names.length(); j++) {
                        for (List<String> day : recs.values()) {
                            day.remove(names.getString(j));
                        }
                    }
                    recs.values().removeIf(List::isEmpty);
                }
                return new JSONObject();
            });
        }
        // 删除云端数据：data_type 0 联系人、1 短信、2 通话记录
        s.on(10070, req -> {
            blobs(req.user()).put(BLOB[req.json.getInt("data_type")], "");
            return new JSONObject();
        });
        // 查询各类备份数据是否存在
        s.on(10086, req -> {
            JSONObject exist = new JSONObject();
            for (int i = 0; i < 3; i++) {
                exist.put(BLOB[i], blob(req.user(), i).length() > 0);
            }
            return new JSONObject().put("data_exist", exist.toString());
        });
    }

    private static Map<String, String> blobs(User u) {
        return blobs.computeIfAbsent(u.userId, k -> new ConcurrentHashMap<>());
    }

    /** The stored backup of a kind (0 contacts, 1 SMS, 2 call log), "" when none. */
    public static String blob(User u, int type) {
        return blobs(u).getOrDefault(BLOB[type], "");
    }

    /** The upload records of a kind, by date (yyyyMMdd), oldest first. */
    public static synchronized TreeMap<String, List<String>> records(User u, int type) {
        return records.computeIfAbsent(u.userId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(REC[type], k -> new TreeMap<>());
    }
}
