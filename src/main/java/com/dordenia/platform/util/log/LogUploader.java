/*
 * Posts one or more local files to the log server as one multipart HTTP request. The target URL is
 * the configured server URL plus the upload path; it is read when the uploader is built and can be
 * replaced with setTargetURL. Each file becomes a part named after the file, and its disposition
 * header also carries a UTF-8 filename. An upload counts as done only on HTTP 200.
 */
package com.dordenia.platform.util.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.log4j.Logger;

public class LogUploader {
    private static Logger logger = OriLog.getLogger(LogUploader.class);
    private String targetURL; // 服务器端url

    /**
     * Reads the ServerUrl config each time an uploader is created, so a changed setting applies
     * only to new instances.
     */
    public LogUploader() {
        targetURL = OriLogUtils.getServerUrl() + OriLogUtils.INTERFACE_UPLOADFILE;
    }

    public boolean uploadLogs(String localFile) {
        List<String> listfile = new ArrayList<String>();
        listfile.add(localFile);
        return uploadLogs(listfile);
    }

    /**
     * A null or empty list returns false without sending a request. A missing file raises
     * FileNotFoundException in the part constructor; like any other failure, it is logged and
     * gives false. The connection is released in every case.
     */
    public boolean uploadLogs(List<String> localFiles) {
        boolean ret = false;
        if(localFiles == null || localFiles.isEmpty())
            return ret;

        logger.info("start upload logs");
        PostMethod filePost = new PostMethod(targetURL);
        try {

            CustomFilePart[] parts = new CustomFilePart[localFiles.size()];
            File targetFile = null;
            for(int i=0; i<localFiles.size(); i++){
                targetFile =  new File(localFiles.get(i));
                parts[i] = new CustomFilePart(targetFile.getName(), targetFile);
            }

            filePost.setRequestEntity(new MultipartRequestEntity((Part[]) parts, filePost
                    .getParams()));
            HttpClient client = new HttpClient();
            // Only the connection timeout is set here, at 5000 ms.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
            int status = client.executeMethod(filePost);
            if (status == HttpStatus.SC_OK) {
                logger.info("upload file success");
                ret = true;
            } else {
                logger.info("upload file failed \uff1a" + status);
                ret = false;
            }
        } catch (Exception ex) {
            ret = false;
            logger.error(OriLog.logStack(ex));
        }finally{
            filePost.releaseConnection();
            logger.info("upload file completed");
        }

        return ret;
    }

    private class CustomFilePart extends FilePart {
        public CustomFilePart(String filename, File file)
                throws FileNotFoundException {
            super(filename, file);
        }
        /**
         * After the header written by the superclass, this appends ; filename="..." with the
         * source file name as UTF-8 bytes, so non-ASCII names reach the server as UTF-8.
         */
        @Override
        protected void sendDispositionHeader(OutputStream out)
                throws IOException {
            super.sendDispositionHeader(out);
            String filename = getSource().getFileName();
            if (filename != null) {
                out.write(EncodingUtil.getAsciiBytes("; filename="));
                out.write(QUOTE_BYTES);
                out.write(EncodingUtil.getBytes(filename, "UTF-8"));
                out.write(QUOTE_BYTES);
            }
        }
    }



    public String getTargetURL() {
        return targetURL;

    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

}
