/*
 * Player states; the enum itself imposes no order or allowed transitions between them.
 */
package com.brinovio.player.constant;

/**
 * 全景播放器的状态
 * 
 * @ClassName: BrinovioPanoStatus
 * 
 */
public enum BrinovioPanoStatus {
	IDLE,
	PREPARED,
	BUFFERING,
	PLAYING,
	PAUSED_BY_USER,
	PAUSED,

	STOPPED,

	COMPLETE,

	ERROR
}
