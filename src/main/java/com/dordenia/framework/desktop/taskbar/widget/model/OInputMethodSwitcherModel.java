/*
 * Keeps the taskbar input-method switcher's state: the installed input languages read once from
 * the native layer, the current language code and name, the tooltip, and a two-slot icon array.
 * setCurilCode looks the code up in that list, refreshes the tooltip and derives a new icon from
 * the matching entry's name. setCurIconByName derives the icon from a name directly. Icon changes
 * go through setCurIcon, which notifies registered ChangeListeners; code, name and tooltip changes
 * notify no one. Icons are found by Base64-encoding a name fragment into an image path under the
 * input-method resource folder.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;


public class OInputMethodSwitcherModel
{
   
	/**
	 * Menu entries in the order the native layer returned them; getCurilNameByCode and
	 * setCurilCode use the first entry whose code matches.
	 */
	private ArrayList<OInputMethodSwitcherBean> listPopupMenu;
	// current language and country code
	private String curilCode;
	// current input method icon
	private Image[] curIcon;
	// current input method name
	private String curilName;
	// change listener
	protected transient ChangeEvent changeEvent;
	protected EventListenerList listenerList;
	
	private UIAdapterUtil adapter;

	private String toolTip;

	private ONativeFunctions inputMethod = new ONativeFunctions();

	public OInputMethodSwitcherModel()
	{
		String[] methods = inputMethod.loadInputLanguage();
		ArrayList<OInputMethodSwitcherBean> menuData = new ArrayList<OInputMethodSwitcherBean>();
		for (int i = 0; i < methods.length; i++) {
			// Each entry is split on '_': the first part becomes the code and the second the name.
			// An entry without '_' throws ArrayIndexOutOfBoundsException, and text after a second
			// '_' is dropped.
			String[] str = methods[i].split("_");
			OInputMethodSwitcherBean bean = new OInputMethodSwitcherBean(str[0], str[1]);
			menuData.add(bean);
		}
		this.setListPopupMenu(menuData);

		adapter = UIAdapterUtil.getInstance();
		this.changeEvent = new ChangeEvent(this);
		this.listenerList = new EventListenerList();

		// Both slots hold the same image; every icon update made inside this class fills them
		// alike.
		this.curIcon = new Image[2];
		curIcon[0] = adapter.getGlobalImage("/desktop/taskbar/inputmethod/"
				+ changeToBase64("uskeyboard") + ".png");
		curIcon[1] = adapter.getGlobalImage("/desktop/taskbar/inputmethod/"
				+ changeToBase64("uskeyboard") + ".png");

		this.curilCode = "00000804";
		this.curilName = adapter.getGlobalString("Desktop_Taskbar_IM_Type_Microsoft"); //MS is a mark for Microsoft Pinyin
		// Runs after curilName is set, because getCurilNameByCode returns curilName when no menu
		// entry carries the code; with a match the tooltip is that entry's name.
		toolTip = getCurilNameByCode(curilCode);

	}
	
	public String getToolTip()
	{
		return this.toolTip;
	}
	
	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}
	
	public ONativeFunctions getInputMethod()
	{
		return inputMethod;
	}

	public void setInputMethod(ONativeFunctions inputMethod)
	{
		this.inputMethod = inputMethod;
	}

	public Image[] getCurIcon()
	{
		return this.curIcon;
	}
	
	public void setCurIcon(Image[] curIcon)
	{
		this.curIcon = curIcon;
		this.fireStateChanged();
	}
	
	public String getCurilCode()
	{
		return this.curilCode;
	}
	
	public void setCurilCode(String curilCode)
	{
		// Setting the same code again does nothing and fires no event. curilName is left as it
		// was; only the tooltip and icon follow the new code.
		if (this.curilCode.equals(curilCode))
			return;
		this.curilCode = curilCode;
		toolTip = getCurilNameByCode(this.curilCode);
		
		// Only the first entry with the code is used; if none matches, the icon stays as it was
		// and listeners are not notified.
		for (OInputMethodSwitcherBean bean : listPopupMenu)
		{
			if (bean.getIlCode().equals(this.curilCode))
			{
				String ilName = bean.getIlName();
				Image icon = getIconPathByIlName(ilName);
				Image[] icons = new Image[2];
				icons[0] = icon;
				icons[1] = icon;
				this.setCurIcon(icons);
				break;
			}
		}
	}
	
	public String getCurilName()
	{
		return this.curilName;
	}
	
	public String getCurilNameByCode(String code)
	{
		// Linear scan where the first match wins; an unknown or null code yields the current name.
		for(int i=0; i<this.listPopupMenu.size(); i++)
		{
			OInputMethodSwitcherBean bean = this.listPopupMenu.get(i);
			if(bean.getIlCode().equals(code))
			{
				return bean.getIlName();
			}
		}
		
		return this.curilName;
	}
	
	public void setCurIconByName(String curilName)
	{
		// curilName must not be null here, since equals is called on it; an unchanged name returns
		// at once.
		if(curilName.equals(this.curilName) )
		{
			return;
		}
		//update curIcon
		
		Image icon = getIconByKey(curilName);
		// The icon is replaced, and listeners notified, before curilName is updated, so a listener
		// reading getCurilName still sees the previous name.
		Image[] icons = new Image[2];
		icons[0] = icon;
		icons[1] = icon;
		this.setCurIcon(icons);
		
		this.curilName = curilName;
		// Only an empty name changes the tooltip, to the generic keyboard text; any other name
		// keeps the previous tooltip.
		if(this.curilName.isEmpty())
		{
			this.setToolTip(adapter.getGlobalString("Desktop_Taskbar_IM_Keyboard"));
		}
		
	}

	public ArrayList<OInputMethodSwitcherBean> getListPopupMenu()
	{
		return listPopupMenu;
	}

	public void setListPopupMenu(ArrayList<OInputMethodSwitcherBean> listPopupMenu)
	{
		this.listPopupMenu = listPopupMenu;
	}
	
	public void removeChangeListener(ChangeListener l)
    {
        listenerList.remove(ChangeListener.class, l);
    }

    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners()
    {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged()
    {
        // EventListenerList stores (class, listener) pairs, so the walk steps two at a time from
        // the end and the most recently added listener is called first. All listeners share one
        // ChangeEvent, recreated here if it was cleared.
        Object listeners[] = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0; i -= 2)
            if(listeners[i] == ChangeListener.class)
            {
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }

    }

	/**
	 * Picks an icon from a display name. If the name holds the localized pinyin word, the loop
	 * walks backward from that word. On a space or hyphen it takes the text between the separator
	 * and the word: for "Ab Cd" followed by the word at index 5, the scan stops at index 2 and
	 * looks up "Cd". A name containing the localized Microsoft marker instead gets the US keyboard
	 * icon at the first index that is not a separator.
	 */
	public Image getIconPathByIlName(String name)
	{
		// localized name of the pinyin input type
		String pinyin = adapter.getGlobalString("Desktop_Taskbar_IM_Type_Pinyin");
		int flag = name.indexOf(pinyin);
		String path = "";
		String iconPath = "";
		Image icon = null;
		boolean isMicro = true;
		if (flag!=-1)
		{
			for(int i=flag; i>=0; i--)
			{
				if(name.charAt(i)==' '||name.charAt(i)=='-')
				{
					path = name.substring(i+1,flag);
					iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64(path)+".png";
					icon = adapter.getGlobalImage(iconPath);
					isMicro = false;
					// A failed lookup ends the scan rather than trying an earlier separator.
					if(icon==null)
					{
						break;
					}else
					{
						return icon;
					}
				}
				if(name.contains(adapter.getGlobalString("Desktop_Taskbar_IM_Type_Microsoft")))
				{
					path = name.substring(i,flag);
					iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64("uskeyboard")+".png";
					icon = adapter.getGlobalImage(iconPath);
					if(icon==null)
					{
						break;
					}else
					{
						return icon;
					}
				}
			}
			// default.png follows any failed lookup, and also a scan that found no separator.
			if(icon==null)
			{
				iconPath = "/desktop/taskbar/inputmethod/default.png";
				icon = adapter.getGlobalImage(iconPath);
			}
			return icon;
		}else
		{
			// Without the pinyin word, a name containing the localized Wubi word maps to an icon
			// named after that word, with no default fallback; any other name maps to the US
			// keyboard icon.
			String wubi = adapter.getGlobalString("Desktop_Taskbar_IM_Type_Wubi");
			if(name.contains(wubi))
			{
				iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64(wubi)+".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}
			iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64("uskeyboard")+".png";
			icon = adapter.getGlobalImage(iconPath);
			return icon;
		}
	}
	
	/**
	 * Uses the same scheme as getIconPathByIlName, with two differences. Null or empty names get
	 * the US keyboard icon. In the pinyin case separators are ignored and everything before the
	 * word is used: for "Ab" followed by the word, flag is 2, the scan passes indices 2 and 1, and
	 * at index 0 it looks up "Ab".
	 */
	public Image getIconByKey(String name)
	{
		Image icon = null;
		String iconPath = null;
		String path = "";
		boolean isMicro = true;
		if(name!=null&&!name.equals(""))
		{
			String pinyin = adapter.getGlobalString("Desktop_Taskbar_IM_Type_Pinyin");
			int flag = name.indexOf(pinyin);
			if (flag!=-1)
			{
				for(int i=flag; i>=0; i--)
				{
					if(i==0)
					{
						path = name.substring(i,flag);
						iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64(path)+".png";
						icon = adapter.getGlobalImage(iconPath);
						isMicro = false;
						if(icon==null)
						{
							break;
						}else
						{
							return icon;
						}
					}
					// This is checked at every index, so a name with the Microsoft marker decides
					// at the word's own index, before the prefix lookup, unless the word starts
					// the name.
					if(name.contains(adapter.getGlobalString("Desktop_Taskbar_IM_Type_Microsoft")))
					{
						iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64("uskeyboard")+".png";
						icon = adapter.getGlobalImage(iconPath);
						if(icon==null)
						{
							break;
						}else
						{
							return icon;
						}
					}
				}
				// default.png is used only after the prefix lookup failed; a failed Microsoft
				// lookup leaves isMicro true and returns null.
				if(icon==null && !isMicro)
				{
					iconPath = "/desktop/taskbar/inputmethod/default.png";
					icon = adapter.getGlobalImage(iconPath);
				}
				return icon;
			}else
			{
				String wubi = adapter.getGlobalString("Desktop_Taskbar_IM_Type_Wubi");
				if(name.contains(wubi))
				{
					iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64(wubi)+".png";
					icon = adapter.getGlobalImage(iconPath);
					return icon;
				}
				iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64("uskeyboard")+".png";
				icon = adapter.getGlobalImage(iconPath);
				return icon;
			}
		}else
		{
			iconPath = "/desktop/taskbar/inputmethod/"+changeToBase64("uskeyboard")+".png";
			icon = adapter.getGlobalImage(iconPath);
			return icon;
		}
	}
	
	/**
	 * Encodes the name's bytes, in the platform default charset, with the MIME encoder. Beyond 76
	 * encoded characters that encoder inserts line breaks, which then become part of the resource
	 * path.
	 */
	public String changeToBase64(String name)
	{
		java.util.Base64.Encoder encode = java.util.Base64.getMimeEncoder();
		return encode.encodeToString(name.getBytes());
	}
}
