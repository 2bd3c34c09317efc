/*
 * Resolves the device's OAID for a listener, answering from StoreUtils when an id and its source
 * were saved earlier, and otherwise racing two lookups, MdidSdkHelper and DeviceID, against a 15
 * second timeout posted on mHandler. Both lookups and the timeout end in synchronized
 * executeSuccess or executeFail, which share isAnswered so each request is answered once, while
 * the first non-empty id is saved with its source. The constructor registers DeviceIdentifier
 * before any lookup can run.
 */
package com.torlavio.sdk.oaid;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.StoreUtils;

public class OAIDManager {
    private static final String TAG = "OAIDManager";

    public static final String SP_OD_ID_KEY = "oaid_key";
    public static final String SP_OD_SOURCE_KEY = "oaid_source";
    /**
     * Source codes saved under SP_OD_SOURCE_KEY and passed to the listener; getOAID reads a stored
     * -1 as no saved source.
     */
    public static final int OA_ID_SOURCE_MSA = 1;
    public static final int OA_ID_SOURCE_OPEN_SOURCE = 2;

    // 15s 内未取到 OAID 则回调失败
    public static final int CHECK_FAIL_MS = 15 * 1000;
    /**
     * Bound to the looper of the thread that constructs the manager, so the timeout runnable runs
     * on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private Runnable mFailCheckRunnable;
    /**
     * Cleared at the start of each uncached request and set by that request's first answer,
     * success or timeout alike.
     */
    private boolean isAnswered;

    private Application context;

    public OAIDManager(Application context) {
        this.context = context;
        init();
    }

    private void init() {
        DeviceIdentifier.register(context);
    }

    public void getOAID(OnOAIDManagerListener listener) {
        String cacheOAId = StoreUtils.getString(context, SP_OD_ID_KEY);
        int cacheOAIdSource = StoreUtils.getInt(context,SP_OD_SOURCE_KEY,-1);
        // An id saved without a source falls through to the lookups; executeSuccess then sees the
        // saved id and returns, so only the timeout answers, through onFail.
        if (!TextUtils.isEmpty(cacheOAId) && cacheOAIdSource!=-1) {
            executeSuccessCache(cacheOAIdSource,cacheOAId,listener);
            return;
        }

        isAnswered = false;
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // An unsupported device gets no answer from this lookup, only from the DeviceID
                // lookup or the timeout.
                if (isSupport) {
                    String oaid = idSupplier.getOAID();
                    Log.d(TAG, "msa:oaid " + oaid);
                    executeSuccess(OA_ID_SOURCE_MSA,oaid,listener);
                }
            }
        });

        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaId) {
                Log.d(TAG, "openSource:oaid " + oaId);
                executeSuccess(OA_ID_SOURCE_OPEN_SOURCE,oaId,listener);
            }

            @Override
            public void onOAIDGetError(Exception e) {
            }
        });

        // Armed after both lookups start; if one answered synchronously, this timeout still fires
        // later but executeFail returns on isAnswered.
        checkLoadFail(listener);
    }

    private void checkLoadFail(final OnOAIDManagerListener listener) {
        if (mFailCheckRunnable != null) {
            mHandler.removeCallbacks(mFailCheckRunnable);
        }
        mFailCheckRunnable = new Runnable() {
            @Override
            public void run() {
                executeFail(listener);
            }
        };
        mHandler.postDelayed(mFailCheckRunnable,CHECK_FAIL_MS);
    }

    private synchronized void executeSuccessCache(int source,String oaIdStr,OnOAIDManagerListener listener){
        Log.d(TAG, "cache oa_id:" + oaIdStr);
        Log.d(TAG, "cache oa_id source:" + source);

        mHandler.removeCallbacks(mFailCheckRunnable);
        listener.onResultSuccess(source,oaIdStr);
    }

    private synchronized void executeSuccess(int source,String oaIdStr,OnOAIDManagerListener listener){
        String cacheOAId = StoreUtils.getString(context, SP_OD_ID_KEY);
        if (!TextUtils.isEmpty(cacheOAId)){
            // 已经写入了缓存，不在回调了
            return;
        }

        // An empty id is answered but not saved: if DeviceID returns "" first, the listener gets
        // (2, ""), and a later MSA id is saved with source 1 without a callback, to be served from
        // cache by the next getOAID.
        if (!TextUtils.isEmpty(oaIdStr)) {
            StoreUtils.putString(context, SP_OD_ID_KEY, oaIdStr);
            StoreUtils.putInt(context,SP_OD_SOURCE_KEY,source);
        }
        Log.d(TAG, "init suc oa_id:" + oaIdStr);
        Log.d(TAG, "init suc oa_id source:" + source);

        mHandler.removeCallbacks(mFailCheckRunnable);
        if (isAnswered){
            // 已经回调过了(空 oa_id 或超时失败)，只写缓存
            return;
        }
        isAnswered = true;
        listener.onResultSuccess(source,oaIdStr);
    }

    private synchronized void executeFail(OnOAIDManagerListener listener){
        mHandler.removeCallbacks(mFailCheckRunnable);
        if (isAnswered){
            return;
        }
        isAnswered = true;
        listener.onFail("");
    }

    public interface OnOAIDManagerListener {
        void onResultSuccess(int source,String oaId);

        void onFail(String msg);
    }

    public static final int MSA_INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
}
