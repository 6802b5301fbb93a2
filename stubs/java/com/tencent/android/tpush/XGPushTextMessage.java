package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushTextMessage: a pass-through (text) message the push service delivered to the app, with its title, content and custom content
 * (a JSON text set by the sender).
 */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
