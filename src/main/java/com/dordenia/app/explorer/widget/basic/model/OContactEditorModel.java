/*
 * Holds the state and geometry of a contact-entry widget: a list of contact blocks, each drawn as
 * a rectangle of text and icons, plus caret position, scroll offsets, colors, sizes and images
 * read from UIAdapterUtil at construction. Items come in through setContactItems, addContactItems
 * or addContactItem, which fill in a default account and channel type, drop duplicates through
 * isInputRepeat, validate with checkFormat, notify OContactEditorChangeListeners and then call
 * updatePositions to lay out the blocks and fire a Swing ChangeEvent. The layout in
 * calContactItemBlockRect depends on the width and height set by setCompSize, on the scroll type
 * (one row or wrapped rows) and on whether a vertical scroll bar is shown. The guess* methods read
 * the block rectangles that this layout writes and map mouse or caret coordinates back onto
 * blocks. Two listener mechanisms coexist: an ordered list of item-change listeners and an
 * EventListenerList of ChangeListeners for repaint notices.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock.OContactItemEditMode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Sizes, paddings, colors and images are inputs read once in init, while each block's rectangle,
 * requestWidth, requestHeight, mcpos and mviewX are outputs that the layout and caret methods
 * rewrite.
 */
public class OContactEditorModel {
	
	/**
	 * Decides canEdit in init; changing it later with setContactEditorType does not update
	 * canEdit.
	 */
	private OContactEditorEditType contactEditorType;
	/**
	 * Decides which block field holds the edited text (name in NAME mode, account otherwise),
	 * which channel defaults are filled in, and which branch validation and duplicate checks take.
	 */
	private OContactEditorMode contactEditorMode;
	/**
	 * SCROLL_X puts every block on one vertically centered row; any other value wraps blocks into
	 * rows, and each new row grows requestHeight.
	 */
	private OContactEditorScrollType contactEditorScrollType;
	private List<OContactItem> contactItems;
	/**
	 * Live block list in display order; the int results of the guess*ByCaretPos methods are
	 * indexes into this list.
	 */
	private List<OContactInnerBlock> contactInnerBlock;
	private OContactItem curContactItem;
	private OContactInnerBlock curContactInnerBlock;
	/**
	 * When true, layout reserves room for the select-contact button and the switch-account icon
	 * may be drawn and hit.
	 */
	private boolean canEdit;
	
	/**
	 * Caret position in component coordinates; setMcpos clamps x to at least cellPadding - 3,
	 * which is 9 with the default padding of 12.
	 */
	private Point mcpos;
	private Font font;
	private Color backgroundcolor;           //背景颜色
	private Color borderColor;               //边框颜色
	private Color lineColor;                 //线条颜色
	private int space;                       //内部间隔数值
	private int borderSize;                  //边线宽
	private int focusborderSize;             //选中边线宽
	private int cornersize;                  //圆角大小
	private int topSpace;                	 //内容与上边框的空白距离
	private int bottomSpace;                 //内容与下边框的空白距离
	private int leftSpace;                   //内容与边框左侧的空白距离
	private int rightSpace;                  //内容与边框右侧的空白距离
	private int cellPadding;	             //第一个单元和第一个行文本块的间距
	/**
	 * Horizontal view shift set by setMcpos in SCROLL_X mode to keep the caret left of the
	 * select-contact button; it is reset to 0 in the wrapping mode.
	 */
	private int mviewX;
	private Color txtColorNormal;            //显示出来的联系人的颜色 黑色
	private Color txtColorError;             //联系人错误的颜色 橙色

	private String caption;
	// 可编辑模式下，选择联系人按钮
	private Rectangle rectSelectContact;
	private int scrollX;            		 //水平组件向右滚动的距离
	private int scrollY;             		 //垂直组件向下滚动的距离
	private int maxCompHeight; 		         //垂直滚动时，组件的最大可用高度
	
	private int widthImageChannelType;       // 类型宽度
	private int widthImageEditContact;       // 编辑按钮宽度
	private int widthImageSelectContact;     // 选择联系人按钮宽度
	private int heightImageChannelType;      //  类型高度
	private int heightImageEditContact;      // 编辑按钮高度
	private int heightImageSelectContact;    // 选择联系人按钮高度
	
	private Image imageAddContact;
	private Image imageEditContact;
	private Image imageSelectContact;
	private Image imageSwitchAccount;
	
	private int width;
	private int height;
	// 行文本块间距
	private int itemSpacing = 9;
	
    private Point pointMouse;
	
	//文本块高度
	private int blockH;
	/**
	 * Must be set through setFm before calcPotentialPos measures any non-empty text with a
	 * positive offset, since that method calls getFm() without a null check.
	 */
	private FontMetrics fm = null;
	
	private UIAdapterUtil uIAdapterUtil;
	
	// 组件需要的宽度
	private int requestWidth;
	// 组件需要的高度
	private int requestHeight;
	
	/**
	 * Created on the first fireStateChanged and reused for every later notice, since a ChangeEvent
	 * carries only its source, this model.
	 */
	private transient ChangeEvent changeEvent;
	/**
	 * EventListenerList 监听器的支持类
	 */
	private EventListenerList listenerList;
	
	// 邮箱查询是否需要默认判定为邮箱
	private boolean emailDefalutShow;

	private String selectContactToolTip;
	
	// 垂直方向显示滚动条
	private boolean showScrollBarY;
	
	
	/**
	 * 用于保存修改Item事件的监听器,监听器的执行顺序和加入顺序相同
	 */
	private List<OContactEditorChangeListener> contactEditorChangeListeners;
	
	/**
	 * The three types are stored before init runs because init reads contactEditorType to set
	 * canEdit.
	 */
	public OContactEditorModel(OContactEditorEditType contactEditorType,
			OContactEditorMode contactEditorMode,
			OContactEditorScrollType contactEditorScrollType) {
		this.contactEditorType = contactEditorType; // 编辑状态 只读状态 编辑状态
		this.contactEditorMode = contactEditorMode; // 控件类型 纯文本（文本输入框） 邮箱（已确认是邮箱） 邮箱mail或者IM帐号
		this.contactEditorScrollType = contactEditorScrollType; // 滚动类型 横向/纵向

		init();
	}

	/**
	 * Reads the font, colors, sizes, images and tooltip from the UIAdapterUtil singleton, then
	 * sets caret and scroll defaults. Image sizes are copied into fields here, so replacing an
	 * image later through a setter leaves the stored width and height fields unchanged.
	 */
	private void init(){
		uIAdapterUtil = UIAdapterUtil.getInstance();
		font = uIAdapterUtil.getGlobalFont("SMALL_FONT");
		
		backgroundcolor = uIAdapterUtil.getGlobalColor("WHITE");
		lineColor = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
		txtColorNormal = uIAdapterUtil.getGlobalColor("BLACK");
		txtColorError = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
		borderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		cornersize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		focusborderSize = uIAdapterUtil.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		leftSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
		rightSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
		topSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");
		bottomSpace = uIAdapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");
		cellPadding = 12;
		
		imageAddContact = uIAdapterUtil.getLocalImage("/isEditor/widget/add.png");
		imageEditContact = uIAdapterUtil.getLocalImage("/isEditor/widget/edit.png");
		imageSelectContact = uIAdapterUtil.getLocalImage("/isEditor/widget/add_person.png");
		imageSwitchAccount = uIAdapterUtil.getGlobalImage("/basic/widget/arrow/down_blue.png");
		
		// Image.getWidth(null) gives -1 while the width is not yet known; the value is stored as
		// is.
		widthImageSelectContact =  imageSelectContact.getWidth(null);
		widthImageChannelType = OContactEditorUtil.getImageChannelTypeWidth();
		widthImageEditContact = imageEditContact.getWidth(null);
		heightImageSelectContact =  imageSelectContact.getHeight(null);
		// The channel icon height comes from the mail icon, while its width comes from
		// OContactEditorUtil.
		heightImageChannelType =  uIAdapterUtil.getLocalImage("/channel/mail.png").getHeight(null);
		heightImageEditContact = imageEditContact.getHeight(null);
		
		selectContactToolTip = uIAdapterUtil.getLocalString("OContactEditor_Tip_SelectContact");
		
		// Same start position that calContactItemBlockRect restores for an empty list: x =
		// cellPadding - 3, y = 0 until the first layout.
		mcpos = new Point(cellPadding - 3, 0);
		mviewX = 0;
		scrollX = 0;
		scrollY = 0;
		maxCompHeight = 0;
		if (contactEditorType == OContactEditorEditType.EDIT){
			canEdit = true;
		} else {
			canEdit = false;
		}
		// 默认值为false
		emailDefalutShow  = false;
		
		showScrollBarY = false;
		
		// Every row uses this one text height; setFont does not recompute it, so a font change
		// needs setBlockH as well.
		blockH = uIAdapterUtil.getStringH(font);
		contactInnerBlock = new ArrayList<OContactInnerBlock>();
		
		// Two separate stores: listenerList for Swing ChangeListeners and an ordered list for item
		// change events.
		listenerList = new EventListenerList();
		contactEditorChangeListeners = new ArrayList<OContactEditorChangeListener>();
		
		
	}

	/**
	 * add OContactEditorChangeListener 
	 * 每次调用该方法，都会追加到队列尾部
	 * @param listener
	 */
	public synchronized void addOContactEditorChangeListener(OContactEditorChangeListener listener){
		// Duplicates are allowed; a listener added twice is called twice per event.
		contactEditorChangeListeners.add(listener);
	}
	
	/**
	 * remove OContactEditorChangeListener 
	 * @param listener
	 */
	public synchronized void removeOContactEditorChangeListener(OContactEditorChangeListener listener){
		// List.remove drops only the first occurrence, so a listener added twice stays registered
		// once.
		contactEditorChangeListeners.remove(listener);
	}
	
	/**
	 * fire OContactEditorChangeEvent
	 * 该方法被[触发/调用] 之后事件会被传递到 OContactEditorChangeListener 监听器列表，转换为事件调用之后所有监听器都会执行相同的容方法
	 */
	public void fireOContactEditorChanged(OContactInnerBlock obj,int type) {
		// A new event is built for each listener with this model, the type code and the block; the
		// add methods pass a clone of the stored block and type 1.
		for (OContactEditorChangeListener lis : contactEditorChangeListeners) {
			if (lis != null) {
				lis.contactEditorChanged(new OContactEditorChangeEvent(this, type,obj));
			}
		}
	}
	
	/**
	 * Builds fresh OContactItem copies in display order. Blocks still in EDITING mode are
	 * validated again first, so the returned formatCheck matches the current typed text and those
	 * blocks' own flag is updated as a side effect.
	 */
	public List<OContactItem> getContactItems(){
		List<OContactItem> retItems = new ArrayList<OContactItem>();
		for (OContactInnerBlock block : contactInnerBlock){
			// Only ids, type, name, channel type, account, block id and contact are carried over;
			// the accounts map is not set on the copy.
			OContactItem oContactItem = new OContactItem(block.getContactId(),block.getContactType(),
					                 block.getName(),block.getContactChannelType(),block.getContactAccount());
			oContactItem.setBlockId(block.getBlockId());
			oContactItem.setContact(block.getContact());
			// 处于编辑模式,校验合法性
			if (block.getContactItemMode() == OContactItemEditMode.EDITING){
				checkFormat(block);
			}
			oContactItem.setFormatCheck(block.isFormatCheck());
			retItems.add(oContactItem);
		}
		return retItems;
	}
	
	/**
	 * Replaces the whole list: it clears first, so a null or empty argument leaves the editor
	 * empty and returns before any layout pass or ChangeEvent.
	 */
	public void setContactItems(List<OContactItem> contactItems){
		contactInnerBlock.clear();
		if (contactItems == null || contactItems.isEmpty()){
			return;
		}
		for (OContactItem item : contactItems){
			OContactInnerBlock obj = new OContactInnerBlock();
			// 服务器返回值刷新GUI
			if (item.getBlockId() == null 
					|| item.getBlockId().isEmpty()) {
				// A missing block id gets a fresh global id so isInputRepeat can tell blocks apart
				// by id; a given id is kept, so loading the same item again reuses it.
				obj.setBlockId(DataStoreUtil.createGlobalID());
			} else {
				obj.setBlockId(item.getBlockId());
			}
			obj.setContactId(item.getContactId());
			obj.setContactChannelType(item.getContactChannelType());
			// Incoming items become finished entries (EDITED), so getBlockW gives them icons and
			// later isInputRepeat calls count them, since it skips only EDITING blocks.
			obj.setContactItemMode(OContactItemEditMode.EDITED);
			obj.setName(item.getName());
			obj.setContactType(item.getContactType());
			obj.setAccounts(item.getAccounts());
			obj.setContactAccount(item.getContactAccount());
			obj.setContact(item.getContact());
			// 账户没有指定 --- 没有contactChannelType，使用默认值

			if (obj.getContactAccount() == null
					|| obj.getContactAccount().trim().isEmpty()) {
				// Fallback for a blank account: ACCOUNT_EMAIL and ACCOUNT_CYDOWCLOUD pick their
				// own channel, other modes use MAIL only when emailDefalutShow is on, and
				// otherwise the account stays blank. Example: NAME mode, emailDefalutShow false,
				// no account leaves the account empty, so getShowText shows the name alone.
				if(contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.MAIL));
				} else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD));
				}else if(emailDefalutShow){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.MAIL));
				}
			} 
			// Channel type follows the same fallback; if it stays null, checkFormat's account
			// branch passes null to OContactEditorUtil.retrieveData.
			if (obj.getContactChannelType() == null){
				if(contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL){
					obj.setContactChannelType(OContactChannelType.MAIL);
				} else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
					obj.setContactChannelType(OContactChannelType.CYDOWCLOUD);
				} else if(emailDefalutShow) {
					obj.setContactChannelType(OContactChannelType.MAIL);
				}
			}
			
			// 查询重复，忽略
			if(isInputRepeat(obj)){
				// A duplicate is skipped without an event or a block. Blocks are appended one at a
				// time, so a later item that duplicates an earlier item of the same list is caught
				// as well, provided their block ids differ.
				continue;
			}
			// Validation runs on every accepted block, so formatCheck is set before listeners
			// receive their copy.
			checkFormat(obj);
			// The block is added before the event is fired, so listeners that read the list
			// already find it; they are handed obj.clone(), not the stored block.
			contactInnerBlock.add(obj);
			// 触发事件
			fireOContactEditorChanged(obj.clone(), 1);
			
		}
		// One layout pass for the whole batch, which also moves the caret off any finished block
		// and fires the Swing ChangeEvent.
		updatePositions();
	}
	
    /**
     * Same per-item steps as setContactItems, but appends to the blocks already present, so
     * duplicates are checked against them too; null or empty input returns without a layout pass.
     */
    public void addContactItems(List<OContactItem> contactItems){
    	if (contactItems == null || contactItems.isEmpty()){
			return;
		}
		for (OContactItem item : contactItems){
			OContactInnerBlock obj = new OContactInnerBlock();
			if (item.getBlockId() == null 
					|| item.getBlockId().isEmpty()) {
				obj.setBlockId(DataStoreUtil.createGlobalID());
			} else {
				obj.setBlockId(item.getBlockId());
			}
			obj.setContactId(item.getContactId());
			obj.setContactChannelType(item.getContactChannelType());
			obj.setContactItemMode(OContactItemEditMode.EDITED);
			obj.setName(item.getName());
			obj.setContactType(item.getContactType());
			obj.setAccounts(item.getAccounts());
	
			// 账户没有指定 --- 没有contactChannelType，使用默认值
			obj.setContactAccount(item.getContactAccount());
			obj.setContact(item.getContact());
			
			if (obj.getContactAccount() == null
					|| obj.getContactAccount().trim().isEmpty()) {
				if(contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.MAIL));
				}else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD));
				}else if(emailDefalutShow){
					obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.MAIL));
				}
			} 
			if (obj.getContactChannelType() == null){
				if(contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL){
					obj.setContactChannelType(OContactChannelType.MAIL);
				}else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
					obj.setContactChannelType(OContactChannelType.CYDOWCLOUD);
				}else if(emailDefalutShow) {
					obj.setContactChannelType(OContactChannelType.MAIL);
				}
			}
			
			// 查询重复，忽略
			if(isInputRepeat(obj)){
				continue;
			}
			checkFormat(obj);
			contactInnerBlock.add(obj);
			// 触发事件
			fireOContactEditorChanged(obj.clone(), 1);
		}
		// Runs once after the batch, even if every item was a duplicate.
		updatePositions();
	}
	
	
	// 单条记录插入
	public void addContactItem(OContactItem item) {
		// Single-item form of addContactItems; a duplicate returns before updatePositions, so no
		// layout or ChangeEvent happens for it.
		if (item == null) {
			return;
		}
		OContactInnerBlock obj = new OContactInnerBlock();
		if (item.getBlockId() == null 
				|| item.getBlockId().isEmpty()) {
			obj.setBlockId(DataStoreUtil.createGlobalID());
		} else {
			obj.setBlockId(item.getBlockId());
		}
		obj.setContactId(item.getContactId());
		obj.setContactChannelType(item.getContactChannelType());
		obj.setContactItemMode(OContactItemEditMode.EDITED);
		obj.setName(item.getName());
		obj.setContactType(item.getContactType());
		obj.setAccounts(item.getAccounts());
		// 账户没有指定 --- 没有contactChannelType，使用默认值
		obj.setContactAccount(item.getContactAccount());
		obj.setContact(item.getContact());

		if (obj.getContactAccount() == null
				|| obj.getContactAccount().trim().isEmpty()) {
			if (contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL) {
				obj.setContactAccount(item
						.getDefaultContactAccount(OContactChannelType.MAIL));
			} else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
				obj.setContactAccount(item.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD));
			} else if (emailDefalutShow) {
				obj.setContactAccount(item
						.getDefaultContactAccount(OContactChannelType.MAIL));
			}
		}
		
		if (obj.getContactChannelType() == null) {
			if (contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL) {
				obj.setContactChannelType(OContactChannelType.MAIL);
			} else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
				obj.setContactChannelType(OContactChannelType.CYDOWCLOUD);
			} else if (emailDefalutShow) {
				obj.setContactChannelType(OContactChannelType.MAIL);
			}
		}
		

		// 查询重复，忽略
		if (isInputRepeat(obj)) {
			return;
		}
		checkFormat(obj);
		contactInnerBlock.add(obj);
		// 触发事件
		fireOContactEditorChanged(obj.clone(), 1);
		updatePositions();
	}
	
	/**
	 * 用户单击或者通过联系人搜索后，需要选择账户 选择已知的contactChannelType号码
	 * 
	 * @param channelType
	 * @param accounts
	 * @return
	 */
	 public String getDefaultContactAccount(OContactChannelType channelType,
			Map<OContactChannelType, List<String>> accounts) {
		// Returns the first account listed for the channel type, or an empty string when the type,
		// the map or its list is null or empty. Example: {MAIL: [a, b]} with MAIL gives a; the
		// result is null only if that first entry is itself null.
		if (channelType == null) {
			return "";
		}
		if (accounts == null || accounts.isEmpty()) {
			return "";
		}
		List<String> get = accounts.get(channelType);
		if (get == null || get.isEmpty()) {
			return "";
		}
		return get.get(0);
	}
	
	/**
	 * 校验 根据不同的控件类型，决定非法性校验的判断条件 不一样
	 * 
	 * @param obj
	 */
	public void checkFormat(OContactInnerBlock obj) {
		// 获取编辑中的显示内容
		String innerText = getEditText(obj);

		// Only an emptiness test is used in NAME mode, and also in any mode while emailDefalutShow
		// is on. Example: ACCOUNT_EMAIL with emailDefalutShow true accepts any non-empty account
		// text.
		if (emailDefalutShow || contactEditorMode.equals(OContactEditorMode.NAME)) {
			// 校验框允许输入任何字符，所以直接判定为非空
			if (innerText.isEmpty()) {
				obj.setFormatCheck(false);
			} else {
				obj.setFormatCheck(true);
			}
		} else {
			
			// 按账户类型进行格式校验
			OContactChannelType contactChannelType = obj.getContactChannelType();
			
			// Other modes delegate to OContactEditorUtil.retrieveData with the block's channel
			// type, and its boolean becomes formatCheck.
			if(OContactEditorUtil.retrieveData(innerText,contactChannelType)){
				obj.setFormatCheck(true);
			}else{
				obj.setFormatCheck(false);
			}
		}
	}
	
	/**
	 * 判断是否重复输入。条件：如果是名称类型，没有联系人ID时通过名称匹配，有联系人ID时通过ID匹配; 如果不是名称类型： 1）输入内容和已有账号都为空时，通过名称匹配 2）否则通过账号（及联系人ID）进行判定
	 * 
	 * @param obj
	 * @return
	 */
	public boolean isInputRepeat(OContactInnerBlock obj) {
		// Scans the existing blocks and stops at the first match. The block itself (same block id)
		// and any block still in EDITING mode are skipped, so text being typed in another block
		// never makes this one a duplicate.
		boolean status = false;
		// 获取编辑中的显示内容
		String inputString = getEditText(obj);

		for (int i = 0; i < getContactInnerBlock().size(); i++) {
			OContactInnerBlock block = getContactInnerBlock().get(i);
			// 排除 当前obj
			// 排除 编辑中的Item 忽略
			if (block.getBlockId().equals(obj.getBlockId())
					|| block.getContactItemMode() == OContactItemEditMode.EDITING) {
				continue;
			}

			// 控件类型是 姓名
			if (getContactEditorMode() == OContactEditorMode.NAME) {
				// NAME mode: without contact ids on both sides, equal names match; with ids on
				// both sides, equal ids match whatever the names; with an id on only one side
				// nothing matches. Example: typed Li with no id against stored Li with id c1 is
				// accepted. A null stored name counts as empty, so two empty names without ids
				// match.
				String name = "";
				if (block.getName() != null) {
					name = block.getName();
				}

				// 输入框中的姓名 和 已存在的姓名相同，视为重复；
				if ((obj.getContactId() == null || obj.getContactId()
						.isEmpty())
						&& (block.getContactId() == null || block
								.getContactId().isEmpty())) {
					if (inputString.equals(name)) {
						status = true;
						break;
					}
				} else if (obj.getContactId() != null
						&& !obj.getContactId().isEmpty()
						&& block.getContactId() != null
						&& !block.getContactId().isEmpty()
						&& obj.getContactId().equals(block.getContactId())) {
					// 只要contactId存在且相同，即认为是重复的
					status = true;
					break;
				}
			} else {
				// 控件类型是 纯文本，邮箱地址，IM地址
				String contactAccount = "";

				// Account modes compare the typed text with the stored block's account, a null
				// account counting as empty.
				if (block.getContactAccount() != null) {
					contactAccount = block.getContactAccount();
				}

				// 当前Obj没有捞取到数据信息，采用只输入的存储信息做判定
				if (inputString.isEmpty() && contactAccount.isEmpty()) {
					// When both accounts are empty the names decide, and only when both are
					// non-empty; two blocks with neither account nor name never match.
					if (obj.getName() != null && !obj.getName().isEmpty()
							&& block.getName() != null
							&& !block.getName().isEmpty()) {
						// 名称相同即认为重复
						if (obj.getName().equals(block.getName())) {
							status = true;
							break;
						}
					}

				} else {
					// 上下文：搜索模式，输入联系人，扩展联系人的账号
					if ((obj.getContactId() == null || obj.getContactId()
							.isEmpty())
							&& (block.getContactId() == null || block
									.getContactId().isEmpty())) {
						// Without ids on both sides equal accounts match; with equal ids on both
						// sides the account must also be equal, so one contact may appear once per
						// distinct account; an id on only one side never matches. Example: c1 with
						// account a present, adding c1 with account b is accepted.
						if (inputString.equals(contactAccount)) {
							// Obj对象输入内容与已有数据记录一致，或者扩展的账号一致
							status = true;
							break;
						}
					} else if (obj.getContactId() != null
							&& !obj.getContactId().isEmpty()
							&& block.getContactId() != null
							&& !block.getContactId().isEmpty()
							&& obj.getContactId().equals(block.getContactId())
							&& inputString.equals(contactAccount)) {
						// 联系人相同时，必须输入内容与联系人扩展账户同时一样才算重复
						status = true;
						break;
					}

				}
			}
		}
		return status;
	}
	
	/**
	 * Top of the first block row. Example: SCROLL_X with height 30 and blockH 16 gives (30 - 16) /
	 * 2 = 7; the wrapping mode returns space.
	 */
	public int getDefaultOffsety() {
		return contactEditorScrollType == OContactEditorScrollType.SCROLL_X ? (height - blockH) / 2 : space;
	}

	/**
	 * The text of an account in the menu that switches a contact's account: "name <account>", or
	 * the account alone for a contact without a name.
	 */
	public String getSwitchMenuShowText(OContactInnerBlock block, String account) {
		String name = block.getName();
		// A name equal to the account also yields the bare account, so the text never reads x <x>.
		return name == null || name.isEmpty() || name.equals(account) ? account : name + " <" + account + ">";
	}

	/**
	 * Writes x, y, width and height into every block's rectangle in list order and sets
	 * requestWidth, and in the wrapping mode requestHeight. It fires no ChangeEvent and moves the
	 * caret only for an empty list; updatePositions adds those steps.
	 */
	public void calContactItemBlockRect(){
		
		int offsetx = getCellPadding(); 
		int offsety = 0;
		int blockW = 0;
		// requestWidth only advances in SCROLL_X; in the wrapping mode it stays at cellPadding.
		requestWidth = offsetx;
		
		// 需要的总宽度
		int needW = width - 12;
        // needW is the right limit for wrapping: width minus 12, minus the select-contact button
        // when editable, minus scroll bar size and space when the vertical bar shows. Example:
        // width 300, button 16, no bar gives 272.
        if(isCanEdit()){
			needW -= widthImageSelectContact;	
		}		
		// 横向滚动
        // 内容高度是固定的
        if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X){
			// One fixed row centered vertically; requestHeight is not touched in this mode.
			offsety = (height - blockH)/2;
		// 纵向滚动
		// 内容高度是可变的
		} else {
			// Wrapping starts with one row: space above, the row, space below.
			offsety = space;
			requestHeight = space * 2 + blockH;
			// 显示纵向滚动条时，扣除滚动条占用的宽度
			if (showScrollBarY) {
				needW -= OScrollBarModel.DEFAULT_SIZE;
				needW -= space;
			}			
		}
		
        if (contactInnerBlock.isEmpty()){
			mcpos.x = cellPadding - 3;
			mcpos.y = offsety;
			return;
		} 
        for (int i = 0; i < contactInnerBlock.size(); i++) {
        	OContactInnerBlock block = contactInnerBlock.get(i);
        	// 横向滚动
        	// 内容高度是固定的
        	if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X) {
        		// All blocks share one row and requestWidth ends one itemSpacing past the last
        		// block. Example: cellPadding 12, widths 80 and 60, spacing 9 give x 12 and 101
        		// and requestWidth 170.
        		blockW = getBlockW(block);
        		Rectangle rect = block.getBlockRect();
    			rect.x = offsetx;
    			rect.y = offsety;
    			rect.width = blockW;
    			rect.height = blockH;
    			block.setBlockRect(rect);
				offsetx += blockW;
				offsetx += getItemSpacing();
				requestWidth = offsetx;
        	// 纵向滚动
        	// 内容高度是可变的
        	} else {
        		blockW = getBlockW(block);
        		// 超出宽度边界
        		if((offsetx + blockW) > needW){
    				// 换下一行
        			offsetx = getCellPadding(); 
    				offsety += blockH;
    				offsety += space;
    				requestHeight += blockH;
    				requestHeight += space;
    			}
    			// 存储矩形块
        		Rectangle rect = block.getBlockRect();
    			rect.x = offsetx;
    			rect.y = offsety;
    			rect.width = blockW;
    			rect.height = blockH;
    			block.setBlockRect(rect);
				// 块之间的水平间隔
    			offsetx += blockW;
    			offsetx += getItemSpacing();
        	}
		}
	}
	
	/**
	 * EDITING blocks are text width plus 4. EDITED blocks add the channel icon and 5 (outside NAME
	 * mode), the switch icon and 2 when several accounts exist and editing is allowed, then text,
	 * edit icon, 5 and space on each side. Example: icon 16, no switch, text 60, edit icon 12,
	 * space 4 gives 16 + 5 + 60 + 12 + 5 + 8 = 106.
	 */
	public int getBlockW(OContactInnerBlock block) {
		int blockW = 0;
		// 路由 && 编辑模式 ==> 直接显示邮箱
		// 路由 && 结束编辑 ==> channel type + gap + text + editImg
		// 邮箱 && 编辑模式 ==> 直接显示邮箱
		// 邮箱 && 结束编辑 ==> name + <email> + editImg
		// 姓名 && 编辑模式 ==> 直接显示名称
		// 姓名 && 结束编辑 ==> name + <email> + editImg
		String text = getShowText(block);
		if (block.getContactItemMode() == OContactItemEditMode.EDITING) {
			blockW += uIAdapterUtil.getStringW(font, text);
			blockW += 4;
		} else {
			if (contactEditorMode != OContactEditorMode.NAME){
				blockW += widthImageChannelType;
				blockW += 5;
				
				// 多账户一个联系人，渲染切换账户的图标
				boolean showSwitch = false;
				// A block without channel type is checked against MAIL while emailDefalutShow is
				// on; otherwise its own type, possibly null, is passed on.
				if (block.getContactChannelType() == null  && isEmailDefalutShow()){
					showSwitch = block.isCanSwitchAccounts(OContactChannelType.MAIL);
				} else {
					showSwitch = block.isCanSwitchAccounts(block.getContactChannelType());
				}
				
				if (showSwitch && isCanEdit()){
					// 如果存在多账号，显示切换账户的图标
					blockW += imageSwitchAccount.getWidth(null);
					blockW += 2;// gap
				}

			} else {
				// 多账户一个联系人，渲染切换账户的图标
				boolean showSwitch = false;
				// Same switch-icon rule as above; NAME mode differs only by having no channel icon
				// in front.
				if (block.getContactChannelType() == null  && isEmailDefalutShow()){
					showSwitch = block.isCanSwitchAccounts(OContactChannelType.MAIL);
				} else {
					showSwitch = block.isCanSwitchAccounts(block.getContactChannelType());
				}
				
				if (showSwitch && isCanEdit()){
					// 如果存在多账号，显示切换账户的图标
					blockW += imageSwitchAccount.getWidth(null);
					blockW += 2;// gap
				}

			}
			blockW += uIAdapterUtil.getStringW(font, text);
			blockW += widthImageEditContact;
			blockW += 5;
			blockW += (space * 2);
		}
		
		return blockW;
	}
	
	/**
	 * Lays out the blocks; if the caret lies within one pixel of a finished block it is moved 3
	 * pixels past that block's right edge on the same row, and then a ChangeEvent asks listeners
	 * to repaint. Example: block x 12, width 80, caret x 50 moves to 95.
	 */
	public void updatePositions() {
		calContactItemBlockRect();
		OContactInnerBlock guessBlock = guessInnerObj2Response(mcpos.x, mcpos.y);
		// 光标落在已完成编辑的块上时，重新计算光标位置，移到该块之后
		if(guessBlock!=null && guessBlock.getContactItemMode() == OContactItemEditMode.EDITED){
			setMcpos(guessBlock.getBlockRect().x+guessBlock.getBlockRect().width+3, guessBlock.getBlockRect().y);
		}
		// 通知刷新UI
		fireStateChanged();
	}
	
	/**
	 * 鼠标点击鼠标是否落入输入块内
	 * @param point
	 * @return
	 */
	public OContactInnerBlock guessInnerBlock(Point point) {
		// Strict hit test with Rectangle.contains and first match in list order, without the
		// one-pixel margin that guessInnerObj2Response allows.
		if (contactInnerBlock.isEmpty() || point == null){
			return null;
		} 
			OContactInnerBlock block = null;
		for (int i = 0; i < contactInnerBlock.size(); i++) {
			block = contactInnerBlock.get(i);
			if (block.getBlockRect() != null && block.getBlockRect().contains(point)) {
				return block;
			}
		}
		return null;
	}
	
	/**
	 * 创建一个新的对象
	 * @param text
	 * @param mode
	 * @return
	 */
	public OContactInnerBlock createNewInnerBlock(String text,OContactInnerBlock.OContactItemEditMode mode) {
		// Builds a block for typed text at the caret, with height blockH and width from
		// obj.getBlockWidth(); it is not added to contactInnerBlock here and no event is fired.
		// The text goes into the name in NAME mode and into the account otherwise.
		OContactInnerBlock obj = new OContactInnerBlock();
		obj.setBlockId(DataStoreUtil.createGlobalID());
		obj.setContactItemMode(mode);
		if (contactEditorMode == OContactEditorMode.NAME){
			obj.setName(text);
		} else {
			obj.setContactAccount(text);
		}
		if (contactEditorMode == OContactEditorMode.ACCOUNT_EMAIL){
			obj.setContactChannelType(OContactChannelType.MAIL);
		} else if(contactEditorMode == OContactEditorMode.ACCOUNT_CYDOWCLOUD){
			obj.setContactChannelType(OContactChannelType.CYDOWCLOUD);
		} else if(emailDefalutShow) {
			obj.setContactChannelType(OContactChannelType.MAIL);
		}
		Rectangle rect = obj.getBlockRect();
		rect.x = mcpos.x;
		rect.y = mcpos.y;
		rect.width = obj.getBlockWidth();
		rect.height = blockH;
		return obj;
	}
	
	public int getWidth() {
		return width;
	}

	/**
	 * Re-lays out the blocks and the select-contact button for the new size; no ChangeEvent is
	 * fired here.
	 */
	public void setCompSize(int width,int height){
        this.width = width;
        this.height = height;
        calContactItemBlockRect();
        calSelectContactLocation();
	}

	/**
	 * Puts the select-contact button its width plus 10 from the right edge, further left by the
	 * scroll bar size when shown; vertically centered in SCROLL_X, at 2 * space otherwise.
	 * Example: width 300, icon 16, no bar gives x 274. The Rectangle is created once and only
	 * moved after that, so its size stays at the icon size read in init.
	 */
	private void calSelectContactLocation(){
		// 选择按钮起始位置
		int x = width - widthImageSelectContact - 10;
		if (showScrollBarY){
			x -= OScrollBarModel.DEFAULT_SIZE;
		}

		int top = 0;
		if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X){
			top = (height - heightImageSelectContact)/2;
		} else {
			top = space * 2;
		}
		
		if (rectSelectContact == null){
			rectSelectContact = new Rectangle(x,top,widthImageSelectContact,heightImageSelectContact);
		} else {
			rectSelectContact.setLocation(x, top);
		}
	}

	public String getSelectContactToolTip() {
		return selectContactToolTip;
	}

	public void setSelectContactToolTip(String selectContactToolTip) {
		this.selectContactToolTip = selectContactToolTip;
	}

	public boolean isEmailDefalutShow() {
		return emailDefalutShow;
	}

	public void setEmailDefalutShow(boolean emailDefalutShow) {
		this.emailDefalutShow = emailDefalutShow;
	}

	public int getHeight() {
		return height;
	}


	public int getRequestWidth() {
		return requestWidth;
	}

	/**
	 * Overwritten by the next calContactItemBlockRect.
	 */
	public void setRequestWidth(int requestWidth) {
		this.requestWidth = requestWidth;
	}

	public int getRequestHeight() {
		return requestHeight;
	}

	public void setRequestHeight(int requestHeight) {
		this.requestHeight = requestHeight;
	}

	public OContactEditorScrollType getContactEditorScrollType() {
		return contactEditorScrollType;
	}

	/**
	 * Only stores the type; blocks, button and caret keep the old arrangement until the next
	 * setCompSize or layout call.
	 */
	public void setContactEditorScrollType(
			OContactEditorScrollType contactEditorScrollType) {
		this.contactEditorScrollType = contactEditorScrollType;
	}
	
	public Rectangle getRectSelectContact() {
		return rectSelectContact;
	}

	public void setRectSelectContact(Rectangle rectSelectContact) {
		this.rectSelectContact = rectSelectContact;
	}
	
	public int getWidthImageChannelType() {
		return widthImageChannelType;
	}

	public void setWidthImageChannelType(int widthImageChannelType) {
		this.widthImageChannelType = widthImageChannelType;
	}

	public int getWidthImageEditContact() {
		return widthImageEditContact;
	}

	public void setWidthImageEditContact(int widthImageEditContact) {
		this.widthImageEditContact = widthImageEditContact;
	}

	public int getWidthImageSelectContact() {
		return widthImageSelectContact;
	}

	public void setWidthImageSelectContact(int widthImageSelectContact) {
		this.widthImageSelectContact = widthImageSelectContact;
	}
	
	public Image getImageAddContact() {
		return imageAddContact;
	}

	public void setImageAddContact(Image imageAddContact) {
		this.imageAddContact = imageAddContact;
	}

	public Image getImageEditContact() {
		return imageEditContact;
	}

	public void setImageEditContact(Image imageEditContact) {
		this.imageEditContact = imageEditContact;
	}

	public Image getImageSelectContact() {
		return imageSelectContact;
	}

	public void setImageSelectContact(Image imageSelectContact) {
		this.imageSelectContact = imageSelectContact;
	}
	
	public int getScrollX() {
		return scrollX;
	}

	public void setScrollX(int scrollX) {
		this.scrollX = scrollX;
		// 通知发生变化
		fireStateChanged();
	}
	
	public int getScrollY() {
		return scrollY;
	}

	/**
	 * Unlike setScrollX, this only stores the value and fires no ChangeEvent.
	 */
	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}
	
	public int getMaxCompHeight() {
		return maxCompHeight;
	}

	public void setMaxCompHeight(int maxCompHeight) {
		this.maxCompHeight = maxCompHeight;
	}

	public OContactEditorEditType getContactEditorType() {
		return contactEditorType;
	}

	public void setContactEditorType(OContactEditorEditType contactEditorType) {
		this.contactEditorType = contactEditorType;
	}

	/**
	 * Returns the field itself; blocks added or removed through it skip duplicate checks, events
	 * and layout.
	 */
	public List<OContactInnerBlock> getContactInnerBlock() {
		return contactInnerBlock;
	}

	/**
	 * Linear search for the first block with a non-empty contact id equal to relationId; blocks
	 * without an id are skipped and a null relationId matches nothing.
	 */
	public OContactInnerBlock getRelationBlock(String relationId){
		if (contactInnerBlock == null || contactInnerBlock.isEmpty()){
			return null;
		}
		
		for (int i = 0 ; i < contactInnerBlock.size() ; i++){
			OContactInnerBlock get = contactInnerBlock.get(i);
			if (get.getContactId() == null || get.getContactId().isEmpty()){
			} else {
				if (get.getContactId().equals(relationId)){
					return get;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * Replaces the list reference without layout or events; the list must be non-null because
	 * methods such as guessInnerBlock call isEmpty on it directly.
	 */
	public void setContactInnerBlock(List<OContactInnerBlock> contactInnerBlock) {
		this.contactInnerBlock = contactInnerBlock;
	}
	
	public OContactItem getCurContactItem() {
		return curContactItem;
	}

	public void setCurContactItem(OContactItem curContactItem) {
		this.curContactItem = curContactItem;
	}
	
	public OContactInnerBlock getCurContactInnerBlock() {
		return curContactInnerBlock;
	}

	public void setCurContactInnerBlock(OContactInnerBlock curContactInnerBlock) {
		this.curContactInnerBlock = curContactInnerBlock;
	}
	
	public boolean isCanEdit() {
		return canEdit;
	}

	/**
	 * Affects later layout and hit tests only; blocks are re-measured on the next layout call.
	 */
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public OContactEditorMode getContactEditorMode() {
		return contactEditorMode;
	}

	public void setContactEditorMode(OContactEditorMode contactEditorMode) {
		this.contactEditorMode = contactEditorMode;
	}
	
	public Point getMcpos() {
		return mcpos;
	}

	/**
	 * Clamps and stores the caret, then updates scroll state. x at or below cellPadding - 1 snaps
	 * to cellPadding - 3 (with 12, x 5 becomes 9). y at or below 2 * space - 1 snaps to the
	 * centered row top in SCROLL_X, or to 2 * space - 1 otherwise.
	 */
	public void setMcpos(int mcposX,int mcposY) {
		// 校验格式
		if (mcposX <= getCellPadding() - 1){
			mcpos.x = getCellPadding() - 3;
		} else {
			mcpos.x = mcposX;
		}
		
		if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X) {
			if (mcposY <= (space * 2 - 1)){
				mcpos.y = (height - uIAdapterUtil.getStringH(font))/2;
			} else {
				mcpos.y = mcposY;
			}
				
		} else {
			if(mcposY <= (space * 2 - 1)){
				mcpos.y = space * 2 - 1;
			} else {
				mcpos.y = mcposY;
			}
		}
		
		
		// 处理编辑偏移量
		// 处于横向滚动模式
		if (getContactEditorScrollType() == OContactEditorScrollType.SCROLL_X) {
			// 横向滚动模式，始终设置纵向滚动为0
			setScrollY(0);
			// Reads rectSelectContact, which exists only after setCompSize or setShowScrollBarY
			// has run. A caret past the button's x minus space shifts the view by the excess.
			// Example: button x 274, space 4, caret x 300 gives mviewX 30.
			int widthOffset = getRectSelectContact().x - getSpace();
			if (getMcpos().x < widthOffset) {
				setMviewX(0);
			}

			// At exactly the limit neither test holds and mviewX keeps its previous value.
			if (getMcpos().x > widthOffset) {
				setMviewX(getMcpos().x - widthOffset);
			}
		} else {
			// 非横向滚动模式，设置横向滚动为0
			setMviewX(0);
		}
		
	}

	public Font getFont() {
		return font;
	}

	/**
	 * blockH and fm are not recomputed from the new font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	public Color getBackgroundcolor() {
		return backgroundcolor;
	}

	public void setBackgroundcolor(Color backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getCornersize() {
		return cornersize;
	}

	public void setCornersize(int cornersize) {
		this.cornersize = cornersize;
	}
	
	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}
	
	public int getBottomSpace() {
		return bottomSpace;
	}

	public void setBottomSpace(int bottomSpace) {
		this.bottomSpace = bottomSpace;
	}
	
	public int getRightSpace() {
		return rightSpace;
	}

	public void setRightSpace(int rightSpace) {
		this.rightSpace = rightSpace;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public Color getTxtColorError() {
		return txtColorError;
	}

	public void setTxtColorError(Color txtColorError) {
		this.txtColorError = txtColorError;
	}

	public Color getTxtColorNormal() {
		return txtColorNormal;
	}

	public void setTxtColorNormal(Color txtColorNormal) {
		this.txtColorNormal = txtColorNormal;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		// 通知事件发生变化
		fireStateChanged();
	}
	
	public int getCellPadding() {
		return cellPadding;
	}

	/**
	 * Takes effect on the next layout, but setMcpos clamping uses the new value at once.
	 */
	public void setCellPadding(int cellPadding) {
		this.cellPadding = cellPadding;
	}
	
	public int getMviewX() {
		return mviewX;
	}

	public void setMviewX(int mviewX) {
		this.mviewX = mviewX;
	}

	public Point getPointMouse() {
		return pointMouse;
	}

	public void setPointMouse(Point pointMouse) {
		this.pointMouse = pointMouse;
	}
	
	public int getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	public int getFocusborderSize() {
		return focusborderSize;
	}

	public void setFocusborderSize(int focusborderSize) {
		this.focusborderSize = focusborderSize;
	}
	
	public int getBlockH() {
		return blockH;
	}

	/**
	 * Used by the next layout and by createNewInnerBlock; existing rectangles keep the old height
	 * until then.
	 */
	public void setBlockH(int blockH) {
		this.blockH = blockH;
	}

	public int getItemSpacing() {
		return itemSpacing;
	}

	public void setItemSpacing(int itemSpacing) {
		this.itemSpacing = itemSpacing;
	}

	/**
	 * 联系人搜索菜单展现的内容
	 * @param item
	 * @param nodeNameCache 用于节点缓存的map
	 * @return
	 */
	public String getQueryMenuShowText(OContactItem item,Map<String, String> nodeNameCache){
		// Groups become name plus the group relation count; persons become name<account>, or
		// without an account, name_ plus the node name looked up for the contact's type. Node
		// names are read from and written into nodeNameCache, so reusing one map across calls
		// avoids repeated lookups.
		StringBuilder text = new StringBuilder();
		
		if (item.getName() != null && !item.getName().trim().isEmpty()){
			text.append(item.getName().trim());
		}
		
		// 群组  name + (3人)
		if (item.getContactType().equals(OContactType.GROUP)){
			int person = 0;
			if (item.getContactGroup() != null 
					&& item.getContactGroup().getGroupRelations() != null){
				person = item.getContactGroup().getGroupRelations().size();
			}
			// Example: name Team with 3 relations gives Team (3人); without a name the text starts
			// with a space.
			return String.format("%s (%d"+"人)", text.toString(), person);
		} else {
			// 个人
			if(item.getContactAccount() != null
					&& !item.getContactAccount().trim().isEmpty()){
				text.append("<");
				text.append(item.getContactAccount().trim());
				text.append(">");
			} else {
				String type = "";
				
				// 查询联系人账户信息
				if (item.getContact() != null){
					type = item.getContact().getType();
				} else {
					// 实时查询联系人的账户类型信息
					ContactsContact contactsById = OISEditorProcessor.getContactById(item.getContactId());
					if (contactsById != null){
						type = contactsById.getType();
					}
				}
				if (type != null && !type.isEmpty()){
					String name = nodeNameCache.get(type);
					
					// 缓存没有命中
					if (name == null){
						// On a miss the node is looked up; when none is found the raw type is
						// cached as its own name, so later calls for that type skip the lookup
						// too.
						Percnode percNode = OISEditorProcessor.getPercNode("", type, false, false);
						
						
						if (percNode != null){
							name = percNode.getName();
						} else {
							name = type;
						}
						nodeNameCache.put(type, name);
					}
					text.append("_");
					text.append(name);
				}
			}
			return text.toString();
		}
	}
	
	/**
	 * 根据编辑器模式，获取编辑文本
	 * @param block
	 * @return
	 */
	public String getEditText(OContactInnerBlock block){
		// Never returns null: the field chosen by mode, or an empty string.
		String text = "";
		if(contactEditorMode == OContactEditorMode.NAME){
			text = block.getName();
		} else {
			text = block.getContactAccount();
		}
		if (text == null){
			text = "";
		}
		
		return text;
	}
	
	/**
	 * 根据编辑器模式，设置编辑文本
	 * @param editText
	 * @param block
	 */
	public void setEditText(String editText,OContactInnerBlock block){
		// Counterpart of getEditText; no validation or layout follows here.
		if(contactEditorMode == OContactEditorMode.NAME){
			block.setName(editText);
		} else {
			block.setContactAccount(editText);
		}
	}
	
	/**
	 * 根据编辑器模式，获取呈现文本
	 * @param block
	 * @return
	 */
	public String getShowText(OContactInnerBlock block){
		// EDITING blocks show the raw edit field. EDITED blocks show the name in NAME mode, plus
		// <account> only while emailDefalutShow is on; other modes show name<account>, or just the
		// part that exists. Example: name Ann, account " a " gives Ann<a>, the account trimmed and
		// no space added.
		String text = "";
		 // 编辑模式
		if (block.getContactItemMode() == OContactItemEditMode.EDITING) {
			// 根据模式，获取显示内容
			if(contactEditorMode == OContactEditorMode.NAME){
				text = block.getName();
			} else {
				text = block.getContactAccount();
			}
		// 非编辑模式
		} else {
			if (contactEditorMode == OContactEditorMode.NAME){	
				// 邮箱是否默认展示，并且有账号 ==> 名字需要显示显示 + <mail>
				text  = block.getName() == null ? "" : block.getName();
				// 在邮箱默认展示模式，显示联系人的账户信息
				if (emailDefalutShow 
						&& block.getContactAccount() != null 
						&& !block.getContactAccount().trim().isEmpty()){
					text = text.concat("<");
					text = text.concat(block.getContactAccount().trim());
					text = text.concat(">");
				}
				
			} else {
				boolean hasName = false;
				if (block.getName() != null && !block.getName().isEmpty()){
					text = block.getName();
					hasName = true;
				}
				
				if (block.getContactAccount() != null && !block.getContactAccount().trim().isEmpty()){
					// 有名称时显示为 name <account>
					if (hasName){
						text = text.concat("<");
					}
					text = text.concat(block.getContactAccount().trim());
					if (hasName){
						text = text.concat(">");
					}
				}
			}
		}
		
		// The EDITING branch can read a null field, which becomes an empty string here.
		if (text == null){
			text = "";
		}
		return text;
	}

	public FontMetrics getFm() {
		return fm;
	}

	public void setFm(FontMetrics fm) {
		this.fm = fm;
	}

	/**
	 * Returns the first block whose rectangle, widened by one pixel on every side with inclusive
	 * edges, holds the point. Example: block x 12, width 80 accepts x from 11 to 93.
	 */
	public OContactInnerBlock guessInnerObj2Response(int x, int y) {
		OContactInnerBlock ret = null;
		int blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;
		Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
		while(iter.hasNext()) {
			OContactInnerBlock obj = iter.next();
			blkStart = obj.getBlockRect().x;
			blkEnd = blkStart + obj.getBlockRect().width;
			if(x >= blkStart - 1 && x <= blkEnd + 1) {
				blkStartY = obj.getBlockRect().y;
				blkEndY = blkStartY + obj.getBlockRect().height;
				if(y >= blkStartY - 1 && y <= blkEndY + 1) {
					ret = obj;
					break;
				}
			}
		}
		
		return ret;
	}

	/**
	 * 当前X,Y在一个Block中，则返回这个Block之前的Block的index 当前X,Y不在任何一个Block中，则以距离X,Y最近的Block为参考，返回这个Block，如果没有找到，返回-1，表示不存在
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public int guessPreviousInnerObjByCaretPos(int x, int y) {

		// In SCROLL_X the result is the last block on the caret's row that ends at least 2 pixels
		// left of x, or -1. Example: blocks ending at 92 and 170, x 100 gives 0 because 100 >= 94
		// but 100 < 172.
		int ret = -1, ind = 0, blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;

		// 内容编辑，横向滚动
		if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X){
			Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
			while (iter.hasNext()) {
				OContactInnerBlock obj = iter.next();
				blkStart = obj.getBlockRect().x;
				blkEnd = blkStart + obj.getBlockRect().width;
				if (x >= blkEnd + 2) {
					blkStartY = obj.getBlockRect().y;
					blkEndY = blkStartY + obj.getBlockRect().height;
					if (y >= blkStartY - 1 && y <= blkEndY + 1) {
						ret = ind;
					}
				}
				ind++;
			}
		} else {
			// 内容编辑，纵向滚动
			// 唯一的 block,直接返回
			if (contactInnerBlock.size() == 1) {
				// One block gives 0 whatever the position; an empty list skips the loop and yields
				// -1.
				return 0;
			}

			// Later matches overwrite earlier ones, so the highest matching index wins.
			for (int i = 0; i < contactInnerBlock.size(); i++) {
				// 最后一个块逻辑
				if (i == contactInnerBlock.size() - 1) {
					OContactInnerBlock block = contactInnerBlock.get(i);
					blkStart = block.getBlockRect().x;
					blkEnd = blkStart + block.getBlockRect().width;
					blkStartY = block.getBlockRect().y;
					blkEndY = blkStartY + block.getBlockRect().height;

					// For the last block, a caret on its row counts only 2 or more pixels past its
					// end, and any y below that row returns it as well.
					if (y >= blkStartY && y <= blkEndY + 1) {
						if (x >= blkEnd + 2) {
							ret = i;
						}
					} else if (y > blkEndY + 1) {
						ret = i;
					}
				} else {
					// 非最后一个Block,需要判断当前Block和下一个Block是否为同一行
					OContactInnerBlock block = contactInnerBlock.get(i);
					blkStart = block.getBlockRect().x;
					blkEnd = blkStart + block.getBlockRect().width;
					blkStartY = block.getBlockRect().y;
					blkEndY = blkStartY + block.getBlockRect().height;

					OContactInnerBlock blockNext = contactInnerBlock.get(i + 1);

					// Same row as the next block: a caret inside block i gives i - 1 (0 for the
					// first block), and a caret in the gap after it gives i.
					if (block.getBlockRect().y == blockNext.getBlockRect().y) {
						// 是相等的
						if (x >= blkStart && x <= blkEnd) {
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								if (i <= 0) {
									ret = 0;
								} else {
									// 返回上一个块的i-1
									ret = i - 1;
								}
							}
						} else if (x >= blkEnd + 2
								&& x < blockNext.getBlockRect().x) {
							// 返回i
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								ret = i;
							}
						}
					} else {
						// 不相等
						// 1. x>= blkEnd+2 返回当前i，不需要包含边线
						if (x >= blkEnd + 2) {
							// When the next block starts a new row, a caret past this block on its
							// row, or left of the next block on the next row, gives this block.
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								ret = i;
							}
						} else if (x < blockNext.getBlockRect().x) {
							// 2.x< blockNext.getBlockRect().x 返回当前i
							if (y >= blockNext.getBlockRect().y - 1
									&& y <= blockNext.getBlockRect().y
											+ blockNext.getBlockRect().height
											+ 1) {
								ret = i;
							}
						}
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * 当前X,Y在一个Block中，则返回这个Block之后的Block的index 当前X,Y不在任何一个Block中，则以距离X,Y最近的Block为参考，返回这个Block，如果没有找到，返回-1，表示不存在
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	
	public int guessNextInnerObjByCaretPos(int x, int y) {

		// Mirror of the previous search returning the block after the caret. In SCROLL_X it is the
		// first block on the row that starts at least 2 pixels right of x. Example: blocks
		// starting at 12 and 101, x 95 gives 1.
		int ret = -1, ind = 0, blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;

		// 横向滚动
		if (contactEditorScrollType == OContactEditorScrollType.SCROLL_X){
			Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
			while (iter.hasNext()) {
				OContactInnerBlock obj = iter.next();
				blkStart = obj.getBlockRect().x;
				if (x <= blkStart - 2) {
					blkStartY = obj.getBlockRect().y;
					blkEndY = blkStartY + obj.getBlockRect().height;
					if (y >= blkStartY - 1 && y <= blkEndY + 1) {
						ret = ind;
						break;
					}
				}
				ind++;
			}
		} else {
			// 纵向滚动
			if (contactInnerBlock.size() == 1) {
				// One block gives 0; an empty list yields -1.
				return 0;
			}

			for (int i = 0; i < contactInnerBlock.size(); i++) {
				// 最后一个块逻辑
				if (i == contactInnerBlock.size() - 1) {
					OContactInnerBlock block = contactInnerBlock.get(i);
					blkStart = block.getBlockRect().x;
					blkEnd = blkStart + block.getBlockRect().width;
					blkStartY = block.getBlockRect().y;
					blkEndY = blkStartY + block.getBlockRect().height;

					// Same rule as the last-block case of guessPreviousInnerObjByCaretPos,
					// returning the block's own index.
					if (y >= blkStartY && y <= blkEndY + 1) {
						if (x >= blkEnd + 2) {
							ret = i;
						}
					} else if (y > blkEndY + 1) {
						ret = i;
					}
				} else {
					// 非最后一个Block,需要判断当前Block和下一个Block是否为同一行
					OContactInnerBlock block = contactInnerBlock.get(i);
					blkStart = block.getBlockRect().x;
					blkEnd = blkStart + block.getBlockRect().width;
					blkStartY = block.getBlockRect().y;
					blkEndY = blkStartY + block.getBlockRect().height;

					OContactInnerBlock blockNext = contactInnerBlock
							.get(i + 1);

					if (block.getBlockRect().y == blockNext.getBlockRect().y) {
						// 是相等的
						if (i == 0 && x < blkStart) {
							// Left of the first block on its row gives 0; in the gap after block i
							// gives i + 1.
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								ret = i;
							}
						} else if (x >= blkEnd + 2
								&& x < blockNext.getBlockRect().x) {
							// 返回i+1
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								ret = i + 1;
							}
						}
					} else {
						// 不相等
						// 1. x>= blkEnd+2 返回i+1，不需要包含边线
						if (x >= blkEnd + 2) {
							// Across a row break, past this block on its row or left of the next
							// row's first block gives i + 1.
							if (y >= blkStartY - 1 && y <= blkEndY + 1) {
								ret = i + 1;
							}
						} else if (x < blockNext.getBlockRect().x) {
							// 2.x< blockNext.getBlockRect().x 返回i+1
							if (y >= blockNext.getBlockRect().y - 1
									&& y <= blockNext.getBlockRect().y
											+ blockNext.getBlockRect().height
											+ 1) {
								ret = i + 1;
							}
						}
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * 鼠标点查找最合适的位置
	 * @param x
	 * @param y
	 * @return
	 */

	public Point guessSuitableCaretPos(int x, int y) {
		// x is -1 when no block is hit, -2 when a finished block is hit so the caller selects it
		// whole, otherwise the snapped caret x inside an EDITING block; y is the hit block's row
		// top. Horizontal edges are exclusive.
		Point ret = new Point(-1, 0);
		int blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;

		Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
		while (iter.hasNext()) {
			OContactInnerBlock obj = iter.next();
			blkStart = obj.getBlockRect().x;
			blkEnd = blkStart + obj.getBlockRect().width;

			if (x > blkStart && x < blkEnd) {
				blkStartY = obj.getBlockRect().y;
				blkEndY = blkStartY + obj.getBlockRect().height;
				if (y >= blkStartY - 1 && y <= blkEndY + 1) {
					if (obj.getContactItemMode() == OContactItemEditMode.EDITED) {
						// 已完成编辑的最小结构单元，不需要选择精确的位置，选中整体
						ret.x = -2;
						ret.y = obj.getBlockRect().y;
					} else {
						// 处于编辑模式，按字体宽度选择精确的位置
						ret.x = blkStart + calcPotentialPos(obj, x - blkStart,0);
						ret.y = obj.getBlockRect().y;
					}
					break;
				}
			}
		}

		return ret;
	}
	
	/**
	 * 点击的位置是图片位置
	 * @param x
	 * @param y
	 * @return
	 */
	public OContactInnerBlock guessSuitableCaretPosImg(int x, int y) {
		// The hit area is the channel icon at the block's left, icon width plus 2 wide, and exists
		// only for EDITED blocks outside NAME mode; otherwise blkEnd equals blkStart and no x can
		// satisfy the test.
		OContactInnerBlock ret = null;
		int blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;
		Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
		while (iter.hasNext()) {
			OContactInnerBlock obj = iter.next();
			blkStart = obj.getBlockRect().x;

			blkEnd = blkStart;

			// 已完成编辑且显示账户类型图标时，命中范围为图标宽度
			if (obj.getContactItemMode() == OContactItemEditMode.EDITED
					&& contactEditorMode != OContactEditorMode.NAME) {
				blkEnd += OContactEditorUtil.getImageChannelTypeWidth() + 2;
			}

			if (x > blkStart && x < blkEnd) {
				blkStartY = obj.getBlockRect().y;
				blkEndY = blkStartY + obj.getBlockRect().height;
				if (y >= blkStartY - 1 && y <= blkEndY + 1) {
					if (obj.getContactItemMode() == OContactItemEditMode.EDITED) {
						ret = obj;
					}
					break;
				}
			}

		}
		return ret;
	}

	/**
	 * 鼠标点击的位置是 + 号位置
	 * @param x
	 * @param y
	 * @return
	 */
	public OContactInnerBlock guessSuitableCaretPosPlus(int x, int y) {
		OContactInnerBlock ret = null;
		int blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;
		Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
		while (iter.hasNext()) {
			OContactInnerBlock obj = iter.next();
			// The hit area ends 2 pixels before the block's right edge and reaches back the add
			// image width plus 5. Example: x 12, width 106, add icon 12 gives x strictly between
			// 99 and 116. A hit on an EDITING block stops the search and returns null.
			blkEnd = obj.getBlockRect().x + obj.getBlockRect().width - 2;
			// 大概范围，如果添加内容，其宽度会变化。另外此处命中范围应该考虑图标大小
			blkStart = blkEnd - getImageAddContact().getWidth(null) - 5;// padding
			if (x > blkStart && x < blkEnd) {
				blkStartY = obj.getBlockRect().y;
				blkEndY = blkStartY + obj.getBlockRect().height;
				if (y >= blkStartY - 1 && y <= blkEndY + 1) {
					if (obj.getContactItemMode() == OContactItemEditMode.EDITED) {
						// 只有已完成编辑的块响应
						ret = obj;
					}
					break;
				}
			}
		}

		return ret;
	}
	
	/**
	 * 鼠标点击的位置是 切换账号点击坐标
	 * @param x
	 * @param y
	 * @return
	 */
	public OContactInnerBlock guessSwitchAccountImg(int x, int y) {
		// With canEdit false no switch-icon hit is reported.
		if (!isCanEdit()){
			return null;
		}
		
		OContactInnerBlock ret = null;
		int blkStart = 0, blkEnd = 0, blkStartY = 0, blkEndY = 0;
		Iterator<OContactInnerBlock> iter = contactInnerBlock.iterator();
		while (iter.hasNext()) {
			OContactInnerBlock obj = iter.next();
			
			boolean showSwitch = false;
			// 没有指定账户类型且默认展示邮箱时，按邮箱判断
			if (obj.getContactChannelType() == null  && isEmailDefalutShow()){
				showSwitch = obj.isCanSwitchAccounts(OContactChannelType.MAIL);
			} else {
				showSwitch = obj.isCanSwitchAccounts(obj.getContactChannelType());
			}	
			
			// 如果没有多账号地址
			if (!showSwitch){
				continue;
			}
			
			// -12 末尾留出12像素的边线
			blkStart = obj.getBlockRect().x + obj.getBlockRect().width - imageAddContact.getWidth(null)
					- imageSwitchAccount.getWidth(null) - 12;
			
			// The zone starts the add and switch widths plus 12 left of the block's right edge and
			// spans the switch width plus 2; only blocks that can switch accounts are tested.
			// Example: right edge 118, add 12, switch 8 gives x strictly between 86 and 96.
			blkEnd = blkStart + imageSwitchAccount.getWidth(null) + 2;
			
			if (x > blkStart && x < blkEnd) {
				blkStartY = obj.getBlockRect().y;
				blkEndY = blkStartY + obj.getBlockRect().height;
				if (y >= blkStartY - 1 && y <= blkEndY + 1) {
					
					// 当前已完成编辑
					if (obj.getContactItemMode() == OContactItemEditMode.EDITED){
						ret = obj;
					} 
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Snaps a horizontal offset into the edit text to a character boundary; type 0 returns the
	 * pixel width of the text before that boundary, any other type the character index. Empty text
	 * or an offset at or below 0 gives 0 for type 0 and -1 otherwise.
	 */
	public int calcPotentialPos(OContactInnerBlock obj,int interval,int type){

		String display = getEditText(obj);

		if (display.length() == 0) {
			if(type == 0){
				return 0;
			} else {
				return -1;
			}
		}

		if (interval <= 0) {
			if(type == 0){
				return 0;
			} else {
				return -1;
			}
		}

		int flag = -1,len = display.length();
		double lw = 0.0, mw = 0.0, rw = 0.0;
		// Each i gets a window from (lw + mw) / 2 to (mw + rw) / 2, rw being the whole text for
		// the last i; the first window holding the offset picks i. Example: three 10-pixel
		// characters give windows 0-5, 5-15, 15-25, so offset 17 picks 2 and returns 20; offset 28
		// fits none and returns 30.
		for (int i = 0; i < len; ++i) {
			lw = 0.0;
			if (i >= 1)
				lw = (getFm().stringWidth(display.substring(0, i - 1)));

			mw = (getFm().stringWidth(display.substring(0, i)));

			if (i < len - 1)
				rw = (getFm().stringWidth(display.substring(0, i + 1)));
			else
				rw = (getFm().stringWidth(display));

			if (interval >= (lw + mw) / 2.0 && interval <= (mw + rw) / 2.0) {
				flag = i;
				break;
			}
		}
		
		if (flag == -1){
			flag = len;
		}
		
		if (type == 0){
			return getFm().stringWidth(display.substring(0, flag));
		} else {
			return flag;
		}
		
	
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public boolean isShowScrollBarY() {
		return showScrollBarY;
	}

	/**
	 * The button and the blocks both subtract OScrollBarModel.DEFAULT_SIZE when the bar shows, so
	 * both are recomputed; no ChangeEvent is fired here.
	 */
	public void setShowScrollBarY(boolean showScrollBarY) {
		this.showScrollBarY = showScrollBarY;
		calSelectContactLocation();
		// 添加/移除 滚动条，触发重新计算内容块矩形框
		calContactItemBlockRect();
	}

	public UIAdapterUtil getuIAdapterUtil() {
		return uIAdapterUtil;
	}

	public void setuIAdapterUtil(UIAdapterUtil uIAdapterUtil) {
		this.uIAdapterUtil = uIAdapterUtil;
	}

	public Image getImageSwitchAccount() {
		return imageSwitchAccount;
	}

	public void setImageSwitchAccount(Image imageSwitchAccount) {
		this.imageSwitchAccount = imageSwitchAccount;
	}
	
	
	public EventListenerList getListenerList() {
		return listenerList;
	}

	/**
	 * Replacing the list drops every ChangeListener registered so far.
	 */
	public void setListenerList(EventListenerList listenerList) {
		this.listenerList = listenerList;
	}
	
	/**
	 * 添加事件监听器
	 * 
	 * @param l
	 *            ChangeListener 类型的句柄
	 */
	public void addChangeListener(ChangeListener l) {
		// ChangeListeners receive the repaint notices from fireStateChanged, separate from the
		// item events of OContactEditorChangeListener.
		listenerList.add(ChangeListener.class, l);
	}


	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * EventListenerList keeps class and listener side by side in one array, so index i holds the
	 * class and i + 1 the listener; the walk from the end runs them in the opposite order to
	 * fireOContactEditorChanged.
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
	
}
