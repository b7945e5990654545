/*
 * Builds a panorama video view by joining a GLSurfaceView, a BrinovioMediaPlayerWrapper, a
 * BrinovioMediaRender and a BrinovioStatusHelper. The constructor's init opens the video as a
 * remote or local source and gives the player a callback that asks the view to render. It then
 * builds the renderer around the player and installs it on the view, sets the starting status
 * values and prepares the player. onPause and onResume keep the view and the playback in step with
 * the host lifecycle through a private flag. The render methods pass their arguments to the
 * renderer, and those that return a value give null or false when there is no renderer.
 */
package com.brinovio.lib;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.brinovio.dao.BrinovioCenterRange;
import com.brinovio.dao.BrinovioDynamicDetectio;
import com.brinovio.dao.BrinovioPanoramaCoordinate;
import com.brinovio.player.constant.BrinovioPanoMode;
import com.brinovio.player.constant.BrinovioPanoStatus;
import com.brinovio.player.utils.BrinovioStatusHelper;

public class BrinovioPanoViewWrapper {

    /**
     * getName gives the fully qualified name, com.brinovio.lib.BrinovioPanoViewWrapper.
     */
    public static final String TAG = BrinovioPanoViewWrapper.class.getName();
    // 半球嵌入GlSurfaceView控件，自定义交互控制播放
    private GLSurfaceView glSurfaceView;

    // PNO播放器封装类
    private BrinovioMediaPlayerWrapper mPnoVideoPlayer;
    /**
     * Created in init around the player, then used as both the EGL context factory and the
     * Renderer of the view; every render method forwards to it and skips the call while it is
     * null.
     */
    private BrinovioMediaRender mRenderer;

    /**
     * The same instance is handed to the player in init, and this class reads its status in
     * onPause, onResume and isPlaying.
     */
    private BrinovioStatusHelper statusHelper;

    // Set when onPause paused a playing video, so that onResume restarts only that one.
    private boolean pausedByOnPause;

    /**
     * The view is stored before init runs, because init configures it and sets its renderer and
     * callback.
     */
    public BrinovioPanoViewWrapper(Context context, String videoType, String videoPath, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        init(context, videoPath, videoType);
    }

    /**
     * 初始化播放器
     *
     * @param context   上下文
     * @param videoPath 视频文件路径
     * @param videoType 播放的类型
     */
    private void init(Context context, String videoPath, String videoType) {
        // The string is only parsed here; whether it is remote or local is decided from the Uri
        // text in the overload below.
        Uri uri = Uri.parse(videoPath);
        init(context, uri, videoType);
    }

    /**
     * 初始化播放器
     *
     * @param context   上下文
     * @param uri       视频文件路径
     * @param videoType 播放的类型
     */
    private void init(Context context, Uri uri, String videoType) {
        // GLSurfaceView requires the client version to be set before setRenderer, which is why
        // this runs first.
        glSurfaceView.setEGLContextClientVersion(2);
        statusHelper = new BrinovioStatusHelper(context);

        // 初始化播放器
        mPnoVideoPlayer = new BrinovioMediaPlayerWrapper();
        mPnoVideoPlayer.setStatusHelper(statusHelper);
        // A plain prefix test, so text beginning with https is also opened as remote; a local path
        // such as /sdcard/v.mp4 goes through setMediaPlayerFromUri.
        if (uri.toString().startsWith("http")) {
            mPnoVideoPlayer.openRemoteFile(uri.toString());
        } else {
            mPnoVideoPlayer.setMediaPlayerFromUri(uri);
        }
        // 初始化回调函数
        mPnoVideoPlayer.setRenderCallBack(new RenderCallBack() {
            @Override
            public void renderImmediately() {
                // requestRender asks the view to draw a frame; the player calls this through
                // RenderCallBack.
                glSurfaceView.requestRender();
            }
        });

        // 初始化渲染器
        mRenderer = new BrinovioMediaRender(context, mPnoVideoPlayer);
        // The renderer is initialised before the video type is passed to it and before the view
        // receives it.
        mRenderer.initRender();

        // 设置视频模版类型
        setVideoTemplate(videoType);

        // 设置GLSurfaceView的各个属性和参数
        glSurfaceView.setEGLContextFactory(mRenderer);
        // GLSurfaceView needs setEGLContextFactory before setRenderer, and allows setRenderMode
        // only after setRenderer, so these three calls must stay in this order.
        glSurfaceView.setRenderer(mRenderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // setPreserveEGLContextOnPause exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            glSurfaceView.setPreserveEGLContextOnPause(true);
        }

        // 初始状态值
        statusHelper.setPanoDisPlayMode(BrinovioPanoMode.DUAL_SCREEN);
        // These start values are set before prepare; while the status stays IDLE, isPlaying
        // returns false and onPause pauses nothing.
        statusHelper.setPanoInteractiveMode(BrinovioPanoMode.MOTION);
        statusHelper.setPanoStatus(BrinovioPanoStatus.IDLE);
        // 准备播放器
        mPnoVideoPlayer.prepare();

    }

    /**
     * 播放器暂停
     */
    public void onPause() {
        // The view is paused whether or not a video plays; the player is paused only when the
        // shared status reads PLAYING.
        glSurfaceView.onPause();
        if (mPnoVideoPlayer != null && statusHelper.getPanoStatus() == BrinovioPanoStatus.PLAYING) {
            mPnoVideoPlayer.pause();
            // Records that this pause came from the lifecycle, so onResume can tell it apart from
            // one the user made.
            pausedByOnPause = true;
        }
    }

    /**
     * 播放继续
     */
    public void onResume() {
        glSurfaceView.onResume();
        // Playback restarts only if onPause paused it and the status is still PAUSED. A video that
        // was idle, stopped or paused by the user before the pause stays that way.
        if (mPnoVideoPlayer != null && pausedByOnPause && statusHelper.getPanoStatus() == BrinovioPanoStatus.PAUSED) {
            // Example: PLAYING, then onPause pauses and sets the flag, then onResume sees PAUSED
            // with the flag set and starts playback again.
            mPnoVideoPlayer.start();
        }
        // Cleared on every resume, so a later onResume with no onPause in between never restarts
        // playback.
        pausedByOnPause = false;
    }

    /**
     * 播放器，释放资源
     */
    public void releaseResources() {
        // Only the player is released; the renderer and the view are left as they are.
        mPnoVideoPlayer.releaseResource();
        // After this, getMediaPlayer returns null, and onPause and onResume skip the player
        // because of their null tests.
        mPnoVideoPlayer = null;
    }

    /**
     * @return 获取视频播放器
     */
    public BrinovioMediaPlayerWrapper getMediaPlayer() {
        // Returns null after releaseResources.
        return mPnoVideoPlayer;
    }


    /**
     * @param videoType 设置模版类型
     */
    private void setVideoTemplate(String videoType) {
        // Called from init after the renderer is created, so the type reaches a live renderer.
        if (mRenderer != null) {
            mRenderer.setVideoType(videoType);
        }
    }

    //---RENDER START---

    /**
     * 按下操作
     *
     * @param x 当前触摸部位
     * @param y 当前触摸部位
     */
    public void renderButtonDown(int x, int y) {
        if (mRenderer != null) {
            // Touch points are passed on as given; any conversion happens in the renderer.
            mRenderer.renderButtonDown(x, y);
        }
    }

    /**
     * 抬起操作
     */
    public void renderButtonUp() {
        if (mRenderer != null) {
            mRenderer.renderButtonUp();
        }
    }

    /**
     * 初始化球的角度
     *
     * @param x 偏航角
     * @param y 俯仰角
     * @param z 横滚角
     */
    public void renderInitCameraAttribute(float x, float y, float z) {
        if (mRenderer != null) {
            // Arguments are passed in the same order, x then y then z.
            mRenderer.renderSetCameraAttribute(x, y, z);
        }
    }

    /**
     * 移动中的操作
     *
     * @param x 当前触摸部位
     * @param y 当前触摸部位
     */
    public void renderButtonMove(int x, int y) {
        if (mRenderer != null) {
            mRenderer.renderButtonMove(x, y);
        }
    }

    /**
     * 缩放操作
     *
     * @param distanceY 距离
     */
    public void renderButtonScale(short distanceY) {
        if (mRenderer != null) {
            // The caller must fit the distance into a short before calling.
            mRenderer.renderButtonScale(distanceY);
        }
    }

    /**
     * 设置在全景里动态标记显示与隐藏
     *
     * @param visible true or false
     */
    public void renderSetDynamicDetectionVisible(final boolean visible) {
        if (mRenderer != null) {
            mRenderer.renderSetDynamicDetectionVisible(visible);
        }
    }

    /**
     * 传入屏幕坐标，获取全景坐标
     *
     * @param x 坐标信息
     * @param y 坐标信息
     */
    public BrinovioPanoramaCoordinate renderDoubleBallToPanorama(double x, double y) {
        if (mRenderer != null) {
            // Returns null when there is no renderer, so callers must test the result.
            return mRenderer.renderDoubleBallToPanorama(x, y);
        }
        return null;
    }

    /**
     * 获取分屏的中心点和范围
     */
    public BrinovioCenterRange[] renderGetCenterAndRange() {
        if (mRenderer != null) {
            // Returns null when there is no renderer.
            return mRenderer.renderGetCenterAndRange();
        }
        return null;
    }

    /**
     * 设置球中心的经纬度
     */
    public void renderSetBallCenterLonLat(int ball, float lon, float lat) {
        if (mRenderer != null) {
            mRenderer.renderSetBallCenterLonLat(ball, lon, lat);
        }
    }

    /**
     * 设置显示类型
     *
     * @param playerType 播放器的模式
     * @param showType   显示的值
     */
    public void renderSetShowLayoutType(BrinovioPlayerType playerType, int showType) {
        if (mRenderer != null) {
            mRenderer.renderSetShowLayoutType(playerType, showType);
        }
    }

    /**
     * Passes the player type and the three distance limits to the renderer as given.
     */
    public void renderSetBallPosRangeType(BrinovioPlayerType playerType, float minDisToEye, float maxDisToEye, float centerLimit) {
        if (mRenderer != null) {
            mRenderer.renderSetBallPosRangeType(playerType, minDisToEye, maxDisToEye, centerLimit);
        }
    }

    /**
     * 设置显示动态标记颜色
     *
     * @param r r值
     * @param g g值
     * @param b b值
     */
    public void renderSetDynamicDetectionColor(final float r, final float g, final float b) {
        if (mRenderer != null) {
            mRenderer.renderSetDynamicDetectionColor(r, g, b);
        }
    }

    /**
     * 设置显示动态标记线框宽度
     *
     * @param width 宽度
     */
    public void renderSetDynamicDetectionWidth(float width) {
        if (mRenderer != null) {
            mRenderer.renderSetDynamicDetectionWidth(width);
        }
    }

    /**
     * 获取截屏数据,不存文件
     */
    public void renderGetScreenShotWithOutSave(final boolean isSaveWide) {
        if (mRenderer != null) {
            mRenderer.renderGetScreenShotWithOutSave(isSaveWide);
        }
    }

    /**
     * 更新动态标记数据
     *
     * @param info 标记信息
     */
    public void renderUpdateDynamicDetection(final BrinovioDynamicDetectio[] info) {
        if (mRenderer != null) {
            mRenderer.renderUpdateDynamicDetection(info);
        }
    }

    /**
     * VR模式 - 设置VR旋转偏移
     */
    public void renderSetRotateVROffset(float x, float y, float z) {
        if (mRenderer != null) {
            mRenderer.renderSetRotateVROffset(x, y, z);
        }
    }

    /**
     * 分屏联动标志位
     *
     * @param brinovioPlayerType 播放器类型
     * @param isLinkage       标志位
     */
    public void renderSetSplitScreenLinkage(final BrinovioPlayerType brinovioPlayerType, final boolean isLinkage) {
        if (mRenderer != null && brinovioPlayerType != null) {
            // Unlike most methods here, the enum is turned into its int code, so a null type is
            // skipped; for example RENDERBALLTWOSCREEN is sent as 5.
            mRenderer.renderSetSplitScreenLinkage(brinovioPlayerType.getType(), isLinkage);
        }
    }

    /**
     * 设置播放模式 能否进行缩放
     *
     * @param brinovioPlayerType 播放模式
     * @param isCanZoom       是否能进行缩放
     */
    public void renderSetCanZoom(final BrinovioPlayerType brinovioPlayerType, final boolean isCanZoom) {
        if (mRenderer != null && brinovioPlayerType != null) {
            // Same int conversion as renderSetSplitScreenLinkage; for example RENDERBALLFOURSCREEN
            // is sent as 6.
            mRenderer.renderSetCanZoom(brinovioPlayerType.getType(), isCanZoom);
        }
    }

    /**
     * Passes the flag straight to the renderer.
     */
    public void renderSetVRCanMove(boolean isMove) {
        if (null != mRenderer) {
            mRenderer.renderSetVRCanMove(isMove);
        }
    }

    /**
     * 设置播放模式的方向
     *
     * @param brinovioPlayerType 播放器类型
     * @param mode            方向
     */
    public void renderSetModeOrientations(final BrinovioPlayerType brinovioPlayerType, final BrinovioOrientations mode) {
        if (mRenderer != null) {
            // The enum itself is passed here, not its int code.
            mRenderer.renderSetModeOrientations(brinovioPlayerType, mode);
        }
    }

    /**
     * VR模式显示 - 旋转角度
     *
     * @param x 纬度值
     * @param y 经度值
     * @param z 角度值
     */
    public void renderRotateVR(float x, float y, float z) {
        if (mRenderer != null) {
            // Passes x, y and z in the order given.
            mRenderer.renderRotateVR(x, y, z);
        }
    }

    /**
     * 保存截屏
     */
    public void renderSaveScreenShot(String path, final boolean isSaveWide) {
        if (mRenderer != null) {
            mRenderer.renderSaveScreenShot(path, isSaveWide);
        }
    }


    /**
     * 动画 - 全景显示状态
     */
    public void renderBallType() {
        if (mRenderer != null) {
            mRenderer.renderBallType();
        }
    }

    /**
     * 调用三屏接口
     */
    public void renderThreeScreenType() {
        if (null != mRenderer) {
            mRenderer.renderThreeScreenType();
        }
    }

    /**
     * 调用二屏接口
     */
    public void renderTwoScreenType() {
        if (null != mRenderer) {
            mRenderer.renderTwoScreenType();
        }
    }

    /**
     * 调用四屏接口
     */
    public void renderFourScreenType() {
        if (null != mRenderer) {
            mRenderer.renderFourScreenType();
        }
    }

    /**
     * 动画 - 小行星显示状态
     */
    public void renderSmallPlant() {
        if (mRenderer != null) {
            mRenderer.renderSmallPlant();
        }
    }

    /**
     * 切换普通平面显示状态
     */
    public void renderWideScreen() {
        if (mRenderer != null) {
            mRenderer.renderWideScreen();
        }
    }

    /**
     * 切换VR眼镜显示状态
     */
    public void renderVR() {
        if (mRenderer != null) {
            mRenderer.renderVR();
        }
    }

    /**
     * 设置球距离眼睛的距离
     */
    public void renderSetBallPosRange(float minDisToEye, float maxDisToEye, float centerLimit) {
        if (mRenderer != null) {
            // This version takes no player type, unlike renderSetBallPosRangeType.
            mRenderer.renderSetBallPosRange(minDisToEye, maxDisToEye, centerLimit);
        }
    }

    /**
     * 设置自适应
     */
    public void renderSetAdaptationType() {
        if (mRenderer != null) {
            mRenderer.renderSetAdaptationType();
        }
    }

    /**
     * 重置播放器状态
     */
    public void renderResetPlayerState() {
        if (mRenderer != null) {
            mRenderer.renderResetPlayerState();
        }
    }

    /**
     * 设置是否显示logo
     */
    public void renderSetIsShowLogo(boolean isShowLogo) {
        if (mRenderer != null) {
            mRenderer.renderSetIsShowLogo(isShowLogo);
        }
    }

    /**
     * 设置显示分割线
     */
    public void renderSetSegmentingLine(final BrinovioPlayerType brinovioPlayerType, float width, float r, float g, float b) {
        if (mRenderer != null) {
            mRenderer.renderSetSegmentingLine(brinovioPlayerType, width, r, g, b);
        }
    }

    /**
     * 设置是否启用缩放惯性
     *
     * @param brinovioPlayerType 模式
     * @param enable          是否启用
     */
    public void renderSetScaleInertiaEnable(final BrinovioPlayerType brinovioPlayerType, boolean enable) {
        if (mRenderer != null) {
            mRenderer.renderSetScaleInertiaEnable(brinovioPlayerType, enable);
        }
    }

    /**
     * 设置初始化视野
     *
     * @param brinovioPlayerType 切换模式
     * @param fov             视野
     */
    public void renderSetRenderFov(final BrinovioPlayerType brinovioPlayerType, final float fov) {
        if (mRenderer != null) {
            mRenderer.renderSetRenderFov(brinovioPlayerType, fov);
        }
    }

    /**
     * 四元数转欧拉角
     *
     * @return 欧拉角，渲染器不存在时返回null
     */
    public float[] renderGetEuler(float x, float y, float z, float w) {
        if (mRenderer != null) {
            // The four values are passed as x, y, z, w in that order.
            return mRenderer.renderGetEuler(x, y, z, w);
        }
        return null;
    }

    /**
     * 是否显示字幕
     *
     * @param visible true or false
     */
    public void renderSetShowSubtitleState(boolean visible) {
        if (mRenderer != null) {
            mRenderer.renderSetShowSubtitleState(visible);
        }
    }

    /**
     * 设置字幕位置大小
     *
     * @param dstX  字幕目标位置X
     * @param dstY  字幕目标位置Y
     * @param size  字幕大小
     * @param srcBX 源区域起点X
     * @param srcBY 源区域起点Y
     * @param srcEX 源区域终点X
     * @param srcEY 源区域终点Y
     */
    public void renderSetSubtitlePosSize(float dstX, float dstY, float size, float srcBX, float srcBY, float srcEX, float srcEY) {
        if (mRenderer != null) {
            mRenderer.renderSetSubtitlePosSize(dstX, dstY, size, srcBX, srcBY, srcEX, srcEY);
        }
    }

    /**
     * 设置用户水印文件 - 二进制
     *
     * @param data   水印数据
     * @param width  水印宽
     * @param height 水印高
     */
    public void renderSetUserLogoFileData(byte[] data, int width, int height) {
        if (mRenderer != null) {
            // The byte array and its size go to the renderer as given; nothing here checks that
            // the length matches width and height.
            mRenderer.renderSetUserLogoFileData(data, width, height);
        }
    }

    /**
     * 是否渲染水印
     *
     * @param isShowUserLogo true or false
     */
    public void renderSetUserLogoVisiable(boolean isShowUserLogo) {
        if (mRenderer != null) {
            mRenderer.renderSetUserLogoVisiable(isShowUserLogo);
        }
    }

    /**
     * 设置水印中心位置和大小
     *
     * @param centerX 中心位置X
     * @param centerY 中心位置Y
     * @param size    水印大小
     */
    public void renderSetUserLogoCenterSize(float centerX, float centerY, float size) {
        if (mRenderer != null) {
            mRenderer.renderSetUserLogoCenterSize(centerX, centerY, size);
        }
    }

    /**
     * 画皮初始化
     */
    public void renderPanoMakerInit() {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerInit();
        }
    }

    /**
     * 设置画皮输出大图的宽度和高度
     *
     * @param targetWidth  目标的宽
     * @param targetHeight 目标的高
     */
    public void renderPanoMakerSetOutputPicture(int targetWidth, int targetHeight) {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerSetOutputPicture(targetWidth, targetHeight);
        }
    }

    /**
     * 设置画皮当前的播放模式
     *
     * @param playerType 模式
     */
    public void renderPanoMakerSetCurrentPlayerType(int playerType) {
        if (mRenderer != null) {
            // Takes a raw int code, not BrinovioPlayerType, so the caller supplies a value such as
            // the ones from getType.
            mRenderer.renderPanoMakerSetCurrentPlayerType(playerType);
        }
    }

    /**
     * 画皮加载模版
     *
     * @param templateData 模版数据
     */
    public void renderPanoMakerLoadTemplate(String templateData) {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerLoadTemplate(templateData);
        }
    }

    /**
     * 画皮开启线程
     */
    public void renderPanoMakerStratThread() {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerStratThread();
        }
    }

    /**
     * 传入RGBA数据
     *
     * @param data   RGBA数据
     * @param width  设定的宽
     * @param height 设定的高
     */
    public void renderPanoMakerTransRGBAData(byte[] data, int width, int height) {
        if (mRenderer != null) {
            // The data and its size go to the renderer as given.
            mRenderer.renderPanoMakerTransRGBAData(data, width, height);
        }
    }

    /**
     * 画皮销毁
     */
    public boolean renderPanoMakerQuitThread() {
        // Returns the renderer's result, or false when there is no renderer.
        if (mRenderer != null) {
            return mRenderer.renderPanoMakerQuitThread();
        }
        return false;
    }

    /**
     * Package-private, so only callable from com.brinovio.lib.
     */
    void renderPanoMakerSetBallPosRange(float minDisToEye, float maxDisToEye, float centerLimit) {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerSetBallPosRange(minDisToEye, maxDisToEye, centerLimit);
        }
    }

    /**
     * Package-private like the method above; passes x, y and z in order.
     */
    void renderPanoMakerSetRotateFov(float x, float y, float z) {
        if (mRenderer != null) {
            mRenderer.renderPanoMakerSetRotateFov(x, y, z);
        }
    }

    /**
     * 水平翻转设置
     *
     * @param isTurnover true or false
     */
    void renderSetImageTurnedOverState(boolean isTurnover) {
        // Package-private; passes the flag to the renderer.
        if (mRenderer != null) {
            mRenderer.renderSetImageTurnedOverState(isTurnover);
        }
    }

    /**
     * @return 当前播放状态
     */
    public boolean isPlaying() {
        // Without a status helper the result is false; otherwise only the PLAYING status counts as
        // playing, so PAUSED and IDLE both give false.
        if (statusHelper == null) {
            return false;
        } else {
            return statusHelper.getPanoStatus() == BrinovioPanoStatus.PLAYING;
        }
    }

    /**
     * The player calls renderImmediately through this; the one made in init asks the view to
     * render.
     */
    public interface RenderCallBack {
        void renderImmediately();
    }
}
