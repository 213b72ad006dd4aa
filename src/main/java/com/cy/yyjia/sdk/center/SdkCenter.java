/*
 * Central singleton of a game SDK that keeps the host activity, game id, server init config and
 * float-ball service together and drives login and the session lifecycle. init reads the game id,
 * channel and logging flag from manifest metadata and starts a chain: agreement dialog, then
 * runtime permissions, then fetchInitConfig, which fills the shared ConfigInfo and reports to the
 * InitListener. The host must forward activity lifecycle calls: onActivityCreate stores the
 * activity that dialogs, login and pay use and binds FloatViewService, while resume and pause show
 * or hide the ball through SdkManager. login either re-validates the stored session through
 * authLogin or opens LoginActivity, and startTimerCheck polls the server and, depending on the
 * returned status, logs out, exits or prompts the user. Account data lives in AccountPrefs, so
 * most getters read preferences rather than fields.
 */
package com.cy.yyjia.sdk.center;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cy.yyjia.sdk.activity.LoginActivity;
import com.cy.yyjia.sdk.activity.SdkPayActivity;
import com.cy.yyjia.sdk.bean.BaseInfo;
import com.cy.yyjia.sdk.bean.CookiesInfo;
import com.cy.yyjia.sdk.bean.FloatBallInfo;
import com.cy.yyjia.sdk.bean.PayInfo;
import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.config.AppConfig;
import com.cy.yyjia.sdk.config.ConfigConstants;
import com.cy.yyjia.sdk.config.ConfigInfo;
import com.cy.yyjia.sdk.config.UrlConfig;
import com.cy.yyjia.sdk.core.SdkCore;
import com.cy.yyjia.sdk.core.callback.TimerCallback;
import com.cy.yyjia.sdk.dialog.AgreementDialog;
import com.cy.yyjia.sdk.dialog.BindPhoneDialog;
import com.cy.yyjia.sdk.dialog.CouponDialog;
import com.cy.yyjia.sdk.dialog.DebugDialog;
import com.cy.yyjia.sdk.dialog.ExitDialog;
import com.cy.yyjia.sdk.dialog.LoadingDialog;
import com.cy.yyjia.sdk.dialog.LoadingTipDialog;
import com.cy.yyjia.sdk.dialog.LogoutDialog;
import com.cy.yyjia.sdk.dialog.PermissionDialog;
import com.cy.yyjia.sdk.dialog.RealNameDialog;
import com.cy.yyjia.sdk.dialog.SubsidiaryAccountDialog;
import com.cy.yyjia.sdk.data.AccountPrefs;
import com.cy.yyjia.sdk.data.ApiClient;
import com.cy.yyjia.sdk.data.InitInfoParser;
import com.cy.yyjia.sdk.floatball.FloatViewService;
import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.http.callback.PayCallback;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;
import com.cy.yyjia.sdk.js.SdkJs;
import com.cy.yyjia.sdk.listener.ChangeAccountListener;
import com.cy.yyjia.sdk.listener.ChangePasswordListener;
import com.cy.yyjia.sdk.listener.ExitGameListener;
import com.cy.yyjia.sdk.listener.ExtraListener;
import com.cy.yyjia.sdk.listener.InitListener;
import com.cy.yyjia.sdk.listener.LoginListener;
import com.cy.yyjia.sdk.listener.LogoutListener;
import com.cy.yyjia.sdk.listener.PayListener;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCenter {
    /**
     * The holder defers creating the singleton until getInstance first reads it, and JVM class
     * initialization creates it once even when several threads call getInstance together.
     */
    private static final class InstanceHolder {
        private static final SdkCenter instance = new SdkCenter();
    }

    /**
     * Set by init and used for preferences, service binding and network calls; checkPermissions,
     * requestPermissions and checkAgreement cast it to Activity, so init must be given an
     * Activity.
     */
    private Context context;
    /**
     * Assigned only in onActivityCreate; login, the dialogs, payment and the init callbacks all
     * use it, so onActivityCreate has to run before those flows.
     */
    private Activity activity;
    private int gameId;
    /**
     * Server init response, filled only by a successful fetchInitConfig; showFloatView reads its
     * float-ball info, so it must not be called with a null initInfo.
     */
    private SdkInitInfo initInfo;
    private String channel;
    private String mediatorPackageName;

    /**
     * In-memory session flag checked by showFloatView. It is set true by a successful init fetch
     * and by authLogin, and cleared by logout, exitSdk, onActivityDestroy and a failed authLogin.
     */
    public boolean loggedIn = false;

    /**
     * Obtained in onServiceConnected and cleared on disconnect or in exitSdk; bindFloatService
     * requests a bind only while this is null.
     */
    private FloatViewService floatViewService;
    /**
     * Static and shared: created in init and filled field by field in the fetchInitConfig
     * callback, so getSdkConfig returns null before init and empty values until that fetch
     * succeeds.
     */
    private static ConfigInfo sdkConfig;

    public static SdkCenter getInstance() {
        return InstanceHolder.instance;
    }

    // 初始化
    public void init(Context context) {
        LogUtil.debug("init");
        this.context = context;
        SdkCore.getInstance().init(this.context);
        try {
            ApplicationInfo appInfo = this.context.getPackageManager().
                    getApplicationInfo(this.context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Metadata values come back as raw objects, so they go through AppUtils.parseInt
            // rather than a typed getter.
            gameId = AppUtils.parseInt(appInfo.metaData.get("GAME_ID"));
            // Logcat output is enabled only when debug_logcat parses to exactly 1.
            LogUtil.logcatEnabled = AppUtils.parseInt(appInfo.metaData.get("debug_logcat")) == 1;
            AppConfig.mediatorPackageName = appInfo.metaData.getString("MEDIATOR_SDK_PACKAGE_NAME");
            channel = AppUtils.getMetaString(this.context, "CHANNEL");
            // Copies the game id and channel into static ConfigConstants so other classes can read
            // them without this instance.
            ConfigConstants.gameId = gameId;
            ConfigConstants.channel = channel;
            // This can return before any config is fetched: if the agreement is not yet accepted a
            // dialog is shown and the rest of the chain waits.
            checkAgreement();
            sdkConfig = new ConfigInfo();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind is 1 once bindService has been called and 0 after exitSdk unbinds. showFloatView will
     * not show the ball unless it is 1, even when a service reference is present.
     */
    private int Bind = 0;
    // 收到 "100" 时显示优惠券弹窗
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the obj "100" posted by requestPopup opens the coupon dialog, so dialog
            // creation runs on the Looper of the thread that first created this singleton rather
            // than on the network callback thread.
            if (msg.obj.equals("100")) {
                SdkCenter.getInstance().showPopupDialog();
            }
        }
    };
    /**
     * Binds with BIND_AUTO_CREATE so the service is created if needed; the service reference does
     * not arrive here but later in onServiceConnected.
     */
    private void bindFloatService() {
        LogUtil.debug("startService");
        LogUtil.debug("mContext ===" + context);
        if (floatViewService == null) {
            try {
                Intent intent = new Intent(context, FloatViewService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                // Bind is set as soon as bindService returns, before the connection callback,
                // which is why showFloatView also checks floatViewService.
                Bind = 1;
            } catch (Exception err) {
                LogUtil.debug("startService err" + err.toString());
            }
        }
    }

    public void login() {
        String auth = AccountPrefs.getAuth(context);
        // Auto-login needs a stored logged-in flag, the auto-login preference, and a non-empty
        // auth value. In every other case the login screen opens.
        if (AccountPrefs.isLoggedIn(context) &&
                AccountPrefs.isAutoLogin(activity) &&
                auth != null &&
                !auth.equals("")) {
            // authLogin re-validates the stored session with the server; if that fails it clears
            // the logged-in flag and auto-login and calls login again, which then falls to the
            // login screen.
            authLogin();
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Clears the cached session, hides the ball, notifies the listener and reopens login.
     * Auto-login is turned off before login() runs, so the login screen opens rather than an
     * automatic re-authentication.
     */
    public void logout() {
        LogUtil.debug("logout");
        try {
            // 取消登陆状态
            AppUtils.clearLoginCache(activity);
            AccountPrefs.setLoggedIn(activity, false);
            SdkManager.getInstance().hideFloatView(activity);
            AccountPrefs.saveCookieString(activity, "");
            AccountPrefs.saveAuth(activity, "");
            logoutListener.onSuccess();
            AccountPrefs.setAutoLogin(activity, false);
            SdkCenter.getInstance().login();
            loggedIn = false;
        } catch (Exception e) {
            // If any step throws, the remaining steps are skipped, but the logout listener is
            // still told it succeeded.
            logoutListener.onSuccess();
        }
    }

    public void showFloatView(Activity activity) {
        LogUtil.debug(" showFloatView ");
        if (Bind == 1) {
            // All four conditions must hold: a connected service, the in-memory loggedIn flag, a
            // float-ball status of exactly "yes" from the server config, and the stored logged-in
            // flag.
            if (floatViewService != null && loggedIn && initInfo.getBaseInfo().getFloatBallInfo().getStatus().equals("yes") && AccountPrefs.isLoggedIn(activity)) {
                floatViewService.showFloat(activity);
            }
        }
    }

    public void hideFloatView(Activity activity) {
        LogUtil.debug(" hideFloatView ");
        if (floatViewService != null) {
            floatViewService.hideFloat(activity);
        }
    }

    /**
     * Stores the activity that nearly every other method relies on and starts binding the float
     * service; call it before login, payment or any dialog.
     */
    public void onActivityCreate(Activity activity) {
        LogUtil.debug(" sdkCenter onCreate");
        this.activity = activity;
        bindFloatService();
    }

    public void onActivityResume(Activity activity) {
        LogUtil.debug(" sdkCenter onResume");
        // Uses the activity saved by onActivityCreate, not the argument, and goes through
        // SdkManager rather than calling showFloatView directly.
        SdkManager.getInstance().showFloatView(this.activity);
    }

    public void onActivityPause(Activity activity) {
        LogUtil.debug(" sdkCenter onPause");
        SdkManager.getInstance().hideFloatView(this.activity);
    }

    /**
     * Removes the float view and clears loggedIn but leaves the service bound; unbinding happens
     * only in exitSdk.
     */
    public void onActivityDestroy(Activity activity) {
        LogUtil.debug(" sdkCenter onDestroy");
        if (floatViewService != null) {
            floatViewService.removeFloat(activity);
        }
        loggedIn = false;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 这里可以拿到服务响应返回的 binder 从而获取 service 从而进行数据交换
            floatViewService = ((FloatViewService.LocalBinder) service).getService();
            LogUtil.debug("onServiceConnected");
            // The connection arrives asynchronously after bindService, so attach uses whatever
            // activity is stored at that moment.
            floatViewService.attach(activity);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 服务被系统结束或未启动
            LogUtil.debug("onServiceDisconnected");
            // Clearing the reference lets the next bindFloatService call bind again.
            floatViewService = null;
        }
    };

    /**
     * Returns the same stored auth value as getToken.
     */
    public String getSessionId() {
        return AccountPrefs.getAuth(context);
    }

    public String getAccount() {
        return AccountPrefs.getUserName(context);
    }

    public String getToken() {
        return AccountPrefs.getAuth(context);
    }

    public int getGameId() {
        return gameId;
    }

    /**
     * Registered by the host game. initListener, logoutListener and loginListener are invoked
     * without null checks in fetchInitConfig, logout and authLogin, so they must be set before
     * those flows run.
     */
    private InitListener initListener;
    private LoginListener loginListener;
    private LogoutListener logoutListener;
    private ExitGameListener exitGameListener;
    private ChangePasswordListener changePasswordListener;
    private PayListener payListener;
    private ExtraListener extraListener;

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }
    public void setExitGameListener(ExitGameListener exitGameListener) {
        this.exitGameListener = exitGameListener;
    }
    public void setChangePasswordListener(ChangePasswordListener changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
    }
    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }
    public void setExtraListener(ExtraListener extraListener) {
        this.extraListener = extraListener;
    }
    public void addJsBridge(WebView webView) {
        // Exposes SdkJs to page scripts under the name "SDK", bound to the activity stored at the
        // time of this call.
        webView.addJavascriptInterface(new SdkJs(activity), "SDK");
    }
    public LoginListener getLoginListener() {
        return loginListener;
    }
    public ExitGameListener getExitGameListener() {
        return exitGameListener;
    }
    public PayListener getPayListener() {
        return payListener;
    }
    public ChangePasswordListener getChangePasswordListener() {
        return changePasswordListener;
    }

    public void showNotice() {
        // The subsidiary-account dialog is shown in every case; the real-name dialog follows only
        // for an unverified current user when bindAuthentication is not "no".
        new SubsidiaryAccountDialog().show(activity);
        if(!AccountPrefs.isRealNameVerified(activity,AccountPrefs.getUserName(activity))){
            if (!getInstance().getSdkConfig().getBindAuthentication().equals("no")) {
                new RealNameDialog().show(activity);
            }
        }
    }

    private void checkPermissions() {
        // Runtime permission checks apply only from API 23; on older versions the config fetch
        // starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            if (!hasPermissions(needPermissions)) {
                // When a permission is missing, the dialog explains why and is expected to call
                // requestPermissions or recheckPermissions. The context must be an Activity for
                // this cast to succeed.
                new PermissionDialog().show((Activity)context);
            } else {
                fetchInitConfig();
            }
        } else {
            fetchInitConfig();
        }
    }

    // 请求权限
    public void requestPermissions(){
        // This request code must equal the one onRequestPermissionsResult switches on, or the
        // result is ignored.
        final int PERMISSION_REQUEST = 10002;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            if (!hasPermissions(needPermissions)) {
                ((Activity) context).requestPermissions(needPermissions, PERMISSION_REQUEST);
            } else {
                fetchInitConfig();
            }
        } else {
            fetchInitConfig();
        }
    }
    // 检查权限
    public boolean hasPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array yields true.
        // checkSelfPermission needs API 23, which every caller here checks first.
        for (String s : permissions)
            if (context.checkSelfPermission(s)
                     != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    // 处理权限请求结果
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        final int PERMISSION_REQUEST = 10002;
        List<String> accessPermission = new ArrayList<>();
        List<String> rejectPermission = new ArrayList<>();

        switch (requestCode){
            case PERMISSION_REQUEST:
                for (int i = 0; i < permissions.length; i++){
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        accessPermission.add(permissions[i]);
                    }else {
                        rejectPermission.add(permissions[i]);
                    }
                }
                // 全部权限通过才继续，否则退出
                if (accessPermission.size() != 0 && rejectPermission.size() == 0) {
                    fetchInitConfig();
                }else{
                    // Any refused permission ends the whole app process.
                    System.exit(0);
                }
                break;
            default:
                break;
        }

    }

    private void fetchInitConfig() {
        LogUtil.debug("---requestLoginKeyParam----");
        // On success the response is parsed into initInfo, copied into the shared sdkConfig and
        // reported to initListener; on failure the message is shown and passed to initListener.
        ApiClient.getInitConfig(context, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                SdkCenter.this.initInfo = InitInfoParser.parse(result);
                // A response that cannot be parsed is reported as an error using a string
                // resource, and sdkConfig stays unfilled.
                if (SdkCenter.this.initInfo == null) {
                    initListener.onError(ResourceUtil.getString(activity,
                            "yyj_sdk_return_data_error_from_server"));
                } else {
                    // loggedIn is set here before any user has logged in; showFloatView still also
                    // requires the stored logged-in flag.
                    loggedIn = true;

                    BaseInfo baseInfo = SdkCenter.this.initInfo.getBaseInfo();
                    FloatBallInfo floatBallInfo = baseInfo.getFloatBallInfo();

                    sdkConfig.setMobileAreas(SdkCenter.this.initInfo.getMobileAreas());
                    sdkConfig.setFloatBallInfo(floatBallInfo);
                    sdkConfig.setLoginTypes(SdkCenter.this.initInfo.getLoginTypes());
                    sdkConfig.setShareTypes(SdkCenter.this.initInfo.getShareTypes());
                    sdkConfig.setPayTypes(SdkCenter.this.initInfo.getPayTypes());

                    // Other code reads these values back by the same names: getBindAuthentication()
                    // gates the real-name dialog and getCheckloginTime() sets the timer period.
                    sdkConfig.setQuickReg(baseInfo.getQuickReg());
                    sdkConfig.setAutoPass(baseInfo.getAutoPass());
                    sdkConfig.setNotice(baseInfo.getNotice());
                    sdkConfig.setBindPhone(baseInfo.getBindPhone());
                    sdkConfig.setBindAuthentication(baseInfo.getBindAuthentication());
                    sdkConfig.setAgreementUrl(SdkCenter.this.initInfo.getAgreement());
                    sdkConfig.setPrivacyPolicyUrl(SdkCenter.this.initInfo.getPrivacyPolicy());
                    sdkConfig.setNoticeUrl(baseInfo.getNoticeUrl());
                    sdkConfig.setCheckloginTime(baseInfo.getCheckloginTime());
                    sdkConfig.setKefuInfo(SdkCenter.this.initInfo.getKefuInfo());
                    // The listener is notified before the initialized flag is persisted.
                    initListener.onSuccess();

                    AccountPrefs.setInitialized(activity,true);
                }
            }

            @Override
            public void onError(int status_code, String message, Exception exception) {
                ToastUtil.show(activity, message);
                initListener.onError(message);
            }
        });
    }

    // 获取支付订单
    public void requestOrder(String zoneId, String zoneName, String gold, String itemName) {
        // Uses the stored uid with a constant second argument; a successful response is not used
        // here and errors only produce a toast.
        ApiClient.createOrder(activity, AccountPrefs.getUid(activity), "1", zoneId, zoneName, gold, itemName,
                new PayCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(int status_code, String message, Exception exception) {
                        ToastUtil.show(activity, message);
                    }
                });
    }

    // 发起支付
    public void startPay(String serverID, String serverName, String roleID, String roleName,
                        String money, String cpOrderNumber, String cpCustomInfo) {
        // Packs the arguments into a PayInfo and hands it to SdkPayActivity under the extra key
        // "PAY_INFO"; putExtra accepts it, so PayInfo is Serializable or Parcelable.
        PayInfo payInfo = new PayInfo();
        payInfo.setServer(serverID);
        payInfo.setRole(serverName);
        payInfo.setGoodsId(roleID);
        payInfo.setGoodsName(roleName);
        payInfo.setMoney(money);
        payInfo.setCpOrderId(cpOrderNumber);
        payInfo.setExt(cpCustomInfo);

        Intent intent = new Intent(activity, SdkPayActivity.class);
        intent.putExtra("PAY_INFO", payInfo);
        activity.startActivity(intent);
    }

    public void openRealName() {
        if (AccountPrefs.isLoggedIn(activity)) {
            // A bindAuthentication of "no" means real-name entry is switched off. showNotice makes
            // the same check but without a null guard.
            if (getInstance().getSdkConfig().getBindAuthentication()!=null&&!getInstance().getSdkConfig().getBindAuthentication().equals("no")) {
                new RealNameDialog().show(activity);
            }
        } else {
            // Without a stored login the user only gets a toast asking to log in first.
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_login_first"));
        }
    }

    public void exitGame(Activity activity) {
        LogUtil.debug("exitGame");
        // Only tears down the SDK side; it does not finish the activity or call exitGameListener.
        exitSdk(activity);
    }

    public void showExitDialog() {
        LogUtil.debug("exitDialog");
        new ExitDialog().showFor(activity);
    }

    /**
     * Both branches unbind and reset Bind; with a live service the float is also removed and the
     * service stopped first. unbindService throws if nothing is bound, and the catch then logs it,
     * skipping the Bind reset and leaving loggedIn unchanged.
     */
    private void exitSdk(Activity activity) {
        LogUtil.debug("exit");
        try {
            if (floatViewService != null) {
                LogUtil.debug("exit222");
                floatViewService.removeFloat(activity);
                floatViewService.stopSelf();
                floatViewService = null;
                context.unbindService(serviceConnection);
                Bind = 0;
            }else {
                LogUtil.debug("exit3333");
                floatViewService = null;
                context.unbindService(serviceConnection);
                Bind = 0;
            }
            loggedIn = false;
        } catch (Exception e) {
            LogUtil.debug("exit:" + e.toString());
        }
    }

    public ConfigInfo getSdkConfig() {
        return sdkConfig;
    }

    public void openAccountCenter() {
        // Logged-in users get the DebugDialog; anyone else gets a login-first toast.
        if (AccountPrefs.isLoggedIn(activity)) {
            new DebugDialog().show(activity);
        } else {
            ToastUtil.show(activity, ResourceUtil.getString(activity, "yyj_sdk_login_first"));
        }
    }

    /**
     * Created anew by each startTimerCheck call; the check callback cancels and nulls it when the
     * session ends.
     */
    private Timer timer;
    private CouponDialog popupDialog;

    public void requestPopup() {
        // Stores dumpUrl and popupPicUrl in fields first, then posts "100" to the handler only
        // when showpopup is the string "true"; showPopupDialog later reads those fields.
        ApiClient.getPopupInfo(activity, AccountPrefs.getUid(context), new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                LoadingDialog.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws on a missing key, so a response lacking any of the three
                    // keys is swallowed and no popup appears.
                    String showPopUp = jsonObject.getString("showpopup");
                    dumpUrl = jsonObject.getString("dumpUrl");
                    popupPicUrl = jsonObject.getString("yhqPopupPic");
                    if (showPopUp.equals("true")) {
                        Message message = Message.obtain();
                        message.obj = "100";
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int status_code, String message, Exception exception) {

            }
        });
    }

    private String dumpUrl;
    private String popupPicUrl;
    public void showPopupDialog() {
        // Builds the CouponDialog from the activity and the URLs last stored by requestPopup; both
        // URLs are null if no popup response has been parsed yet.
        popupDialog = new CouponDialog(activity, dumpUrl, popupPicUrl);
    }

    public void setDebug(boolean debug) {
        LogUtil.debugMode = debug;
    }

    public boolean isAuthenticated() {
        // Reads the per-user real-name flag that authLogin stores under the current user name.
        return AccountPrefs.isRealNameVerified(activity, AccountPrefs.getUserName(context));
    }

    public String getPhone() {
        return AccountPrefs.getPhone(activity, AccountPrefs.getUserName(context));
    }
    public String getRealName() {
        return AccountPrefs.getRealName(activity, AccountPrefs.getUserName(context));
    }
    public String getIdCard() {
        return AccountPrefs.getIdCard(activity, AccountPrefs.getUserName(context));
    }

    public void startTimerCheck() {
        // A daemon timer, so its thread does not keep the process alive on its own.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                ApiClient.checkLoginStatus(context, new TimerCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        String result = (String) data;
                        // A malformed response is swallowed and polling continues at the next
                        // period.
                        try {
                            JSONObject js = new JSONObject(result);
                            // Code "1184" logs the user out, shows the server message and stops
                            // polling.
                            if (js.getString("code").equals("1184")) {
                                logout();
                                ToastUtil.show(context, js.getString("message"));
                                timer.cancel();
                                timer = null;
                            } else if (js.getString("code").equals("0")) {
                                JSONObject jsData = new JSONObject(js.getString("data"));
                                // "logout" and "close" end the session and stop the timer;
                                // "idcord", "phone" and "tips" only prompt the user and polling
                                // continues. Any other status is ignored.
                                if (jsData.getString("status").equals("logout")) {
                                    logout();
                                    ToastUtil.show(context, jsData.getString("tips"));
                                    timer.cancel();
                                    timer = null;
                                } else if (jsData.getString("status").equals("close")) {
                                    // "close" tears down the float service through exitSdk instead
                                    // of logging out, so the logout listener is not called.
                                    exitSdk(activity);
                                    ToastUtil.show(context, jsData.getString("tips"));
                                    timer.cancel();
                                    timer = null;
                                }else if(jsData.getString("status").equals("idcord")){
                                    new RealNameDialog().show(activity);
                                    ToastUtil.show(context, jsData.getString("tips"));
                                }else if(jsData.getString("status").equals("phone")){
                                    new BindPhoneDialog().show(activity);
                                    ToastUtil.show(context, jsData.getString("tips"));
                                }else if(jsData.getString("status").equals("tips")){
                                    ToastUtil.show(context, jsData.getString("tips"));
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(int statusCode, String message, Exception e) {
                        LogUtil.error("===============" + statusCode);
                    }
                });
            }
        };//启动登录状态检查定时器
        // The period is read from the init config's checkloginTime, which fetchInitConfig fills
        // from baseInfo.getCheckloginTime(), and is taken as minutes. A value of "5" gives 5 * 60
        // * 1000 = 300000 ms between checks. The first check runs at once because the delay is 0.
        // Integer.valueOf throws on a null or non-numeric value, so this must run only after
        // fetchInitConfig has succeeded.
        timer.schedule(task, 0, Integer.valueOf(sdkConfig.getCheckloginTime()) * 60 * 1000);
    }

    public void checkAgreement() {
        // Until the agreement is accepted, only the non-cancelable dialog is shown and the
        // permission check is not reached from here; recheckPermissions is the public way to
        // resume the chain.
        if (!AccountPrefs.isAgreementAccepted(context)) {
            AgreementDialog agreementDialog = new AgreementDialog();
            agreementDialog.showAgreement((Activity) context);
            agreementDialog.setCancelable(false);
        } else {
            checkPermissions();
        }
    }

    public void recheckPermissions() {
        // Public entry that restarts the permission step, for example after the agreement or
        // permission dialog.
        checkPermissions();
    }

    public String getDataUrl() {
        // Appends "&id=" and the game id, so gameId 42 gives playUrl + "&id=42"; playUrl is
        // expected to already carry a query string.
        return UrlConfig.playUrl + "&id=" + gameId;
    }

    public String getSubChannel(Context mContext) {
        // Returns the stored auth value for the given context.
        return AccountPrefs.getAuth(mContext);
    }
    private ChangeAccountListener changeAccountListener;
    public void setChangeAccountListener(ChangeAccountListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    public void notifyAccountChanged(LogoutDialog dialog) {
        // Passes the registered change-account listener to the logout dialog; with none registered
        // the dialog is left untouched.
        if (changeAccountListener != null) {
            dialog.setListener(changeAccountListener);
        }
    }

    private LoadingTipDialog authDialog;

    /**
     * Shows a loading dialog whose retry action logs out, then asks the server to log in with the
     * stored session. On success it saves cookies, auth, user details and flags, shows the float
     * ball and notifies loginListener.
     */
    public void authLogin() {
        String userName = AccountPrefs.getUserName(context);
        authDialog = new LoadingTipDialog(userName);
        authDialog.setCallback(new LoadingTipDialog.ChangeCallback() {
            @Override
            public void onRetry() {
                SdkManager.getInstance().logout();
            }
        });
        authDialog.show(activity);
        ApiClient.authLogin(context, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                LogUtil.debug("authLogin----" + result);
                authDialog.dismissSafely();
                try {
                    JSONObject js = new JSONObject(result);
                    String cookie = js.getString("cookies");
                    AccountPrefs.saveCookies(activity, cookie);
                    List<CookiesInfo> cookies = JsonUtil.parseList(cookie, CookiesInfo.class);
                    String authSession = "";
                    for (CookiesInfo info : cookies) {
                        // Any cookie whose name contains "auth" is saved as the auth value; if
                        // several match, the last one wins.
                        if (info.getName().contains("auth")) {
                            AccountPrefs.saveAuth(activity, info.getValue());
                        }
                        // Joins every cookie as name=value followed by ";&", so cookies a=1 and
                        // auth=x give "a=1;&auth=x;&".
                        authSession = authSession + info.getName() + "=" + info.getValue() + ";&";
                    }
                    AccountPrefs.saveCookieString(activity, authSession);
                    String userInfo = js.getString("userInfo");
                    JSONObject userInfoJson = new JSONObject(userInfo);
                    String uid = userInfoJson.getString("uid");
                    String name = userInfoJson.getString("realName");
                    String idCard = userInfoJson.getString("idCard");
                    String phone = userInfoJson.getString("telphone");
                    String userName = userInfoJson.getString("userName");
                    AccountPrefs.saveUid(activity, uid);
                    AccountPrefs.saveUserName(activity, userName);
                    AccountPrefs.setLoggedIn(activity, true);
                    AccountPrefs.setGuestLogin(activity, false);
                    // Stores the user name with an empty password, since this login used the
                    // session and not a password.
                    AccountPrefs.saveCredentials(activity, userName, "");
                    // 是否绑定手机
                    if (TextUtils.isEmpty(phone)){
                        // The per-user flags are keyed by the user name saved just above, so they
                        // belong to the account the server returned.
                        AccountPrefs.setPhoneBound(activity, false, AccountPrefs.getUserName(activity));
                    }else{
                        AccountPrefs.setPhoneBound(activity, true, AccountPrefs.getUserName(activity));
                    }
                    // 是否实名
                    if (TextUtils.isEmpty(idCard)){
                        AccountPrefs.setRealNameVerified(activity, false, AccountPrefs.getUserName(activity));
                    }else{
                        AccountPrefs.setRealNameVerified(activity, true, AccountPrefs.getUserName(activity));
                    }

                    AccountPrefs.saveRealName(activity,name,AccountPrefs.getUserName(activity));
                    AccountPrefs.saveIdCard(activity,idCard,AccountPrefs.getUserName(activity));
                    AccountPrefs.savePhone(activity, phone, AccountPrefs.getUserName(activity));

                    // loggedIn must be true before showFloatView, which checks it.
                    getInstance().loggedIn = true;
                    SdkManager.getInstance().showFloatView(activity);
                    getInstance().getLoginListener().onSuccess();
                } catch (JSONException e) {
                    // A malformed response clears the session like logout but keeps auto-login;
                    // login() then opens the login screen because the stored logged-in flag was
                    // just cleared.
                    AppUtils.clearLoginCache(activity);
                    AccountPrefs.setLoggedIn(activity, false);
                    SdkManager.getInstance().hideFloatView(activity);
                    AccountPrefs.saveCookieString(activity, "");
                    AccountPrefs.saveAuth(activity, "");
                    getInstance().loggedIn = false;
                    login();
                }
            }

            @Override
            public void onError(int statusCode, String message, Exception e) {
                authDialog.dismissSafely();
                AppUtils.clearLoginCache(activity);
                AccountPrefs.setLoggedIn(activity, false);
                SdkManager.getInstance().hideFloatView(activity);
                AccountPrefs.saveCookieString(activity, "");
                AccountPrefs.saveAuth(activity, "");
                getInstance().loggedIn = false;
                // Unlike the parse-failure path, a server error also turns auto-login off before
                // returning to login.
                AccountPrefs.setAutoLogin(activity, false);
                login();
                LogUtil.error("===============" + statusCode);
            }
        });
    }

    public String getSubChannel() {
        // Unlike the overload taking a context, this one returns null.
        return null;
    }
}
