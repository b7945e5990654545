/*
 * Maps the two screen orientations to the integer codes the render SDK receives.
 */
package com.brinovio.lib;

/**
 * 横竖屏取值
 */
public enum BrinovioOrientations {
    RENDER_PPORTRAIT(0),
    RENDER_LANDSCAPE(1);
    private int type;

    BrinovioOrientations(int type) {
        this.type = type;
    }


    int getType() {
        return type;
    }

}
