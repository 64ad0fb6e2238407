/*
 * Holds the close hooks for an OBaseFrame: setFrameExecuter links both ways, and the frame's
 * doDefaultCloseAction calls doBeforeClose before its closeEnabled check and doAfterClose at the
 * end, each only while its flag is true. Both flags start true.
 */
package com.dordenia.framework.internalframe;

public abstract class OBaseFrameExecuter {

	/**
	 * 窗体
	 */
	private OBaseFrame frame;
	
	private boolean doBeforeCloseEnabled;
	
	private boolean doAfterCloseEnabled;
	
	public OBaseFrameExecuter(){
		doBeforeCloseEnabled = true;
		doAfterCloseEnabled = true;
	}

	public OBaseFrame getFrame() {
		return frame;
	}

	public void setFrame(OBaseFrame frame) {
		this.frame = frame;
	}
	
	/**
	 * 窗口关闭之前的执行方法 
	 */
	public abstract void doBeforeClose();
	
	/**
	 * 窗口关闭之后的执行方法
	 */
	public abstract void doAfterClose();

	/** Whether the frame may close now (an editor with unsaved changes may refuse). */
	public Boolean canClose() {
		return true;
	}

	public boolean isDoBeforeCloseEnabled() {
		return doBeforeCloseEnabled;
	}

	public void setDoBeforeCloseEnabled(boolean doBeforeCloseEnabled) {
		this.doBeforeCloseEnabled = doBeforeCloseEnabled;
	}

	public boolean isDoAfterCloseEnabled() {
		return doAfterCloseEnabled;
	}

	/**
	 * 设置是否可以在关闭后执行
	 * @param doAfterCloseEnabled
	 */
	public void setDoAfterCloseEnabled(boolean doAfterCloseEnabled) {
		this.doAfterCloseEnabled = doAfterCloseEnabled;
	}
	
}
