/*
 * Part of the cloud server stand-in: the account endpoints (login, capacity).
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
        // 注册之获取手机验证码（修改绑定手机时也用它给新号码发码）：号码须未注册
        s.on(10045, req -> {
            String phone = req.str("phoneNum");
            if (req.server.store.byAccount(phone) != null) {
                throw new CloudServer.Fail(1, "该手机号已注册");
            }
            return new JSONObject().put("sendTime", req.server.store.sendCode(phone));
        });
        // 已使用容量
        s.on(10124, req -> usage(req.server, req.user()).put("capacity", req.user().capacityGB));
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
