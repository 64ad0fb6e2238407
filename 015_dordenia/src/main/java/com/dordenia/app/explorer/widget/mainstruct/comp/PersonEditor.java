/*
 * A contact editor for recipients that exchanges its contents as a list of OContactItem and takes
 * part in the explorer's editor framework. Unlike the name-destination editor, it installs no data
 * loader of its own and leaves the model's display settings as the base class sets them. The
 * constructor subscribes the editor to its own change and focus events and registers it with
 * OISEditorProcessor for explorer events, which destory later removes. Change events raise the
 * dirty flag only after the editor has gained focus, so programmatic loading before that leaves it
 * clean.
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

/**
 * 
 * 收/抄送人
 * 
 */
public class PersonEditor extends OContactEditor implements CommonEditor, OContactEditorChangeListener,
                                                        FocusListener, ExplorerListener, BussinessEditor , IPartStorageEditor {

    /**
     * Raised by contactEditorChanged while focus is true and lowered only by clearDirty, which is
     * how callers tell user edits from loaded data.
     */
    private boolean dirty = false;
    /**
     * Switched on by focusGained and never switched off here, because focusLost does nothing; one
     * focus visit is enough for all later changes to count.
     */
    private boolean focus = false;
    /**
     * 缺省为普通编辑方式
     */
    public PersonEditor() {
        // Both listeners point back at this editor, so the base class's change and focus events
        // feed the dirty and focus fields below.
        super(OContactEditorEditType.EDIT, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X);
        // 上下文联想的核心代码
        addOContactEditorChangeListener(this);
        addFocusListener(this);
        //设置组件状态变化侦听器
        OISEditorProcessor.addExplorerListener(this);
    }
    /**
     * Empty input, meaning null, JSONObject.NULL or a value whose text is "", is ignored rather
     * than clearing the editor. A List replaces all items, and values of any other type are
     * dropped.
     */
    @Override
    public void setValue(Object data) {
        if (data == null || data.toString().isEmpty() || data == JSONObject.NULL) {
            return;
        } else if (data instanceof List) {
            setContactItems((List) data);
            return;
        }
    }
    /**
     * Returns the items currently held by the base editor; the caller receives them as a List of
     * OContactItem typed as Object.
     */
    @Override
    public Object getValue() {
        List<OContactItem> blocks = this.getAllContactItems();
        return blocks;
    }
    @Override
    public boolean isDirty() {
        return dirty;
    }
    @Override
    public void clearDirty() {
        dirty = false;
    }
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }
    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
    }
    @Override
    public void focusLost(FocusEvent e) {
    }
    /**
     * Only event types 0, 1 and 2 that arrive with a non-null parameter map lead to
     * updateInnerBlocks; all other events are ignored.
     */
    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        if (ee.getEventType() == 0 || ee.getEventType() == 1
                || ee.getEventType() == 2) {
            HashMap<String, Object> mapParams = ee.getParams();
            if (mapParams != null) {
                this.updateInnerBlocks();
            }
        }
    }
    /**
     * 组件状态变化后调用，遍历内部的block数据
     */
    public void updateInnerBlocks() {
        List<OContactItem> blocks = this.getAllContactItems();
        if (blocks == null || blocks.isEmpty()) {
            return;
        }
        for (int i = 0; i < blocks.size(); i++) {
            OContactItem obj = blocks.get(i);
        }
    }
    /**
     * Closes the base editor first and then unregisters from OISEditorProcessor, balancing the
     * registration made in the constructor.
     */
    @Override
    public void destory() {
        super.closeEditor();
        OISEditorProcessor.removeExplorerListener(this);
    }
    /**
     * Changes that happen before the first focusGained, for example when setValue loads stored
     * recipients, do not set dirty.
     */
    @Override
    public void contactEditorChanged(OContactEditorChangeEvent e) {
        if (focus) {
            dirty = true;
        }
    }
    /**
     * Inner worker that turns names into contact items away from the Swing event thread; names
     * must be set with setNames before start, because run reads names.length without a null check.
     */
    class ThreadLoadData extends Thread {
        private String[] names;
        @Override
        public void run() {
            // Names that are null or contain only whitespace produce no item, so {"Li", "",
            // "Wang"} gives two items; names are stored as given, without trimming.
            final List<OContactItem> blocks = new ArrayList<OContactItem>();
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && !names[i].trim().isEmpty()) {
                    OContactItem block = new OContactItem();
                    block.setName(names[i]);
                    blocks.add(block);
                }
            }
            // The built list is handed to the event thread, where the items are installed, inner
            // blocks refreshed and the editor repainted, in that order.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setContactItems(blocks);
                    updateInnerBlocks();
                    repaint();
                }
            });
        }
        public String[] getNames() {
            return names;
        }
        /**
         * Has to run before the thread is started; changing the array afterwards races with run.
         */
        public void setNames(String[] names) {
            this.names = names;
        }  
    }
    private String getLegalEmail(List<String> emails) {
        for (int i = 0; i < emails.size(); i++) {
            String email = emails.get(i);
            if (retrieveEmail(email)) {
                return email;
            }
        }
        return null;
    }
    private boolean retrieveEmail(String text) {
        boolean ret = false;
        if (text != null) {
            String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            ret = mat.find();
        }
        return ret;
    }
    
}
