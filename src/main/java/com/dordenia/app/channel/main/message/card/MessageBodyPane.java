/*
 * Shows one message's body as an HTML JTextPane inside a custom scroll pane, with an optional
 * attachment strip below it. The constructor builds the components and then fills the strip from
 * the model's attachments, storing each shown attachment in a map keyed by attachment id. The
 * double-click handler and actionPerformed both use that map to find the MessageAttachment behind
 * the selected item. showBody must be called separately to load the HTML, and refresh re-marks
 * items as linked once their attachments gain saved info ids.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.main.message.save.MessageSaveController;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBigFileAttachList;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * 消息体面板
 */

public class MessageBodyPane extends JComponent implements ActionListener {

	private MessageCardModel model;
	private MessageCardController controller;
	private UIAdapterUtil   adapterUtil;
	private int space;
	private JTextPane content; 		//内容，使用HTML格式
	private OBigFileAttachList	attachPanel;  //附件展现
	private JScrollPane scrollPane;   //滚动面板
	
	/**
	 * Maps an attachment id (the item's user object) to its MessageAttachment; it holds only the
	 * entries that showAttachments turned into items.
	 */
	private Map<String,MessageAttachment> attachcache;
	
	/**
	 * 构造方法
	 * @param model
	 */
	public MessageBodyPane(MessageCardModel model,MessageCardController controller) {
		super();
		this.model = model;
		this.controller = controller;
		// createComps must run first, because showAttachments fills the attachPanel created there.
		createComps();
		showAttachments();
	}
	
	private void createComps(){
		//参数初始化
		adapterUtil = UIAdapterUtil.getInstance();
		// Base spacing; the scroll bars step by five times this value.
		space = adapterUtil.getGlobalBaseSize("SPACING");
		
		//消息正文
		content = new JTextPane(){
			@Override
			public void paint(Graphics g) {
				//消息体渲染方法
				Graphics2D g2d = (Graphics2D)g;
				// Saves three rendering hints, turns shape antialiasing off and LCD text
				// antialiasing on with contrast 160, paints, then restores the saved hints so
				// later painting with the same Graphics is unaffected.
				Object hint =g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING);
				Object hintTxtAntiAlia =g2d.getRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING);
				Object hintTxtLCDCont =g2d.getRenderingHint( RenderingHints.KEY_TEXT_LCD_CONTRAST);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);
				super.paint(g2d);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);	
			}
		};
		content.addHyperlinkListener(new HyperlinkListener() {
			
			public void hyperlinkUpdate(HyperlinkEvent e) {
				//超链接点击事件
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    if (e.getURL() == null) { //如果URL为空
                        return;
                    }
                    // Any protocol other than mailto, compared case-insensitively, starts the
                    // browser application and then asks it to visit the URL; mailto links do
                    // nothing here.
                    if (e.getURL().getProtocol() == null || 
                    		!e.getURL().getProtocol().toLowerCase().equals("mailto")) {	//非邮件协议，打开互联网浏览器
                    	OAppManager.getInstance().execApplication("OriWebBrowser", new Object[] { false });
                    	OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[] { e.getURL() }, true);
                    }
                }
			}
		});
		
		content.setContentType("text/html"); //设置成HTML格式，可通过HTML标签进行排版、样式设置
		content.setOpaque(false);  //设置非不透明
		content.setEditable(false); //设置为只读
		// The document uses a style sheet subclass that scales requested font sizes by
		// bodyFontSize/14 when the body font is larger than 14. For example, a body font of 21
		// turns size 12 into 12*21/14 = 18, with integer division after the multiplication; at 14
		// or below sizes are kept. The kit's own sheet is linked in so its rules still apply.
		content.setEditorKit(new HTMLEditorKit(){
			public Document createDefaultDocument() {
				StyleSheet styles = getStyleSheet();
				StyleSheet ss = new StyleSheet(){   
					private int bodyFontSize = MessageBodyPane.this.adapterUtil.getGlobalFont("DEFAULT_BODY_FONT").getSize();
					@Override
				    public Font getFont(String family, int style, int size) {  
						if (bodyFontSize>14) {
							size = size*bodyFontSize/14;
						}
						return super.getFont(family, style, size);  
				    }  
				};
				ss.addStyleSheet(styles);
				HTMLDocument doc = new HTMLDocument(ss);
				doc.setParser(getParser());	
				// A non-negative priority lets the document load asynchronously; the threshold
				// sets how many parsed tokens are buffered before each insertion.
				doc.setAsynchronousLoadPriority(4);
				doc.setTokenThreshold(100);
				return doc;
			}
		});
		// Makes CSS lengths such as px follow W3C units instead of Swing's default interpretation.
		content.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
		content.updateUI();
		Font font= this.adapterUtil.getGlobalFont("DEFAULT_BODY_FONT");
		HTMLDocument htmlDocument = (HTMLDocument) content.getStyledDocument();
		StyleSheet sheet = htmlDocument.getStyleSheet();
		// The body rule fixes size 16px and line height 1.5 in the global body font's family.
		String appendRule = String.format("body{font-size: 16px; font-family: %s; line-height: 1.5}", font.getFamily());
		sheet.addRule(appendRule);
		// Swing's image views look up images through the document's "imageCache" property, so
		// images come from the shared loader.
		htmlDocument.putProperty("imageCache", ChannelCache.getClassSingle(MessageIamgeLoader.class));
				
		//构建滚动条面板
		scrollPane = createScrollPane(); 
		add(scrollPane);
		
		//创建附件展现面板
		if (model.getShowAttachments() != null && !model.getShowAttachments().isEmpty()) {
			attachPanel = new OBigFileAttachList(this){
				public void mouseReleased(MouseEvent e){
					super.mouseReleased(e);
					// On a double click, linked items (those with saved info ids) open through
					// openInfoSnippet and others through openAttachByTool, the same split as the
					// "open" command.
					if (e.getClickCount() == 2) {
						BigFileAttachItem item = getModel().getCurselitem();
						if (item != null ) {
							String sid = (String)item.getUserobj();
							if ( item.getLinked() ) {
								MessageBodyPane.this.controller.openInfoSnippet(MessageBodyPane.this.attachcache.get(sid));
							}else{
								MessageBodyPane.this.controller.openAttachByTool(MessageBodyPane.this.attachcache.get(sid));
							}
						}
					}
				}
			};
			attachPanel.setBackground(adapterUtil.getGlobalColor("SOFT_YELLOW"));
			add(attachPanel);
		}
		
		//布局适配器
		this.setLayout(new ChannelLayoutAdapter(){
			public void layoutContainer(Container parent){
				if (model.getShowAttachments() != null && !model.getShowAttachments().isEmpty()) {
					// The strip gets a fixed height at the bottom and the scroll pane takes the
					// rest. For example, a height of 300 with a strip of 60 puts the scroll pane
					// at 0–240 and the strip at 240–300.
					int attachHeight = adapterUtil.getLocalBaseSize("CHANNEL_MSGCARD_ATTACH_HEIGHT");
					scrollPane.setBounds(0, 0, MessageBodyPane.this.getWidth(), MessageBodyPane.this.getHeight()-attachHeight);
					attachPanel.setBounds(0, MessageBodyPane.this.getHeight()-attachHeight, MessageBodyPane.this.getWidth(), attachHeight);
				}else{
					scrollPane.setBounds(0, 0, MessageBodyPane.this.getWidth(), MessageBodyPane.this.getHeight());
				}
			}
		});
	}
	
	/**
	 * 创建正文滚动面板
	 * @return
	 */
	private  JScrollPane createScrollPane(){
		//滚动条构造
		OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL);
		// Both bars move 5 × space per unit step.
		verosb.setUnitIncrement(this.space * 5);
		OScrollBar horosb = new OScrollBar(JScrollBar.HORIZONTAL);
		horosb.setUnitIncrement(this.space * 5);
		
		//滚动面板
		JScrollPane jspViewport = new JScrollPane(content);
		jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setVerticalScrollBar(verosb);
		jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setHorizontalScrollBar(horosb);
		jspViewport.setBorder(null);
		jspViewport.setBackground(content.getBackground());
		// A non-opaque viewport lets the scroll pane's background show through the transparent
		// text pane.
		jspViewport.getViewport().setOpaque(false);

		jspViewport.setWheelScrollingEnabled(true);	
		return jspViewport;
	}
	
	/**
	 * 显示正文
	 */
	public void showBody(){
		try {
			content.setText(model.getShowBody());
			// Moves the caret to the start so the view opens at the top of the message. On
			// failure, the subject and stack are logged and the previous content stays.
			content.setCaretPosition(0);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error("error render html------------------------:\n"+model.getSubject());
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}
	
	/**
	 * 显示并设置附件
	 */
	private void showAttachments(){
		attachcache = new HashMap<String,MessageAttachment>();
		if ( !model.getShowAttachments().isEmpty() ) {
			List<MessageAttachment> attachments = model.getShowAttachments();
			List<BigFileAttachItem> items = new ArrayList<BigFileAttachItem>();
			for(MessageAttachment att:attachments){
				// Only entries with content type "attachment" and a non-null id are shown. A
				// missing name falls back to a localized string, a missing type to "" and a
				// missing size to 0.
				if ("attachment".equals(att.getContentType())&&att.getAttachId()!=null) {
					String filename = att.getFileName() == null ? adapterUtil.getLocalString("Channel_Attachment_FileNoName") : att.getFileName() ;
					String filetype = att.getFileType() == null ? ""   :  att.getFileType() ;
					Integer filesize= att.getFileSize() == null ? 0    :  att.getFileSize().intValue();
					BigFileAttachItem subitem = new BigFileAttachItem(filename, filetype, filesize, att.getAttachId());
					// Non-empty saved info ids mark the item as linked, which switches how it is
					// opened.
					if (att.getSavedInfoIds()!=null && !att.getSavedInfoIds().isEmpty()) {
						subitem.setLinked(true);
					}
					items.add(subitem);
					attachcache.put(att.getAttachId(), att);
				}			
			}
			// Items are set only if at least one attachment qualified.
			if (!items.isEmpty()) {
				attachPanel.setItems(items);
			}		
		}	
	}
	
	/**
	 * 刷新
	 */
	public void refresh(){
		// Only ever sets linked to true, never clears it; each item finds its attachment through
		// its user object id.
		if (attachcache!=null && !attachcache.isEmpty()) {
			List<BigFileAttachItem> items = attachPanel.getModel().getItems();
			for(BigFileAttachItem subitem:items){
				MessageAttachment att = attachcache.get((String)subitem.getUserobj());
				if (att.getSavedInfoIds()!=null && !att.getSavedInfoIds().isEmpty()) {
					subitem.setLinked(true);
				}
			}
		}
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// "savetopips" shows the save menu for the selected attachment, anchored at the strip;
		// "open" opens it. Both act only when the selected id is in attachcache.
		String cmd = e.getActionCommand();
		if ( cmd.equals("savetopips") ) {
			BigFileAttachItem item = attachPanel.getCurSelItem();
			if (item != null) {
				String sid = (String)item.getUserobj();
				if (attachcache.containsKey(sid)) {
					ChannelCache.getClassSingle(MessageSaveController.class).showAttachSaveMenu(attachcache.get(sid), model.getMessage(),attachPanel);
				}
			}
		}else if( cmd.equals("open") ){
			BigFileAttachItem item = attachPanel.getCurSelItem();
			if (item != null) {
				String sid = (String)item.getUserobj();
				if (attachcache.containsKey(sid)) {
					if ( item.getLinked() ) {
						controller.openInfoSnippet(attachcache.get(sid));
					}else{
						controller.openAttachByTool(attachcache.get(sid));
					}
				}
			}
		}
	}
}
