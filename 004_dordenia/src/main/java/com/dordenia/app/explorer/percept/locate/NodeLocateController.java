/*
 * Connects a search field to a popup menu and a model so the user can find nodes by keyword and
 * jump to them. Text edits open either the history list, when the trimmed text is empty, or a
 * match list that is refreshed 200 ms after the last change. While the popup is visible, key
 * presses move the MenuSelectionManager path by hand. Chosen items arrive at actionPerformed,
 * which navigates the explorer and updates the model's history. The same history changes are
 * mirrored to OISEditorProcessor on FixedThreadPool tasks, so the model is reached from both the
 * event thread and pool threads.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every menu item reports here; its action command is a numeric item type, optionally followed by
 * "_del" for the item's delete button.
 */
public class NodeLocateController implements ActionListener {

    private NodeLocateField field;
    private NodeLocateMenu  menu;
    private NodeLocateModel model;

    /**
     * The model is created before the menu because the menu is built on it. The listeners are
     * attached before the cache load, which runs on a pool thread, so the constructor returns
     * without waiting for it.
     */
    public NodeLocateController(NodeLocateField field) {
        this.field = field;
        this.model = new NodeLocateModel();
        this.menu = new NodeLocateMenu(this.model, this);
        requireFieldFunc();

        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                model.loadCache();
            }
        });
    }

    /**
     * Attaches mouse, key and document listeners to the field; together they decide when the popup
     * opens and what Enter, Escape and the arrow keys do.
     */
    private void requireFieldFunc(){
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click on the search button saves the current text as a keyword.
                if(field.getModel().getSearchBtnArea().contains(e.getPoint())){
                    recordKeyNow(getCurKey());
                }
                // A click on the clear button never opens the menu; any other click opens it only
                // when it is not already showing.
                if(!menu.isVisible() && !field.getModel().getClrButtonArea().contains(e.getPoint())){
                    showMenu();
                }
            }
        });
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // While the popup shows, keys act on the global MenuSelectionManager path rather
                // than on the field.
                if(menu.isVisible()){
                    switch (e.getKeyCode()){
                        case KeyEvent.VK_ENTER:
                            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
                            MenuElement[] selectedPath = manager.getSelectedPath();
                            // The path must start at this menu; its length tells what is
                            // highlighted: 1 means nothing, 2 means a top-level entry, 4 means an
                            // entry inside an opened submenu.
                            if(selectedPath.length>0 && selectedPath[0].equals(menu)){
                                if(selectedPath.length==2){
                                    if(selectedPath[1] instanceof OMenuItem){
                                        OMenuItem locateItem = (OMenuItem) selectedPath[1];
                                        // Enter on a plain item is turned into the same
                                        // ActionEvent a mouse click would send, so both paths
                                        // share actionPerformed.
                                        actionPerformed(new ActionEvent(locateItem, ActionEvent.ACTION_PERFORMED,locateItem.getActionCommand()));
                                        break;
                                    }
                                    else if(selectedPath[1] instanceof ODordeniaMenu){
                                        ODordeniaMenu moreMenu = (ODordeniaMenu) selectedPath[1];
                                        MenuElement[] newPath = new MenuElement[3];
                                        System.arraycopy(selectedPath,0,newPath,0,2);
                                        newPath[2] = moreMenu.getPopupMenu();
                                        manager.setSelectedPath(newPath);
                                    }
                                }
                                else if(selectedPath.length==4){
                                    // At length 4 the path is [menu, submenu, submenu popup,
                                    // item], and the element at index 3 is cast to OMenuItem.
                                    OMenuItem locateItem = (OMenuItem) selectedPath[3];
                                    actionPerformed(new ActionEvent(locateItem, ActionEvent.ACTION_PERFORMED,locateItem.getActionCommand()));
                                }
                                else if(selectedPath.length==1){
                                    // With nothing highlighted, Enter saves the typed text as a
                                    // keyword.
                                    recordKeyNow(getCurKey());
                                }
                            }
                            break;
                        case KeyEvent.VK_ESCAPE:
                            manager = MenuSelectionManager.defaultManager();
                            selectedPath = manager.getSelectedPath();
                            // Escape closes only an open submenu by cutting the path back to
                            // [menu, submenu]; otherwise it clears the whole selection.
                            if(selectedPath.length>2){
                                MenuElement[] newPath = new MenuElement[2];
                                newPath[0]=selectedPath[0];
                                newPath[1]=selectedPath[1];
                                manager.setSelectedPath(newPath);
                            }
                            else{
                                manager.clearSelectedPath();
                            }
                            break;
                        case KeyEvent.VK_UP:
                        case KeyEvent.VK_DOWN:
                            manager = MenuSelectionManager.defaultManager();
                            selectedPath = manager.getSelectedPath();

                            int curIndex = -1;
                            int newPathLen = selectedPath.length;
                            // If the last path element is a popup, nothing inside it is
                            // highlighted, so the search starts inside it with curIndex -1 and the
                            // new path gains one slot. For example, Down gives -1+1 = 0, the first
                            // child, while Up gives -2, which wraps to the last child.
                            MenuElement curElement = selectedPath[selectedPath.length -1];
                            OPopupMenu parentElement = null;
                            if(curElement instanceof OPopupMenu){
                                parentElement = (OPopupMenu) curElement;
                                newPathLen+=1;
                            }
                            else{
                                // Otherwise the highlighted element's parent popup sits just
                                // before it in the path, and the search starts from the element's
                                // own index.
                                parentElement = (OPopupMenu) selectedPath[selectedPath.length-2];
                                curIndex = parentElement.getComponentIndex((java.awt.Component) curElement);
                            }

                            // cycle through the popup's children, wrapping around, until a menu element is found
                            Component child = null;
                            // The countdown limits the scan to one full pass, so children that are
                            // not MenuElements are skipped and a popup with none of them cannot
                            // loop forever.
                            int findCount = parentElement.getComponentCount();
                            while(findCount>0){
                                findCount-=1;
                                curIndex += e.getKeyCode()==KeyEvent.VK_UP ? -1 : 1;
                                if(curIndex<0 || curIndex>=parentElement.getComponentCount()){
                                    curIndex = e.getKeyCode()==KeyEvent.VK_UP ?  parentElement.getComponentCount()-1 : 0;
                                }
                                child = parentElement.getComponent(curIndex);
                                if(child instanceof MenuElement){
                                    break;
                                }
                            }
                            // When a full pass finds no MenuElement, or the popup has no children,
                            // the selection is left as it was.
                            if(child instanceof MenuElement){
                                // The path is copied except for its last slot, which takes the new
                                // child. [menu, item] becomes [menu, child], and [menu, submenu,
                                // popup] (newPathLen 4) becomes [menu, submenu, popup, child].
                                MenuElement[] newPath = new MenuElement[newPathLen];
                                for(int i=0;i<newPathLen-1;i++){
                                    newPath[i] = selectedPath[i];
                                }
                                newPath[newPathLen-1] = (MenuElement) child;
                                manager.setSelectedPath(newPath);
                            }
                            break;
                    }
                }
                else{
                    // With the popup hidden, Enter saves the keyword and then reopens the menu.
                    if(e.getKeyCode()==KeyEvent.VK_ENTER){
                        recordKeyNow(getCurKey());
                        showMenu();
                    }
                }
            }
        });

        // Insert and remove events caused by input-method composition are ignored here;
        // NodeLocateField calls showMenu itself for those.
        field.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                if(!isFromInputMethod()){
                    showMenu();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if(!isFromInputMethod()){
                    showMenu();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showMenu();
            }
        });
    }

    /**
     * Detects an input-method origin by searching the current thread's stack for any frame whose
     * method name is processInputMethodEvent, whatever its class.
     */
    private boolean isFromInputMethod(){
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        for(StackTraceElement stackTraceElement : stackTraces){
            if(stackTraceElement.getMethodName().equals("processInputMethodEvent")){
                return true;
            }
        }
        return false;
    }

    private String getCurKey(){
        // The text is trimmed, so text made only of spaces counts as empty and shows the history.
        return field.getText().trim();
    }

    /**
     * Shows nothing while the field is hidden. Otherwise it chooses the history list for empty
     * text and the debounced match list for anything else.
     */
    public void showMenu() {
        String curKey = getCurKey();
        if(!field.isVisible()){
            return;
        }
        // When the committed length differs from the full text length, part of the text is still
        // being composed. Matching then waits for the commit, and only the history may be shown.
        if(field.getInputMethodRequests().getCommittedTextLength()!=field.getText().length()){
            if(curKey.isEmpty()){
                showHistory();
            }
            return;
        }
        if(curKey.isEmpty()){
            showHistory();
        }
        else{
            showLocateList();
        }
    }

    /**
     * Skips empty keys and keys that are already first in the keyword list. The pool task adds the
     * key to the model, deletes every entry returned by addHistory from the store, and then stores
     * the new key.
     */
    private void recordKeyNow(final String key){
        if(key!=null && !key.isEmpty()){
            if(model.getHistoryKeywords().indexOf(key)==0){
                return;
            }
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<LocateHistory> dels = model.addHistory(key,LocateHistoryType.KEY);
                    if(!dels.isEmpty()){
                        for(LocateHistory del:dels){
                            OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                        }
                    }
                    OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, key);
                }
            });
        }
    }

    private void showHistory(){
        // Entries returned by checkNodeDelLocateHistory are deleted from the store on a pool
        // thread, while the list below is built from model.getHistoryies().
        final List<LocateHistory> checkNodeDelLocateHistory = model.checkNodeDelLocateHistory();
        if(!checkNodeDelLocateHistory.isEmpty()){
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(!checkNodeDelLocateHistory.isEmpty()){
                        for(LocateHistory locateHistory : checkNodeDelLocateHistory){
                            OISEditorProcessor.delLocateHistory(locateHistory.getType(), locateHistory.getValue());
                        }
                    }
                }
            });
        }

        // With no history left the popup is hidden. Otherwise it is rebuilt and placed at y =
        // field height, just under the field.
        if(model.getHistoryies().isEmpty()){
            if(menu.isVisible()){
                menu.setVisible(false);
            }
        }
        else{
            menu.refreshHistory();
            menu.show(field, 0, field.getHeight());
        }
    }

    /**
     * Debounce timer, created lazily on first use and then reused by restarting it.
     */
    private Timer matchTimer;

    /**
     * Each call restarts the 200 ms countdown, so matching runs once after the typing pauses.
     * Changes at 0, 100 and 150 ms give a single refresh at about 350 ms.
     */
    private synchronized void showLocateList(){
        if(matchTimer!=null){
            matchTimer.stop();
        }
        if(matchTimer == null){
            matchTimer = new Timer(200,new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The key is read again when the timer fires, so the list reflects the text at
                    // the end of the pause; an empty key skips the refresh.
                    String key = getCurKey();
                    if(key!=null && !key.isEmpty()){
                        model.setKey(key);
                        // The model and the item factory both receive the key before the menu is
                        // rebuilt.
                        LocateMenuItemFactory.setKey(key);
                        menu.refreshLocate();
                        menu.show(field, 0, field.getHeight());
                    }
                    // Stopping inside the handler makes the timer fire once per restart instead of
                    // repeating every 200 ms.
                    matchTimer.stop();
                }
            });
            matchTimer.start();
        }
        else{
            matchTimer.restart();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is cast to OMenuItem, and the item's name carries the keyword or node path it
        // stands for.
        final OMenuItem locateItem = (OMenuItem) e.getSource();
        if(e.getActionCommand().endsWith("_del")){
            // The last four characters, "_del", are removed before parsing, so "8_del" gives 8.
            int itemType = new Integer(e.getActionCommand().substring(0,e.getActionCommand().length()-4));
            // Type 5 clears all keyword history and type 6 clears all location history, each only
            // after the user confirms in a dialog.
            if(itemType==5){
                OConfirmFrame confirmFrame = new OConfirmFrame(
                        UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn")
                        ,"OriExplorerFrame"
                        ,UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearKey")
                        ,OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false})
                {
                    @Override
                    public void btnOkClick() {
                        // The parent's no-button handler runs first. Then the model is cleared,
                        // the emptied history is shown, and the store is told to delete the type
                        // with a null value.
                        super.btnNoClick();
                        model.clearHistory(LocateHistoryType.KEY);
                        showHistory();
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY,null);
                            }
                        });
                    }

                    @Override
                    public void btnNoClick() {
                        super.btnNoClick();
                        // Cancelling reopens the menu for the current text.
                        showMenu();
                    }

                };
                confirmFrame.open();
                // The dialog is locked to the main percept frame after it opens.
                confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());
            }
            else if(itemType==6){
                OConfirmFrame confirmFrame = new OConfirmFrame(
                        UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn")
                        ,"OriExplorerFrame"
                        ,UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearLocate")
                        ,OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false})
                {
                    @Override
                    public void btnOkClick() {
                        super.btnNoClick();
                        model.clearHistory(LocateHistoryType.LOCATE);
                        showHistory();
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE,null);
                            }
                        });
                    }

                    @Override
                    public void btnNoClick() {
                        super.btnNoClick();
                        showMenu();
                    }

                };
                confirmFrame.open();
                confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());
            }
            else if(itemType == 8){
                // Types 8 and 9 with "_del" remove a single keyword or location entry named by the
                // item, update the popup, and mirror the removal to the store.
                model.removeHistory(locateItem.getName(),LocateHistoryType.KEY);
                showHistory();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY,locateItem.getName());
                    }
                });
            }
            else if(itemType == 9){
                model.removeHistory(locateItem.getName(),LocateHistoryType.LOCATE);
                showHistory();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE,locateItem.getName());
                    }
                });
            }
        }
        else{
            // Without the suffix, the whole command is the item type.
            int itemType = new Integer(e.getActionCommand());
            // The current text is read here, on the event thread, before the pool task that may
            // save it.
            final String curKey = getCurKey();
            // Type 2 is a match result. The popup is hidden, the node is located, and then one
            // pool task records the location followed by the typed keyword.
            if(itemType == 2){
                if(menu.isVisible()){
                    menu.setVisible(false);
                }
                locate(locateItem.getName());
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<LocateHistory> dels = model.addHistory(locateItem.getName(),LocateHistoryType.LOCATE);
                        if(!dels.isEmpty()){
                            for(LocateHistory del:dels){
                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }
                        OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
                        // The keyword is saved only if it is non-empty and not already first, the
                        // same rules recordKeyNow applies.
                        if(curKey.isEmpty()){
                            return;
                        }
                        if(model.getHistoryKeywords().indexOf(curKey)==0){
                            return;
                        }
                        dels = model.addHistory(curKey,LocateHistoryType.KEY);
                        if(!dels.isEmpty()){
                            for(LocateHistory del:dels){
                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }
                        OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, curKey);
                    }
                });
            }
            else if(itemType==8){
                // Type 8, a keyword from history, is saved again and written into the field. That
                // fires the document listener, which schedules a new match list.
                recordKeyNow(locateItem.getName());
                field.setText(locateItem.getName());
            }
            else if(itemType==9){
                // Type 9, a location from history, is located again and moved up in the location
                // history.
                locate(locateItem.getName());
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<LocateHistory> dels = model.addHistory(locateItem.getName(),LocateHistoryType.LOCATE);
                        if(!dels.isEmpty()){
                            for(LocateHistory del:dels){
                                OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
                            }
                        }
                        OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
                    }
                });
            }
        }
    }

    /**
     * Navigates the explorer to a node by path level. For levels up to 3 it opens the parent path
     * with the locate flag set to the simple path. For level 4 it opens the path itself with a
     * null target. Any other level only repaints and has nothing to blink.
     */
    private void locate(final String path){
        // Clearing the selection first closes any popup menu still open.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        ExplorerModel explorerModel = PerceptFrame.getPerceptFrame().getModel();
        final int level = PercNodeHelper.getPathLevel(path);
        if(level<=3){
            explorerModel.getUimodel().setLocate(true,PercNodeHelper.getSimplePath(path));
            explorerModel.changePath(PercNodeHelper.getParentPath(path));
        }
        else{
            if(level==4){
                explorerModel.getUimodel().setLocate(true,null);
                explorerModel.changePath(path);
            }
        }
        // The navigation pane is repainted right away; the blinking that follows runs on a pool
        // thread because it sleeps between steps.
        PerceptFrame.getPerceptFrame().getNavigationPane().repaint();
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A level-2 node is looked up on the first circle and a level-3 node on the
                // second, by exact path. Elements with no node are skipped, and only the first
                // match blinks.
                if(level==2){
                    final AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
                    List<PerceptElement> showEles = animationPane.getFirstCircle().getSortEles();
                    for(PerceptElement perceptElement : showEles){
                        if(perceptElement.getNode()==null){
                            continue;
                        }
                        if(perceptElement.getNode().getPath().equals(path)){
                            lightPerceptElement(perceptElement,animationPane.getFirstCircle());
                            return;
                        }
                    }
                }
                else if(level==3){
                    final AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
                    List<PerceptElement> showEles = animationPane.getSecondCircle().getSortEles();
                    for(PerceptElement perceptElement : showEles){
                        if(perceptElement.getNode()==null){
                            continue;
                        }
                        if(perceptElement.getNode().getPath().equals(path)){
                            lightPerceptElement(perceptElement,animationPane.getSecondCircle());
                            return;
                        }
                    }
                }
                else if(level==4){
                    // A level-4 node is shown as a tab. After a 300 ms pause the tab whose data
                    // equals the node id from the path is found; if none matches, nothing blinks.
                    final TableShowPane tableShowPane = (TableShowPane) PerceptFrame.getPerceptFrame().getDataShowPane();
                    OTabbedPane tabbedpane = tableShowPane.getTabbedpane();

                    try{
                        Thread.sleep(300);
                        OTabbedListModel.TabbedItem selectedItem = null;
                        for(OTabbedListModel.TabbedItem tabbedItem : tabbedpane.getTablist().getModel().getItems()){
                            String nodeId = (String) tabbedItem.getData();
                            if(PercNodeHelper.getNodeidByPath(path).equals(nodeId)){
                                selectedItem = tabbedItem;
                                break;
                            }
                        }
                        if(selectedItem==null){
                            return;
                        }
                        // Two rounds of 300 ms unselected and then 300 ms selected, about 1.2 s in
                        // all. The item state changes on this pool thread, while each repaint is
                        // posted to the event thread.
                        for(int lightCount=0;lightCount<2;lightCount++){
                            Thread.sleep(300);
                            selectedItem.setSelected(false);
                            selectedItem.setHover(false);
                            selectedItem.setPressed(false);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    tabbedpane.repaint();
                                }
                            });
                            Thread.sleep(300);
                            selectedItem.setSelected(true);
                            selectedItem.setHover(false);
                            selectedItem.setPressed(false);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    tabbedpane.repaint();
                                }
                            });
                        }
                    }catch(Exception e){
                        // Any exception, an interrupt or a failed cast, silently ends the
                        // blinking.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Blinks an element three times: 300 ms unselected with HOVER, then 300 ms selected with
     * NORMAL, about 1.8 s in total. It blocks the calling thread, which here is always a pool
     * thread. It ends selected, but an interrupt stops it in whichever state was last set.
     */
    private void lightPerceptElement(final PerceptElement perceptElement,final Component component){
        try{
            for(int lightCount=0;lightCount<3;lightCount++){
                Thread.sleep(300);
                perceptElement.setSelected(false);
                perceptElement.setMouseState(PerceptElement.HOVER);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        component.repaint();
                    }
                });
                Thread.sleep(300);
                perceptElement.setSelected(true);
                perceptElement.setMouseState(PerceptElement.NORMAL);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        component.repaint();
                    }
                });
            }
        }catch(InterruptedException ie){

        }
    }

}
