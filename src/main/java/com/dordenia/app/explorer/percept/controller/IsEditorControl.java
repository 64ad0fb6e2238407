/*
 * On an editor close event, deletes every temporary file the explorer model lists and empties that
 * list. Other event types are ignored.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class IsEditorControl implements ISEditorListener{
	
	private PerceptFrame frame;
	private ExplorerModel model;
	
	protected static Logger log = OriLog.getLogger(IsEditorControl.class);
	
	public IsEditorControl(PerceptFrame frame){
		this.frame = frame;
		model = frame.getModel();
	}

	@Override
	public void fireISEditorChanged(ISEditorEvent isee) {
		if(isee.getType() == ISEditorEvent.ISEDITOR_CLOSE){
			List<File> tempFiles = model.getTempFiles();
			Iterator<File> it = tempFiles.iterator();
			while(it.hasNext()){
				File file = it.next();
				file.delete();
			}
			// The list is cleared whether or not each File.delete succeeded.
			tempFiles.clear();
		}
	}
}
