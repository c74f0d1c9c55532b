package com.norlafen.bean;

/**
 * A comment on a share; replyUserId is set when it answers another user.
 */
public class ShareComment {
    public String shareId;
    public String commentDate;
    public String shareComment;
    public String replyUserId;
    public String replyUserName;
    public String commentUserId;
    public String commentUserName;
}
