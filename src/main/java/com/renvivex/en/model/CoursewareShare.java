package com.renvivex.en.model;

/**
 * A courseware share link. expiredDay is the expiry in seconds since the epoch; 0 means the link
 * never expires.
 */
public class CoursewareShare {
    private String shareUrl;
    private int expiredDay;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getExpiredDay() {
        return expiredDay;
    }

    public void setExpiredDay(int expiredDay) {
        this.expiredDay = expiredDay;
    }
}
