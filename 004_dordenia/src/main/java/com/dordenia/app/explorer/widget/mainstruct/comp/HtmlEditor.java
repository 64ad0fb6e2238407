/*
 * Shows an HTML editor inside an editor pane and loads content into it, then saves that content
 * back out as htmlx. setValue picks how to load from the input: a byte array, an htmlx, txt or
 * html path, or raw markup. getValue writes an htmlx file and returns its format, path and size.
 * When auto-annotation is on, an annotation model and handler are attached. Model change events
 * are grouped by type name and sent to one ActionListener. UnstruEditorListeners hear
 * loadUnstruDataCompleted after each setValue. The editor state decides whether the editor shows
 * at once or only after completeLoad.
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
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class HtmlEditor extends EditorPane implements CommonEditor, Annoable, CustomChangeListener, IUnstruEditor, AutoSaveSupport {
    private static Logger logger = Logger.getLogger(HtmlEditor.class);
    private OHtmlEditor editor;
    private SemiAnnoHandler handler;
    private AnnoModel annoModel;
    /**
     * Existing annotations that addAnnoPane seeds into a new model; the two-argument constructor
     * assigns them before init runs so they are present.
     */
    private List<AnnoPair> annopairs;
    private boolean isAutoAnno = false;
    private ActionListener listener;//接收添加、修改标注的事件
    /**
     * Keyed by annotation type name, each value holding the trimmed words of that type joined by
     * commas; it is rebuilt on every ADD_ANNO_IN_EDITOR event.
     */
    private Map<String, StringBuilder> annoMap;
    private OAnnotationPane annoPane;
    private EditorState editorState;
    private String filePath;
    /**
     * Suffix that setValue treats as an htmlx file, and the format that getValue reports.
     */
    private String format = "htmlx";
    private List<UnstruEditorListener> listeners;

    public HtmlEditor(EditorState editorState) {
        this.editorState = editorState;
        init();
    }

    public HtmlEditor(boolean isAutoAnno, EditorState editorState, List<AnnoPair> annopairs) {
        this.isAutoAnno = isAutoAnno;
        this.editorState = editorState;
        this.annopairs = annopairs;
        init();
    }

    private void init() {
        editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
        // INIT and END show the editor at once and LOADING shows a waiting pane; any other state
        // shows neither until completeLoad adds the editor.
        if (editorState.equals(EditorState.INIT) || editorState.equals(EditorState.END)) {
            addUnstrcEditor(editor);
        } else if (editorState.equals(EditorState.LOADING)) {
            showWaitingPane();
        }

        if (isAutoAnno)
            addAnnoPane();
        listeners = new ArrayList<UnstruEditorListener>();
    }

    public void addAnnoPane() {
        // Each call builds a new map, model and handler, so annotations added to an earlier model
        // are dropped.
        annoMap = new HashMap<String, StringBuilder>();
        annoModel = new AnnoModel();
        annoModel.addAnnosExist(annopairs);
        // The tag pane is usually still null during construction; setAnnoPane registers this
        // listener when the pane arrives later.
        if (annoPane != null)
            annoPane.getTagpane().getModel().addChangeListener(this);
        // handler is assigned only here, so setAnnoTypes needs this method to have run first.
        handler = new SemiAnnoHandler(annoModel, editor.getHtmlEditorPane(), this);

        annoModel.addChangeListener(this);
    }

    @Override
    public void setValue(Object data) {
        // Both a Java null and JSONObject.NULL clear the text and show an empty editor.
        if (data == null || data == JSONObject.NULL) {
            removeAll();
            editor.setText("");
            addUnstrcEditor(editor);
        } else {

            // Old children go first, and the editor is added back after the branch even when a
            // load failed and was only logged.
            removeAll();
            //data为文件路径或内容字符串，其余情况为字节数组
            if (data instanceof String) {
                String dataStr = data.toString();
                // The lowercased extension is matched by suffix. For example, "doc/Report.HTMLX"
                // gives "htmlx", takes the first branch and is remembered as filePath, while
                // "notes.TXT" takes the txt branch. A string that matches none of the three
                // suffixes is shown as markup.
                String exttype = OFileTool.getExtensionName(dataStr).toLowerCase();
                if (exttype.endsWith(format)) {
                    filePath = dataStr;
                    editor.loadHtmlxFile(filePath);
                }else if(exttype.endsWith("txt")){
                    try {
                        File file=new File(dataStr);
                        String fileEncoding=OFileTool.detectEncoding(dataStr);
                        // The encoding is detected for this file before loading, so text that is
                        // not UTF-8 is read with its own charset.
                        editor.getHtmlEditorPane().loadDocument(file, fileEncoding);
                    } catch (Exception ex) {
                        logger.error(ex);
                    }
                }else if(exttype.endsWith("html")){
                    try {
                        //缺少p的margin-top: 0样式时补上，并直接修改文件
                        File file=new File(dataStr);
                        String htmlText=readText(file,"UTF-8");
                        // The check is a plain substring match, and replace changes every literal
                        // "<body>" and "</body>", so a body tag that has attributes is left alone.
                        // The file on disk is rewritten in UTF-8 before it is loaded.
                        if(!htmlText.contains("<p style=\"margin-top: 0\">")){
                            htmlText=htmlText.replace("<body>", "<body><p style=\"margin-top: 0\">");
                            htmlText=htmlText.replace("</body>", "</p></body>");
                            writeText(file,htmlText,"UTF-8");
                        }
                        editor.getHtmlEditorPane().loadDocument(file, "UTF-8");
                    } catch (Exception ex) {
                        logger.error(ex);
                    }
                }else{
                    //其他情况data为html内容字符串
                    editor.setText(data.toString());
                }
            } else {
                //字节数组按UTF-8转为字符串
                try {
                    // Data that is not a String is cast to byte[] and decoded as UTF-8.
                    editor.setText(new String((byte[]) data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    logger.error(e);
                }
            }
            addUnstrcEditor(editor);
        }
        // Fired with id 0 after every call, including null input and loads whose exceptions were
        // only logged.
        this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
    }

    private void writeText(File file, String text, String encoding) {
        BufferedWriter buffer = null;
        OutputStreamWriter out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new OutputStreamWriter(new FileOutputStream(file), encoding);
            buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            // The underlying stream is closed here as well, covering a write that threw before
            // buffer.close was reached.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }
    }

    /**
     * Returns whatever was read before an error, which can be an empty string. Each line is
     * appended followed by a line feed.
     */
    private String readText(File file, String encoding) {
        StringBuilder ret = new StringBuilder();
        BufferedReader reader = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in, encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line terminator, so "a\r\nb" comes back as "a\nb\n"; when
                // any line was read, the result always ends in "\n".
                ret.append(line).append('\n');
            }
            reader.close();
        } catch (Exception ex) {
            logger.error(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }
        return ret.toString();
    }

    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        try {
            // Each call writes a new htmlx file and replaces filePath with its path; if this
            // throws, the returned UnstruData has no format, path or size set.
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

    public void setAnnoPane(OAnnotationPane annoPane) {
        this.annoPane = annoPane;
        if (this.annoPane != null) {
            // Removing before adding keeps this registered only once, even when the same pane is
            // set again.
            this.annoPane.getTagpane().getModel().removeChangeListener(this);
            this.annoPane.getTagpane().getModel().addChangeListener(this);
        }
    }

    public List<AnnoPair> getAnnopairs() {
        return annopairs;
    }

    public void setAnnopairs(List<AnnoPair> annopairs) {
        this.annopairs = annopairs;
        // Without a model the pairs are only stored, and the next addAnnoPane seeds them.
        if (annoModel != null)
            annoModel.addAnnosExist(this.annopairs);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void removeActionListener() {
        this.listener = null;
    }

    public boolean isAutoAnno() {
        return isAutoAnno;
    }

    public void setAutoAnno(boolean isAutoAnno) {
        this.isAutoAnno = isAutoAnno;
        // true rebuilds the model through addAnnoPane; false leaves any existing model and handler
        // in place.
        if (isAutoAnno)
            addAnnoPane();
    }

    public void setAnnoTypes(List<AnnotationType> types) {
        handler.setAnnoTypes(types);
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_HtmlEditor_FileNameExtensionFilter_Desc"),
                "htm", "html", "htmlx", "txt");
    }

    /*实现加载文件*/
    @Override
    public void LoadFile(String path) {
        try {
            if (FileValidator.isValidateText(path)) {
                // A valid file is read as plain text and placed into the editor; an invalid one
                // shows an error dialog and leaves the content unchanged.
                String content = OFileTool.getPlainTxtContent(path);
                editor.setText(content);
            } else {
                FileValidator.showErrorDialog(this);
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }

    /*获取光标前最多1024个字符作为标注内容*/
    public String getSentenceToAnno() {
        String data = "";
        int pos = editor.getHtmlEditorPane().getCaretPosition();
        int start = 0;
        // Caret at 1500 gives start 476 and length 1024; caret at 300 gives start 0 and length
        // 300.
        if (pos > 1024) {
            start = pos - 1024;
        }
        int len = pos - start;
        try {
            data = editor.getHtmlEditorPane().getText(start, len);
        } catch (BadLocationException ex) {
            logger.error(ex);
        }
        return data;
    }

    //获取光标相对于视口的位置
    public Point getCaretPos() {
        BasicTextUI.BasicCaret caret = (BasicTextUI.BasicCaret) editor.getHtmlEditorPane().getCaret();
        // The magic caret position is used when it is set, otherwise the caret's own coordinates.
        // Only y is shifted by the viewport's scroll offset, so x stays in text-pane coordinates.
        Point pt = caret.getMagicCaretPosition();
        if (pt == null)
            pt = new Point(caret.x, caret.y);
        // Assumes the text pane sits directly inside a JViewport, as it does inside a JScrollPane.
        JViewport viewport = (JViewport) editor.getHtmlEditorPane().getTextPane().getParent();
        pt.y -= viewport.getViewPosition().y;
        return pt;
    }

    public int getLineHeigth() {
        try {
            // The caret position's rectangle height is used as the line height; 50 is returned
            // when the position cannot be mapped.
            Rectangle modelToView = editor.getHtmlEditorPane().getTextPane().modelToView(editor.getHtmlEditorPane().getCaretPosition());
            return modelToView.height;
        } catch (BadLocationException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return 50;
    }

    public String getPlainText() {
        // Every part between angle brackets is removed first, then HTML entities are decoded and
        // the result is trimmed.
        String orgText = editor.getHtmlEditorPane().getDocumentText();
        // For example, "<p>a &amp; b</p>\n" becomes "a & b".
        return StringEscapeUtils.unescapeHtml(orgText.replaceAll("<([^>]*)>", "")).trim();
    }

    public OHtmlEditor getEditor() {
        return editor;
    }

    @Override
    public void stateChanged(CustomChangeEvent e) {
        if (e.getChangeType().equals("ADD_ANNO_IN_EDITOR")) {

            // Pairs (Person,"Ann "), (Place,"Rome"), (Person,"Bob") give {Person:"Ann,Bob",
            // Place:"Rome"}.
            List<AnnoPair> pairs = annoModel.fetchAllAnnoPair();
            annoMap.clear();

            for (AnnoPair pair : pairs) {
                if (annoMap.containsKey(pair.getType().getName())) {
                    StringBuilder annoVal = annoMap.get(pair.getType().getName());
                    annoVal.append(",").append((pair.getWord()).trim());
                } else {
                    StringBuilder annoVal = new StringBuilder();
                    annoVal.append(pair.getWord().trim());
                    annoMap.put(pair.getType().getName(), annoVal);
                }
            }
            //按类型汇总的标注通知监听器
            ActionEvent ev = new ActionEvent(annoMap, 0, "ADD_ANNO_WITH_INPUT");

            if (listener != null)
                listener.actionPerformed(ev);
        } else if (e.getChangeType().equals("UPDATE_ANNO_IN_EDITOR")) {

            // The event's data is passed through unchanged as the ActionEvent source.
            ActionEvent ev = new ActionEvent(e.getData(), 0, "UPDATE_ANNO_WITH_INPUT");
            if (listener != null)
                listener.actionPerformed(ev);
        } else if (e.getChangeType().equals("ADD_ANNO_IN_PANEL")) {

            // Sent by the tag pane model registered in setAnnoPane. The tag's category is a
            // display name mapped back to an AnnotationType, and the new pair is added to the
            // model.
            if (e.getData() != null && e.getData() instanceof Map) {
                Map<String, Object> data = (Map<String, Object>) e.getData();
                Object obj = data.get("anno");
                if (obj != null && obj instanceof AnnoTag) {
                    AnnoTag tag = (AnnoTag) obj;
                    AnnoPair pair = new AnnoPair(tag.getVal(),
                            AnnotationType.getTypeByShowName(tag.getCategory()));
                    annoModel.addAnnoExist(pair);
                }
            }
        }
    }

    @Override
    public void closeEditor() {
        // The temp file is deleted before the field is cleared; methods that use editor must not
        // be called after this.
        editor.deleteTempFile();
        editor = null;
    }

    @Override
    public void completeLoad() {
        // Replaces the waiting pane shown for the LOADING state with the editor.
        addUnstrcEditor(editor);
        editorState = EditorState.END;
    }

    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    @Override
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

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // When eventType names an ActionListener method, this listener replaces the single
        // ActionListener. One call can register the same object both this way and as an
        // UnstruEditorListener.
        if (ReflectUtil.containsMethod(ActionListener.class, eventType)) {
            setActionListener((ActionListener) listener);
        }
        // Added only once, and only when it is an UnstruEditorListener and eventType names one of
        // its methods.
        if (listener != null && listener instanceof UnstruEditorListener && !listeners.contains((UnstruEditorListener) listener) && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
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
        this.listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Listeners are called in registration order on the caller's thread.
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    @Override
    public void setAutoSaveSupport(boolean supported) {
        // The auto-save calls below are forwarded to the inner editor.
        editor.setAutoSaveSupport(supported);
    }

    public boolean isAutoSaveSupport() {
        return editor.isAutoSaveSupport();
    }

    public void autoSave() {
        editor.autoSave();
    }
}
