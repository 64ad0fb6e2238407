/*
 * Editor for contact names that turns typed or loaded names into contact blocks and returns the
 * blocks' texts joined by commas. setValue splits the input on several separators, shows a loading
 * caption and starts a ThreadLoadData, which looks up email contacts per name off the event thread
 * and hands the result back with SwingUtilities.invokeLater. The volatile loadThread field holds
 * the most recent loader, so results from an older, slower loader are dropped. The constructor
 * registers the editor as a global explorer listener so its blocks refresh on info-snippet create,
 * update or delete events; destory removes that registration.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.ObjDocumentEvent;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchDropdownEditor extends OSearchDropdown implements CommonEditor, SearchDropdownClickListener, DocumentListener, FocusListener, ExplorerListener, BussinessEditor {
    
    private boolean dirty = false;
    /**
     * Set on the first focus gain and never reset, so edits count as dirty only after the user has
     * focused the field once.
     */
    private boolean focus = false;
    /**
     * Volatile because it is written by whichever thread calls setValue and compared on the event
     * thread when a loader finishes.
     */
    private volatile ThreadLoadData loadThread;

    public SearchDropdownEditor(){
        this.getModel().setISUsedInPips(true);
        ContactDataLoader dataLoader = new ContactDataLoader();
        setDataLoader(dataLoader);
        addSearchDropdownClickListener(this);
        addDocumentListener(this);
        addFocusListener(this);
        // Registration is held by OISEditorProcessor, so the editor stays registered until destory
        // is called.
        OISEditorProcessor.addExplorerListener(this);
    }
    
    public void setValue(Object data) {
        if (data == null || data.toString().isEmpty() || data == JSONObject.NULL) {
            return;
        }
        // Separators are the ASCII comma, fullwidth comma, ASCII semicolon, fullwidth semicolon
        // and ideographic full stop; for example "Ann,Bob；Cy" yields Ann, Bob and Cy, and empty
        // parts from adjacent separators are skipped by the loader.
        String[] names = data.toString().split("," + "|，" + "|;" + "|；" + "|。");
        if (names != null && names.length > 0) {
            setCaption(UIAdapterUtil.getInstance().getLocalString("ISEditor_SearchDropdownEditor_Loading"));
        }
        // Each call starts a new thread; earlier threads still finish their lookups, but the stale
        // check in run discards their results.
        ThreadLoadData thread = new ThreadLoadData();
        loadThread = thread;
        thread.setName("SearchDropdownEditor_Loading_Thread");
        thread.setNames(names);
        thread.start();
    }

    /**
     * Skips blank block texts, so blocks "Ann", " " and "Bob" give "Ann,Bob".
     */
    public Object getValue() {
        StringBuilder ret = new StringBuilder();
        List<OInnerBlock> blocks = this.getAllBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            String text = blocks.get(i).getText();
            if(text == null || text.trim().isEmpty())
                continue;
            if (ret.length() > 0) {
                ret.append(",");
            }
            ret.append(text);
        }
        return ret.toString();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public void addLayoutTplListener(Object listener, String eventType) {
    }
    
    public void searchDropdownClick(SearchDropdownClickEvent e) {
    }

     public void insertUpdate(DocumentEvent e) {
        ObjDocumentEvent ode = (ObjDocumentEvent)e;
        
        if(ode.getXtype() == 1){
            List<OInnerBlock> blocks = getAllBlocks();
            if(blocks == null || blocks.isEmpty()){
                setCaption("");
            }
        }
        
        // Text inserted while loading, before the user has ever focused the field, leaves dirty
        // unchanged.
        if(focus){
            dirty = true;
        }
    }

     public void removeUpdate(DocumentEvent e) {
     }

     public void changedUpdate(DocumentEvent e) {
     }

     public void focusGained(FocusEvent e) {
        focus = true;
     }

     public void focusLost(FocusEvent e) {
     }

     /**
      * Only the three info-snippet events trigger a refresh, and only when the event carries a
      * params map.
      */
     public void explorerStateChanged(ExplorerEvent ee) {
         if (ee.getEventType() == ExplorerEvent.INFOSNIPPET_CREATE
                 || ee.getEventType() == ExplorerEvent.INFOSNIPPET_UPDATE
                 || ee.getEventType() == ExplorerEvent.INFOSNIPPET_DELETE) {
             HashMap<String, Object> mapParams = ee.getParams();
             if (mapParams != null) {
                 updateInnerBlocks();
             }
         }
     }

     /**
      * Asks the dropdown's component to refresh the contact data of each block; also run after a
      * load completes.
      */
     public void updateInnerBlocks() {
         List<OInnerBlock> blocks = this.getAllBlocks();
         if (blocks == null || blocks.isEmpty()) {
             return;
         }
         OInnerBlock obj;
         for (int i = 0; i < blocks.size(); i++) {
             obj = blocks.get(i);
             this.getOsdc().updateContact(obj);
         }
     }
    public void destory(){
        OISEditorProcessor.removeExplorerListener(this);
    }

    /**
     * names must be set through setNames before start; run does its lookups on this thread and
     * touches Swing state only inside the invokeLater task.
     */
    class ThreadLoadData extends Thread{
        
        private String[] names;
        
        @Override
        public void run() {
            final List<ContactItem> blocks = new ArrayList<ContactItem>();
            for (int i = 0; i < names.length; i++) {
                if(names[i] == null || names[i].trim().isEmpty())
                    continue;
                ContactItem block = new ContactItem();
                block.setName(names[i]);
                // The block's anchor becomes the first email that passes the address pattern, and
                // falls back to the raw name when there are no emails or none pass.
                List<String> emails = OISEditorProcessor.getContactsByName(names[i], ChannelType.EMAIL);
                if (emails != null && (!emails.isEmpty())) {
                    String legalEmail = getLegalEmail(emails);
                    if (legalEmail != null) {
                        block.setChlanchor(legalEmail);
                    } else {
                        block.setChlanchor(names[i]);
                    }
                } else {
                    block.setChlanchor(names[i]);
                }
                blocks.add(block);
            }
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    // Drops the result when a newer setValue has replaced loadThread in the
                    // meantime.
                    if (loadThread != ThreadLoadData.this) {
                        return;
                    }
                    setInContactItems(blocks);
                    updateInnerBlocks();
                    SearchDropdownEditor.this.repaint();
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
        /**
         * Returns the first email in list order that matches the pattern, or null when none does.
         */
        private String getLegalEmail( List<String> emails ){
        for (int i = 0; i < emails.size(); i++) {
            String email = emails.get(i);
            if(retrieveEmail(email))
                return email;
        }
        return null;
    }
    private boolean retrieveEmail( final String text ) {
        boolean ret = false;
        if (text != null) {
            String check =
            "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            ret = mat.find();
        }
        return ret;
    }

}
