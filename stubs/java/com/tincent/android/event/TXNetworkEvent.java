package com.tincent.android.event;

/**
 * Stand-in for the tincent framework's network answer: TXHttpUtil posts one on EventBus for every
 * request, and each live AbsActivity/AbsFragment gets it through onRecvNetworkResponse.
 */
public class TXNetworkEvent {
    /** HTTP status; 0 when no answer came. */
    public int statusCode;
    /** The body as an org.json.JSONObject, or null when empty or not JSON. */
    public Object response;
    /** The tag the request was sent with. */
    public String requestTag;
    /** The error text of a failed request. */
    public String message;

    public TXNetworkEvent(int statusCode, Object response, String requestTag, String message) {
        this.statusCode = statusCode;
        this.response = response;
        this.requestTag = requestTag;
        this.message = message;
    }
}
