/*
 * Builds the panel model for an editor type. transferInitdata first copies known keys from
 * initdata into fields, and createISEditorModel then picks the model class for the type and passes
 * it those values along with the map itself. OPEN and BATCH both get OISEditorBatchModel.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel.FrameState;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;

import java.util.Map;

/**
 * The fields keep values from the last transferInitdata call; a key absent from initdata leaves
 * the earlier value, or the default on a fresh instance (null, or 0 for the sizes).
 */
public class OISEditorModelFactory {
	private OISEditorPanelModel model; 
	private String percPath;
	private String isid;
	private String tpid;
	private String fileType;
	private String localtitle;
	private int widthWorkPanel;
	private int heightWorkPanel;
	private FrameState frameState;
	private UnstruData unstrucData;
	//create model according the editor type
	public OISEditorPanelModel createISEditorModel(OISEditorType editorType,Map<String,Object>initdata){
		// Must run first, because every constructor call below reads the fields it sets.
		transferInitdata(initdata);
		if(OISEditorType.WHOLE_CREATE.equals(editorType)){
			model=new OISEditorWholeModel(editorType,initdata);
			// Only the whole-create model receives the unstructured data and frame state, and only
			// when initdata supplied them.
			if(unstrucData!=null){
				model.setUnstructData(unstrucData);
			}
			if(frameState!=null){
				model.setFrameState(frameState);
			}
		}else if(OISEditorType.FREE_CREATE.equals(editorType)){
			model=new OISEditorFreeModel(editorType,initdata,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.READONLY.equals(editorType)){
			model=new OISEditorReadOnlyModel(editorType,initdata,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.OPEN.equals(editorType)){
			model=new OISEditorBatchModel(editorType,initdata);
		}else if(OISEditorType.IMPORT.equals(editorType)){
			model=new OISEditorImportModel(editorType,initdata,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.EXPORT.equals(editorType)){
			model=new OISEditorExportModel(editorType,initdata,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.MOVE.equals(editorType)){
			model=new OISEditorMoveModel(editorType,initdata,percPath,isid,localtitle,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.COPY.equals(editorType)){
			model=new OISEditorCopyModel(editorType,initdata,isid,percPath,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.SHARE.equals(editorType)){
			model=new OISEditorShareModel(editorType,initdata,widthWorkPanel,heightWorkPanel);
		}else if(OISEditorType.BATCH.equals(editorType)){
			model=new OISEditorBatchModel(editorType,initdata);
		}
		// IMPORT_SEQUENCE and a null type match no branch, so for them a fresh factory returns
		// null.
		return model;
	}
	
	/**
	 * Each present value is cast to its expected type, so a value of another type, such as a Long
	 * under "workwidth", throws ClassCastException.
	 */
	private void transferInitdata(Map<String,Object>initdata){
		Object percpath=initdata.get("percpath");
		if(percpath!=null){
			percPath=(String)percpath;
		}
		Object filetype=initdata.get("filetype");
		if(filetype!=null){
			fileType=(String)filetype;
		}
		Object topicname=initdata.get("localtitle");
		if(topicname!=null){
			localtitle=(String)topicname;
		}
		// Only the comma-separated form is kept; a list of ids is read by the models themselves.
		Object infoid=initdata.get("isid");
		if(infoid instanceof String){
			isid=(String)infoid;
		}
		Object widthwork=initdata.get("workwidth");
		if(widthwork!=null){
			widthWorkPanel=(Integer)widthwork;
		}
		Object heightwork=initdata.get("workheight");
		if(heightwork!=null){
			heightWorkPanel=(Integer)heightwork;
		}
		Object unstrucdata=initdata.get("unstrucdata");
		if(unstrucdata!=null){
			unstrucData=(UnstruData)unstrucdata;
		}
		Object framestate=initdata.get("framestate");
		if(framestate!=null){
			frameState=(FrameState)framestate;
		}
	}
}
