/*
 * Hosts an OHtmlEditor inside the EditorPane frame and saves its content as a new htmlx file
 * wrapped in UnstruData. It loads content from a path ending in htmlx, txt or html, shows any
 * other string as literal text, and decodes byte arrays as UTF-8. The EditorState given at
 * construction decides whether the editor shows at once or a waiting pane stays until
 * completeLoad. With auto annotation on, an AnnoModel and a SemiAnnoHandler track annotation
 * pairs, and their change events reach stateChanged, which passes them to the single
 * ActionListener. Each setValue ends by calling loadUnstruDataCompleted on every registered
 * UnstruEditorListener.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.anno.AnnoModel;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.anno.Annoable;
import com.dordenia.app.explorer.widget.anno.SemiAnnoHandler;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.OHtmlEditor;
import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JViewport;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * html的编辑器类，包含了编辑，作为非结构化数据编辑器组件必要实现接口，实现数据到编辑器的加载和编辑
 * 
 */
public class HtmlEditor extends EditorPane implements CommonEditor, Annoable,CustomChangeListener,IUnstruEditor,AutoSaveSupport {

    private static Logger logger = Logger.getLogger(HtmlEditor.class);
    /**
     * Created in init and set to null by closeEditor, so closeEditor has to be the last call on an
     * instance.
     */
    private OHtmlEditor editor;

    /**
     * Built only by addAnnoPane, so setAnnoTypes needs auto annotation switched on first.
     */
    private SemiAnnoHandler handler;
    private AnnoModel annoModel;
    private List<AnnoPair> annopairs;
    private boolean isAutoAnno;
    /**
     * The single forwarding target for stateChanged; setting a new one replaces the old.
     */
    private ActionListener listener;
    /**
     * Maps an annotation type name to its words joined by commas; rebuilt on each
     * ADD_ANNO_IN_EDITOR event.
     */
    private Map<String,StringBuilder> annoMap;
    private OAnnotationPane annoPane ;
    
    private EditorState editorState;
    private String filePath;
    
    /**
     * Serves both as the extension matched in setValue and as the format recorded by getValue.
     */
    private String format="htmlx";

    private List<UnstruEditorListener> listeners;
    
    public HtmlEditor(EditorState state){
        isAutoAnno = false;
        this.editorState=state;
        this.init();
    }
    
    /**
     * annopairs is stored before init because addAnnoPane, called from init, loads it into the new
     * AnnoModel.
     */
    public HtmlEditor(boolean isAutoAnno,EditorState state,List<AnnoPair> annopairs){
        this.isAutoAnno = isAutoAnno;
        this.editorState = state;
        this.annopairs = annopairs;
        this.init();
    }

    private void init(){
        editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
        // START matches neither branch, so nothing fills the center until setValue or completeLoad
        // adds the editor.
        if(editorState.equals(EditorState.INIT)||editorState.equals(EditorState.END)){
            this.addUnstrcEditor(editor);
        }else if(editorState.equals(EditorState.LOADING)){
             this.showWaitingPane();
        }
        
        // Runs after the editor exists, since the handler attaches to the editor's inner pane.
        if(isAutoAnno){
            addAnnoPane();
        }
        listeners = new ArrayList<UnstruEditorListener>();
    }
    
    /**
     * Each call builds a fresh map, model and handler, dropping earlier annotation state. annoPane
     * is null on the call from the constructor, so its tag model is hooked up later by
     * setAnnoPane.
     */
    public void addAnnoPane(){
        annoMap = new HashMap<String,StringBuilder>();
        annoModel = new AnnoModel();
        annoModel.addAnnosExist(annopairs);
        if(annoPane!=null)
        annoPane.getTagpane().getModel().addChangeListener(this);
        handler = new SemiAnnoHandler(annoModel, editor.getHtmlEditorPane(), this);
        annoModel.addChangeListener(this);
    }
    
    @Override
    public void setValue(Object data) {
        if(data == null || data == JSONObject.NULL){
            // removeAll detaches the editor too, which matters because addUnstrcEditor ignores a
            // component that still has a parent.
            this.removeAll();
        	editor.setText("");
            this.addUnstrcEditor(editor);
        }else{
            this.removeAll();
            if(data instanceof String){
        	String dataStr = data.toString();
        	// Lowercasing lets an upper-case extension match. The checks use endsWith, so an
        	// extension such as "xhtml" takes the html branch, while "htmlx" is caught by the
        	// first check.
        	String exttype = OFileTool.getExtensionName(dataStr).toLowerCase();
        	if(exttype.endsWith(format)){
                    filePath = dataStr;
                    editor.loadHtmlxFile(filePath);
        	}else if(exttype.endsWith("txt")){
                    try{
                        File file = new File(dataStr);
                        String fileEncoding = OFileTool.detectEncoding(dataStr);
                        editor.getHtmlEditorPane().loadDocument(file,fileEncoding);
                    }catch(Exception  ex){
                        logger.error(ex);
                    }
        	}else if(exttype.endsWith("html")){
        	    try{
                        File file = new File(dataStr);
                        String htmlEncoding = OFileTool.detectEncodingEx(dataStr);
                        String htmlText = readText(file, htmlEncoding);
                        // Wraps the body in a zero-top-margin paragraph and writes the file back
                        // in its detected encoding; the marker check keeps a reload from wrapping
                        // twice. For example, "<body>Hi</body>" becomes "<body><p
                        // style="margin-top: 0">Hi</p></body>", while a body tag with attributes
                        // is left alone.
                        if(htmlText!=null && !htmlText.contains("<p style=\"margin-top: 0\">")){
                            htmlText = htmlText.replace("<body>","<body><p style=\"margin-top: 0\">");
                            htmlText = htmlText.replace("</body>","</p></body>");
                            writeText(file,htmlText,htmlEncoding);
                        }
                        editor.getHtmlEditorPane().loadDocument(file,htmlEncoding);
                    }catch(Exception  ex){
                        logger.error(ex);
                    }
        	}else{
                    // Any other string, including a path with an unlisted extension, is shown as
                    // its literal text.
                    editor.setText(data.toString()); 
        	}
        }else{
            // Non-string data must be a byte array and is decoded as UTF-8; any other type fails
            // at the cast.
            try {
                editor.setText(new String((byte[]) data, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                logger.error(ex);
            }
        }
        this.addUnstrcEditor(editor);
        }
        // Listeners are notified with id 0 even when a file load above only logged an error.
        this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
    }
    
    /**
     * Closing the BufferedWriter also closes out, and the close in finally covers a failure before
     * that point. Errors are logged, not thrown, so setValue goes on to load the file either way.
     */
    private void writeText(File file, String text, String encoding){
        OutputStreamWriter out = null;
        try{
            out = new OutputStreamWriter(new FileOutputStream(file),encoding);
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
        }catch (Exception e){
            logger.error(e);
        }finally{
            if(out!=null){
                try{
                    out.close();
                }catch(IOException e){
                    logger.error(e);
                }
            }
        }
    }
    
    /**
     * readLine drops line terminators, so each line is followed by "\n" again. On an error null is
     * returned.
     */
    private String readText(File file, String encoding){
        StringBuilder ret = new StringBuilder();
        InputStream in = null;
        try{
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, encoding));
            String line;
            while((line = reader.readLine()) != null){
                ret.append(line).append('\n');
            }
            reader.close();
        }catch(Exception  ex){
            logger.error(ex);
            return null;
        }finally{
            if(in!=null){
                try{
                    in.close();
                }catch(IOException  ex){
                    logger.error(ex);
                }
            }
        }
        return ret.toString();
    }
        
    /**
     * Each call asks the editor for a new htmlx file and keeps its path in filePath. If
     * createHtmlxFile throws, the error is logged and an UnstruData with no format or path set is
     * returned.
     */
    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        try {
            filePath = editor.createHtmlxFile();
            OriLog.getLogger(this.getClass()).info("Created htmlx file:" + filePath);
            unstruData.setFormat(format);
            unstruData.setPath(filePath);
            unstruData.setSize(OFileTool.getFileSize(filePath));
        } catch (Exception e) {
        		OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }
        return unstruData;
    }

    public OAnnotationPane getAnnoPane() {
        return annoPane;
    }

    /**
     * Removing before adding keeps repeated calls with the same pane from registering this editor
     * twice on its tag model.
     */
    public void setAnnoPane(OAnnotationPane annoPane) {
        this.annoPane = annoPane;
        if(this.annoPane!=null){
            this.annoPane.getTagpane().getModel().removeChangeListener(this);
            this.annoPane.getTagpane().getModel().addChangeListener(this);
        }
    }

    public List<AnnoPair> getAnnopairs() {
        return annopairs;
    }

    /**
     * Without a model yet, the pairs are only stored, and the next addAnnoPane loads them.
     */
    @Override
    public void setAnnopairs(List<AnnoPair> annopairs) {
        this.annopairs = annopairs;
        if(annoModel!=null)
        this.annoModel.addAnnosExist(this.annopairs);
    }

    @Override
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }



    @Override
    public void removeActionListener() {
        this.listener = null;
    }

    @Override
    public boolean isAutoAnno() {
        return isAutoAnno;
    }

    /**
     * Switching on rebuilds all annotation state through addAnnoPane; switching off keeps the
     * existing model and handler.
     */
    @Override
    public void setAutoAnno(boolean isAutoAnno) {
        this.isAutoAnno = isAutoAnno;
        if(isAutoAnno){
            addAnnoPane();
        }
    }

    @Override
    public void setAnnoTypes(List<AnnotationType> types) {
        handler.setAnnoTypes(types);
    }
    
    
    
    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
                .getLocalString("ISEditor_HtmlEditor_FileNameExtensionFilter_Desc"), "htm", "html","htmlx", "txt");
    }
    
    /**
     * Only content that FileValidator accepts as text replaces the editor text; otherwise an error
     * dialog is shown on this panel.
     */
    @Override
    public void LoadFile(String path) {
        try {
            if (FileValidator.isValidateText(path)) {
                String content = OFileTool.getPlainTxtContent(path);
                editor.setText(content);
            } else {
                FileValidator.showErrorDialog(this);
            }
        }catch(Exception ex){
            logger.error(ex);
        }
    }

    /**
     * Takes at most 1024 characters ending at the caret: a caret at 3000 reads 1976 to 3000, and a
     * caret at 500 reads 0 to 500.
     */
    @Override
    public String getSentenceToAnno() {
        String data="";
        int pos = editor.getHtmlEditorPane().getCaretPosition();
        int start=0;
        if(pos>1024){
            start=pos-1024;
        }
        int len = pos-start;
        try {
            data=editor.getHtmlEditorPane().getText(start, len);
        } catch (BadLocationException ex) {
           logger.error(ex);
        }
        return data;
    }
    
    /**
     * The magic caret position is in text-pane coordinates, so the viewport's vertical scroll
     * offset is subtracted: y 900 with the view scrolled to 600 gives 300.
     */
    public Point getCaretPos(){
        Point pt =editor.getHtmlEditorPane().getCaret().getMagicCaretPosition();
        JViewport viewport=(JViewport)editor.getHtmlEditorPane().getTextPane().getParent();
        pt.y=pt.y-viewport.getViewPosition().y;
        return pt;
    }
    
    @Override
    public int getLineHeigth() {
        try {
            // The height of the caret's view rectangle serves as the line height; 50 is returned
            // when the caret offset is rejected.
            Rectangle modelToView = editor.getHtmlEditorPane().getTextPane().modelToView(editor.getHtmlEditorPane().getCaretPosition());
            return modelToView.height;
        } catch (BadLocationException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return 50;
        }
    }
    
    @Override
    public String getPlainText(){
        // Tags are stripped before entities are unescaped, so text typed as "&lt;b&gt;" stays.
        String orgText =editor.getHtmlEditorPane().getDocumentText();
        // The pattern drops every span from < to the next >, so "<b>a &amp; b</b>" yields "a & b".
        return StringEscapeUtils.unescapeHtml(orgText.replaceAll("<([^>]*)>", "")).trim();
    }

    public OHtmlEditor getEditor() {
        return editor;
    }

    @Override
    public void stateChanged(CustomChangeEvent e) {
        // Example: pairs of one type with the words " alpha" and "beta " give that type the value
        // "alpha,beta". The ActionEvent source is annoMap itself, which the next such event clears
        // and refills.
        if(e.getChangeType().equals("ADD_ANNO_IN_EDITOR")){
            List<AnnoPair> pairs = annoModel.fetchAllAnnoPair();
            annoMap.clear();
            for(AnnoPair pair:pairs){
                if(annoMap.containsKey(pair.getType().getName())){
                    StringBuilder annoVal =annoMap.get(pair.getType().getName());
                    annoVal.append(",").append(pair.getWord().trim());
                }else{
                    StringBuilder annoVal =new StringBuilder();
                    annoVal.append(pair.getWord().trim());
                    annoMap.put(pair.getType().getName(), annoVal);
                }
            }
            ActionEvent ev = new ActionEvent(annoMap,0, "ADD_ANNO_WITH_INPUT");
            if(listener != null)
                listener.actionPerformed(ev);
        }else if(e.getChangeType().equals("UPDATE_ANNO_IN_EDITOR")){
            ActionEvent ev = new ActionEvent(e.getData(),0, "UPDATE_ANNO_WITH_INPUT");
            if(listener != null)
                listener.actionPerformed(ev);
        }else if(e.getChangeType().equals("ADD_ANNO_IN_PANEL")
                   &&e.getData()!=null
                   &&e.getData() instanceof Map){
            Map<String,Object> data = (Map)e.getData();
            Object obj = data.get("anno");
            if(obj!=null&&obj instanceof AnnoTag ){
                AnnoTag tag = (AnnoTag)obj;
                AnnoPair pair = new AnnoPair(tag.getVal(),AnnotationType.getTypeByShowName(tag.getCategory()));
                annoModel.addAnnoExist(pair);                 
            }
        }

    }

    @Override
    public void closeEditor() {
        editor.deleteTempFile();
        editor = null;
    }

    /*加载完成后展示编辑器并进入结束状态
     */
    public void completeLoad(){
        this.addUnstrcEditor(editor);
        this.editorState = EditorState.END;  
    }
    
    public EditorState getEditorState() {
        return editorState;
    }

    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }

    @Override
    public boolean isDirty() {
        return editor.isDirty();
    }

    /**
     * eventType is checked against each interface through ReflectUtil.containsMethod. The
     * UnstruEditorListener path skips a listener already in the list, while the ActionListener
     * path casts directly, so the listener must be an ActionListener there, and it replaces the
     * current one.
     */
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        if (ReflectUtil.containsMethod(ActionListener.class, eventType)) {
            setActionListener((ActionListener)listener);
        }
        
        if (listener!=null&&listener instanceof UnstruEditorListener &&!listeners.contains((UnstruEditorListener)listener)
                &&ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    @Override
    public void clearDirty() {
       editor.cleanDirty();
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
        
    }

    
    
    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Listeners are called in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
        
    }

    @Override
    public void setAutoSaveSupport(boolean bln) {
         editor.setAutoSaveSupport(bln);
    }

    @Override
    public boolean isAutoSaveSupport() {
        return editor.isAutoSaveSupport();
    }

    @Override
    public void autoSave() {
        editor.autoSave();
    }

    /** The editor keeps its own focus. */
    public void requestEditorFocus() {
    }
}
