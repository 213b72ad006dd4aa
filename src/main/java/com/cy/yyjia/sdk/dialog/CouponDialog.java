/*
 * Coupon popup. The three-argument constructor stores the jump and image URLs as fragment
 * arguments and shows itself. initView reads them back, downloads the image on a new thread and
 * posts to imageHandler, which sets the image on the background view. The claim button dismisses
 * the popup and opens the jump URL in PortraitWebDialog or WebViewDialog, chosen by the current
 * orientation; the close icon only dismisses.
 */
package com.cy.yyjia.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cy.yyjia.sdk.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CouponDialog extends BaseDialog implements View.OnClickListener {

    private String dumpUrl;
    private String imageUrl;
    private Bitmap couponBitmap;
    /**
     * 关闭当前窗口
     */
    private ImageView closeIcon;
    /**
     * 礼包背景图
     */
    private ImageView couponBgImage;
    /**
     * 领取礼包
     */
    private ImageView getCouponImage;

    /**
     * Handler() binds to the Looper of the thread that builds the dialog, which must be the main
     * thread for the view update in handleMessage.
     */
    private Handler imageHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only the "100" marker sent by the download thread is acted on. couponBitmap is null
            // when the download failed, and passing null clears the image.
            if(msg.obj.equals("100")) {
                couponBgImage.setImageBitmap(couponBitmap);
            }
        }
    };

    /**
     * The system recreates fragments through this no-arg constructor; the stored arguments then
     * supply the URLs.
     */
    public CouponDialog() {
    }

    /**
     * 根据下载地址取到需要推送的图片并显示
     *
     * @param dumpUrl
     * @param imageUrl
     */
    public CouponDialog(Activity activity, String dumpUrl, String imageUrl) {
        this.activity = activity;
        this.dumpUrl = dumpUrl;
        this.imageUrl=imageUrl;
        // Kept in the arguments, which the system hands back to a recreated dialog
        Bundle arguments = new Bundle();
        arguments.putString("dumpUrl", dumpUrl);
        arguments.putString("imageUrl", imageUrl);
        setArguments(arguments);
        // Constructing the dialog is enough to display it, since it shows itself here.
        showDialog(this.activity);
    }

    /**
     * Returns null for a malformed URL, for any IOException, or when decodeStream cannot decode
     * the bytes; an opened connection is disconnected in finally.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        Bitmap downloadBitmap = null;
        URL pictureUrl = null;

        try {
            pictureUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (pictureUrl == null) {
            return null;
        }
        try {
            conn = (HttpURLConnection) pictureUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            downloadBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return downloadBitmap;
    }

    @Override
    protected void initView(View rootView) {
        // The arguments overwrite the constructor's fields and are the only source after
        // recreation.
        dumpUrl = getArguments().getString("dumpUrl");
        imageUrl = getArguments().getString("imageUrl");
        closeIcon = rootView.findViewById(ResourceUtil.getId(activity, "iv_close"));
        couponBgImage = rootView.findViewById(ResourceUtil.getId(activity, "iv_coupon_bg"));
        getCouponImage = rootView.findViewById(ResourceUtil.getId(activity, "iv_get_coupon"));
        // The download runs off the UI thread; its result reaches the view only through
        // imageHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                couponBitmap= downloadBitmap(imageUrl);
                Message msg= Message.obtain();
                // Must match the string that handleMessage checks.
                msg.obj="100";
                imageHandler.sendMessage(msg);
            }
        }).start();

        closeIcon.setOnClickListener(this);
        getCouponImage.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "yyj_sdk_dialog_coupontip";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(activity, "iv_close")) {
            dismissSafely();
        } else if (id == ResourceUtil.getId(activity, "iv_get_coupon")) {
            // 领取礼包
            Configuration config=activity.getResources().getConfiguration();
            dismissSafely();
            // 检测横竖屏
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
                PortraitWebDialog portraitWeb = new PortraitWebDialog(activity, dumpUrl);
                portraitWeb.show(activity);
            }else{//横屏
                WebViewDialog webViewDialog = new WebViewDialog(activity, dumpUrl);
                webViewDialog.show(activity);
            }
        }
    }
}
