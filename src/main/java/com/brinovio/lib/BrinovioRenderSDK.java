/*
 * Wraps a native panoramic rendering library in a lazily created singleton that allows calls only
 * while a license flag is set. initBrinovioRenderSDK loads the native library once, registers the
 * native callback, and checks the app key locally against the package name. It then starts a
 * server check, and BrinovioHttpCallback handles the reply, which can revoke rights or start a
 * device adaptation request. Render methods take an engine handle from createBrinovioRender and
 * forward it to static native methods while mHasRights is true. Usage events, template uploads and
 * native result messages all run on one private HandlerThread, whose SDKHandlerCallback relays
 * results to up to two SDK callbacks.
 */
package com.brinovio.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brinovio.dao.BrinovioCenterRange;
import com.brinovio.dao.BrinovioDynamicDetectio;
import com.brinovio.dao.BrinovioPanoramaCoordinate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渲染SDK总入口,单例模式,支持多个渲染引擎
 * 使用步骤
 * 1.调用initBrinovioRenderSDK初始化SDK并鉴权
 * 2.调用setBrinovioRenderSDKCallback设置扩展回调,可以不设置
 */
public class BrinovioRenderSDK {

    /**
     * 判断So是否加载过了,防止重复加载
     */
    private static volatile boolean mIsLibLoaded = false;

    /**
     * SDK回调，通知鉴权结果、截屏等信息
     */
    private BrinovioSDKCallback mBrinovioSDKCallback;

    /**
     * 扩展回调，和初始化时传入的callback同时通知
     */
    private BrinovioSDKCallback mBrinovioSDKCallbackExt;
    /**
     * 采集事件信息，累计到一定数量后上传服务器
     */
    private CopyOnWriteArrayList<JSONObject> mActionList;
    /**
     * 授权码
     */
    private String mAppKey;
    /**
     * 这个标记决定是否授权，只有true的情况是才能使用此SDK提供的功能，否则所有的功能无效
     */
    private Boolean mHasRights = false;
    /**
     * 这个标记决定是SDK是否初始化过，避免重复初始化
     */
    private Boolean mHasInit = false;
    /**
     * 设备适配类型，-1表示尚未适配
     */
    private Integer mAdaptationType = -1;


    /**
     * 记住上次分辨率的大小
     */
    private int mVideoWidth = -1;
    /**
     * Both sizes start at -1, so the first frame of any real size differs from the stored pair and
     * logs one renderResolution event. A later frame logs again only when its width or height
     * changes.
     */
    private int mVideoHeight = -1;

    /**
     * 解析授权截止时间
     */
    private static SimpleDateFormat mSimpleDateFormat;

    /**
     * 这里采用单例模式，方便多引擎使用
     */
    private static BrinovioRenderSDK mInstance = null;

    /**
     * Started in the constructor and never quit in this class. Its looper backs mHandler, so
     * action records, template uploads, local device matching and native callback messages all run
     * one at a time, in the order they were posted.
     */
    private HandlerThread mHandlerThread;

    /**
     * Built on the background looper with SDKHandlerCallback. BrinovioCallback posts native
     * results here, and the SDK posts its own Runnables here.
     */
    private Handler mHandler;

    /**
     * The monitor is the Class object itself, the same one a static synchronized method of this
     * class would use. It guards singleton creation in getInstace and the whole body of
     * initBrinovioRenderSDK.
     */
    private static final Object mLock = BrinovioRenderSDK.class;


    /**
     * Library loading goes through BrinovioLibLoader, so loadLibrariesOnce does not call
     * System.loadLibrary directly.
     */
    private static final BrinovioLibLoader sLocalLibLoader = new BrinovioLibLoader() {
        @Override
        public void loadLibrary(String name) throws UnsatisfiedLinkError, SecurityException {
            // Delegates straight to System.loadLibrary, so a missing or unloadable library
            // surfaces as UnsatisfiedLinkError to the caller of initBrinovioRenderSDK.
            System.loadLibrary(name);
        }
    };

    /**
     * This method is not synchronized itself. It relies on being called only from
     * initBrinovioRenderSDK, under mLock.
     */
    private static void loadLibrariesOnce() {
        // The flag is set only after loadLibrary returns. If loading throws, it stays false,
        // mHasInit also stays false because the exception leaves initBrinovioRenderSDK, and a
        // later init call tries again.
        if (mIsLibLoaded) {
            return;
        }
        sLocalLibLoader.loadLibrary("eapilrender");
        mIsLibLoaded = true;
    }

    /**
     * 构造函数
     */
    private BrinovioRenderSDK() {
        mActionList = new CopyOnWriteArrayList<>();
        // The thread must be started before getLooper is called on the next lines, otherwise there
        // is no looper for the handler to attach to.
        mHandlerThread = new HandlerThread(BrinovioRenderSDK.class.getName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new SDKHandlerCallback());
        // The static formatter is assigned here. Because getInstace creates only one instance, it
        // is set once and is then used only to parse the server deadline in BrinovioHttpCallback.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("zh", "CN"));
    }

    /**
     * SDK回调扩展接口
     *
     * @param callback 与EapilSDKCallback共享
     */
    public void setBrinovioRenderSDKCallback(BrinovioSDKCallback callback) {
        // The extension callback is read only by SDKHandlerCallback. Auth results, template
        // failures and key expiry go to the primary callback alone.
        mBrinovioSDKCallbackExt = callback;
    }

    /**
     * 对整个SDK做初始化，同时鉴权
     *
     * @param appAuthKey 授权码
     * @param callback   鉴权结果通知回调
     */

    public void initBrinovioRenderSDK(Context applicationContext, String appAuthKey, BrinovioSDKCallback callback) {
        // Each call replaces the primary callback and app key and reruns both the local and server
        // checks. The one-time work (library load, callback registration, local model match) is
        // guarded by mHasInit.
        synchronized (mLock) {
            mBrinovioSDKCallback = callback;
            mAppKey = appAuthKey;
            if (!mHasInit) {
                // The library must be loaded before registerCallback, because that calls a native
                // method that would otherwise fail to link.
                loadLibrariesOnce();
                registerCallback();
                //在后台线程判断是否为本地适配机型
                adaptionLocalDeviceType();
                mHasInit = true;
            }
            // mHasRights is decided by the local check alone, and onAuthSuccess fires on the
            // calling thread before the server reply exists. A later reply can still turn rights
            // off through disableRights.
            if (authAppKey(applicationContext, mAppKey)) {
                mHasRights = true;
                if (mBrinovioSDKCallback != null) {
                    mBrinovioSDKCallback.onAuthSuccess();
                }
                // The server check runs asynchronously. Its reply is handled by BrinovioHttpCallback
                // under the "AuthiPermission" tag.
                authUserPermission(applicationContext);
            } else {
                mHasRights = false;
                if (mBrinovioSDKCallback != null) {
                    mBrinovioSDKCallback.onAuthFailed();
                }
            }
        }
    }

    /**
     * 授权在本地判断包名，简单判断
     *
     * @param context Activity.this
     * @param authKey 授权码
     * @return 是否授权
     */
    private boolean authAppKey(Context context, String authKey) {
        // A key that fails to decode yields null and is treated as unauthorized without further
        // parsing.
        String decr = BrinovioAesUtils.aesDecode(authKey);
        if (decr == null) {
            return false;
        }
        try {
            // The decoded text is split on ':' and its second field must equal the package name
            // exactly. With fewer than two fields, index 1 throws, and the catch below turns that
            // into false.
            String[] spiltStr = decr.split(":");
            String pack = context.getPackageName();
            return pack.equals(spiltStr[1]);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 注册jni层的回调
     */
    private void registerCallback() {
        // Native registration happens first. The handler is then added so that messages
        // BrinovioCallback forwards arrive on the background thread and are handled by
        // SDKHandlerCallback.
        brinovio_native_EpRegisterCallback(BrinovioCallback.getInstance());
        // Messages that BrinovioCallback delivers through this handler are processed by
        // SDKHandlerCallback on the background thread. So the SDK callbacks are not invoked on the
        // main thread.
        BrinovioCallback.getInstance().addHandler(mHandler);
    }

    /**
     * 向服务器校验授权
     *
     * @param context Activity.this
     */
    private void authUserPermission(Context context) {
        // If firmware info or its JSON cannot be built, no request is sent. mHasRights keeps the
        // local result, and because adaptionDeviceType runs only from the server reply, no server
        // adaptation request happens either.
        BrinovioUserInfoDao userInfoDao = BrinovioFirmwareUtils.collectFirmwareInfo(context, mAppKey);
        if (userInfoDao == null) {
            return;
        }
        String params = BrinovioFirmwareUtils.castToJson(userInfoDao);
        if (params == null) {
            return;
        }
        // The tag passed here is the key BrinovioHttpCallback switches on to recognize the license
        // reply.
        HttpUtils httpUtils = HttpUtils.getHttpUtil("https://license.render-vendor.example:7080/AccessCenter/sdk/licenseVerify",
                params, new BrinovioHttpCallback(), "AuthiPermission", context);
        httpUtils.httpPost();
    }

    private void uploadActions(Context context, String str) {
        // Uses the endpoint path as its own tag. A code 0 reply for this tag clears mActionList in
        // BrinovioHttpCallback, which is the only place the queued records are removed.
        HttpUtils httpUtils = HttpUtils.getHttpUtil("https://license.render-vendor.example:7080/AccessCenter/sdk/action", str,
                new BrinovioHttpCallback(), "/AccessCenter/sdk/action", context);
        // Sends the cookie stored under "BrinovioCookie" in the "EPCookies" preferences, or an
        // empty string when none is stored.
        httpUtils.addHeader("Cookie",
                context.getSharedPreferences("EPCookies", Context.MODE_PRIVATE)
                        .getString("BrinovioCookie", ""));
        httpUtils.httpPost();
    }

    /**
     * 创建渲染引擎
     *
     * @param isMediaPlayer 是否为mediaplayer播放器
     * @return 句柄，无权限时返回-1
     */
    int createBrinovioRender(boolean isMediaPlayer) {
        // Returns -1 without touching native code when unlicensed. Otherwise the new engine gets
        // the current adaptation type at once, which may still be -1 if neither the local match
        // nor the server reply has set it yet. renderSetAdaptationType(id) can apply a later
        // value.
        int renderId = -1;
        if (mHasRights) {
            renderId = brinovio_native_EpRendererCreate(isMediaPlayer);
            brinovio_native_EpSetAdaptationType(mAdaptationType, renderId);
        }
        return renderId;
    }

    /**
     * Like every other render forwarder, this does nothing when unlicensed, so an engine created
     * before rights were revoked is not destroyed through this call.
     */
    void destroyRender(int renderId) {
        if (mHasRights) {
            brinovio_native_EpRendererDestroy(renderId);
        }
    }

    /**
     * Lazy creation under mLock ensures only one instance, and therefore only one background
     * thread, is ever constructed.
     */
    public static BrinovioRenderSDK getInstace() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new BrinovioRenderSDK();
            }
        }
        return mInstance;
    }

    /**
     * 加载模板数据，并上传模板信息
     *
     * @param context Activity.this
     */
    void setVideoType(Context context, int id, String eid, String content) {
        // Unlicensed calls return silently, with no failure callback. Licensed calls need both a
        // non-empty eid and non-empty content, then load the template natively and post an upload
        // of it.
        if (mHasRights) {
            if (content != null && !content.isEmpty() && eid != null && !eid.isEmpty()) {

                brinovio_native_EpLoadTemplate(content, 2, id);

                uploadTemplate(context, eid, content);

            } else {
                if (mBrinovioSDKCallback != null) {
                    mBrinovioSDKCallback.onLoadTemplateFailed();
                }
            }
        }
    }

    /**
     * 加载模板数据
     *
     * @param content 模板字符串
     * @param id      引擎句柄
     */
    void setVideoType(String content, int id) {
        // Unlike the overload above, this one reports onLoadTemplateFailed both for empty content
        // and for missing rights, and it uploads nothing.
        if (mHasRights) {
            if (content != null && !content.isEmpty()) {
                brinovio_native_EpLoadTemplate(content, 2, id);
            } else if (mBrinovioSDKCallback != null) {
                mBrinovioSDKCallback.onLoadTemplateFailed();
            }
        } else {
            if (mBrinovioSDKCallback != null) {
                mBrinovioSDKCallback.onLoadTemplateFailed();
            }
        }
    }

    private void adaptionDeviceType(final Context context) {
        // Runs only while licensed and while the type is still -1. A model found in the local list
        // has already been set to 0, so such devices skip the server request.
        if (mHasRights && mAdaptationType == -1) {
            // The key joins model, release and SDK level with no separators. For example, model
            // "AB 1", release "13" and SDK 33 give "AB 11333", which URL encoding turns into
            // "AB+11333" for use as a path segment.
            String str = Build.MODEL + Build.VERSION.RELEASE + Build.VERSION.SDK_INT;
            try {
                str = URLEncoder.encode(str, "UTF-8");
                HttpUtils httpUtils = HttpUtils.getHttpUtil(
                        "https://license.render-vendor.example:7080/AccessCenter/sdk/adaptor/" + str, null,
                        new BrinovioHttpCallback(), "AuthAdaption", context);
                httpUtils.addHeader("Cookie",
                        context.getSharedPreferences("EPCookies", Context.MODE_PRIVATE)
                                .getString("BrinovioCookie", ""));
                // The reply arrives under the "AuthAdaption" tag and, on code 0, sets
                // mAdaptationType. An "initRender" event is queued in the same step.
                httpUtils.httpGet();
                addActionType(context, "initRender", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void adaptionLocalDeviceType() {
        if (mHandler != null && mHandlerThread != null) {
            // Posted to the background thread, so mAdaptationType may still be -1 when
            // initBrinovioRenderSDK returns and when the first engine is created.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String localDeviceType = Build.MODEL;
                    final List<String> types = Arrays
                            .asList(BrinovioLocalDeviceType.localDeviceType);
                    // 本地列表中的机型直接使用适配类型0
                    if (types.contains(localDeviceType)) {
                        mAdaptationType = 0;
                    }
                }
            });
        }
    }

    /**
     * Sends one template record as a one-element JSON array immediately, rather than adding it to
     * mActionList.
     */
    private void uploadTemplate(final Context context, final String eid, final String content) {
        if (mHasRights && mHandlerThread != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "template");
                        jsonObject.put("eid", eid);
                        jsonObject.put("startTime", String.valueOf(System.currentTimeMillis()));
                        jsonObject.put("endTime", "");
                        jsonObject.put("content", content);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        uploadActions(context, jsonArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 记录事件，累计到30条后上传
     *
     * @param context Activity.this
     * @param action  关键字
     * @param content 目的信息
     */
    private void addActionType(final Context context, final String action, final String content) {
        if (mHandlerThread != null && mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The record is built and added on the background thread, so records appear in
                    // mActionList in posting order.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", action);
                        jsonObject.put("eid", "");
                        jsonObject.put("startTime", String.valueOf(System.currentTimeMillis()));
                        jsonObject.put("endTime", "");
                        jsonObject.put("content", content);
                        mActionList.add(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // This size check runs on the calling thread, before the task posted above has necessarily
        // run, so it counts only records that earlier tasks have already added. The upload it
        // posts sends everything in the list at the moment the task runs.
        if (mActionList.size() >= 30 && mHandlerThread != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mActionList.size(); i++) {
                        jsonArray.put(mActionList.get(i));
                    }
                    uploadActions(context, jsonArray.toString());
                }
            });
        }
    }

    /**
     * 左单击
     *
     * @param x 相对显示器坐标
     * @param y 相对显示器坐标
     */
    void renderButtonDown(int x, int y, int id) {
        // Forwards touch-down coordinates to the engine given by id, and does nothing when
        // unlicensed. The following input methods follow the same pattern.
        if (mHasRights) {
            brinovio_native_EpOnLButtonDown(x, y, id);
        }
    }

    /**
     * 左键抬起
     */
    void renderButtonUp(int id) {
        if (mHasRights) {
            brinovio_native_EpOnLButtonUp(id);
        }
    }

    /**
     * 鼠标左键按下拖拽
     *
     * @param x 鼠标在手机上的坐标
     * @param y 鼠标在手机上的坐标
     */
    void renderButtonMove(int x, int y, int id) {
        if (mHasRights) {
            brinovio_native_EpOnMouseMove(x, y, id);
        }
    }

    /**
     * 滚轮缩放
     *
     * @param delta 正负控制缩放，大小控制连续调用此方法时方法的缩放比率
     */
    void renderButtonScale(short delta, int id) {
        // The sign of delta chooses zoom direction and its size the step. A short keeps it between
        // -32768 and 32767.
        if (mHasRights) {
            brinovio_native_EpOnMouseWheel(delta, id);
        }
    }

    /**
     * 陀螺仪辅助旋转
     */
    void renderRotateVR(float x, float y, float z, int id) {
        if (mHasRights) {
            brinovio_native_EpSetRotateVR(x, y, z, id);
        }
    }

    /**
     * 保存截屏
     *
     * @param context  用户context
     * @param fullPath 保存截屏的路径
     */
    void renderSaveScreenShot(Context context, final String fullPath, int id, boolean isSaveWide) throws NullPointerException {
        if (mHasRights) {
            // The null or empty check happens only when licensed, so an unlicensed call with a bad
            // path returns quietly instead of throwing. An empty path is what
            // renderGetScreenShotWithOutSave passes for its no-file capture.
            if (fullPath == null || fullPath.isEmpty()) {
                throw new NullPointerException();
            }
            // The result is not returned here. It comes back later as a message that
            // SDKHandlerCallback relays to the callbacks.
            brinovio_native_EpSaveScreenImage(fullPath, id, isSaveWide);
            addActionType(context, "snapshootScreen", "");
        }
    }

    /**
     * 获取单帧图像，不保存到文件
     *
     * @param context 用户context
     */
    void renderGetScreenShotWithOutSave(Context context, int id, boolean isSaveWide) {
        if (mHasRights) {
            // The empty path selects capture without a file, and the image is expected back
            // through the bitmap message handled in SDKHandlerCallback.
            brinovio_native_EpSaveScreenImage("", id, isSaveWide);
            addActionType(context, "snapshootScreen", "");
        }
    }

    /**
     * 定义一系列渲染器模型，可切换
     *
     * @param context 用户的上下文
     */
    void renderBallType(Context context, int id) {
        if (mHasRights) {
            // Each model switch sets the native player type and records a renderModel event whose
            // content names the chosen model.
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERBALL.getType(), id);
            addActionType(context, "renderModel", "ball");
        }
    }

    void renderThreeScreenType(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERBALLTHREESCREEN.getType(), id);
            addActionType(context, "renderModel", "threescreen");
        }
    }

    void renderTwoScreenType(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERBALLTWOSCREEN.getType(), id);
            addActionType(context, "renderModel", "twoscreen");
        }
    }

    void renderFourScreenType(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERBALLFOURSCREEN.getType(), id);
            addActionType(context, "renderModel", "fourscreen");
        }

    }

    void renderSmallPlant(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERSMALLPLANET.getType(), id);
            // The event label "small plant" is sent as written, with a space.
            addActionType(context, "renderModel", "small plant");
        }
    }

    void renderWideScreen(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERWIDESCREEN.getType(), id);
            addActionType(context, "renderModel", "wide screen");
        }
    }

    void renderVR(Context context, int id) {
        if (mHasRights) {
            brinovio_native_EpSetPlayerType(BrinovioPlayerType.RENDERVR.getType(), id);
            addActionType(context, "renderModel", "VR");
        }
    }

    /**
     * 传入YUV数据
     *
     * @param data     data of yuv
     * @param id       render句柄
     */
    void renderTranslateYUVData(Context context, byte[] data, int width, int height, int id) throws NullPointerException {
        if (mHasRights) {
            if (data == null) {
                throw new NullPointerException();
            }
            // Frame data goes to native code before the size check, so every licensed frame is
            // rendered whether or not an event is logged. For example, frames at 1920x1080,
            // 1920x1080, 1280x720 log "1920:1080" once and then "1280:720".
            brinovio_native_EpTranslateVideoData(data, width, height, id);
            if (width != mVideoWidth || height != mVideoHeight) {
                mVideoWidth = width;
                mVideoHeight = height;
                addActionType(context, "renderResolution", String.valueOf(mVideoWidth) + ":" + String.valueOf(mVideoHeight));
            }
        }
    }

    /**
     * 传入RGBA格式的数据
     *
     * @throws NullPointerException data为空时
     */
    void renderTranslateRGBAData(Context context, byte[] data, int width, int height, int id) throws NullPointerException {
        if (mHasRights) {
            if (data == null) {
                throw new NullPointerException();
            }
            brinovio_native_EpTranslateRGBAData(data, width, height, id);
            // The same width and height fields are shared with the YUV path, so switching between
            // RGBA and YUV at the same size logs no new event.
            if (width != mVideoWidth || height != mVideoHeight) {
                mVideoWidth = width;
                mVideoHeight = height;
                addActionType(context, "renderResolution", String.valueOf(mVideoWidth) + ":" + String.valueOf(mVideoHeight));
            }
        }
    }

    /**
     * 范围层级
     *
     * @param mindis  最小距离
     * @param maxdis  最大距离
     * @param initdis 初始距离
     */
    void renderSetBallPosRange(float mindis, float maxdis, float initdis, int id) {
        if (mHasRights) {
            brinovio_native_EpSetBallPosRange(mindis, maxdis, initdis, id);
        }
    }

    /**
     * 按当前设备适配类型设置渲染效果
     */
    void renderSetAdaptationType(int id) {
        // Re-applies whatever mAdaptationType holds now, which lets a caller pick up a value set
        // after the engine was created by the local match or the server reply.
        renderSetAdaptationType(mAdaptationType, id);
    }

    /**
     * 设置设备适配类型
     *
     * @param type 适配类型
     */
    private void renderSetAdaptationType(int type, int id) {
        if (mHasRights) {
            brinovio_native_EpSetAdaptationType(type, id);
        }
    }

    /**
     * 设置渲染窗口大小
     *
     * @param w surfaceview宽
     * @param h surfaceview高
     */
    void renderSetSurfaceViewSize(int w, int h, int id) {
        if (mHasRights) {
            brinovio_native_EpSetWindowSize(w, h, id);
        }
    }

    /**
     * 重置播放器状态
     */
    void renderResetPlayerState(int id) {
        if (mHasRights) {
            brinovio_native_EpResetPlayerState(id);
        }
    }

    /**
     * 初始化OpenGL
     */
    void renderInitOpenGL(int id) {
        if (mHasRights) {
            brinovio_native_EpInitOpenGL(id);
        }
    }

    /**
     * 释放OpenGL并重置播放器状态
     */
    void renderUnInitOpenGL(int id) {
        if (mHasRights) {
            // Releasing GL is followed by a state reset, so a later renderInitOpenGL starts from
            // reset player state.
            brinovio_native_EpUnitOpenGL(id);
            brinovio_native_EpResetPlayerState(id);
        }

    }

    void renderData(int id) {
        if (mHasRights) {
            brinovio_native_EpRender(id);
        }
    }

    void renderTranslateTextureForMediaplayer(int width, int height, int id) {
        if (mHasRights) {
            brinovio_native_EpTranslateTextureForMediaplayer(width, height, id);
        }
    }

    void renderIsShowLogo(int id, boolean isShowLogo) {
        if (mHasRights) {
            brinovio_native_EpSetLogoVisible(id, isShowLogo);
        }
    }

    void renderInitCameraAttribute(int id, float rx, float ry, float rz) {
        if (mHasRights) {
            brinovio_native_EpInitCameraAttribute(rx, ry, rz, id);
        }
    }

    void renderSetDynamicDetectionVisible(int id, boolean isVisible) {
        if (mHasRights) {
            brinovio_native_EpSetDynamicDetectionVisible(id, isVisible);
        }
    }

    void renderSetBallPosRangeType(int id, int type, float mindis, float maxdis, float initdis) {
        if (mHasRights) {
            brinovio_native_EpSetBallPosRangeType(type, mindis, maxdis, initdis, id);
        }
    }

    void renderSetDynamicDetectionColor(int id, float r, float g, float b) {
        if (mHasRights) {
            brinovio_native_EpSetDynamicDetectionColor(id, r, g, b);
        }
    }

    void renderSetDynamicDetectionWidth(int id, float width) {
        if (mHasRights) {
            brinovio_native_EpSetDynamicDetectionWidth(id, width);
        }
    }

    void renderUpdateDynamicDetection(int id, BrinovioDynamicDetectio[] eapildetectio) {
        if (mHasRights) {
            brinovio_native_EpUpdateDynamicDetection(id, eapildetectio);
        }
    }

    void renderSetRotateVROffset(int id, float rx, float ry, float rz) {
        if (mHasRights) {
            brinovio_native_EpSetRotateVROffset(rx, ry, rz, id);
        }
    }

    void renderSetSplitScreenLinkage(int id, int type, boolean state) {
        if (mHasRights) {
            brinovio_native_EpSetSplitScreenLinkage(type, state, id);
        }
    }

    void renderSetCanZoom(int id, int type, boolean state) {
        if (mHasRights) {
            brinovio_native_EpSetCanZoom(type, state, id);
        }
    }

    void renderSetVRCanMove(int id, boolean state) {
        if (mHasRights) {
            brinovio_native_EpSetVRCanMove(state, id);
        }
    }

    void renderSetModeOrientations(int id, int type, int state) {
        if (mHasRights) {
            brinovio_native_EpSetRotateScreenMode(type, state, id);
        }
    }

    BrinovioPanoramaCoordinate renderDoubleBallToPanorama(int id, double sw, double sh) {
        if (mHasRights) {
            // Returns null when unlicensed, so callers must handle null here and in the other
            // query methods below.
            return brinovio_native_EpDoubleBallToPanorama(sw, sh, id);
        }
        return null;
    }

    BrinovioCenterRange[] renderGetCenterAndRange(int id) {
        if (mHasRights) {
            return brinovio_native_EpGetCenterAndRange(id);
        }
        return null;
    }

    void renderSetBallCenterLonLat(int id, int type, float leftright, float updown) {
        if (mHasRights) {
            brinovio_native_EpSetBallCenterLonLat(type, leftright, updown, id);
        }
    }

    void renderSetShowLayoutType(int id, int type, int layoutType) {
        if (mHasRights) {
            brinovio_native_EpSetShowLayoutType(type, layoutType, id);
        }
    }

    void renderSetSegmentingLine(int id, int type, float width, float r, float g, float b) {
        if (mHasRights) {
            brinovio_native_EpSetSegmentingLine(id, type, width, r, g, b);
        }
    }

    void renderSetScaleInertiaEnable(int id, int type, boolean isEnable) {
        if (mHasRights) {
            brinovio_native_EpSetScaleInertiaEnable(id, type, isEnable);
        }
    }

    void renderSetRenderFov(int id, int type, float factor) {
        if (mHasRights) {
            brinovio_native_EpSetRenderFov(id, type, factor);
        }
    }

    float[] renderGetEuler(int id, float qx, float qy, float qz, float qw) {
        if (mHasRights) {
            return brinovio_native_EpGetEuler(qx, qy, qz, qw, id);
        }
        return null;
    }


    void renderSetShowSubtitleState(int id, boolean state) {
        if (mHasRights) {
            brinovio_native_EpSetShowSubtitleState(id, state);
        }
    }

    void renderSetSubtitlePosSize(int id, float dsx, float dsy, float sw, float bx, float by, float ex, float ey){
        if(mHasRights){
            brinovio_native_EpSetSubtitlePosSize(id, dsx, dsy, sw, bx, by, ex, ey);
        }
    }

    void renderSetUserLogoFileData(int id, byte[] data, int width, int height) {
        if(mHasRights){
            // As with the screenshot path, the null check runs only when licensed.
            if (data == null) {
                throw new NullPointerException();
            }
            brinovio_native_EpSetUserLogoFileData(id, data, width, height);
        }
    }

    void renderSetUserLogoVisiable(int id, boolean state){
        if(mHasRights){
            brinovio_native_EpSetUserLogoVisiable(id, state);
        }
    }

    void renderSetUserLogoCenterSize(int id, float cx, float cy, float sw){
        if(mHasRights){
            brinovio_native_EpSetUserLogoCenterSize(id, cx, cy, sw);
        }
    }

    void renderPanoMakerInit(){
        if(mHasRights){
            // The panorama-maker methods take no engine handle, unlike the render methods, and
            // share one native maker.
            brinovio_native_EpPanoMakerInit();
        }
    }

    void renderPanoMakerSetOutputPicture(int sw,int sh){
        if(mHasRights){
            brinovio_native_EpPanoMakerSetOutputPicture(sw, sh);
        }
    }

    void renderPanoMakerSetCurrentPlayerType(int type){
        if(mHasRights){
            brinovio_native_EpPanoMakerSetCurrentPlayerType(type);
        }
    }

    void renderPanoMakerLoadTemplate(String content){
        if(mHasRights){
            // Empty or null content is ignored silently, with no failure callback, unlike
            // setVideoType.
            if(content != null && !content.isEmpty())
                brinovio_native_EpPanoMakerLoadTemplate(content, 2);
        }
    }

    void renderPanoMakerStratThread(){
        if(mHasRights){
            brinovio_native_EpPanoMakerStratThread();
        }
    }

    void renderPanoMakerTransRGBAData(byte[] data , int w, int h){
        if(mHasRights){
            brinovio_native_EpPanoMakerTransRGBAData(data, w, h);
        }
    }

    boolean renderPanoMakerQuitThread(){
        if(mHasRights){
            // Reports false both when unlicensed and when native code returns false.
            return brinovio_native_EpPanoMakerQuitThread();
        }
        return false;
    }

    void renderPanoMakerSetBallPosRange(float mindis, float maxdis, float initdis){
        if(mHasRights){
            brinovio_native_EpPanoMakerSetBallPosRange(mindis, maxdis, initdis);
        }
    }

    void renderPanoMakerSetRotateFov(float offsetx, float offsety, float zoomfactor){
        if(mHasRights){
            brinovio_native_EpPanoMakerSetRotateFov(offsetx, offsety, zoomfactor);
        }
    }

    void renderSetImageTurnedOverState(int id, boolean state){
        if(mHasRights){
            brinovio_native_EpSetImageTurnedOverState(id, state);
        }
    }

    /**
     * All native entry points are static and resolve against the library loaded in
     * loadLibrariesOnce. mHasRights can only become true after that load, so the gated callers
     * never reach them unlinked.
     */
    private static native void brinovio_native_EpSetSegmentingLine(int id, int type, float width, float r, float g, float b);

    private static native void brinovio_native_EpSetScaleInertiaEnable(int id, int type, boolean isEnable);

    private static native void brinovio_native_EpSetRenderFov(int id, int type, float factor);

    private static native void brinovio_native_EpTranslateRGBAData(byte[] data, int w, int h, int id);

    private static native void brinovio_native_EpLoadTemplate(String content, int type, int id);

    private static native void brinovio_native_EpOnLButtonDown(int x, int y, int id);

    private static native void brinovio_native_EpOnLButtonUp(int id);

    private static native void brinovio_native_EpOnMouseMove(int x, int y, int id);

    private static native void brinovio_native_EpResetPlayerState(int id);

    private static native void brinovio_native_EpOnMouseWheel(short delta, int id);

    private static native void brinovio_native_EpInitCameraAttribute(float rx, float ry, float rz, int id);

    private static native void brinovio_native_EpSetRotateVR(float x, float y, float z, int id);

    private static native void brinovio_native_EpSetLogoVisible(int id, boolean islogo);

    private static native void brinovio_native_EpSaveScreenImage(String fullPath, int id, boolean isSaveWide);

    private static native void brinovio_native_EpSetPlayerType(int type, int id);

    private static native void brinovio_native_EpTranslateVideoData(byte[] yuvdata, int w, int h, int id);

    private static native void brinovio_native_EpSetAdaptationType(int type, int id);

    private static native void brinovio_native_EpSetBallPosRange(float mindis, float maxdis, float initdis, int id);

    private static native void brinovio_native_EpSetWindowSize(int w, int h, int id);

    private static native void brinovio_native_EpRegisterCallback(BrinovioCallback l);

    private static native void brinovio_native_EpSetBallPosRangeType(int type, float mindis, float maxdis, float initdis, int id);

    private static native void brinovio_native_EpRender(int id);

    private static native void brinovio_native_EpInitOpenGL(int id);

    private static native void brinovio_native_EpUnitOpenGL(int id);

    private static native int brinovio_native_EpRendererCreate(boolean needDefautTexture);

    private static native void brinovio_native_EpRendererDestroy(int id);

    private static native void brinovio_native_EpSetRotateScreenMode(int type, int mode, int id);

    private static native void brinovio_native_EpTranslateTextureForMediaplayer(int w, int h, int  id);

    private static native void brinovio_native_EpSetDynamicDetectionVisible(int id, boolean isVisible);

    private static native void brinovio_native_EpSetDynamicDetectionColor(int id, float r, float g, float b);

    private static native void brinovio_native_EpSetDynamicDetectionWidth(int id, float width);

    private static native void brinovio_native_EpUpdateDynamicDetection(int id, BrinovioDynamicDetectio[] eapildetectio);

    private static native void brinovio_native_EpSetRotateVROffset(float rx, float ry, float rz, int id);

    private static native void brinovio_native_EpSetSplitScreenLinkage(int type, boolean state, int id);

    private static native void brinovio_native_EpSetCanZoom(int type, boolean state, int id);

    private static native void brinovio_native_EpSetVRCanMove(boolean state, int id);

    private static native BrinovioPanoramaCoordinate brinovio_native_EpDoubleBallToPanorama(double sw, double sh, int id);

    private static native BrinovioCenterRange[] brinovio_native_EpGetCenterAndRange(int id);

    private static native void brinovio_native_EpSetBallCenterLonLat(int type, float leftright, float updown, int id);

    private static native void brinovio_native_EpSetShowLayoutType(int type, int layoutType, int id);

    private static native float[] brinovio_native_EpGetEuler(float qx, float qy, float qz, float qw, int id);

    /**
     * 设置字幕的显示与否
     * @param show 是否显示字幕图层
     */
    private static native void brinovio_native_EpSetShowSubtitleState(int id, boolean show);

    /**
     * 配置字幕的位置与长宽信息
     */
    private static native void brinovio_native_EpSetSubtitlePosSize(int id, float dsx, float dsy, float sw, float bx, float by, float ex, float ey);

    /**
     * 设置用户logo数据
     */
    private static native void brinovio_native_EpSetUserLogoFileData(int id, byte[] data, int width, int height);

    /**
     * 显示或关闭用户logo
     */
    private static native void brinovio_native_EpSetUserLogoVisiable(int id, boolean state);

    /**
     * 设置logo显示的中心位置与大小
     */
    private static native void brinovio_native_EpSetUserLogoCenterSize(int id, float cx, float cy, float sw);

    // 全景合成

    /**
     * 合成引擎初始化
     */
    private static native void brinovio_native_EpPanoMakerInit();

    /**
     * 设置输出图片的大小
     */
    private static native void brinovio_native_EpPanoMakerSetOutputPicture(int sw, int sh);

    /**
     * 设置当前的渲染类型
     */
    private static native void brinovio_native_EpPanoMakerSetCurrentPlayerType(int type);

    /**
     * 加载渲染模板数据
     */
    private static native void brinovio_native_EpPanoMakerLoadTemplate(String content, int type);

    /**
     * 开始合成线程
     */
    private static native void brinovio_native_EpPanoMakerStratThread();

    /**
     * 传入RGBA数据
     */
    private static native void brinovio_native_EpPanoMakerTransRGBAData(byte[] rgbaData, int w, int h);

    /**
     * 销毁合成线程
     */
    private static native boolean brinovio_native_EpPanoMakerQuitThread();

    /**
     * 设置合成时的距离范围
     */
    private static native void brinovio_native_EpPanoMakerSetBallPosRange(float mindis, float maxdis, float initdis);

    /**
     * @param offsetx x轴上的角度偏移
     * @param offsety y轴上的角度偏移
     */
    private static native void brinovio_native_EpPanoMakerSetRotateFov(float offsetx, float offsety, float zoomfactor);

    /**
     * 设置上下颠倒 false表示不上下颠倒
     */
    private static native void brinovio_native_EpSetImageTurnedOverState(int id, boolean state);

    /**
     * Routes each HTTP reply by the tag given when the request was built: the license check, the
     * device adaptation lookup, or the action upload.
     */
    private class BrinovioHttpCallback implements IHttpCallback {

        @Override
        public void onResponse(String type, String result, Context context) {
            switch (type) {
                case "AuthiPermission":
                    if (result != null && !type.isEmpty()) {
                        try {
                            // The reply is trimmed and mapped to BrinovioAuthResultDao, and any
                            // parse or date failure is caught below, which leaves mHasRights as
                            // the local check set it.
                            BrinovioAuthResultDao brinovioAuthResultDao = (BrinovioAuthResultDao) BrinovioFirmwareUtils.castToObject(result.trim(), BrinovioAuthResultDao.class);
                            if (brinovioAuthResultDao != null) {
                                if (context != null) {
                                    // Any parsed reply, whatever its code, triggers the adaptation
                                    // request. That request still requires rights and an unset
                                    // type, so it is skipped once disableRights has run or when a
                                    // local model match has already set the type.
                                    adaptionDeviceType(context);
                                }
                                if (brinovioAuthResultDao.getCode() == 0) {
                                    // On code 0 the deadline is parsed with the "yyyy-MM-dd
                                    // HH:mm:ss" formatter, and rights are revoked only when that
                                    // instant is already earlier than the current time.
                                    long deadMillis = mSimpleDateFormat.parse(brinovioAuthResultDao.getDeadline()).getTime();
                                    long currentMillis = System.currentTimeMillis();
                                    if (deadMillis < currentMillis) {
                                        disableRights();
                                    }
                                } else if (brinovioAuthResultDao.getCode() == 10003) {
                                    disableRights();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "AuthAdaption":
                    try {
                        // Requires integer "code" and "type" fields. A missing field or malformed
                        // body throws JSONException, and mAdaptationType keeps its previous value.
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            mAdaptationType = jsonObject.getInt("type");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "/AccessCenter/sdk/action":
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            // Clears the whole list, including any records added after the upload
                            // snapshot was taken.
                            mActionList.clear();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the background thread for messages BrinovioCallback posts through mHandler. Every
     * branch returns false, so the plain Handler's own handleMessage is also called, and it does
     * nothing.
     */
    private class SDKHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Each relayed event goes to the primary callback first and then to the extension
                // callback, and nothing is relayed once rights are off.
                case BrinovioCallback.EP_SAVE_FILE_SUCCESS_ID:
                    if (mHasRights) {
                        if (mBrinovioSDKCallback != null) {
                            mBrinovioSDKCallback.onSaveFileSuccess();
                        }
                        if (mBrinovioSDKCallbackExt != null) {
                            mBrinovioSDKCallbackExt.onSaveFileSuccess();
                        }
                    }
                    return false;
                case BrinovioCallback.EP_SAVE_SCREEN_CALLBACK_ID:
                    if (mHasRights && (mBrinovioSDKCallback != null || mBrinovioSDKCallbackExt != null)) {
                        // The bitmap arrives in message.obj. If neither callback is set, this
                        // branch is skipped and the bitmap is left untouched.
                        Bitmap bitmap = (Bitmap) message.obj;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // The message's bitmap is recycled right after createBitmap, and the
                            // createBitmap result is the same object that both callbacks receive.
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (mBrinovioSDKCallback != null) {
                                mBrinovioSDKCallback.onSaveFileSuccessWithBitmap(newBitmap);
                            }
                            if (mBrinovioSDKCallbackExt != null) {
                                mBrinovioSDKCallbackExt.onSaveFileSuccessWithBitmap(newBitmap);
                            }
                        } else {
                            return false;
                        }
                    }
                    return false;
                // Relays that the engine drew its first frame, with no payload.
                case BrinovioCallback.EP_RENDER_FIRST_FRAME_SUCCESS_ID:
                    if (mHasRights) {
                        if (mBrinovioSDKCallback != null) {
                            mBrinovioSDKCallback.onRenderFirstFrameSuccess();
                        }
                        if (mBrinovioSDKCallbackExt != null) {
                            mBrinovioSDKCallbackExt.onRenderFirstFrameSuccess();
                        }
                    }
                    return false;
                case BrinovioCallback.EP_MAKER_PIC_SUCCESS_ID:
                    if (mHasRights && (mBrinovioSDKCallback != null || mBrinovioSDKCallbackExt != null)) {
                        // Same bitmap handling as the screenshot case, but for a finished
                        // panorama-maker picture, delivered through onMarkerPicCallback.
                        Bitmap bitmap = (Bitmap) message.obj;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (mBrinovioSDKCallback != null) {
                                mBrinovioSDKCallback.onMarkerPicCallback(newBitmap);
                            }
                            if (mBrinovioSDKCallbackExt != null) {
                                mBrinovioSDKCallbackExt.onMarkerPicCallback(newBitmap);
                            }
                        } else {
                            return false;
                        }
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Clearing the flag turns every gated render method into a no-op and stops SDKHandlerCallback
     * from relaying events. Only the primary callback is told through onAppKeyExpired.
     */
    private void disableRights() {
        mHasRights = false;
        if (mBrinovioSDKCallback != null) {
            mBrinovioSDKCallback.onAppKeyExpired();
        }
    }
}
