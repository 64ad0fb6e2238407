/*
 * Builds a receive-detail info card: a panel with a stretched background image on which showData
 * lays out rows read from a message's "data" JSON in a MigLayout grid. The first three rows each
 * pair a letter-spaced key label, a colon and a value of at most two wrapped lines. When
 * unstructured content is present, a one-pixel rule in row 3 is followed by icon-and-text rows.
 * Each showData call removes the previous children and may swap the background, so the card can be
 * refilled for another message. Value text is wrapped by the inner CellTextComponent, which
 * rebuilds its lines whenever setBounds gives it a new width.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.widget.islist.model.IsViewConverter;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.Etype;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.coobird.thumbnailator.Thumbnails;
import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

import sun.swing.SwingUtilities2;

public class ReceiveInfoCardPane extends OImagePanel {
	private UIAdapterUtil adapterUtil;
	/**
	 * Base spacing unit from the global size SPACING; every inset and gap below is a multiple of
	 * it.
	 */
	private int space;
	private Font bigFont;
	private Font smallFont;

	public ReceiveInfoCardPane() {
		// Starts with the single-info background; showData may replace it for each message.
		super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/share/recvdetail_info_bg.png"), DisplayMode.STRETCH);

		this.adapterUtil = UIAdapterUtil.getInstance();

		this.space = this.adapterUtil.getGlobalBaseSize("SPACING");

		this.bigFont = this.adapterUtil.getLocalFont("MSG_FONT_BIG");
		this.smallFont = this.adapterUtil.getLocalFont("MSG_DESC_SMALL");

		setOpaque(false);
	}

	/**
	 * Width of the first entry of getImagePieces, or 0 when the list is null or empty.
	 */
	public int getImageWidth() {
		if ((this.getImagePieces() == null) || (this.getImagePieces().isEmpty())) {
			return 0;
		}
		return this.getImagePieces().get(0).getPiece().getWidth();
	}

	/**
	 * Height counterpart of getImageWidth, with the same 0 fallback.
	 */
	public int getImageHeight() {
		if ((this.getImagePieces() == null) || (this.getImagePieces().isEmpty())) {
			return 0;
		}
		return this.getImagePieces().get(0).getPiece().getHeight();
	}

	/**
	 * Clears the card, then fills rows 0 to 2 with the path, title or group, and size, and adds
	 * rows 3 to 5 only when unstructured content exists; dataType 0 means a single info, any other
	 * value a group.
	 */
	public void showData(TransMessage message) throws Exception {
		removeAll();

		JSONObject data = message.getBody().optJSONObject("data");

		// Multiplier for the vertical gap between rows, 3 normally and 2 at the SMALL level.
		int spaceSize = 3;
		if (this.adapterUtil.getLevel() == Etype.Level.SMALL) {
			spaceSize = 2;
		}

		// With space 5 the insets are 30 top, 20 left, 30 bottom and 20 right, and the row gap is
		// 15, or 10 at the SMALL level; columns 0 and 2 fill and only column 2 grows.
		setLayout(new MigLayout(new LC().insets(this.space * 6 + "", this.space * 4 + "", this.space * 6 + "", this.space * 4 + "").gridGap("0", this.space * spaceSize + "").fillX(), new AC().fill(new int[] { 0, 2 }).grow(1.0F,
				new int[] { 2 }), new AC()));

		int dataType = data.optInt("datatype");

		BufferedImage bgImage = dataType == 0 ? (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_info_bg.png") : (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_group_bg.png");

		long unstructSize = 0L;
		boolean hasUnstruct = true;
		// A single info has unstructured content whenever the "unstruct" key is non-null, while a
		// group needs its "unstruct" dsize to be above zero.
		if (dataType == 0) {
			hasUnstruct = !data.isNull("unstruct");
		} else {
			hasUnstruct = data.optJSONObject("unstruct").optLong("dsize") > 0L;
		}
		if (hasUnstruct) {
			unstructSize = data.optJSONObject("unstruct").optLong("dsize");
		}

		// A zero size is shown as 1 byte and forces the single-info background, even for a group.
		if (unstructSize == 0L) {
			unstructSize = 1L;
			bgImage = (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_info_bg.png");
		}

		updateImage(bgImage);

		int idx = 0;

		String path = data.optString("fullpathname");
		String pathKey = this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Label_Path");
		addStructComponent(idx, pathKey, path);
		idx++;

		String localTitle = data.optString("localtitle");
		String localTitleKey = dataType == 0 ? this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Label_Title") : this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Label_Group");
		addStructComponent(idx, localTitleKey, localTitle);
		idx++;

		String sizeStr = DataStoreUtil.byteCountToDisplaySize(unstructSize);

		// Groups append the localized info count, formatted from "iscount", after the byte size.
		if (dataType != 0) {
			int infoCount = data.optInt("iscount");
			sizeStr = sizeStr + String.format(this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Msg_InfoSize"), new Object[] { Integer.valueOf(infoCount) });
		}

		String sizeKey = this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Label_Size");
		addStructComponent(idx, sizeKey, sizeStr);
		idx++;

		if (hasUnstruct) {
			BufferedImage moreImage = (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_more_infos.png");

			// The rule's minimum width is the background width less 16 spaces; for example 400 and
			// space 5 give 320, with a fixed height of 1.
			int lineWidth = bgImage.getWidth();
			JPanel splitLine = new JPanel() {
				public Dimension getMinimumSize() {
					return new Dimension(lineWidth - 16 * ReceiveInfoCardPane.this.space, 1);
				}
			};
			splitLine.setBackground(this.adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
			add(splitLine, new CC().cell(new int[] { 0, 3 }).spanX().growX().height("1").gapTop(new StringBuilder().append(1 * this.space).append("").toString()));

			String ufFormat = "";
			String unstructFileName = "";
			if (dataType == 0) {
				ufFormat = data.optJSONObject("unstruct").optString("dformat");
				unstructFileName = localTitle + "." + ufFormat;
			} else {
				JSONArray infoArray = data.optJSONArray("infos");
				int arraySize = infoArray.length();
				// Type 1 shows the first entry of "infos", and any other group type shows the
				// last.
				int index = dataType == 1 ? 0 : arraySize - 1;
				JSONObject infoObj = infoArray.getJSONObject(index);
				ufFormat = infoObj.optJSONObject("unstruct").optString("dformat");
				unstructFileName = infoObj.optString("localtitle") + "." + ufFormat;
			}

			// The lower-cased format picks the icon type, falling back to the default format when
			// no type is known.
			String fileType = FileHelper.getFileTypeByName(ufFormat.toLowerCase());
			if (StringUtils.isEmpty(fileType)) {
				fileType = ToolUtility.DEFAULT_DFORMAT;
			}

			BufferedImage unstructImage = (BufferedImage) IsViewConverter.getImage(fileType, "_small");
			// Scales the small type icon to fit the size of the more-infos image, so both icon
			// rows line up.
			unstructImage = Thumbnails.of(new BufferedImage[] { unstructImage }).size(moreImage.getWidth(), moreImage.getHeight()).asBufferedImage();

			// row idx holds the split line, the unstructured rows follow it
			addUnStructComponent(idx + 1, unstructImage, unstructFileName);
			if (dataType != 0) {
				// One info is already shown by file name, so the remaining count is "iscount"
				// minus 1; for example 5 gives 4.
				int infoCount = data.optInt("iscount") - 1;

				String moreInfoText = String.format(this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Msg_MoreInfo"), new Object[] { Integer.valueOf(infoCount) });
				addUnStructComponent(idx + 2, moreImage, moreInfoText);
			}
		}
	}

	/**
	 * Puts the key label, colon and value in columns 0, 1 and 2 of one row, with the key and colon
	 * aligned to the top so they stay level with the first line of a two-line value.
	 */
	private void addStructComponent(int rowIndex, String keyText, String valueText) {
		add(createKeyLabel(keyText),
				new CC().cell(new int[] { 0, rowIndex }).alignY("top").width(new StringBuilder().append(getKeyLabelWidth()).append("").toString()).gapLeft(new StringBuilder().append(4 * this.space).append("").toString()));

		add(createKeySeparate(), new CC().cell(new int[] { 1, rowIndex }).alignY("top").gapRight(new StringBuilder().append(space * 2).append("").toString()));

		add(new CellTextComponent(valueText, 2, this.smallFont),
				new CC().cell(new int[] { 2, rowIndex }).gapRight(new StringBuilder().append(4 * this.space).append("").toString()));
	}

	/**
	 * Places an icon spanning columns 0 and 1 and a text cell in column 2, both 4 spaces below the
	 * previous row.
	 */
	private void addUnStructComponent(int rowIndex, BufferedImage unstructImage, String unstructText) {
		JLabel unstructIcon = new JLabel(new ImageIcon(unstructImage));
		add(unstructIcon, new CC().cell(new int[] { 0, rowIndex }).spanX(2).growX().gapTop(new StringBuilder().append(4 * this.space).append("").toString()));

		CellTextComponent ufTextComponent = new CellTextComponent(unstructText, 2, this.smallFont);
		ufTextComponent.setVerticalCenter(true);
		// Passing the icon height lets a single text line be centred against the icon.
		ufTextComponent.setVerticalHeight(unstructImage.getHeight(null));
		add(ufTextComponent,
				new CC().cell(new int[] { 2, rowIndex }).gapRight(new StringBuilder().append(4 * this.space).append("").toString()).gapTop(new StringBuilder().append(4 * this.space).append("").toString()));
	}

	/**
	 * Every key label gets the width of the localized three-character sample in the small font, so
	 * the keys end at the same x.
	 */
	private int getKeyLabelWidth() {
		String widthStr = this.adapterUtil.getLocalString("Share_ReceiveDetailFrame_Label_ThreeChar");
		return this.adapterUtil.getStringW(this.smallFont, widthStr);
	}

	private JLabel createKeyLabel(String text) {
		JLabel ret = new JLabel(text);
		ret.setFont(this.smallFont);
		ret.setUI(new MetalLabelUI() {
			// spreads the characters evenly over the full label width
			protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
				FontMetrics fm = l.getFontMetrics(l.getFont());

				int stringWidth = fm.stringWidth(s);

				// Leftover width is shared between the gaps; a 60-pixel label with 36 pixels of
				// text in 3 characters gets a gap of 12.
				int charGap = (l.getWidth() - stringWidth) / (s.length() - 1);
				int offsetX = 0;
				for (int i = 0; i < s.length(); i++) {
					String one = s.substring(i, i + 1);
					// Drawing starts at x 0, ignoring textX, so the first character sits at the
					// left edge and the last ends near the right.
					SwingUtilities2.drawString(l, g, one, offsetX, textY);

					offsetX += fm.stringWidth(one) + charGap;
				}
			}
		});
		return ret;
	}

	private JLabel createKeySeparate() {
		JLabel ret = new JLabel(":");
		ret.setFont(this.smallFont);

		return ret;
	}
    
    /**
     * Text cell that wraps its string into at most maxRows lines for its current width and keeps
     * them as origin-to-line pairs in insertion order.
     */
    private class CellTextComponent extends JComponent {
		private String text;
		private int maxRows;
		private Map<Point, String> renderList;
		private boolean alignCenter;
		private boolean verticalCenter;
		private int verticalHeight;

		public CellTextComponent(String text, int maxRows, Font font) {
			this.text = text;
			this.maxRows = maxRows;
			setFont(font);
			this.renderList = new LinkedHashMap<Point, String>();

			FontMetrics fm = getFontMetrics(font);
			// A one-line square minimum size holds until the first width is known.
			setMinimumSize(new Dimension(fm.getHeight(), fm.getHeight()));
		}

		public void setAlignCenter(boolean alignCenter) {
			this.alignCenter = alignCenter;
		}

		public void setVerticalHeight(int verticalHeight) {
			this.verticalHeight = verticalHeight;
		}

		public void setVerticalCenter(boolean verticalCenter) {
			this.verticalCenter = verticalCenter;
		}

		/**
		 * Breaks the text at newlines and at the last character that fits the width; the line on
		 * row maxRows is trimmed until it fits with "..." appended when more text follows.
		 */
		public void createHtmlString(int width) {
			// A width of 0 or 1 keeps the previous lines unchanged.
			if (width > 1) {
				this.renderList.clear();

				FontMetrics fm = getFontMetrics(getFont());
				int stringWidth = fm.stringWidth(this.text);

				if (stringWidth > width) {
					StringBuilder sb = new StringBuilder();
					int row = 1;
					for (int i = 0; i < this.text.length(); i++) {
						char c = this.text.charAt(i);
						if (c == '\n') {
							// A newline on the last allowed row ends the layout, with an ellipsis
							// only if characters remain after it.
							if (row == this.maxRows) {
								if (i < this.text.length() - 1) {
									int strW = fm.stringWidth(sb.toString() + "...");
									while (strW > width) {
										if (sb.length() == 1) {
											this.renderList.clear();
											break;
										}
										sb.deleteCharAt(sb.length() - 1);

										strW = fm.stringWidth(sb.toString() + "...");
									}
									addToRenderList(sb.toString() + "...", fm);
									break;
								}
								addToRenderList(sb.toString(), fm);
								break;
							}
							addToRenderList(sb.toString(), fm);
							row++;
							sb = new StringBuilder();
							continue;
						}
						sb.append(c);

						int lineWidth = fm.stringWidth(sb.toString());
						if (lineWidth > width) {
							// A single character wider than the whole width clears every line and
							// stops, so nothing is drawn.
							if (sb.length() == 1) {
								this.renderList.clear();
								break;
							}
							sb.deleteCharAt(sb.length() - 1);
							if (row == this.maxRows) {
								lineWidth = fm.stringWidth(sb.toString() + "...");
								while (lineWidth > width) {
									if (sb.length() == 1) {
										this.renderList.clear();
										break;
									}
									sb.deleteCharAt(sb.length() - 1);

									lineWidth = fm.stringWidth(sb.toString() + "...");
								}
								addToRenderList(sb.toString() + "...", fm);

								break;
							}
							addToRenderList(sb.toString(), fm);

							row++;
							sb = new StringBuilder();
							// Steps back so the character that overflowed starts the next row.
							i--;
						} else if (i == this.text.length() - 1) {
							addToRenderList(sb.toString(), fm);
						}
					}
				} else {
					addToRenderList(this.text, fm);
				}

				// The height always reserves maxRows lines, so a one-line value still occupies two
				// rows of space.
				Dimension d = new Dimension(getWidth(), this.maxRows * fm.getHeight());
				setPreferredSize(d);
				setMinimumSize(d);
			}
		}

		/**
		 * Each new line sits one font height below the previous one; centred lines start at half
		 * the width minus half the text width, so 200 and 80 give x 60.
		 */
		private void addToRenderList(String str, FontMetrics fm) {
			Map renderList = this.renderList;
			if (this.alignCenter)
				renderList.put(new Point(getWidth() / 2 - fm.stringWidth(str) / 2, renderList.size() * fm.getHeight()), str);
			else
				renderList.put(new Point(0, renderList.size() * fm.getHeight()), str);
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			// The width must be compared before super.setBounds updates it; the wrapped lines are
			// rebuilt only when it changes, not on a pure move.
			boolean widthChanged = width != getWidth();

			super.setBounds(x, y, width, height);
			if (widthChanged)
				createHtmlString(width);
		}

		protected void paintComponent(Graphics g) {
			FontMetrics fm = getFontMetrics(getFont());
			int offsetY = 0;
			// A lone line is shifted to the middle of verticalHeight; 32 and a font height of 16
			// give an offset of 8.
			if ((this.renderList.size() == 1) && (this.verticalCenter) && (this.maxRows > 1)) {
				offsetY = (this.verticalHeight - fm.getHeight()) / 2;
			}

			// Stored y values are line tops, so the ascent is added to reach each baseline.
			for (Map.Entry<Point, String> entry : this.renderList.entrySet())
				OriPainter.drawString((Graphics2D) g, entry.getValue(), entry.getKey().x, entry.getKey().y + fm.getAscent() + offsetY);
		}
	}
}
