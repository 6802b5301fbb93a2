package com.tincent.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Stand-in for the tincent framework's HTTP client: sends requests with loopj AsyncHttpClient
 * (headers "token" and "filePath" as last given; params as query string for GET, form or
 * multipart body for POST) and posts every answer, success or failure, on EventBus as a
 * TXNetworkEvent{statusCode, JSON body, request tag, error text}.
 */
public class TXHttpUtil {

    private static TXHttpUtil sInstance;
    private final AsyncHttpClient mClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // a context of its own for each request: with loopj's one shared context, parallel
            // requests take each other's connection ("Connection has been shut down")
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    private TXHttpUtil() {
        mClient.setMaxRetriesAndTimeout(1, 1000);
    }

    public static TXHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXHttpUtil();
        }
        return sInstance;
    }

    /** Names the app, its version and the device in the User-Agent header. */
    public void setHttpClientHeadInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no version known
        }
        mClient.setUserAgent(context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }

    public void addToken(String token) {
        mClient.addHeader("token", token);
    }

    public void addFilePath(String filePath) {
        mClient.addHeader("filePath", filePath);
    }

    public void get(String url, RequestParams params, String requestTag) {
        mClient.get(url, params, new AnswerHandler(requestTag));
    }

    public void post(String url, RequestParams params, String requestTag) {
        mClient.post(url, params, new AnswerHandler(requestTag));
    }

    /** Turns one answer into a TXNetworkEvent, on the main thread. */
    private static class AnswerHandler extends AsyncHttpResponseHandler {
        private final String mTag;

        AnswerHandler(String tag) {
            super(Looper.getMainLooper());
            mTag = tag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            EventBus.getDefault().post(new TXNetworkEvent(statusCode, json(body), mTag, ""));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            String message = error == null || error.getMessage() == null ? "网络请求失败" : error.getMessage();
            EventBus.getDefault().post(new TXNetworkEvent(statusCode, json(body), mTag, message));
        }

        private static JSONObject json(byte[] body) {
            if (body == null || body.length == 0) {
                return null;
            }
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
