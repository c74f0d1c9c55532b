package com.norlafen.bean;

/**
 * The newest version as the server describes it. apkSize is in bytes; downloadUrl is relative to
 * the host.
 */
public class CheckVersion {
    public String crrentVersionName;
    public String apkSize;
    public String updateTime;
    public String updateContent;
    public String downloadUrl;
}
