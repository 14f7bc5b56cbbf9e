/*
 * Holds the details pulled out of one posted notification: its title and text, id, tag, posting
 * package, post time, tap intent and key. It has plain getters and setters with no checks, so any
 * field stays null, zero or 0L until its setter is called.
 */
package com.lanbetra.gamebooster_plug_in.bean;

import android.app.PendingIntent;

/**
 * What NotificationBuilder extracts from a posted notification.
 */
public class NotificationBean {
    private String title;
    private String content;
    /**
     * Notification id. Together with tag and pkg it names the notification the way the platform's
     * notification manager identifies it.
     */
    private int id;
    private String tag;
    private String pkg;
    private long postTime;
    /**
     * The PendingIntent the original notification fires when tapped, so sending it does what a tap
     * on that notification would do.
     */
    private PendingIntent contentIntent;
    private String key;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
