package com.telreza.sync_contact_images.models;

/**
 * A stretch of time that a contact was online: from an online event to the offline event after
 * it. Either end may be missing (null): a range still open, or one whose start was not seen.
 */
public class OnlineRange {

    public static class OnlineStatusEvent {
        private final long timestampOfEvent;
        private final boolean isOnline;

        public OnlineStatusEvent(long timestampOfEvent, boolean isOnline) {
            this.timestampOfEvent = timestampOfEvent;
            this.isOnline = isOnline;
        }

        public long getTimestampOfEvent() {
            return timestampOfEvent;
        }

        public boolean isOnline() {
            return isOnline;
        }
    }

    private final OnlineStatusEvent onlineAt;
    private final OnlineStatusEvent offlineAt;

    public OnlineRange(OnlineStatusEvent onlineAt, OnlineStatusEvent offlineAt) {
        this.onlineAt = onlineAt;
        this.offlineAt = offlineAt;
    }

    public String getUniqueId() {
        return (onlineAt == null ? "-" : "" + onlineAt.getTimestampOfEvent()) + "_"
                + (offlineAt == null ? "-" : "" + offlineAt.getTimestampOfEvent());
    }

    public OnlineStatusEvent getOnlineAt() {
        return onlineAt;
    }

    public OnlineStatusEvent getOfflineAt() {
        return offlineAt;
    }

    /**
     * The time online in whole minutes, e.g. "3 min"; empty when either end is missing.
     */
    public String formattedDifferenceInMillis() {
        if (onlineAt == null || offlineAt == null) {
            return "";
        }
        return (offlineAt.getTimestampOfEvent() - onlineAt.getTimestampOfEvent()) / 60000 + " min";
    }
}
