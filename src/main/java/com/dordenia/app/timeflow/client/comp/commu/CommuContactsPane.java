/*
 * Shows the members of one subject as a grid of contact cards, followed by an add button that
 * starts a cloud invitation. refleshData loads the members, caches their decoded avatars and sorts
 * them by join time on the event thread, then revalidates. The custom layout then calls
 * layoutComp, which gives each MemberView its rectangle and places the add button. paintComponent
 * and the hover hit tests both read those same rectangles. Hovering moves a single editor card
 * over the member under the pointer, and clicking it opens a popup contact card.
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

/**
 * Every card is drawn by one shared renderer rather than by one child per member; the only real
 * children are the hover editor and the add button.
 */
public class CommuContactsPane extends JComponent implements MouseMotionListener, MouseListener
{
	private UIAdapterUtil adapter;
	/**
	 * Ordered by join time after each refresh; each view's area is set only by layoutComp, so hit
	 * tests and painting rely on a layout having run since the last refresh.
	 */
	private List<MemberView> memberViews;
	private Map<String, Rectangle> areaMap;
	
	private int imgSize;
	private int compWidth;
	private int compHeight;
	private int space;
	/**
	 * Used only to work out how many cards fit in a row; the actual spacing between cards is the
	 * computed gap.
	 */
	private int margin = 10;
	
	private AddButton addButton;
	
	/**
	 * renderComp is never added as a child; it is only stamped at each card's area during
	 * painting, so it gets no mouse events. editorComp is a real child and receives the clicks.
	 */
	private ContactsComp renderComp;
	private ContactsComp editorComp;
	
	/**
	 * The member currently under the pointer, or null when the pointer is over no card; mouseMoved
	 * keeps editorComp's bounds and value in step with it.
	 */
	private MemberView selectedView;
	
	private int menuWidth;
	private int menuHeight;
	
	private String subjectId;
	
	private TimeCard timeCard;
	
	private CommuContactsFrame frame;
	
	private OPopupMenu popupMenu;
	
	public CommuContactsPane(CommuContactsFrame frame,String objectInfoId,TimeCard tc)
	{
		setBorder(null);
		this.frame = frame;
		this.subjectId = objectInfoId;
		this.timeCard = tc;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		
		imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
		compWidth = adapter.getLocalBaseSize("COMMU_CONTACTS_WIDTH");
		compHeight = adapter.getLocalBaseSize("COMMU_CONTACTS_HEIGHT");
		
		menuWidth = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
		menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");
		
		memberViews = new ArrayList<MemberView>();
		
		areaMap = new HashMap<>();
		
		renderComp = new ContactsComp();
		renderComp.setBorder(null);
		
		editorComp = new ContactsComp();
		editorComp.setVisible(false);
		
		addButton = new AddButton();
		
		add(editorComp);
		add(addButton);
		
		setLayout(new CloudUtils.LayoutAdapter()
		{
			// Caches the last width and height so that the preferred and minimum sizes report the
			// content height computed in layoutContainer.
			private int w;
			private int h;
			@Override
            public Dimension preferredLayoutSize(Container parent)
            {
				return new Dimension(w, h);
            }

			@Override
            public Dimension minimumLayoutSize(Container parent)
            {
				return new Dimension(w, h);
            }

			@Override
            public void layoutContainer(Container parent)
            {
				int width = parent.getWidth();
				// Resizes only when the width or needed height changed, so setSize does not
				// retrigger layout endlessly. The height never shrinks below the viewport's.
				int he = layoutComp(parent);
				// The height of the enclosing container, such as a scroll viewport, or 0 when
				// there is none.
				int viewH = parent.getParent() != null ? parent.getParent().getHeight() : 0;
				int target = he < viewH ? viewH : he;
				if(width != w || target != parent.getHeight())
				{
					w = width;
					h = target;
					setSize(width,h);
				}
            } 
		});
		
		// Only editorComp and the add button send click and enter/exit events to this pane; clicks
		// on empty space between cards are not handled.
		editorComp.addMouseListener(this);
		addButton.addMouseListener(this);
		addMouseMotionListener(this);
		refleshData();
	}
	
	public void refleshData()
	{
		// The query runs on the calling thread, and only the list mutation happens on the event
		// thread; a null result leaves the current cards unchanged.
		final List<CommuMember> mems = CommuService.getInstance().queryMemberBySubjectId(subjectId);
		if(mems != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
			    public void run()
			    {
			        memberViews.clear();
			        areaMap.clear();
			        AvatarCache cache = AvatarCache.getInstance();
			        for(CommuMember mem : mems)
					{
						memberViews.add(new MemberView(mem));
						// The avatar is decoded only on a cache miss and only when bytes exist. A
						// failed decode is logged and nothing is cached, so the next refresh tries
						// again.
						BufferedImage img = cache.getMemb(mem.getUserId());
						if(img == null && mem.getAvatar() != null)
						{
							try
							{
								img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
							}
							catch (Exception ex)
							{
								OriLog.getLogger(CommuContactsPane.class).error(
										OriLog.logStack(ex));
								
							}
							if(img != null)
								cache.putMemb(mem.getUserId(), img);
						}
					}
			        // Ascending by join time, so the earliest member comes first; every member
			        // needs a non-null join time for the comparison.
			        Collections.sort(memberViews, new Comparator<MemberView>() {

						@Override
						public int compare(MemberView o1, MemberView o2) {
							return o1.getMember().getJoinTime().compareTo(o2.getMember().getJoinTime());
						}
					});
			        // Revalidation triggers layoutContainer, which assigns fresh areas to the new
			        // views before the repaint.
			        revalidate();
			        repaint();
			    }
			});
		}
	}
	
	/**
	 * 获取对应成员的姓名
	 */
	public String getMemberNameById(String userId)
	{
		// Linear scan where the first match wins. The user id stands in for the name when the full
		// name is null, and the method returns null when no member has that id.
		if(this.memberViews != null)
		{
			for(MemberView mem : memberViews)
			{
				if(mem.getMember().getUserId().equals(userId))
				{
					String fullName = mem.getMember().getFullName();
					return fullName != null ? fullName : mem.getMember().getUserId();
				}
			}
		}
		return null;
	}
	
	public CommuMember getMemberById(String userId)
	{
		if(this.memberViews != null)
		{
			for(MemberView mem : memberViews)
			{
				if(mem.getMember().getUserId().equals(userId))
				{
					return mem.getMember();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first view whose laid-out area contains the point, in pane coordinates.
	 */
	private MemberView getSelectedView(Point p)
	{
		for(MemberView view : memberViews)
		{
			if(view.getArea().contains(p))
				return view;
		}
		return null;
	}
	
	/**
	 * Worked example: width 500, compWidth 100, margin 10 gives lineCount 490/110 = 4 and gap
	 * (500-400)/5 = 20, so cards start at x 20, 140, 260, 380. The add button takes the last slot.
	 * With five members it lands at x 140 on row 1. With compHeight 120 the method returns
	 * 2*(120+20)+20 = 300.
	 */
	private int layoutComp(Container parent)
	{
		int width  = parent.getWidth();
		int count = memberViews.size() + 1;
		int lineCount = (width - margin)/(compWidth + margin);
		int gap = (width - lineCount * compWidth) / (lineCount + 1);
		
		int x = gap;
		int row = 0; 
		for(int i = 0; i < count; i++)
		{
			if(i == count - 1)
			{
				addButton.setBounds(x, row * (compHeight + gap) + gap, compWidth, compHeight);
				break;
			}
			memberViews.get(i).setArea(new Rectangle(x, row * (compHeight + gap) + gap, compWidth, compHeight));
			x = x + compWidth + gap;
			// Wraps when the next card plus a trailing gap would not fit; after the fourth card
			// above, x is 500 and 0 < 120, so a new row starts.
			if((width - x) < (compWidth + gap))
			{
				x = gap;
				row++;
			}
		}
		return (row + 1) * (compHeight + gap) + gap;
	}
	
	/**
	 * Bounds are set before each paint so the renderer lays out at the card's size. The translate
	 * is undone right after each card so the next one starts from the pane origin.
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		for(MemberView view : memberViews)
		{
			renderComp.setValue(view.getMember());
			renderComp.setBounds(view.getArea());
			g.translate(view.getArea().x, view.getArea().y);
			renderComp.paint(g);
			g.translate(-view.getArea().x, -view.getArea().y);
		}
	}

	public String getSubjectId()
    {
    	return subjectId;
    }

	public void setSubjectId(String subjectId)
    {
    	this.subjectId = subjectId;
    }

	@Override
    public void mouseDragged(MouseEvent e)
    {
		
    }

	/**
	 * Three cases: leaving all cards hides the editor, entering a card shows it, and moving to a
	 * different card moves it. Members are compared by user id, so moving within one card causes
	 * no repaint.
	 */
	@Override
    public void mouseMoved(MouseEvent e)
    {
		Point p = e.getPoint();
		MemberView selected = getSelectedView(p);
		if (selected == null && selectedView != null)
		{
			selectedView = null;
			editorComp.setVisible(false);
			revalidate();
			repaint();
		}
		else if (selected != null && selectedView == null)
		{
			selectedView = selected;
			editorComp.setValue(selectedView.getMember());
			editorComp.setBounds(selectedView.getArea());
			editorComp.setVisible(true);
			revalidate();
			repaint();	
		}
		else if(selected != null && selectedView != null)
		{
			if(!selected.getMember().getUserId().equals(selectedView.getMember().getUserId()))
			{
				selectedView = selected;
				editorComp.setValue(selectedView.getMember());
				editorComp.setBounds(selectedView.getArea());
				editorComp.setVisible(true);
				revalidate();
				repaint();	
			}
		}
		
    }
		
	//发起邀请的入口
	public void doInviteByCloud()
	{
		ShareController shareController = new ShareController();
		List<String> infoIds = new ArrayList<String>();
		infoIds.add(timeCard.getId());
		shareController.getModel().setTimecardIds(infoIds);
		InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(timeCard.getIsid(), null, false);
		if (lookInfosnippets != null)
		{
			shareController.getModel().setListContactItemInit(OISEditorTool.getContactItemOfDestPerson(lookInfosnippets, com.dordenia.app.explorer.widget.basic.model.OContactChannelType.CYDOWCLOUD_OR_MOBILE));
		}

		shareController.getModel().setJoinWay(3);
		List<CommuMember> members = new ArrayList<CommuMember>();
		for(MemberView view : memberViews){
           members.add(view.getMember());
        }   
		shareController.getModel().setMembers(members);

		shareController.setLockingFrame(frame);
		shareController.startShareByCloud(true);
	}
	
	@Override
    public void mouseClicked(MouseEvent e)
    {
		// editorComp is the only ContactsComp with this listener, so selectedView is the hovered
		// member. Adding the area origin turns the event point, which is relative to editorComp,
		// into pane coordinates for the popup.
		if(e.getSource() instanceof ContactsComp)
		{
			popupMenu = new OPopupMenu();
			popupMenu.setPopupSize(menuWidth, menuHeight);
			
			CommuMember currMem = selectedView.getMember();
			// The user id recorded in the member's join way. joinMem is null when that user is not
			// among the loaded members, so the card also receives the raw id.
			String joinMemId = selectedView.getMember().getJoinWay().getUserId();
			CommuMember joinMem = getMemberById(joinMemId);
			ContactsCard card = new ContactsCard(currMem,
												 joinMem,
												 joinMemId,
												 FrameUtil.getParentFrame(this),
												 popupMenu,
												 true);
			popupMenu.add(card);
			popupMenu.show(this, e.getPoint().x + selectedView.getArea().x, e.getPoint().y + selectedView.getArea().y);
		}
		else if(e.getSource() instanceof AddButton)
		{
			String msg = null;
			// Picks one of two tip texts depending on whether the time card's infocat contains
			// that code.
			if (timeCard.getInfocat().contains("2005"))
			{
				msg = adapter.getLocalString("TimeFlow_Contacts_Todo_VistTip");
			}
			else
			{
				msg = adapter.getLocalString("TimeFlow_Contacts_Memorial_VistTip");	
			}
			OConfirmFrame vistFrame = new OConfirmFrame(
					adapter.getGlobalString("Global_Title_Alert"),
					"TimeFlowFrame", 
					msg, 
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[] { true, true, false });
			vistFrame.open();
			if (frame != null)
			{
				vistFrame.lockFrame(frame);
			}
			// The invitation starts only when the user confirms with Yes; closing the dialog any
			// other way does nothing here.
			vistFrame.getBtnYes().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doInviteByCloud();
				}
			});
		}
    }

	@Override
    public void mousePressed(MouseEvent e)
    {
		
    }

	@Override
    public void mouseReleased(MouseEvent e)
    {
		
    }

	@Override
    public void mouseEntered(MouseEvent e)
    {
		// Sets the cursor on the pane itself while the pointer is over the editor card.
		if(e.getSource() instanceof ContactsComp)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
    }

	@Override
    public void mouseExited(MouseEvent e)
    {
		if(e.getSource() instanceof ContactsComp)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
    }
	
	/**
	 * Draws a ring with a plus sign in it. Its hit area is the circle last painted, so the corners
	 * of its bounds do not react.
	 */
	class AddButton extends JPanel
	{
		private Color clr = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
		private int avatarH = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
		private Font originFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		private Font userNameFont = adapter.getLocalFont("COMMU_BIG_FONT");
		
		private int nameH;
		private int originH;
		
		private Rectangle area = new Rectangle();
		
		public AddButton()
		{
			setOpaque(false);
			setBorder(null);
			addMouseListener(new Handler());
			calculateSize();
		}
		
		private void calculateSize()
		{
			int gap = 2;
			originH = getFontMetrics(originFont).getHeight()+ gap * 2;
			nameH = getFontMetrics(userNameFont).getHeight() + gap;
		}
		
		@Override
        public void paint(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            Color color = g.getColor();
            
            int width = getWidth();
            int height = getHeight();
            // Splits the height left after the text rows and avatar into sixths and places the
            // circle two of them from the top. Example: height 120, originH 20, nameH 20, avatarH
            // 40 gives interval 6 and imgY 12.
            int interval = (height - originH - nameH - avatarH)/6;
            
            int imgX = (width - avatarH)/2; 
            int imgY = 2 * interval;
            int radius = avatarH/2;
            
            Point center = new Point(imgX + radius,imgY + radius);
            
            // A circle 2 pixels larger in the accent colour, then a white one on top, leaves a
            // 2-pixel ring.
            OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2, clr);
            
            OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);
            
            // Recorded during painting for contains, so before the first paint the area is empty
            // and no point counts as inside.
            this.area = new Rectangle(center.x - radius,center.y - radius, 2 * radius, 2 * radius);
            
            OriPainter.drawLine(g2d, new Point(center.x - ((radius * 2)/3),center.y),new Point(center.x + ((radius * 2)/3),center.y), clr, 1f);
            OriPainter.drawLine(g2d, new Point(center.x,center.y - ((radius * 2)/3)),new Point(center.x,center.y + ((radius * 2)/3)), clr, 1f);
            
            g.setColor(color);
            
        }
		
		/**
		 * Restricting contains to the circle makes Swing route pointer events and cursor changes
		 * only for points inside the ring.
		 */
		@Override
		public boolean contains(int x, int y)
		{
			Shape shape = null;
			if(shape == null)
			{
				shape = new Ellipse2D.Float(this.area.x,area.y, area.width, area.height);
			}
			return shape.contains(x, y);
		}
		
		/**
		 * setCursor here resolves to the enclosing AddButton, so the hand cursor appears on the
		 * button itself, not on the pane.
		 */
		class Handler extends MouseAdapter
		{
			@Override
            public void mouseEntered(MouseEvent e)
			{
				if(e.getSource() instanceof AddButton)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
            }

			@Override
            public void mouseExited(MouseEvent e)
            {
				if(e.getSource() instanceof AddButton)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
            }
			
		}
	}

}
