/*
 * Holds the taskbar input-method switcher state: the installed methods read from the native layer,
 * the current code, name and tooltip, and a two-slot icon, and tells ChangeListeners each time the
 * icon array is replaced. The constructor turns each native entry into a code/name bean and sets a
 * default code, name and icon. setCurilCode and setCurIconByName both derive an icon from a method
 * name through keyword rules and hand it to setCurIcon, which fires the event. Icons are loaded
 * from one resource folder, named by the base64 form of a key.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import sun.misc.BASE64Encoder;

/**
 * 输入法对应相关属性和方法
 */
public class OInputMethodSwitcherModel {
   private ArrayList<OInputMethodSwitcherBean> listPopupMenu; //输入法集合
   private String curilCode; //当前输入法code
   private String curilName; //当前输入法名称
   private Image[] curIcon; //当前输入法图标
   /**
    * A single event instance is reused for every notification; because it is transient,
    * fireStateChanged recreates it when it is null.
    */
   protected transient ChangeEvent changeEvent;
   protected EventListenerList listenerList;
   private UIAdapterUtil adapter;
   private String toolTip; //当前输入法名称+类型

   private ONativeFunctions inputMethod = new ONativeFunctions();
   
    public OInputMethodSwitcherModel() {
    	String[] inmethod = inputMethod.loadInputLanguage();//获取输入法列表
        ArrayList<OInputMethodSwitcherBean> menuData = new ArrayList<OInputMethodSwitcherBean>();

        for (int i = 0; i < inmethod.length; i++) {
        	// Each entry needs at least one '_', or valuee[1] throws
        	// ArrayIndexOutOfBoundsException; for "A_B_C" the bean gets code "A" and name "B", and
        	// the rest is dropped.
        	String[] valuee= inmethod[i].split("_");
        	OInputMethodSwitcherBean bean = 
        			new OInputMethodSwitcherBean(valuee[0],valuee[1]);
        	menuData.add(bean);
		}
        setListPopupMenu(menuData);
        adapter = UIAdapterUtil.getInstance();
        changeEvent = new ChangeEvent(this);
        listenerList = new EventListenerList();
        
        // Both slots always get the same image, here and wherever the model builds an icon array.
        curIcon = new Image[2];
        
        curIcon[0] = adapter.getGlobalImage("/desktop/taskbar/inputmethod/"+ changeToBase64("uskeyboard") +".png");
        curIcon[1] = adapter.getGlobalImage("/desktop/taskbar/inputmethod/"+ changeToBase64("uskeyboard") +".png");
        
        curilCode = "00000804"; //默认输入法code
        curilName = "微软";//默认输入法名称
        // curilName must already be set, because getCurilNameByCode falls back to it when no bean
        // has the default code.
        toolTip = getCurilNameByCode(curilCode);
    }

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public ONativeFunctions getInputMethod() {
		return inputMethod;
	}

	public void setInputMethod(ONativeFunctions inputMethod) {
		this.inputMethod = inputMethod;
	}

	public Image[] getCurIcon() {
		return curIcon;
	}

	public void setCurIcon(Image[] curIcon) {
		this.curIcon = curIcon;
		fireStateChanged();
	}

	public String getCurilCode() {
		return curilCode;
	}

	public void setCurilCode(String curilCode) {
		// An unchanged code returns early, so neither the tooltip nor the icon is touched and no
		// event fires.
		if(this.curilCode.equals(curilCode)){
			return;
		}
		this.curilCode = curilCode;
		toolTip = this.getCurilNameByCode(this.curilCode);
		
		// Only the first bean with the new code sets the icon; if none matches, the old icon stays
		// and curilName is left unchanged.
		for(OInputMethodSwitcherBean bean:listPopupMenu){
			if(!bean.getIlCode().equals(this.curilCode)){
				continue;
			}
			String ilName = bean.getIlName();
			
		  	Image image = getIconPathByIlName(ilName);
		  	Image[] imageArray = new Image[2];
		  	imageArray[0] = imageArray[1]= image;
			setCurIcon(imageArray);
			break;
		}
	}

	public String getCurilName() {
		return curilName;
	}
	
	/**
	 * Linear search where the first match wins when codes are duplicated; an unknown code yields
	 * the current name.
	 */
	public String getCurilNameByCode(String code){
		OInputMethodSwitcherBean bean;
		for(int i=0;i<listPopupMenu.size();i++){
			 bean = listPopupMenu.get(i);
			 if(bean.getIlCode().equals(code)){
				 return bean.getIlName();
			 } 
		}
		return curilName;
	}

	public void setCurIconByName(String curilName) {
		if(curilName.equals(this.curilName)){
			return;
		}
		Image curIconNew = getIconByKey(curilName);
		Image[] imageArray = new Image[2];
		imageArray[0] = imageArray[1] = curIconNew;
	  	// setCurIcon fires before curilName is updated, so listeners still read the old name from
	  	// getCurilName.
	  	setCurIcon(imageArray);		
	  	
	  	this.curilName = curilName;
	  	// Only an empty name replaces the tooltip; any other name leaves it as it was.
	  	if(this.curilName.isEmpty()){
	  		setToolTip("中文 - 美式键盘");
	  	}
	  	
	}
	public ArrayList<OInputMethodSwitcherBean> getListPopupMenu() {
		return listPopupMenu;
	}

	public void setListPopupMenu(
			ArrayList<OInputMethodSwitcherBean> listPopupMenu) {
		this.listPopupMenu = listPopupMenu;
	}
	
	public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
    
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
        
    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[])(ChangeListener[])listenerList.getListeners(ChangeListener.class);
    }

	protected void fireStateChanged() {	
	
		// EventListenerList stores class/listener pairs in one flat array, hence the step of 2,
		// with the listener at i+1.
		Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }
	/**
	 * Without "拼音", "五笔" names get that key's icon and all others the uskeyboard icon. With it,
	 * the loop walks left from the marker to the nearest space or '-' and uses the text between as
	 * the key. For "X - AB拼音" it stops at index 3 and the key is "AB"; if that icon is missing,
	 * default.png is used. A "微软" name ends at the first step with the uskeyboard icon, or null if
	 * that image is missing.
	 */
	public Image getIconPathByIlName(String name){
		int flag = name.indexOf("拼音");
		String path = "";
		String iconPath ="";
		boolean isMicro = true;
		Image icon = null;
		if(flag!=-1){
			for (int i = flag; i >= 0; i--) {
				if(name.charAt(i)!=' ' && name.charAt(i) != '-'){
					if(name.contains("微软")){
						path = name.substring(i, flag);
						iconPath = "/desktop/taskbar/inputmethod/"
								+ changeToBase64("uskeyboard") + ".png";
						icon = adapter.getGlobalImage(iconPath);
						if(icon!=null){
							return icon;
						}
						break;
					}
					continue;
				}else{
					path = name.substring(i + 1, flag);
					iconPath = "/desktop/taskbar/inputmethod/"+ changeToBase64(path) +".png";
					icon = adapter.getGlobalImage(iconPath);
					isMicro = false;
					if(icon!=null){
						return icon;
					}
					break;
				}
			}
			if(icon==null&&isMicro==false){
				iconPath = "/desktop/taskbar/inputmethod/default.png";
				icon = adapter.getGlobalImage(iconPath);
			}

		}else{
			if(name.contains("五笔")){
				iconPath = "/desktop/taskbar/inputmethod/" + changeToBase64("五笔") + ".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}else{
				iconPath = "/desktop/taskbar/inputmethod/"
						+ changeToBase64("uskeyboard") + ".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}
		}
		
		
		return icon;
	}
	/**
	 * Null or empty names get the uskeyboard icon. With "拼音" at index flag > 0, a "微软" name gets
	 * the uskeyboard icon; otherwise the loop reaches index 0 and the key is everything before the
	 * marker, so "AB拼音" gives "AB", falling back to default.png.
	 */
	public Image getIconByKey(String name){
		Image icon = null;
		String iconPath = null; 
		String path = "";
		boolean isMicro = true;
		if(name == null || name.equals("")){
			iconPath = "/desktop/taskbar/inputmethod/"
					+ changeToBase64("uskeyboard") + ".png";
			icon = adapter.getGlobalImage(iconPath);		
			return icon;
		}
		
		int flag = name.indexOf("拼音");
		
		if(flag!=-1){
			for (int i = flag; i >= 0; i--) {
					if(i ==0){
						path = name.substring(i, flag);
						iconPath ="/desktop/taskbar/inputmethod/"+ changeToBase64(path) +".png";
						icon = adapter.getGlobalImage(iconPath);
						isMicro = false;
						if(icon!=null){
							return icon;
						}
						break;
					}else{
						if(name.contains("微软")){
							iconPath = "/desktop/taskbar/inputmethod/"
									+ changeToBase64("uskeyboard") + ".png";
							icon = adapter.getGlobalImage(iconPath);
							if(icon!=null){
								return icon;
							}
							break;
						}
						continue;
					}
			}
			if(icon==null&&isMicro==false){
				iconPath = "/desktop/taskbar/inputmethod/default.png";
				icon = adapter.getGlobalImage(iconPath);
			}
		}else{
			if(name.contains("五笔")){
				iconPath = "/desktop/taskbar/inputmethod/" + changeToBase64("五笔") + ".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}else{
				iconPath = "/desktop/taskbar/inputmethod/"
						+ changeToBase64("uskeyboard") + ".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}
		}
		
		return icon;
	}
	/**
	 * Encodes the name's bytes in the platform default charset, so an icon is found only when its
	 * file was named with this same encoding.
	 */
	public String  changeToBase64(String name){
		BASE64Encoder  encode = new BASE64Encoder();
		String base64 = encode.encode(name.getBytes());
		return  base64;
	}
}
