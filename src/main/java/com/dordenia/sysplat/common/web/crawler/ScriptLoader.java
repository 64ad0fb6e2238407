package com.dordenia.sysplat.common.web.crawler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Loads the crawler's scripts (e.g. "script/weather.xml"): from the classpath beside this class, then from the
 * classpath root, then from the working folder.
 */
public class ScriptLoader {
    private static Logger log = Logger.getLogger(ScriptLoader.class);

    /** The text (UTF-8) of the script, or null when it is nowhere to be found. */
    public static String readFileCont(String name) {
        InputStream in = ScriptLoader.class.getResourceAsStream(name);
        if (in == null) {
            in = ScriptLoader.class.getClassLoader().getResourceAsStream(name);
        }
        try {
            if (in == null && new File(name).isFile()) {
                in = new FileInputStream(name);
            }
            if (in == null) {
                log.error("script not found: " + name);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("read script " + name + ": " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }
}
