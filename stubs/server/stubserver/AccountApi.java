/*
 * Part of the cloud server stand-in: the account endpoints (login by password, SMS code or WeChat,
 * registration, WeChat binding, password recovery, capacity). Codes are "sent" by keeping them in
 * Store.codes; new users are unpaid.
 */
package stubserver;

import org.json.JSONObject;

final class AccountApi {

    static void register(CloudServer s) {
        // 用户登陆
        s.on(10054, req -> {
            req.encryptReply = true;
            User u = req.server.store.byAccount(req.str("userAc"));
            if (u == null) {
                throw new CloudServer.Fail(102, "用户不存在");
            }
            if (!u.pwdMd5.equalsIgnoreCase(req.str("userLoginPwd"))) {
                throw new CloudServer.Fail(1, "密码错误");
            }
            return loginReply(req.server, u);
        });
        // 短信验证码登录：获取验证码
        s.on(10088, req -> sendTime(req.server.store, registered(req).phoneNum));
        // 短信验证码登录
        s.on(10089, req -> {
            req.encryptReply = true;
            User u = registered(req);
            checkCode(req);
            return loginReply(req.server, u);
        });
        // 微信登录
        s.on(10097, req -> {
            req.encryptReply = true;
            String unionId = req.str("unionId");
            for (User u : req.server.store.users.values()) {
                if (unionId != null && unionId.equals(u.unionId)) {
                    return loginReply(req.server, u);
                }
            }
            throw new CloudServer.Fail(123, "该微信未绑定");
        });
        // 注册：获取验证码（手机号须未注册）
        s.on(10045, req -> {
            if (req.server.store.byAccount(req.str("phoneNum")) != null) {
                throw new CloudServer.Fail(1, "该手机号已注册");
            }
            return sendTime(req.server.store, req.str("phoneNum"));
        });
        // 注册、绑定微信：校验验证码
        s.on(10046, req -> checkCode(req));
        // 注册：保存密码，创建用户（绑定微信时带unionId）
        s.on(10047, req -> {
            Store store = req.server.store;
            String phoneNum = req.str("phoneNum");
            if (store.verified.remove(phoneNum) == null || store.byAccount(phoneNum) != null) {
                throw new CloudServer.Fail(1, "请先校验验证码");
            }
            User u = store.addUser(phoneNum, req.str("userLoginPwd"));
            u.unionId = req.str("unionId");
            return new JSONObject().put("userId", u.userId);
        });
        // 绑定微信：获取验证码，并告知手机号是否已注册
        s.on(10044, req -> sendTime(req.server.store, req.str("phoneNum"))
                .put("isPhoneNumReg", req.server.store.byAccount(req.str("phoneNum")) != null));
        // 绑定微信：已注册的手机号校验验证码并绑定
        s.on(10043, req -> {
            User u = registered(req);
            checkCode(req);
            u.unionId = req.str("unionId");
            return new JSONObject();
        });
        // 找回密码：获取验证码
        s.on(10061, req -> sendTime(req.server.store, registered(req).phoneNum));
        // 找回密码：校验验证码
        s.on(10062, req -> checkCode(req));
        // 找回密码：保存新密码
        s.on(10063, req -> {
            User u = registered(req);
            if (req.server.store.verified.remove(u.phoneNum) == null) {
                throw new CloudServer.Fail(1, "请先校验验证码");
            }
            u.pwdMd5 = req.str("userLoginPwd");
            return new JSONObject();
        });
        // 已使用容量
        s.on(10124, req -> usage(req.server, req.user()).put("capacity", req.user().capacityGB));
    }

    /** The user owning the request's phone number, or a failure reply. */
    private static User registered(Request req) throws CloudServer.Fail {
        User u = req.server.store.byAccount(req.str("phoneNum"));
        if (u == null) {
            throw new CloudServer.Fail(102, "该手机号未注册");
        }
        return u;
    }

    private static JSONObject sendTime(Store store, String phoneNum) throws Exception {
        return new JSONObject().put("sendTime", store.sendCode(phoneNum));
    }

    private static JSONObject checkCode(Request req) throws CloudServer.Fail {
        if (!req.server.store.checkCode(req.str("phoneNum"), req.str("verCode"))) {
            throw new CloudServer.Fail(1, "验证码错误");
        }
        return new JSONObject();
    }

    /** The login reply the app saves: account, pay flags, file-server addresses, capacity and usage. */
    static JSONObject loginReply(CloudServer s, User u) throws Exception {
        JSONObject o = new JSONObject()
                .put("retCode", 0).put("retMsg", "登录成功")
                .put("userId", u.userId).put("phoneNum", u.phoneNum).put("userName", u.userName)
                .put("sk", u.sk)
                .put("isPayUser", u.isPayUser)
                .put("isInActiveTime", u.isInActiveTime() ? 1 : 0)
                .put("activeTime", u.activeTime == null ? "" : u.activeTime)
                .put("fileServerInterfaceAddr", s.fileServerAddr())
                .put("fileServerDownloadAddr", s.downloadAddr())
                .put("capacity", u.capacityGB)
                .put("userLoginPwd", u.pwdMd5)
                .put("isShowOutActiveTimeClrTip", u.isPayUser == 1 && !u.isInActiveTime() ? 1 : 0)
                .put("fileServerResp", usage(s, u));
        if (u.avatar != null) {
            o.put("avatar", u.avatar);
        }
        return o;
    }

    /** Bytes used per file type, and the number of wallpapers. */
    static JSONObject usage(CloudServer s, User u) throws Exception {
        return new JSONObject().put("retCode", 0).put("retMsg", "成功")
                .put("picLen", s.store.usedBytes(u, "pic"))
                .put("videoLen", s.store.usedBytes(u, "video"))
                .put("docLen", s.store.usedBytes(u, "doc"))
                .put("audioLen", s.store.usedBytes(u, "audio"))
                .put("wallpaperSize", s.store.files(u, "wallpaper").size());
    }
}
