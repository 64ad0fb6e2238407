/*
 * Edits a list of OContactItem entries in a horizontally scrolling name editor and fits it to the
 * shared editor contract. Dirty tracking uses three flags: contactEditorChanged sets dirty only
 * when the user has focused the editor and setValue is not in the middle of loading items. The
 * constructor registers the editor with OISEditorProcessor for explorer events, and destory
 * removes that registration, so destory must run when the editor is discarded. Email defaulting is
 * switched on in the model, and private helpers pick out the first address that matches an email
 * pattern.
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
import com.dordenia.app.explorer.widget.iseditor.util.PersonDestnameDataLoader;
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
 * description：人员编辑器
 */
public class PersonDestnameEditor extends OContactEditor implements CommonEditor, OContactEditorChangeListener, FocusListener, ExplorerListener, BussinessEditor , IPartStorageEditor{
    // 脏值
    private boolean dirty = false;
    // 焦点
    private boolean focus = false;
    // 是否完成装载
    private boolean finish = false;

    public PersonDestnameEditor() {
        super(OContactEditorEditType.EDIT, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X);
        // 添加事件监听
        addOContactEditorChangeListener(this);
        addFocusListener(this);
        // 设置数据加载器
        PersonDestnameDataLoader dataloader = new PersonDestnameDataLoader();
        setDataLoaderDefault(dataloader);
        // 添加事件监听
        OISEditorProcessor.addExplorerListener(this);
        // 设置邮箱默认展示
        getModel().setEmailDefalutShow(true);
    }

    @Override
    public void setValue(Object data) {
        // finish stays false while items are set, so change events raised by the load do not mark
        // the editor dirty. Null or empty values clear the items; other values that are not a List
        // are ignored and the current items are kept.
        finish = false;
        if (data != null && !data.toString().isEmpty() && data != JSONObject.NULL) {
            if(data instanceof List){
                setContactItems((List<OContactItem>) data);
            }
        } else {
            setContactItems(new ArrayList<OContactItem>());
        }
        finish = true;
    }


    @Override
    public Object getValue() {
        // Returns the contact item list that getAllContactItems gives back; no copy is made here.
        List<OContactItem> blocks = getAllContactItems();
        return blocks;
    }


    @Override
    public boolean isDirty() {
        return dirty;
    }


    @Override
    public void clearDirty() {
        // Unlike PasswordFieldEditor, focus is not reset, so after a save a later change made
        // while focus is set marks the editor dirty again.
        dirty = false;
    }


    @Override
    public void addLayoutTplListener(Object listener, String eventType) {

    }


    @Override
    public void focusGained(FocusEvent e) {
        // Nothing clears focus on focus loss, so it stays true until the editor is recreated.
        focus = true;
    }


    @Override
    public void focusLost(FocusEvent e) {

    }


    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Only event types 0, 1 and 2 that carry a parameter map lead to updateInnerBlocks; all
        // other explorer events are ignored.
        if (ee.getEventType() == 0 || ee.getEventType() == 1 || ee.getEventType() == 2) {
            HashMap<String, Object> mapParams = ee.getParams();
            if (mapParams != null) {
                updateInnerBlocks();
            }
        }
    }

    /**
     *更新数据
     */
    public void updateInnerBlocks() {
        List<OContactItem> blocks = getAllContactItems();
        if (blocks != null && !blocks.isEmpty()) {
            for (int i = 0; i < blocks.size(); i++) {
                OContactItem item = blocks.get(i);
            }
        }
    }

    /**
     * 关闭编辑器
     */
    @Override
    public void destory() {
        super.closeEditor();
        OISEditorProcessor.removeExplorerListener(this);
    }

    /**
     * 编辑器的内容改变会执行该方法
     *
     * @param e
     */
    public void contactEditorChanged(OContactEditorChangeEvent e) {
        // Both flags are needed: focus excludes values loaded before the user touched the editor,
        // and finish excludes change events fired by setContactItems inside setValue.
        if (focus) {
            if (finish) {
                dirty = true;
            }
        }
    }


    @SuppressWarnings("unused")
    class ThreadLoadData extends Thread {
        private String[] names;

        /**
         * setNames must be called with a non-null array before the thread starts; null and blank
         * names are skipped, so the names {"Ann", " ", null} produce one item.
         */
        public void run() {
            final List<OContactItem> blocks = new ArrayList<OContactItem>();
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && !names[i].trim().isEmpty()) {
                    OContactItem block = new OContactItem();
                    block.setName(names[i]);
                    blocks.add(block);
                }
            }
            // The items are built on the worker thread, but setContactItems and repaint are handed
            // to the Swing event thread because they change the component.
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

        public void setNames(String[] names) {
            this.names = names;
        }
    }

    /**
     * Returns the first address that retrieveEmail accepts, or null when none matches or the list
     * is empty.
     */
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
        if (text == null) {
            return ret;
        }
        String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
        Pattern pat = Pattern.compile(check);
        Matcher mat = null;
        mat = pat.matcher(text);
        // find on a pattern anchored with ^ and $ succeeds only when the whole text matches.
        boolean r1 = mat.find();
        ret = r1;

        return ret;
    }



}
