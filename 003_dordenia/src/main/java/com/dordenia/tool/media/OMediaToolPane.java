/*
 * Hosts a media player in a tool pane: the constructor builds the player on the Swing event thread
 * and shows a waiting pane, openTool loads the file later on that thread and then shows the player
 * or an error pane, and closeTool stops playback. If construction fails, editor stays null, and
 * openTool reports that as an init failure.
 */
package com.dordenia.tool.media;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

public class OMediaToolPane extends OBaseToolPane {
    //多媒体播放器
    private OMediaPlayer editor;
    
    public OMediaToolPane() {
		this.setLayout(new BorderLayout());
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				editor = new OMediaPlayer();
			} else {
				// invokeAndWait blocks until editor is set, and its exceptions fall to the catch
				// below.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						editor = new OMediaPlayer();
					}
				});
			}
		} catch (Exception e) {
			//如果多媒体工具初始化失败
			logger.error(adapter.getLocalString("Tool_Init_Fail"),e);
		}
		showWaitingPane();
	}
	
	@Override
	public void openTool(String e_filePath) {
		if(e_filePath==null||e_filePath.equals("")){
			logger.error(adapter.getLocalString("FilePath_NULL"));
			return;
		}
		if(editor==null){
			logger.error(adapter.getLocalString("Tool_Init_Fail"));
			showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
			return;
		}
		this.filePath = e_filePath;
		// The deferred task reads the filePath field when it runs, so a later openTool call made
		// before it runs changes which file loads.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					editor.load(filePath);
					showToolPane(editor);
				} catch (Exception e) {
					// 读文件发生异常
					logger.error(adapter.getLocalString("File_Open_Fail"), e);
					showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
				}
			}
		});
	}
	
	@Override
	public void closeTool() {
		if(editor!=null){
			editor.close();
		}
	}
	
}
