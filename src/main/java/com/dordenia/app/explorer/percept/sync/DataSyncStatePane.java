/*
 * A translucent black overlay that shows one sync state at a time as an icon or spinner above a
 * centred white caption. `showState` rebuilds the children from an integer code: codes 0 to 2 show
 * the waiting spinner; 5 to 8 and `STATE_COMPLETE_WITHFAILED` show the error icon;
 * `STATE_COMPLETE_SUCCESS` shows the success icon. Captions come from localized strings.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class DataSyncStatePane extends JComponent {
    /**
     * Shared by the static icon fields below, so it must be initialised before them, which its
     * textual position guarantees.
     */
    private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private JLabel tip;
    private WaitingIconPane waiting;
    private JLabel resultIconLabel;
    private static final ImageIcon successIcon = new ImageIcon(
            adapterUtil.getLocalImage("explorer/sync/success.png"));
    private static final ImageIcon errorIcon = new ImageIcon(
            adapterUtil.getLocalImage("explorer/sync/error.png"));

    /**
     * These two completion codes sit beside the literal 0 to 8 codes handled in `showState`, and
     * must not collide with them.
     */
    public static final int STATE_COMPLETE_SUCCESS = 11;
    public static final int STATE_COMPLETE_WITHFAILED = 12;

    public DataSyncStatePane() {
        // Black at alpha 179 of 255. `paintComponent` fills with this colour, because `JComponent`
        // does not paint its background itself.
        this.setBackground(new Color(0, 0, 0, 179));
        createComps();
    }

    private void createComps() {
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        // One full-width centred column with two rows, each padded by the global spacing. Because
        // every child is added with "span", the icon lands in the first row and the caption wraps
        // to the second.
        setLayout(new MigLayout("insets 0", "[100%, center]", space + "[]" + space + "[]" + space));

        tip = new JLabel();
        tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tip.setForeground(Color.WHITE);

        // The spinner is sized from the success icon's width so it occupies the same space as the
        // result icons it alternates with.
        int iconSize = successIcon.getIconWidth();
        waiting = new WaitingIconPane(iconSize);
        resultIconLabel = new JLabel();
    }

    public void showState(int state) {
        // Clears the previous state's children first; without this, repeated calls would keep
        // stacking icons and captions.
        removeAll();
        String text = "";
        switch (state) {
            // sync in progress
            case 0:
            case 1:
            case 2:
                text = adapterUtil.getLocalString("Sync_State_Running");
                add(waiting, "span");
                break;
            case 5:
                text = String.format(adapterUtil.getLocalString("Sync_State_Abort_Abnormal"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 6:
                text = String.format(adapterUtil.getLocalString("Sync_State_Abort_Network"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 7:
                text = String.format(adapterUtil.getLocalString("Sync_State_Abort_StoreSpace"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            case 8:
                text = String.format(adapterUtil.getLocalString("Sync_State_Abort_TransCode"));
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;

            case STATE_COMPLETE_SUCCESS:
                text = adapterUtil.getLocalString("Sync_State_Complete_Success");
                resultIconLabel.setIcon(successIcon);
                add(resultIconLabel, "span");
                break;
            case STATE_COMPLETE_WITHFAILED:
                text = adapterUtil.getLocalString("Sync_State_Complete_Failed");
                resultIconLabel.setIcon(errorIcon);
                add(resultIconLabel, "span");
                break;
            // An unknown code adds no icon and leaves the caption empty, so the pane shows only a
            // blank label.
            default:
                break;
        }

        tip.setText(text);
        // A caption ending in "..." gets a left pad of half the ellipsis width, shifting the
        // centred label right. For example, with an ellipsis 12 pixels wide, the pad is 6. Other
        // captions clear the border so a previous pad does not linger.
        if (text.endsWith("...")) {
            tip.setBorder(
                    BorderFactory.createEmptyBorder(0, adapterUtil.getStringW(tip.getFont(), "...") / 2, 0, 0));
        } else {
            tip.setBorder(null);
        }
        add(tip, "span");

        // Children changed after the pane may already be shown, so layout and paint must be redone
        // explicitly.
        this.revalidate();
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
}
