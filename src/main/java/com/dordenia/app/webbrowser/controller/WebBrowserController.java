/*
 * Joins a browser window's Swing widgets, the embedded native browser and a WebBrowserModel.
 * Button commands, URL field edits, Enter and browser events become model setters (URL text,
 * action type strings, screenshot flags) or calls on the WebBrowserFrame. The frame comes from the
 * constructor or setFrame, and setModel must come before any event that touches the model. As the
 * screenshot CallBack it stores the cut image on OK and leaves screenshot mode. When a save path
 * is chosen, actionCompleted writes that image to a temporary JPEG, opens an import editor on it
 * and deletes the file once the editor reports type 0.
 */
package com.dordenia.app.webbrowser.controller;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserCommandEvent;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserEvent;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserListener;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserNavigationEvent;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserWindowOpeningEvent;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserWindowWillOpenEvent;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.webbrowser.WebBrowserFrame;
import com.dordenia.app.webbrowser.model.WebBrowserModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

public class WebBrowserController implements DocumentListener,MouseListener,KeyListener, WebBrowserListener, ActionListener, PropertyChangeListener, CallBack, OPipsSelectFilesWindowListener{

    /**
     * Used only to log failed reads of the URL field's document.
     */
    private Logger logger = OriLog.getLogger(WebBrowserController.class);
    
    private WebBrowserFrame frame;
    
    private WebBrowserModel model;
    
    public WebBrowserController() {

    }
    
    public WebBrowserController(WebBrowserFrame frame){
        this();
        this.frame = frame;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.
     * ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Each command is tested with its own if, not else-if; the empty branches accept those
        // commands and do nothing.
        if (command.equals("screenshot")) {
            model.setShotScreen(true);
        }

        if (command.equals("bload")) {

        }

        if (command.equals("action_back")) {
            model.setActionType(command);
        }

        if (command.equals("action_forward")) {
            model.setActionType(command);
        }

        if (command.equals("action_refresh")) {
            model.setActionType(command);

        }

        if ("SHOW_HISTORY".equals(command)) {
            // 显示历史记录
            frame.showHistoryPanel();
        }

        // A new tab gets its URL text before the action type, the same order windowWillOpen uses.
        if (command.equals("add_tab")) {
            model.setUrlText("about:blank");
            model.setActionType("action_openwithnewtab");
        }

        if (command.equals("action_showfavorite")) {
            frame.showFavoriteListPanel();
        }

        if ("SHOW_FAVORITE_EDIT".equals(command)) {
            frame.showFavoriteEditPanel();
        }

        if (command.equals("cancel")) {

        }

        if (command.equals("DISABLE_ADD_BUTTON")) {

        }

        if (command.equals("ENABLE_ADD_BUTTON")) {

        }
    }

    public void setFrame(WebBrowserFrame frame) {
        this.frame = frame;
    }

    public void setModel(WebBrowserModel model) {
        this.model = model;
    }
    
    @Override
    public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
        // 创建工作文件
        byte[] data = OFileTool.imageToBytes(model.getCutimg());
        // The temp directory is created when missing, and below it is joined to the file name with
        // no separator in between.
        String filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA; 
        File file = new File(filePath);
        if(!file.exists()){
            file.mkdirs();
        }
        // The file name is the model's image name plus ".jpg".
        String fileName =  model.getImageName() + ".jpg";
        OFileTool.createFile(data, filePath, fileName);
        StringBuilder lfilePath = new StringBuilder();
        lfilePath.append(filePath);
        lfilePath.append(fileName);
        List<String> listFilepath =new ArrayList<String>();
        listFilepath.add(lfilePath.toString());
        // 调出具体的文件编辑工具
        OISEditorFactory factory = new OISEditorFactory();
        // percpath is the path chosen in the file-selection window; filepath is a list holding
        // only the temp file.
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        String wholePath = opsfwe.getPath();
        initdata.put("percpath", wholePath);
        initdata.put("filepath", listFilepath);
        initdata.put("sequenceimport", false);
        OBaseFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
        editor.setFrameClass("WebBrowser");
        editor.setFrameIcon(frame.getFrameIcon());
        factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
            
            @Override
            public void fireISEditorChanged(ISEditorEvent isee) {
                // Only an event of type 0 deletes the temp file; other types keep it.
                if(isee.getType() == 0){
                    // 删除临时工作文件
                    File tempfile = new File(lfilePath.toString());
                    if(tempfile != null && tempfile.exists()){
                        tempfile.delete();
                    }
                }
            }
        });
        // The editor is opened and then locked to the browser frame.
        editor.open();
        editor.lockFrame(frame);
    }

    public void keyTyped(KeyEvent e) {
        if(e.getKeyChar()==KeyEvent.VK_ESCAPE){
            // Escape cancels only while screenshot mode is on.
            if(model.isShotScreen()){
                afterDigest(null, OperType.CANCEL);
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Enter is ignored while the URL is empty, only whitespace or "about:blank"; otherwise it
        // requests action_load.
        if(model.getUrlText() == null || model.getUrlText().trim().isEmpty() || model.getUrlText().trim().equals("about:blank")){
            return ;
        }
        if(e.getKeyCode() ==KeyEvent.VK_ENTER){
            model.setActionType("action_load");
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * chrriis.dj.nativeswing.swtimpl.components.WebBrowserListener#windowWillOpen
     * (chrriis.dj.nativeswing.swtimpl.components.WebBrowserWindowWillOpenEvent)
     */
    public void windowWillOpen(WebBrowserWindowWillOpenEvent e) {
        // Consuming the event stops the native browser from opening its own window; the page's
        // status text is loaded in a new tab instead.
        e.consume();
        JWebBrowser web = (JWebBrowser) e.getSource();
        model.setUrlText(web.getStatusText());
        model.setActionType("action_openwithnewtab");
    }

    @Override
    public void windowOpening(WebBrowserWindowOpeningEvent e) {

    }

    @Override
    public void windowClosing(WebBrowserEvent e) {

    }

    @Override
    public void locationChanging(WebBrowserNavigationEvent e) {
    	
        String newResouceUrl = e.getNewResourceLocation();

    }

    @Override
    public void locationChanged(WebBrowserNavigationEvent e) {
        frame.locationChanged();
    }

    @Override
    public void locationChangeCanceled(WebBrowserNavigationEvent e) {

    }

    @Override
    public void loadingProgressChanged(WebBrowserEvent e) {

    }

    @Override
    public void titleChanged(WebBrowserEvent e) {

        frame.titleChanged();
    }

    @Override
    public void statusChanged(WebBrowserEvent e) {

    }

    @Override
    public void commandReceived(WebBrowserCommandEvent e) {

    }

    public void propertyChange(PropertyChangeEvent event) {
        // Any property change switches the frame's current browser, whatever the property name.
        frame.changeCurWebBrowser();
    }

    /**
     * The cut image is replaced only on OK, so a cancel keeps the previous one; the type is
     * recorded and screenshot mode ends in every case.
     */
    public void afterDigest(BufferedImage cutimg, OperType type) {
        
        if(type.equals(CallBack.OperType.OK)){
            model.setCutimg(cutimg);
        }
        model.setShotOperType(type);
        model.setShotScreen(false);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        urlTextChanged(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        urlTextChanged(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        urlTextChanged(e.getDocument());
    }
    
    /**
     * Copies the whole field text into the model on every insert, removal or attribute change, so
     * the model's URL follows each keystroke.
     */
    private void urlTextChanged(Document doc) {
        try {
            model.setUrlText(doc.getText(0, doc.getLength()));
        } catch (BadLocationException ex) {
            logger.error(ex);
        }
    }
    
    public void mouseClicked(MouseEvent e) {
        // A right click cancels only while screenshot mode is on.
        if(e.getButton() == MouseEvent.BUTTON3){
            if(model.isShotScreen()){
                afterDigest(null, OperType.CANCEL);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        
        
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        
        
    }

    @Override
    public void mouseExited(MouseEvent e) {
        
    }

}
