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
            String encoding = Utils.get_charset(content);
            String str = getRealData(content);
            // Null here means the archive could not be unpacked or read, or it held no .html file.
            if(str == null)
                return null;
            String lowerStr = str.toLowerCase();
            int idx = lowerStr.indexOf("charset");
            if(idx > 0){
                int end = lowerStr.indexOf("\"",idx+1);
                String htmlEncoding = lowerStr.substring(idx+7,end).replace("=","").trim();
                if(!htmlEncoding.equals(encoding)){
                    str = new String(content,htmlEncoding);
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
     * separate paths. It unpacks into a folder of the same name, reads the first .html listed, and
     * deletes the zip and folder. Every exception is swallowed and gives null.
     */
    private String getRealData(byte[] content){
        String retstr = null;
        try {
            String id = new ObjectId().toStringMongod();
            String tmpfile = Utils.TEMP_DIR + id + ".zip";
            FileOutputStream out = new FileOutputStream(tmpfile);
            out.write(content);
            out.close();
            String path = Utils.TEMP_DIR + id;
            ZipUtils.unZipFiles(path, tmpfile);
            File f = new File(tmpfile);
            f.delete();
            File paths = new File(path);
            File[] htmls = FileUtils.getFiles(path, "*.html");
            if (htmls.length > 0)
                retstr = FileUtils.getDataFromFile(htmls[0].getAbsolutePath());
            FileUtils.deleteFile(paths);
        }catch (Exception ex){

        }
        return retstr;
    }

}
