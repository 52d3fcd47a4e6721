/*
 * Drives a separate note service from the caller's app in two ways. The show and dismiss methods
 * build an intent for the float-service action with one operation flag set to true plus a package
 * name, then start that service, pinned to the package that answers the action when one is found.
 * The set methods instead send note context, such as groups, share text, grade, book, chapter and
 * section, as single broadcasts through AirWindowProxy.sendMsg, so they do nothing until
 * AirWindowProxy.setAppContext has been called. A package name stored by setPackageName replaces
 * the caller's own in every float-window intent.
 */
package com.dortevio.airwindowlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

public class SSNoteProxy {

    //================== Extras ================
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_GROUP = "group";
    private static final String EXTRA_HALF_MAX_NOTE = "is_half_max_note";
    private static final String EXTRA_GROUP2 = "group2";
    private static final String EXTRA_SHARE_TEXT = "content";
    private static final String EXTRA_EDU_GRADE = "edu_grade";
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_BOOK_NAME = "book_name";
    private static final String EXTRA_CHAPTER_ID = "chapter_id";
    private static final String EXTRA_CHAPTER_NAME = "chapter_name";
    private static final String EXTRA_SECTION_ID = "section_id";
    private static final String EXTRA_SECTION_NAME = "section_name";

    private static final String ACTION_SSNOTE_FLOAT_SERVICE =
            "com.dortevio.action.FLOAT_SERVICE";
    private static final String OPER_SHOW_FLOAT_WIN = "oper_show_float_window";
    private static final String OPER_DISMISS_FLOAT_WIN = "oper_dismiss_float_window";
    private static final String OPER_DISMISS_ALL_FLOAT_WIN = "oper_dismiss_all_float_window";

    /**
     * Null until setPackageName is called; getPackageName then prefers it over the context's
     * package.
     */
    private static String sPackageName;

    /**
     * 显示重点笔记悬浮窗体
     */
    public static void showFloatWindow(Context context, String group1) {
        showFloatWindow(context, group1, null);
    }

    /**
     * 显示重点笔记悬浮窗体
     *
     * @param group1  群组名称
     * @param group2  群组名称，与group1相同时不发送
     */
    public static void showFloatWindow(Context context, String group1, String group2) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SSNOTE_FLOAT_SERVICE);
        intent.putExtra(OPER_SHOW_FLOAT_WIN, true);
        intent.putExtra(EXTRA_PACKAGE, getPackageName(context));
        intent.putExtra(EXTRA_GROUP, group1);
        // With group1 "math", a group2 of "math" sends only the group extra, and a null group2 is
        // left out as well, so the service gets group2 only when it differs from group1.
        if (group2 != null && !group2.equals(group1)){
            intent.putExtra(EXTRA_GROUP2, group2);
        }
        startFloatService(context, intent);
    }

    /**
     * 关闭指定名称的重点笔记悬浮窗体
     */
    public static void dismissFloatWindow(Context context, String groupName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SSNOTE_FLOAT_SERVICE);
        intent.putExtra(OPER_DISMISS_FLOAT_WIN, true);
        intent.putExtra(EXTRA_PACKAGE, getPackageName(context));
        intent.putExtra(EXTRA_GROUP, groupName);
        startFloatService(context, intent);
    }

    /**
     * 关闭所有的重点笔记悬浮窗体
     */
    public static void dismissAllFloatWindow(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SSNOTE_FLOAT_SERVICE);
        intent.putExtra(OPER_DISMISS_ALL_FLOAT_WIN, true);
        intent.putExtra(EXTRA_PACKAGE, getPackageName(context));
        startFloatService(context, intent);
    }

    /**
     * Stores the name for later float-window intents and also broadcasts it at once; if no app
     * context is set the broadcast is dropped, but the stored name still takes effect.
     */
    public static void setPackageName(String packageName) {
        sPackageName = packageName;
        Bundle params = new Bundle();
        params.putString(EXTRA_PACKAGE, packageName);
        AirWindowProxy.sendMsg(params);
    }

    public static void setGroupName(String groupName) {
        setGroupName(groupName, false);
    }

    /**
     * The half-max flag is always sent; the one-argument overload sends false.
     */
    public static void setGroupName(String groupName, boolean isHalfMaxStyle){
        Bundle params = new Bundle();
        params.putString(EXTRA_GROUP, groupName);
        params.putBoolean(EXTRA_HALF_MAX_NOTE, isHalfMaxStyle);
        AirWindowProxy.sendMsg(params);
    }

    /**
     * Unlike showFloatWindow, groupName2 is sent even when it is null or equal to groupName1, and
     * no half-max flag goes with it.
     */
    public static void setGroupName(String groupName1, String groupName2){
        Bundle params = new Bundle();
        params.putString(EXTRA_GROUP, groupName1);
        params.putString(EXTRA_GROUP2, groupName2);
        AirWindowProxy.sendMsg(params);
    }

    public static void setShareText(String text){
        Bundle params = new Bundle();
        params.putString(EXTRA_SHARE_TEXT, text);
        AirWindowProxy.sendMsg(params);
    }

    public static void setEduGrade(String id){
        Bundle params = new Bundle();
        params.putString(EXTRA_EDU_GRADE, id);
        AirWindowProxy.sendMsg(params);
    }

    public static void setBook(String id, String name){
        Bundle params = new Bundle();
        params.putString(EXTRA_BOOK_ID, id);
        params.putString(EXTRA_BOOK_NAME, name);
        AirWindowProxy.sendMsg(params);
    }

    /**
     * Chapter and section ids are ints, while grade and book ids are strings.
     */
    public static void setChapter(int id, String name){
        Bundle params = new Bundle();
        params.putInt(EXTRA_CHAPTER_ID, id);
        params.putString(EXTRA_CHAPTER_NAME, name);
        AirWindowProxy.sendMsg(params);
    }

    public static void setSection(int id, String name){
        Bundle params = new Bundle();
        params.putInt(EXTRA_SECTION_ID, id);
        params.putString(EXTRA_SECTION_NAME, name);
        AirWindowProxy.sendMsg(params);
    }

    /**
     * Android 5 and later refuse an implicit service intent, so the intent is sent to the package
     * whose service answers its action.
     */
    private static void startFloatService(Context context, Intent intent){
        // Flags of 0 apply no extra filtering; when nothing resolves, the package stays unset and
        // the intent is started as is.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service != null){
            intent.setPackage(service.serviceInfo.packageName);
        }
        context.startService(intent);
    }

    private static String getPackageName(Context context){
        // With sPackageName "a.b" and a context in package "c.d", intents carry "a.b"; with
        // sPackageName null they carry "c.d".
        return sPackageName == null ? context.getPackageName() : sPackageName;
    }
}
