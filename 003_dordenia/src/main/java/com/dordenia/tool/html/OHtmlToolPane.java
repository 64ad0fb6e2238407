/*
 * Opens a file path in an HTML editor on the Swing event thread, picking a loader by extension.
 * htmlx files go to the editor's own loader, txt and html files are read as plain text into the
 * editor pane, and any other path is passed to the editor as its text. An html file without the
 * margin-free paragraph is first rewritten in place as UTF-8. closeTool deletes the editor's temp
 * file and clears the field, so a later openTool hits the null-editor branch and shows an error
 * instead of loading.
 */
package com.dordenia.tool.html;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.SwingUtilities;

public class OHtmlToolPane extends OBaseToolPane {

	private OHtmlEditor editor;
	private String format= "htmlx";
	public OHtmlToolPane() {
		super();
		this.editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
		this.setLayout(new BorderLayout());
	
	}

	@Override
	public void openTool(final String pathString) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A null or empty path is only logged; no error pane is shown and nothing is
				// displayed.
				if(pathString==null||pathString.equals("")){
					logger.error(adapter.getLocalString("FilePath_NULL"));
					return;
				}
				if (editor == null) {
					logger.error(adapter.getLocalString("FilePath_Error"));
					showErrorMsgPane(adapter.getLocalString("FilePath_Error"));
					return;
				}
				filePath = pathString;
				String exttype=OFileTool.getExtensionName(filePath).toLowerCase();
				// The htmlx test must come first: matching is a suffix test on the lowercased
				// extension, so "XHTML" falls into the html branch.
				if (exttype.endsWith(format)) {
					editor.loadHtmlxFile(pathString);
				}else if(exttype.endsWith("txt")){
					try{	
						File file=new File(pathString);
						OFileTool.detectEncodingEx(pathString);
						editor.getHtmlEditorPane().setDocumentText(OFileTool.getPlainTxtContent(pathString));
						
	    			}catch (Exception ex) {
	    				showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
	    				logger.error(adapter.getLocalString("File_Open_Fail"), ex);
	    			}
					
				}	else if (exttype.endsWith("html")) {
					try{
	    				File file=new File(pathString);
	    				String encode=OFileTool.detectEncodingEx(pathString);
	    				String htmlText=readText(file, encode);
	    				// wrap the body in a paragraph without top margin and save the file as UTF-8
	    				if(!htmlText.contains("<p style=\"margin-top: 0\">")){
	    					htmlText=htmlText.replace("<body>", "<body><p style=\"margin-top: 0\">");
	    					htmlText=htmlText.replace("</body>", "</p></body>");
	    					writeText(file, htmlText, "UTF-8");
	    				}
	    				// The text is read back from disk, so it reflects the rewritten file.
	    				editor.getHtmlEditorPane().setDocumentText(OFileTool.getPlainTxtContent(pathString));
	
	    			}catch (Exception ex) {
	    				showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
	    				logger.error(adapter.getLocalString("File_Open_Fail"), ex);
	    			}
				} else {
					editor.setText(pathString);
				}
				// Reached even after a caught load failure, so the editor is shown alongside the
				// error pane.
				showToolPane(editor);
			}
		});
	}

	@Override
	public void closeTool() {
		editor.deleteTempFile();
		editor = null;
	}

	/**
	 * Joins lines with '\n'. Read errors are rethrown unchecked, so no partial or empty text is
	 * returned.
	 */
	private String readText(File file, String encoding) {
		StringBuilder ret = new StringBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(file);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, encoding));
			String line;
			while ((line = reader.readLine()) != null) {
				ret.append(line).append('\n');
			}
			reader.close();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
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

	/**
	 * Write errors are logged rather than thrown, so openTool goes on to load whatever is on disk.
	 */
	private void writeText(File file, String text, String encoding) {
		OutputStreamWriter out = null;
		try {

			// FileOutputStream truncates the existing file before writing.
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
}
