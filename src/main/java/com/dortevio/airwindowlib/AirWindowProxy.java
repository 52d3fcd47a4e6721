/*
 * Sends settings for the air window as broadcasts: each public setter packs one value into a
 * Bundle and hands it to sendMsg, which adds the sender's package name under "app_name" and
 * broadcasts it with a fixed action through the stored application context. The stored context is
 * the only shared state, and calls made before it is set are logged and dropped, not queued.
 */
package com.dortevio.airwindowlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

/*
 * Important!:
 * 1.AirWindowProxy必须先setAppContext,否则无法发送广播
 */
public class AirWindowProxy {

    private static final String TAG = AirWindowProxy.class.getSimpleName();

    public static final int ID_STUDY_NOTE = 1;
    public static final int ID_SSNOTE = 2;
    public static final int ID_SEARCH_WORD = 3;

    //================== Broadcast info ================
    private static final String ACTION_AIR_WINDOW =
            "com.dortevio.action.AIRWINDOW_RECEIVER";

    private static final String EXTRA_FUNC_IDS = "fund_ids";
    private static final String EXTRA_NEED_SHOW_AIRWINDOW = "need_show_airwin";
    private static final String EXTRA_NEED_SHOW_AIRPOINT = "need_show_airpoint";
    private static final String EXTRA_NOT_SHOW_AREA = "not_show_area";
    private static final String EXTRA_GOTO_SSNOTE_DIRECTLY = "goto_ssnote_directly";

    /**
     * Static and shared with SSNoteProxy through sendMsg; it stays set until replaced by another
     * setAppContext call.
     */
    private static Context sAppContext = null;


    //================== APIs ============================
    public static void setAppContext(Context appContext){
        sAppContext = appContext;
    }

    /**
     * Varargs, so setFunsId() sends an empty array and setFunsId(ID_STUDY_NOTE, ID_SEARCH_WORD)
     * sends {1, 3}.
     */
    public static void setFunsId(int... ids){
        Bundle params = new Bundle();
        params.putIntArray(EXTRA_FUNC_IDS, ids);
        sendMsg(params);
    }

    /**
     * 设置是否显示表情
     */
    public static void setNeedShowAirWindow(boolean needShow){
        Bundle params = new Bundle();
        params.putBoolean(EXTRA_NEED_SHOW_AIRWINDOW, needShow);
        sendMsg(params);
    }

    public static void setNeedShowAirPoint(boolean needShowRedPoint){
        Bundle params = new Bundle();
        params.putBoolean(EXTRA_NEED_SHOW_AIRPOINT, needShowRedPoint);
        sendMsg(params);
    }

    /**
     * 设置哪些区域不显示空中表情
     */
    public static void setNotShowArea(Rect area){
        Bundle params = new Bundle();
        // The area must not be null, since its fields are read; its edges go as a four-int array
        // in the order left, top, right, bottom.
        params.putIntArray(EXTRA_NOT_SHOW_AREA,
                new int[]{area.left, area.top, area.right, area.bottom});
        sendMsg(params);
    }

    public static void setGoSSNoteDirectly(boolean gotoSSNote){
        Bundle params = new Bundle();
        params.putBoolean(EXTRA_GOTO_SSNOTE_DIRECTLY, gotoSSNote);
        sendMsg(params);
    }

    static void sendMsg(Bundle params) {
        if (sAppContext == null){
            Log.e(TAG, "[sendMsg] Please setAppContext first!");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_AIR_WINDOW);
        // Added before the params so each broadcast names its sender; no caller here uses the
        // "app_name" key, so the params do not overwrite it.
        intent.putExtra("app_name", sAppContext.getPackageName());
        intent.putExtras(params);
        sAppContext.sendBroadcast(intent);
    }
}
