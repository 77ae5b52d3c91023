/*
 * Serializable holder of one message's text, time, state, title and id, all strings; msg_state is
 * the only field with a setter, so it is the only value these methods can change after creation.
 */
package com.calrotia.facilitate;

import java.io.Serializable;

/**
 * 消息（系统消息、分润消息）
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    private String msg_info;
    private String create_time;
    private String msg_state;
    private String msg_titile;
    private String msg_info_id;

    public String getMsg_info() {
        return msg_info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMsg_state() {
        return msg_state;
    }

    public void setMsg_state(String msg_state) {
        this.msg_state = msg_state;
    }

    public String getMsg_titile() {
        return msg_titile;
    }

    public String getMsg_info_id() {
        return msg_info_id;
    }
}
