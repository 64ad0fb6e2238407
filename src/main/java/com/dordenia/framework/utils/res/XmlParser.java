/*
 * Reads per-application resource XML from the classpath through JAXB and turns the root Setting's
 * mixed item list into lookup maps of scaled sizes, Font objects, Color objects, look-and-feel
 * strings and Layout objects. Each getter passes its own path pattern and flag to loadSetting,
 * stores the result in the shared setting field, then keeps only the items of one type. All maps
 * except the look-and-feel one are keyed as app name, underscore, item name.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.layout.Basesize;
import com.dordenia.framework.utils.res.layout.Layout;
import com.dordenia.framework.utils.res.layout.Ocolor;
import com.dordenia.framework.utils.res.layout.Ofont;
import com.dordenia.framework.utils.res.layout.Oplaf;
import com.dordenia.framework.utils.res.layout.Setting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

class XmlParser {

    protected static Logger log = OriLog.getLogger(XmlParser.class);
    /**
     * Holds whichever document was loaded last; every getter overwrites it and reads it back right
     * away.
     */
    private Setting setting;
    /**
     * These flags only decide how many arguments loadSetting passes to the path pattern.
     */
    public static final String LOADFLAG_SETTING = "1";
    public static final String LOADFLAG_FONT = "2";
    public static final String LOADFLAG_COLOR = "3";
    public static final String LOADFLAG_PLAF = "4";
    private DisplayAdapter displayAdapter = DisplayAdapter.getInstance();

    /**
     * Returns an empty Setting when the resource is missing or reading it throws; the error is
     * only logged.
     * The level picks the "small", "normal" or "large" folder, and appPath is a String.format
     * pattern whose placeholder count depends on loadFlag.
     */
    private Setting loadSetting(Etype.Level level, String appName, String appPath, String loadFlag) {
        String path = null;
        if (level.equals(Etype.Level.SMALL)) {
            path = "small";
        } else if (level.equals(Etype.Level.NORMAL)) {
            path = "normal";
        } else if (level.equals(Etype.Level.BIG)) {
            path = "large";
        }
        Setting ret = null;
        InputStream in = null;
        String xmlPath = "";
        // Example: pattern "/res/%s/layout/%s/layout.xml", app "demo" and NORMAL give
        // "/res/demo/layout/normal/layout.xml".
        if (LOADFLAG_SETTING.equals(loadFlag)) {
            xmlPath = String.format(appPath, appName, path);
        } else if (LOADFLAG_FONT.equals(loadFlag)) {
            // The font pattern has a third %s, filled with "", so BIG gives
            // "/res/demo/font/large/font.xml".
            xmlPath = String.format(appPath, appName, path, "");
        } else if (LOADFLAG_COLOR.equals(loadFlag)) {
            // Color and look-and-feel patterns take only the app name, so the level has no effect
            // on them.
            xmlPath = String.format(appPath, appName);
        } else if (LOADFLAG_PLAF.equals(loadFlag)) {
            xmlPath = String.format(appPath, appName);
        }
        try {
            // A new JAXB context is built on each call.
            JAXBContext jc = JAXBContext.newInstance(Setting.class);
            Unmarshaller u = jc.createUnmarshaller();
            in = XmlParser.class.getResourceAsStream(xmlPath);
            if (in != null) {
                ret = (Setting) u.unmarshal(in);
                in.close();
            }
        } catch (Exception ex) {
            log.error(null, ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                log.error(null, ex);
            }
        }
        // An empty Setting lets each getter's loop run zero times and return an empty map.
        return ret == null ? new Setting() : ret;
    }

    /**
     * A missing or unreadable layout.xml gives an empty map.
     * Sizes are rescaled by the display adapter before storing.
     */
    protected Map<String, Object> getBasesize(Etype.Level level, String appName) {
        this.setting = loadSetting(level,appName,"/res/%s/layout/%s/layout.xml", LOADFLAG_SETTING);
        Map<String, Object> map = new HashMap<>();
        // Items come in document order, so a later item with the same name replaces an earlier one
        // in the map.
        for (Object object : this.setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
            if (object instanceof Basesize) {
                Basesize basesize = (Basesize) object;
                int size = basesize.getVal();
                size = this.displayAdapter.handleByScale(size);
                // Example: app "demo" and item "gap" give the key "demo_gap", with the rescaled
                // int as the value.
                map.put(appName+"_"+basesize.getName(), size);
            }
        }
        return map;
    }
    
    /**
     * Look-and-feel keys are the raw item names, with no app prefix, and the values are the XML
     * strings unchanged.
     */
    protected Map<String, String> getOplaf(Etype.Level level,String appName) {
        this.setting = loadSetting(level,appName,"/res/%s/plaf/DordeniaLookAndFeel.xml", LOADFLAG_PLAF);
        Map<String, String> map = new HashMap<>();
        for (Object object : this.setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
            if (object instanceof Oplaf) {
                Oplaf oplaf = (Oplaf) object;
                map.put(oplaf.getName(), oplaf.getVal());
            }
        }
        return map;
    }

    protected Map<String, Object> getFont(Etype.Level level,String appName) {
        this.setting = loadSetting(level,appName,"/res/%s/font/%s/font%s.xml", LOADFLAG_FONT);
        Map<String, Object> map = new HashMap<>();
        for (Object object : this.setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
            if (object instanceof Ofont) {
                Ofont font = (Ofont) object;
                int size = font.getSize();
                size = this.displayAdapter.handleByScale(size);
                // The style int goes straight to java.awt.Font, where 0 is plain, 1 bold and 2
                // italic; the size is the rescaled value.
                Font f = new Font(font.getFamilyname(), font.getStyle().intValue(), size);
                map.put(appName+"_"+font.getName(), f);
            }
        }
        return map;
    }

    protected Map<String, Object> getColor(Etype.Level level,String appName) {
        this.setting = loadSetting(level,appName,"/res/%s/color/color.xml", LOADFLAG_COLOR);
        Map<String, Object> map = new HashMap<>();
        for (Object object : this.setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
            if (object instanceof Ocolor) {
                Ocolor color = (Ocolor) object;
                // Alpha is a 0 to 1 fraction scaled to 0 to 255 and truncated: 0.5 gives 127 and
                // 1.0 gives 255. java.awt.Color throws IllegalArgumentException for any component
                // outside 0 to 255.
                Color c = new Color(color.getRed().intValue(), color.getGreen().intValue(), color.getBlue().intValue(),
                        (int) (color.getAlpha().floatValue() * 255.0F));
                map.put(appName+"_"+color.getName(), c);
            }
        }
        return map;
    }
    
    protected Map<String, Object> getLayout(Etype.Level level,String appName) {
        // Reads the same layout.xml as getBasesize but stores the Layout objects as they are, with
        // no rescaling.
        this.setting = loadSetting(level,appName,"/res/%s/layout/%s/layout.xml", LOADFLAG_SETTING);
        Map<String, Object> map = new HashMap<>();
        for (Object object : this.setting.getOcolorAndOfontAndBasesizeAndOplaf()) {
            if (object instanceof Layout) {
                Layout l = (Layout) object;
                map.put(appName+"_"+l.getName(), l);
            }
        }
        return map;
    }

}
