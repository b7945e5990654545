/*
 * Wraps one android.media.MediaPlayer, which is built in the constructor with this object as its
 * listener. A source is set from a URL string or a Uri, prepare runs asynchronously, and
 * onPrepared starts playback. Frames go to a SurfaceTexture bound to a GL texture id.
 * onFrameAvailable raises a volatile flag and asks for a render, and doTextureUpdate on the GL
 * thread takes the flag and the frame. Every status change and every source or player error is
 * written to the shared BrinovioStatusHelper, which has no null check, so setStatusHelper must
 * come before any other call.
 */
package com.brinovio.lib;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.brinovio.player.constant.BrinovioPanoStatus;
import com.brinovio.player.utils.BrinovioStatusHelper;

import java.io.IOException;

/**
 * Plays one video on android.media.MediaPlayer into a texture of the GL thread, and keeps the
 * player's status in the BrinovioStatusHelper that BrinovioPanoViewWrapper reads.
 */
public class BrinovioMediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = BrinovioMediaPlayerWrapper.class.getName();

    /**
     * Made once and never replaced; once releaseResource has run, the wrapper cannot play again.
     */
    private final MediaPlayer mMediaPlayer;

    private BrinovioStatusHelper mStatusHelper;

    /**
     * Optional: when it is null, frames still set the flag but no immediate render is requested.
     */
    private BrinovioPanoViewWrapper.RenderCallBack mRenderCallBack;

    private OnVideoInfoListener mVideoInfoListener;

    private SurfaceTexture mSurfaceTexture;

    /**
     * Set by the frame listener, cleared by doTextureUpdate on the GL thread.
     */
    private volatile boolean mFrameAvailable = false;

    /**
     * Receives the video's size whenever the player reports it.
     */
    public interface OnVideoInfoListener {
        void onVideoSizeChanged(int width, int height);
    }

    BrinovioMediaPlayerWrapper() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    void setStatusHelper(BrinovioStatusHelper statusHelper) {
        mStatusHelper = statusHelper;
    }

    /**
     * Only IOException is turned into an ERROR status; other exceptions from setDataSource reach
     * the caller.
     */
    void openRemoteFile(String url) {
        try {
            mMediaPlayer.setDataSource(url);
        } catch (IOException e) {
            onSourceError(e);
        }
    }

    /**
     * The Uri is resolved with the status helper's Context, so setStatusHelper comes first.
     */
    void setMediaPlayerFromUri(Uri uri) {
        try {
            mMediaPlayer.setDataSource(mStatusHelper.getContext(), uri);
        } catch (IOException e) {
            onSourceError(e);
        }
    }

    void setRenderCallBack(BrinovioPanoViewWrapper.RenderCallBack renderCallBack) {
        mRenderCallBack = renderCallBack;
    }

    void setVideoInfoListener(OnVideoInfoListener videoInfoListener) {
        mVideoInfoListener = videoInfoListener;
    }

    /**
     * Prepares without blocking; once prepared the video starts.
     */
    void prepare() {
        try {
            // prepareAsync returns at once and onPrepared follows later. A call before a data
            // source is set, or a repeated call, throws IllegalStateException, which also becomes
            // ERROR.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            onSourceError(e);
        }
    }

    public void start() {
        mMediaPlayer.start();
        // The status is set after start returns, so if start throws, the status keeps its old
        // value.
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.PLAYING);
    }

    public void pause() {
        mMediaPlayer.pause();
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.PAUSED);
    }

    void releaseResource() {
        mMediaPlayer.release();
        // mSurfaceTexture is null when setSurface never ran, hence the check; STOPPED is written
        // last, after both releases.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.STOPPED);
    }

    /**
     * Called on the GL thread with the texture that the video's frames go to.
     */
    void setSurface(int textureId) {
        // Frames are written into the GL texture with this id, so updateTexImage must later run on
        // the thread whose GL context owns that texture.
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(mSurfaceTexture);
        mMediaPlayer.setSurface(surface);
        // Only the local Surface object is released here; frames keep arriving through the
        // SurfaceTexture and the listener registered above.
        surface.release();
    }

    /**
     * Called on the GL thread before each draw: takes in the newest frame, if one has come.
     */
    void doTextureUpdate() {
        // The flag is cleared before updateTexImage, so a frame that arrives during the update
        // sets it again and is taken on the next draw. The flag is only set by the texture's own
        // listener, so mSurfaceTexture is never null here.
        if (mFrameAvailable) {
            mFrameAvailable = false;
            mSurfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This runs on the thread that delivers SurfaceTexture callbacks, not on the GL thread,
        // which is why the flag is volatile.
        mFrameAvailable = true;
        if (mRenderCallBack != null) {
            mRenderCallBack.renderImmediately();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.PREPARED);
        // Playback begins as soon as preparation ends, so the status moves from PREPARED straight
        // to PLAYING.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "player error " + what + " " + extra);
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Sizes are only passed on and never stored, so a listener set later misses earlier
        // reports.
        if (mVideoInfoListener != null) {
            mVideoInfoListener.onVideoSizeChanged(width, height);
        }
    }

    /**
     * The shared path for failures while setting the source or preparing: it logs the error and
     * marks the status ERROR.
     */
    private void onSourceError(Exception e) {
        Log.e(TAG, "cannot play the source", e);
        mStatusHelper.setPanoStatus(BrinovioPanoStatus.ERROR);
    }
}
