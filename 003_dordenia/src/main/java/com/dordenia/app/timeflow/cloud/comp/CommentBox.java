/*
 * Shows one comment as a rounded white card, with a first row holding a round avatar, the
 * commenter's name and a fixed tip label, and a read-only text pane spanning the row below. init
 * builds the components and the MigLayout once, and setValue fills them for each comment and asks
 * for a relayout. A layout callback caps the name label's width from the card's current width so
 * that a long name cannot push the avatar or tip out of the first row. paintComponent draws the
 * rounded background in place of a plain rectangle.
 */
package com.dordenia.app.timeflow.cloud.comp;

import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

public class CommentBox extends JComponent{

	private UIAdapterUtil adapterUtil;

	/**
	 * Base spacing unit from the adapter: outer insets are twice it, grid gaps are once, and the
	 * corner arc is twice it.
	 */
	private int space;  // gap
	/**
	 * Default round avatar, built lazily on first need and then reused for every user without a
	 * usable picture.
	 */
	private ImageIcon   defAvatar;

	private JLabel avatar;
	private JLabel userName;
	private JLabel commentTip;
	private JTextPane textArea;

	public CommentBox() {
		init();
	}

	private void init(){
		adapterUtil = UIAdapterUtil.getInstance();

		space =   adapterUtil.getGlobalBaseSize("SPACING") ;

		avatar = new JLabel();
		userName = new JLabel();
		userName.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));

		commentTip = new JLabel(adapterUtil.getLocalString("CommuDetails_MessageBox_Self_CommentTip"));
		commentTip.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		setBackground(adapterUtil.getGlobalColor("WHITE"));

		// Outer insets of two spacing units on each side, and one unit between columns and between
		// rows.
		MigLayout migLayout = new MigLayout(
				new LC().insets(space*2 + ""),
				new AC().gap(space + ""),
				new AC().gap(space + "")
		);

		// limit the user name width so that avatar and comment tip stay visible in the first row
		migLayout.addLayoutCallback(new LayoutCallback() {

			@Override
			public BoundSize[] getSize(ComponentWrapper cw) {

				Object component = cw.getComponent();

				if (component.equals(userName)) {

					// Width left for the name is the card width minus six spacing units (two
					// insets of two units each, plus two column gaps) minus the avatar and tip
					// widths; e.g. width 300, space 5, avatar 20 and tip 80 give 300 - 30 - 20 -
					// 80 = 170.
					int maxW = CommentBox.this.getWidth() - space*6 - CommentBox.this.avatar.getPreferredSize().width - CommentBox.this.commentTip.getPreferredSize().width;

					// Width may range from zero up to maxW and prefers the label's natural width,
					// while height is pinned to the label's preferred height.
					return new BoundSize[]{
							new BoundSize(new UnitValue(0), new UnitValue(CommentBox.this.userName.getPreferredSize().width),  new UnitValue(maxW),null),
							new BoundSize(new UnitValue(CommentBox.this.userName.getPreferredSize().height), new UnitValue(CommentBox.this.userName.getPreferredSize().height), new UnitValue(CommentBox.this.userName.getPreferredSize().height),null)
					};
				}

				// Every other component keeps the sizes MigLayout computes by itself.
				return super.getSize(cw);
			}
		});

		setLayout(migLayout);

		textArea = new JTextPane();
		textArea.setFont(commentTip.getFont());
		textArea.setEditable(false);

		add(avatar, new CC().cell(new int[]{0,0}));
		add(userName, new CC().cell(new int[]{1,0}));
		add(commentTip, new CC().cell(new int[]{2,0}));
		// Second row: the comment text spans all columns and stretches horizontally.
		add(textArea, new CC().cell(new int[]{0,1}).spanX().growX());
	}

	public void setValue(String userName, SocialUser user, String comment) {

		this.userName.setText(userName);

		createSenderAvatar(user);

		textArea.setText(comment);
		// Caret goes back to the start so the pane shows the first line of a long comment.
		textArea.setCaretPosition(0);

		// Text sizes change with each comment, so the layout is redone, which also re-runs the
		// name-width callback against the new widths.
		revalidate();
	}

	@Override
	protected void paintComponent(Graphics g) {

		// Arc width and height are both twice the spacing unit, the same as the outer insets.
		RoundRectangle2D round = new RoundRectangle2D.Double(0, 0,getWidth(), getHeight(),space*2, space*2);
		// Super is not called, so only this rounded shape is filled with the background colour and
		// the area outside the corners is left unpainted.
		OriPainter.fillAreaWithSingleColor(g, new Area(round), getBackground());
	}

	/**
	 * Avatar size follows the name font's line height, so the picture matches the height of the
	 * first-row text.
	 */
	private synchronized void createSenderAvatar(SocialUser user) {

		BufferedImage fullAvatar = null;

		// Byte arrays of length zero or one are treated as no picture, and a null result from
		// decoding also falls back to the default avatar.
		if(user != null && user.getAvatar() != null && user.getAvatar().length > 1 ){

			fullAvatar = OFileTool.bytesToImage(user.getAvatar());
		}

		if (fullAvatar == null) {

			if (defAvatar==null) {

				BufferedImage headImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
				defAvatar = new ImageIcon(TimeFlowUtils.cutCycleImage(headImage, getFontMetrics(userName.getFont()).getHeight()));
			}
			avatar.setIcon(defAvatar);
		}else{

			avatar.setIcon(new ImageIcon(TimeFlowUtils.cutCycleImage(
					fullAvatar, getFontMetrics(userName.getFont()).getHeight())));
		}
	}
}
