/*
 * Keeps the player's status, display mode and interaction mode as mutable fields next to an
 * Android Context, exposed through plain getters and setters with no checks; display and
 * interaction modes share one enum, so either setter accepts any of its values.
 */
package com.brinovio.player.utils;

import android.content.Context;

import com.brinovio.player.constant.BrinovioPanoMode;
import com.brinovio.player.constant.BrinovioPanoStatus;

/**
 * 保存播放器的状态
 * 
 * @ClassName: BrinovioStatusHelper
 * 
 */
public class BrinovioStatusHelper {
	private Context context;
	//播放器状态
	private BrinovioPanoStatus panoStatus;
	//全景显示模式
	private BrinovioPanoMode panoDisPlayMode;
	//交互模式
	private BrinovioPanoMode panoInteractiveMode;
	/**
	 * Only the context is set here; status and both modes read null until their setters run.
	 */
	public BrinovioStatusHelper(Context context){
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	public BrinovioPanoStatus getPanoStatus() {
		return panoStatus;
	}

	public void setPanoStatus(BrinovioPanoStatus panoStatus) {
		this.panoStatus = panoStatus;
	}

	public BrinovioPanoMode getPanoDisPlayMode() {
		return panoDisPlayMode;
	}

	public void setPanoDisPlayMode(BrinovioPanoMode panoDisPlayMode) {
		this.panoDisPlayMode = panoDisPlayMode;
	}

	public BrinovioPanoMode getPanoInteractiveMode() {
		return panoInteractiveMode;
	}

	public void setPanoInteractiveMode(BrinovioPanoMode panoInteractiveMode) {
		this.panoInteractiveMode = panoInteractiveMode;
	}

}
