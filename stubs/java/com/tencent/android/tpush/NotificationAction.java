package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's notification actions: what the user did with a shown
 * notification.
 */
public enum NotificationAction {
    clicked(0),
    delete(1);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
