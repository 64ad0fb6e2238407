/*
 * Shows a message as a card on a stretched background image: a centred title with a list of
 * key/value rows below it. The inner layout manager places the title first and then sizes the list
 * from the title's bounds, using multiples of one spacing unit. showData fills the title and the
 * rows from the message body, then sets the key column width.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Container;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MessageInfoCardPane extends OImagePanel {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private Font bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
	private Font smallFont = adapterUtil.getLocalFont("MSG_DESC_SMALL");

	private JLabel titleLabel = new JLabel();
	private OMapLabel mapLabel;

	public MessageInfoCardPane() {
		super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.jpg"),
				DisplayMode.STRETCH);
		titleLabel.setFont(bigFont);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Half the small font's line height is passed to the list as its third constructor
		// argument.
		int rowSpace = adapterUtil.getStringH(smallFont) / 2;
		mapLabel = new OMapLabel(0, 0, rowSpace);

		setOpaque(false);
		setLayout(new CardLayout());
		add(mapLabel);
		add(titleLabel);
	}
    
	public class CardLayout extends DefaultLayoutManager{

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();

			// With space 2 and a 300-pixel-wide card, the title sits at x 6, y 20, 288 wide and
			// one big-font line tall.
			titleLabel.setBounds(3 * space, 10 * space, width - 6 * space, adapterUtil.getStringH(bigFont));
			// The list starts 8 spacing units below the title and takes the remaining height; its
			// left margin is 5 units and its right margin 2, so at width 300 and space 2 it is at
			// x 10 and 286 wide.
			mapLabel.setBounds(5 * space, titleLabel.getY() + titleLabel.getHeight()+ 8 * space, width - 7* space, height- titleLabel.getY()- titleLabel.getHeight()- 8 * space);
		}
	}
	
	/**
	 * Reports the first image piece's width, or 0 when there are no pieces.
	 */
	public int getImageWidth(){
		if (getImagePieces() == null || getImagePieces().isEmpty()) {
			return 0;
		} else {
			return getImagePieces().get(0).getPiece().getWidth();
		}
	}
	
	public int getImageHeight(){
		if (getImagePieces() == null || getImagePieces().isEmpty()) {
			return 0;
		} else {
			return getImagePieces().get(0).getPiece().getHeight();
		}
	}
	
	public void showData(TransMessage message) {
		// Requires the body to hold a "data" object; each "dataview" row is read by name.
		JSONObject data = message.getBody().optJSONObject("data");
		JSONArray rows = data.optJSONArray("dataview");
		String maxLengthKey = "";
		if (rows != null && rows.length() > 0) {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				String name = row.optString("name");
				String value = row.optString("value");
				// Rows with an empty value are skipped entirely, even a "localtitle" row.
				if (!value.isEmpty()) {
					if (name.equals("localtitle")) {
						titleLabel.setText(row.optString("value"));
					} else {
						KeyValueData keyValueData = new KeyValueData();
						String keyText = row.optString("dispname")
								+ adapterUtil.getGlobalString("Global_Char_Colon");
						// The longest key is chosen by character count, not by pixel width.
						if (keyText.length() > maxLengthKey.length()) {
							maxLengthKey = keyText;
						}
						keyValueData.setKeyText(keyText);
						keyValueData.setValueText(row.optString("value"));
						keyValueData.setKeyTextFont(smallFont);
						keyValueData.setValueTextFont(smallFont);
						if (name.equals("note")) {
							// Only the "note" row is limited to six value rows.
							keyValueData.setValueMaxRowCount(6);
						}
						mapLabel.addKeyValueData(keyValueData);
					}
				}
			}
		}

		// If no row adds a key, the width is measured from the starting string.
		int keyWidth = adapterUtil.getStringW(smallFont, maxLengthKey);
		mapLabel.setKeyWidth(keyWidth);

	}

}
