/*
 * Keeps a zipped HTML document (.htmlx) in a temp working folder so the editor can open and save
 * it. loadFile unzips the archive into a folder named after it, finds the .html file, turns
 * relative "resources" image paths into absolute file URLs and hands the text to the editor.
 * createHtmlxFile does the reverse: it wraps bare text, copies local images into resources, makes
 * their src relative, writes the html and zips the folder. The two share srcTemp, zipFilePath and
 * tempHtmlFile, so calling loadFile first makes a later save go back to the same archive.
 * deleteTempFile removes every folder recorded in tempFiles.
 */
package com.dordenia.tool.html.util;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import sun.awt.image.ToolkitImage;

public class HtmlFileUtils {

    protected static Logger logger = OriLog.getLogger(HtmlFileUtils.class);

    public static final String RELATIVE_PATH = ".\\";

    /**
     * RichTextEditor.
     */
    private OHtmlEditorPanel editor;
    /**
     * The temp file path to store html and resources.
     */
    private String tempFilePath;
    /**
     * The opening html file.
     */
    private File tempHtmlFile;
    /**
     * The zip file(.htmlx) path.
     */
    private String zipFilePath;
    /**
     * The path that unzip the zip file to.
     */
    private String srcTemp;
    /**
     * The temp files to delete.
     */
    private List<String> tempFiles;

    /**
     * Constructor.
     *
     * @param editor
     */
    public HtmlFileUtils(OHtmlEditorPanel editor) {
        this.editor = editor;
        init();
    }

    /**
     * Initialize.
     */
    private void init() {
        // Each instance gets its own folder named by the current millis, for example base +
        // "12345" + separator. It is the working folder only when no .htmlx was loaded.
        tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + File.separator;
        tempFiles = new ArrayList<String>();
    }

    /**
     * Load(unzip) the (.htmlx) file.
     *
     * @param filePath .htmlx file path.
     * @return html document string.
     */
    public String loadFile(String filePath) {
        File htmlxFile = new File(filePath);
        if (!htmlxFile.exists()) {
            logger.error("loading file（.htmlx) is not exist!");
            return "";
        }
        zipFilePath = filePath;
        String htmlxName = htmlxFile.getName();
        // The folder name is the file name up to its first dot, so "report.v2.htmlx" unzips into
        // base + "report".
        srcTemp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + htmlxName.substring(0, htmlxName.indexOf("."));
        // The folder is recorded before unzipping, so deleteTempFile still removes it if a later
        // step fails.
        tempFiles.add(srcTemp);
        String htmlText = "";
        File files = new File(srcTemp);
        // init,delete history file.
        if (files.exists()) {
            // Only direct children are deleted. File.delete does not remove a subfolder that still
            // holds files, such as a filled resources folder.
            for (File f : files.listFiles()) {
                f.delete();
            }
        }
        try {
            // An unzip failure is logged and nothing is loaded. An empty folder is treated as a
            // new document.
            ZipUtils.unZipFiles(srcTemp + "/", filePath);
        } catch (Exception ex) {
            logger.error("unzip file failed!", ex);
            zipFilePath = null;
            return "";
        }
        File[] listFiles = files.listFiles();
        // add a  temp file if not exist(new html document).
        if (listFiles.length == 0) {
            // This is the same skeleton createHtmlxFile uses, without the wrapping paragraph.
            htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body></body></html>";
            // The new file gets a millis name and becomes tempHtmlFile, so the next save writes
            // into this unzip folder.
            File newFile = new File(files.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".html");
            OutputStreamWriter out = null;
            try {
                out = new OutputStreamWriter(new FileOutputStream(newFile), "UTF-8");
                BufferedWriter buffer = new BufferedWriter(out);
                buffer.write(htmlText);
                buffer.flush();
                buffer.close();
            } catch (Exception ex) {
                logger.error("reading file failed!", ex);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        logger.error("closed write file stream failed!", ex);
                    }
                }
            }

            try {
                this.tempHtmlFile = newFile;
                editor.setDocumentText(htmlText);
            } catch (Exception ex) {
                logger.error("load file failed!", ex);
            }
        }
        // read the temp html from the unzipped file.
        else {
            for (File file : listFiles) {
                String filename = file.getName();
                // The extension is everything after the first dot, so "page.html" matches but
                // "page.v2.html" yields "v2.html" and is skipped. If several files match, the last
                // one listed sets tempHtmlFile, the editor text and the return value.
                if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                    htmlText = readText(file);
                    if (htmlText.contains("<img src=\"resources")) {
                        htmlText = htmlText.replace("<img src=\"resources", "<img src=\"" + "file:///" + files.getAbsolutePath() + "/resources");
                    }
                    try {
                        this.tempHtmlFile = file;
                        editor.setDocumentText(htmlText);
                    } catch (Exception ex) {
                        logger.error("load file failed!", ex);
                    }
                }
            }
        }
        // Returns "" when the file is missing or the unzip fails; otherwise returns the text last
        // handed to the editor.
        return htmlText;
    }

    /**
     * Convert html string to .htmlx (zip) file.
     *
     * @param htmlText html document string
     * @return .htmlx (zip) file path
     */
    public String createHtmlxFile(String htmlText) {
        if (htmlText == null) {
            // Nothing is written or zipped for null input.
            return null;
        }
        // Text is wrapped only when it holds neither tag. For example, "Hello" becomes a body
        // paragraph in 12pt font.
        if (!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
            htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body><p style=\"margin-top: 0\"> <font style=\"fontSize:12pt\">" + htmlText + "</font></p></body></html>";
        }
        if (srcTemp == null || srcTemp.isEmpty()) {
            // With no .htmlx loaded, the instance's millis folder becomes the working folder. It
            // is created here so parseImgUri and saveText have somewhere to write.
            srcTemp = tempFilePath;
            File file = new File(srcTemp);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Images are copied and the resources folder is pruned before the html is saved and
        // zipped, so the archive holds only referenced images.
        String text = parseImgUri(htmlText);
        saveText(text);
        String zippath = "";
        // After a successful loadFile, the folder is zipped back to the path it was loaded from.
        if (zipFilePath != null && zipFilePath.length() > 0) {
            try {
                ZipUtils.zipFiles(srcTemp, zipFilePath);
            } catch (Exception ex) {
                logger.error("create zip file(xhtml)", ex);
                return null;
            }
            zippath = zipFilePath;

        } else {
            // Otherwise a new archive name is built under the base temp dir, for example base +
            // separator + "12345.htmlx".
            StringBuilder ret = new StringBuilder();
            ret.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
            ret.append(File.separator);
            ret.append(String.valueOf(System.currentTimeMillis()));

            ret.append(".htmlx");
            try {
                // A zip failure is logged and null is returned.
                ZipUtils.zipFiles(tempFilePath, ret.toString());
            } catch (Exception ex) {
                logger.error("create zip file(xhtml)", ex);
                return null;
            }
            zippath = ret.toString();
        }
        // srcTemp may already be in the list from loadFile. deleteTempFile skips a path once it no
        // longer exists, so the duplicate is harmless.
        tempFiles.add(srcTemp);
        // The html file is removed once zipped. tempHtmlFile stays set, so the next saveText
        // recreates it at the same path with createNewFile.
        if (tempHtmlFile != null && tempHtmlFile.exists()) {
            tempHtmlFile.delete();
        }
        logger.log(Priority.INFO, "-------zip file path：" + zippath);
        return zippath;
    }

    /**
     * Delete temp files.
     */
    public void deleteTempFile() {
        if (tempFiles == null || tempFiles.isEmpty()) {
            return;
        }
        for (int i = 0; i < tempFiles.size(); i++) {
            String tempfilepath = tempFiles.get(i);
            // Directories are passed to deleteDirectory and plain files to deleteFile. Paths that
            // are empty or already gone are skipped.
            if (tempfilepath != null && !tempfilepath.isEmpty()) {
                File tempfile = new File(tempfilepath);
                if (tempfile != null && tempfile.exists()) {
                    if (tempfile.isDirectory()) {
                        logger.info("deleteTempFile path : " + tempfilepath);
                        OFileTool.deleteDirectory(tempfilepath);
                    } else {
                        logger.info("deleteTempFile path : " + tempfilepath);
                        OFileTool.deleteFile(tempfilepath);
                    }
                }
            }
        }
    }

    /**
     * Parse html document paragraph's string.
     *
     * <p>img html tag's src attribute with "file:/" will be replace with the relative resource path.
     *
     * @param text html document content.
     * @return html string
     */
    private String parseImgUri(String text) {
        String content = text;
        try {
            // The whole text is parsed. Jsoup's output replaces the input only when at least one
            // img exists.
            Document doc = Jsoup.parse(content);
            Elements media = doc.select("img");
            List<String> imgFileList = new ArrayList<String>();
            File file = new File(srcTemp);

            File resourcesDir = new File(file.getAbsolutePath() + File.separator + "resources");
            if (media != null && !media.isEmpty()) {
                for (int i = 0; i < media.size(); i++) {
                    Element img = media.get(i);
                    String filepath = img.attr("src");
                    if (filepath != null && !filepath.trim().isEmpty()) {
                        // Online images keep their src and are not recorded in imgFileList.
                        if (filepath.trim().contains("http://") || filepath.trim().contains("https://") || filepath.trim().startsWith("www.")) {
                            //online image
                        } else {
                            if (!filepath.trim().startsWith("file:/")) {
                                continue;
                            }
                            if (!filepath.trim().contains("resources")) {
                                continue;
                            }

                            URL fileUrl = new URL(filepath);
                            // Toolkit loads images lazily, so the buffered image may still be null
                            // here. In that case the image is read directly from its URL.
                            ToolkitImage toolkitImage = (ToolkitImage) Toolkit.getDefaultToolkit().getImage(fileUrl);
                            BufferedImage image = null;
                            if (toolkitImage != null && toolkitImage.getBufferedImage() != null) {
                                image = toolkitImage.getBufferedImage();
                            }
                            if (image == null) {
                                image = ImageIO.read(fileUrl);
                            }
                            String imgSrcPath = filepath.substring("file:///".length());
                            File imgSrcFile = new File(imgSrcPath);
                            File imgFile = new File(resourcesDir.getAbsolutePath() + File.separator + imgSrcFile.getName());
                            // A file already in resources with the same name is kept, not
                            // overwritten. New images are written in the format named by their
                            // extension.
                            if (!imgFile.exists() && image != null) {
                                if (!resourcesDir.exists()) {
                                    resourcesDir.mkdirs();
                                }
                                ImageIO.write(image, OFileTool.getExtensionName(imgFile.getName()), imgFile);
                            }
                            // Recording the path protects the file from the cleanup pass below.
                            imgFileList.add(imgFile.getAbsolutePath());
                            // The src is cut at the first "resources", so ".../resources/a.png"
                            // becomes "resources/a.png", the form loadFile expands again.
                            filepath = filepath.substring(filepath.indexOf("resources"));
                            img.attr("src", filepath);
                        }
                    }
                }
                content = doc.html();
            }
            // remove resources no longer referenced by any image
            if (resourcesDir.exists()) {
                File[] subFiles = resourcesDir.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    String path = subFiles[i].getAbsolutePath();
                    if (!imgFileList.contains(path)) {
                        subFiles[i].delete();
                    }
                }
            }
        } catch (Exception ex) {
            // On failure, the original text is returned unless doc.html() had already replaced it.
            logger.error("parseImgUri failed", ex);
        }
        return content;
    }

    /**
     * Save string to html file.
     *
     * @param text html string.
     */
    private void saveText(String text) {
        // On a first save with nothing loaded, a millis-named html file is placed in tempFilePath.
        // mkdir creates only that last folder level.
        if (tempHtmlFile == null) {
            File dirFile = new File(tempFilePath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            String htmlName = tempFilePath + String.valueOf(System.currentTimeMillis()) + ".html";
            tempHtmlFile = new File(htmlName);
        }
        OutputStreamWriter out = null;
        try {
            if (!tempHtmlFile.exists()) {
                tempHtmlFile.createNewFile();
            }
            out = new OutputStreamWriter(new FileOutputStream(tempHtmlFile), "UTF-8");
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
            // Registers the file for removal at JVM exit, in addition to the delete in
            // createHtmlxFile.
            tempHtmlFile.deleteOnExit();
        } catch (Exception ex) {
            logger.error("save file failed", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    logger.error("close save file stream failed", ex);
                }
            }
        }
    }

    /**
     * Write string to file stream.
     *
     * @param file
     * @param text
     */
    private void writeText(File file, String text) {
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();
        } catch (Exception ex) {
            logger.error("write text to file error", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    logger.error("close write text stream failed", ex);
                }
            }
        }
    }

    /**
     * Read string from file stream.
     *
     * @param file
     * @return string
     */
    private String readText(File file) {
        // Every line gets '\n', so CRLF becomes LF and the text always ends with a newline. On a
        // read error, the lines read so far are returned.
        StringBuilder ret = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            // readLine drops line breaks, so each one is put back as a newline.
            while ((line = reader.readLine()) != null) {
                ret.append(line).append('\n');
            }
            reader.close();
        } catch (Exception ex) {
            logger.error("read text from file error", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error("close read text stream failed", ex);
                }
            }
        }
        return ret.toString();
    }

}
