/*
 * Shows the members of one subject as a grid of cards followed by a round add button. Members are
 * not child components: one shared ContactsComp is stamped at each member's rectangle during
 * painting. A second, real ContactsComp is moved over whichever card the pointer is on, so it can
 * take clicks. The layout manager calls layoutComp to give every MemberView its rectangle and to
 * grow the pane's height. Clicking a card opens a popup contact card; clicking the add button asks
 * for confirmation and then starts a cloud share that invites people.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.comp.commu.comp.ContactsCard;
import com.dordenia.app.timeflow.client.comp.commu.comp.ContactsComp;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CommuContactsPane extends JComponent implements MouseMotionListener, MouseListener {

	private UIAdapterUtil adapter;
	/**
	 * Kept sorted by join time after each refresh; the rectangle of each view is only set by
	 * layoutComp.
	 */
	private List<MemberView> memberViews;
	private Map<String, Rectangle> areaMap;
	private int imgSize;
	private int compWidth;
	private int compHeight;
	private int space;
	/**
	 * Used only to work out how many cards fit on one row.
	 */
	private int margin = 10;
	private AddButton addButton;
	/**
	 * Never added as a child; it only paints each card in turn, so it cannot receive mouse events.
	 */
	private ContactsComp renderComp;
	/**
	 * The only card that is a real child; it sits over selectedView's rectangle while the pointer
	 * is on a card.
	 */
	private ContactsComp editorComp;
	/**
	 * The card under the pointer, or null when the pointer is over no card.
	 */
	private MemberView selectedView;
	private int menuWidth;
	private int menuHeight;
	private String subjectId;
	private TimeCard timeCard;
	private CommuContactsFrame frame;
	private OPopupMenu popupMenu;

	public CommuContactsPane(CommuContactsFrame frame, String subjectId, TimeCard timeCard) {
		setBorder(null);
		this.frame = frame;
		this.subjectId = subjectId;
		this.timeCard = timeCard;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
		compWidth = adapter.getLocalBaseSize("COMMU_CONTACTS_WIDTH");
		compHeight = adapter.getLocalBaseSize("COMMU_CONTACTS_HEIGHT");
		menuWidth = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
		menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");
		memberViews = new ArrayList<>();
		areaMap = new HashMap<>();

		// Add Components
		renderComp = new ContactsComp();
		renderComp.setBorder(null);

		editorComp = new ContactsComp();
		editorComp.setVisible(false);

		addButton = new AddButton();

		add(editorComp);
		add(addButton);

		// Reports the size last computed as both the preferred and the minimum size, so a scroll
		// pane sizes to the full grid.
		setLayout(new CloudUtils.LayoutAdapter() {
			private int w;
			private int h;

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(w, h);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(w, h);
			}

			@Override
			public void layoutContainer(Container parent) {
				int width = parent.getWidth();
				// The height never drops below the current height. setSize is only called when the
				// width or the computed height changes, which avoids resizing on every layout
				// pass.
				int newHeight = layoutComp(parent);
				if (width != w || newHeight != parent.getHeight()) {
					w = width;
					h = (newHeight < parent.getHeight()) ? parent.getHeight() : newHeight;
					CommuContactsPane.this.setSize(width, h);
				}
			}

		});

		// Clicks come only from the overlay card and the add button. Hover is tracked on the pane
		// itself because the stamped cards are not components.
		editorComp.addMouseListener(this);
		addButton.addMouseListener(this);
		addMouseMotionListener(this);

		refleshData();

	}

	/**
	 * Query Data
	 */
	public void refleshData() {
		// The query runs on the calling thread. The list is rebuilt later on the Swing event
		// thread, so painting and layout never see it half filled. A null result leaves the
		// current members unchanged.
		final List<CommuMember> mems = CommuService.getInstance().queryMemberBySubjectId(subjectId);
		if (mems != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					memberViews.clear();
					areaMap.clear();

					AvatarCache cache = AvatarCache.getInstance();
					for (CommuMember mem : mems) {
						memberViews.add(new MemberView(mem));

						// Avatars are cached by user id, and the bytes are decoded only on a cache
						// miss. A decode failure is logged and nothing is cached for that user.
						BufferedImage img = cache.getMemb(mem.getUserId());
						if (img == null) {
							if (mem.getAvatar() != null) {
								try {
									img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
								} catch (Exception ex) {
									OriLog.getLogger(CommuContactsPane.class).error(OriLog.logStack(ex));
								}
								if (img != null) {
									cache.putMemb(mem.getUserId(), img);
								}
							}
						}
					}

					// Sorts with the earliest joiner first.
					Collections.sort(memberViews, new Comparator<MemberView>() {

						@Override
						public int compare(MemberView o1, MemberView o2) {
							return o1.getMember().getJoinTime().compareTo(o2.getMember().getJoinTime());
						}

					});

					// revalidate makes the layout run layoutComp again, which gives the new views
					// their rectangles before they are painted.
					revalidate();
					repaint();
				}
			});
		}
	}

	/**
	 * Get Member Name by id
	 * 
	 * @param userId
	 * @return
	 */
	public String getMemberNameById(String userId) {
		if (memberViews != null) {
			for (MemberView mem : memberViews) {
				if (mem.getMember().getUserId().equals(userId)) {
					String fullName = mem.getMember().getFullName();
					// Falls back to the user id when there is no full name. Returns null for a
					// user who is not listed.
					return (fullName != null) ? fullName : mem.getMember().getUserId();
				}
			}
		}
		return null;
	}

	/**
	 * Get Member by Id
	 * 
	 * @param userId
	 * @return
	 */
	public CommuMember getMemberById(String userId) {
		if (memberViews != null) {
			for (MemberView mem : memberViews) {
				if (mem.getMember().getUserId().equals(userId)) {
					return mem.getMember();
				}
			}
		}
		return null;
	}

	/**
	 * Get Selected View
	 * 
	 * @param p
	 * @return
	 */
	private MemberView getSelectedView(Point p) {
		// Returns the first card whose rectangle holds the point; rectangles come from the latest
		// layout.
		for (MemberView view : memberViews) {
			if (view.getArea().contains(p)) {
				return view;
			}
		}

		return null;
	}

	/**
	 * Update Layout
	 * 
	 * @param parent
	 */
	private int layoutComp(Container parent) {
		int width = parent.getWidth();
		// The extra slot is the add button, which always follows the last member.
		int count = memberViews.size() + 1;
		// Cards per row, then an equal gap around each one. For width 400, card width 100 and
		// margin 10: 390/110 = 3 per row, and the gap is (400−300)/4 = 25, so x is 25, 150 and
		// 275.
		int lineCount = (width - margin) / (compWidth + margin);
		int gap = (width - lineCount * compWidth) / (lineCount + 1);
		int x = gap;
		int row = 0;
		for (int i = 0; i < count; i++) {
			if (i == count - 1) {
				addButton.setBounds(x, row * (compHeight + gap) + gap, compWidth, compHeight);
				break;
			}

			memberViews.get(i).setArea(new Rectangle(x, row * (compHeight + gap) + gap, compWidth, compHeight));

			x += compWidth + gap;
			// Wraps when the next card and its gap no longer fit. After the third card above, x =
			// 400 and 0 < 125, so the next card starts row 1.
			if (width - x < compWidth + gap) {
				x = gap;
				row++;
			}
		}

		// Total height is one card and gap per row plus the top gap.
		return (row + 1) * (compHeight + gap) + gap;
	}

	/**
	 * paint
	 * 
	 * @param g
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		for (MemberView view : memberViews) {
			renderComp.setValue(view.getMember());
			// Gives the stamp its size. The translate calls let it paint from its own origin, and
			// undoing them keeps g correct for the next card.
			renderComp.setBounds(view.getArea());
			g.translate(view.getArea().x, view.getArea().y);
			renderComp.paint(g);
			g.translate(-view.getArea().x, -view.getArea().y);
		}
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * mouseEntered
	 * 
	 * @param e
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof ContactsComp) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * mouseExited
	 * 
	 * @param e
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof ContactsComp) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * mouseDragged
	 * 
	 * @param e
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * mouseMoved
	 * 
	 * @param e
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		MemberView selected = getSelectedView(p);
		// Three cases: the pointer left every card, so hide the overlay; it entered a card from
		// empty space; or it moved to a card with a different user id. Moving within the same card
		// changes nothing.
		if (selected == null && selectedView != null) {
			selectedView = null;
			editorComp.setVisible(false);
			revalidate();
			repaint();
		} else if (selected != null && selectedView == null) {
			selectedView = selected;
			editorComp.setValue(selectedView.getMember());
			editorComp.setBounds(selectedView.getArea());
			editorComp.setVisible(true);
			revalidate();
			repaint();
		} else if (selected != null && selectedView != null
				&& !selected.getMember().getUserId().equals(selectedView.getMember().getUserId())) {
			selectedView = selected;
			editorComp.setValue(selectedView.getMember());
			editorComp.setBounds(selectedView.getArea());
			editorComp.setVisible(true);
			revalidate();
			repaint();
		}
	}

	public void doInviteByCloud() {
		ShareController shareController = new ShareController();
		List<String> infoIds = new ArrayList<String>();
		// Builds the share request around this time card and passes along every member currently
		// shown.
		infoIds.add(timeCard.getId());
		shareController.getModel().setTimecardIds(infoIds);

		InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(timeCard.getIsid(), null, false);
		if (lookInfosnippets != null) {
			// Prefills contacts only when an info snippet is found for the card.
			shareController.getModel().setListContactItemInit(OISEditorTool.getContactItemOfDestPerson(lookInfosnippets));
		}
		shareController.getModel().setJoinWay(3);
		List<CommuMember> members = new ArrayList<CommuMember>();
		for (MemberView view : memberViews) {
			members.add(view.getMember());
		}
		shareController.getModel().setMembers(members);
		shareController.setLockingFrame(frame);
		shareController.startShareByCloud(true);
	}

	/**
	 * mouseClicked
	 * 
	 * @param e
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// The overlay is only visible over selectedView, so a click from it comes with a selected
		// card.
		if (e.getSource() instanceof ContactsComp) {
			popupMenu = new OPopupMenu();
			popupMenu.setPopupSize(menuWidth, menuHeight);

			CommuMember currMem = selectedView.getMember();
			// Finds the member who brought this one in. joinMem is null if that user is not in the
			// list, but the id is still passed to the card.
			String joinMemId = selectedView.getMember().getJoinWay().getUserId();
			CommuMember joinMem = getMemberById(joinMemId);

			ContactsCard card = new ContactsCard(currMem, joinMem, joinMemId, FrameUtil.getParentFrame(this),
					popupMenu, true);
			popupMenu.add(card);

			// The click point is relative to the overlay, so adding the card's origin turns it
			// into pane coordinates.
			popupMenu.show(this, e.getPoint().x + selectedView.getArea().x, e.getPoint().y + selectedView.getArea().y);
		} else if (e.getSource() instanceof AddButton) {

			String msg = null;
			// The tip text depends on whether the card's category string contains "2005".
			if (timeCard.getInfocat().contains("2005")) {
				msg = adapter.getLocalString("TimeFlow_Contacts_Todo_VistTip");
			} else {
				msg = adapter.getLocalString("TimeFlow_Contacts_Memorial_VistTip");
			}
			OConfirmFrame vistFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					"TimeFlowFrame", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
			vistFrame.open();
			if (frame != null) {
				vistFrame.lockFrame(frame);
			}
			// The invite starts only when the user confirms.
			vistFrame.getBtnYes().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					doInviteByCloud();
				}
			});

		}
	}

	/**
	 * mousePressed
	 * 
	 * @param e
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * mouseReleased
	 * 
	 * @param e
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Round "add" button that starts the invite flow
	 */
	class AddButton extends JPanel {

		private Color clr = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
		private int avatarH = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
		private Font originFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		private Font userNameFont = adapter.getLocalFont("COMMU_BIG_FONT");

		private int nameH;
		private int originH;

		private Rectangle area = new Rectangle();

		public AddButton() {
			setOpaque(false);
			setBorder(null);

			addMouseListener(new Handler());

			calculateSize();
		}

		private void calculateSize() {
			int gap = 2;
			// Reserves the same small and big text line heights as the member cards, so the circle
			// sits at the avatar's height.
			originH = getFontMetrics(originFont).getHeight() + gap * 2;
			nameH = getFontMetrics(userNameFont).getHeight() + gap;
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			Color color = g.getColor();

			int width = getWidth();
			int height = getHeight();
			// Splits the spare height into sixths and puts the circle's top two sixths down. For
			// height 120, text 20 + 20 and circle 50: interval is 5 and imgY is 10.
			int interval = (height - originH - nameH - avatarH) / 6;

			int imgX = (width - avatarH) / 2;
			int imgY = 2 * interval;
			int radius = avatarH / 2;

			Point center = new Point(imgX + radius, imgY + radius);
			// A ring 2 pixels wide in the accent colour, filled with white.
			OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2, clr);
			OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);

			// Records the circle for contains(). Until the first paint, the rectangle is empty and
			// no point hits it.
			area = new Rectangle(center.x - radius, center.y - radius, radius * 2, radius * 2);

			// The arms of the plus sign reach two thirds of the radius from the centre.
			OriPainter.drawLine(g2d, new Point(center.x - radius * 2 / 3, center.y), new Point(center.x + radius * 2 / 3, center.y), clr, 1f);
			OriPainter.drawLine(g2d, new Point(center.x, center.y - radius * 2 / 3), new Point(center.x, center.y + radius * 2 / 3), clr, 1f);

			g.setColor(color);
		}

		/**
		 * contains
		 * 
		 * @param x
		 * @param y
		 * @return
		 */
		@Override
		public boolean contains(int x, int y) {
			Shape shape = null;
			if (shape == null) {
				shape = new Ellipse2D.Float(area.x, area.y, area.width, area.height);
			}

			// Swing uses contains() to route mouse events, so only clicks inside the drawn circle
			// reach the button.
			return shape.contains(x, y);
		}

		/**
		 * Switches the cursor while hovering the button
		 */
		class Handler extends MouseAdapter {

			@Override
			public void mouseEntered(MouseEvent e) {
				if (e.getSource() instanceof AddButton) {
					// setCursor here is the button's own, so the hand shows only while over the
					// button.
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (e.getSource() instanceof AddButton) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}
}
