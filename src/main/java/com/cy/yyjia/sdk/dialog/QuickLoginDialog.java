/*
 * Offers two shortcut logins. The first opens a companion app's MainActivity by explicit
 * component. The second sends a WeChat-type request to a mediator app that is started for a
 * result. initListener wires both buttons and shows the WeChat button only when the SDK config
 * lists a "weixin" login type; it also stores that type string in LoginConsts. When the mediator
 * app is missing, startMediatorLogin copies an APK from the assets into private app files and
 * hands it to the system installer through installApk.
 */
package com.cy.yyjia.sdk.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cy.yyjia.sdk.center.SdkManager;
import com.cy.yyjia.sdk.config.AppConfig;
import com.cy.yyjia.sdk.config.LoginConsts;
import com.cy.yyjia.sdk.utils.AppUtils;
import com.cy.yyjia.sdk.utils.LogUtil;
import com.cy.yyjia.sdk.utils.ResourceUtil;
import com.cy.yyjia.sdk.utils.SignUtil;
import com.cy.yyjia.sdk.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class QuickLoginDialog extends BaseFragment {

    private Button btnAppLogin;
    private LinearLayout btnWeChatLogin;

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId(context, "yyj_sdk_dialog_quick_login");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        btnAppLogin = rootView.findViewById(ResourceUtil.getId(activity, "btn_app_login"));
        btnWeChatLogin = rootView.findViewById(ResourceUtil.getId(activity, "btn_wechat_login"));
        btnWeChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMediatorLogin(LoginConsts.wechatType);
            }
        });
        // 仅当配置中包含微信登录方式时才显示
        btnWeChatLogin.setVisibility(View.GONE);
        btnAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app login needs the companion package installed; otherwise only the
                // configured install tip is shown.
                if (AppUtils.isAppInstalled(activity, AppConfig.mediatorPackageName)) {
                    launchActivity(context, AppConfig.mediatorPackageName, AppConfig.mediatorPackageName + ".activity.MainActivity");
                } else {
                    AppUtils.showInstallTip(activity, AppConfig.installTip);
                }
            }
        });
        // A null type list leaves the WeChat button hidden. Each case-insensitive "weixin" match
        // copies the type as written in config, for example "WeiXin", into LoginConsts.wechatType,
        // which the button then passes as the "way" extra.
        if (SdkManager.getInstance().getConfigInfo().getLoginTypes() != null){
            for (int i = 0; i< SdkManager.getInstance().getConfigInfo().getLoginTypes().size() ; i++){
                if (SdkManager.getInstance().getConfigInfo().getLoginTypes().get(i).getType().equalsIgnoreCase("weixin")){
                    LoginConsts.wechatType = SdkManager.getInstance().getConfigInfo().getLoginTypes().get(i).getType();
                    btnWeChatLogin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Starts the named activity in a new task, passing this app's package name under
     * "packageName", then finishes the host activity. Any exception, such as a missing class,
     * shows the reinstall toast and leaves the host open.
     */
    public void launchActivity(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(packageName, className);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("packageName", context.getPackageName());
            LogUtil.logInfo("QuickLoginDialog" + "  packageName  " + context.getPackageName());
            intent.putExtras(bundle);
            context.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            ToastUtil.showToast(context, "安装包有问题,请重新下载");
        }
    }

    private void startMediatorLogin(String way) {
        // Any earlier loading indicator is cleared before the launch or install branch.
        LoadingDialog.hideLoading();
        if (AppUtils.isAppInstalled(activity, AppConfig.mediatorPackage)) {
            String className = AppConfig.mediatorPackage + ".MainActivity";
            ComponentName componentName = new ComponentName(AppConfig.mediatorPackage, className);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // The "sign" extra is SignUtil.sign over a fixed string; the answer comes back to the
            // activity's onActivityResult under request code 1000, and the loading indicator is
            // shown just before the launch.
            intent.putExtra("sign", SignUtil.sign("yyjiasdk"));
            intent.putExtra("way", way);
            LoadingDialog.showLoading(activity);
            activity.startActivityForResult(intent, 1000);
        } else {
            try {
                //1 读取asset里面文件，通过io流写入
                InputStream inputStream = activity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
                FileOutputStream fileOutputStream;
                // From Android N on, world-readable files are rejected, so the file is kept
                // private and shared through FileProvider. Older releases open it world-readable
                // so the installer can read a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //这个是更为安全的私有权限
                    fileOutputStream = activity.openFileOutput("MediatorSDK.apk", Context.MODE_PRIVATE);
                } else {
                    fileOutputStream = activity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE);
                }
                // The copy runs in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int length = 0;
                //如果返回-1，代表没有内容了
                while ((length = inputStream.read(buffer)) != -1) {
                    //写到文件中
                    fileOutputStream.write(buffer, 0, length);
                }
                //强制写入
                fileOutputStream.flush();
                // The streams are closed only after a full copy.
                inputStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // No whole copy to install
                ToastUtil.showToast(context, "安装包有问题,请重新下载");
                return;
            }
            // installApk adds ".fileprovider" to this package name, so a FileProvider with that
            // authority covering the files directory must be declared or getUriForFile throws.
            String authority = activity.getPackageName();
            String apkRootPath = activity.getFilesDir().getPath();
            // Same location that openFileOutput wrote to: the files directory plus the file name.
            String apkPath = apkRootPath + "/" + "MediatorSDK.apk";
            //2, 安装程序
            File apkFile = new File(apkPath);
            installApk(apkFile, authority);
        }
    }

    /**
     * 安装Apk
     */
    private void installApk(File file, String authority) {
        // On N and later, a content URI is used, the read and write grants are put on the intent,
        // and each resolving activity is granted access. Older releases use a plain file URI.
        // Failures are printed only, with no message to the user.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数1：上下文，参数2：Provider主机地址 和配置文件中保持一致，参数3：共享的文件。
                data = FileProvider.getUriForFile(activity, authority + ".fileprovider", file);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件。
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = activity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);//获取能处理该安装意图的应用并逐一授权
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
