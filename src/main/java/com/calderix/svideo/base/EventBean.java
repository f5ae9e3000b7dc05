/*
 * An event object holding an int event type, a position string and an optional type string; the
 * two-argument constructor leaves type null.
 */
package com.calderix.svideo.base;

public class EventBean {



    private int eventType;//事件类型
    private String position;//位置


    private String type;//传递的类型-聊天



    public EventBean(int eventType, String position) {
        this.eventType = eventType;
        this.position = position;
    }

    public EventBean(int eventType, String position, String type) {
        this.eventType = eventType;
        this.position = position;
        this.type = type;
    }

    public int getEventType() {
        return eventType;
    }


    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
