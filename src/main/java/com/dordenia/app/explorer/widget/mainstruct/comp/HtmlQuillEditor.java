/*
 * Hosts an HtmlQuillPane as an editor that loads text, HTML, htmlx or raw UTF-8 bytes, and hands
 * its content back as an htmlx file described by an UnstruData. Depending on the starting state,
 * the pane is either attached at once or replaced by a waiting pane until completeLoad attaches
 * it. completeLoad does this on the Swing event thread once the pane reports that its load has
 * finished. Annotation changes reach stateChanged from the AnnoModel and from the annotation
 * pane's tag model, and are passed on to a single ActionListener. Each setValue call reports to
 * the UnstruEditorListeners through loadUnstruDataCompleted.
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
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.note.HtmlQuillPane;

import java.awt.Point;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Editor pane backed by an HtmlQuillPane, storing its content as htmlx.
 */
public class HtmlQuillEditor extends EditorPane implements CommonEditor, Annoable, CustomChangeListener,IUnstruEditor,AutoSaveSupport {

	private static Logger logger = Logger.getLogger(HtmlQuillEditor.class);

	private HtmlQuillPane editor;

	private SemiAnnoHandler handler;

	private AnnoModel annoModel;

	private List<AnnoPair> annopairs;

	private boolean isAutoAnno;

	/**
	 * Single receiver of annotation events from stateChanged; it must be set before an annotation
	 * change arrives, since stateChanged calls it without a null check.
	 */
	private ActionListener listener;

	/**
	 * Maps an annotation type name to its words joined by commas; created by addAnnoPane and
	 * rebuilt from scratch on each ADD_ANNO_IN_EDITOR event.
	 */
	private Map<String, StringBuilder> annoMap;

	private OAnnotationPane annoPane;

	private EditorPane.EditorState editorState;
	
	/**
	 * Path of the last htmlx file, set when setValue loads one and replaced each time getValue
	 * writes one.
	 */
	private String filePath;
	
	/**
	 * Serves both as the extension setValue matches for htmlx input and as the format reported by
	 * getValue.
	 */
	private String format = "htmlx";
	
	private List<UnstruEditorListener> listeners;

	/**
	 * Constructor with the initial editor state.
	 */
	public HtmlQuillEditor(EditorPane.EditorState state) {
		this.isAutoAnno = false;
		this.editorState = state;
		init();
	}

	/**
	 * Constructor with the initial editor state and existing annotations.
	 */
	public HtmlQuillEditor(boolean isAutoAnno, EditorPane.EditorState state,
			List<AnnoPair> annopairs) {
		this.editorState = state;
		this.annopairs = annopairs;
		init();
	}

	private void init() {
		editor = new HtmlQuillPane();

		// INIT and END attach the pane now, while LOADING shows a waiting pane until completeLoad
		// attaches it; any other state attaches nothing here.
		if (editorState.equals(EditorPane.EditorState.INIT) || editorState.equals(EditorPane.EditorState.END)) {
			addUnstrcEditor(editor);
		} else if (editorState.equals(EditorPane.EditorState.LOADING)) {
			showWaitingPane();
		}
		
		if (isAutoAnno) {
			addAnnoPane();
		}
		
		listeners = new ArrayList<UnstruEditorListener>();
	}

	/**
	 * Creates the annotation map and model, so it has to run before stateChanged handles
	 * ADD_ANNO_IN_EDITOR. Pairs given earlier through the constructor or setAnnopairs are loaded
	 * into the new model.
	 */
	public void addAnnoPane() {
		this.annoMap = new HashMap<String, StringBuilder>();
		this.annoModel = new AnnoModel();
		this.annoModel.addAnnosExist(this.annopairs);
		if (annoPane != null) {
			annoPane.getTagpane().getModel().addChangeListener(this);
		}
		this.annoModel.addChangeListener(this);
	}

	@Override
	public void setValue(Object data) {
		// Null or the JSON null marker clears the pane to empty text.
		if (data == null || data == JSONObject.NULL) {
			editor.loadHtmlText("");
		} else {
			if (data instanceof String) {
				String dataStr = data.toString();
				String exttype = OFileTool.getExtensionName(dataStr).toLowerCase();
				// The lowercased extension picks the loader: "Notes.HTMLX" goes to loadHtmlx and
				// is remembered as filePath, "a.txt" goes to loadText and "a.html" to loadHtml.
				// Anything else is read as a file in its detected encoding and loaded as HTML
				// text.
				if (exttype.endsWith(format)) {
					filePath = dataStr;
					editor.loadHtmlx(filePath);
				} else if(exttype.endsWith("txt")) {
					try {
						editor.loadText(dataStr);
					} catch (Exception ex) {
						logger.error(ex);
					}
				} else if(exttype.endsWith("html")) {
					try {
						editor.loadHtml(dataStr);
					} catch (Exception ex) {
						logger.error(ex);
					}
				} else {
					try {
						File file = new File(dataStr);
						String fileEncoding = OFileTool.detectEncoding(dataStr);
						String text = FileUtils.readFromFile(file.getAbsolutePath(), fileEncoding);
						editor.loadHtmlText(text);
					} catch (Exception ex) {
						logger.error(ex);
					}
				}
			} else {
				try {
					// A non-string value is treated as a UTF-8 byte array; a value of any other
					// type fails the cast, which is caught and logged.
					editor.loadHtmlText(new String((byte[])data, "UTF-8"));
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
		// Fired in every case, including after a logged load failure, so this event alone does not
		// tell success from failure.
		fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
	}
	
	/**
	 * Overwrites the file with the text in the given encoding; failures are logged, not thrown.
	 * Closing the buffered writer also closes the stream, so the close in finally matters only
	 * when writing failed part way.
	 */
	private void writeText(File file,String text,String encoding) {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), encoding);
			BufferedWriter buffer = new BufferedWriter(out);
			buffer.write(text);
			buffer.flush();
			buffer.close();
		} catch (Exception ex) {
			logger.error(ex);
		} finally {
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
	 * readLine drops line terminators, so lines are joined with no separator: "a\nb" comes back as
	 * "ab". On an error the error is logged and the text read so far is returned.
	 */
	private String readText(File file,String encoding) {
		StringBuilder ret = new StringBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,encoding));
			String line;
			while ((line = reader.readLine()) != null) {
				ret.append(line);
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
			// Each call has the pane write its current content to an htmlx file and reports that
			// path and its size. If this fails, the error is logged and an UnstruData holding only
			// the fields set so far is returned.
			filePath = editor.createHtmlx();
			OriLog.getLogger(getClass()).info("Created htmlx file:" + filePath);
			unstruData.setFormat(format);
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		} catch(Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		return unstruData;
	}

	public OAnnotationPane getAnnoPane() {
		return annoPane;
	}

	public void setAnnoPane(OAnnotationPane annoPane) {
		this.annoPane = annoPane;
		if (this.annoPane != null) {
			// Removing before adding keeps this listener registered only once when the same pane
			// is set again.
			this.annoPane.getTagpane().getModel().removeChangeListener(this);
			this.annoPane.getTagpane().getModel().addChangeListener(this);
		}
	}

	public List<AnnoPair> getAnnopairs() {
		return annopairs;
	}

	public void setAnnopairs(List<AnnoPair> annopairs) {
		this.annopairs = annopairs;
		// Without a model the pairs are only stored, and addAnnoPane loads them later.
		if (annoModel != null) {
			this.annoModel.addAnnosExist(this.annopairs);
		}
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
	}

	public void setAnnoTypes(List<AnnotationType> types) {
	}

	@Override
	public FileNameExtensionFilter getFileNameExtensionFilter() {
		return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
				.getLocalString("ISEditor_HtmlEditor_FileNameExtensionFilter_Desc"),
				"htm", "html", "htmlx", "txt");
	}
	
	@Override
	public void LoadFile(String path) {
		
		try {
			// Only files the validator accepts as text are loaded; others show an error dialog.
			// Exceptions are logged.
			if (FileValidator.isValidateText(path)) {
				String content = OFileTool.getPlainTxtContent(path);
				editor.loadText(content);
			} else {
				FileValidator.showErrorDialog(this);
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	public String getSentenceToAnno() {
		return "";
	}
	
	public Point getCaretPos() {
		return new Point(0, 0);
	}
	
	public int getLineHeigth() {
		return 50;
	}
	
	public String getPlainText() {
		// Tags are stripped before entities are unescaped, so escaped markup like "&lt;b&gt;" is
		// kept as text. For example, "<p>a &amp; b</p>" yields "a & b".
		String orgText = editor.getData();
		return StringEscapeUtils.unescapeHtml(orgText.replaceAll("<([^>]*)>", "")).trim();
	}

	public HtmlQuillPane getEditor() {
		return editor;
	}
	
	@Override
	public void stateChanged(CustomChangeEvent e) {
		if (e.getChangeType().equals("ADD_ANNO_IN_EDITOR")) {
			List<AnnoPair> pairs = this.annoModel.fetchAllAnnoPair();
			// The map is rebuilt from every pair in the model, grouping trimmed words by type
			// name: pairs (Person, "Ann "), (Person, "Bob") and (Place, "Rome") give
			// Person="Ann,Bob" and Place="Rome".
			this.annoMap.clear();
			for (AnnoPair pair : pairs) {
				if (this.annoMap.containsKey(pair.getType().getName())) {
					StringBuilder annoVal = this.annoMap.get(pair.getType()
							.getName());
					annoVal.append(",").append(pair.getWord().trim());
				} else {
					StringBuilder annoVal = new StringBuilder();
					annoVal.append(pair.getWord().trim());
					this.annoMap.put(pair.getType().getName(), annoVal);
				}
			}
			ActionEvent ev = new ActionEvent(this.annoMap,
					0, "ADD_ANNO_WITH_INPUT");
			// The map itself is the event source, so the listener reads the grouped words from
			// getSource.
			listener.actionPerformed(ev);
		} else if (e.getChangeType().equals("UPDATE_ANNO_IN_EDITOR")) {
			ActionEvent ev = new ActionEvent(e.getData(), 0, "UPDATE_ANNO_WITH_INPUT");
			listener.actionPerformed(ev);
		} else if (e.getChangeType().equals("ADD_ANNO_IN_PANEL")) {
			
		} 
	}

	@Override
	public void closeEditor() {
		editor.clear();
		editor = null;
	}

	@Override
	public void completeLoad() {
		// The wait runs on a pool thread so the Swing event thread is not blocked; only attaching
		// the pane goes back to that thread.
		FixedThreadPool.getInstance().execute(()-> {
			// Wait up to 30 seconds for the pane to finish loading before showing it.
			synchronized(editor.getLoadLock()) {
				// The finished check is made under the lock, so a load that already notified is not
				// waited on again. Interrupts are ignored. After a timeout the pane is attached anyway.
				if (!editor.hasLoadFinished()) {
					try {
						editor.getLoadLock().wait(30000);
					} catch(Exception e) {
						
					}
				}
			}
			SwingUtilities.invokeLater(()-> {
				// The editor may have been closed while waiting, in which case nothing is
				// attached.
				if (editor == null) {
					return;
				}
				addUnstrcEditor(editor);
				editor.handleFocus();
				// The state becomes END only after the pane is attached and focused.
				editorState = EditorPane.EditorState.END;
			});
		});
		
	}

	@Override
	public EditorState getEditorState() {
		return editorState;
	}

	@Override
	public void requestEditorFocus() {
		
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
		// One object may fill both roles. As an ActionListener it replaces any earlier one, while
		// UnstruEditorListeners accumulate and a listener already in the list is not added twice.
		if (ReflectUtil.containsMethod(ActionListener.class, eventType)) {
			setActionListener((ActionListener)listener);
		}
		if (listener != null && listener instanceof UnstruEditorListener
				&& !listeners.contains((UnstruEditorListener)listener)
				&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
			addUnstruEditorListener((UnstruEditorListener)listener);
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
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
	
	@Override
	public void setAutoSaveSupport(boolean enabled) {
		
	}
	
	public boolean isAutoSaveSupport() {
		return false;
	}
	
	public void autoSave() {

	}

}
