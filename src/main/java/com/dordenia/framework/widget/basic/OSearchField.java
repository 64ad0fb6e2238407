package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.model.OSearchFieldModel;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Text field that paints a clear button and a search button, plus an optional set button, inside
 * its right padding. It handles its own mouse, key, focus, resize and document events, and passes
 * search clicks and Enter to SearchFieldMouseListeners.
 */
public class OSearchField extends JTextField implements MouseListener,MouseMotionListener,ComponentListener,KeyListener,FocusListener,DocumentListener
{
	/**
	 * @Fields uiClassID : uiClassID
	 */ 
	private static final String uiClassID = "OSearchFieldUI";
	
	/**
	 * @Fields serialVersionUID : 序列化ID
	 */ 
	private static final long serialVersionUID = -6497888280847098839L;

	/**
	 * Holds the text, tip, colors, size values and the hit areas of the buttons. The UI is
	 * registered as its change listener in init.
	 */
	private OSearchFieldModel model;
	
	/**
	 * @Fields searchFieldListener : 查询区域响应事件列表
	 */
	private List<SearchFieldMouseListener> searchFieldListener; 

	/**
	 * Listeners of the field's events (SearchFieldEvent types: 1 click in the text, 2 focus left with
	 * text, 3 click on the search button, 4 key pressed, 7 text changed).
	 */
	private List<SearchFieldListener> fieldListeners = new ArrayList<SearchFieldListener>();

	/**
	 * Search icon on the left of the text instead of the right
	 */
	private boolean leftStyle;
	
	
	public OSearchField()
	{
		this(null);
	}

	public OSearchField(String text)
	{
		super(text);

		// Runs after super, so the UI that the JTextField constructor installed is already there
		// when init registers it on the model.
		init();
		if(text != null)
		{
			model.setContent(text);
		}
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化函数
	 * @param 
	 * @return void
	 */
	private void init()
	{
		model = new OSearchFieldModel();
		// Only the UI present at this point is registered, and only on this model. A UI set later
		// through setUI, or a model set through setModel, is not wired here.
		model.addChangeListener(getUI());
		this.setFont(model.getContentFont());
		this.setForeground(model.getContentColor());
		
		searchFieldListener = new ArrayList<SearchFieldMouseListener>();
		
		this.setOpaque(false);
		// The right inset reserves the clear button plus spacing so typed text never runs under
		// it. componentResized replaces this border once the field has a size.
		this.setBorder(BorderFactory.createEmptyBorder(10,12,10,12+model.getClrButtonSize()+model.getSpacing()));
		this.addComponentListener(this);
		this.addFocusListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
		this.getDocument().addDocumentListener(this);
	}

	/**
	 * @Title: setText
	 * @Description: 设置文本
	 * @param 
	 * @param t 输入框文本
	 * @return void
	 */
	public void setText(String t)
	{
		super.setText(t);
		// Keeps the model content in step with the document so the UI paints from current text.
		if(model != null)
		{
			model.setContent(t);
		}
	}
	
	/**
	 * @Title: setCaption
	 * @Description: 设置非编辑状态的默认提示
	 * @param @param textCaption　提示
	 * @return void
	 */
	public void setCaption(String textCaption)
	{
        model.setTip(textCaption);
	}

	/**
	 * @Title： setIsSearchAndSet
	 * @Description: 是否显示设置按钮
	 * @param isSearchAndSet
	 */
	public void setIsSearchAndSet(boolean isSearchAndSet)
	{
		model.setSearchAndSet(isSearchAndSet);
	}
	
	/**
	 * @return the model
	 */
	public OSearchFieldModel getModel()
	{
		return model;
	}
	
	/**
	 * @param model the model to set
	 */
	public void setModel(OSearchFieldModel model)
	{
		// The new model gets no UI change listener and no font, color or border from init.
		this.model = model;
	}

	/**
	 * @Title: addOTextFieldListener
	 * @Description: 添加事件
	 * @param @param l
	 * @return void
	 */
	public void addOTextFieldListener(SearchFieldMouseListener l)
	{
		// Listeners are notified in the order added. Adding the same listener twice makes it
		// receive each event twice.
		searchFieldListener.add(l);
	}
	
	/**
	 * @Title: removeOTextFieldListener
	 * @Description: 移除事件
	 * @param @param l
	 * @return void
	 */
	public void removeOTextFieldListener(SearchFieldMouseListener l)
	{
		searchFieldListener.remove(l);
	}
	
	/**
	 * @Title: setUI
	 * @Description: 设置UI
	 * @param 
	 * @param ui 
	 * @return void
	 */
	public void setUI(OSearchFieldUI ui)
	{
		super.setUI(ui);
	}

	/**
	 * @Title: getUI
	 * @Description: 获取ＵＩ
	 * @param @return
	 * @return OSearchFieldUI
	 */
	public OSearchFieldUI getUI()
	{
		return (OSearchFieldUI) ui;
	}

	/**
	 * @Title: getUIClassID
	 * @Description: 获取ＵＩ的类名称
	 * @param @return
	 * @return String
	 */
	public String getUIClassID()
	{
		return uiClassID;
	}
	
	/**
	 * @Title: setBgColor
	 * @Description:　设置背景色
	 * @param @param bgColor　背景色
	 * @return void
	 */
	public void setBgColor(Color bgColor)
	{
         model.setBackGroundColor(bgColor);
	}
	
	/**
	 * @Title: setBorderColor
	 * @Description:　设置边框色
	 * @param @param borderColor
	 * @return void
	 */
	public void setBorderColor(Color borderColor)
	{
         model.setBorderColor(borderColor);	
	}
	
	/**
	 * @Title: setContentColor
	 * @Description: 设置内容色
	 * @param @param contentColor
	 * @return void
	 */
	public void setContentColor(Color contentColor)
	{
		model.setContentColor(contentColor);
	}
	
	/**
	 * @Title: setClearColor
	 * @Description: 设置清除按钮色
	 * @param @param clrColor
	 * @return void
	 */
	public void setClearColor(Color clrColor[])
	{
		model.setColor(clrColor);
	}
	
	/* (非 Javadoc)
	 * <p>Title: mouseClicked</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	{
        // For AWT mouse events isMetaDown is true for the right button, so right clicks are
        // ignored.
        if(e.isMetaDown())
        {
             return ;   	
        }
         // This is the model's enable flag, separate from Component.isEnabled.
         if(!model.isEnable())
         {
             return ;   	
         } 
         
         Point pt = e.getPoint();

         // The clear area is tested before the search area, so where the two overlap the clear
         // button wins.
         if(model.getClrButtonArea().contains(pt))
         {
              setText("");
              // setText("") already set the content to an empty string. This leaves it null, so a
              // cleared field differs in the model from one set to "".
              model.setContent(null);
              for (InputClearListener l : clearListeners) l.inputCleared(new InputClearEvent(this));
         }
         else if(model.getSearchBtnArea().contains(pt))
         {
              // A click on the search area fires the same event as pressing Enter.
              fireStateChanged(new SearchFieldMouseEvent(this));   	  
              fireSearchFieldEvent(3, e);
         }
         else
         {
              fireSearchFieldEvent(1, e);
         }
	}

	/* (非 Javadoc)
	 * <p>Title: mousePressed</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e)
	{
        if(e.isMetaDown())
        {
             return ;   	
        }
        if(!model.isEnable())
        {
            return ;   	
        }
        
        Point pt = e.getPoint(); 
        
		// The pressed flag is true only when the press starts on the clear button.
		if(model.getClrButtonArea().contains(pt))
		{
			model.setPressClrButton(true);
		}
		else
		{
			model.setPressClrButton(false);
		}
	}

	/* (非 Javadoc)
	 * <p>Title: mouseReleased</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e)
	{
         if(e.isMetaDown())
         {
              return ;   	
         }
         if(!model.isEnable())
         {
             return ;   	
         }
         
         // Reset on every left release, even one outside the clear button.
         model.setPressClrButton(false);
	}

	/* (非 Javadoc)
	 * <p>Title: mouseEntered</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{

	}

	/* (非 Javadoc)
	 * <p>Title: mouseExited</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e)
	{

	}

	/* (非 Javadoc)
	 * <p>Title: componentResized</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e)
	{
        Rectangle rect = this.getBounds();
		// Skips the zero-size resize that can come before layout. The hit areas are then only what
		// the model held before.
		if(rect.width>0 && rect.height>0)
		{
			if(model.isSearchAndSet()) //显示放大镜和设置两个按钮的情况
			{
				int btnSize = model.getBtnWidth();//两个按钮的大小，宽高相同，正方形，各占一半的分隔符宽度
				
                int x = 0;
                int y = 0;
                
                //如果显示两个按钮，搜索按钮在倒数第二个，最后是两个半的分隔符宽度
                x = rect.width - 10 -2*btnSize - model.getCutLineWidth()+5;
				y = 5;
				// Both buttons span the full height minus a 5 px margin at the top and bottom.
				model.setSearchBtnArea(x, y, btnSize, rect.height - 10);
				
				//设置按钮，倒数第一个
				x = rect.width - 10 - btnSize+5;
				y = 5;
				model.setSetBtnArea(x, y, btnSize, rect.height - 10);
				
				int clrsize = model.getClrButtonSize();
				//清除按钮，减去两个按钮的大小，以及减去两个半的分隔符宽度
				x = rect.width - clrsize - model.getSpace() - 2*btnSize - model.getCutLineWidth();
				y = (rect.height - clrsize) / 2;
				model.setClrButtonArea(x, y, clrsize, clrsize);
				
				// Right inset covers clear, both buttons and the cut line: 12+16+48+4 = 80 with
				// the numbers above. This border replaces any set by setIsSmall or setIsMark.
				this.setBorder(BorderFactory.createEmptyBorder(10,12,10,12+model.getClrButtonSize()+2*btnSize+model.getCutLineWidth()));
			}
			else
			{
				// The search button is sized from the small icon's width, so that image must be
				// set before the first resize.
				int btnSize = model.getBaseSearchIconSmall().getWidth();
				
                int x = 0;
                int y = 0;
                
                // Square search area, 5 px from the right edge and centered vertically.
                x = leftStyle ? 5 : rect.width - 10 - btnSize + 5;
				y = (rect.height - btnSize)/2;
				model.setSearchBtnArea(x, y, btnSize, btnSize);
				
				int clrsize = model.getClrButtonSize();
				x = leftStyle ? rect.width - clrsize - model.getSpace() : rect.width - clrsize - model.getSpace() - btnSize;
				y = (rect.height - clrsize) / 2;
				model.setClrButtonArea(x, y, clrsize, clrsize);
				
				// Small mode drops the top and bottom padding. The left inset is 12, plus the icon's room
				// with the left style.
				int left = leftStyle ? 12 + btnSize + model.getSpacing() : 12;
				int right = leftStyle ? 12 + model.getClrButtonSize() : 12 + model.getClrButtonSize() + btnSize + model.getSpacing();
				if(model.isIsSmall()) //非编辑状态图片缩小
				{
					this.setBorder(BorderFactory.createEmptyBorder(0,left,0,right));
				}
				else
				{
					this.setBorder(BorderFactory.createEmptyBorder(10,left,10,right));
				}	
			}
		}
	}

	/* (非 Javadoc)
	 * <p>Title: componentMoved</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e)
	{

	}

	/* (非 Javadoc)
	 * <p>Title: componentShown</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e)
	{

	}

	/* (非 Javadoc)
	 * <p>Title: componentHidden</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e)
	{

	}

	/* (非 Javadoc)
	 * <p>Title: mouseDragged</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e)
	{
	}

	/* (非 Javadoc)
	 * <p>Title: mouseMoved</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e)
	{
		Point pt  = e.getPoint();
		// When disabled, the wait cursor is shown and the hover flags are left as they were.
		if(!model.isEnable())
		{
		     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			 return;
		}
		
		if(model.isSearchAndSet())
		{
			if(model.getSearchBtnArea().contains(pt))
			{
				// Each area sets only its own hover flag. The others are cleared only once the
				// pointer is outside every area.
				model.setHoverOnSearchBtn(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if(model.getSetBtnArea().contains(pt))
			{
				model.setHoverOnSetBtn(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if(model.getClrButtonArea().contains(pt))
			{
				model.setHoverOnClrButton(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));;
			}
			else
			{
				model.setHoverOnSearchBtn(false);
				model.setHoverOnSetBtn(false);
				model.setHoverOnClrButton(false);
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		}
		else
		{
			// Without the set button its area is not tested.
			if(model.getSearchBtnArea().contains(pt))
			{
				model.setHoverOnSearchBtn(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if(model.getClrButtonArea().contains(pt))
			{
				model.setHoverOnClrButton(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else
			{
				model.setHoverOnClrButton(false);
				model.setHoverOnSearchBtn(false);
				model.setHoverOnSetBtn(false);
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		}
	}
	
	 /**
     * 界面数据变化时，调用此方法通知监听器
     * 
     * @param event 监听事件
     */
    public void fireStateChanged(SearchFieldMouseEvent event)
    {
    	 // Listeners must not add or remove listeners during dispatch, because the ArrayList
    	 // iterator is fail-fast.
    	 Iterator<SearchFieldMouseListener> iter = searchFieldListener.iterator();
		 while (iter.hasNext())
		 {
			 iter.next().mouseClickSearch(event);
		 }
    }

	
	/* (非 Javadoc)
	 * <p>Title: keyTyped</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	/* (非 Javadoc)
	 * <p>Title: keyPressed</p>
	 * <p>Description: 键盘回车事件</p>
	 * @param e
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
		//键盘回车事件
		if(e.getKeyCode()==KeyEvent.VK_ENTER)
		{
			fireStateChanged(new SearchFieldMouseEvent(this));
		}
		fireSearchFieldEvent(4, e);
	}

	/* (非 Javadoc)
	 * <p>Title: keyReleased</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
	}
	
	/**
	 * @Title: setIsSmall
	 * @Description: 控件是否小显示，一般用于表格中的查询控件
	 * @param @param isSmall
	 * @return void
	 */
	public void setIsSmall(boolean isSmall)
	{
	      if(isSmall)
	      {
	    	  // Only true is applied; false leaves the border and model unchanged. This inset has
	    	  // no top or bottom padding and no spacing term.
	    	  this.setBorder(BorderFactory.createEmptyBorder(0,12,0,12+model.getClrButtonSize()));
	          model.setIsSmall(isSmall);
	      }	
	}
	
	/**
	 * @Title: setBaseSearchIconSmall
	 * @Description:　设置小状态下默认的查询图片
	 * @param @param baseSearchIconSmall　默认图片大小
	 * @return void
	 */
	public void setBaseSearchIconSmall(BufferedImage baseSearchIconSmall)
	{
		  model.setBaseSearchIconSmall(baseSearchIconSmall);
	}

	/* (非 Javadoc)
	 * <p>Title: focusGained</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{
		// Uses Component.isEnabled rather than the model flag.
		if(!this.isEnabled())
		{
			return;
		}
		
		model.setIsFocus(true);
	}

	/* (非 Javadoc)
	 * <p>Title: focusLost</p>
	 * <p>Description: </p>
	 * @param e
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{
		if(!this.isEnabled())
		{
			return;
		}
		
		model.setIsFocus(false);
		if(getText() != null && !getText().isEmpty())
		{
			fireSearchFieldEvent(2, e);
		}
	}
	
	/**
	 * @Title: limitMaxInputLength
	 * @Description: DocuemntListener.insertUpdate函数内调用此函数以限制输入字符的数量
	 * @param @param e
	 * @return void
	 */
	private void limitMaxInputLength(DocumentEvent e)
	{
		int maxInputLength = model.getMaxInputLength();
		// A negative maximum turns the limit off. Zero allows no text.
		if(maxInputLength < 0)
		{
			return;
		}

		final Document doc = e.getDocument();
		int docLength;
		
		if(model.isDistEnCh())
		{
			// Length as counted by OTextField.getStrLength, which is not the plain character
			// count.
			docLength = OTextField.getStrLength(this.getText());
		}
		else
		{
			docLength = doc.getLength();
		}

		if (docLength > maxInputLength)
		{
			if(model.isDistEnCh())
			{
	              String newStr = OTextField.subStringByCharLen(true,true, maxInputLength, this.getText());              
	              // The trim is deferred because a document cannot be changed from inside its own
	              // listener notification.
	              SwingUtilities.invokeLater(new Runnable()
	              {
			           public void run()
			           {
			              // Goes through the overridden setText, so the model content updates too.
			              // The insert it triggers is checked again, and the trimmed text is
			              // within the limit.
			              setText(newStr);
			           }
		          });
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							// Cuts everything past the limit. With max 10 and length 13, three
							// characters are removed from offset 10.
							int curLength = doc.getLength();
							if(curLength > maxInputLength)
							{
								doc.remove(maxInputLength,curLength-maxInputLength);
							}
						}
						catch (Exception exp)
						{
						}
					}
				});
			}
		}
	}

	
	/**
	 * @Title： setDistEnCh
	 * @Description: 设置是否区分字符长度（中文算两个字符长度，英文算一个长度）
	 * @param @param isDistinguishEnCh 是否区分中文
	 * @return void
	 */
	public void setDistEnCh(boolean isDistinguishEnCh)
	{
		model.setDistEnCh(isDistinguishEnCh);
	}
	
	/**
	 * @Title： setMaxInputLength
	 * @Description: 设置最大输入字符长度
	 * @param @param maxLength　输入字符长度
	 * @return void
	 */
	public void setMaxInputLength(int maxLength)
	{
		model.setMaxInputLength(maxLength);	
	}
	
    /**
     * @Title： setIsMark
     * @Description: 是否显示*号标记字段
     * @param @param isMark
     * @return void
     */
    public void setIsMark(boolean isMark)
    {
	      if(isMark)
	      {
	    	  // Only true is applied. The left inset shrinks from 12 to 5, and the next resize
	    	  // puts it back.
	    	  this.setBorder(BorderFactory.createEmptyBorder(0,5,0,12+model.getClrButtonSize()+model.getSpacing()));
	          model.setIsMark(isMark);
	      }    	
    }

	/* (非 Javadoc)
	 * <p>Title: insertUpdate</p>
	 * <p>Description: </p>
	 * @param e
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e)
	{
		// Only inserts are limited; removals can only shorten the text.
		limitMaxInputLength(e);
		fireSearchFieldEvent(7, e);
	}

	/* (非 Javadoc)
	 * <p>Title: removeUpdate</p>
	 * <p>Description: </p>
	 * @param e
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e)
	{
		fireSearchFieldEvent(7, e);
	}

	/* (非 Javadoc)
	 * <p>Title: changedUpdate</p>
	 * <p>Description: </p>
	 * @param e
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e)
	{
		
	}

	

	public void addSearchFieldListener(SearchFieldListener l)
	{
		fieldListeners.add(l);
	}

	private final List<InputClearListener> clearListeners = new ArrayList<InputClearListener>();

	public void addInputClearListener(InputClearListener l)
	{
		clearListeners.add(l);
	}

	public void removeSearchFieldListener(SearchFieldListener l)
	{
		fieldListeners.remove(l);
	}

	private void fireSearchFieldEvent(int eventType, Object data)
	{
		SearchFieldEvent event = new SearchFieldEvent(this, eventType, data);
		for (SearchFieldListener l : new ArrayList<SearchFieldListener>(fieldListeners))
		{
			l.searchFieldEventPerformed(event);
		}
	}

	/**
	 * The search icon (the small one the UI draws)
	 */
	public void setSearchIcon(BufferedImage icon)
	{
		model.setBaseSearchIconSmall(icon);
		repaint();
	}

	public void setCaptionColor(Color color)
	{
		model.setTipColor(color);
		repaint();
	}

	/**
	 * With leftStyle the search icon stands before the text; the layout is redone at once.
	 */
	public void setLeftStyle(boolean leftStyle)
	{
		this.leftStyle = leftStyle;
		componentResized(null);
	}

	public void setPopupMenu(OHistoryMenu menu)
	{
		setComponentPopupMenu(menu);
	}
}
