/*
 * An event object carrying an int event type with a login result's openid, image URL and nickname,
 * all set once by the constructor and only read afterwards.
 */
package com.calderix.svideo.bean;

public class EventLoginBean {
    private int eventType;
    private String openid;
    private String imgUrl;

    public EventLoginBean(int eventType, String openid, String imgUrl, String nickname) {
        this.eventType = eventType;
        this.openid = openid;
        this.imgUrl = imgUrl;
        this.nickname = nickname;
    }

    public int getEventType() {
        return eventType;
    }

    public String getOpenid() {
        return openid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Declared after the getters, yet the constructor still assigns it, since field order within a
     * Java class does not matter.
     */
    private String nickname;
}
