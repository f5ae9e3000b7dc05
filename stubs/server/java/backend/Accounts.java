// Stand-in backend (not the real server): login by SMS code or WeChat, profiles, follows, messages, telemetry.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.refuse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {

    /** How long an SMS code stays valid. */
    static final long CODE_MILLIS = 5 * 60 * 1000L;

    private final State s;

    Accounts(State s) {
        this.s = s;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("getCodeByPhone", this::codeByPhone);
        r.put("getLogin", this::login);
        r.put("getThirdLogin", this::thirdLogin);
        r.put("getBindPhone", this::bindPhone);
        r.put("getLogout", this::logout);
        r.put("getUserInfo", this::userInfo);
        r.put("getUserDetails", this::userDetails);
        r.put("getUpdateInfo", this::updateInfo);
        r.put("getUpdateHeadimg", this::updateHeadimg);
        r.put("getMyFans", this::myFans);
        r.put("getMyFollow", this::myFollow);
        r.put("getUserFollow", this::follow);
        r.put("getUserCancleFollow", this::unfollow);
        r.put("getNewsList", this::newsList);
        r.put("getReadNews", this::readNews);
        r.put("getPushLngLat", this::pushLngLat);
        r.put("getAccessLog", this::accessLog);
    }

    static String issueToken(State s, State.User u) {
        String token = Backend.newToken();
        s.tokens.put(token, u.id);
        return token;
    }

    private String phone(Backend.Call c) {
        String phone = c.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        return phone;
    }

    /** Checks and uses up the phone's SMS code. */
    private void checkCode(String phone, Backend.Call c) {
        String code = c.need("code", "请输入验证码");
        String sent = s.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) throw refuse("验证码错误");
        if (s.clock.millis() > s.smsExpiry.get(phone)) throw refuse("验证码已过期，请重新获取");
        s.smsCodes.remove(phone);
        s.smsExpiry.remove(phone);
    }

    private Backend.Reply codeByPhone(Backend.Call c) {
        String phone = phone(c);
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        s.smsExpiry.put(phone, s.clock.millis() + CODE_MILLIS);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private Backend.Reply login(Backend.Call c) {
        String phone = phone(c);
        checkCode(phone, c);
        State.User u = s.userByPhone(phone);
        if (u == null) u = s.newUser(phone);
        return ok("登录成功", obj("token", issueToken(s, u), "user_id", u.id));
    }

    /** The WeChat code stands for the WeChat user: unionid = "wx_" + code. */
    private Backend.Reply thirdLogin(Backend.Call c) {
        String unionid = "wx_" + c.need("code", "微信授权失败");
        State.User u = s.userByUnionid(unionid);
        if (u == null) return ok("请绑定手机号", obj("unionid", unionid));
        return ok("登录成功", obj("token", issueToken(s, u), "user_id", u.id));
    }

    private Backend.Reply bindPhone(Backend.Call c) {
        String unionid = c.need("unionid", "微信授权已失效，请重新登录");
        String phone = phone(c);
        checkCode(phone, c);
        State.User u = s.userByUnionid(unionid);
        if (u == null) {
            u = s.userByPhone(phone);
            if (u != null && u.unionid != null) throw refuse("该手机号已绑定其他微信");
            if (u == null) u = s.newUser(phone);
            u.unionid = unionid;
        }
        return ok("绑定成功", obj("token", issueToken(s, u), "user_id", u.id));
    }

    private Backend.Reply logout(Backend.Call c) {
        s.tokens.remove(c.token);
        return ok("退出成功", null);
    }

    /** UserBean: counts as strings, is_follow / is_bindin_wx as numbers. */
    Map<String, Object> userBean(Backend.Call c, State.User u, boolean mine) {
        int fans = 0;
        for (State.User o : s.users.values()) if (o.following.contains(u.id)) fans++;
        return obj("user_id", u.id,
                "nickname", u.nickname,
                "phone", mine ? u.phone : null,
                "headimg", c.url(u.headimg),
                "sex", u.sex,
                "signature", u.signature,
                "fans_num", String.valueOf(fans),
                "follow_num", String.valueOf(u.following.size()),
                "praise_num", String.valueOf(u.praised.size()),
                "collection_num", String.valueOf(u.collected.size()),
                "coin", mine ? String.valueOf(u.coin) : null,
                "balance", mine ? u.balance.toPlainString() : null,
                "tixian_msg", mine ? s.tixianMsg : null,
                "online", mine ? c.url(s.online) : null,
                "online_content", mine ? s.onlineContent : null,
                "is_follow", c.user.following.contains(u.id) ? 1 : 0,
                "is_bindin_wx", mine ? (u.unionid != null ? 1 : 0) : null);
    }

    private State.User target(Backend.Call c, String key) {
        State.User u = s.user(c.need(key, "用户不存在"));
        if (u == null) throw refuse("用户不存在");
        return u;
    }

    private Backend.Reply userInfo(Backend.Call c) {
        return ok("获取成功", userBean(c, c.user, true));
    }

    private Backend.Reply userDetails(Backend.Call c) {
        State.User u = target(c, "user_id");
        return ok("获取成功", userBean(c, u, u == c.user));
    }

    private Backend.Reply updateInfo(Backend.Call c) {
        String nickname = c.need("nickname", "请输入昵称");
        if (nickname.length() > 20) throw refuse("昵称不能超过20个字");
        String sex = c.get("sex");
        if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) throw refuse("请选择性别");
        c.user.nickname = nickname;
        if (!sex.isEmpty()) c.user.sex = sex;
        c.user.signature = c.get("signature");
        return ok("修改成功", null);
    }

    private Backend.Reply updateHeadimg(Backend.Call c) {
        c.user.headimg = c.need("headimg", "请上传头像");
        return ok("修改成功", null);
    }

    private Backend.Reply myFans(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        for (State.User o : s.users.values()) if (o.following.contains(c.user.id)) rows.add(userBean(c, o, false));
        return Backend.page(rows, c.page());
    }

    private Backend.Reply myFollow(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        for (String id : Backend.reversed(c.user.following)) rows.add(userBean(c, s.user(id), false));
        return Backend.page(rows, c.page());
    }

    /** The followee is "unionid"; the follower is the token's user ("user_id" is not trusted). */
    private Backend.Reply follow(Backend.Call c) {
        State.User u = target(c, "unionid");
        if (u == c.user) throw refuse("不能关注自己");
        if (!c.user.following.add(u.id)) throw refuse("已经关注过了");
        s.notify(u.id, "新增粉丝", c.user.nickname + " 关注了你", c.user.headimg);
        return ok("关注成功", null);
    }

    private Backend.Reply unfollow(Backend.Call c) {
        State.User u = target(c, "unionid");
        if (!c.user.following.remove(u.id)) throw refuse("还没有关注该用户");
        return ok("已取消关注", null);
    }

    private Backend.Reply newsList(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        for (State.Message m : Backend.reversed(s.messagesOf(c.user.id))) {
            rows.add(obj("id", m.id, "title", m.title, "content", m.content, "img", c.url(m.img), "time", m.time,
                    "is_read", m.read ? "1" : "0"));
        }
        return Backend.page(rows, c.page());
    }

    private Backend.Reply readNews(Backend.Call c) {
        State.Message m = s.message(c.need("news_id", "消息不存在"));
        if (m == null || !m.userId.equals(c.user.id)) throw refuse("消息不存在");
        m.read = true;
        return ok("已读", null);
    }

    private Backend.Reply pushLngLat(Backend.Call c) {
        String lng = c.get("lgn"), lat = c.get("lat");
        try {
            double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
            if (Math.abs(x) > 180 || Math.abs(y) > 90) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw refuse("定位信息错误");
        }
        c.user.lng = lng;
        c.user.lat = lat;
        return ok("上报成功", null);
    }

    private Backend.Reply accessLog(Backend.Call c) {
        s.accessLog.add(c.user.id + " " + s.now() + " " + c.need("data", "日志内容为空"));
        return ok("上报成功", null);
    }
}
