/*
 * Shows the members of one subject as a grid of contact cells, followed by a round add button.
 * refleshData fetches the members, decodes and caches their avatars, and sorts them by join time
 * on the event thread, then triggers a relayout. The layout manager calls layoutComp, which gives
 * each member view its cell rectangle and puts the add button in the next free slot.
 * paintComponent stamps every member with one shared renderer, while mouse movement moves a single
 * live editor component over the hovered cell. Clicking that editor opens a contact card popup,
 * and clicking the add button asks for confirmation and then starts a cloud invite for the time
 * card.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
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
	private List<MemberView> memberViews;
	private Map<String, Rectangle> areaMap;
	private int imgSize; // 头像大小
	private int compWidth;
	private int compHeight;
	private int space;
	/**
	 * Only used to work out how many cells fit in a row; the real spacing between cells is the gap
	 * computed in layoutComp.
	 */
	private int margin = 10; // 留白
	
	private AddButton addButton;
	/**
	 * renderComp is never added to the pane and only stamps cells in paintComponent, whereas
	 * editorComp is a real child that is shown over the hovered cell and receives the clicks.
	 */
	private ContactsComp renderComp;
	private ContactsComp editorComp;
	/**
	 * The member under the pointer, or null when the pointer is outside every cell; mouseClicked
	 * relies on it being set by mouseMoved.
	 */
	private MemberView selectedView;
	private int menuWidth;
	private int menuHeight;
	
	private String subjectId;
	private TimeCard timeCard;
	
	private CommuContactsFrame frame;
	private OPopupMenu popupMenu;
	
	public CommuContactsPane(CommuContactsFrame frame, String subjectId, TimeCard timeFlowIS) {
		setBorder(null);
		this.frame = frame;
		this.subjectId = subjectId;
		timeCard = timeFlowIS;
		
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
		compWidth = adapter.getLocalBaseSize("COMMU_CONTACTS_WIDTH");
		compHeight = adapter.getLocalBaseSize("COMMU_CONTACTS_HEIGHT");
		
		menuWidth = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
		menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");
		
		memberViews = new ArrayList<MemberView>();
		areaMap = new HashMap<String, Rectangle>();
		renderComp = new ContactsComp();
		renderComp.setBorder(null);
		editorComp =  new ContactsComp();
		editorComp.setVisible(false);
		
		addButton = new AddButton();
		
		add(editorComp);
		add(addButton);
		
		// Preferred and minimum sizes report the size from the last layout pass, so the scroll
		// pane learns the grid height only after layoutContainer has run.
		setLayout(new CloudUtils.LayoutAdapter() {
			private int w;
			private int h;

			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(w, h);
			}

			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(w, h);
			}

			public void layoutContainer(Container parent) {
				int width = parent.getWidth();
				int newHeight = layoutComp(parent);
				int viewH = parent.getParent() != null ? parent.getParent().getHeight() : 0;
				// For example, content 300 high in a viewport 420 high gives 420, while content
				// 600 high gives 600 and makes the viewport scroll.
				int target = newHeight < viewH ? viewH : newHeight;
				// Resizes only when width or height actually changed, so repeated layout passes do
				// not keep calling setSize.
				if ((width != w || target != parent.getHeight())) {
					w = width;
					// Height is never less than the viewport's, so the pane always fills the
					// viewport.
					h = target;
					setSize(width, h);
				}
			}
		});
		editorComp.addMouseListener(this);
		addButton.addMouseListener(this);
		addMouseMotionListener(this);
		refleshData();
	}
	
	public void refleshData() {
		// The query runs on the calling thread, and the lists are only changed inside the
		// event-thread task; a null result leaves the current view unchanged.
		final List<CommuMember> mems = CommuService.getInstance().queryMemberBySubjectId(subjectId);
		if ( mems != null ) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					memberViews.clear();
					areaMap.clear();
					AvatarCache cache = AvatarCache.getInstance();
					for ( CommuMember mem : mems ) {
						memberViews.add(new MemberView(mem));
						BufferedImage img = cache.getMemb(mem.getUserId());
						// An avatar already in the cache is reused, so decoding happens only on a
						// miss; a failed decode is logged and nothing is cached, so it is tried
						// again on the next refresh.
						if ( img == null && mem.getAvatar() != null) {
							try {
								img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
							} catch (Exception ex) {
								OriLog.getLogger(CommuContactsPane.class).error(OriLog.logStack(ex));
							}
							if ( img != null ) {
								cache.putMemb(mem.getUserId(), img);
							}
						}
					}
					// Ascending join time decides the grid order, because cell areas are assigned
					// afterwards by layoutComp during the layout triggered by revalidate.
					Collections.sort(memberViews, new Comparator<MemberView>() {
						@Override
						public int compare(MemberView o1, MemberView o2) {
							return o1.getMember().getJoinTime().compareTo(o2.getMember().getJoinTime());
						}
					});
					revalidate();
					repaint();
				}
			});
		}
	}
	
	/**
	 * Returns the full name, or the user id when the name is null, or null when no loaded member
	 * has that id.
	 */
	public String getMemberNameById(String userId) {
		if (memberViews != null ) {
			for ( MemberView mem : memberViews ) {
				if ( mem.getMember().getUserId().equals(userId)) {
					String fullName = mem.getMember().getFullName();
					return fullName != null ? fullName : mem.getMember().getUserId();
				}
			}
		}
		return null;
	}
	
	public CommuMember getMemberById(String userId) {
		if (memberViews != null ) {
			for ( MemberView mem : memberViews ) {
				if ( mem.getMember().getUserId().equals(userId)) {
					return mem.getMember();
				}
			}
		}
		return null;
	}

	/**
	 * 根据坐标选中相应的MemberView
	 * @param p
	 * @return
	 */
	private MemberView getSelectedView(Point p) {
		for ( MemberView view : memberViews) {
			if ( view.getArea().contains(p) ) {
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Returns the content height. Example with width 500, margin 10 and compWidth 110: lineCount =
	 * 490/120 = 4, gap = (500-440)/5 = 12, so cells start at x = 12, 134, 256 and 378.
	 */
	private int layoutComp(Container parent) {
		int width = parent.getWidth();
		// The extra slot is for the add button, which always takes the position after the last
		// member.
		int count = memberViews.size() + 1;
		int lineCount = (width - margin) / (compWidth + margin);
		int gap = (width - (lineCount * compWidth)) / (lineCount + 1);
		int x = gap;
		int row = 0;
		for ( int i = 0 ; i < count ; i++) {
			if ( i == count - 1 ) {
				addButton.setBounds(x, (row * (compHeight + gap)) + gap, compWidth, compHeight);
				break;
			}
			memberViews.get(i).setArea( new Rectangle(x, (row * (compHeight + gap)) + gap, compWidth, compHeight));
			x += compWidth + gap;
			// Wraps when the next cell plus its gap no longer fits. With the example above, after
			// x = 378 the value becomes 500, 0 < 122, so the row ends after four cells.
			if ( (width - x) < (compWidth + gap) ) {
				x = gap;
				row ++;
			}
		}
		// row is the index of the row holding the add button, so the height covers every row plus
		// the top gap.
		return (row + 1) * (compHeight + gap) + gap;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for ( MemberView view : memberViews ) {
			renderComp.setValue(view.getMember());
			renderComp.setBounds(view.getArea());
			// The renderer paints at its own origin, so the graphics are shifted to the cell and
			// shifted back, keeping each later cell's offset relative to the pane.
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
	
	
	// mouselistener
	
	@Override
	public void mouseDragged(MouseEvent e) {}

	/**
	 * Handles three cases: leaving every cell hides the editor, entering a cell from empty space
	 * shows it there, and moving onto a different member (compared by user id) moves it. Staying
	 * on the same member does nothing.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		MemberView selected = getSelectedView(p);
		if ( selected == null && selectedView != null ) {
			selectedView = null;
			editorComp.setVisible(false);
			revalidate();
			repaint();
		} else if ( selected != null && selectedView == null ) {
			selectedView = selected;
			editorComp.setValue(selectedView.getMember());
			editorComp.setBounds(selectedView.getArea());
			editorComp.setVisible(true);
			revalidate();
			repaint();
		} else if ( selected != null && selectedView != null && !selected.getMember().getUserId().equals(selectedView.getMember().getUserId())) {
			selectedView = selected;
			editorComp.setValue(selectedView.getMember());
			editorComp.setBounds(selectedView.getArea());
			editorComp.setVisible(true);
			revalidate();
			repaint();
		}
	}
	
	   
    /**
     * Builds a share model holding only this time card's id, its info snippet when one is found,
     * and the current member list, locks this pane's frame, and starts the cloud share.
     */
    public void doInviteByCloud() {
    	ShareController shareController = new ShareController();
    	List<String> infoIds = new ArrayList<String>();
		infoIds.add(timeCard.getId());
		shareController.getModel().setTimecardIds(infoIds);
		
    	InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(timeCard.getIsid(), null, false);
		if (lookInfosnippets != null) {
			shareController.getModel().setShareInfo(lookInfosnippets);
		}
		
    	shareController.getModel().setJoinWay(3);
    	List<CommuMember> members = new ArrayList<CommuMember>();
    	for ( MemberView view : memberViews ) {
    		members.add(view.getMember());
    	}
    	
    	shareController.getModel().setMembers(members);
    	shareController.setLockingFrame(frame);
    	shareController.startShareByCloud(true);
    }

	/**
	 * Events come from the two components this pane listens to: the hovered member editor or the
	 * add button.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if ( e.getSource() instanceof ContactsComp ) {
			popupMenu = new OPopupMenu();
			popupMenu.setPopupSize(menuWidth, menuHeight);
			CommuMember currMem = selectedView.getMember();
			// The inviter id comes from the member's join way, and the inviter may be absent from
			// the loaded list, so the card gets both the member it finds (possibly null) and the
			// raw id.
			String joinMemId = selectedView.getMember().getJoinWay().getUserId();
			CommuMember joinMem = getMemberById(joinMemId);
			ContactsCard card = new ContactsCard(currMem, joinMem, joinMemId, FrameUtil.getParentFrame(this), popupMenu, true);
			popupMenu.add(card);
			// The click point is relative to the editor, so the cell origin is added to place the
			// popup in pane coordinates.
			popupMenu.show(this, e.getPoint().x + selectedView.getArea().x, e.getPoint().y + selectedView.getArea().y);
		} else if ( e.getSource() instanceof AddButton ) {
			String msg = null;
			// The prompt text depends on whether the card's category string contains a fixed code.
			if ( timeCard.getInfocat().contains("2005")) {
				msg = adapter.getLocalString("TimeFlow_Contacts_Todo_VistTip");
			} else {
				msg = adapter.getLocalString("TimeFlow_Contacts_Memorial_VistTip");
			}
			final OConfirmFrame  vistFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), 
					"TimeFlowFrame", 
					msg, 
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]{ true, true, false});
			vistFrame.open();
			if (frame != null) {
				vistFrame.lockFrame(frame);
			}
			// Only the yes button starts the invite, and the dialog is closed first.
			vistFrame.getBtnYes().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					vistFrame.close();
					doInviteByCloud();
				}
			});
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Only the member editor changes the pane cursor here; the add button sets its own cursor
	 * through its Handler.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		if ( e.getSource() instanceof ContactsComp ) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if ( e.getSource() instanceof ContactsComp ) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * 添加按钮
	 *
	 */
	class AddButton extends JPanel {
		private Color clr;
		private int avatarH;
		private Font originFont;
		private Font userNameFont;
		private int nameH;
		private int originH;
		/**
		 * The circle's bounds from the last paint; it stays empty until the first paint, so
		 * contains returns false until then.
		 */
		private Rectangle area;  // 鼠标点击响应区域
		
		public AddButton() {
			clr = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
			avatarH = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
			originFont = adapter.getLocalFont("COMMU_SMALL_FONT");
			userNameFont = adapter.getLocalFont("COMMU_BIG_FONT");
			
			area = new Rectangle();
			
			setOpaque(false);
			setBorder(null);
			addMouseListener(new Handler());
			calculateSize();
		}
		
		/**
		 * Text heights plus padding, reserved below the avatar when paint centres the circle
		 * vertically.
		 */
		private void calculateSize() {
			int gap = 2;
			originH = getFontMetrics(originFont).getHeight() + gap * 2;
			nameH = getFontMetrics(userNameFont).getHeight() + gap;
		}
		
		   public void paint(Graphics g) {
			   Graphics2D g2d = (Graphics2D) g;
			   Color color = g.getColor();
			   
			   int width = getWidth();
			   int height = getHeight();
			   
			   // Example: height 150, originH 20, nameH 18 and avatarH 50 give interval 62/6 = 10,
			   // so the circle's top sits at y = 20.
			   int interval = (height - originH - nameH - avatarH) /6;
			   int imgX = (width - avatarH) / 2 ;
			   int imgY = 2 * interval;
			   int radius = avatarH / 2;
			   Point center = new Point(imgX + radius, imgY + radius);
			   // A disc 2 pixels larger in the theme colour under a white disc leaves a coloured
			   // ring; the plus arms reach two thirds of the radius.
			   OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2, clr);
			   OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);
			   area = new Rectangle(center.x - radius, center.y - radius, radius * 2, radius * 2);
			   // 绘制加号
			   OriPainter.drawLine(g2d, new Point(center.x - radius * 2/3, center.y), new Point(center.x + radius * 2/3, center.y), clr, 1.0f);
			   OriPainter.drawLine(g2d, new Point(center.x, center.y - radius * 2/3), new Point(center.x, center.y + radius * 2/3), clr, 1.0f);
			   
			   g.setColor(color);
		}
	/**
	 * Restricts hits to the drawn circle, so presses in the panel's corners outside it do not
	 * count as hits on the button.
	 */
	public boolean contains(int x, int y) {
		Shape shape = null;
		if ( shape == null ) {
			shape = new Ellipse2D.Float(area.x, area.y, area.width, area.height);
		}
		return shape.contains(x, y);
	}
		   /**
		    * Shows a hand cursor while the pointer is over the button.
		    */
		   class Handler extends MouseAdapter {
			   public void mouseEntered(MouseEvent e) {
				   if ( e.getSource() instanceof AddButton ) {
					   setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				   }
			   }
			   public void mouseExited(MouseEvent e) {
				   if ( e.getSource() instanceof AddButton) {
					   setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				   }
			   }
		   }
	}
}
