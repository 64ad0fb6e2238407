/*
 * Static helpers for the information-formula editor's UI. They read sizes by key from the shared
 * UIAdapterUtil, build toolbar buttons and menu items with preset icons, text and colors, pick an
 * editor by file type, and fill a bottom panel with a VIP tip. They also paint text wrapped into
 * rows with bold keyword highlighting. The class keeps no state beyond the cached adapter, so its
 * methods can be called in any order. getAdapterSize resolves [KEY] tokens before handing the
 * expression to StringCaculate, and paintRowsWithKeyword draws directly onto a caller-supplied
 * Graphics2D.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlQuillEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.StringCaculate;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LayoutUtil
{
	/**
	 * Adapter fetched once when the class loads; the size getters, createToolBarButtonByName and
	 * createMenuItem read from it, while other methods call UIAdapterUtil.getInstance() again.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 组件间距
	 * 
	 * @return
	 */
	public static int getSpace()
	{
		return adapter.getGlobalBaseSize("SPACING");
	}

	/**
	 * 组件高度
	 * 
	 * @return
	 */
	public static int getCompHeight()
	{
		return adapter.getGlobalBaseSize("COMP_HEIGHT");
	}

	/**
	 * 信息公式弹出框宽
	 * 
	 * @return
	 */
	public static int getISDialogWidth()
	{
		// The formula dialog sizes and the connect width come from the local size table; the
		// simple and medium dialog sizes come from the global one.
		return adapter.getLocalBaseSize("DIALOG_IS_WIDTH");
	}

	/**
	 * 信息公式弹出框高
	 * 
	 * @return
	 */
	public static int getISDialogHeight()
	{
		return adapter.getLocalBaseSize("DIALOG_IS_HEIGHT");
	}

	/**
	 * 一般的显示框的宽
	 * 
	 * @return
	 */
	public static int getNormalDialogWidth()
	{
		return adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
	}

	/**
	 * 一般的显示框的高
	 * 
	 * @return
	 */
	public static int getNormalDialogHeight()
	{
		return adapter.getGlobalBaseSize("DIALOG_SIMPLE_OTHER_HEIGHT");
	}

	/**
	 * 中等显示框的宽
	 * 
	 * @return
	 */
	public static int getMediumDialogWidth()
	{
		return adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH");
	}

	/**
	 * 中等显示框的高
	 * 
	 * @return
	 */
	public static int getMediumDialogHeight()
	{
		return adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT");
	}

	public static int getConnectWidth()
	{
		return adapter.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH");
	}

	/**
	 * 将表达式中的[键名]替换为适配尺寸后计算结果
	 * 
	 * @param param
	 * @return
	 */
	public static int getAdapterSize(String param)
	{
		param = param.trim();

		String adapterStr;
		String matchStr;
		// Matches bracketed word tokens such as [SPACING]; the matcher keeps scanning the original
		// trimmed text, not the rewritten param, so later tokens are still found after earlier
		// replacements.
		String regEx = "\\[\\w+\\]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(param);
		while(matcher.find())
		{
			matchStr = matcher.group();
			adapterStr = matchStr.substring(1, (matchStr.length() - 1));

			// The local table wins; the global table is asked only when the local lookup returns
			// null.
			Integer val = UIAdapterUtil.getInstance().getLocalBaseSize(adapterStr);
			if(val == null)
			{
				val = UIAdapterUtil.getInstance().getGlobalBaseSize(adapterStr);
			}

			// replace swaps every occurrence, so a repeated token is resolved on its first match
			// and its later matches change nothing; with SPACING at 10, "[SPACING]*2" becomes
			// "10*2".
			param = param.replace(matchStr, String.valueOf(val));
			param = getPlainParam(param);
		}

		StringCaculate caculate = new StringCaculate();
		// The fully substituted text is parsed by StringCaculate, and the intValue of its result
		// is returned.
		return caculate.parse(param).intValue();
	}

	public static String getPlainParam(String param)
	{
		// String.replace takes a literal, not a regex, so these remove only the two-character
		// sequences backslash-[ and backslash-]; a bare bracket is left in place.
		param = param.replace("\\[", "");
		param = param.replace("\\]", "");

		return param;
	}
	
	/**
	 * 根据信息公式内容元素类型生成对应的信息编辑工具
	 * 
	 * @param fileType
	 * @return
	 */
	public static CommonEditor createUnstrucToolByFileType(String fileType)
	{
		CommonEditor unstructuredEditor = null;
		// Every editor built here starts in the LOADING state.
		EditorPane.EditorState editorState = EditorPane.EditorState.LOADING;

		// fileType must be non-null because equals is called on it; "is" and any unmatched type
		// return null, so callers must handle a null editor.
		if (fileType.equals("html"))
		{// HTML
			unstructuredEditor = new HtmlQuillEditor(editorState);
		}
		else if (fileType.equals("word"))
		{// WORD文档
			unstructuredEditor = new OfficeWordEditor(editorState);
		}
		else if (fileType.equals("ppt"))
		{// PPT文档
			unstructuredEditor = new OfficePptEditor(editorState);
		}
		else if (fileType.equals("excel"))
		{// EXCEL表格
			unstructuredEditor = new OfficeExcelEditor(editorState);
		}
		else if (fileType.equals("image"))
		{// 图片
			unstructuredEditor = new ImageEditor(editorState);
		}
		else if (fileType.equals("pdf"))
		{// PDF文档
			unstructuredEditor = new PdfEditor(editorState);
		}else if (fileType.equals("video"))
		{// 视频
			unstructuredEditor = new MediaEditor(editorState);
		}else if (fileType.equals("audio"))
		{// 音频
			// Video and audio both map to MediaEditor.
			unstructuredEditor = new MediaEditor(editorState);
		}
		else if (fileType.equals("compress"))
		{// 压缩文件
			unstructuredEditor = new CompressionEditor(editorState);
		}
		else if (fileType.equals("is"))
		{// 信息主体
		}
		return unstructuredEditor;
	}
	
	public static String getSpecialCharBeforeString()
	{
		// A fixed set of ASCII and full-width closing punctuation, including the ideographic
		// comma, returned as one string.
		return ",.?:;>)，。？：；》）、";
	}
	
	/**
	 * 创建功能区按钮
	 * 
	 * @param text 按钮的文字
	 * @param images 图片
	 *        images[0]:正常的图片
	 *        images[1]:按下去的图片
	 * @param actionCommand 控制器中要识别的actionCommand
	 * @return
	 */
	public static OToolBarButton createCtrlButton(String text, Image[] images, String actionCommand)
	{
		UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

		// Unlike createToolBarButton, no ActionListener is attached here, so the caller must add
		// one before the actionCommand reaches any controller.
		OToolBarButton button = new OToolBarButton();
		button.setText(text);
		button.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		button.setActionCommand(actionCommand);
		button.setButtonIcons(images);
		button.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));

		return button;
	}

	/**
	 * 创建创建工具栏按钮
	 * 
	 * @param text 按钮的文字
	 * @param actionCommand 控制器中要识别的actionCommand
	 * @param icons 图标（分别为正常状态，禁用状态下的图标）
	 * @param controller 控制器
	 * @return
	 */
	public static OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons, ActionListener controller)
	{
		OToolBarButton button = new OToolBarButton();
		// The controller is registered directly, so one listener can serve many buttons and tell
		// them apart by actionCommand.
		button.setButtonIcons(icons);
		button.setText(text);
		button.setActionCommand(actionCommand);
		button.addActionListener(controller);
		
		return button;
	}

	/**
	 * 创建工具栏按钮类
	 * 
	 * @param name 按钮名称
	 * @param controller 控制器
	 * @return
	 */
	public static OToolBarButton createToolBarButtonByName(String name, ActionListener controller)
	{
		String text = null;
		String actionCommand = null;
		Image[] icons = null;

		// name must be non-null; an unknown name leaves text, command and icons null and still
		// builds a button from them.
		if (name.equals("save"))
		{
			text = adapter.getLocalString("Pips_Operation_Save");
			actionCommand = "NEW_SAVE";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/save_enabled.png"), adapter.getLocalImage("/explorer/toolbar/save_disabled.png") };
		}
		else if (name.equals("download"))
		{
			text = adapter.getLocalString("Pips_Operation_Download");
			// download sends the same NEW_SAVE command as save, so a controller cannot tell the
			// two apart by command; it also shares the save disabled icon.
			actionCommand = "NEW_SAVE";
			icons = new Image[] { adapter.getLocalImage("/isEditor/content/commu/download.png"), adapter.getLocalImage("/explorer/toolbar/save_disabled.png") };
			
		}
		else if (name.equals("saveas"))
		{
			text = adapter.getLocalString("Pips_Operation_Saveas");
			actionCommand = "SAVE_AS";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/saveas_enabled.png"), adapter.getLocalImage("/explorer/toolbar/saveas_disabled.png") };
		}
		else if (name.equals("delete"))
		{
			text = adapter.getLocalString("Pips_Operation_Delete");
			actionCommand = "delete";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/delete_s_enabled.png"), adapter.getLocalImage("/explorer/toolbar/delete_s_disabled.png") };
		}
		else if (name.equals("share"))
		{
			text = adapter.getLocalString("Pips_Operation_Share");
			actionCommand = "SHARE";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/share_s_enabled.png"), adapter.getLocalImage("/explorer/toolbar/share_s_disabled.png") };

		}
		else if (name.equals("export"))
		{
			text = adapter.getLocalString("Pips_Operation_Export");
			actionCommand = "EXPORT";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/export_s_enabled.png"), adapter.getLocalImage("/explorer/toolbar/export_s_disabled.png") };
		}
		else if (name.equals("more"))
		{
			text = adapter.getLocalString("Pips_Operation_More");
			actionCommand = "MORE";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/more_enabled.png"), adapter.getLocalImage("/explorer/toolbar/more_disabled.png") };
		}
		else if (name.equals("commu"))
		{
			text = adapter.getLocalString("Pips_Operation_Commu");
			actionCommand = "COMMU";
			icons = new Image[] { adapter.getLocalImage("/explorer/toolbar/commu_enabled.png"), adapter.getLocalImage("/explorer/toolbar/commu_disabled.png") };
		}

		return LayoutUtil.createToolBarButton(text, actionCommand, icons, controller);
	}

	/**
	 * 创建菜单选项类
	 * 
	 * @param text 显示文字
	 * @param actionCommand 行为命令键
	 * @param icon 图标
	 * @param iconHover 图标
	 * @return
	 */
	public static OMenuItem createMenuItem(String text, String actionCommand, Image icon, Image iconHover)
	{
		OMenuItem menuItem = new OMenuItem(text);
		menuItem.setActionCommand(actionCommand);
		// The model casts that follow assume the item's model is an OMenuItemModel; hover,
		// selected and pressed backgrounds all share DEEP_BLUE, and pressed text is BLACK.
		menuItem.setIcon(new ImageIcon(icon));
		((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(iconHover));

		((OMenuItemModel) menuItem.getModel()).setBgHoverColor(adapter.getGlobalColor("DEEP_BLUE"));
		((OMenuItemModel) menuItem.getModel()).setBgSelectedColor(adapter.getGlobalColor("DEEP_BLUE"));
		((OMenuItemModel) menuItem.getModel()).setBgPressedColor(adapter.getGlobalColor("DEEP_BLUE"));
		((OMenuItemModel) menuItem.getModel()).setTxtPressedColor(adapter.getGlobalColor("BLACK"));

		return menuItem;
	}

	/**
	 * 生成信息公式底部删除区域
	 * 
	 * @param panel 底部带删除的panel
	 */
	public static void createDeleteBottomPanel(JPanel panel)
	{
		// The tip comes from OISEditorProcessor with false as its flag, and the rights id is fixed
		// here, whereas createBottomPanel takes both from the caller.
		String tip = OISEditorProcessor.getDeleteBottomTip(false);
		String abilityId = "003001001";

		// Children are removed first so that repeated calls rebuild the panel rather than append
		// to it; no revalidate or repaint is issued here.
		panel.removeAll();
		// Left-aligned flow with a 10 px horizontal gap and no vertical gap.
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

		Font font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");

		JLabel label = new JLabel(tip);
		label.setFont(font);
		label.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("vip/vip_small.png")));

		OHref href = new OHref(UIAdapterUtil.getInstance().getGlobalString("Global_Button_GoLook"));
		// Unlike createBottomPanel, this link opens the rights view without closing any frame.
		href.addActionListener(e->{
			ExplorerVipUtils.lookVipRights(abilityId);
		});
		href.getHrefModel().setTextFont(font);
		href.getHrefModel().setShowLine(false);

		panel.add(label);
		panel.add(href);
	}

	/**
	 * 生成信息公式底部vip提示区域
	 * 
	 * @param tip 提示文字
	 * @param panel 底部的panel
	 * @param abilityId 查看的权益id
	 */
	public static void createBottomPanel(String tip, JPanel panel, String abilityId)
	{
		panel.removeAll();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

		Font font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");

		JLabel label = new JLabel(tip);
		label.setFont(font);
		label.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("vip/vip_small.png")));

		OHref href = new OHref(UIAdapterUtil.getInstance().getGlobalString("Global_Button_GoLook"));
		// vip提示
		href.addActionListener(e->{
			// The frame is looked up at click time, so it reflects where the panel sits then; if
			// one is found it is closed before the rights view opens.
			OBaseFrame parentFrame = OISEditorTool.getParentFrame(panel);

			if (parentFrame != null)
			{
				parentFrame.close();
			}

			ExplorerVipUtils.lookVipRights(abilityId);
		});
		href.getHrefModel().setTextFont(font);
		href.getHrefModel().setShowLine(false);

		panel.add(label);
		panel.add(href);
	}
	
	/**
	 * 带关键字的换行,关键字高亮显示
	 *
	 * @param text
	 * @param x
	 * @param y
	 * @param width
	 * @param rows  显示的行数
	 * @param keys  高亮显示的关键字                                    
	 * 例1：表格(科大讯飞语音输入通道)-单元-格子-子单元-格子          关键字1：语音         高亮成功
	 * 例2：步骤=>步骤                                              关键字2：步骤         高亮成功
	 * 例3：数据准确、适用  只展示到三行，并展示省略号                                             关键字3：适用      高亮成功
	 * @param g2d
	 * @param lightBg 关键字高亮显示时是否标记关键字背景
	 */
	public static void paintRowsWithKeyword(JComponent comp, String text, int x, int y, int width, int rows, List<String> keys, Graphics2D g2d, boolean lightBg, Color keyColor,Color keyBgColor){
		if(text == null || text.isEmpty()){
			return;
		}

		// The caller's color is put back after every drawn piece and the font at the end.
		Color normalColor = g2d.getColor();
		Font curFont = g2d.getFont();

		int lightFrom = 0;
		boolean[] lights = new boolean[text.length()];
		if(keys != null && ! keys.isEmpty()){
			int keyIndex;
			for (String key : keys){
				// lightFrom stays 0, so each key marks only its first case-insensitive occurrence;
				// with example 2, 步骤 lights indices 0-1 and the second 步骤 stays plain.
				keyIndex = text.toLowerCase().indexOf(key.toLowerCase(), lightFrom);
				if(keyIndex >= 0){
					for(int i = 0; i < key.length(); i ++){
						lights[keyIndex + i] = true;
					}
				}
			}
		}

		FontMetrics normalFm = comp.getFontMetrics(curFont);
		Font lightFont = curFont.deriveFont(Font.BOLD);
		// Highlighted runs are measured and drawn in the bold form of the current font, and plain
		// runs in the current font.
		FontMetrics lightFm = comp.getFontMetrics(curFont.deriveFont(Font.BOLD));

		int lineW = 0;
		List<String> lineStrs = new ArrayList<String>();
		List<String> lineLightStrs = new ArrayList<String>();
		// cutIndex is the first char not yet committed; lineW is the width of runs already
		// committed on this line; lineStrs holds those runs, lineLightStrs the highlighted ones,
		// and row counts finished lines.
		int cutIndex = 0;
		int row = 0;
		String str;
		int strW;
		boolean lineEnd;
		boolean lightChange;
		for(int i=0;i<text.length();i++){
			lineEnd = false;
			// A run ends where the highlight state flips between i and i+1, so every committed run
			// is all bold or all plain, and lights[i] picks its font.
			lightChange = i < text.length() - 1 && lights[i] ^ lights[i + 1];

			str = text.substring(cutIndex, i + 1);
			strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

			// 如果当前行加上当前字符加省略号超出宽度
			int moreW = 0;
			// On overflow, i steps back one char at a time, which also moves the outer loop, so it
			// resumes at the first char that did not fit. On the last row the room for "..." is
			// reserved only here. Example: width 100, chars 11 px, "..." 12 px, empty last line:
			// 10 chars give 110, 9 give 99 > 88, 8 give 88, so 8 chars plus "..." fill the line.
			while(lineW + strW > width - moreW){
				i --;
				// No char of the pending run fits, so the line ends with only its committed runs.
				// If the line was empty, nothing is drawn and cutIndex stays put, so the next row
				// retries the same char.
				if(i + 1 == cutIndex){
					lineEnd = true;
					str = null;
					// 如果行首第一个字就超出宽度单独处理
					break;
				}

				moreW = row == rows - 1 ? normalFm.stringWidth("...") : 0;
				str = text.substring(cutIndex, i + 1);
				strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

				if(lineW + strW <= width - moreW){
					lineEnd = true;
					break;
				}
			}

			// 最后一个字的处理
			if(! lineEnd && i == text.length() - 1){
				lineEnd = true;
			}

			// A run is committed at a line end or at a highlight flip; str is null only when no
			// char of the pending run fit.
			if(lineEnd || (! lineEnd && lightChange)){
				if(str != null){
					lineStrs.add(str);
					if(lights[i]){
						lineLightStrs.add(str);
					}

					// 累加行宽
					lineW += strW;
					cutIndex = i + 1;
				}
			}

			if(lineEnd){
				// 判断是否行数已经达到最大并且文字还未输出完毕
				boolean showMore = (row == rows - 1 && i != text.length() -1 && lineW + moreW <= width);

				int lineX = x;
				int lineY = y;
				// This is the text index of the line's first run: cutIndex minus the total length
				// of the line's runs.
				int index = cutIndex - String.join("", lineStrs).length();
				for(String lineStr : lineStrs){
					// Matching by content alone would also light a plain run equal to a
					// highlighted one, like the second 步骤, so lights at the run's start index
					// decides.
					boolean light = lineLightStrs.contains(lineStr) && lights[index];
					int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);

					if(light && lightBg){
						lineLightStrs.remove(lineStr);

						if(keyBgColor != null)
							g2d.setColor(keyBgColor);
						// The box spans the bold font's ascent above baseline y plus its full
						// height; with keyBgColor null it is filled in the caller's color.
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}

					g2d.setFont(light ? lightFont : curFont);
					// With keyColor null, only the bold font marks a keyword.
					if(keyColor != null){
						g2d.setColor(light ? keyColor : normalColor);
					}
					OriPainter.drawString(g2d, lineStr, lineX, lineY);
					g2d.setColor(normalColor);

					lineX += lineStrW;
					index += lineStr.length();
				}

				if(showMore){
					// 后面所有的字中有高亮一律显示高亮
					boolean light = false;
					// The ellipsis is styled as a keyword if any char after i is highlighted, as
					// in example 3, where 适用 falls beyond the third row.
					for(int j=i+1;j<lights.length;j++){
						light = lights[j];
						if(light){
							break;
						}
					}

					int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
					if(light && lightBg){
						if(keyBgColor != null)
							g2d.setColor(keyBgColor);
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}

					g2d.setFont(light ? lightFont : curFont);
					if(keyColor != null){
						g2d.setColor(light ? keyColor : normalColor);
					}
					OriPainter.drawString(g2d, "...", lineX, lineY);
					g2d.setColor(normalColor);
				}

				lineStrs.clear();
				lineLightStrs.clear();
				lineW = 0;
				// Rows advance by the plain font's height even when a line holds bold runs.
				y += normalFm.getHeight();
				row ++;
			}

			// Drawing stops once rows lines are finished, and any remaining text is shown only as
			// the ellipsis.
			if(row == rows){
				break;
			}
		}

		g2d.setFont(curFont);
	}

}
