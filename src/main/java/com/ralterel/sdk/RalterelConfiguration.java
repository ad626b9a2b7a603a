package com.ralterel.sdk;

/**
 * The app's notification settings. Override a getter to change one.
 */
public class RalterelConfiguration {

    public RalterelConfiguration() {
    }

    /**
     * initialize creates channels under these ids, and notifications are posted to them.
     */
    public String getHighPriorityChannel() {
        return "ralterel_high_priority";
    }

    public String getLowPriorityChannel() {
        return "ralterel_low_priority";
    }

    public int getNotificationSmallIcon() {
        return R.drawable.ralterel_notification_icon;
    }
}
