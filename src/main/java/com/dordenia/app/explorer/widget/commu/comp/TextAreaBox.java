/*
 * Implements a speech-bubble text area that lays out a list of styled text segments into wrapped
 * lines, keeping each piece's font and colour. setValue stores the segments and the wrap width and
 * sets the plain text. calculateSize then splits and wraps the segments into segmentsList, records
 * the tallest font of each line in metricsList, and sizes the component with margins plus room for
 * an arrow. Both lists are rebuilt on every setValue and exposed through getters, next to the
 * TextAreaBoxUI installed in the constructor. Margin and orientation are read only during sizing,
 * so changing them takes effect on the next setValue.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 此类用于实现会话消息气泡框，能够显示一个或多个文字段，还可以设置小箭头的方向
 * 
 */
public class TextAreaBox extends JTextArea {

	protected UIAdapterUtil adapter;
	public static final int ARROW_LEFT = 1;
	public static final int ARROW_RIGHT = 2;
	public static final int ARROW_TOP = 3;;
	public static final int ARROW_BOTTOM = 4;
	public static final int ARROW_NO = 0;
	private int orientation;
	protected List<SegmentView> segments;
	/**
	 * Wrap width for the text; it stays -1 until setValue supplies one.
	 */
	protected int showTextWidth;
	/**
	 * list: 每行文本内容<br>
	 * ArrayList: 每行的SegmentView列表<br>
	 * SegmentView: 1个段文字
	 */
	protected ArrayList<ArrayList<SegmentView>> segmentsList;
	protected Insets margin;
	private int space;
	/**
	 * 最大行宽
	 */
	private int maxLineWidth;
	/**
	 * Runs parallel to segmentsList: entry i holds the metrics of the tallest font on line i.
	 */
	private List<FontMetrics> metricsList;
	private Color boxBgColor;
	/**
	 * When false, setValue shows only the first segment's text; when true, it shows all segments
	 * joined together.
	 */
	private boolean repaint;

	public TextAreaBox() {
		this.setOpaque(true);
		adapter = UIAdapterUtil.getInstance();
		margin = new Insets(10, 12, 10, 12);
		showTextWidth = -1;
		segmentsList = new ArrayList<ArrayList<SegmentView>>();
		orientation = ARROW_NO;
		space = adapter.getGlobalBaseSize("SPACING");
		metricsList = new ArrayList<FontMetrics>();
		boxBgColor = Color.WHITE;
		repaint = true;

		TextAreaBoxUI compUI = new TextAreaBoxUI(this);
		this.setUI(compUI);
	}

	/**
	 * @param segments
	 * @param showTextWidth
	 *            文本显示的控制宽度
	 */
	public void setValue(List<SegmentView> segments, int showTextWidth) {
		this.segments = segments;
		this.showTextWidth = showTextWidth;
		SegmentView view = segments.get(0);
		if (!repaint) {// 使用默认的UI实现组件内容文本绘制功能
			this.setText(view.getString());
		} else {// 使用自定义UI实现组件内容文本绘制功能
			setText(getSegmentsShow(segments));
		}
		this.setFont(view.getFont());
		this.setForeground(view.getColor());
		this.setEditable(false);
		this.setLineWrap(true);
		calculateSize();
		this.setCaretPosition(0);
		this.requestFocus();
	}

	private String getSegmentsShow(List<SegmentView> segments) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < segments.size(); i++) {
			str.append(segments.get(i).getString());
		}
		return str.toString();
	}

	/**
	 * Returns how many leading characters to keep on the line, or the whole length when the text
	 * fits. Otherwise it grows a prefix until its width reaches the limit and returns that
	 * character's index: with 10 px characters and width 25, "abcd" stops at "abc" (30 px) and
	 * returns 2, keeping "ab".
	 */
	public int getWrapIndex(String sText, int width, FontMetrics fmt) {
		int needWidth = fmt.stringWidth(sText);
		if (needWidth <= width) {
			return sText.length();
		}
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = sText.toCharArray();
		int index = -1;
		for (int i = 0; i < chs.length; i++) {
			apps.append(chs[i]);
			if (fmt.stringWidth(apps.toString()) >= width) {
				index = i;
				break;
			}
		}
		return index != -1 ? index : sText.length();
	}

	private void calculateSize() {

		segmentsList.clear();
		metricsList.clear();
		int lastWidth = 0;// 针对最后一行(多行)
		maxLineWidth = 0;
		/**
		 * 针对每个文字段(SegmentView)
		 */
		for (int x = 0; x < segments.size(); x++) {
			SegmentView segmentView = segments.get(x);
			FontMetrics fontMetrics = this.getFontMetrics(segmentView.getFont());
			// The limit of -1 keeps trailing empty pieces, so "a\n" gives two pieces and a
			// trailing newline still yields an empty line.
			String[] splitText = segments.get(x).getString().split("\n", -1);

			for (int y = 0; y < splitText.length; y++) {

				String subText = splitText[y];
				// The first piece of each segment after the very first continues the previous line
				// in the width left over. For example, width 100 after a 30 px line leaves 70, so
				// a 20 px piece joins that line and lastWidth becomes 50.
				if (y == 0 && !segmentsList.isEmpty()) {// 每个段文字的内容的第一个预折取，进行上一行剩余的宽度进行处理
					int width = showTextWidth - lastWidth;
					int index = getWrapIndex(subText, width, fontMetrics);
					if (index == subText.length()) {// 不需要换行
						SegmentView segment = new SegmentView(subText, segmentView.getFont(), segmentView.getColor());
						segmentsList.get(segmentsList.size() - 1).add(segment);
						lastWidth += fontMetrics.stringWidth(subText);
						maxLineWidth = (lastWidth > maxLineWidth) ? lastWidth : maxLineWidth;
						continue;
					} else {// 需要换行
						String subStr = subText.substring(0, index);
						SegmentView segment = new SegmentView(subStr, segmentView.getFont(), segmentView.getColor());
						segmentsList.get(segmentsList.size() - 1).add(segment);
						// A split line counts as filling the whole wrap width.
						maxLineWidth = showTextWidth;
						subText = subText.substring(index);// 注意: 后续的折行使用剩余部分
					}
				}

				// An empty piece, such as the one between two consecutive newlines, still takes a
				// line holding one empty segment.
				if (StringUtils.isEmpty(subText)) {
					ArrayList<SegmentView> list = new ArrayList<SegmentView>();
					list.add(new SegmentView("", segmentView.getFont(), segmentView.getColor()));
					segmentsList.add(list);
					lastWidth = 0;
				} else {
					List<String> wrapList = OPaintTool.wrapTextForWidth(subText, showTextWidth, fontMetrics);
					for (int z = 0; z < wrapList.size(); z++) {
						ArrayList<SegmentView> list = new ArrayList<SegmentView>();
						list.add(new SegmentView(wrapList.get(z), segmentView.getFont(), segmentView.getColor()));
						segmentsList.add(list);
						int lineWidth = fontMetrics.stringWidth(wrapList.get(z));
						maxLineWidth = (lineWidth > maxLineWidth) ? lineWidth : maxLineWidth;
						if (y == splitText.length - 1 && z == (wrapList.size() - 1)) {
							lastWidth = lineWidth;// 由于循环只能将最后1行的记录最末行宽
						}
					}
				}

			}
		}
		// Each line's height is that of the tallest font among its segments, and the total height
		// sums these over all lines.
		int w = maxLineWidth;// 最大宽度
		int h = 0;// 高度
		for (List<SegmentView> segments : segmentsList) {
			FontMetrics lineMetrics = null;
			for (SegmentView view : segments) {
				FontMetrics metrics = this.getFontMetrics(view.getFont());
				if (lineMetrics == null) {
					lineMetrics = metrics;
				} else {
					lineMetrics = (metrics.getHeight() > lineMetrics.getHeight()) ? metrics : lineMetrics;
				}
			}
			metricsList.add(lineMetrics);
			h += lineMetrics.getHeight();

		}
		// With the default 10/12 insets, a 100 px widest line and two 16 px lines give 124x52. The
		// spacing is then added to the width for a left or right arrow, or to the height for a top
		// or bottom one.
		w += (margin.left + margin.right);
		w = (orientation == ARROW_LEFT || orientation == ARROW_RIGHT) ? (w + space) : w;
		h += (margin.top + margin.bottom);
		h = (orientation == ARROW_TOP || orientation == ARROW_BOTTOM) ? (h + space) : h;
		this.setSize(w, h);
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	public Insets getMargin() {
		return margin;
	}

	@Override
	public void setMargin(Insets margin) {
		this.margin = margin;
	}

	public Color getBoxBgColor() {
		return boxBgColor;
	}

	public void setBoxBgColor(Color boxBgColor) {
		this.boxBgColor = boxBgColor;
	}

	public boolean isRepaint() {
		return repaint;
	}

	public void setRepaint(boolean repaint) {
		this.repaint = repaint;
	}

	public int getSpace() {
		return space;
	}

	public List<SegmentView> getSegments() {
		return segments;
	}

	public ArrayList<ArrayList<SegmentView>> getSegmentsList() {
		return segmentsList;
	}

	public List<FontMetrics> getMetricsList() {
		return metricsList;
	}

}
