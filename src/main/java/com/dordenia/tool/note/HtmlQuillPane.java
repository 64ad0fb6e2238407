/*
 * Swing panel that hosts the Quill web editor, loads .html, .htmlx (zip) or .txt content into it
 * and writes the result back. Loading stores the file and its text in the model and schedules the
 * editor page to load on the event thread. Reading the content or dirty state is a round trip: a
 * command is sent to the page, then the calling thread waits on a lock until the model fires a
 * "save" or "dirty" event, which stateChanged turns into a flag plus notifyAll, or until a
 * timeout. createHtmlx writes the editor html to a temp html file and zips its folder. clear and
 * close remove unzip and temp folders and temp html files, but never delete files outside the data
 * temp dir.
 */
package com.dordenia.tool.note;

import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class HtmlQuillPane extends JPanel implements ChangeListener, ToolActionListener {
    private Logger logger;
    private UIAdapterUtil adapter;
    private HtmlQuillWebPane webPane;
    private HtmlQuillModel model;
    public static final String RELATIVE_PATH = ".\\";
    int cornersize;
    /**
     * Static, so the locks are shared by every pane; a notifyAll from one pane also wakes waiters
     * in others, which recheck their own flag and wait again.
     */
    private static final Object saveLock = new Object();
    private static final Object dirtyLock = new Object();
    private boolean saveDone;
    private boolean dirtyDone;
    /**
     * Set by saveText and read by createHtmlx right after it, to stop zipping when the write
     * failed.
     */
    private boolean lastSaveFailed;

    public HtmlQuillPane() {
        this.logger = OriLog.getLogger(HtmlQuillPane.class);
        this.adapter = UIAdapterUtil.getInstance();
        this.cornersize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        model = new HtmlQuillModel();
        webPane = new HtmlQuillWebPane(model);
        setLayout(new BorderLayout());
        add(webPane, BorderLayout.CENTER);
        model.addChangeListener(this);
    }

    /**
     * Returns the code from checkHtmlFile (0 ok, 2 null or missing, 3 not .html). It removes the
     * previous temp html and reads the new one as UTF-8. Only then is the page loaded later on the
     * event thread, so the page starts with the model already holding data.
     */
    public int loadHtml(String path) {
        int result = checkHtmlFile(path);
        if(result != 0) {
            logger.error("loading file（.html) is not exist! " + path);
            return result;
        }
        clearHtml();
        File newFile = new File(path);
        String data = FileUtils.readFromFile(newFile.getAbsolutePath(), "utf-8");
        model.setHtmlFile(newFile);
        model.setData(data);
        SwingUtilities.invokeLater(() -> {
            initWebPane();
        });
        return result;
    }

    /**
     * A bare fragment is wrapped so it lands between head and body, e.g. "<p>hi</p>" becomes
     * "...</head><p>hi</p><body></body></html>". Always returns 0; a load failure is only logged.
     */
    public int loadHtmlText(String htmlText) {
        if(htmlText == null) {
            htmlText = "";
        }
        if(!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
            htmlText = String.format("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\"></style></head>%s<body></body></html>", htmlText);
        }
        // The default temp dir is emptied, so the new file is the only one in it.
        File tempDir = new File(model.getDefaultTempDir());
        if(!tempDir.exists()) {
            tempDir.mkdirs();
        }else {
            FileUtils.clearDirectory(model.getDefaultTempDir());
        }
        // The file lies under the data temp dir, so isTempFile holds and clearHtml deletes it on
        // the next load.
        File newHtmlFile = new File(model.getDefaultTempDir() + String.valueOf(System.currentTimeMillis()) + ".html");
        FileUtils.writeToFile(newHtmlFile.getAbsolutePath(), htmlText, "utf-8");
        try {
            loadHtml(newHtmlFile.getAbsolutePath());
        } catch (Exception ex) {
            logger.error("load file failed!", ex);
        }
        return 0;
    }

    /**
     * Returns the code from checkHtmlxFile (0, 2, 3 or 5). The unzip folder is named after the
     * file name up to its first dot, e.g. "note.v2.htmlx" unzips into "note". It is recorded in
     * needClearFile.
     */
    public int loadHtmlx(String path) {
        String htmlxUnzipDir;
        int result = checkHtmlxFile(path);
        if (result != 0) {
            logger.error("loading file（.htmlx) is not exist! " + path);
            return result;
        } else {
            this.clearHtmlx();
            File htmlxFile = new File(path);
            String htmlxName = htmlxFile.getName();
            htmlxUnzipDir = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + htmlxName.substring(0, htmlxName.indexOf(".")) + File.separator;
            this.model.setHtmlxFilePath(path);
            this.model.setHtmlxUnzipDir(htmlxUnzipDir);
            this.model.getNeedClearFile().add(htmlxUnzipDir);
            String htmlText = "";
            File files = new File(htmlxUnzipDir);
            try {
                // A failed unzip is only logged; the folder is then empty and a blank page is
                // created below.
                ZipUtils.unZipFiles(htmlxUnzipDir, path);
            } catch (Exception ex) {
                this.logger.error("unzip file failed!", ex);
            }

            File[] listFiles = files.listFiles();
            if (listFiles == null) {
                files.mkdirs();
                listFiles = new File[0];
            }
            // An empty or failed archive yields a blank html document, so the editor still has a
            // file to save into.
            if (listFiles.length == 0) {
                htmlText = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\"></style></head>" + htmlText + "<body></body></html>";
                File newFile = new File(files.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".html");
                FileUtils.writeToFile(newFile.getAbsolutePath(), htmlText, "utf-8");

                try {
                    this.loadHtml(newFile.getAbsolutePath());
                } catch (Exception ex) {
                    this.logger.error("load file failed!", ex);
                }
            } else {
                // Each top-level file whose text after the first dot is exactly "html" is loaded,
                // so "a.html" matches and "a.b.html" does not; with several matches the last one
                // loaded stays in the model.
                for (File file : listFiles) {
                    if (file.isFile()) {
                        String filename = file.getName();
                        if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                            htmlText = FileUtils.readFromFile(file.getAbsolutePath(), "UTF-8");
                            try {
                                this.loadHtml(file.getAbsolutePath());
                            } catch (Exception ex) {
                                this.logger.error("load file failed!", ex);
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Falls back to utf-8 when encoding detection throws. Content that already contains "<html>"
     * or "</html>" is loaded unescaped. Returns 0, 2 or 3 like the other loaders.
     */
    public int loadText(String path) {
        int result = checkTxtFile(path);
        if(result != 0) {
            logger.error("loading file（.txt) is not exist! " + path);
            return result;
        }
        clearText();
        model.setTextFilePath(path);
        File textFile = new File(path);
        String fileEncoding = "utf-8";
        try{
            fileEncoding = OFileTool.detectEncoding(path);
        } catch (Exception ex) {
            logger.error(ex);
        }
        String data = FileUtils.readFromFile(textFile.getAbsolutePath(), fileEncoding);
        if(!data.contains("<html>") && !data.contains("</html>")) {
            // "&" is replaced first so the entities added next are not escaped again: "a<b & c"
            // becomes "a&lt;b &amp; c", not "a&amp;lt;b".
            data = String.format("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\"></style></head>%s<body></body></html>", data.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        File tempDir = new File(model.getDefaultTempDir());
        if(!tempDir.exists()) {
            tempDir.mkdirs();
        }else {
            FileUtils.clearDirectory(model.getDefaultTempDir());
        }
        File newHtmlFile = new File(model.getDefaultTempDir() + String.valueOf(System.currentTimeMillis()) + ".html");
        FileUtils.writeToFile(newHtmlFile.getAbsolutePath(), data, "utf-8");
        try {
            loadHtml(newHtmlFile.getAbsolutePath());
        } catch (Exception ex) {
            logger.error("load file failed!", ex);
        }
        return result;
    }

    private void initWebPane() {
        // The path is relative to the working directory; the query passes type=1 and the adapter
        // display level to the page.
        File indexFile = new File("lib\\quill\\public\\index.html");
        String url = "file:///" + indexFile.getAbsolutePath() + "?type=1&display_level=" + adapter.getLevel();
        webPane.loadUrl(url);
    }

    /**
     * Synchronized so only one save round trip runs per pane. It waits up to 30 s for the "save"
     * event and then returns whatever the model holds, which after a timeout may be the text from
     * before the request.
     */
    public synchronized String getData() {
        if(System.getProperty("focusowner")!=null){
            System.setProperty("focusowner_before_save",System.getProperty("focusowner"));
        }
        logger.info("start getdata");
        model.setSaving(true, false);
        synchronized (saveLock) {
            // Reset before the command is sent; resetting afterwards could erase a fast reply and
            // make the wait run to its full timeout.
            saveDone = false;
        }
        webPane.javaInvokeJs("user", "save", "");
        synchronized (saveLock) {
            try {
                long deadline = System.currentTimeMillis() + 30000;
                long left = 30000;
                // The loop absorbs spurious wakeups and wakeups from other panes on the shared
                // lock. Recomputing left from the deadline keeps the total wait within 30000 ms.
                while (!saveDone && left > 0) {
                    saveLock.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        logger.info("end getdata");
        return model.getData() != null ? model.getData() : null;
    }

    /**
     * Returns the existing htmlx path when nothing changed and a path is set. Otherwise it rezips
     * the content and returns the zip path, or null when the editor returned no data or the html
     * file could not be written or zipped. isDirty may
     * block up to 5 seconds.
     */
    public String createHtmlx() {
        //如果文档没有内容变动 直接返回当前路径， 不需要再更新
        if(isDirty() || StringUtils.isEmpty(model.getHtmlxFilePath())) {
            String htmlText = getData();

            if (htmlText == null) {
                return null;
            } else {
                if (!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
                    htmlText = String.format("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\"></style></head>%s<body></body></html>", htmlText);
                }

                // Content loaded from html, text or a string has no unzip dir, so the default temp
                // dir stands in and is registered for clearing below.
                if (model.getHtmlxUnzipDir() == null || model.getHtmlxUnzipDir().isEmpty()) {
                    model.setHtmlxUnzipDir(model.getDefaultTempDir());
                }

                // a user's own html file is neither written nor deleted: a temp copy is zipped
                if (model.getHtmlFile() != null && !isTempFile(model.getHtmlFile())) {
                    model.setHtmlFile(null);
                }
                //保存html
                saveText(htmlText);
                // Returning null here keeps a failed write from zipping stale or missing content.
                if (lastSaveFailed) {
                    return null;
                }
                String zippath = "";
                // htmlx content is rezipped from its unzip folder over the original path. Anything
                // else is zipped from the default temp dir into a new "<millis>.htmlx" in the data
                // temp dir.
                if (!StringUtils.isEmpty(model.getHtmlxFilePath())) {
                    try {
                        ZipUtils.zipFiles(model.getHtmlxUnzipDir(), model.getHtmlxFilePath());
                    } catch (Exception ex) {
                        logger.error("create zip file(xhtml)", ex);
                        return null;
                    }
                    zippath = model.getHtmlxFilePath();
                } else {
                    StringBuilder ret = new StringBuilder();
                    ret.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
                    ret.append(File.separator);
                    ret.append(String.valueOf(System.currentTimeMillis()));
                    ret.append(".htmlx");
                    try {
                        ZipUtils.zipFiles(model.getDefaultTempDir(), ret.toString());
                    } catch (Exception ex) {
                        logger.error("create zip file(xhtml)", ex);
                        return null;
                    }
                    zippath = ret.toString();
                }

                model.getNeedClearFile().add(model.getHtmlxUnzipDir());

                //压缩后删除html文件
                if (model.getHtmlFile() != null && model.getHtmlFile().exists()) {
                    model.getHtmlFile().delete();
                }

                logger.log(Priority.INFO, "-------zip file path：" + zippath);
                return zippath;
            }
        }
        return model.getHtmlxFilePath();
    }

    /**
     * The web page is closed before its temp files are removed.
     */
    public void close() {
        if(webPane != null) {
            webPane.close();
        }
        clear();
    }

    /**
     * Same round trip as getData with a 5 s limit; on timeout the model flag is returned as it
     * was, which may be stale.
     */
    public boolean isDirty() {
        synchronized (dirtyLock) {
            dirtyDone = false;
        }
        webPane.javaInvokeJs("sys", "getDirtyStatus", "");
        synchronized (dirtyLock) {
            try {
                long deadline = System.currentTimeMillis() + 5000;
                long left = 5000;
                while (!dirtyDone && left > 0) {
                    dirtyLock.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return model.isDirty();
    }

    /**
     * No event is fired, so no waiter in isDirty is woken by this.
     */
    public void cleanDirty() {
        model.setDirty(false, false);
    }

    /**
     * Removes the htmlx unzip dir, the temp html file and the text path, then the default temp
     * dir; the paths in needClearFile are not processed here.
     */
    public void clear() {
        clearHtmlx();
        clearHtml();
        clearText();
        clearDefaultTempDir();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if(source instanceof String) {
            String type = (String) source;
            if(HtmlQuillModel.EVENT_SAVE.equals(type)) {
                synchronized (saveLock) {
                    saveDone = true;
                    saveLock.notifyAll();
                }
            }else if(HtmlQuillModel.EVENT_DIRTY.equals(type)) {
                synchronized (dirtyLock) {
                    dirtyDone = true;
                    dirtyLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void toolActionPerformed(ToolActionEvent e) {
    }

    /**
     * Codes: 2 for a null or missing path, 3 for a wrong extension (compared case-insensitively),
     * an invalid or split zip, or a ZipException, 5 for an encrypted zip, 0 otherwise.
     */
    private int checkHtmlxFile(String filePath){
        if(filePath == null) {
            return 2;
        }
        File zipFile = new File(filePath);
        if(!zipFile.exists()){
            return 2;
        }
        String ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());
        if(!"htmlx".equalsIgnoreCase(ext) ){
            return 3;
        }
        try {
            ZipFile zip = new ZipFile(zipFile);
            if(zip == null || !zip.isValidZipFile() || zip.isSplitArchive()){
                return 3;
            }
            if(zip.isEncrypted()){
                return 5;
            }
        } catch (ZipException ex) {
            logger.error("the file" + zipFile + " is not a zip file!");
            return 3;
        }
        return 0;
    }

    /**
     * Same 0, 2, 3 scheme as checkTxtFile, with the extension "html".
     */
    private int checkHtmlFile(String filePath) {
        if(filePath == null) {
            return 2;
        }
        File htmlFile = new File(filePath);
        if(!htmlFile.exists()){
            return 2;
        }
        String ext = OFileTool.getExtensionName(htmlFile.getAbsolutePath());
        if(!"html".equalsIgnoreCase(ext) ){
            return 3;
        }
        return 0;
    }
    
    private int checkTxtFile(String filePath) {
        if(filePath == null) {
            return 2;
        }
        File htmlFile = new File(filePath);
        if(!htmlFile.exists()){
            return 2;
        }
        String ext = OFileTool.getExtensionName(htmlFile.getAbsolutePath());
        if(!"txt".equalsIgnoreCase(ext) ){
            return 3;
        }
        return 0;
    }

    private void clearHtmlx() {
        if(model.getHtmlxUnzipDir() !=null) {
            File htmlUnzipDir = new File(model.getHtmlxUnzipDir());
            if(htmlUnzipDir.exists()) {
                OFileTool.deleteDirectory(model.getHtmlxUnzipDir());
            }
        }
    }

    private void clearText() {
        // the text file is the user's own; only the html made from it is a temp file
        model.setTextFilePath(null);
        clearHtml();
    }

    /**
     * Only files under the data temp dir are deleted, so a user's own .html file stays on disk.
     */
    private void clearHtml() {
        if(model.getHtmlFile() !=null && model.getHtmlFile().exists() && isTempFile(model.getHtmlFile())) {
            OFileTool.deleteFile(model.getHtmlFile().getAbsolutePath());
        }
    }

    /**
     * A plain prefix comparison of absolute path strings against the data temp dir.
     */
    private boolean isTempFile(File file) {
        return file.getAbsolutePath().startsWith(new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA).getAbsolutePath());
    }

    private void clearDefaultTempDir() {
        if(!StringUtils.isEmpty(model.getDefaultTempDir())) {
            OFileTool.deleteDirectory(model.getDefaultTempDir());
        }
    }

    /**
     * When the model has no html file, a "<millis>.html" name is made in the default temp dir;
     * mkdir creates only the last folder level. The text overwrites the file as UTF-8 and the file
     * is marked for deletion at JVM exit. lastSaveFailed is cleared first and set on any
     * exception.
     */
    private void saveText(final String text) {
        if (model.getHtmlFile() == null) {
            File dirFile = new File(model.getDefaultTempDir());
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            String htmlName = model.getDefaultTempDir() + String.valueOf(System.currentTimeMillis()) + ".html";
            model.setHtmlFile(new File(htmlName));
        }

        lastSaveFailed = false;
        OutputStreamWriter out = null;
        try {
            if (!model.getHtmlFile().exists()) {
                model.getHtmlFile().createNewFile();
            }

            out = new OutputStreamWriter(new FileOutputStream(model.getHtmlFile()), "UTF-8");
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
            model.getHtmlFile().deleteOnExit();
        } catch (Exception ex) {
            lastSaveFailed = true;
            this.logger.error("save file failed", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    this.logger.error("close save file stream failed", ex);
                }
            }
        }

    }

    /**
     * Exposes the model's lock, which callers synchronize on while they wait for the editor page
     * to finish loading.
     */
    public Object getLoadLock(){
        return model.getLoadLock();
    }

    public boolean hasLoadFinished(){
        return model.hasLoadFinished();
    }

    public void handleFocus(){
        webPane.handleFocus();
    }
}
