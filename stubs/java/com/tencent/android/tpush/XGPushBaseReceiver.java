package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's base receiver. The push service reaches the app through the
 * broadcasts below (sent to the app's package); this receiver turns each into its result object
 * and calls the matching method of the subclass. The subclass must be declared in the manifest
 * with these actions.
 * <ul>
 * <li>ACTION_REGISTER_RESULT: EXTRA_ERROR_CODE, EXTRA_TOKEN.</li>
 * <li>ACTION_UNREGISTER_RESULT: EXTRA_ERROR_CODE.</li>
 * <li>ACTION_OPERATION_RESULT: EXTRA_OPERATION (one of the OPERATION_ values), EXTRA_ERROR_CODE,
 * EXTRA_DATA (tag, account or attribute; the tags for a query), EXTRA_OPERATE_NAME (query
 * only).</li>
 * <li>ACTION_TEXT_MESSAGE, ACTION_NOTIFICATION_SHOWED: EXTRA_TITLE, EXTRA_CONTENT,
 * EXTRA_CUSTOM_CONTENT.</li>
 * <li>ACTION_NOTIFICATION_CLICKED: the same plus EXTRA_ACTION_TYPE (a NotificationAction type;
 * clicked if absent).</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
    public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
    public static final String ACTION_OPERATION_RESULT = "com.tencent.android.tpush.action.OPERATION_RESULT";
    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
    public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";

    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OPERATE_NAME = "operateName";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final String EXTRA_ACTION_TYPE = "actionType";

    public static final String OPERATION_SET_TAG = "setTag";
    public static final String OPERATION_DELETE_TAG = "deleteTag";
    public static final String OPERATION_SET_ACCOUNT = "setAccount";
    public static final String OPERATION_DELETE_ACCOUNT = "deleteAccount";
    public static final String OPERATION_SET_ATTRIBUTE = "setAttribute";
    public static final String OPERATION_DELETE_ATTRIBUTE = "deleteAttribute";
    public static final String OPERATION_QUERY_TAGS = "queryTags";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_REGISTER_RESULT.equals(action)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
        } else if (ACTION_UNREGISTER_RESULT.equals(action)) {
            onUnregisterResult(context, errorCode);
        } else if (ACTION_OPERATION_RESULT.equals(action)) {
            String operation = intent.getStringExtra(EXTRA_OPERATION);
            String data = intent.getStringExtra(EXTRA_DATA);
            if (OPERATION_SET_TAG.equals(operation)) {
                onSetTagResult(context, errorCode, data);
            } else if (OPERATION_DELETE_TAG.equals(operation)) {
                onDeleteTagResult(context, errorCode, data);
            } else if (OPERATION_SET_ACCOUNT.equals(operation)) {
                onSetAccountResult(context, errorCode, data);
            } else if (OPERATION_DELETE_ACCOUNT.equals(operation)) {
                onDeleteAccountResult(context, errorCode, data);
            } else if (OPERATION_SET_ATTRIBUTE.equals(operation)) {
                onSetAttributeResult(context, errorCode, data);
            } else if (OPERATION_DELETE_ATTRIBUTE.equals(operation)) {
                onDeleteAttributeResult(context, errorCode, data);
            } else if (OPERATION_QUERY_TAGS.equals(operation)) {
                onQueryTagsResult(context, errorCode, data, intent.getStringExtra(EXTRA_OPERATE_NAME));
            }
        } else if (ACTION_TEXT_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
        } else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
            onNotificationShowedResult(context, new XGPushShowedResult(title, content, customContent));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            long actionType = intent.getLongExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
            onNotificationClickedResult(context, new XGPushClickedResult(title, content, customContent, actionType));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult showedResult);
}
