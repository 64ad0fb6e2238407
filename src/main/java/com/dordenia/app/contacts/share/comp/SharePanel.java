/*
 * Builds the contact-sharing form: a tip label, a contact editor, an inline format error tip, a
 * note text area and a right-aligned row of three buttons, all placed by absolute coordinates on a
 * layered pane. The editor accepts either cloud IDs or email addresses, depending on the model's
 * cloud-type flag, and every user-facing string follows that flag. The inner layout manager copies
 * the container size into ShareModel and reruns calParameters, so the model's work-panel width and
 * height are shared state between sizing and placement. getValue validates the contacts and writes
 * them and the note into the model. showResult later reads the model's ShareResult, raises
 * ShareResultPanel above the form and relabels the buttons, setting action commands on the OK
 * button.
 */
package com.dordenia.app.contacts.share.comp;

import com.dordenia.app.contacts.share.comp.model.ShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Layers, from the bottom up: the form in panelMain on DEFAULT_LAYER, the result panel on
 * MODAL_LAYER, and the waiting panel and error label on POPUP_LAYER.
 */
public class SharePanel extends BasePanel  { 
	/**
	 * Holds the work-panel size as well as the share data; LayoutHandler overwrites the size on
	 * each layout pass before calParameters reads it.
	 */
	private ShareModel model;

	private JLayeredPane layeredPane;
	private JLabel labelTip;
	private OContactEditor contactEditor;
	private JLabel labelNote;
	private OTextArea textarea;
	private JPanel panelMain;
	private JLabel error;
	private Font bodyFont;
	private OWaiting waitingPanel;
	private UIAdapterUtil adapter;
	private OButtonEx btnLast;
	private OButtonEx btnOk;
	private OButtonEx btnCancel;
	private JPanel line;
	private JLabel labelErrorTip; 
	private ImageIcon imageErr;
	private static final Logger logger = OriLog.getLogger(SharePanel.class.getName());

	private ShareResultPanel resultPanel;

	/**
	 * Editor height, taken once from getCompPreferHeight(3) and reused on every relayout, so the
	 * editor keeps a fixed height when the panel grows.
	 */
	private int contactEditorH;
	public SharePanel(ShareModel model) {
		super();
		this.model = model;
		init();
	}

	/**
	 * calParameters dereferences every component and reads the buttons' default sizes, so it must
	 * run after initComponents; addComponents only attaches components that are already built.
	 */
	private void init() {
		initComponents();
		calParameters();
		addComponents();
	}

	public void initComponents() {
		adapter = UIAdapterUtil.getInstance();
		// LayoutHandler sizes only the layered pane; every other position comes from
		// calParameters.
		setLayout(new LayoutHandler());
		setOpaque(false);
		setBackground(adapter.getGlobalColor("WHITE"));

		layeredPane = new JLayeredPane();
		// With a null layout, the children of the layered pane stay where setBounds in
		// calParameters puts them.
		layeredPane.setLayout(null);
		layeredPane.setVisible(true);
		layeredPane.setOpaque(false);

		// waiting panel
		waitingPanel = new OWaiting("");
		// Initial bounds only; calParameters later shortens the waiting panel so it stops above
		// the button row.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());
		waitingPanel.setVisible(false);
		layeredPane.add(waitingPanel, JLayeredPane.POPUP_LAYER);
		add(layeredPane);

		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		panelMain = new JPanel();
		panelMain.setLayout(null);
		panelMain.setOpaque(false);
		
		error = new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		
		labelTip = new JLabel();
		labelTip.setFont(bodyFont);
		if(model.isIsDordeniaCloudType()){
			contactEditor = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE, OContactEditorScrollType.SCROLL_Y);
			labelTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactDordenia"));
		}else{
			contactEditor = new OContactEditor(OContactEditorEditType.EDIT, OContactEditorMode.ACCOUNT_EMAIL, OContactEditorScrollType.SCROLL_Y);
			labelTip.setText(adapter.getLocalString("Contacts_Share_Label_ContactEmail"));
		}
		// Read here rather than in calParameters, so later size changes never alter the editor's
		// height.
		contactEditorH = contactEditor.getCompPreferHeight(3);
		
		imageErr = new ImageIcon(adapter.getLocalImage("/contacts/content/input_error_small.png"));
		labelErrorTip = new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		
		contactEditor.addOContactEditorChangeListener(new OContactEditorChangeListener() {
			@Override
			public void contactEditorChanged(OContactEditorChangeEvent e) { 
					// Events of type 3 leave the error tip as it is; all other edits recheck each
					// item's format.
					if(e.getType() != 3){
						changeRrrorTip();
					}
				}
		});
		
		
		labelNote = new JLabel(adapter.getLocalString("Contacts_Share_Label_TextArea"));
		labelNote.setFont(bodyFont);
		
		textarea = new OTextArea();
		
		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// The separator is added to this panel directly, not to panelMain, and calParameters
		// places it.
		add(line);		
		

		btnLast = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Last"),OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Share"),OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel = new OButtonEx(adapter.getLocalString("Contacts_Share_Btn_Cancel"),OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

		// Starts hidden on MODAL_LAYER, so when showResult makes it visible it covers the form but
		// not the popup overlays.
		resultPanel = new ShareResultPanel();
		resultPanel.setBackground(adapter.getGlobalColor("WHITE"));
		resultPanel.setVisible(false);
		layeredPane.add(resultPanel, JLayeredPane.MODAL_LAYER);
	}

	public void addComponents() {
		panelMain.add(contactEditor); 
		panelMain.add(labelTip);
		panelMain.add(labelErrorTip);
		panelMain.add(labelNote);
		panelMain.add(textarea);
		panelMain.add(btnLast);
		panelMain.add(btnOk);
		panelMain.add(btnCancel);

		// The error label shares POPUP_LAYER with the waiting panel, above both the form and the
		// result panel.
		layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(error, JLayeredPane.POPUP_LAYER);
	}

	public void calParameters() {

		panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());

		// Leaves a margin of four spacings on each side. For example, a width of 500 and a spacing
		// of 8 give tipW 436 and offsetx 32.
		int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;

		int offsetx = model.getSpace() * 4;
		int offsety = model.getSpace() * 2;

		labelTip.setBounds(offsetx, offsety, tipW,
				model.getHeightComp());
		// setBounds has already applied the height, so getHeight returns heightComp here.
		offsety += model.getSpace();
		offsety += labelTip.getHeight();

		contactEditor .setBounds(offsetx, offsety,
				tipW, contactEditorH);
		offsety += contactEditor.getHeight();
		offsety += model.getSpace()/2;

		labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp() /3*2);
		offsety += labelErrorTip.getHeight();
		offsety += model.getSpace()/2;
		
		labelNote.setBounds(offsetx, offsety, tipW,
				model.getHeightComp());
		
		offsety += labelNote.getHeight();
		offsety += model.getSpace();
		// The text area takes whatever height is left once the rows above, the button height and
		// seven spacings are reserved.
		int textareaH = model.getHeightWorkPanel() - offsety
				- btnLast.getDefaultSize().height - 7 * model.getSpace();
		textarea.setBounds(offsetx, offsety, tipW, textareaH);

		offsety += textarea.getHeight();
		// After this step offsety equals H - btnH - 4*space, while the buttons sit at H - btnH -
		// 2*space, so the line lies two spacings above them. With H 400, btnH 30 and space 8, the
		// line is at 338 and the buttons are at 354.
		offsety += model.getSpace()*3;

		line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

		// This height equals the line's y, so the waiting overlay covers the form but leaves the
		// buttons clickable.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel()
						- btnCancel.getDefaultSize().height - 4
						* model.getSpace());
		// label for error
		error.setBounds(0, 0, model.getWidthWorkPanel(), (int)(model.getHeightWorkPanel()
				- (btnCancel.getDefaultSize()).getHeight() - model.getSpace() * 2));
		
		// Buttons are right-aligned with gaps of two spacings. With W 500, space 8 and widths of
		// 80, Cancel's x is 404, OK's is 308 and the first button's is 212.
		btnLast.setBounds(
				model.getWidthWorkPanel() - btnOk.getDefaultSize().width * 3- model.getSpace() * 6,
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height
						- 2 * model.getSpace(), btnOk.getDefaultSize().width,
				btnOk.getDefaultSize().height);
		btnOk.setBounds(model.getWidthWorkPanel()
				- btnCancel.getDefaultSize().width * 2 - model.getSpace() * 4,
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height
						- 2 * model.getSpace(), btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height); 
		btnCancel.setBounds(model.getWidthWorkPanel()
				- btnCancel.getDefaultSize().width - model.getSpace() * 2,
				model.getHeightWorkPanel() - btnOk.getDefaultSize().height
						- 2 * model.getSpace(), btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height);
		
		// The result panel ends one pixel above the separator, so the line and the buttons stay
		// visible over it.
		resultPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				line.getY() - 1);
	}

	/**
	 * get share contacts and note
	 * 
	 * @return
	 *           true: value is valid false:value is invalid
	 */
	public boolean getValue() { 
		// Returns false at the first problem after showing a modal alert: either an empty list or
		// an item whose format check fails. The model is written only when every item passes, so a
		// false result leaves the earlier contacts and note in place.
		List<OContactItem> items = contactEditor.getAllContactItems(); 
		if (items.size() < 1) { 
			if(model.isIsDordeniaCloudType())
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_IDNotNull"));
			else
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_EmailNotNull"));
			return false;
		}else{
			for(OContactItem item : items){
				if(!item.isFormatCheck()){
					if (!model.isIsDordeniaCloudType()) {
						OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_ContactFormatErrEmail"));
					}else{
						OISEditorTool.showAlertFrame(this, adapter.getLocalString("Contacts_Share_Tip_ContactFormatErrID"));
					}

					return false;
				}
			} 
		} 
		model.setListContact(items);
		model.setShareNote(textarea.getText());
		return true;
	}
	
	/**
	 * Unlike getValue, an empty list counts as valid here; only an item that fails its format
	 * check gives false.
	 */
	public boolean recalErrorFormat(){
		List<OContactItem> items = contactEditor.getAllContactItems(); 
		if(items.size() > 0){
			for (OContactItem item : items) {
				if (!item.isFormatCheck()) {
					return false;
				} 
			}
		}
		return true;
	}
	
	/**
	 * Shows one tip, with the error icon, as soon as any item fails its check. Otherwise it clears
	 * the text and icon, but only when some text is currently shown.
	 */
	public void changeRrrorTip(){
		List<OContactItem> items = contactEditor.getAllContactItems(); 
		if(items.size() > 0){
			for (OContactItem item : items) {
				if (!item.isFormatCheck()) {
					if(!model.isIsDordeniaCloudType() ){
								labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_EmailTypeTip"));
					}else{
								labelErrorTip.setText(adapter.getLocalString("Contacts_Share_Label_DordeniaTypeTip"));
					} 
					labelErrorTip.setIcon(imageErr);
					return;
				} 
			}
		}
		//clear error tip
		if(labelErrorTip.getText() != null && !labelErrorTip.getText().isEmpty()){
			labelErrorTip.setText("");
			labelErrorTip.setIcon(null); 
		} 
	}
	 

	public ShareModel getModel() {
		return model;
	}

	public void setModel(ShareModel model) {
		this.model = model;
	}

	public OContactEditor getContactEditor() {
		return contactEditor;
	}

	public void setContactEditor(OContactEditor contactEditor) {
		this.contactEditor = contactEditor;
	}

	public OWaiting getWaitingPanel() {
		return waitingPanel;
	}

	public void setWaitingPanel(OWaiting waitingPanel) {
		this.waitingPanel = waitingPanel;
	}

	public OButtonEx getBtnLast() {
		return btnLast;
	}

	public OButtonEx getBtnOk() {
		return btnOk;
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}

	public JLabel getError() {
		return error;
	}

	/**
	 * The container size drives all placement: each layout pass pushes it into the model and
	 * recomputes every bound.
	 */
	public class LayoutHandler implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}

		/**
		 * Returns null, so the panel reports no size of its own; preferredLayoutSize returns the
		 * same value.
		 */
		public Dimension minimumLayoutSize(Container parent) {
			return null;
		}

		public void layoutContainer(Container parent) {
			// 调整边距
			layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());

			// Must happen before calParameters, which reads these model values to place each
			// component.
			getModel().setWidthWorkPanel(parent.getWidth());
			getModel().setHeightWorkPanel(parent.getHeight());
			calParameters();
			revalidate();
			repaint();
		}
	}
 

	/**
	 * The label's name serves both as a localization key holding a format pattern and as the key
	 * for the title in kvs.
	 */
	private void cutResultText(JLabel label,int maxWidth,Map<String,String> kvs){ 
		if( !StringUtils.isEmpty(label.getName())){
			String title = kvs.get(label.getName());
			String text = String.format(adapter.getLocalString(label.getName()), title);
			label.setText(text);
			int cut = 0;
			// Drops one more trailing character of the title on each pass and appends "..." until
			// the formatted text fits within maxWidth.
			while(label.getPreferredSize().width > maxWidth){
				cut ++;
				text = String.format(adapter.getLocalString(label.getName()), title.substring(0, title.length()-cut)+"...");
				label.setText(text);
			}
		}
	}
	
	/**
	 * The checkReciverSuc flag of the model's result picks the path. On success it fills and shows
	 * the result panel. On failure it hides the result and waiting panels and restores the OK and
	 * Cancel buttons.
	 */
	public void showResult(){
		ShareResult result = model.getResult();
		if (result.isCheckReciverSuc()){
			resultPanel.setResult(result.getSucList(), result.getFailList(), result.getNoDordeniaAccountContacts());
			btnCancel.setText(adapter.getLocalString("Contacts_Alert_Btn_Sure"));
			btnCancel.setEnabled(true);
			getWaitingPanel().setVisible(false);
			
			//defer init look fail info  
			if(resultPanel.getLookFailInfo() != null && resultPanel.getLookFailInfo().getActionListeners().length == 0){
				// The listener is attached only while none exists, so repeated calls do not stack
				// handlers. A click replaces the summary with a fail detail panel under
				// BorderLayout; the next setResult calls removeAll and installs a MigLayout again.
				resultPanel.getLookFailInfo().addActionListener((ActionEvent a) -> {
						ShareFailDetailPanel failPane = new ShareFailDetailPanel();
						resultPanel.removeAll();
						resultPanel.setLayout(new BorderLayout());
						resultPanel.add(failPane, BorderLayout.CENTER);
						failPane.showFailInfos(model.getResult().getFailList());	
						revalidate();
				});
			}
			resultPanel.setVisible(true);
			revalidate();
			
			// The branches cover every case. With no failures and no contacts lacking an account,
			// only a single Ok button remains. Failures take priority and turn OK into Retry;
			// otherwise contacts lacking an account offer to copy a share link.
			if(model.getResult().getFailList().isEmpty() && model.getResult().getNoDordeniaAccountContacts().isEmpty()){
				btnOk.setVisible(false); 
				btnCancel.setText(adapter.getGlobalString("Global_Button_Ok"));
			}else if( !model.getResult().getFailList().isEmpty() ){ 
				btnCancel.setText(adapter.getGlobalString("Global_Button_Close"));
				btnOk.setText(adapter.getLocalString("Share_Button_Retry"));
				// Callers tell the two reuses of btnOk apart by this action command.
				btnOk.setActionCommand("RETRY");
				btnOk.setVisible(true);
			}else if( !model.getResult().getNoDordeniaAccountContacts().isEmpty() ){
				btnCancel.setText(adapter.getGlobalString("Global_Button_Close"));
				btnOk.setText(adapter.getLocalString("Share_Button_CopyShareLink"));
				btnOk.setActionCommand("COPY_SHARE_LINK");
				btnOk.setVisible(true);
			} 
		}else{ 
			resultPanel.setVisible(false);
			waitingPanel.setVisible(false);		
			btnOk.setVisible(true);
			btnCancel.setText(adapter.getGlobalString("Global_Button_Cancel"));
			btnCancel.setEnabled(true);
		} 
	}
	
	/**
	 * Stacks the success and failure lines beside one icon; failContent serves only to measure
	 * text.
	 */
	public class SharedTipPanel extends JPanel {
		private JLabel icon;
		private JLabel sucContent;
		private JLabel failContent;

		private String sucTip;
		private String failTip;
		
		
		private int space;

		public SharedTipPanel() {
			
			setOpaque(true);
			setBackground(adapter.getGlobalColor("WHITE"));

			space = adapter.getGlobalBaseSize("SPACING");

			// Columns: an eight-spacing left margin, the icon column, a two-spacing gap, a growing
			// text column and an eight-spacing right margin.
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2
					* space + "[left,grow]" + 8 * space, "[center,grow]"));

			icon = new JLabel();
			icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png"))); //NON-NLS
			add(icon, "cell 0 0,growy"); //NON-NLS

			sucContent = new JLabel();
			sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			
			failContent = new JLabel();
			failContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			sucTip = adapter.getLocalString("Share_Result_Success");
			failTip =  adapter.getLocalString("Share_Result_Fail");
		}

		/**
		 * Builds one HTML label. Each non-empty text is truncated to fit the width and formatted
		 * into its tip, a line break goes between the two, and a default failure text is used when
		 * both are empty.
		 */
		public void setTipText(String sucText ,String failText) {
			int length = SharePanel.this.getWidth();	
			String realText ="<html>";
			if (!StringUtils.isEmpty(sucText)) {   
				// Space left for the text: the outer panel's width, less 18 spacings, the tip's
				// own width and the icon's width. For example, 500 - 144 - 100 - 32 gives 224
				// pixels.
				int showLen =  length - 18 * space - sucContent.getFontMetrics(sucContent.getFont()).stringWidth(sucTip) - icon.getWidth();
				realText += String.format(sucTip, OPaintTool.fetchReadStringInArea(sucText, showLen, sucContent.getFontMetrics(sucContent.getFont())));
			}
			if (!StringUtils.isEmpty(failText)) {  
				if (!StringUtils.isEmpty(sucText)) {
					realText += "<br>" ;
				} 
				int showLen = length - 18 * space - failContent.getFontMetrics(failContent.getFont()).stringWidth(failTip) - icon.getWidth();
				realText +=  String.format(failTip, OPaintTool.fetchReadStringInArea(failText, showLen, failContent.getFontMetrics(failContent.getFont())));
				// Any failure text switches the icon to the warning image.
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png"))); //NON-NLS
			}
			if (StringUtils.isEmpty(sucText) && StringUtils.isEmpty(failText)) {
				realText +=  adapter.getLocalString("Share_Result_Fail_Default");
			}
			realText +=  "</html>";
			
			sucContent.setText(realText);
			// Adding a component that is already present moves it, so repeated calls keep a single
			// copy of the label.
			add(sucContent, "cell 1 0,growy"); //NON-NLS
		}

	}
}
