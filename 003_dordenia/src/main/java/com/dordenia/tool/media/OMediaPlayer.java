/*
 * Wraps the native Windows Media Player component so a caller can stop playback with one close
 * call.
 */
package com.dordenia.tool.media;

import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

/**
 * 多媒体
 * 
 */
public class OMediaPlayer extends JWMediaPlayer {
	public OMediaPlayer() {
		super(constrainVisibility());
	}
	
    //关闭
	public void close() {
		this.getWMPControls().stop();
	}
	
}
