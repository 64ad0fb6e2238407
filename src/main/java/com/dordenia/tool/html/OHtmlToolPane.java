/*
 * Shows an OHtmlEditor in COMPLEX mode inside a tool pane and fills it from a file, choosing the
 * loader by extension. openTool lower-cases the extension and tests it with endsWith. htmlx files
 * load through the editor, and txt files are read as plain text and converted with ContentUtil.
 * html files are first rewritten on disk so the body sits in a zero-top-margin paragraph, and for
 * any other extension the path string itself becomes the text. closeTool deletes the editor's
 * temporary file and drops the editor, after which openTool only logs and shows an error.
 */
package com.dordenia.tool.html;

import com.dordenia.app.channel.data.util.ContentUtil;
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

public class OHtmlToolPane extends OBaseToolPane {

    private OHtmlEditor editor;

    /**
     * Matched by suffix, so an extension such as XHTML becomes xhtml and falls to the html branch,
     * while htmlx is caught by this test first.
     */
    private String format = "htmlx";

    public OHtmlToolPane() {
        this.editor = new OHtmlEditor(OHtmlEditorPanel.EditorMode.COMPLEX);
        this.setLayout(new BorderLayout());
    }

    public void openTool(String path) {
        if (path == null || path.equals("")) {
            logger.error(adapter.getLocalString("FilePath_NULL"));
            return;
        }
        if (editor == null) {
            logger.error(adapter.getLocalString("FilePath_Error"));
            showErrorMsgPane(adapter.getLocalString("FilePath_Error"));
            return;
        }
        // filePath is recorded before loading. showToolPane runs even when the txt or html branch
        // has already shown a failure message.
        filePath = path;
        String exttype = OFileTool.getExtensionName(filePath).toLowerCase();
        if (exttype.endsWith(format)) {
            editor.loadHtmlxFile(path);
        } else {
            if (exttype.endsWith("txt")) {
                try {
                    File file = new File(path);
                    String encode = OFileTool.detectEncodingEx(path);
                    // the plain text is escaped and its line breaks become <br>, as a plain-text mail body
                    editor.getHtmlEditorPane().setDocumentText(ContentUtil.parseContent(ContentUtil.leaText(OFileTool.getPlainTxtContent(path))));
                } catch (Exception ex) {
                    showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
                    logger.error(adapter.getLocalString("File_Open_Fail"), ex);
                }
            } else if (exttype.endsWith("html")) {
                try {
                    File file = new File(path);
                    String encode = OFileTool.detectEncodingEx(path);
                    String htmlText = this.readText(file, encode);
                    // The exact marker string decides whether a rewrite is needed. Only a bare
                    // body tag without attributes is matched, and the result is written back as
                    // UTF-8 whatever encoding was detected. The editor then reads the file again
                    // from disk.
                    if (!htmlText.contains("<p style=\"margin-top: 0\">")) {
                        htmlText = htmlText.replace("<body>", "<body><p style=\"margin-top: 0\">");
                        htmlText = htmlText.replace("</body>", "</p></body>");
                        this.writeText(file, htmlText, "UTF-8");
                    }
                    editor.getHtmlEditorPane().setDocumentText(OFileTool.getPlainTxtContent(path));
                } catch (Exception ex) {
                    showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
                    logger.error(adapter.getLocalString("File_Open_Fail"), ex);
                }
            } else {
                // For an unrecognised extension the editor shows the path text, not the file
                // contents.
                editor.setText(path);
            }
        }
        showToolPane(editor);
    }

    /**
     * Unregisters auto-save and deletes the temporary file through the editor. With editor null, a
     * later openTool stops at its null check.
     */
    public void closeTool() {
        editor.deleteTempFile();
        editor = null;
    }

    /**
     * readLine drops line endings, so each line is followed by "\n" again: "a\nb" becomes
     * "a\nb\n". A read error is rethrown unchecked, so no partial or empty text is returned.
     */
    private String readText(File file, String encoding) {
        InputStream in = null;
        StringBuilder ret = new StringBuilder();
        try {
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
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
     * Replaces the whole file. Failures are only logged, so openTool goes on to load the file
     * whether or not the rewrite succeeded.
     */
    private void writeText(File file, String text, String encoding){
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), encoding) ;
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
        }catch(Exception ex) {
            logger.error(ex);
        }finally {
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
