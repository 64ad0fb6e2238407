/*
 * Tooltip that renders its tip text through a JLabel taken from an OToolTipModel, with the model's
 * space as padding on every side. Text wider than the model's max width is turned into HTML with
 * line breaks by getInnerText. getPreferredSize sizes both the tip and the label from the same
 * font metrics and row count, and setFont refreshes those metrics whenever the font changes.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OToolTipModel;
import com.dordenia.framework.widget.basic.plaf.OToolTipUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class OToolTip extends JToolTip{
	
	private static final String uiClassID = "OToolTipUI";

	private static final long serialVersionUID = -6497888280847098839L;

	private OToolTipModel model;
	
	private JLabel label;
	
	private FontMetrics fmt;
	
	public OToolTip(){
		init();
	}

	private void init(){
		model = new OToolTipModel();
		setModel(model);
		setOpaque(false);
		setBorder(null);
		label = model.getLabel();
		label.setFont(model.getTipFont());
		label.setVerticalAlignment(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);
		setLayout(null);
		fmt = label.getFontMetrics(model.getTipFont());
		add(label);
	}
	
	public Dimension getPreferredSize() {
		// Empty text still reserves one line of height plus padding, at zero width.
		if(null == getTipText() || "".equals(getTipText())){
			if(null != fmt){
				return new Dimension(0,fmt.getHeight() + model.getSpace() * 2);
			}
			return new Dimension(0, 0);
		}
		if(null == fmt)    return new Dimension(0, 0);
		int width = fmt.stringWidth(getTipText());
		int height = fmt.getHeight();
		// In this branch width/maxw is at least 1, so the row count is width/maxw + 1. Example:
		// width 250, max 100, line height 16, space 5 give 3 rows, height 48 + 5 = 53 and width
		// 100 + 20 = 120; the label gets 120x53 and the result is 130x63.
		if(width > model.getMaxWidth()){
			int maxw = model.getMaxWidth();
			int rownum = (width/maxw == 0 ? width/maxw :width/maxw + 1);
			height = height * rownum;
			height += model.getSpace();
			width = maxw + 4 * model.getSpace();
		}
		label.setBounds(0, 0, width, height);
		return new Dimension(width + model.getSpace() * 2,height + model.getSpace() * 2);
	}
	
	public void setModel(OToolTipModel model) {
		this.model = model;
	}

	public OToolTipModel getModel() {
		return model;
	}

	public void setUI(OToolTipUI ui) {
		super.setUI(ui);
	}

	public OToolTipUI getUI() {
		return (OToolTipUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public void paintChildren(Graphics g) {
		if(null == getTipText() || "".equals(getTipText())){
			return;
		}else{
			label.setText(getInnerText());
			// Shifts the origin by the padding so the label paints inside it, then shifts it back
			// so later painting on g is not offset.
			g.translate(model.getSpace(), model.getSpace());
			label.paint(g);
			g.translate(- model.getSpace(), - model.getSpace());
		}
	}

	public void setFont(Font font){
		// Calls that arrive before init has created the model and label are ignored.
		if(null != model){
			model.setTipFont(font);
			label.setFont(font);
			fmt = label.getFontMetrics(model.getTipFont());
		}
	}
	
	private String getInnerText() {
		String innerText = getTipText();
		if (null == innerText || innerText.isEmpty()) {
			return innerText;
		}
		// Text that fits within the max width is returned as plain text, without HTML.
		if(fmt.stringWidth(getTipText()) <= model.getMaxWidth()){
			return innerText;
		}
		StringBuilder builder = new StringBuilder("<html>");
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = innerText.toCharArray();
		for (char ch : chs) {
			// A segment is closed with <br/> before the next char once its measured width reaches
			// the max width; < and > are escaped so the label does not read them as markup.
			if(fmt.stringWidth(apps.toString()) >= model.getMaxWidth()){
				apps.append("<br/>");
				builder.append(apps);
				apps = new StringBuilder(1024);
			}
			if ('<' == ch) {
				apps.append("&lt;");
			} else if ('>' == ch) {
				apps.append("&gt;");
			} else {
				apps.append(ch);
			}

		}
		builder.append(apps).append("</html>") ;
		innerText = builder.toString();	
		return innerText;
	}
	
}
