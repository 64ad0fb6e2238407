/*
 * Serves UI resources (fonts, colors, sizes, strings, layout rectangles, images and HTML
 * documents) by id, either for the calling app or for the shared framework. Each resource getter
 * first calls loadResource, which on an app's first use merges the loader's maps into the shared
 * resParams map; later lookups read that map under keys of the form app_id. Local getters find the
 * app by walking the call stack in getAppName, while global getters use the framework name. HTML
 * documents are copied into a temp directory with their [%...%] tokens filled in, and screen and
 * frame geometry calls are passed on to DisplayAdapter.
 */
package com.dordenia.framework.utils;

import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.utils.res.DisplayAdapter;
import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * Single shared instance, reached through getInstance; the private constructor keeps other code
 * from building a second copy with its own caches.
 */
public class UIAdapterUtil
{
    /**
     * Lazily created by getInstance and then kept for the life of the class.
     */
    private static UIAdapterUtil adapter;
    private ResLoader resLoader;
    /**
     * A 1x1 image whose Graphics is used only to measure text, so metrics can be taken without any
     * visible component.
     */
    private BufferedImage bi;

    private static final String FRAME_WORK_NAME = "framework";

    /**
     * "uires" is appended to DIR_DORDENIA_TEMP directly, with no separator added here.
     */
    public static final String UIRES_TEMPDIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "uires";

    /**
     * Holds every loaded value for every app (Font, Color, Integer, String, Rectangle, and later
     * URL), keyed as appName + "_" + id, so ids from different apps never collide.
     */
    private Map<String, Object> resParams;
    /**
     * Keys are freshly concatenated strings that nothing else holds, so an entry may be dropped at
     * any garbage collection; the image is then simply fetched from the loader again on the next
     * lookup.
     */
    private WeakHashMap<String, Image> recycledImageMap;
    /**
     * Strong cache used by getLocalImage for apps whose name contains "explorer", so those images
     * stay in memory.
     */
    private HashMap<String, Image> permanentImageMap;
    /**
     * App names whose resources were already merged; loadResource checks it so each app is loaded
     * once.
     */
    private List<String> loadedAppList;

    protected static Logger log = OriLog.getLogger(UIAdapterUtil.class);
    private DisplayAdapter displayAdapter;
    /**
     * Snapshot taken in the constructor; getScreenWidth and getScreenHeight instead ask the
     * display adapter on every call.
     */
    public int screenWidth;
    public int screenHeight;



    /**
     * Synchronized so that two threads calling it at the same time cannot both see null and build
     * two instances.
     */
    public static synchronized UIAdapterUtil getInstance()
    {
        if (null == adapter)
        {
            adapter = new UIAdapterUtil();
        }
        return adapter;
    }

    /**
     * Builds the caches, makes sure the temp resource directory exists, and reads the display and
     * loader singletons. Any exception is only logged, so fields assigned after the failing step
     * (for example resLoader) stay null.
     */
    private UIAdapterUtil()
    {
        try
        {
            this.resParams = new HashMap<String, Object>();
            this.recycledImageMap = new WeakHashMap<String, Image>();
            this.permanentImageMap = new HashMap<String, Image>();
            this.loadedAppList = new ArrayList<String>();
            this.bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
            File uiresDir = new File(UIRES_TEMPDIR);
            // If a plain file sits where the directory should be, it is deleted and replaced by a
            // directory; an existing directory is kept along with whatever it already holds.
            if (uiresDir.exists())
            {
                if (uiresDir.isFile())
                {
                    uiresDir.delete();
                    uiresDir.mkdirs();
                }

            }
            else
            {
                uiresDir.mkdirs();
            }

            this.displayAdapter = DisplayAdapter.getInstance();
            this.screenWidth = this.displayAdapter.getScreenWidth();
            this.screenHeight = this.displayAdapter.getScreenHeight();
            this.resLoader = ResLoader.getInstance();
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Loads the resources of whichever app is calling, as found by getAppName; errors are logged,
     * not thrown.
     */
    public void loadDefaultResource()
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
        }
        catch (Exception ex)
        {
            log.error(ex);
        }
    }

    /**
     * Each call opens a Graphics on the 1x1 image, asks it for the font's metrics, and disposes
     * the Graphics again so no context is left open.
     */
    private FontMetrics createFontMetrics(Font font)
    {
        Graphics g = this.bi.getGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        g.dispose();
        return fm;
    }

    /**
     * The list check makes loading idempotent. The app is added even when loadResObject logged a
     * failure, because that method catches its own exceptions, so a failed load is not retried.
     */
    private void loadResource(String appName)
    {
        if (!loadedAppList.contains(appName))
        {
            loadResObject(appName);
            loadedAppList.add(appName);
        }
    }

    /**
     * Merges the loader's font, color, base-size and string maps into resParams. Rectangles come
     * last because makeRectangleRes hands the already filled resParams to the loader. A failure
     * part way leaves the earlier maps merged and the rest missing.
     */
    private void loadResObject(String appName)
    {
        try
        {
            resParams.putAll(resLoader.getFont(appName));
            resParams.putAll(resLoader.getColor(appName));
            resParams.putAll(resLoader.getBasesize(appName));
            resParams.putAll(resLoader.getString(appName));
            resParams.putAll(makeRectangleRes(false, appName));
            resLoader.loadOplaf(appName);
        }
        catch (Exception ex)
        {
            log.error(ex);
        }
    }

    /**
     * Finds the app that called into this class by walking the current stack. A frame such as
     * "com.dordenia.framework.ui.Foo.run(Foo.java:12)" splits on dots into com, dordenia, framework, ui,
     * Foo, run(Foo, java:12), so index 4 is the simple class name only for classes four packages
     * deep.
     */
    private String getAppName()
    {
        String appName = "";
        String pageName = "";
        String checkClassName = "";
        String checkClassNameBefor = "";
        String[] appNameList = null;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++)
        {
            appNameList = stack[i].toString().split("\\.");
            if (appNameList.length >= 5)
            {
                checkClassName = appNameList[4];
                // Picks the first frame whose class is not UIAdapterUtil right after a frame that
                // was, so the result is the nearest caller outside this class; earlier frames such
                // as Thread.getStackTrace are passed over.
                if (!checkClassName.contains("UIAdapterUtil")&&checkClassNameBefor.contains("UIAdapterUtil"))
                {
                    // A caller in a "framework" package maps to the framework resources; otherwise
                    // the fourth package segment is the app name, e.g. "explorer" in
                    // com.dordenia.app.explorer.X.
                    if (FRAME_WORK_NAME.equals(appNameList[2]))
                    {
                        appName = FRAME_WORK_NAME;
                    }
                    else
                    {
                        appName = appNameList[3];
                    }
                    // The first dotted segment of the frame, e.g. "com", is kept to check the
                    // caller's root package below.
                    pageName = appNameList[0];
                    break;
                }
                // Updated only for frames with at least five dotted parts; shorter frames leave
                // the previous class name in place.
                checkClassNameBefor = checkClassName;
            }
        }
        // If no outside caller was found (pageName stays "") or its package does not start with
        // "com", the app name is "", and the resources are then loaded and looked up under that
        // empty name.
        if(!pageName.equals("com"))
        {
            return "";
        }
        return appName;
    }

    /**
     * Turns the loader's int arrays into Rectangles under the same keys. Each array is read as x,
     * y, width, height, e.g. {10, 20, 300, 40} becomes a Rectangle at (10,20) of size 300x40.
     * loadResObject always passes false for withTaskBar.
     */
    private Map<String, Object> makeRectangleRes(boolean withTaskBar, String appName)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, int[]> dataMap = resLoader.getParams(withTaskBar, appName, resParams);
        Iterator dataIt = dataMap.entrySet().iterator();
        while (dataIt.hasNext())
        {
            Map.Entry entry = (Map.Entry) dataIt.next();
            int[] data = (int[]) entry.getValue();
            int x = data[0];
            int y = data[1];
            int width = data[2];
            int height = data[3];
            Rectangle ret = new Rectangle(x, y, width, height);
            map.put(entry.getKey().toString(), ret);
        }
        return map;
    }

    /**
     * Width is the text width plus the level's padding on both sides, raised to the level's
     * minimum. For example, text 40 px wide with spacing 8 gives 56, and a minimum of 60 makes the
     * result 60. Levels other than FUNCTION and PAGE use the OTHER keys. There is no try block
     * here, so a missing key throws a NullPointerException to the caller when it is unboxed.
     */
    public int getButtonW(String level, Font font, String text)
    {
        int ret = 0;
        int padSpace = 0;
        int btnWidth = 0;
        int textSpace = 0;

        String resSpaceId;
        String resMinWidthId;

        if (level.equals("FUNCTION"))
        {
            resSpaceId = "BUTTON_FUNCTION_SPACING";
            resMinWidthId = "BUTTON_FUNCTION_MIN_WIDTH";
        }
        else if (level.equals("PAGE"))
        {
            resSpaceId = "BUTTON_PAGE_SPACING";
            resMinWidthId = "BUTTON_PAGE_MIN_WIDTH";
        }
        else
        {
            resSpaceId = "BUTTON_OTHER_SPACING";
            resMinWidthId = "BUTTON_OTHER_MIN_WIDTH";
        }

        // Makes sure the framework entries are in resParams before they are read, even if no
        // global getter has run yet.
        this.loadResource(this.FRAME_WORK_NAME);
        padSpace = ((Integer) this.resParams.get(this.FRAME_WORK_NAME + "_" + resSpaceId)).intValue();
        btnWidth = ((Integer) this.resParams.get(this.FRAME_WORK_NAME + "_" + resMinWidthId)).intValue();

        FontMetrics fmt = this.createFontMetrics(font);
        textSpace = fmt.stringWidth(text);
        fmt = null;

        ret = textSpace + padSpace * 2;

        if (ret > btnWidth)
        {
            return ret;
        }
        else
        {
            return btnWidth;
        }
    }

    /**
     * Returns the level's configured minimum height from the framework resources; unlike
     * getButtonW it does not look at any text. A missing key throws on unboxing.
     */
    public int getButtonH(String level)
    {
        int btnHeight = 0;
        String resMinHeightId = "";

        if (level.equals("FUNCTION"))
        {
            resMinHeightId = "BUTTON_FUNCTION_MIN_HEIGHT";
        }
        else if (level.equals("PAGE"))
        {
            resMinHeightId = "BUTTON_PAGE_MIN_HEIGHT";
        }
        else
        {
            resMinHeightId = "BUTTON_OTHER_MIN_HEIGHT";
        }

        this.loadResource(this.FRAME_WORK_NAME);
        btnHeight = ((Integer) this.resParams.get(this.FRAME_WORK_NAME + "_" + resMinHeightId)).intValue();

        return btnHeight;
    }

    /**
     * Line height (ascent, descent and leading) of the font; a null font gives 0 rather than an
     * exception.
     */
    public int getStringH(Font font)
    {
        if (null == font)
        {
            return 0;
        }
        FontMetrics fmt = this.createFontMetrics(font);

        int ret = fmt.getHeight();

        fmt = null;

        return ret;
    }

    /**
     * Pixel width of the string in the font; a null font or null string gives 0.
     */
    public int getStringW(Font font, String str)
    {

        if (null == font || null == str)
        {
            return 0;
        }

        FontMetrics fmt = this.createFontMetrics(font);
        int ret = fmt.stringWidth(str);
        fmt = null;
        return ret;
    }

    /**
     * Looks the image up for the calling app, first in the app's cache and then through the
     * loader. Explorer apps use the strong cache and all others the weak one. A missing image or
     * any exception is logged and returns null; nulls are never cached, so they are asked for
     * again next time.
     */
    public Image getLocalImage(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Map imageMap = null;
            if (appName.contains("explorer"))
            {
                imageMap = this.permanentImageMap;
            }
            else
            {
                imageMap = this.recycledImageMap;
            }

            Object res = imageMap.get(appName + "_" + id);
            if (null == res)
            {
                Image image = resLoader.getImage(id, appName);
                if (null == image)
                {
                    log.error("------------>load LocalImage " + id + " null");
                    return null;
                }
                imageMap.put(appName + "_" + id, image);
                return image;
            }
            else
            {
                return (Image) res;
            }
        }
        catch (Exception ex)
        {
            log.error("------------>load LocalImage " + id + " failed", ex);
            return null;
        }
    }

    /**
     * Same as getLocalImage but always for the framework name and always through the weak cache.
     */
    public Image getGlobalImage(String id)
    {
        try
        {
            String appName = this.FRAME_WORK_NAME;
            this.loadResource(appName);
            Object res = this.recycledImageMap.get(appName + "_" + id);
            if (null == res)
            {
                Image image = resLoader.getImage(id, appName);
                if (null == image)
                {
                    log.error("------------>load GlobalImage " + id + " null");
                    return null;
                }
                this.recycledImageMap.put(appName + "_" + id, image);
                return image;
            }
            else
            {
                return (Image) res;
            }
        }
        catch (Exception ex)
        {
            log.error("------------>load GlobalImage " + id + " failed", ex);
            return null;
        }
    }


    /**
     * Returns the loader's path for the calling app's image without going through either image
     * cache.
     */
    public String getLocalImagePath(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            return resLoader.getImagePath(id, appName);
        }
        catch (Exception ex)
        {
            log.error("------------>load LocalImagePath " + id + " failed", ex);
            return null;
        }
    }

    public String getGlobalImagePath(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            return resLoader.getImagePath(id, this.FRAME_WORK_NAME);
        }
        catch (Exception ex)
        {
            log.error("------------>load GlobalImagePath " + id + " failed", ex);
            return null;
        }
    }

    /**
     * The local getters for strings, rectangles, base sizes, fonts and colors all follow this
     * pattern: a missing key is turned into an exception, which is logged, and null (or 0 for
     * sizes) is returned. A value of another type under the key ends in a ClassCastException with
     * the same result.
     */
    public String getLocalString(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load LocalString " + id + " null");
            }
            else
            {
                return (String) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public String getGlobalString(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load GlobalString " + id + " null");
            }
            else
            {
                return (String) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public Rectangle getLocalBlockParams(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load localBlockParams " + id + " null");
            }
            else
            {
                return (Rectangle) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public Rectangle getGlobalBlockParams(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load GlobalBlock " + id + " null");
            }
            else
            {
                return (Rectangle) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    /**
     * 0 is returned both for a missing key and for a stored 0, so callers cannot tell the two
     * apart from the result.
     */
    public int getLocalBaseSize(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load LocalBaseSize " + id + " null");
            }
            else
            {
                return ((Integer) res).intValue();
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return 0;
        }
    }

    public int getGlobalBaseSize(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load GlobalBaseSize " + id + " null");
            }
            else
            {
                return ((Integer) res).intValue();
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return 0;
        }
    }

    /**
     * Reports whether any framework value exists under the id, whatever its type.
     */
    public boolean isGlobalResource(String id)
    {
        this.loadResource(this.FRAME_WORK_NAME);
        Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
        return null != res ? true : false;
    }

    public Font getLocalFont(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load LocalFont " + id + " null");
            }
            else
            {
                return (Font) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public Font getGlobalFont(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load GlobalFont " + id + " null");
            }
            else
            {
                return (Font) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public Color getLocalColor(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load LocalColor " + id + " null");
            }
            else
            {
                return (Color) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    public Color getGlobalColor(String id)
    {
        try
        {
            this.loadResource(this.FRAME_WORK_NAME);
            Object res = this.resParams.get(this.FRAME_WORK_NAME + "_" + id);
            if (null == res)
            {
                throw new Exception("------------>load GlobalColor " + id + " null");
            }
            else
            {
                return (Color) res;
            }
        }
        catch (Exception ex)
        {
            log.error(null, ex);
            return null;
        }
    }

    /**
     * Resolves a document URL for the calling app, caching the final URL in resParams under
     * app_id. This way the HTML rewrite and the temp file it makes happen once per id. .html and
     * .htmlx ids are rewritten into temp files, and other documents are cached as the loader
     * returned them.
     */
    public URL getLocalDocument(String id)
    {
        try
        {
            String appName = this.getAppName();
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                URL url = resLoader.getDocument(id, appName);
                if (null == url)
                {
                    log.error("------------>load LocalDocument " + id + " null");
                    return null;
                }

                if (id.toLowerCase().endsWith(".html") || id.toLowerCase().endsWith(".htmlx"))
                {
                    // For .htmlx the archive is unpacked first and its inner HTML is then
                    // rewritten. If handleHtmlx returns null, handleHtmlByResolution fails inside
                    // its own try and also returns null, which the check below reports.
                    if (id.toLowerCase().contains(".htmlx"))
                    {
                        url = this.handleHtmlx(url, id, appName);
                    }
                    url = this.handleHtmlByResolution(url, id, appName);
                }

                if (null == url)
                {
                    log.error("------------>load LocalDocument handleHtmlByResolution failed");
                    return null;
                }

                this.resParams.put(appName + "_" + id, url);
                return url;
            }
            else
            {
                return (URL) res;
            }
        }
        catch (Exception ex)
        {
            log.error("------------>load LocalDocument " + id + " failed", ex);
            return null;
        }
    }

    /**
     * Same steps as getLocalDocument, but for the framework's documents and keys.
     */
    public URL getGlobalDocument(String id)
    {
        try
        {
            String appName = this.FRAME_WORK_NAME;
            this.loadResource(appName);
            Object res = this.resParams.get(appName + "_" + id);
            if (null == res)
            {
                URL url = resLoader.getDocument(id, appName);
                if (null == url)
                {
                    log.error("------------>load GlobalDocument " + id + " null");
                    return null;
                }

                if (id.toLowerCase().endsWith(".html") || id.toLowerCase().endsWith(".htmlx"))
                {
                    if (id.toLowerCase().contains(".htmlx"))
                    {
                        url = this.handleHtmlx(url, id, appName);
                    }
                    url = this.handleHtmlByResolution(url, id, appName);
                }

                if (null == url)
                {
                    log.error("------------>load GlobalDocument handleHtmlByResolution failed");
                    return null;
                }

                this.resParams.put(appName + "_" + id, url);
                return url;
            }
            else
            {
                return (URL) res;
            }
        }
        catch (Exception ex)
        {
            log.error("------------>load GlobalDocument " + id + " failed", ex);
            return null;
        }
    }

    /**
     * Copies an .htmlx archive to a zip in the temp directory, unpacks it into a folder, and
     * returns the URL of the HTML file named after the id. For id "help/guide.htmlx" and app
     * "explorer", the zip is explorer_guide.zip, the folder is explorer_guide, and the result
     * points to explorer_guide/guide.html. Old copies are deleted first so stale files are not
     * reused. Any error is logged and gives null.
     */
    private URL handleHtmlx(URL url, String id, String appName)
    {
        String tmpId = id;
        if (id.contains("/"))
        {
            tmpId = id.substring(id.lastIndexOf("/") + 1, id.length());
        }
        // Cuts at the first dot, so "guide.v2.htmlx" becomes "guide". Callers only pass ids
        // containing ".htmlx", so a dot is always present here.
        tmpId = tmpId.substring(0, tmpId.indexOf("."));
        try
        {
            String tmpFileName = this.UIRES_TEMPDIR + File.separator + appName + "_" + tmpId + ".zip";
            File tmpFile = new File(tmpFileName);
            if (tmpFile.exists())
            {
                tmpFile.delete();
            }
            FileUtils.writeToFile(tmpFileName, url.openStream());

            tmpId = tmpId.replace("\\.", "_");
            String tmpDirName = this.UIRES_TEMPDIR + File.separator + appName + "_" + tmpId;
            File tmpDir = new File(tmpDirName);

            if (tmpDir.exists())
            {
                OFileTool.deleteDirectory(tmpDirName);
            }
            ZipUtils.unZipFiles(tmpDirName, tmpFileName);

            File htmlFile = new File(tmpDirName + File.separator + tmpId + ".html");
            return htmlFile.toURI().toURL();
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Rewrites the HTML at url into a temp file, replacing font and layout tokens with values from
     * resParams, and returns the new file's URL. A plain page "page/a.html" for app "explorer" is
     * written to explorer_a.html in the temp directory. An .htmlx page goes into its unpacked
     * folder under a millisecond-timestamp name, e.g. explorer_guide/1700000000000.html. Errors
     * are logged and give null.
     */
    private URL handleHtmlByResolution(URL url, String id, String appName)
    {
        String tmpId = id;
        if (id.contains("/"))
        {
            tmpId = id.substring(id.lastIndexOf("/") + 1, id.length());
        }
        String tmpFileName = this.UIRES_TEMPDIR + File.separator + appName + "_" + tmpId;
        if (id.toLowerCase().contains("htmlx"))
        {
            tmpId = tmpId.substring(0, tmpId.indexOf("."));
            tmpFileName = this.UIRES_TEMPDIR + File.separator + appName + "_" + tmpId + File.separator
                    + System.currentTimeMillis() + ".html";
        }

        InputStreamReader isr = null;
        BufferedReader br = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter wr = null;
        try
        {
            // Both the source and the copy are read and written as UTF-8, so non-ASCII text passes
            // through unchanged.
            isr = new InputStreamReader(url.openStream(), "utf-8");
            br = new BufferedReader(isr);

            File tmpFile = new File(tmpFileName);
            if (tmpFile.exists())
            {
                tmpFile.delete();
            }
            fos = new FileOutputStream(tmpFile);
            osw = new OutputStreamWriter(fos, "utf-8");
            wr = new BufferedWriter(osw);

            String line = null;
            String prefix = null;

            while ((line = br.readLine()) != null)
            {
                // Each pass replaces every occurrence of the next token on the line, so a line
                // may hold several tokens. A token of another kind is left as it is.
                int from = 0;
                while (line.indexOf("[%", from) >= 0)
                {
                    int start = line.indexOf("[%", from);
                    String findStr = line.substring(start, line.indexOf("%]", start) + "%]".length());
                    if (findStr.contains("font."))
                    {
                        // The key is the text after the last dot, e.g. "[%local.font.TITLE%]"
                        // gives TITLE. Tokens containing "local" read the app's entry and all
                        // others read the framework's.
                        String fontStr = findStr.substring(findStr.lastIndexOf(".") + 1, findStr.indexOf("%]"));

                        if (findStr.contains("local"))
                        {
                            prefix = appName;
                        }
                        else
                        {
                            prefix = this.FRAME_WORK_NAME;
                        }

                        // A font key that is not in resParams leaves font null, and the exception
                        // this causes ends the rewrite with null.
                        Font font = (Font) resParams.get(prefix + "_" + fontStr);
                        // 取到字体大小，换算成页面中使用的大小
                        int fontSize = font.getSize();
                        // Converts the stored size with a factor of 1.3, rounded. For example, 13
                        // becomes 10 and 16 becomes round(12.31) = 12.
                        fontSize = (int) Math.round(fontSize / 1.3d);
                        line = line.replace(findStr, String.valueOf(fontSize));
                        // from is not moved, so the search restarts at the same position; the
                        // token was replaced, so the next match is a later one.
                        continue;
                    }
                    else if (findStr.contains("layout."))
                    {
                        String layoutStr = findStr.substring(findStr.lastIndexOf(".") + 1, findStr.indexOf("%]"));
                        if (findStr.contains("local"))
                        {
                            prefix = appName;
                        }
                        else
                        {
                            prefix = this.FRAME_WORK_NAME;
                        }
                        // Layout tokens read Integer entries such as base sizes, using the same
                        // local or framework rule as fonts.
                        Integer size = (Integer) this.resParams.get(prefix + "_" + layoutStr);
                        line = line.replace(findStr, String.valueOf(size));
                    }
                    else
                    {
                        // Tokens of any other kind are skipped by moving the search past their
                        // "[%", so the loop still ends.
                        from = start + "[%".length();
                    }
                }

                wr.write(line);
                wr.newLine();
            }

            // The URL is built here, but the finally block closes the writer, flushing its
            // buffered output, before the method actually returns, so the file is complete when
            // the caller reads it.
            return tmpFile.toURI().toURL();
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        finally
        {
            try
            {
                // Closed from the outermost wrapper inward; closing wr first flushes its buffer
                // through osw into fos before the stream itself is closed.
                if (wr != null)
                {
                    wr.close();
                }
                if (osw != null)
                {
                    osw.close();
                }
                if (fos != null)
                {
                    fos.close();
                }
                if (br != null)
                {
                    br.close();
                }
                if (isr != null)
                {
                    isr.close();
                }
            }
            catch (Exception ex)
            {
                log.error(OriLog.logStack(ex));
            }
        }

        return null;
    }

    public int getScreenWidth()
    {
        return this.displayAdapter.getScreenWidth();
    }

    public int getScreenHeight()
    {
        return this.displayAdapter.getScreenHeight();
    }

    public Dimension getScreenSize()
    {
        return this.displayAdapter.getScreenSize();
    }

    public Insets getScreenInsets()
    {
        return this.displayAdapter.getScreenInsets();
    }

    /**
     * Reads framework base size TASKBAR_HEIGHT, which gives 0 when it is missing.
     */
    public int getTaskBarHeight()
    {
        return this.getGlobalBaseSize("TASKBAR_HEIGHT");
    }

    /**
     * The frame getters and setters below pass straight through to DisplayAdapter, which holds the
     * frame geometry; this class adds no checks or caching of its own.
     */
    public int getFrameWidth()
    {
        return this.displayAdapter.getFrameWidth();
    }

    public int getFrameHeight()
    {
        return this.displayAdapter.getFrameHeight();
    }

    public Dimension getFrameSize()
    {
        return this.displayAdapter.getFrameSize();
    }

    public void setFrameX(int x)
    {
        this.displayAdapter.setFrameX(x);
    }

    public void setFrameY(int y)
    {
        this.displayAdapter.setFrameY(y);
    }

    public int getFrameX()
    {
        return this.displayAdapter.getFrameX();
    }

    public int getFrameY()
    {
        return this.displayAdapter.getFrameY();
    }

    public int getFrameCenterX()
    {
        return this.displayAdapter.getFrameCenterX();
    }

    public int getFrameCenterY()
    {
        return this.displayAdapter.getFrameCenterY();
    }

    /**
     * True only when the scale is strictly above 1, so a scale of exactly 1.0 gives false.
     */
    public boolean isSuperUpscale()
    {
        return this.displayAdapter.getScale() > 1;
    }

    public Etype.Level getLevel()
    {
        return this.displayAdapter.getLevel();
    }

    public float getScale()
    {
        return this.displayAdapter.getScale();
    }

    public Dimension getPreferScreenSize()
    {
        return this.displayAdapter.getPreferScreenSize();
    }

    /**
     * Delegates repositioning of the main frame to DisplayAdapter, which uses whatever frame
     * position and size it currently holds.
     */
    public void adjustMainFrameLocation()
    {
        this.displayAdapter.adjustMainFrameLocation();
    }


}
