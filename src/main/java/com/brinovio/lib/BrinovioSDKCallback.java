/*
 * Declares the events the SDK reports to the app: authorization results, key expiry, screenshot
 * saves, template loads, first frame and marker images.
 */
package com.brinovio.lib;

import android.graphics.Bitmap;

/**
 * Every method is abstract here; SimpleSDKCallback supplies empty defaults.
 */
public interface BrinovioSDKCallback {

    /**
     * 授权失败的回调接口。<br>
     * */
    public void onAuthFailed();
    
    /**
     * 授权成功的回调接口。<br>
     * */
    public void onAuthSuccess();

    /**
     * 完成保存截图。<br>
     * */
    public void onSaveFileSuccess();

    /**
     * 截图保存并获取对应的截图Bitmap。
     * */
    public void onSaveFileSuccessWithBitmap(Bitmap bitmap);

    /**
     * 切换模板成功的回调函数。<br>
     * */
    public void onLoadTemplateSuccess();

    /**
     * 切换模板失败的回调函数。<br>
     * */
    public void onLoadTemplateFailed();

    /**
     * App Key过期的回调函数。<br>
     * */
    public void onAppKeyExpired();

    /**
     * 获取到第一帧数据回调。<br>
     */
    void onRenderFirstFrameSuccess();


    /**
     * 标记显示回调。<br>
     * */
    public void onMarkerPicCallback(Bitmap bitmap);
}
