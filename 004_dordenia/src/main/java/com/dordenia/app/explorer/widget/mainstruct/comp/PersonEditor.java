/*
 * Edits a list of contact items, shown by name in a horizontally scrolling contact editor, and
 * reports whether the user changed them. The constructor registers the editor for its own change
 * events, for focus events and for explorer events. setValue loads items with the finish flag
 * lowered, so change events raised during loading never mark the editor dirty. Dirty is set only
 * after focus was gained and loading is done, and only clearDirty resets it. destory closes the
 * editor and unregisters the explorer listener.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class PersonEditor extends OContactEditor implements CommonEditor , OContactEditorChangeListener , FocusListener , ExplorerListener , BussinessEditor , IPartStorageEditor{

	/**
	 * Set by contactEditorChanged and reset only by clearDirty.
	 */
	private boolean dirty = false ;
	private boolean focus = false ;
	/**
	 * False only while setValue is loading, so change events fired by setContactItems are not
	 * counted as user edits.
	 */
	private boolean finish = false ;
	
	public PersonEditor() {
		super(OContactEditorEditType.EDIT, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X)  ;
		 this.addOContactEditorChangeListener(this);
		 this.addFocusListener(this);
		 OISEditorProcessor.addExplorerListener(this);
	}
	
	
	@Override
	public void setValue(Object data) {
		this.finish = false ;
		// Null, an empty string form or JSONObject.NULL leave the current items unchanged.
		if(data==null || data.toString().isEmpty() ||  data==JSONObject.NULL){
			this.finish = true ;
			return ;
		}else if(data instanceof List){
			this.setContactItems((List)data);
		}
		this.finish = true ;
		return ;
	}

	@Override
	public Object getValue() {
		List<OContactItem>blocks = this.getAllContactItems() ;
		return blocks ;	
	}

	@Override
	public boolean isDirty() {
		return this.dirty ;
	}

	@Override
	public void clearDirty() {
		this.dirty = false ;
	}
	
	@Override
	public void addLayoutTplListener(Object el, String property) {}

	@Override
	public void focusGained(FocusEvent e) {
		focus = true ;
	}

	@Override
	public void focusLost(FocusEvent e) {}


	public void explorerStateChanged(ExplorerEvent ee) {
		// Only event types 0, 1 and 2 that carry params trigger updateInnerBlocks; every other
		// event is ignored.
		if(ee.getEventType()==0 || ee.getEventType() == 1 || ee.getEventType() == 2){
			HashMap<String, Object> mapParams = ee.getParams() ;
			if(mapParams!=null){
				this.updateInnerBlocks();
			}			
		}
	}

	@SuppressWarnings("unused")
	public void updateInnerBlocks() {
		List<OContactItem>blocks = this.getAllContactItems() ;			
		if(blocks==null || blocks.isEmpty()){return ;}
		for(int i = 0 ; i < blocks.size() ; i++){
			OContactItem item = blocks.get(i) ;
		}
	}
	

	@Override
	public void destory() {
		super.closeEditor(); 
		// Removes this editor from the static listener list, so explorer events stop reaching it
		// once it is closed.
		OISEditorProcessor.removeExplorerListener(this);
	}

	
	/**
	 * setNames must be called before start, because run reads names.length.
	 */
	class ThreadLoadData extends Thread{
		
		private String [] names ;
		
		public void run(){
			
			final List<OContactItem> blocks = new ArrayList<OContactItem>() ;
			for(int i = 0 ; i < names.length ; i ++){
				
				// Null or blank names are skipped: {"Ann", " ", null} yields one item.
				if(names[i]==null || names[i].trim().isEmpty()){
					continue ;
				}
				
				OContactItem block = new OContactItem() ;
				block.setName(names[i]);
				blocks.add(block) ;
			}
	
		   // The component is updated on the Swing event dispatch thread, not on this worker
		   // thread.
		   SwingUtilities.invokeLater(new Runnable() {	
		      @Override
		      public void run() {
		    	  setContactItems(blocks) ;
		    	  updateInnerBlocks(); 
		    	  repaint() ;
		      }
		   });
		}

		public String[] getNames() {
			return names;
		}

		public void setNames(String[] names) {
			this.names = names;
		}
	}
	
	
	@Override
	public void contactEditorChanged(OContactEditorChangeEvent e) {
		// Both flags are needed: a change before focus or during setValue is ignored.
		if(this.focus && this.finish){
			this.dirty = true ;
		}
	}
	
	/**
	 * Returns the first address that passes retrieveEmail, or null if none passes or the list is
	 * empty.
	 */
	private String getLegalEmail(List<String>emails){
		for(int i = 0 ; i < emails.size() ; i++){
			String email = emails.get(i) ;
			if(this.retrieveEmail(email)){
				return email ;
			}
		}
		return null ;		
	}
		
	private boolean retrieveEmail(String text){
		boolean ret = false ;
		if(text!=null){
			String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$" ;
			Pattern pat = Pattern.compile(check) ;
			Matcher mat = pat.matcher(text) ;
			boolean r1 = mat.find() ;
			ret = r1 ;
		}
		return ret ;
	}
	

}
