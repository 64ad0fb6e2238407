/*
 * Opens information-set editor windows. For OPEN and BATCH it first turns the requested ids into a
 * comma-separated list: any id that already has an editor in OISEditorCache.iseditorCache is
 * dropped and that editor is activated, and a single remaining id may be widened to all sibling
 * records sharing its node and local title. It then builds a container, a model through
 * OISEditorModelFactory and a view, wires them in init() and registers the container under each id
 * in the cache. The same instance then listens to the view: it swaps in a rebuilt view on change
 * events, updates the title or close button, and on close removes cache entries and closes the
 * frame.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Each instance serves one editor: createOISEditor fills the three fields below and
 * fireISEditorChanged later reads and replaces them, so calling createOISEditor again on the same
 * instance overwrites the state that the first view's events act on.
 */
public class OISEditorFactory implements ISEditorListener {
	private Logger log = OriLog.getLogger(getClass());
	/**
	 * Returned to the caller and stored as the cache value for every id this editor shows.
	 */
	private OISEditor viewContainer;
	/**
	 * Replaced by a newly built panel on ISEDITOR_CHANGE and ISEDITOR_SWITCHIS events.
	 */
	private OISEditorPanel view;
	/**
	 * Replaced whenever an event carries an OISEditorPanelModel as its data.
	 */
	private OISEditorPanelModel model;
	/**
	 * In createOISEditor, only OPEN and BATCH go through id filtering and cache registration.
	 */
	public enum OISEditorType{
		FREE_CREATE,WHOLE_CREATE,READONLY,OPEN,IMPORT, IMPORT_SEQUENCE ,MOVE,COPY,EXPORT,
		SHARE,BATCH;
	}
	
	/**
	 * Returns null instead of a window when OPEN or BATCH is requested and every requested id
	 * already has a cached editor; those editors are activated instead. initdata is changed in
	 * place: "isid" is rewritten to the filtered comma-separated string, and "showisid" is set
	 * when exactly one id remains.
	 */
	public OISEditor createOISEditor(OISEditorType editorType,Map<String,Object> initdata){
		if(editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.BATCH)){
			StringBuilder paramIds=new StringBuilder();
			Object isidobj=initdata.get("isid");
			if(isidobj!=null){
				// Example: "a,b,c" with b cached activates b's editor and builds "a,c". The comma
				// is skipped only after the last index, so if c were cached instead the result
				// would be "a,b,", and that trailing comma is stripped below.
				if(isidobj instanceof String){
					String isids=(String)isidobj;
					String[] arrayIds=isids.split(",");
					if(arrayIds!=null && arrayIds.length>0){
						int lenth=arrayIds.length;
						for(int i=0;i<lenth;i++){
							// A value found under an id key is cast to OISEditor, so anything else
							// stored under that key throws ClassCastException.
							JComponent compFromCache = OISEditorCache.iseditorCache.get(arrayIds[i]);
							if(compFromCache!=null){
								OISEditor editor=(OISEditor)compFromCache;
								editor.active();
							}else{
								paramIds.append(arrayIds[i]);
								if(i!=lenth-1){
									paramIds.append(",");
								}
							}
						}
					}
				}else if(isidobj instanceof ArrayList){
					// Each list element may itself hold several comma-separated ids; every kept id
					// is followed by a comma, and the final one is stripped below.
					ArrayList listIds=(ArrayList)isidobj;
					for(int j=0;j<listIds.size();j++){
						String isids=(String)listIds.get(j);
						String[] arrayIds=isids.split(",");
						if(arrayIds!=null && arrayIds.length>0){
							int lenth=arrayIds.length;
							for(int i=0;i<lenth;i++){
								JComponent compFromCache = OISEditorCache.iseditorCache.get(arrayIds[i]);
								if(compFromCache!=null){
									OISEditor editor=(OISEditor)compFromCache;
									editor.active();
								}else{
									paramIds.append(arrayIds[i]);
									paramIds.append(",");
								}
							}
						}
					}
				}
			}
			// Nothing is left to open, so no new window is created.
			if(paramIds.toString().isEmpty()){
				return null;
			}else if(paramIds.toString().endsWith(",")){
				paramIds.deleteCharAt(paramIds.length()-1);
			}
			String[] ids=paramIds.toString().split(",");
			// Only a lone id is widened to its siblings; several ids are opened exactly as given.
			if(ids.length==1){
				initdata.put("showisid",ids[0]);
				// The id is escaped for single quotes before going into the filter, and only the
				// first row returned is examined.
				List<IsView> isviews=OISEditorProcessor.lookISLists("infoid='"+DataStoreUtil.sqlEscapeSingleQuote(ids[0])+"'", "", 0, 0);
				if(isviews!=null && !isviews.isEmpty()){
					IsView isview=isviews.get(0);
					// Both checks run, so when a record has a non-"0" serialno and a non-empty
					// version, addVersion's createdate order replaces the serialno order.
					if(isview.getViewfields().containsKey("serialno") && !isview.get("serialno").toString().equals("0")){
						addSerialno(isview, paramIds);
					}
					if(isview.getViewfields().containsKey("version") && !isview.get("version").toString().isEmpty()){
						addVersion(isview, paramIds);
					}
				}
			}
			// After the sibling helpers the string can end with a comma; String.split drops
			// trailing empty strings, so the later splits produce no empty id.
			initdata.put("isid", paramIds.toString());
		}
		
		// The view is built from the model, so this order is required, and init() needs all three
		// objects in place.
		viewContainer=OISEditorViewContainerFactory.getInstance().createISEditorContainer(editorType);
		OISEditorModelFactory modelFactory=new OISEditorModelFactory();
		model=modelFactory.createISEditorModel(editorType, initdata);
		view=OISEditorViewFactory.getInstance().createOISEditorView(editorType, model);
		
		init();
		if(editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.BATCH)){
			Object isidobj=initdata.get("isid");
			if(isidobj!=null){
				// This cast holds because the block above always stores a String under "isid" for
				// these types.
				String isids=(String)isidobj;
				String[] arrayIds=isids.split(",");
				if(arrayIds!=null && arrayIds.length>0){
					int lenth=arrayIds.length;
					for(int i=0;i<lenth;i++){
						OISEditorCache.iseditorCache.put(arrayIds[i], viewContainer);
					}
				}
			}
			// The model can list ids beyond "isid"; they are registered too, but an existing entry
			// is left pointing at its own window.
			List<String> listIsid = model.getListIsid();
			for (int i = 0; i < listIsid.size(); i++) {
	            if (!OISEditorCache.iseditorCache.containsKey(listIsid.get(i))) {
	            	OISEditorCache.iseditorCache.put(listIsid.get(i), viewContainer);
	            }
			}
		}
		return viewContainer;
	}
	
	/**
	 * Registers this factory as the view's listener so view events reach fireISEditorChanged. It
	 * runs again after every view swap, which is why the swap code keeps factory listeners off the
	 * new view.
	 */
	private void init(){
		viewContainer.setView(view);
		view.addISEditorListener(this);
		viewContainer.setWorkPane(view);
		viewContainer.revalidate();
		viewContainer.repaint();
		viewContainer.setTitle(view.getParentModel().getFrameTitle());
	}

	/**
	 * Replaces the id list with every non-deleted record whose nodeidlist contains the bracketed
	 * nodeid and whose localtitle matches, in serialno order. With only one row or none, paramIds
	 * is left unchanged.
	 */
	private void addSerialno(IsView isview,StringBuilder paramIds){
		String sql="nodeidlist like '%["+DataStoreUtil.sqlEscapeSingleQuote(isview.get("nodeid").toString())+"]%' and localtitle='"
				+DataStoreUtil.sqlEscapeSingleQuote(isview.get("localtitle").toString())
				+"' and deleteflag=0 order by serialno asc";
		List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
		if(lookISLists!=null && lookISLists.size()>1){
			paramIds.delete(0, paramIds.length());
			for(int i=0;i<lookISLists.size();i++){
				String id = lookISLists.get(i).getId();
				// Wrapping in commas matches whole ids only: with paramIds "11," the test for "1"
				// looks for ",1," in ",11," and fails. Ids already open in another editor are left
				// out.
				if (("," + paramIds.toString()).contains("," + id + ",") || OISEditorCache.iseditorCache.containsKey(id)) {
					// skip
				} else {
					paramIds.append(id).append(",");
				}
			}
		}
	}
	
	/**
	 * Same query and filtering as addSerialno, but ordered by createdate.
	 */
	private void addVersion(IsView isview,StringBuilder paramIds){
		String sql="nodeidlist like '%["+DataStoreUtil.sqlEscapeSingleQuote(isview.get("nodeid").toString())+"]%' and localtitle='"
				+DataStoreUtil.sqlEscapeSingleQuote(isview.get("localtitle").toString())
				+"' and deleteflag=0 order by createdate asc";
		List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
		if(lookISLists!=null && lookISLists.size()>1){
			paramIds.delete(0, paramIds.length());
			for(int i=0;i<lookISLists.size();i++){
				String id = lookISLists.get(i).getId();
                if (("," + paramIds.toString()).contains("," + id + ",") || OISEditorCache.iseditorCache.containsKey(id)) {
                	//skip
                } else {
                	paramIds.append(id).append(",");
                }
			}
		}
	}
	
	
	/**
	 * Dispatches on the event type number. The data is adopted as the new model first when it is
	 * an OISEditorPanelModel, so every branch works on the newest model.
	 */
	@SuppressWarnings("unchecked")
	public void fireISEditorChanged(ISEditorEvent editorEvent) {
		Object data=editorEvent.getData();
		if(data!=null && data instanceof OISEditorPanelModel){
			this.model=(OISEditorPanelModel)data;
		}
		// data.toString() is sent as the path, so a type 5 event needs non-null data; only
		// FREE_CREATE editors also start the explorer application and pass it this window.
		if (editorEvent.getType() == 5) {
			if (this.model.getEditorType().equals(OISEditorType.FREE_CREATE)) {
				notifyExplorerApp(data.toString(), true);
			} else {
				notifyExplorerApp(data.toString(), false);
			}
		} else if(editorEvent.getType()==ISEditorEvent.ISEDITOR_CHANGE){
			// Maps the model's current isid to this window, then rebuilds the view from the same
			// model.
			log.info("execute ISEditorEvent.ISEDITOR_CHANGE");
			if(model.getIsid()!=null){
				OISEditorCache.iseditorCache.put(model.getIsid(), viewContainer);
			}
			OISEditorType editortype = model.getEditorType();
			// Listeners are copied from the old view to the new one, except factories, so that
			// this factory is registered only through init().
			List<ISEditorListener> editorListeners = view.getEditorListeners();
			view=OISEditorViewFactory.getInstance().createOISEditorView(editortype,model);
			if (editorListeners != null && !editorListeners.isEmpty()) {
				for (ISEditorListener listener : editorListeners) {
					if(listener instanceof OISEditorFactory){
						view.removeISEditorListener(listener);
					}else{
						view.addISEditorListener(listener);
					}
				}
			}
			
			//将切换的数据传给ImagePanel等View对象
			viewContainer.getWorkpane().removeAll();
			init();
			viewContainer.setTitle(model.getFrameTitle());
			viewContainer.revalidate();
			log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_CHANGE");
			view.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getSwitchPath()));
			log.info("completed ISEditorEvent.ISEDITOR_CHANGE");
		}else if(editorEvent.getType()==ISEditorEvent.ISEDITOR_SWITCHIS){
			// Same rebuild as ISEDITOR_CHANGE, without touching the cache.
			log.info("execute ISEditorEvent.ISEDITOR_SWITCHIS");
			OISEditorType editortype = model.getEditorType();
			List<ISEditorListener> editorListeners = view.getEditorListeners();
			view=OISEditorViewFactory.getInstance().createOISEditorView(editortype,model);
			if (editorListeners != null && !editorListeners.isEmpty()) {
				for (ISEditorListener listener : editorListeners) {
					if(listener instanceof OISEditorFactory){
						view.removeISEditorListener(listener);
					}else{
						view.addISEditorListener(listener);
					}
				}
			}
			viewContainer.getWorkpane().removeAll();
			init();
			viewContainer.setTitle(model.getFrameTitle());
			viewContainer.revalidate();
			log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_SWITCHIS");
			view.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getSwitchPath()));
			log.info("completed ISEditorEvent.ISEDITOR_SWITCHIS");
		}else if(editorEvent.getType()==3){
			// Type 3 closes the editor. Cache entries are removed before the null check, so they
			// are cleared even when there is no window.
			log.info("Close OISEditor,EditorType:"+model.getEditorType());
			if(model.getEditorType().equals(OISEditorType.OPEN) || model.getEditorType().equals(OISEditorType.BATCH)){
				List<String> listIsid = model.getListIsid();
				if (listIsid != null) {
					for (int i = 0; i < listIsid.size(); i++) {
						OISEditorCache.iseditorCache.remove(listIsid.get(i));
					}
				}
				OISEditorCache.iseditorCache.remove(model.getIsid());
			}
			if (model.getEditorType().equals(OISEditorType.READONLY)) {
				String unstructFilePath = model.getUnstructFilePath();
				OISEditorCache.removeCompFromCache(unstructFilePath);
			}
			if(viewContainer==null){
				return;
			}
			viewContainer.setCloseEnabled(true);
			// Closing is enabled and the frame's before-close step is turned off just before
			// close(); the container is then dropped from OISEditorContainerManager.
			viewContainer.getFrameExecuter().setDoBeforeCloseEnabled(false);
			viewContainer.getFrameExecuter().getFrame().close();
			OISEditorContainerManager.getInstance().removeContainer(model.getEditorType(),viewContainer);
			log.info("Close OISEditor Completed");
		}else if(editorEvent.getType()==4){
			// Type 4 refreshes the title from the current model.
			viewContainer.setTitle(model.getFrameTitle());
		}else if(editorEvent.getType()==-7){
			// Types -7 and 7 disable and enable the close button.
			viewContainer.setCloseButtonEnabled(false);
		}else if(editorEvent.getType()==7){
			viewContainer.setCloseButtonEnabled(true);
		}else if(editorEvent.getType()==-1){
			// Type -1 maps further ids, given as one String or a List, to this window; other data
			// types are ignored.
			if(data==null){
				return;
			}
			if(data instanceof String){
				String isid=(String)data;
				OISEditorCache.iseditorCache.put(isid, viewContainer);
			}else if(data instanceof List){
				List <String> isids=(List<String>)data;
				for(int i=0;i<isids.size();i++){
					OISEditorCache.iseditorCache.put(isids.get(i), viewContainer);
				}
			}
		}
	}

	/**
	 * Always sends perceptAction to the explorer with the path. With withAction, the message also
	 * carries actiontype "free_create" and this window under "data", and the explorer application
	 * is started with argument false first.
	 */
	private void notifyExplorerApp(String percpath, boolean withAction) {
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("percpath", percpath);
		if (withAction) {
			msg.put("actiontype", OISEditorType.FREE_CREATE.toString().toLowerCase());
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("window", viewContainer);
			msg.put("data", data);
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
		}
		log.info("execAction:OriExplorer perceptAction " + percpath);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
	}
	
	/**
	 * Clears the references to container, view and model when the factory is collected; any
	 * failure is logged.
	 */
	@Override
	protected void finalize(){
		try {
			super.finalize();
			viewContainer = null;
			view = null;
			model = null;
		} catch (Throwable ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * After a change or switch event this is no longer the view built in createOISEditor.
	 */
	public OISEditorPanel getOISEditorView(){
		return this.view;
	}
}
