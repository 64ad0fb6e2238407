/*
 * Static helpers for the IS editor views. They read sizes, colours, fonts, images and strings from
 * the shared UIAdapterUtil instance and turn bracketed size expressions into integers. They also
 * pick an unstructured editor class for a file-type word, build sized toolbar buttons and a bottom
 * tip panel, and paint wrapped text with highlighted keywords into a Graphics2D. No method keeps
 * state between calls; the only shared field is the cached adapter, so the helpers can be called
 * in any order.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.StringCaculate;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LayoutUtil {
	/**
	 * Resolved once when the class is initialised; getAdapterSize, createCtrlButton and
	 * createDeleteBottomPanel call UIAdapterUtil.getInstance() again instead of using it.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public static int getSpace() {
		return adapter.getGlobalBaseSize("SPACING");
	}

    public static int getCompHeight() {
		return adapter.getGlobalBaseSize("COMP_HEIGHT");
	}

    /**
     * The IS dialog sizes and the connect width come from the local size table; the other sizes in
     * this group come from the global one.
     */
    public static int getISDialogWidth(){
    	return adapter.getLocalBaseSize("DIALOG_IS_WIDTH");
    }

    public static int getISDialogHeight(){
    	return adapter.getLocalBaseSize("DIALOG_IS_HEIGHT");
    }

    public static int getNormalDialogWidth(){
    	return adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
    }

    public static int getNormalDialogHeight(){
    	return adapter.getGlobalBaseSize("DIALOG_SIMPLE_OTHER_HEIGHT");
    }

    public static int getMediumDialogWidth(){
        return adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH");
    }

    public static int getMediumDialogHeight(){
        return adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT");
    }

    public static int getConnectWidth(){
    	return adapter.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH");
    }

    /**
     * 使用[xxxx]表示UIAdapterUtil中的基本参数.(本程序中)
     * 如DIALOG_SIMPLE_WIDTH 需要写成[DIALOG_SIMPLE_WIDTH]
     */
    public static int getAdapterSize(String param){
    	param = param.trim();
    	// Each token is a bracketed run of word characters. The brackets are stripped, and the
    	// name is looked up in the local size table and, if that returns null, in the global one.
    	// The number then replaces the token: "[SPACING]*2" with a SPACING of 8 becomes "8*2"
    	// before StringCaculate.parse, whose result is cut to an int by intValue.
    	Pattern pattern = Pattern.compile("\\[\\w+\\]");
    	Matcher matcher = pattern.matcher(param);
    	// The matcher scans the text as it was before the loop, so rewriting param inside the loop
    	// does not disturb the search; replace swaps every copy of a token at once, and a repeated
    	// token found later has nothing left to replace.
    	while(matcher.find()){
    		String matchStr = matcher.group();
    		String adapterStr = matchStr.substring(1,matchStr.length()-1);
    		Integer val = UIAdapterUtil.getInstance().getLocalBaseSize(adapterStr);
    		if(val == null) val = UIAdapterUtil.getInstance().getGlobalBaseSize(adapterStr);
    		param = param.replace(matchStr,String.valueOf(val));
    		param = getPlainParam(param);
    	}
    	StringCaculate caculate = new StringCaculate();
    	return caculate.parse(param).intValue();
    }

    public static String getPlainParam(String param){
    	// String.replace matches literally, so this removes only a backslash followed by a
    	// bracket; a bare [ or ] stays in place.
    	param = param.replace("\\[","");
    	param = param.replace("\\]","");
    	return param;
    }

    /**
     * Every editor starts in the LOADING state. Video and audio share MediaEditor; "is" and any
     * other word return null, and a null fileType throws NullPointerException from equals.
     */
    public static CommonEditor createUnstrucToolByFileType(String fileType){
    	CommonEditor unstructuredEditor = null;
    	EditorPane.EditorState editorState = EditorPane.EditorState.LOADING;
    	if(fileType.equals("html")){
    		unstructuredEditor = new HtmlEditor(editorState);
    	}else if(fileType.equals("word")){
    		unstructuredEditor = new OfficeWordEditor(editorState);
    	}else if(fileType.equals("ppt")){
    		unstructuredEditor = new OfficePptEditor(editorState);
    	}else if(fileType.equals("excel")){
    		unstructuredEditor = new OfficeExcelEditor(editorState);
    	}else if(fileType.equals("image")){
    		unstructuredEditor = new ImageEditor(editorState);
    	}else if(fileType.equals("pdf")){
    		unstructuredEditor = new PdfEditor(editorState);
    	}else if(fileType.equals("video")){
    		unstructuredEditor = new MediaEditor(editorState);
    	}else if(fileType.equals("audio")){
    		unstructuredEditor = new MediaEditor(editorState);
    	}else if(fileType.equals("compress")){
    		unstructuredEditor = new CompressionEditor(editorState);
    	}else if(fileType.equals("is")){
    	}
		return unstructuredEditor;
    }

    public static String getSpecialCharBeforeString(){
    	String ret = ",.?:;>)，。？：；》）、";
    	return ret;
    }

    public static OToolBarButton createCtrlButton(String text,Image[] images,String actionCommand){
    	UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
		OToolBarButton button = new OToolBarButton();
		button.setText(text);
		button.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		button.setActionCommand(actionCommand);
		button.setButtonIcons(images);
		// images[0] must exist because its width is part of the button width. The width is the
		// text width in DESCRIPTION_FONT plus two SPACING gaps plus the icon width, e.g. 40 + 2*8
		// + 16 = 72; preferred and minimum size are both set, so a layout cannot shrink the button
		// below that.
		ImageIcon icon = new ImageIcon(images[0]);
		button.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		int h = adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
		int w= adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), text)
				+adapterUtil.getGlobalBaseSize("SPACING")*2
				+icon.getIconWidth();
		Dimension size = new Dimension(w, h);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		return button;
   }

   public static OToolBarButton createToolBarButton(String text,String actionCommand,Image[] icons,ActionListener controller){
	   OToolBarButton button = new OToolBarButton();
	   button.setText(text);
	   button.setActionCommand(actionCommand);
	   button.setButtonIcons(icons);
	   button.addActionListener(controller);
	   // Same width rule as createCtrlButton, but the height is COMP_HEIGHT and only the preferred
	   // size is set; Image.getWidth(null) gives -1 while the width is not yet known.
	   int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"),text)
				+adapter.getGlobalBaseSize("SPACING")*2
				+icons[0].getWidth(null);
	   button.setPreferredSize(new Dimension(buttonW, getCompHeight()));
	   return button;
   }

	public static OToolBarButton createToolBarButtonByName(String name, ActionListener controller) {
		// Each known name sets the localized label, the action command and an enabled/disabled
		// image pair. An unrecognised name leaves all three null, so createToolBarButton throws a
		// NullPointerException at the latest when it reads icons[0].
		String text = null;
		String actionCommand = null;
		Image []icons = null;
		if(name.equals("save")){
			text = adapter.getLocalString("Pips_Operation_Save");
			actionCommand = "NEW_SAVE";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/save_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/save_disabled.png")
		   };
		}else if(name.equals("saveas")){
			text = adapter.getLocalString("Pips_Operation_Saveas");
			actionCommand = "SAVE_AS";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/saveas_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/saveas_disabled.png")
		   };
		}else if(name.equals("delete")){
			text = adapter.getLocalString("Pips_Operation_Delete");
			actionCommand = "delete";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/delete_s_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/delete_s_disabled.png")
		   };
		}else if(name.equals("share")){
			text = adapter.getLocalString("Pips_Operation_Share");
			actionCommand = "SHARE";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/share_s_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/share_s_disabled.png")
		   };
		}else if(name.equals("export")){
			text = adapter.getLocalString("Pips_Operation_Export");
			actionCommand = "EXPORT";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/export_s_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/export_s_disabled.png")
		   };
		}else if(name.equals("more")){
			text = adapter.getLocalString("Pips_Operation_More");
			actionCommand = "MORE";
			icons = new Image[]{
					adapter.getLocalImage("/explorer/toolbar/more_s_enabled.png"),
					adapter.getLocalImage("/explorer/toolbar/more_s_disabled.png")
		   };
		}
		return createToolBarButton(text,actionCommand,icons,controller);
	}

	public static void createDeleteBottomPanel(JPanel panel) {
		// Clearing first means calling this again on the same panel replaces the label and link
		// instead of adding a second pair.
		panel.removeAll();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

		Font font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");
		JLabel label = new JLabel(OISEditorProcessor.getDeleteBottomTip(false));
		label.setFont(font);
		label.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("vip/vip_small.png")));
		OHref href = new OHref(UIAdapterUtil.getInstance().getGlobalString("Global_Button_GoLook"));
		// Clicking the link asks the application manager to run openVipCounter in the OriVip app,
		// passing a single map that holds the abilityId entry.
		href.addActionListener(e -> {
			HashMap<String, Object> param = new HashMap<>();
			param.put("abilityId", "003001001");
			OAppManager.getInstance().execAction("OriVip", "openVipCounter", new Object[] {param}, false);
		});
		href.getHrefModel().setTextFont(font);
		href.getHrefModel().setShowLine(false);

		panel.add(label);
		panel.add(href);
	}

	/**
	 * 给出文本，指定最大行数后，对文本自动折行
	 * @param comp 组件，用于获取字体，只需该组件在font背景中即可（如果涉及到换行或是本身组件大小发生变化也不行）
	 * @param text 文本
	 * @param x 文本开始坐标
	 * @param y 文本开始坐标
	 * @param width
	 * @param rows 文本最大行数
	 * @param keys 需要高亮的文字，为空即没有
	 * @param g2d
	 * @param lightBg 关键字高亮时背景上色标识
	 * @param keyColor 高亮文字颜色，为空即与原来一致
	 * @param keyBgColor 高亮背景颜色，为空即与原来一致
	 */
	public static void paintRowsWithKeyword(JComponent comp,String text, int x, int y, int width, int rows, List<String> keys, Graphics2D g2d, boolean lightBg, Color keyColor, Color keyBgColor) {
		// Nothing is drawn for null or empty text, and g2d is left untouched.
		if(text == null || text.isEmpty()) {
			return;
		}
		Color normalColor = g2d.getColor();
		Font curFont = g2d.getFont();
		int lightFrom = 0;
		// lights[i] marks whether character i belongs to a keyword. Matching ignores case and,
		// since lightFrom stays 0, marks only the first occurrence of each key; overlapping keys
		// both set their characters.
		boolean [] lights = new boolean[text.length()];
		if(keys != null && !keys.isEmpty()) {
			for(String key : keys) {
				int keyIndex = text.toLowerCase().indexOf(key.toLowerCase(), lightFrom);
				if(keyIndex >= 0) {
					for(int i = 0; i< key.length(); i++) {
						lights[keyIndex + i] = true;
					}
				}
			}
		}
		FontMetrics normalFm = comp.getFontMetrics(curFont);
		// Highlighted characters are measured and drawn in the bold form of g2d's current font, so
		// a highlighted run is wider than the same text unhighlighted.
		Font lightFont = curFont.deriveFont(Font.BOLD);
		FontMetrics lightFm = comp.getFontMetrics(curFont.deriveFont(Font.BOLD));
		int lineW = 0;
		List<String> lineStrs = new ArrayList<>();
		List<String> lineLightStrs = new ArrayList<>();
		int cutIndex = 0;
		int row = 0;
		// A line is built from runs of characters sharing one highlight state. A run closes when
		// the next character switches state or the line ends; it goes into lineStrs, and
		// highlighted runs also into lineLightStrs. For "abcdef" with key "cd", lights is
		// F,F,T,T,F,F, giving runs "ab", "cd" (bold) and "ef" drawn side by side.
		for(int i = 0; i< text.length(); i++) {
			boolean lineEnd = false;
			boolean lightChange = (i < text.length() - 1) && (lights[i] ^ lights[i + 1]);
			String str = text.substring(cutIndex, i + 1);
			int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
			int moreW = 0;// "..."宽度
			// When the current run overflows, i steps back one character at a time until the run
			// fits. The character that did not fit opens the next line, because cutIndex becomes
			// i+1 and the for loop resumes there. From the first step back on the last row, room
			// for "..." is reserved.
			while(lineW + strW > width - moreW) {
				i--;
				if(i+ 1 == cutIndex) {//i前移1个后为cutIndex，即本行不够放置下一个文字
					lineEnd = true;
					str = null;
					break;
				}
				moreW = row == rows - 1 ? normalFm.stringWidth("...") : 0;
				str = text.substring(cutIndex, i + 1);
				strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
				if(lineW + strW <= width - moreW) {//减1才能放下
					lineEnd = true;
					break;
				}
			}
			if(!lineEnd && i == text.length() - 1) {//行还有空位，但是文字已完
				lineEnd = true;
			}
			// A run is stored only when str is non-null; when nothing fit, i sits at cutIndex-1,
			// so the next pass starts again at cutIndex on the next row.
			if((lineEnd || (!lineEnd && lightChange)) && str != null) {
				lineStrs.add(str);
				if(lights[i]) {
					lineLightStrs.add(str);
				}
				lineW += strW;
				cutIndex = i+1;
			}
			if(lineEnd) {//行满了
				// The ellipsis appears only on the last allowed row, only when text remains after
				// i, and only when it fits after the drawn runs.
				boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW + moreW <=width;
				int lineX = x;
				int lineY = y;
				// index is the text position of the line's first character, recovered by
				// subtracting the total run length from cutIndex; it then advances run by run.
				int index = cutIndex - String.join("", lineStrs).length();
				for(String lineStr : lineStrs) {
					// A run counts as highlighted only if it was stored as highlighted and its
					// first character is marked, so an identical unhighlighted run on the same
					// line stays plain.
					boolean light = lineLightStrs.contains(lineStr) && lights[index];
					int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
					// 先画背景
					if(light && lightBg) {
						lineLightStrs.remove(lineStr);//只画一次背景
						if(keyBgColor != null) {
							g2d.setColor(keyBgColor);
						}
						// The box starts at the baseline minus the bold ascent and spans the bold
						// font height, covering the glyphs drawn at lineY, which equals y.
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}
					//画文字
					g2d.setFont(light ? lightFont : curFont);
					if(keyColor != null) {
						g2d.setColor(light ? keyColor : normalColor);
					}
					OriPainter.drawString(g2d, lineStr, lineX, lineY);
					g2d.setColor(normalColor);
					lineX += lineStrW;
					index += lineStr.length();
				}
				if(showMore) {
					boolean light = false;
					for(int j = i + 1; j < lights.length; j++) {
						light = lights[j];
						if(light) {//后面有一个字符是要高亮的，则"..."也要高亮
							break;
						}
					}

					int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
					// 先画背景
					if(light && lightBg) {
						if(keyBgColor != null) {
							g2d.setColor(keyBgColor);
						}
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}
					//画文字
					g2d.setFont(light ? lightFont : curFont);
					if(keyColor != null) {
						g2d.setColor(light ? keyColor : normalColor);
					}
					OriPainter.drawString(g2d, "...", lineX, lineY);
					g2d.setColor(normalColor);
				}
				// After drawing, the line buffers reset, y moves down one normal line height and
				// the row counter rises; the check below stops the loop once rows lines are done.
				lineStrs.clear();
				lineLightStrs.clear();
				lineW = 0;
				y += normalFm.getHeight();
				row++;
			}
			if(row == rows) {
				break;
			}
		}
		// The font is restored here because each run switched it; the colour was already reset
		// after every draw.
		g2d.setFont(curFont);
	}

}
