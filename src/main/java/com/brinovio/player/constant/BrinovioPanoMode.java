/*
 * Display and interaction modes share this enum; no value is tied to either.
 */
package com.brinovio.player.constant;

/**
 * 全景显示模式和交互模式
 * 
 * @ClassName: BrinovioPanoMode
 * 
 */
public enum BrinovioPanoMode {
	MOTION,
	TOUCH,
	SINGLE_SCREEN,
	DUAL_SCREEN
}
