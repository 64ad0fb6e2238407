/*
 * Keeps one process-wide cache of UI resources (fonts, colors, sizes, strings, layout rectangles
 * and images), answers lookups from it, and measures text and button sizes. Resources are loaded
 * for an application name through the resource loader the first time that name is used, then
 * merged into one map keyed as name_id. Global lookups use the fixed framework name. Local lookups
 * find the name by walking the call stack to the first class outside this one, so the same id can
 * resolve differently depending on the caller's package. Missing or mistyped entries are logged
 * and returned as null, or as 0 for sizes.
 */
package com.dordenia.framework.utils;

import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UIAdapterUtil {
    /**
     * Created lazily by getInstance. The private constructor keeps it the only instance.
     */
    private static UIAdapterUtil adapter=null;
    private ResLoader resLoader=null;
    private BufferedImage bi;//用于创建FontMetrics
    private static final String FRAME_WORK_NAME="framework";
    /**
     * Copied once from the loader in the constructor, so later changes in the loader are not seen
     * here.
     */
    public int screenWidth;
    public int screenHeight;
    public int taskBarHeight;
    /**
     * One map for every loaded application. Each key starts with the application name and an
     * underscore, so equal ids from different applications stay apart. The image getters add
     * images to it lazily.
     */
    public Map<String, Object> resParams=new HashMap<String, Object>();
    private List<String> loadedAppList=new ArrayList<String>();
    protected static Logger log = OriLog.getLogger(UIAdapterUtil.class);
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public  synchronized static UIAdapterUtil getInstance(){
        if(adapter==null) adapter=new UIAdapterUtil();
        return adapter;
    }
    private UIAdapterUtil(){
        bi=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB_PRE);
        resLoader=ResLoader.getInstance();
        screenWidth=resLoader.screenWidth;
        screenHeight=resLoader.screenHeight;
        taskBarHeight=resLoader.taskBarHeight;
    }
    /**
     * Loads resources for the calling class's application. Any failure is logged, not thrown.
     */
    public void loadDefaultResource(){
        try {
            String appName=getAppName();
            loadResource(appName);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Measures with a short-lived Graphics of the 1x1 image, disposed right after, so no on-screen
     * component is needed.
     */
    private FontMetrics createFontMetrics(Font font){
        Graphics g=bi.getGraphics();
        FontMetrics fm=g.getFontMetrics(font);
        g.dispose();
        return fm;
    }

    /**
     * A name is recorded even when its load failed, because loadResObject swallows its errors, so
     * a failed name is not tried again.
     */
    private void loadResource(String appName){
        if(!loadedAppList.contains(appName)){
            loadResObject(appName);
            loadedAppList.add(appName);
        }

    }

    private void loadResObject(String appName){
        // Maps are merged in this order, and later maps overwrite equal keys. makeRectangleRes
        // receives resParams, so it sees the fonts, colors, sizes and strings merged just before
        // it. An exception in any step skips the remaining steps, including loadOplaf.
        try{
            resParams.putAll(resLoader.getFont(appName));
            resParams.putAll(resLoader.getColor(appName));
            resParams.putAll(resLoader.getBasesize(appName));
            resParams.putAll(resLoader.getString(appName));
            resParams.putAll(this.makeRectangleRes(false, appName));
            resLoader.loadOplaf(appName);
        }catch(Exception ex){
            log.error(ex);
        }
    }

    /**
     * Splits each stack frame's text on dots and reads the fifth piece, which is the class name
     * for classes four packages deep such as this one. The caller is the first frame whose fifth
     * piece lacks UIAdapterUtil and that follows a frame whose fifth piece has it. Example: caller
     * com.a.b.c.D.m(D.java:5) gives pieces com, a, b, c, D; piece 2 is b, not framework, so the
     * result is c. A caller under com.x.framework gives framework. Frames with fewer than five
     * pieces are skipped.
     */
    private String getAppName(){
        String appName="";
        String pageName="";
        String checkClassName="";
        String checkClassNameBefor="";
        String[] appNameList=null;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for(int i=0;i<stack.length;i++){
            appNameList=stack[i].toString().split("\\.");
            if(appNameList.length>=5){
                checkClassName=appNameList[4];
                if(!checkClassName.contains("UIAdapterUtil")&&checkClassNameBefor.contains("UIAdapterUtil")){
                    if(FRAME_WORK_NAME.equals(appNameList[2])) appName=FRAME_WORK_NAME;
                    else appName=appNameList[3];
                    pageName=appNameList[0];
                    break;
                }else{
                    checkClassNameBefor=checkClassName;
                }
            }
        }
        // With no matching caller, or when the first piece is not com, the empty name is returned,
        // so later keys start with just an underscore.
        if(!pageName.equals("com")) return "";
        return appName;
    }

    /**
     * Turns each int array from the loader into a Rectangle (x, y, width, height) under the same
     * key. An array shorter than four throws, and the caller's catch logs it.
     */
    private Map<String,Object> makeRectangleRes(boolean withTaskBar,String appName){
        Map<String,Object> map = new HashMap<String, Object>();
        Map<String,int[]> dataMap=resLoader.getParams(withTaskBar,appName,resParams);
        Iterator dataIt=dataMap.entrySet().iterator();
        while(dataIt.hasNext()){
            Map.Entry entry=(Map.Entry)dataIt.next();
            int[] data =(int[])entry.getValue();
            Rectangle ret=new Rectangle(data[0],data[1],data[2],data[3]);
            map.put(entry.getKey().toString(), ret);
        }
        return map;
    }


    /**
     * Width is the text width plus the spacing on both sides, never below the level's minimum.
     * Example: text 60 and spacing 12 give 84; with a minimum of 100 the result is 100. Levels
     * other than FUNCTION and PAGE use the OTHER entries. Framework resources must already be
     * loaded (any getGlobal call does that); otherwise the lookup returns null and intValue
     * throws.
     */
    public int getButtonW(String level,Font font,String text){
        int ret=0;
        int padSpace=0;
        int btnWidth=0;
        int textSpace=0;
        String resSpaceId;
        String resMinWidthId;
        if(level.equals("FUNCTION")){
            resSpaceId="BUTTON_FUNCTION_SPACING";
            resMinWidthId="BUTTON_FUNCTION_MIN_WIDTH";
        }else if(level.equals("PAGE")) {
            resSpaceId="BUTTON_PAGE_SPACING";
            resMinWidthId="BUTTON_PAGE_MIN_WIDTH";
        }else{
            resSpaceId="BUTTON_OTHER_SPACING";
            resMinWidthId="BUTTON_OTHER_MIN_WIDTH";
        }

        // Sizes are stored as Float and truncated, so 12.7 becomes 12.
        padSpace=((Float)resParams.get( FRAME_WORK_NAME+"_"+resSpaceId)).intValue();
        btnWidth=((Float)resParams.get(FRAME_WORK_NAME+"_"+resMinWidthId)).intValue();

        FontMetrics fmt=createFontMetrics(font);
        textSpace=fmt.stringWidth(text);
        fmt=null;
        ret=textSpace+padSpace*2;
        return ret>btnWidth?ret:btnWidth;
    }


    /**
     * Has the same precondition as getButtonW. Only the level's minimum height is returned; the
     * text has no effect.
     */
    public int getButtonH(String level){
        int btnHeight=0;
        String resMinHeightId="";
        if(level.equals("FUNCTION")){
            resMinHeightId="BUTTON_FUNCTION_MIN_HEIGHT";
        }else if(level.equals("PAGE")) {
            resMinHeightId="BUTTON_PAGE_MIN_HEIGHT";
        }else{
            resMinHeightId="BUTTON_OTHER_MIN_HEIGHT";
        }
        btnHeight=((Float)resParams.get(FRAME_WORK_NAME+"_"+resMinHeightId)).intValue();
        return btnHeight;
    }

    /**
     * Returns 0 for a null font instead of measuring.
     */
    public int getStringH(Font font){
        if(font==null) return 0;
        FontMetrics fmt=createFontMetrics(font);
        int ret=fmt.getHeight();
        fmt=null;
        return ret;
    }

    public int getStringW(Font font,String str){
        if(font==null||str==null) return 0;
        FontMetrics fmt=createFontMetrics(font);
        int ret=fmt.stringWidth(str);
        fmt=null;
        return ret;
    }

    /**
     * Loads the image through the loader on first request and stores it under appName_id, so later
     * calls get the cached image. A null result is not stored, so it is tried again on the next
     * call.
     */
    public Image getLocalImage(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                Image image=resLoader.getImage(id,appName);
                if(image==null){
                    log.error("------------>load LocalImage "+id+" null");
                    return null;
                }else{
                    resParams.put(appName+"_"+id,image);
                    return image;
                }
            }else{
                return (Image)res;
            }
        } catch (Exception ex) {
            log.error("------------>load LocalImage "+id+" failed", ex);
            return null;
        }
    }

    public Image getGlobalImage(String id){
        try {
            String appName=FRAME_WORK_NAME;
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                Image image=resLoader.getImage(id,appName);
                if(image==null){
                    log.error("------------>load GlobalImage "+id+" null");
                    return null;
                }else{
                    resParams.put(appName+"_"+id,image);
                    return image;
                }
            }else{
                return (Image)res;
            }
        } catch (Exception ex) {
            log.error("------------>load GlobalImage "+id+" failed", ex);
            return null;
        }
    }

    /**
     * Not cached; each call asks the loader for the path.
     */
    public String getLocalImagePath(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            return resLoader.getImagePath(id,appName);
        } catch (Exception ex) {
            log.error("------------>load LocalImagePath "+id+" failed", ex);
            return null;
        }
    }

    public String getGlobalImagePath(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            return resLoader.getImagePath(id,FRAME_WORK_NAME);
        } catch (Exception ex) {
            log.error("------------>load GlobalImagePath "+id+" failed", ex);
            return null;
        }
    }

    /**
     * A missing id is thrown only to reach the shared catch, which logs it and returns null. A
     * value of another type fails the cast and ends up there too.
     */
    public String getLocalString(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                throw new Exception("------------>load LocalString "+id+" null");
            }else{
                return (String)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    public String getGlobalString(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
            if(res==null){
                throw new Exception("------------>load GlobalString "+id+" null");
            }else{
                return (String)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    public Rectangle getLocalBlockParams(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                throw new Exception("------------>load localBlockParams "+id+" null");
            }else{
                return (Rectangle)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    public Rectangle getGlobalBlockParams(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
            if(res==null){
                throw new Exception("------------>load GlobalBlock "+id+" null");
            }else{
                return (Rectangle)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    /**
     * Returns 0 both for a missing id and for a stored 0, so callers cannot tell the two apart.
     */
    public int getLocalBaseSize(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                throw new Exception("------------>load LocalBaseSize "+id+" null");
            }else{
                return ((Float)res).intValue();
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return 0;
        }
    }

    public int getGlobalBaseSize(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
            if(res==null){
                throw new Exception("------------>load GlobalBaseSize "+id+" null");
            }else{
                return ((Float)res).intValue();
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return 0;
        }
    }

    /**
     * Loads framework resources if needed and reports only whether the id is present. A missing id
     * is not logged.
     */
    public boolean isGlobalResource(String id){
        loadResource(FRAME_WORK_NAME);
        Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
        return res!=null;
    }

    public Font getLocalFont(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                throw new Exception("------------>load LocalFont "+id+" null");
            }else{
                return (Font)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    public Font getGlobalFont(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
            if(res==null){
                throw new Exception("------------>load GlobalFont "+id+" null");
            }else{
                return (Font)res;
            }
        } catch (Exception ex) {
            log.error(null,ex);
            return null;
        }
    }

    public Color getLocalColor(String id){
        try {
            String appName=getAppName();
            loadResource(appName);
            Object res=resParams.get(appName+"_"+id);
            if(res==null){
                throw new Exception("------------>load LocalColor "+id+" null");
            }else{
                return (Color)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }

    public Color getGlobalColor(String id){
        try {
            loadResource(FRAME_WORK_NAME);
            Object res=resParams.get(FRAME_WORK_NAME+"_"+id);
            if(res==null){
                throw new Exception("------------>load GlobalColor "+id+" null");
            }else{
                return (Color)res;
            }
        } catch (Exception ex) {
            log.error(null, ex);
            return null;
        }
    }
}
