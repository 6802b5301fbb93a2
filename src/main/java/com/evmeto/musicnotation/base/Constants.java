/*
 * Holds the app's fixed settings as static fields: the server root, the folder paths under
 * external storage, and one full request URL per server endpoint. Every URL is BASE_URL followed
 * by "api/" and the endpoint name, joined once when the class is first loaded, so the server
 * address must be settled by then. Callers pass these strings both as the address and as the tag
 * that tells their responses apart. AllLibraryFragment adds a suffix to one of them to keep a
 * second request to the same endpoint separate.
 */
package com.evmeto.musicnotation.base;

import android.os.Environment;

/**
 * App-wide constants: the server address (a setting, pointing at this machine by default), each
 * request URL, which is also used as the request tag, and the app's folders on external storage.
 */
public class Constants {

    public static String BASE_URL = System.getProperty("musicnotation.server", "http://127.0.0.1:18090/");

    /** Passed through to the request signing; false is the release environment. */
    public static final boolean DBG_ENV = false;

    /** The push token, set when push registration succeeds. */
    public static String PUSH_ID = "";

    /**
     * Built from the primary external storage directory when the class loads. Only path strings
     * are made here; nothing in this class creates the folders on disk.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/musicnotation";
    /**
     * Each subfolder is APP_DIR plus a fixed name, so all of them move together if APP_DIR
     * changes.
     */
    public static final String IMAGE_DIR = APP_DIR + "/image";
    public static final String MUSIC_DIR = APP_DIR + "/music";
    public static final String VIDEO_DIR = APP_DIR + "/video";
    public static final String CACHE_DIR = APP_DIR + "/cache";
    public static final String PATCH_DIR = APP_DIR + "/patch";
    public static final String APK_DIR = APP_DIR + "/apk";
    public static final String DB_DIR = APP_DIR + "/db";

    /** The picture code for the image-code check, asked for with ?uuid=<device id>. */
    public static final String URL_IMG_CODE = BASE_URL + "api/img_code";

    /**
     * Each endpoint constant is the same concatenation, so the text after "api/" is the exact path
     * sent to the server. The whole string also doubles as the request tag, so two constants with
     * the same path would make their responses impossible to tell apart.
     */
    public static final String URL_ADD_COMMENT = BASE_URL + "api/add_comment";
    public static final String URL_BALANCE = BASE_URL + "api/balance";
    public static final String URL_BALANCE_EXTRACT = BASE_URL + "api/balance_extract";
    public static final String URL_BALANCE_TIXIAN = BASE_URL + "api/balance_tixian";
    public static final String URL_BIND = BASE_URL + "api/bind";
    public static final String URL_CANCEL_WX_AUTH = BASE_URL + "api/cancel_wx_auth";
    public static final String URL_CHARGE_AUDIT = BASE_URL + "api/charge_audit";
    public static final String URL_CHECK_IMG_CODE = BASE_URL + "api/check_img_code";
    public static final String URL_CHECK_LOGIN = BASE_URL + "api/check_login";
    public static final String URL_CHECK_VERSION = BASE_URL + "api/check_version";
    public static final String URL_CLASS_CREATE = BASE_URL + "api/class_create";
    public static final String URL_CLASS_DISSOLVE = BASE_URL + "api/class_dissolve";
    public static final String URL_CLASS_LIST = BASE_URL + "api/class_list";
    public static final String URL_CLASS_STUDENT = BASE_URL + "api/class_student";
    public static final String URL_CLASS_UPDATE = BASE_URL + "api/class_update";
    public static final String URL_CLASS_USER_ADD = BASE_URL + "api/class_user_add";
    public static final String URL_CLASS_USER_DEL = BASE_URL + "api/class_user_del";
    public static final String URL_CLASS_USER_LIST = BASE_URL + "api/class_user_list";
    public static final String URL_COMMENT_LIST = BASE_URL + "api/comment_list";
    public static final String URL_COMMON_CONFIG = BASE_URL + "api/common_config";
    public static final String URL_CONSULT_ADD = BASE_URL + "api/consult_add";
    public static final String URL_CONSULT_LIST = BASE_URL + "api/consult_list";
    public static final String URL_COURSEWARE_ADD = BASE_URL + "api/courseware_add";
    public static final String URL_COURSEWARE_DEL = BASE_URL + "api/courseware_del";
    public static final String URL_COURSEWARE_DETAILS = BASE_URL + "api/courseware_details";
    public static final String URL_COURSEWARE_LIST = BASE_URL + "api/courseware_list";
    public static final String URL_COURSEWARE_MOVE = BASE_URL + "api/courseware_move";
    public static final String URL_COURSEWARE_SAVE = BASE_URL + "api/courseware_save";
    public static final String URL_COURSEWARE_UPDATE = BASE_URL + "api/courseware_update";
    public static final String URL_COURSE_ALL_MATERIAL = BASE_URL + "api/course_all_material";
    /**
     * These two are distinct paths and so distinct tags, which means a response to one never
     * matches a check against the other.
     */
    public static final String URL_CREATE_ORDER = BASE_URL + "api/create_order";
    public static final String URL_CREATE_PAY_ORDER = BASE_URL + "api/create_pay_order";
    public static final String URL_HOME_DATA = BASE_URL + "api/home_data";
    public static final String URL_LIB_ADD = BASE_URL + "api/lib_add";
    /**
     * AllLibraryFragment requests this endpoint with the tag URL_LIB_CLASS_LIST + "creators", so
     * its handler matches that longer string rather than this constant.
     */
    public static final String URL_LIB_CLASS_LIST = BASE_URL + "api/lib_class_list";
    public static final String URL_LIB_LIST_NEW = BASE_URL + "api/lib_list_new";
    public static final String URL_LIB_PRICE_LIST = BASE_URL + "api/lib_price_list";
    public static final String URL_LIB_USER_LIST = BASE_URL + "api/lib_user_list";
    public static final String URL_LOGIN = BASE_URL + "api/login";
    public static final String URL_LOGIN_BG = BASE_URL + "api/login_bg";
    public static final String URL_LOGOUT = BASE_URL + "api/logout";
    public static final String URL_MATERIAL_ADD = BASE_URL + "api/material_add";
    public static final String URL_MATERIAL_ALL = BASE_URL + "api/material_all";
    public static final String URL_MATERIAL_DEL = BASE_URL + "api/material_del";
    public static final String URL_MATERIAL_LIST = BASE_URL + "api/material_list";
    public static final String URL_MATERIAL_MOVE = BASE_URL + "api/material_move";
    public static final String URL_MATERIAL_UPDATE = BASE_URL + "api/material_update";
    public static final String URL_MEB_LIST = BASE_URL + "api/meb_list";
    public static final String URL_MEMBER_AUTH = BASE_URL + "api/member_auth";
    public static final String URL_MEMBER_LIST = BASE_URL + "api/member_list";
    public static final String URL_MSG_LIST = BASE_URL + "api/msg_list";
    public static final String URL_MSG_OPT = BASE_URL + "api/msg_opt";
    public static final String URL_MSG_UNREAD = BASE_URL + "api/msg_unread";
    public static final String URL_NEWS_LIST = BASE_URL + "api/news_list";
    public static final String URL_RELEASE = BASE_URL + "api/release";
    public static final String URL_RELEASE_AUDIT = BASE_URL + "api/release_audit";
    public static final String URL_REPLACE_BINDING = BASE_URL + "api/replace_binding";
    public static final String URL_SCORE_INFO = BASE_URL + "api/score_info";
    public static final String URL_SET_PSW = BASE_URL + "api/set_psw";
    public static final String URL_SET_PUSH = BASE_URL + "api/set_push";
    public static final String URL_STUDENT_ADD = BASE_URL + "api/student_add";
    public static final String URL_STUDENT_DEL = BASE_URL + "api/student_del";
    public static final String URL_STUDENT_LIST = BASE_URL + "api/student_list";
    public static final String URL_STUDENT_SEARCH = BASE_URL + "api/student_search";
    public static final String URL_SUCAI_BUY_RECORD = BASE_URL + "api/sucai_buy_record";
    public static final String URL_TASK_ADD = BASE_URL + "api/task_add";
    public static final String URL_TASK_COMPLETED = BASE_URL + "api/task_completed";
    public static final String URL_TASK_DETAILS = BASE_URL + "api/task_details";
    public static final String URL_TASK_FINISH_INFO = BASE_URL + "api/task_finish_info";
    public static final String URL_TASK_LIST = BASE_URL + "api/task_list";
    public static final String URL_TASK_MATERIAL = BASE_URL + "api/task_material";
    public static final String URL_TASK_UPDATE = BASE_URL + "api/task_update";
    public static final String URL_TASK_USER = BASE_URL + "api/task_user";
    public static final String URL_THIRD_LOGIN = BASE_URL + "api/third_login";
    public static final String URL_TOUSU_ADD = BASE_URL + "api/tousu_add";
    public static final String URL_TOUSU_LIST = BASE_URL + "api/tousu_list";
    public static final String URL_UPLOAD_FILE = BASE_URL + "api/upload_file";
    public static final String URL_UPLOAD_USERINFO = BASE_URL + "api/upload_userinfo";
    public static final String URL_USER_CHECK_BIND = BASE_URL + "api/user_check_bind";
    public static final String URL_USER_INFO = BASE_URL + "api/user_info";
    public static final String URL_USUAL_LIB_ADD = BASE_URL + "api/usual_lib_add";
    public static final String URL_USUAL_LIB_DEL = BASE_URL + "api/usual_lib_del";
    public static final String URL_USUAL_LIB_LIST = BASE_URL + "api/usual_lib_list";
    /**
     * BASE_URL is not final, so none of these fields are compile-time constants. Every use reads
     * the value fixed at class initialization; it is not copied into callers when they are
     * compiled.
     */
    public static final String URL_WX_AUTH = BASE_URL + "api/wx_auth";
}
