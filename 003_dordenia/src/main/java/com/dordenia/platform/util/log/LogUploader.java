/*
 * Sends one or more local files to a log endpoint in a single multipart POST and reports success
 * only for HTTP status 200. The single-path overload wraps its argument in a list and delegates.
 * The target URL comes from the server address reported by OriLogUtils and can be replaced through
 * the setter before uploading. Each file part adds a UTF-8 filename to its Content-Disposition
 * header.
 */
package com.dordenia.platform.util.log;

import com.dordenia.framework.net.NetWorkManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.log4j.Logger;

public class LogUploader {

    private static Logger logger = OriLog.getLogger(LogUploader.class);

    /**
     * 目标的URL地址
     */
    private String targetURL = OriLogUtils.getServerUrl() + "ointerface/upLoadLogFile";

    /**
     * 使用post的方式上传文件
     *
     * @return 上传是否成功
     */
    public boolean uploadLogs(String localFile) {

        List<String> listfile = new ArrayList<>();
        listfile.add(localFile);

        return uploadLogs(listfile);
    }

    public boolean uploadLogs(List<String> localFiles) {
        boolean ret = false;

        // A null or empty list returns false without sending any request.
        if (localFiles == null || localFiles.isEmpty()) {
            return ret;
        }

        logger.info("start upload logs");

        PostMethod filePost = new PostMethod(targetURL);

        try {

            CustomFilePart[] parts = new CustomFilePart[localFiles.size()];
            File targetFile = null;
            for (int i = 0; i < localFiles.size(); i++) {
                targetFile = new File(localFiles.get(i));
                // The part name is the file's own name. A missing file throws
                // FileNotFoundException here, which the catch block turns into false.
                parts[i] = new CustomFilePart(targetFile.getName(), targetFile);
            }

            filePost.setRequestEntity(new MultipartRequestEntity((Part[]) parts, filePost.getParams()));

            HttpClient client = NetWorkManager.getDefaultHttpClient();
            // The connection timeout is 5000 ms, set on the connection manager of the client that
            // NetWorkManager returns.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);

            int status = client.executeMethod(filePost);
            // Only 200 counts as success. Any other status, including other 2xx codes, returns
            // false.
            if (status == 200) {
                logger.info("upload file success");
                ret = true;
            } else {
                logger.info("upload file failed ：" + status);
                ret = false;
            }

        } catch (Exception ex) {
            ret = false;
            logger.error(OriLog.logStack(ex));
        } finally {
            // Runs on success and failure alike, so the connection is always handed back.
            filePost.releaseConnection();
            logger.info("upload file completed");
        }
        return ret;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }


    /**
     * 在Content-Disposition头中追加UTF-8编码的文件名
     */
    private class CustomFilePart extends FilePart {

        public CustomFilePart(String filename, File file) throws FileNotFoundException {
            super(filename, file);

        }

        /**
         * Writes the standard disposition header, then appends filename="…" with the name encoded
         * as UTF-8 bytes, so non-ASCII file names reach the server intact. Nothing is appended
         * when no file name is set.
         */
        @Override
        protected void sendDispositionHeader(OutputStream out)
                throws IOException {
            super.sendDispositionHeader(out);
            String filename = this.getSource().getFileName();
            if (filename != null) {
                out.write(EncodingUtil.getAsciiBytes("; filename="));
                out.write(QUOTE_BYTES);
                out.write(EncodingUtil.getBytes(filename, "UTF-8"));
                out.write(QUOTE_BYTES);
            }

        }

    }

}
