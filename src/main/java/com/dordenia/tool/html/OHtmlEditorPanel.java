/*
 * A Swing panel that puts an HTML text pane in a scroll pane at its centre and keeps a separate
 * row of formatting buttons that callers fetch with getToolBar and place themselves. The body font
 * lives in three fields (family, size, unit) and is written into the document's style sheet as a
 * CSS rule whenever one of them changes. The constructor must set the font fields before the style
 * rule and the toolbar are built. It hands the finished panel to HtmlFileUtils and OStatusManager
 * last. Saving, loading and temp-file cleanup of .htmlx files are passed straight through to
 * HtmlFileUtils.
 */
package com.dordenia.tool.html;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.action.SetFontSizeAction;
import com.dordenia.tool.html.comp.ExtendedHTMLEditorKit;
import com.dordenia.tool.html.comp.ExtendedTextPane;
import com.dordenia.tool.html.comp.ImageFileChooser;
import com.dordenia.tool.html.comp.JButtonNoFocus;
import com.dordenia.tool.html.comp.OColorChooser;
import com.dordenia.tool.html.comp.OStatusManager;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;

/**
 * HTML编辑面板：编辑区(ExtendedTextPane)和格式工具条(粗体、斜体、下划线、删除线、对齐、字号、
 * 文字颜色与背景色、插入图片)；.htmlx 文件(HTML与图片的压缩包)经 HtmlFileUtils 读写。
 */
public class OHtmlEditorPanel extends JPanel {

	private static Logger logger = OriLog.getLogger(OHtmlEditorPanel.class);

	/** 编辑模式：COMPLEX 带字号、颜色和图片 */
	public static enum EditorMode {
		COMPLEX
	}

	/**
	 * The sizes the combo box offers. The box is not editable, so a starting size missing from
	 * this list, such as 13, leaves it on its first entry, "10".
	 */
	private static final String[] FONT_SIZES = { "10", "12", "14", "16", "18", "20", "24", "32" };

	/** 工具条上的按钮，按命令取：BL 粗体，IT 斜体，UD 下划线，SK 删除线，AL/AC/AR 对齐 */
	private static Hashtable<String, JComponent> htTools = new Hashtable<String, JComponent>();

	private final ExtendedTextPane textPane;
	private final EditorMode mode;
	private final HtmlFileUtils htmlFileUtils;
	private JPanel toolBar;
	private JComboBox<String> fontSizeBox;
	private OColorChooser colorChooser;
	/**
	 * Only stored here and read back through isUpdateControlsStatus; the panel itself never checks
	 * it.
	 */
	private boolean updateControlsStatus;
	private String fontFamily;
	/**
	 * Read together with fontSizeUnit, so 14 with "pt" becomes "14pt" in the body rule.
	 */
	private int fontSize;
	/**
	 * Starts as points; setFontsizeInPixel switches it to "px", and nothing switches it back.
	 */
	private String fontSizeUnit = "pt";

	public OHtmlEditorPanel(String fontFamily, int fontsizeInPoint, EditorMode mode) {
		this.mode = mode;
		setLayout(new BorderLayout());
		setOpaque(false);
		textPane = new ExtendedTextPane();
		textPane.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		JScrollPane scroll = new JScrollPane(textPane);
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
		this.fontFamily = fontFamily;
		this.fontSize = fontsizeInPoint;
		// Needs fontFamily and fontSize already set, because the rule is built from them.
		applyBodyFont();
		// Must follow the font fields, since the size box preselects fontSize.
		createToolBar();
		htmlFileUtils = new HtmlFileUtils(this);
		new OStatusManager(this);
	}

	public static Hashtable<String, JComponent> getHtTools() {
		return htTools;
	}

	private void createToolBar() {
		toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		toolBar.setOpaque(false);
		addTool("BL", "B", new StyledEditorKit.BoldAction());
		addTool("IT", "I", new StyledEditorKit.ItalicAction());
		addTool("UD", "U", new StyledEditorKit.UnderlineAction());
		addTool("SK", "S", new StrikeThroughAction());
		addTool("AL", "\u2190", new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT));
		addTool("AC", "\u2194", new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER));
		addTool("AR", "\u2192", new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT));
		// COMPLEX is the only mode. A null mode builds just the seven style and alignment buttons,
		// leaving fontSizeBox and colorChooser null.
		if (mode == EditorMode.COMPLEX) {
			fontSizeBox = new JComboBox<String>(FONT_SIZES);
			fontSizeBox.setFocusable(false);
			fontSizeBox.setSelectedItem(String.valueOf(fontSize));
			fontSizeBox.addActionListener(new SetFontSizeAction(this, "SETFONTSIZE"));
			toolBar.add(fontSizeBox);
			colorChooser = new OColorChooser(this);
			addColorTool("fontcolor", "A", Color.RED);
			addColorTool("fontbgcolor", "A", Color.YELLOW);
			JButton image = new JButtonNoFocus("\u56fe");
			image.addActionListener(e -> insertImage());
			toolBar.add(image);
		}
	}

	private void addTool(String key, String text, Action action) {
		JButton button = new JButtonNoFocus(action);
		button.setText(text);
		if ("BL".equals(key)) {
			button.setFont(button.getFont().deriveFont(Font.BOLD));
		} else if ("IT".equals(key)) {
			button.setFont(button.getFont().deriveFont(Font.ITALIC));
		}
		// The table is static, so a second panel's buttons replace the first panel's under the
		// same keys.
		htTools.put(key, button);
		toolBar.add(button);
	}

	/** 文字颜色或背景色：弹出颜色板，选中的颜色由 OColorChooser 应用到所选文字 */
	private void addColorTool(String command, String text, Color mark) {
		final JButton button = new JButtonNoFocus(text);
		button.setForeground(mark);
		button.setActionCommand(command);
		// Each click builds a fresh popup around the chooser's first panel. The chooser gets the
		// click event, whose command is fontcolor or fontbgcolor, before the popup shows.
		button.addActionListener(e -> {
			JPopupMenu popup = new JPopupMenu();
			popup.add(colorChooser.getChooserPanels()[0]);
			colorChooser.setActionEvent(e);
			colorChooser.setParent(popup);
			popup.show(button, 0, button.getHeight());
		});
		toolBar.add(button);
	}

	private void insertImage() {
		ImageFileChooser chooser = new ImageFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		// HtmlFileUtils copies each "file://" image into the .htmlx when it is saved.
		String path = chooser.getSelectedFile().getAbsolutePath().replace('\\', '/');
		String src = "file://" + (path.startsWith("/") ? "" : "/") + path;
		try {
			// The casts expect an HTMLDocument and an ExtendedHTMLEditorKit. Any failure,
			// including a failed cast, is logged and nothing is inserted.
			HTMLDocument doc = (HTMLDocument) textPane.getDocument();
			((ExtendedHTMLEditorKit) textPane.getEditorKit()).insertHTML(doc, textPane.getCaretPosition(),
					"<img src=\"" + src + "\">", 0, 0, HTML.Tag.IMG);
		} catch (Exception ex) {
			logger.error("insert image failed: " + path, ex);
		}
	}

	/** 删除线（Swing 的样式动作没有现成的删除线） */
	private static class StrikeThroughAction extends StyledEditorKit.StyledTextAction {

		StrikeThroughAction() {
			super("font-strike");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			javax.swing.JEditorPane editor = getEditor(e);
			if (editor != null) {
				AttributeSet attr = getStyledEditorKit(editor).getInputAttributes();
				javax.swing.text.SimpleAttributeSet sas = new javax.swing.text.SimpleAttributeSet();
				// Toggles against the input attributes at the caret, so struck text becomes
				// unstruck and plain text becomes struck.
				StyleConstants.setStrikeThrough(sas, !StyleConstants.isStrikeThrough(attr));
				// false merges the attribute in, so bold, colour and the rest stay as they are.
				setCharacterAttributes(editor, sas, false);
			}
		}
	}

	public JPanel getToolBar(boolean includeToolBar) {
		return toolBar;
	}

	public ExtendedTextPane getTextPane() {
		return textPane;
	}

	public Caret getCaret() {
		return textPane.getCaret();
	}

	public void addDocumentListener(DocumentListener l) {
		textPane.getDocument().addDocumentListener(l);
	}

	/** 设置整篇HTML文本，文档对象不变（监听器保留） */
	public void setDocumentText(String text) {
		// a stored page names its charset in a meta tag: the parser would stop there and leave the document empty
		textPane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		textPane.setText(text);
		// Moves the caret to the start so the top of the new text is shown.
		textPane.setCaretPosition(0);
	}

	public String getDocumentText() {
		return textPane.getText();
	}

	public String createHtmlxFile() {
		return htmlFileUtils.createHtmlxFile(getDocumentText());
	}

	public int getCaretPosition() {
		return getTextPane().getCaretPosition();
	}

	/** Plain text of the document from offset, len characters long. */
	public String getText(int offset, int len) throws javax.swing.text.BadLocationException {
		return getTextPane().getText(offset, len);
	}

	/** Shows the text of a file read in the given encoding. */
	public void loadDocument(java.io.File file, String encoding) throws java.io.IOException {
		// Reads the whole file into memory. An unknown encoding name fails as
		// UnsupportedEncodingException, which is an IOException, so it reaches the caller.
		setDocumentText(new String(java.nio.file.Files.readAllBytes(file.toPath()), encoding));
	}

	public String loadHtmlxFile(String path) {
		return htmlFileUtils.loadFile(path);
	}

	public void deleteTempFile() {
		htmlFileUtils.deleteTempFile();
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
		applyBodyFont();
	}

	public void setFontsizeInPixel(int size) {
		this.fontSize = size;
		// The unit stays "px" for all later changes, including setFontFamily.
		this.fontSizeUnit = "px";
		applyBodyFont();
	}

	private void applyBodyFont() {
		HTMLDocument doc = (HTMLDocument) textPane.getDocument();
		// Adds one more body rule on each call, and the newest one wins. For example, "SimSun" at
		// 14pt gives body { font-family: 'SimSun'; font-size: 14pt; }, and a null family falls
		// back to Dialog.
		doc.getStyleSheet().addRule("body { font-family: '" + (fontFamily == null ? "Dialog" : fontFamily)
				+ "'; font-size: " + fontSize + fontSizeUnit + "; }");
	}

	/** 字号框当前的字号 */
	public String getFontSize() {
		// Without the box, as in a non-COMPLEX panel, this returns the bare field. After
		// setFontsizeInPixel(16) that is "16", with no unit.
		return fontSizeBox == null ? String.valueOf(fontSize) : (String) fontSizeBox.getSelectedItem();
	}

	public void setCaretPosition(int position) {
		// Clamped to the document, so -3 becomes 0 and 500 in a 120-character document becomes
		// 120, avoiding IllegalArgumentException.
		textPane.setCaretPosition(Math.max(0, Math.min(position, textPane.getDocument().getLength())));
	}

	public void requestEditorFocus() {
		textPane.requestFocusInWindow();
	}

	/** 光标处文字改变时工具条跟着改变，期间不把工具条的改变应用到文字 */
	public void updateControlsStatus(boolean status) {
		this.updateControlsStatus = status;
	}

	public boolean isUpdateControlsStatus() {
		return updateControlsStatus;
	}
}
