package com.tincent.android.event;

/**
 * Stand-in for the tincent framework's in-app event: posted on EventBus and delivered to every
 * live AbsActivity/AbsFragment through onRecvNativeMessage.
 */
public class TXNativeEvent {
    public String eventType;
    public Object obj;
    public int midiChannel;
    public long timeStamp;

    public TXNativeEvent(String eventType) {
        this.eventType = eventType;
    }
}
