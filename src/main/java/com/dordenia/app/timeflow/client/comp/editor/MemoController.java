/*
 * Controls a table-layout form. Property, block-selection, input and key-release callbacks are
 * handed to `ReflectUtil.invokeMethod`, together with the event, its source component, the td map
 * and the callback name. `setView` must supply these maps before any event arrives. The
 * association-word feature queries a service on a `SwingWorker` for words matching a text field's
 * content. It shows up to ten of them in a popup under the field. Arrow keys, Enter or a popup
 * click put the chosen word into the field and mark the nearest dirty-tracking ancestor as
 * changed.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

public class MemoController implements ILayoutTplListener, java.beans.PropertyChangeListener , BlockSelectionListener,
        OInputChangeListener, KeyListener, ChoiceSelectionListener{
    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;
    private Tabletpl tabletpl;
    private MainContentModel model;

    private OTextPopupMenu popupMenu;
    private OTextField textField;
    private String annoType;

    /**
     * Holds only the newest lookup, so each new input cancels the one still running.
     */
    private SwingWorker sw;

    public void initCompProperties() {


    }

    /**
     * Stores the caller's maps by reference; `tdMap` is read by every forwarded callback and
     * `compMap` by `diaryDateChanged`.
     */
    public void setView(Tabletpl tabletpl, Table table, final HashMap<String, Td> tdMap, 
    		final HashMap<String, Cell> cellMap, final HashMap<String, JComponent> compMap) {
        this.tabletpl = tabletpl;
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }

    public void setModel(MainContentModel model) {
        this.model = model;
    }

    public void propertyChange(PropertyChangeEvent evt) {

        // The source is cast without a type check, so an event from a non-`JComponent` throws
        // here.
        ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent)evt.getSource(), tdMap, "propertyChange");

    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent)bse.getSource(), tdMap, "blockSelectChange");
    }

    @Override
    public void inputChanged(final OInputChangeEvent e) {
        // Events without a `JComponent` source are dropped rather than forwarded.
        if(e != null && e.getSource() != null && e.getSource() instanceof JComponent) {
            ReflectUtil.invokeMethod(this, OInputChangeEvent.class, e, (JComponent) e.getSource(), tdMap, "inputChanged");
        }else {
            return;
        }

    }

    /**
     * `textField` is kept in a field because the worker's `done`, the key handler and the popup
     * click all write to this same field later.
     */
    public void showAssociateWords(final OInputChangeEvent e){
        textField = (OTextField)e.getSource();
        annoType = "";
        // Skips the lookup while `InputMethodUtils` reports that an input method is committing
        // text into the document.
        if (InputMethodUtils.isFromInputMethod() && InputMethodUtils.isCommitting(textField, e.getDoc())) {
            return;
        }

        if(sw != null) {
            // `cancel(true)` may interrupt the old worker; its `done` then sees `isCancelled` and
            // leaves the popup alone.
            sw.cancel(true);
        }

        sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                List<AssociationWord> wordList = null;

                try {
                    JSONObject Info = new JSONObject();
                    // The query sends the field's current text and asks for the first page of ten
                    // results.
                    Info.put("val", textField.getText());

                    int type = 1;

                    Info.put("name", annoType);
                    Info.put("type", type);
                    Info.put("pageNumber", 0);
                    Info.put("nPerPage", 10);

                    JSONArray execute = (JSONArray) Service.execute("OriTimeFlowService.fetchAssociateWords", Info, true);
                    wordList = execute.getList();
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    wordList = null;
                }

                return wordList;
            }

            @Override
            protected void done() {
                try {
                    if (isCancelled()) {
                        return;
                    }

                    // `done` runs after the background work ends, so `get()` returns at once.
                    Object get = get();
                    if (get == null) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }

                    List<AssociationWord> wordList = (List<AssociationWord>) get;
                    if (wordList == null || wordList.isEmpty()) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }

                    List<OTextPopupMenuItemData> contents = new ArrayList<OTextPopupMenuItemData>();
                    List<String> keys = new ArrayList<String>();
                    // Every item gets the same one-element key list holding the text typed so far.
                    keys.add(textField.getText());
                    // Caps the popup at ten even if the service returns more: 14 words show 10,
                    // and 3 show 3.
                    int showSize = wordList.size() <= 10 ? wordList.size() : 10;
                    for (int i = 0; i < showSize; i++) {
                        OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i).getVal());
                        item.setKeys(keys);
                        contents.add(item);
                    }

                    // Reuses the existing popup, hiding it first, so its selection listener is
                    // registered only once.
                    createPopupMenu();
                    popupMenu.setDataList(contents);
                    popupMenu.show(textField, 0, textField.getHeight());
                    // Gives focus back to the field so typing can continue while the popup is
                    // open.
                    textField.requestFocus(true);

                } catch (Exception e) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
                }
            }
        };

        sw.execute();
    }

    private void createPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new OTextPopupMenu();
            popupMenu.addSelectionListener(this);
        } else {
            popupMenu.setVisible(false);
        }
    }

    public void keyTyped(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {
        if(e != null && e.getSource() != null && e.getSource() instanceof JComponent) {
            ReflectUtil.invokeMethod(this, KeyEvent.class, e, (JComponent) e.getSource(), tdMap, "keyReleased");
        }else {
            return;
        }

    }

    /**
     * Acts only while the popup is visible: Down and Up move the highlight, and Enter applies the
     * highlighted word if there is one.
     */
    public void selectAssociatedWord(final KeyEvent e) {
        if (popupMenu != null && popupMenu.isVisible()) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                popupMenu.selectNext();
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                popupMenu.selectPrevious();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (popupMenu.getList().getSelectedValue() != null) {
                    OTextPopupMenuItemData data = (OTextPopupMenuItemData) popupMenu.getList().getSelectedValue();
                    textField.setText(data.getText());
                    setCompDirtyChanged(textField);
                    popupMenu.setVisible(false);
                }
            }

            return;
        }
    }

    @Override
    public void choiceSelectChange(ChoiceSelectionEvent e) {
        Object val = e.getData();
        // Assumes every popup item is an `OTextPopupMenuItemData`, and writes into the field from
        // the latest `showAssociateWords`.
        OTextPopupMenuItemData data = (OTextPopupMenuItemData)val;
        textField.setText(data.getText());
        setCompDirtyChanged(textField);
        popupMenu.setVisible(false);
    }

    public void setCompDirtyChanged(Component child){
        IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
        if(iExternalSetDirtyEditor != null) {
            iExternalSetDirtyEditor.setDirty(true);
        }
    }

    /**
     * Returns the component itself if it tracks dirtiness, otherwise the first such ancestor. It
     * returns null when there is none, which makes `setCompDirtyChanged` do nothing.
     */
    public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child){
        IExternalSetDirtyEditor editor = null;
        if(child instanceof IExternalSetDirtyEditor){
            editor = (IExternalSetDirtyEditor)child;
            return editor;
        }

        Container p = child.getParent();
        while(p != null){
            if(p instanceof IExternalSetDirtyEditor) {
                editor = (IExternalSetDirtyEditor) p;
                break;
            }
            p = p.getParent();
        }
        return editor;
    }

    public void diaryDateChanged(BlockSelectionEvent e){
        // Only the first `ODiaryPane` found is updated; with several, the `HashMap` iteration
        // order decides which one.
        for(JComponent component : compMap.values()){
            if(component instanceof ODiaryPane){
                ODiaryPane diaryPane = (ODiaryPane) component;
                diaryPane.getModel().setCurDate(e.getDt());
                diaryPane.repaint();
                break;
            }
        }
    }
}
