// Stand-in backend (not the real server): the feed, publishing, praise, collect and comments.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.refuse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Videos {

    static final String SNAPSHOT = "?x-oss-process=video/snapshot,t_0,f_jpg";

    private final State s;

    Videos(State s) {
        this.s = s;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("getVideoList", this::feed);
        r.put("getVideoDetails", this::details);
        r.put("getVideoLook", this::look);
        r.put("getWatchVideo", this::watch);
        r.put("getPushVideo", this::push);
        r.put("getDelMyVideo", this::delete);
        r.put("getMyVideoList", c -> works(c, c.user));
        r.put("getUserVideoList", this::userWorks);
        r.put("getMyPraise", c -> grid(c, c.user.praised));
        r.put("getMyCollection", c -> grid(c, c.user.collected));
        r.put("getVideoPraise", this::praise);
        r.put("getCancelPraise", this::cancelPraise);
        r.put("getVideoCollect", this::collect);
        r.put("getVideoCancelCollect", this::cancelCollect);
        r.put("getCommentList", this::comments);
        r.put("getVideoComment", this::comment);
        r.put("getDelComment", this::deleteComment);
    }

    private State.Video video(Backend.Call c) {
        State.Video v = s.video(c.need("video_id", "视频不存在"));
        if (v == null || !v.published) throw refuse("视频不存在");
        return v;
    }

    /** VideoListBean, with the viewer's praise / collect / follow flags. */
    private Map<String, Object> bean(Backend.Call c, State.Video v) {
        State.User author = s.user(v.userId);
        State.Goods g = v.goodsId == null ? null : s.goods(v.goodsId);
        return obj("id", v.id,
                "url", c.url(v.url),
                "cover_img", c.url(v.coverImg),
                "content", v.content,
                "user", obj("id", author.id, "nickname", author.nickname, "headimg", c.url(author.headimg)),
                "goods", g == null ? null : obj("id", g.id, "name", g.name),
                "praise_num", v.praiseNum,
                "comment_num", v.commentNum,
                "praise", c.user.praised.contains(v.id) ? 1 : 0,
                "collect", c.user.collected.contains(v.id) ? 1 : 0,
                "follow", author == c.user || c.user.following.contains(author.id) ? 1 : 0,
                "watch_video_time", v.watchVideoTime);
    }

    /** Published videos, newest first, with one ad that still has exposure after every two. */
    private Backend.Reply feed(Backend.Call c) {
        List<State.Video> plain = new ArrayList<>(), ads = new ArrayList<>();
        for (State.Video v : newestFirst()) {
            if (!v.published) continue;
            if (!v.ad) plain.add(v);
            else if (v.exposureLeft > 0) ads.add(v);
        }
        List<Object> rows = new ArrayList<>();
        int a = 0;
        for (int i = 0; i < plain.size(); i++) {
            rows.add(bean(c, plain.get(i)));
            if (i % 2 == 0 && a < ads.size()) rows.add(bean(c, ads.get(a++)));
        }
        while (a < ads.size()) rows.add(bean(c, ads.get(a++)));
        return Backend.page(rows, c.page());
    }

    private List<State.Video> newestFirst() {
        List<State.Video> all = new ArrayList<>(s.videos.values());
        all.sort(Comparator.comparingLong((State.Video v) -> v.seq).reversed());
        return all;
    }

    private Backend.Reply details(Backend.Call c) {
        return ok("获取成功", bean(c, video(c)));
    }

    /** One exposure; an ad spends one of its remaining impressions. */
    private Backend.Reply look(Backend.Call c) {
        State.Video v = video(c);
        v.lookNum++;
        if (v.ad && v.exposureLeft > 0) v.exposureLeft--;
        return ok("ok", null);
    }

    private Backend.Reply watch(Backend.Call c) {
        State.Video v = video(c);
        v.watchNum++;
        Tasks.advance(s, c.user, 2);
        return ok("观看完成", null);
    }

    private Backend.Reply push(Backend.Call c) {
        String url = c.need("url", "请上传视频");
        State.Video v = new State.Video();
        v.id = s.nextId();
        v.userId = c.user.id;
        v.url = url;
        String cover = c.get("cover_img");
        v.coverImg = cover.isEmpty() ? url + SNAPSHOT : cover;
        v.content = c.get("content");
        v.time = s.now();
        v.seq = s.nextSeq();
        s.videos.put(v.id, v);
        return ok("发布成功", null);
    }

    private Backend.Reply delete(Backend.Call c) {
        State.Video v = s.video(c.need("video_id", "视频不存在"));
        if (v == null) throw refuse("视频不存在");
        if (!v.userId.equals(c.user.id)) throw refuse("只能删除自己的作品");
        s.videos.remove(v.id);
        s.comments.removeIf(k -> k.videoId.equals(v.id));
        for (State.User u : s.users.values()) {
            u.praised.remove(v.id);
            u.collected.remove(v.id);
        }
        return ok("删除成功", null);
    }

    /** MyVideoBean.VideoBean: praise_num as a string. */
    private Map<String, Object> gridItem(Backend.Call c, State.Video v) {
        return obj("id", v.id, "cover_img", c.url(v.coverImg), "url", c.url(v.url),
                "praise_num", String.valueOf(v.praiseNum));
    }

    /** MyVideoBean {total_num, list}: the user's published works, newest first. */
    private Backend.Reply works(Backend.Call c, State.User u) {
        List<Object> rows = new ArrayList<>();
        for (State.Video v : newestFirst()) if (v.published && v.userId.equals(u.id)) rows.add(gridItem(c, v));
        List<Object> page = Backend.slice(rows, c.page());
        return ok(Backend.pageMsg(page, c.page()), obj("total_num", String.valueOf(rows.size()), "list", page));
    }

    private Backend.Reply userWorks(Backend.Call c) {
        State.User u = s.user(c.need("user_id", "用户不存在"));
        if (u == null) throw refuse("用户不存在");
        return works(c, u);
    }

    private Backend.Reply grid(Backend.Call c, java.util.Set<String> ids) {
        List<Object> rows = new ArrayList<>();
        for (String id : Backend.reversed(ids)) {
            State.Video v = s.video(id);
            if (v != null) rows.add(gridItem(c, v));
        }
        return Backend.page(rows, c.page());
    }

    private Backend.Reply praise(Backend.Call c) {
        State.Video v = video(c);
        if (!c.user.praised.add(v.id)) throw refuse("已经点过赞了");
        v.praiseNum++;
        Tasks.advance(s, c.user, 4);
        return ok("点赞成功", null);
    }

    private Backend.Reply cancelPraise(Backend.Call c) {
        State.Video v = video(c);
        if (!c.user.praised.remove(v.id)) throw refuse("还没有点赞");
        v.praiseNum = Math.max(0, v.praiseNum - 1);
        return ok("已取消点赞", null);
    }

    private Backend.Reply collect(Backend.Call c) {
        State.Video v = video(c);
        if (!c.user.collected.add(v.id)) throw refuse("已经收藏过了");
        v.collectNum++;
        Tasks.advance(s, c.user, 5);
        return ok("收藏成功", null);
    }

    private Backend.Reply cancelCollect(Backend.Call c) {
        State.Video v = video(c);
        if (!c.user.collected.remove(v.id)) throw refuse("还没有收藏");
        v.collectNum = Math.max(0, v.collectNum - 1);
        return ok("已取消收藏", null);
    }

    /** CommentBean {id, content, time, user{id, user_id, nickname, headimg}}, newest first. */
    private Backend.Reply comments(Backend.Call c) {
        State.Video v = video(c);
        List<Object> rows = new ArrayList<>();
        for (State.Comment k : Backend.reversed(s.comments)) {
            if (!k.videoId.equals(v.id)) continue;
            State.User u = s.user(k.userId);
            rows.add(obj("id", k.id, "content", k.content, "time", k.time,
                    "user", obj("id", u.id, "user_id", u.id, "nickname", u.nickname, "headimg", c.url(u.headimg))));
        }
        return Backend.page(rows, c.page());
    }

    private Backend.Reply comment(Backend.Call c) {
        State.Video v = video(c);
        String content = c.need("content", "请输入评论内容");
        if (content.length() > 200) throw refuse("评论不能超过200个字");
        State.Comment k = new State.Comment();
        k.id = s.nextId();
        k.videoId = v.id;
        k.userId = c.user.id;
        k.content = content;
        k.time = s.now();
        s.comments.add(k);
        v.commentNum++;
        Tasks.advance(s, c.user, 3);
        if (!v.userId.equals(c.user.id)) {
            s.notify(v.userId, "新的评论", c.user.nickname + " 评论了你的作品：" + content, v.coverImg);
        }
        return ok("评论成功", null);
    }

    /** Allowed for the comment's author and for the video's owner. */
    private Backend.Reply deleteComment(Backend.Call c) {
        State.Video v = video(c);
        String id = c.need("comment_id", "评论不存在");
        State.Comment found = null;
        for (State.Comment k : s.comments) if (k.id.equals(id) && k.videoId.equals(v.id)) found = k;
        if (found == null) throw refuse("评论不存在");
        if (!found.userId.equals(c.user.id) && !v.userId.equals(c.user.id)) throw refuse("无权删除该评论");
        s.comments.remove(found);
        v.commentNum = Math.max(0, v.commentNum - 1);
        return ok("删除成功", null);
    }
}
