package com.tencent.android.tpush;

import java.io.Serializable;

/**
 * Stand-in for the XG push SDK's clicked result: what the user did with a notification (a
 * NotificationAction type) and the notification's texts. Serializable, so it can travel in an
 * Intent.
 */
public class XGPushClickedResult implements Serializable {

    private final String title;
    private final String content;
    private final String customContent;
    private final long actionType;

    public XGPushClickedResult(String title, String content, String customContent, long actionType) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{title=" + title + ", content=" + content + ", customContent=" + customContent
                + ", actionType=" + actionType + "}";
    }
}
