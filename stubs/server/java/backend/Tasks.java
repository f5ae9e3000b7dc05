// Stand-in backend (not the real server): reward tasks, coins, the logs, WeChat binding and withdrawals.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.refuse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tasks 1..10: 1 daily sign-in, 2..5 daily watch / comment / praise / collect counts (taken first with
 * getTaskReceive(type)), 6 invite friends, 7 fill in an inviter's code, 8..10 download an app. A task's
 * type is 100 + its number, so that no task has the type "5" that the app sends after every verified reward
 * video. Which waiting reward that claim pays is this stand-in's own rule, as the ad network's server-side
 * reward callback, which would name the task, is not rebuilt: the first complete but unclaimed reward (lowest
 * task number).
 */
final class Tasks {

    static final String REWARD_VIDEO_TYPE = "5";
    static final BigDecimal MIN_WITHDRAW = State.money("1");

    private final State s;

    Tasks(State s) {
        this.s = s;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("getTaskList", this::taskList);
        r.put("getSignIn", this::signIn);
        r.put("getTaskReceive", this::receive);
        r.put("getFillInviteCode", this::fillInviteCode);
        r.put("getDownLoadApp", this::downLoadApp);
        r.put("getCoinLog", c -> log(c, State.KIND_COIN));
        r.put("getTaskBalanceLog", c -> log(c, State.KIND_BALANCE));
        r.put("getBalanceLog", this::merchantLog);
        r.put("getBindWx", this::bindWx);
        r.put("getTaskTixian", this::withdraw);
    }

    /** One more done for a count task the user has taken today. */
    static void advance(State s, State.User u, int n) {
        State.TaskDef d = s.task(n);
        if (d == null) return;
        State.TaskProgress p = s.progress(u, n);
        if (!p.taken || p.complete) return;
        p.num++;
        if (p.num >= d.totalNum) p.complete = true;
    }

    static void credit(State s, State.User u, State.TaskDef d) {
        u.coin += d.coin;
        s.log(u.id, State.KIND_COIN, d.title, "+" + d.coin);
    }

    private int streak(State.User u) {
        return s.today().equals(u.lastSignIn) || s.yesterday().equals(u.lastSignIn) ? u.signInDay : 0;
    }

    /** TaskBean {nickname, coin, balance, task_1..task_10}; each task a TaskBean.Task with numeric flags. */
    private Backend.Reply taskList(Backend.Call c) {
        State.User u = c.user;
        Map<String, Object> bean = obj("nickname", u.nickname, "coin", String.valueOf(u.coin),
                "balance", u.balance.toPlainString());
        for (State.TaskDef d : s.tasks) {
            State.TaskProgress p = s.progress(u, d.n);
            String downloadUrl = null, describe = d.describe;
            if (d.n == 6) {
                downloadUrl = c.url("invite.html?code=" + u.inviteCode);
                describe = describe.replace("{invite_code}", u.inviteCode);
            } else if (d.appId != null) {
                downloadUrl = c.url("files/app_" + d.appId + ".apk");
            }
            bean.put("task_" + d.n, obj("type", d.type, "title", d.title, "describe", describe,
                    "coin", String.valueOf(d.coin), "extra", d.extra,
                    "is_receive_task", p.taken ? 1 : 0, "is_complete", p.complete ? 1 : 0,
                    "is_receive", p.received ? 1 : 0, "num", p.num, "total_num", d.totalNum,
                    "sign_in_day", d.n == 1 ? streak(u) : 0, "app_id", d.appId, "download_url", downloadUrl,
                    "download_name", d.downloadName, "p_invite_code", d.n == 7 ? u.pInviteCode : null, "sta", 0));
        }
        return ok("获取成功", bean);
    }

    private Backend.Reply signIn(Backend.Call c) {
        State.User u = c.user;
        State.TaskProgress p = s.progress(u, 1);
        if (s.today().equals(u.lastSignIn)) throw refuse("今天已经签到过了");
        u.signInDay = s.yesterday().equals(u.lastSignIn) ? u.signInDay + 1 : 1;
        u.lastSignIn = s.today();
        p.num = 1;
        p.complete = true;
        return ok("签到成功，已连续签到" + u.signInDay + "天", null);
    }

    private Backend.Reply receive(Backend.Call c) {
        String type = c.need("type", "任务不存在");
        State.User u = c.user;
        if (REWARD_VIDEO_TYPE.equals(type)) {
            for (State.TaskDef d : s.tasks) {
                State.TaskProgress p = s.progress(u, d.n);
                if (p.taken && p.complete && !p.received) return claim(u, d, p);
            }
            throw refuse("没有待领取的奖励");
        }
        State.TaskDef d = null;
        for (State.TaskDef t : s.tasks) if (t.type.equals(type)) d = t;
        if (d == null) throw refuse("任务不存在");
        State.TaskProgress p = s.progress(u, d.n);
        if (!p.taken) {
            p.taken = true;
            return ok("领取任务成功", null);
        }
        if (p.received) throw refuse("奖励已领取");
        if (!p.complete) throw refuse("任务还未完成");
        return claim(u, d, p);
    }

    private Backend.Reply claim(State.User u, State.TaskDef d, State.TaskProgress p) {
        p.received = true;
        credit(s, u, d);
        return ok("领取成功，获得" + d.coin + "金币", null);
    }

    /** Links the user to an inviter (task 7); the inviter is paid task 6's reward for each friend. */
    private Backend.Reply fillInviteCode(Backend.Call c) {
        String code = c.need("invite_code", "请输入邀请码").toUpperCase();
        State.User u = c.user;
        if (u.pInviteCode != null) throw refuse("已经填写过邀请码了");
        if (code.equals(u.inviteCode)) throw refuse("不能填写自己的邀请码");
        State.User inviter = null;
        for (State.User o : s.users.values()) if (code.equals(o.inviteCode)) inviter = o;
        if (inviter == null) throw refuse("邀请码不存在");
        u.pInviteCode = code;
        State.TaskProgress mine = s.progress(u, 7);
        mine.num = 1;
        mine.complete = true;
        State.TaskDef invite = s.task(6);
        if (invite != null) {
            State.TaskProgress p = s.progress(inviter, 6);
            p.num++;
            if (p.num >= invite.totalNum) p.complete = p.received = true;
            credit(s, inviter, invite);
        }
        s.notify(inviter.id, "邀请成功", u.nickname + " 填写了你的邀请码，奖励已发放", u.headimg);
        return ok("填写成功", null);
    }

    /** {download_url, download_name}; the first download of each app pays its task's reward. */
    private Backend.Reply downLoadApp(Backend.Call c) {
        String appId = c.need("app_id", "应用不存在");
        State.TaskDef d = null;
        for (State.TaskDef t : s.tasks) if (appId.equals(t.appId)) d = t;
        if (d == null) throw refuse("应用不存在");
        if (c.user.downloadedApps.add(appId)) {
            State.TaskProgress p = s.progress(c.user, d.n);
            p.num = 1;
            p.complete = p.received = true;
            credit(s, c.user, d);
        }
        return ok("开始下载", obj("download_url", c.url("files/app_" + appId + ".apk"),
                "download_name", d.downloadName));
    }

    /** Coin and task-balance rows share the keys {operation_type, coin, time}, newest first. */
    private Backend.Reply log(Backend.Call c, String kind) {
        List<Object> rows = new ArrayList<>();
        for (State.LogEntry e : Backend.reversed(s.logsOf(c.user.id, kind))) {
            rows.add(obj("operation_type", e.operation, "coin", e.amount, "time", e.time));
        }
        return Backend.page(rows, c.page());
    }

    /** The merchant's goods-money rows {operation, money, create_time}, newest first. */
    private Backend.Reply merchantLog(Backend.Call c) {
        List<Object> rows = new ArrayList<>();
        for (State.LogEntry e : Backend.reversed(s.logsOf(c.user.id, State.KIND_MERCHANT))) {
            rows.add(obj("operation", e.operation, "money", e.amount, "create_time", e.time));
        }
        return Backend.page(rows, c.page());
    }

    /** The WeChat code stands for the WeChat user: unionid = "wx_" + code. */
    private Backend.Reply bindWx(Backend.Call c) {
        // No request goes to WeChat here, so the same code can be sent again at any time and
        // always maps to the same unionid, whereas WeChat's OAuth accepts each authorization code
        // only once and only for a few minutes before it expires.
        String unionid = "wx_" + c.need("code", "微信授权失败");
        State.User u = c.user;
        if (unionid.equals(u.unionid)) return ok("已绑定微信", null);
        if (u.unionid != null) throw refuse("当前账号已绑定其他微信");
        if (s.userByUnionid(unionid) != null) throw refuse("该微信已绑定其他账号");
        u.unionid = unionid;
        return ok("绑定成功", null);
    }

    private Backend.Reply withdraw(Backend.Call c) {
        String text = c.need("money", "请输入提现金额");
        State.User u = c.user;
        if (u.unionid == null) throw refuse("请先绑定微信");
        BigDecimal money;
        try {
            money = new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw refuse("请输入正确的提现金额");
        }
        if (money.signum() <= 0 || money.scale() > 2) throw refuse("请输入正确的提现金额");
        money = money.setScale(2);
        if (money.compareTo(MIN_WITHDRAW) < 0) throw refuse("单次提现不能少于" + MIN_WITHDRAW.toPlainString() + "元");
        if (money.compareTo(u.balance) > 0) throw refuse("余额不足");
        u.balance = u.balance.subtract(money);
        s.log(u.id, State.KIND_BALANCE, "提现", "-" + money.toPlainString());
        s.notify(u.id, "提现申请已提交", "提现" + money.toPlainString() + "元已提交，1-3个工作日到账微信零钱", "");
        return ok("提现申请已提交", null);
    }
}
