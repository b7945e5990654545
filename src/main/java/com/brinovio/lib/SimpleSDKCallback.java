/*
 * Gives all nine BrinovioSDKCallback methods empty bodies, so a subclass overrides only the events
 * it handles.
 */
package com.brinovio.lib;

import android.graphics.Bitmap;

/**
 * Declared abstract although no method is left abstract, so it can only be used through a
 * subclass, which may be anonymous.
 */
public abstract class SimpleSDKCallback implements BrinovioSDKCallback {

    @Override
    public void onAuthSuccess() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onSaveFileSuccess() {

    }

    @Override
    public void onSaveFileSuccessWithBitmap(Bitmap bitmap) {

    }

    @Override
    public void onLoadTemplateSuccess() {

    }

    @Override
    public void onLoadTemplateFailed() {

    }

    @Override
    public void onAppKeyExpired() {

    }

    @Override
    public void onRenderFirstFrameSuccess() {

    }

    @Override
    public void onMarkerPicCallback(Bitmap bitmap) {

    }

}
