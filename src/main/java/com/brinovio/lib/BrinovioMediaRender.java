/*
 * Shows a media player's video in a GL view through a native render handle from BrinovioRenderSDK.
 * On the GL thread, the surface callbacks create an external texture for the player to decode
 * into. Each frame then latches the newest image and passes the video size and handle to the SDK.
 * initRender must run first to create the handle and a dedicated handler thread; most setters post
 * work to that thread and are dropped until it exists. Destroying the EGL context tears down
 * native GL, destroys the handle, resets it to -1 and stops the thread, after which initRender can
 * rebuild both. Queries and the subtitle, logo and PanoMaker calls go straight to the SDK on the
 * caller's thread.
 */
package com.brinovio.lib;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.brinovio.dao.BrinovioCenterRange;
import com.brinovio.dao.BrinovioDynamicDetectio;
import com.brinovio.dao.BrinovioPanoramaCoordinate;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance is the renderer, the EGL context factory and the player's video size listener, so
 * the GL thread callbacks, player callbacks and caller threads all share the fields below.
 */
class BrinovioMediaRender implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory, BrinovioMediaPlayerWrapper.OnVideoInfoListener {
    private static final String TAG = BrinovioMediaRender.class.getName();
    /**
     * Texture target that a player-fed external image must be bound to; GLES20 declares no
     * constant for it, so it is defined here.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    /**
     * EGL attribute key that selects the client API version requested in createContext.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Both sizes stay 0 until the first onVideoSizeChanged; they are written under mLock but read
     * by onDrawFrame without it.
     */
    private int videoWidth;//视频宽度
    private int videoHeight;//视频高度
    /**
     * -1 means no native render exists; initRender sets the handle and destroyRender restores -1,
     * and every SDK call below passes whatever value is current when it runs.
     */
    private int brinovioRenderId = -1;//拼接渲染ID
    private BrinovioMediaPlayerWrapper panoMediaPlayerWrapper;//播放器内核wrapper
    /**
     * Texture name from glGenTextures, valid only inside the EGL context that created it; a new
     * context after recreation gets a new one.
     */
    private int mTextureID;//用于填充纹理视频数据
    /**
     * Both are null before initRender; destroyRender nulls handler, and each posting setter checks
     * handler for null to decide whether to drop its request.
     */
    private HandlerThread handlerThread;//渲染线程
    private Handler handler;//渲染任务Handler处理
    /**
     * Guarded by mLock so initRender only creates one native render and one thread. destroyRender
     * clears it, so initRender makes them again after the context is destroyed.
     */
    private boolean hasInit = false;//是否已经初始化
    /**
     * Guards hasInit and the video size fields; the queued setters do not take it.
     */
    private final Object mLock = new Object();//用户同步锁，多线程同步
    private Context applicationContext;//播放器绑定的上下文

    /**
     * 构造函数
     *
     * @param applicationContext    用于该播放器实例获取应用程序上下文
     * @param panoMediaPlayerWrapper 是实例化{@link BrinovioMediaRender} 的依赖项，主要用来取视频流对应的纹理。
     */
    BrinovioMediaRender(Context applicationContext, BrinovioMediaPlayerWrapper panoMediaPlayerWrapper) {
        // Nothing native is created here; the render handle and thread come from initRender, and
        // the GL objects from onSurfaceCreated.
        this.panoMediaPlayerWrapper = panoMediaPlayerWrapper;
        this.applicationContext = applicationContext;
    }

    /**
     * 当GLSurfaceView的View被创建时调用
     *
     * @param gl     gl10
     * @param config 配置
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The size listener is registered only once a surface exists, so sizes reported earlier
        // never reach this renderer.
        panoMediaPlayerWrapper.setVideoInfoListener(this);
        // Uses the handle current at this moment, which is still -1 if initRender has not run yet.
        BrinovioRenderSDK.getInstace().renderInitOpenGL(brinovioRenderId);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
        checkGlError("glBindTexture mTextureID");
        // Nearest filtering when minifying and linear filtering when magnifying, set on the
        // external target while the texture is bound there.
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Hands the texture to the player so decoded frames land in it; this must follow creation
        // and binding, or the player has no valid texture name.
        panoMediaPlayerWrapper.setSurface(mTextureID);
        // Leaves the texture bound on unit 6; onDrawFrame repeats this pair each frame so the
        // binding holds even if other GL calls change the active unit in between.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
    }

    /**
     *  用于向SurfaceView视图绘制每一帧
     *
     * @param gl gl10
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
        // Latching the newest decoded image must come before the SDK draw, otherwise each frame
        // would render the previous image.
        panoMediaPlayerWrapper.doTextureUpdate();
        // Before the first size callback this passes 0 x 0.
        BrinovioRenderSDK.getInstace().renderTranslateTextureForMediaplayer(videoWidth, videoHeight, brinovioRenderId);
        BrinovioRenderSDK.getInstace().renderData(brinovioRenderId);
    }

    /**
     * 当界面大小发生变化时候调用此方法
     *
     * @param gl 用于OpenGL ES 接口
     * @param width  新界面的宽度
     * @param height 新界面的高度
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only the new surface size is forwarded; the viewport itself is left to the SDK.
        BrinovioRenderSDK.getInstace().renderSetSurfaceViewSize(width, height, brinovioRenderId);
    }

    /**
     * 创建OpenGL ES 2.0 的EGL上下文
     *
     * @param gl        EGL10实例
     * @param display   EGLDisplay
     * @param eglConfig EGL配置
     */
    public EGLContext createContext(EGL10 gl, EGLDisplay display, EGLConfig eglConfig) {
        // checkEglError only logs and drains pending errors and never throws, so a failed
        // eglCreateContext still returns whatever context EGL gave back.
        checkEglError("Before eglCreateContext", gl);
        // Asks for an OpenGL ES 2 context, which GLES20 calls need; the list must end with
        // EGL_NONE, and without the version pair EGL would create an ES 1.x context.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT means the new context shares no objects with any other.
        EGLContext context = gl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        checkEglError("After eglCreateContext", gl);
        return context;
    }

    /**
     * 销毁渲染器
     *
     * @param egl     EGL10 egl
     * @param display EGLDisplay 接口
     * @param context EGLContext GL10
     */
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // Native GL teardown and handle destruction run before the EGL context is released.
        // destroyRender also stops the handler thread, so later setters are dropped until
        // initRender runs again.
        BrinovioRenderSDK.getInstace().renderUnInitOpenGL(brinovioRenderId);
        destroyRender();
        egl.eglDestroyContext(display, context);
    }


    private static void checkGlError(String op) {
        int error;
        // The loop body throws on the first error after logging it, so it never runs a second
        // time.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError resets the error to EGL_SUCCESS once it is read, so this loop logs each
        // pending error and then ends.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * Safe to call more than once: under mLock, the hasInit check makes repeated calls return
     * early until destroyRender clears the flag.
     */
    void initRender() {
        synchronized (mLock) {
            if (hasInit) return;
            brinovioRenderId = BrinovioRenderSDK.getInstace().createBrinovioRender(true);
            // The thread name ends with the native handle, e.g. a handle of 3 gives the class name
            // followed by 3.
            handlerThread = new HandlerThread(TAG + brinovioRenderId);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            // handler is already assigned here, so this post is not dropped; it becomes the first
            // task on the new thread.
            renderSetAdaptationType();
            hasInit = true;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Held under mLock so a concurrent initRender or another size callback does not interleave
        // with the pair of writes.
        synchronized (mLock) {
            videoHeight = height;
            videoWidth = width;
        }
    }

    void setVideoType(String videoTemplate) {
        // All queued setters follow this pattern: before initRender or after destroyRender the
        // request is silently dropped. Accepted requests run one at a time, in posting order, on
        // the handler thread, and read brinovioRenderId when they run, not when they are posted.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null or empty check happens when the task runs, so such a template is still
                // queued and then ignored.
                if (videoTemplate == null || videoTemplate.isEmpty()) return;
                BrinovioRenderSDK.getInstace().setVideoType(videoTemplate, brinovioRenderId);
            }
        });
    }

    void renderSetCameraAttribute(final float yaw, final float pitch, final float roll) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Yaw, pitch and roll go to the SDK after the handle, in the order received.
                BrinovioRenderSDK.getInstace().renderInitCameraAttribute(brinovioRenderId, yaw, pitch, roll);
            }
        });
    }

    void renderSetDynamicDetectionVisible(final boolean isVisible) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderSetDynamicDetectionVisible(brinovioRenderId, isVisible);
            }
        });
    }

    void renderSetBallPosRangeType(final BrinovioPlayerType playerType, final float minDisToEye, final float maxDisToEye, final float initDis) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null player type is skipped inside the task; otherwise the enum's integer code
                // is sent along with the three distances.
                if (playerType == null) return;
                BrinovioRenderSDK.getInstace().renderSetBallPosRangeType(brinovioRenderId, playerType.getType(), minDisToEye, maxDisToEye, initDis);
            }
        });
    }

    void renderSetDynamicDetectionColor(final float r, final float g, final float b) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderSetDynamicDetectionColor(brinovioRenderId, r, g, b);
            }
        });
    }

    BrinovioPanoramaCoordinate renderDoubleBallToPanorama(double screenX, double screenY) {
        // Runs synchronously on the caller's thread with the current handle, not through the
        // handler, so it returns -1-handle results before initRender.
        return BrinovioRenderSDK.getInstace().renderDoubleBallToPanorama(brinovioRenderId, screenX, screenY);
    }

    BrinovioCenterRange[] renderGetCenterAndRange() {
        // Also synchronous and unqueued, so it may run while queued setters before it are still
        // pending.
        return BrinovioRenderSDK.getInstace().renderGetCenterAndRange(brinovioRenderId);
    }

    /**
     * 修改宽屏摄像头中心经纬度显示
     *
     * @param index   将要显示的摄像头索引
     * @param centerX 中心经度
     * @param centerY 中心纬度
     */
    void renderSetBallCenterLonLat(final int index, final float centerX, final float centerY) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Index, longitude and latitude follow the handle in the SDK call.
                BrinovioRenderSDK.getInstace().renderSetBallCenterLonLat(brinovioRenderId, index, centerX, centerY);
            }
        });
    }

    /**
     * 根据拼接及小行星展示类型 设置要显示的方式
     *
     * @param playerType 播放类型（拼接，小行星）
     * @param index      根据不同类型设置不同的展示方式
     */
    void renderSetShowLayoutType(final BrinovioPlayerType playerType, final int index) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null player type drops the request when the task runs; the index meaning
                // depends on that type.
                if (playerType == null) return;
                BrinovioRenderSDK.getInstace().renderSetShowLayoutType(brinovioRenderId, playerType.getType(), index);
            }
        });
    }


    /**
     * 设置动态侦测框的宽度
     *
     * @param width 宽度
     */
    void renderSetDynamicDetectionWidth(final float width) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderSetDynamicDetectionWidth(brinovioRenderId, width);
            }
        });
    }

    void renderUpdateDynamicDetection(final BrinovioDynamicDetectio[] dynamicDetectios) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The array reference is captured as given, so changes a caller makes before the
                // task runs are what the SDK sees.
                BrinovioRenderSDK.getInstace().renderUpdateDynamicDetection(brinovioRenderId, dynamicDetectios);
            }
        });
    }

    /**
     * 沿着x、y、z轴旋转的数据
     *
     * @param rotateX 绕x轴旋转的角度
     * @param rotateY 绕y轴旋转的角度
     * @param rotateZ 绕z轴旋转的角度
     */
    void renderSetRotateVROffset(final float rotateX, final float rotateY, final float rotateZ) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Offsets about x, y and z are passed after the handle.
                BrinovioRenderSDK.getInstace().renderSetRotateVROffset(brinovioRenderId, rotateX, rotateY, rotateZ);
            }
        });
    }

    void renderSetSplitScreenLinkage(final int index, final boolean value) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Index and flag follow the handle; the SDK decides what the index selects.
                BrinovioRenderSDK.getInstace().renderSetSplitScreenLinkage(brinovioRenderId, index, value);
            }
        });
    }

    /**
     * 设置是否可以放大
     *
     * @param index 当前显示的模式
     * @param value 是否可以放大
     */
    void renderSetCanZoom(final int index, final boolean value) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same argument order as the linkage setter: handle, index, flag.
                BrinovioRenderSDK.getInstace().renderSetCanZoom(brinovioRenderId, index, value);
            }
        });
    }

    /**
     * 设置横竖屏
     *
     * @param brinovioPlayerType   播放类型
     * @param brinovioOrientations 横竖屏
     */
    void renderSetModeOrientations(final BrinovioPlayerType brinovioPlayerType, final BrinovioOrientations brinovioOrientations) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Either enum being null drops the request; otherwise both integer codes are sent.
                if (brinovioPlayerType == null || brinovioOrientations == null) return;
                BrinovioRenderSDK.getInstace().renderSetModeOrientations(brinovioRenderId, brinovioPlayerType.getType(), brinovioOrientations.getType());
            }
        });
    }

    void renderSetVRCanMove(final boolean state) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the flag and handle are passed.
                BrinovioRenderSDK.getInstace().renderSetVRCanMove(brinovioRenderId, state);
            }
        });
    }

    /**
     * Touch input goes through the same queue, so down, move, up and scale reach the SDK in the
     * order the caller posted them.
     */
    void renderButtonDown(final int x, final int y) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike most setters, coordinates come first and the handle last.
                BrinovioRenderSDK.getInstace().renderButtonDown(x, y, brinovioRenderId);
            }
        });
    }


    void renderButtonUp() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderButtonUp(brinovioRenderId);
            }
        });
    }

    void renderButtonMove(final int x, final int y) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderButtonMove(x, y, brinovioRenderId);
            }
        });
    }

    /**
     * The scale step is a short and is passed unchanged.
     */
    void renderButtonScale(final short delta) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderButtonScale(delta, brinovioRenderId);
            }
        });
    }

    void renderRotateVR(final float x, final float y, final float z) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rotation values come first and the handle last.
                BrinovioRenderSDK.getInstace().renderRotateVR(x, y, z, brinovioRenderId);
            }
        });
    }

    /**
     * 截屏并且保存至SDCARD，需要相关权限
     *
     * @param filePath    文件路径
     * @param isSaveWide  是否保存宽屏
     */
    void renderSaveScreenShot(final String filePath, final boolean isSaveWide) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from the native screenshot is logged and swallowed, which keeps
                // the handler thread alive for later tasks.
                try {
                    BrinovioRenderSDK.getInstace().renderSaveScreenShot(applicationContext, filePath, brinovioRenderId, isSaveWide);
                } catch (Exception e) {
                    Log.e(TAG, "renderSaveScreenShot failed", e);
                }
            }
        });
    }

    void renderBallType() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The layout switches below each pass the application context along with the
                // handle.
                BrinovioRenderSDK.getInstace().renderBallType(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderThreeScreenType() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderThreeScreenType(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderTwoScreenType() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderTwoScreenType(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderFourScreenType() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderFourScreenType(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderSmallPlant() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderSmallPlant(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderWideScreen() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderWideScreen(applicationContext, brinovioRenderId);
            }
        });
    }

    void renderVR() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BrinovioRenderSDK.getInstace().renderVR(applicationContext, brinovioRenderId);
            }
        });
    }

    /**
     * 设置视口与球体之间的范围。
     *
     * @param minDisToEye 视口到球体的最小距离范围
     * @param maxDisToEye 视口到球体的最大距离范围
     * @param initDis     视口刚开始时默认距离
     */
    void renderSetBallPosRange(final float minDisToEye, final float maxDisToEye, final float initDis) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Distances come first and the handle last here, unlike renderSetBallPosRangeType,
                // which also takes a player type.
                BrinovioRenderSDK.getInstace().renderSetBallPosRange(minDisToEye, maxDisToEye, initDis, brinovioRenderId);
            }
        });
    }

    void renderSetAdaptationType() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Also posted by initRender as its first task, so the adaptation type is applied
                // to each newly created handle.
                BrinovioRenderSDK.getInstace().renderSetAdaptationType(brinovioRenderId);
            }
        });
    }

    void renderResetPlayerState() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Queued like the setters, so it runs after every request posted before it.
                BrinovioRenderSDK.getInstace().renderResetPlayerState(brinovioRenderId);
            }
        });
    }

    /**
     * 设置是否显示logo
     *
     * @param isShow 是否显示
     */
    void renderSetIsShowLogo(final boolean isShow) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Forwards to the SDK's renderIsShowLogo with the handle first.
                BrinovioRenderSDK.getInstace().renderIsShowLogo(brinovioRenderId, isShow);
            }
        });
    }

    /**
     * 设置拼接线的宽度和颜色
     *
     * @param width 拼接线宽度
     */
    void renderSetSegmentingLine(final BrinovioPlayerType playerType, final float width, final float r, final float g, final float b) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null player type drops the request; width and the r, g, b color follow the
                // type code.
                if (playerType == null) return;
                BrinovioRenderSDK.getInstace().renderSetSegmentingLine(brinovioRenderId, playerType.getType(), width, r, g, b);
            }
        });
    }

    /**
     * 设置缩放惯性是否开启
     *
     * @param playerType 拼接 ，小行星
     * @param enable     是否开启
     */
    void renderSetScaleInertiaEnable(final BrinovioPlayerType playerType, final boolean enable) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null player type is skipped at run time.
                if (playerType == null) return;
                BrinovioRenderSDK.getInstace().renderSetScaleInertiaEnable(brinovioRenderId, playerType.getType(), enable);
            }
        });
    }

    /**
     * 截屏但不保存文件
     *
     * @param isSaveWide 是否是宽屏
     */
    void renderGetScreenShotWithOutSave(final boolean isSaveWide) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same path as renderSaveScreenShot but without its exception guard.
                BrinovioRenderSDK.getInstace().renderGetScreenShotWithOutSave(applicationContext, brinovioRenderId, isSaveWide);
            }
        });
    }

    void renderSetRenderFov(final BrinovioPlayerType brinovioPlayerType, final float fov) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field of view is tied to the player type's code; a null type drops it.
                if (brinovioPlayerType == null) return;
                BrinovioRenderSDK.getInstace().renderSetRenderFov(brinovioRenderId, brinovioPlayerType.getType(), fov);
            }
        });
    }

    float[] renderGetEuler(float x, float y, float z, float w) {
        // Direct call on the caller's thread returning the SDK's array for the four components.
        return BrinovioRenderSDK.getInstace().renderGetEuler(brinovioRenderId, x, y, z, w);
    }

    void renderSetShowSubtitleState(boolean state) {
        // The subtitle and logo calls below bypass the handler and run on the caller's thread with
        // the current handle.
        BrinovioRenderSDK.getInstace().renderSetShowSubtitleState(brinovioRenderId, state);
    }

    void renderSetSubtitlePosSize(float dstX, float dstY, float size, float srcBX, float srcBY, float srcEX, float srcEY) {
        BrinovioRenderSDK.getInstace().renderSetSubtitlePosSize(brinovioRenderId, dstX, dstY, size, srcBX, srcBY, srcEX, srcEY);
    }

    void renderSetUserLogoFileData(byte[] data, int width, int height) {
        // The byte array and its dimensions are passed as given.
        BrinovioRenderSDK.getInstace().renderSetUserLogoFileData(brinovioRenderId, data, width, height);
    }

    void renderSetUserLogoVisiable(boolean visiable) {
        BrinovioRenderSDK.getInstace().renderSetUserLogoVisiable(brinovioRenderId, visiable);
    }

    void renderSetUserLogoCenterSize(float x, float y, float size) {
        BrinovioRenderSDK.getInstace().renderSetUserLogoCenterSize(brinovioRenderId, x, y, size);
    }

    void renderPanoMakerInit() {
        // The PanoMaker calls take no render handle, so they act independently of this instance's
        // handle and of initRender.
        BrinovioRenderSDK.getInstace().renderPanoMakerInit();
    }

    void renderPanoMakerSetOutputPicture(int width, int height) {
        BrinovioRenderSDK.getInstace().renderPanoMakerSetOutputPicture(width, height);
    }

    void renderPanoMakerSetCurrentPlayerType(int type) {
        BrinovioRenderSDK.getInstace().renderPanoMakerSetCurrentPlayerType(type);
    }

    void renderPanoMakerLoadTemplate(String templateData) {
        BrinovioRenderSDK.getInstace().renderPanoMakerLoadTemplate(templateData);
    }

    void renderPanoMakerStratThread() {
        // Starts the SDK's PanoMaker thread; renderPanoMakerQuitThread is the matching stop call.
        BrinovioRenderSDK.getInstace().renderPanoMakerStratThread();
    }

    void renderPanoMakerTransRGBAData(byte[] rgbaData, int width, int height) {
        BrinovioRenderSDK.getInstace().renderPanoMakerTransRGBAData(rgbaData, width, height);
    }

    boolean renderPanoMakerQuitThread() {
        // Returns the SDK's boolean result unchanged.
        return BrinovioRenderSDK.getInstace().renderPanoMakerQuitThread();
    }

    void renderPanoMakerSetBallPosRange(float minDis, float maxDis, float initDis) {
        BrinovioRenderSDK.getInstace().renderPanoMakerSetBallPosRange(minDis, maxDis, initDis);
    }

    void renderPanoMakerSetRotateFov(float viewHorizontal, float viewVertical, float viewRadius) {
        BrinovioRenderSDK.getInstace().renderPanoMakerSetRotateFov(viewHorizontal, viewVertical, viewRadius);
    }

    void renderSetImageTurnedOverState(boolean state) {
        // Another direct, unqueued call with the current handle.
        BrinovioRenderSDK.getInstace().renderSetImageTurnedOverState(brinovioRenderId, state);
    }

    private void destroyRender() {
        // The native handle is destroyed first, while its value is still known, then reset to -1
        // outside the lock.
        BrinovioRenderSDK.getInstace().destroyRender(brinovioRenderId);
        brinovioRenderId = -1;
        synchronized (mLock) {
            hasInit = false;
        }
        if (handlerThread != null) {
            // handler is nulled before the looper quits so that new requests are dropped; quit
            // also discards tasks still waiting in the queue, so pending setters never run.
            handler = null;
            handlerThread.getLooper().quit();
        }
    }
}
