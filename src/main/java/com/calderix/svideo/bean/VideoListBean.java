/*
 * One video of the feed: its URL, cover, text, uploader and linked goods, plus counters and flags.
 * Only praise_num, comment_num, praise and collect have setters, so a screen can change likes,
 * comment counts and saves in place after a request. The other fields are read-only after parsing.
 * User and Goods are nested read-only holders.
 */
package com.calderix.svideo.bean;

/**
 * Written in Java because it is read both as properties (user) and through getters (getUser()).
 * The counters and flags are ints starting at 0; watch_video_time stays null when the server sends
 * none.
 */
public class VideoListBean {
    private String id;
    private String url;
    private String cover_img;
    private String content;
    private User user;
    private Goods goods;
    private int praise_num;
    private int comment_num;
    private int praise;
    private int collect;
    private int follow;
    /**
     * Callers must check for null before using it as an int, since unboxing null throws.
     */
    private Integer watch_video_time;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public Goods getGoods() {
        return goods;
    }

    public int getPraise_num() {
        return praise_num;
    }

    /**
     * Setters change only this object; nothing here sends the change to the server.
     */
    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    /**
     * follow has no setter, unlike praise and collect.
     */
    public int getFollow() {
        return follow;
    }

    public Integer getWatch_video_time() {
        return watch_video_time;
    }

    public static class User {
        private String id;
        private String headimg;
        private String nickname;

        public String getId() {
            return id;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class Goods {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
