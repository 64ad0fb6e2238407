package com.dordenia.platform.util.convertor;

import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileOutputStream;

public class HtmlxConvertor extends Convertor{

    /**
     * Works like the plain HTML converter, but the page text comes from the first .html file in
     * the zipped content.
     */
    public String getTextData(byte[] content){
        try {
            if(content == null)
                return null;
            byte[] html = getRealData(content);
            // Null here means the archive could not be unpacked or read, or it held no .html file.
            if(html == null)
                return null;
            String encoding = Utils.get_charset(html);
            String str = new String(html,encoding);
            String lowerStr = str.toLowerCase();
            int idx = lowerStr.indexOf("charset");
            if(idx > 0){
                int end = lowerStr.indexOf("\"",idx+9);
                String htmlEncoding = end > idx+7 ? lowerStr.substring(idx+7,end).replace("=","").replace("\"","").trim() : "";
                if(!htmlEncoding.isEmpty() && !htmlEncoding.equals(encoding)){
                    str = new String(html,htmlEncoding);
                }
            }
            return HtmlFormatter.html2text(str);
        }catch (Exception ex){
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }

    }

    /**
     * Writes the bytes to a temporary zip named by a fresh ObjectId, so separate calls use
     * separate paths. It unpacks into a folder of the same name, reads the bytes of the first .html
     * listed, and deletes the zip and folder. Every exception is swallowed and gives null.
     */
    private byte[] getRealData(byte[] content){
        byte[] retdata = null;
        String id = new ObjectId().toStringMongod();
        String tmpfile = Utils.TEMP_DIR + id + ".zip";
        String path = Utils.TEMP_DIR + id;
        try {
            try (FileOutputStream out = new FileOutputStream(tmpfile)) {
                out.write(content);
            }
            ZipUtils.unZipFiles(path, tmpfile);
            File[] htmls = FileUtils.getFiles(path, "*.html");
            if (htmls.length > 0)
                retdata = FileUtils.readFileToByteArray(htmls[0]);
        }catch (Exception ex){

        }finally {
            try {
                File f = new File(tmpfile);
                f.delete();
                File paths = new File(path);
                FileUtils.deleteFile(paths);
            }catch (Exception ex){

            }
        }
        return retdata;
    }

}
