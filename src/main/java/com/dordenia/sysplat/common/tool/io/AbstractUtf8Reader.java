/*
 * Reads a UTF-8 text file line by line and hands each meaningful line, with a caller-supplied type
 * tag, to the subclass's procLine. Lines are trimmed and stripped of a leading byte-order mark,
 * and blank lines and lines starting with "#" are skipped.
 */
package com.dordenia.sysplat.common.tool.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AbstractUtf8Reader {

    /**
     * The byte-order mark as a single char, which Java decoders do not drop from UTF-8 input.
     */
    public static final String UTF8_BOM = "\uFEFF";

    protected abstract void procLine(String line, String type);

    public void readFile(String sFile, String type) {

        FileInputStream fi = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            fi = new FileInputStream(sFile);
            ir = new InputStreamReader(fi, "utf-8");
            br = new BufferedReader(ir);
            String line = "";
            int ind = 0;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // The mark has to be removed separately because String.trim() only strips
                // characters up to U+0020 and leaves U+FEFF in place.
                line = removeUTF8BOM(line);
                // skip comment and empty lines
                if (line.startsWith("#") || line.length() <= 0) {
                    continue;
                }
                procLine(line, type);
            }
        } catch (IOException ex) {
            System.err.println(ex);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (ir != null) {
                    ir.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception e) {
                System.err.println("unexcpetion errors happened!");
            }
        }
    }

    protected String removeUTF8BOM(String s) {
        if (s.startsWith(UTF8_BOM)) {
            s = s.substring(1);
        }
        return s;
    }

}
