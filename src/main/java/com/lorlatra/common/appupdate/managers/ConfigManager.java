/*
 * Fetches the app's upgrade strategy from a remote config service, keeps the latest one in shared
 * preferences, and decides whether to start a download through OnConfigLoadListener. The
 * constructor builds encoded request parameters once and restores any saved UpdateApp.
 * checkHaveNewUpdate then sends the request, and a successful response flows through parseCurData
 * into checkIsNeedToDownload. That method either asks the listener to download, counts a deferred
 * silent download, or stops. A failed request reuses the saved strategy for the same download
 * decision, and mUpdateApp is the state these steps share.
 */
package com.lorlatra.common.appupdate.managers;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorlatra.common.appupdate.data.UPConstant;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.lorlatra.common.appupdate.utils.UpdateAppHttpUtil;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.lorlatra.common.appupdate.utils.UpdateSpUtil;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.common.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口加载控制类
 */
public class ConfigManager {
    private static final String TAG = "DBTAppUpdate-ConfigManager";
    private static final double API_VERSION = 1.0;
    /**平台：安卓填1**/
    private static final String PLATFORM = "1";
    //本地存储APK的路径
    private final String mTargetPath;
    private final Context mContext;
    private final Map<String, String> mParams;
    private final OnConfigLoadListener mConfigListener;
    private final HttpManager mHttpManager;
    /**
     * Current strategy: restored from preferences at construction and replaced in parseCurData;
     * null until one of these provides it.
     */
    private UpdateApp mUpdateApp;
    /**
     * Raw or decrypted response body, handed from the HTTP callback to parseCurData.
     */
    private String mResult;
    private boolean isPost;

    private void log(String msg) {
        DBTLogger.LogI(TAG, msg);
    }
    /**
     * @param context        上下文
     * @param configListener 监听接口
     */
    public ConfigManager(Context context, OnConfigLoadListener configListener) {
        this.mContext = context;
        this.mConfigListener = configListener;
        mHttpManager = new UpdateAppHttpUtil();
        // Parameters are built only here, so the version, channel and other fields sent stay fixed
        // for this manager's lifetime.
        mParams = loadCurrentParams();
        mTargetPath = loadStoragePath();
        // The restored strategy gets the same HttpManager that a freshly parsed one receives in
        // parseCurData.
        mUpdateApp = UpdateSpUtil.getUserAppJsonBean(mContext);
        if (null != mUpdateApp){
            mUpdateApp.setHttpManager(mHttpManager);
        }
    }

    /**
     * 获取本地更新信息
     * @return 更新信息类
     */
    public UpdateApp getCurUpdateApp() {
        return mUpdateApp;
    }

    /**
     * 检查是否有新版本
     */
    public void checkHaveNewUpdate() {
        log("开始检查更新~");
        /*
         *  isPost 为 true 时使用 POST 请求，否则使用 GET 请求并解密返回数据
         */
        if (isPost){
            mHttpManager.asyncPost("https://config.service.example:8445/DbtRemoteConfig/appUpgrade/getStrategyInfo", mParams, new HttpManager.Callback() {
                @Override
                public void onResponse(String result) {
                    // A null body is dropped without falling back to the saved strategy, unlike
                    // onError.
                    if(result != null) {
                        mResult = result;
                        parseCurData();
                    }
                }
    
                @Override
                public void onError(String error) {
                    log(error);
                    // checkIsNeedToDownload dereferences mUpdateApp, so without a saved strategy a
                    // failed request ends here.
                    if(null != mUpdateApp){
                        checkIsNeedToDownload();
                    }
                }
            });
        }else {
            mHttpManager.asyncGet("https://config.service.example:8445/DbtRemoteConfig/appUpgrade/getStrategyInfo", mParams, new HttpManager.Callback() {
                @Override
                public void onResponse(String result) {
                    if(result != null) {
                        // Only a non-empty decrypted body is parsed; a body that decrypts to
                        // nothing is ignored without logging or fallback.
                        String dec = AESCrypt.decrypt(result, "YOUR_AES_KEY_16B", null);
                        if(!TextUtils.isEmpty(dec)) {
                            mResult = dec;
                            log("response..>"+dec);
                            parseCurData();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    log(error);
                    if(null != mUpdateApp){
                        checkIsNeedToDownload();
                    }
                }
            });
        }
        
    }

    /**
     * 获取参数Params
     */
    private HashMap<String, String> loadCurrentParams() {
        JSONObject object = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        // On JSONException the map stays empty, and the request goes out with no parameters.
        try {
            String dbtId = UnionIdUtils.getInstance().getUmengAppKey();
            String curVersion = VersionUtils.getInstance().getVersionName(mContext);
            String pkg = UserApp.getAppPkgName(mContext);
            String channel = ChannelUtil.instance().getAppChannel();
            object.put("dbtId", dbtId);
            object.put("pkg", pkg);
            object.put("currentVersion", curVersion);
            object.put("apiVersion", API_VERSION);
            object.put("chnl", channel);
            object.put("platform", PLATFORM);
            String initParamsJson = object.toString();
            log("initParams json: "+initParamsJson );
            params = encodeParams(initParamsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private HashMap<String, String> encodeParams(String jsonStr) {
        HashMap<String, String> params = new HashMap<>();
        // The whole JSON is passed through the native jniCall with selector "3", so the request
        // carries one ENCODE_DATA parameter instead of the individual fields.
        String encodedData = TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3", jsonStr));
        log("getHttpHeardToJson: " + encodedData);
        params.put("ENCODE_DATA", encodedData);
        return params;
    }

    /**
     * json解析
     * @param json 服务器请求json数据
     * @return 更新信息类
     */
    private UpdateApp parseJsonToUpdateApp(String json) {
        // Starts from an empty UpdateAppBean, so a non-zero code, a missing "data" object or a
        // parse error still returns a non-null object.
        UpdateApp updateApp = new UpdateAppBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when "code" is absent, so a response without a code is treated as
            // success.
            int errorCode = jsonObject.optInt("code");
            if (errorCode == 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    updateApp = new Gson().fromJson(dataObj.toString(), UpdateAppBean.class);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            DBTLogger.LogE("DBTAppUpdate", "parseJson....Error>"+e.getMessage());
        }
        return updateApp;
    }
    
    /**
     * 解析服务器数据
     */
    private void parseCurData() {
        try{
            UpdateApp updateApp = parseJsonToUpdateApp(mResult);
            //若不需要更新
            if (!updateApp.isUpdate()) {
                log("没有新版本");
            } else {
                // The stored strategy is replaced only when none exists or the server sends a
                // different strategy ID. Receiving ID 7 twice keeps the saved object and its local
                // counters, while 7 followed by 8 saves the new one.
                if (null == mUpdateApp || !mUpdateApp.getStrategyID().equals(updateApp.getStrategyID())) {
                    mUpdateApp = updateApp;
                    mUpdateApp.setTargetPath(mTargetPath);
                    //保存本次配置信息
                    UpdateSpUtil.saveUpdateAppJsonBean(mContext.getApplicationContext(), mUpdateApp);
                    //设置httpManager
                    mUpdateApp.setHttpManager(mHttpManager);
                    //重置本地记录次数
                    if (updateApp.isConstraint() != UPConstant.FORCE_UPDATE){
                        log("策略有变，重置本地记录次数");
                        UpdateSpUtil.resetUpdateShowCount(mContext.getApplicationContext());
                    }
                }
                // Runs for every response that asks for an update, including an unchanged
                // strategy, so a pending download can be started again.
                checkIsNeedToDownload();
            }
        }catch (Exception e){
            e.printStackTrace();
            log(String.format("解析自定义更新配置消息出错[%s]", e.getMessage()));
        }
        
    }

    /**
     * 当前升级版本 是否已经升级成功
     * @return true 表示当前安装的版本已是升级版本
     */
    private boolean haveUpdateSuccess(Context context, String newVersion) {
        // Exact string match on version names: "1.2" and "1.2.0" count as different, so only an
        // identical name stops the download.
        String curVersion = VersionUtils.getInstance().getVersionName(context);
        if (curVersion.equals(newVersion)) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否需要下载
     */
    private void checkIsNeedToDownload() {
        // Checks run in order: installed version already matches, package already on disk, the
        // Wi-Fi preference, then silent download; the first one that applies decides.
        if (haveUpdateSuccess(mContext, mUpdateApp.getNewVersion())) {
            log("已经升级完成，不需要下载~");
            return;
        }
        if (UpdateCommonUtils.appIsDownloaded(mUpdateApp)) {
            log("安装包已经下载完成，不需要下载~");
            return;
        }
        boolean downloadOnWifi = UpdateSpUtil.getIsWhenWifiToDownload(mContext);
        // With the Wi-Fi preference on but no Wi-Fi connection, control falls to the
        // silent-download branch. For example, downloadOnWifi=true and isWifi=false reaches
        // checkSilentDownload when silent download is allowed.
        if ((downloadOnWifi && UpdateCommonUtils.isWifi(mContext))) {
            log("进入wifi环境下执行下载");
            // Avoids starting a second download while the service already runs; returning here
            // also skips the silent branch.
            if (UpdateCommonUtils.checkDownloadServiceIsRunning(mContext)) {
                return;
            }
            mConfigListener.onStartDownload(mUpdateApp);
        } else if (mUpdateApp.getIsSilentDownload() > 0 && UPConstant.UPDATE_FROM_STORE != mUpdateApp.getUpdateStore()) {
            //若静默下载为0，说明不能静默下载，或者是从商店更新
            checkSilentDownload();
        }
    }

    /**
     * 检查静默下载
     */
    private void checkSilentDownload() {
        log("检查静默下载~");
        //当前不是wifi环境
        if (mUpdateApp.isOnlyWifi() && !UpdateCommonUtils.isWifi(mContext)) {
            log("要求是wifi下，且当前不是wifi环境，记录次数，超过次数显示非静默弹窗");
            UpdateAppBean updateAppBean = (UpdateAppBean) mUpdateApp;
            if (null != updateAppBean && updateAppBean.getControl() != null) {
                int silentDownload = updateAppBean.getControl().isSilent_download();
                int currentCount = UpdateSpUtil.getCurSilentDownloadCount(mContext);
                log("静默非WiFi条件次数：currentCount..>"+currentCount+"<..silent_download.>"+silentDownload);
                // The counter rises by one per check and stops at the control's silent_download
                // value, so a limit of 3 goes 0, 1, 2, 3 and then stays. DialogManager holds back
                // automatic dialogs while its own comparison finds the count below its limit.
                if (currentCount < silentDownload) {
                    currentCount++;
                    UpdateSpUtil.saveCurSilentDownloadCount(mContext, currentCount);
                }
            }
        } else {
            log("直接进行静默下载");
            mConfigListener.onStartDownload(mUpdateApp);
        }
    }

    /**
     * 检查目录
     */
    private String loadStoragePath() {
        // Prefers the app-specific external cache when external storage is mounted or built in,
        // falling back to the internal cache dir if that yields nothing. The result becomes each
        // new strategy's target path.
        String targetPath = "";

        // 本应用程序在SD卡中的目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || (!Environment.isExternalStorageRemovable())) {
            if (mContext.getExternalCacheDir() != null) {
                targetPath = mContext.getExternalCacheDir().getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(targetPath)) {
            //设备内部存储地址
            targetPath = mContext.getCacheDir().getAbsolutePath();
        }
        return targetPath;
    }


    /**
     * Implemented by the owner to start the APK download for the given strategy; called from
     * checkIsNeedToDownload and checkSilentDownload.
     */
    public interface OnConfigLoadListener {

        /**
         * 开始下载
         */
        void onStartDownload(UpdateApp updateApp);
    }
}
