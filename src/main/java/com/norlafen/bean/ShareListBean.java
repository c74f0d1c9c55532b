package com.norlafen.bean;

import java.util.List;

/**
 * One share of the work circle feed.
 */
public class ShareListBean {
    public String shareId;
    public String shareUserName;
    public String userImg;
    public String deptOrgName;
    public String shareDate;
    public String shareContent;
    /**
     * "1" is a link share; anything else a photo share.
     */
    public String shareContentType;
    public String shareLink;
    /**
     * Photo urls joined by ",".
     */
    public String photoImage;
    /**
     * Ids and names of the users named with @, each joined by ",".
     */
    public String remindUserId;
    public String remindUserName;
    public String mobileType;
    public String shareAddr;
    /**
     * Names of the praisers joined by "、".
     */
    public String praiseUsers;
    /**
     * 2 when the current user has praised this share.
     */
    public int isPraise;
    public List<ShareComment> shareComments;
}
