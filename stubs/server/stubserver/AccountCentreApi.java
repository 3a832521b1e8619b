/*
 * Part of the cloud server stand-in: the account-centre endpoints (reset the password, change the
 * bound phone, edit the user name, avatar, log-off applications, feedback).
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountCentreApi {
    /** Pending log-off applications: userId → reason ("" when none given). */
    public static final Map<String, String> logoffApplications = new ConcurrentHashMap<>();
    /** Feedback received, as sent (content, contact, userId…). */
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    private AccountCentreApi() {
    }

    static void register(CloudServer s) {
        // 重置密码之获取验证码：须是账号绑定的手机
        s.on(10064, req -> {
            User u = req.user();
            boundPhone(u, req.str("phoneNum"));
            return new JSONObject().put("sendTime", req.server.store.sendCode(u.phoneNum));
        });
        // 重置密码之校验验证码
        s.on(10065, req -> {
            if (!req.server.store.checkCode(req.str("phoneNum"), req.str("verCode"))) {
                throw new CloudServer.Fail(1, "验证码错误");
            }
            return new JSONObject();
        });
        // 重置密码之保存新密码：须先校验过绑定手机的验证码
        s.on(10066, req -> {
            User u = req.user();
            boundPhone(u, req.str("phoneNum"));
            if (req.server.store.verified.remove(u.phoneNum) == null) {
                throw new CloudServer.Fail(1, "请先校验验证码");
            }
            u.pwdMd5 = req.str("userLoginPwd");
            return new JSONObject();
        });
        // 修改绑定手机之验证登录密码
        s.on(10059, req -> {
            loginPwd(req.user(), req.str("userLoginPwd"));
            return new JSONObject();
        });
        // 修改绑定手机之验证原手机号
        s.on(10060, req -> {
            boundPhone(req.user(), req.str("phoneNum"));
            return new JSONObject();
        });
        // 修改绑定手机：密码、原手机号和新号码的验证码（10045 发送）都要对
        s.on(10048, req -> {
            User u = req.user();
            loginPwd(u, req.str("userLoginPwd"));
            boundPhone(u, req.str("phoneNum"));
            String phone = req.str("newPhoneNum");
            if (!req.server.store.checkCode(phone, req.str("verCode"))) {
                throw new CloudServer.Fail(1, "验证码错误");
            }
            req.server.store.verified.remove(phone);
            if (req.server.store.byAccount(phone) != null) {
                throw new CloudServer.Fail(1, "该手机号已注册");
            }
            u.phoneNum = phone;
            return new JSONObject();
        });
        // 保存用户名（未登录的信封，只凭 userId）：用户名不能与他人重复
        s.on(10052, req -> {
            User u = req.namedUser();
            String name = req.str("userName");
            User other = req.server.store.byAccount(name);
            if (other != null && other != u) {
                throw new CloudServer.Fail(1, "用户名已存在");
            }
            u.userName = name;
            return new JSONObject();
        });
        // 上传头像：存起来，以下载地址下的绝对 URL 回复
        s.on(10095, req -> {
            User u = req.user();
            String rel = u.userId + "/avatar/" + req.server.store.hex(8) + ".jpg";
            File f = new File(req.server.dataDir, rel);
            f.getParentFile().mkdirs();
            Files.move(req.files.get("srcFile").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            u.avatar = req.server.downloadAddr() + rel;
            return new JSONObject().put("retCode", 0).put("retMsg", "成功").put("avatar", u.avatar);
        });
        // 恢复默认头像
        s.on(10096, req -> {
            req.user().avatar = null;
            return new JSONObject();
        });
        // 注销账号之验证登录密码并提交申请
        s.on(10091, req -> {
            User u = req.user();
            loginPwd(u, req.str("userLoginPwd"));
            logoffApplications.put(u.userId, req.json.optString("logoffReason"));
            return new JSONObject();
        });
        // 查询注销申请状态
        s.on(10092, req -> new JSONObject().put("retCode", 0).put("retMsg", "成功")
                .put("isChecking", logoffApplications.containsKey(req.user().userId)));
        // 撤销注销申请
        s.on(10093, req -> {
            logoffApplications.remove(req.user().userId);
            return new JSONObject();
        });
        // 意见反馈（未登录也可提交）
        s.on(10057, req -> {
            feedback.add(req.json);
            return new JSONObject();
        });
    }

    private static void boundPhone(User u, String phone) throws CloudServer.Fail {
        if (!u.phoneNum.equals(phone)) {
            throw new CloudServer.Fail(1, "手机号与绑定的号码不符");
        }
    }

    private static void loginPwd(User u, String md5) throws CloudServer.Fail {
        if (!u.pwdMd5.equalsIgnoreCase(md5)) {
            throw new CloudServer.Fail(1, "密码错误");
        }
    }
}
