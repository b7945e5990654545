package com.brinovio.lib;

/**
 * 播放器枚举模式
 * RENDERBALL              球模式
 * RENDERSMALLPLANET       小行星
 * RENDERWIDESCREEN        普通平面模式
 * RENDERVR                VR模式
 * RENDERBALLTWOSCREEN     两分屏模式
 * RENDERBALLFOURSCREEN    四分屏模式
 * RENDERBALLTHREESCREEN   三分屏模式
 */
public enum BrinovioPlayerType {

    /**
     * The numeric codes are what the renderer receives through getType. Code 4 is skipped, so the
     * values are not ordinals and must not be renumbered.
     */
    RENDERBALL(0),
    RENDERSMALLPLANET(1),
    RENDERWIDESCREEN(2),
    RENDERVR(3),
    RENDERBALLTWOSCREEN(5),
    RENDERBALLFOURSCREEN(6),
    RENDERBALLTHREESCREEN(7);

    private int type;

    BrinovioPlayerType(int type) {
        this.type = type;
    }

    int getType() {
        return type;
    }
}
