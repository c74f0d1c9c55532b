/*
 * A plain bean for one pushed message: an id, its text, the time, the owning user and a read flag,
 * with only getters and setters. Being Serializable lets it travel in an Intent extra or a Bundle.
 */
package com.norlafen.bean;

import java.io.Serializable;

/**
 * A pushed message. reportTime holds milliseconds as text.
 */
public class Message implements Serializable {

    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String message;
    private String reportTime;
    private String userid;
    /**
     * Java's default false makes a newly built message unread until setRead(true).
     */
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
