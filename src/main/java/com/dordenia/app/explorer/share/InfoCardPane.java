/*
 * Shows a received share message as a card: a stretched background image with a single key/value
 * label placed inside fixed margins. showData reads the "data" object from the message body and
 * decides whether it carries an attachment. Datatype 0 is handled as a single info and any other
 * value as a group of infos under "infos". It then picks the background and adds rows for path,
 * title or group, and size. When there is an attachment it also adds an icon row with the
 * attachment file name, plus a "more infos" row for groups. Every row goes through addKeyValueData
 * into the OMapLabel made in the constructor, and the inner CardLayout sizes that label once
 * showData installs it.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.widget.islist.model.IsViewConverter;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Container;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;

public class InfoCardPane extends OImagePanel
  {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = this.adapterUtil.getGlobalBaseSize("SPACING");
    private Font smallFont = this.adapterUtil.getLocalFont("MSG_DESC_SMALL");
    private OMapLabel mapLabel;
    /**
     * Vertical gap between label rows. It is also the top gap of the attachment row, and half of
     * it sits above the more-infos row.
     */
    private int rowSpace = 3 * this.space;

    public InfoCardPane() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/share/recvdetail_info_bg.png"), OImagePanel.DisplayMode.STRETCH);

        // The key column is as wide as the localized path label in the small font, so keys are
        // sized to that one string.
        int keyWidth = this.adapterUtil

                .getStringW(this.smallFont, this.adapterUtil.getLocalString("Share_NewMsgFrame_Label_Path"));
        this.mapLabel = new OMapLabel(keyWidth, 0, this.rowSpace);
        setOpaque(false);
        add(this.mapLabel);
    }

    public int getImageWidth() {
        // With no image pieces the size is 0; otherwise it is taken from the first piece only.
        if ((getImagePieces() == null) || (getImagePieces().isEmpty()))
            return 0;
        return getImagePieces().get(0).getPiece().getWidth();
    }

    public int getImageHeight()
    {
        if ((getImagePieces() == null) || (getImagePieces().isEmpty()))
            return 0;
        return getImagePieces().get(0).getPiece().getHeight();
    }

    public void showData(TransMessage message) throws Exception
    {
        JSONObject data = message.getBody().optJSONObject("data");
        // The layout is installed here, so the label is given bounds only after showData has run
        // at least once.
        setLayout(new CardLayout());
        int dataType = data.optInt("datatype");

        BufferedImage bgImage = null;
        if (dataType == 0)
            bgImage = (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_info_bg.png");
        else {
            bgImage = (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_group_bg.png");
        }
        boolean hasUnstruct = false;
        long unstructSize = 0L;
        if (dataType != 0) {
            // For groups, a positive top-level "dsize" marks an attachment. Failing that, any info
            // whose "unstruct" has a non-empty "dformat" does.
            hasUnstruct = data.optJSONObject("unstruct").optLong("dsize") > 0L;

            JSONArray infoArray = data.optJSONArray("infos");
            int arraySize = infoArray.length();
            for (int i = 0; i < arraySize; i++) {
                JSONObject infoObj = infoArray.getJSONObject(i);

                if (!(infoObj.isNull("unstruct")))
                {
                    String format = infoObj.optJSONObject("unstruct").optString("dformat");
                    if (!(format.isEmpty())) {
                        hasUnstruct = true;
                        break;
                    }
                }
            }

            // A group with no attachment at all falls back to the single-info background.
            if (!(hasUnstruct))
                bgImage = (BufferedImage) this.adapterUtil.getLocalImage("/explorer/share/recvdetail_info_bg.png");
        }
        else
        {
            if (!(data.isNull("unstruct"))) {
                JSONObject unstruct = data.optJSONObject("unstruct");
                // A single info counts as having an attachment only when it has both a non-empty
                // format and a positive size.
                if ((!(StringUtils.isEmpty(unstruct.optString("dformat")))) && (
                        (unstruct
                                .optLong("dsize") > 0L))) {
                    hasUnstruct = true;
                }
            }
        }

        if (hasUnstruct) {
            // The size always comes from the top-level "unstruct", even when a group's attachment
            // was found in one of its infos.
            unstructSize = data.optJSONObject("unstruct").optLong("dsize");
        }

        if (unstructSize == 0L) {
            // The value passed to the size formatter is at least 1, so a card without an
            // attachment still formats 1 rather than 0.
            unstructSize = 1L;
        }

        updateImage(bgImage);

        String path = data.optString("fullpathname");
        String title = path;
        String key = this.adapterUtil
                .getLocalString("Share_NewMsgFrame_Label_Path");

        addKeyValueData(key, null, title, false, 0);

        title = data.optString("localtitle");

        key = dataType == 0 ?
           this.adapterUtil.getLocalString("Share_NewMsgFrame_Label_Title") : this.adapterUtil
                .getLocalString("Share_NewMsgFrame_Label_Group");

        addKeyValueData(key, null, title, false, 0);

        // For groups the info count is appended; with "iscount" 5, the InfoSize pattern is filled
        // with 5.
        String value = DataStoreUtil.byteCountToDisplaySize(unstructSize);
        if (dataType != 0) {
            int infoCount = data.optInt("iscount");
            String infoCountMsg = String.format(
                    this.adapterUtil.getLocalString("Share_NewMsgFrame_Msg_InfoSize"), new Object[] { Integer.valueOf(infoCount) });
            value = value + infoCountMsg;
        }

        key =   this.adapterUtil
                .getLocalString("Share_NewMsgFrame_Label_Size");


        // The size row draws a separator only when attachment rows follow it.
        addKeyValueData(key, null, value, hasUnstruct, 0);

        if (hasUnstruct) {
            BufferedImage moreImage = (BufferedImage) this.adapterUtil
                    .getLocalImage("/explorer/share/recvdetail_more_infos.png");
            String format = "";
            String unstructFileName = "";
            if (dataType != 0) {
                JSONArray infoArray = data.optJSONArray("infos");
                int arraySize = infoArray.length();
                int i;
                // Datatype 1 searches forward and any other grouped type searches backward. If no
                // info has a format, format and file name stay empty.
                if (dataType == 1) {
                    // first info carrying an attachment
                    for (i = 0; i < arraySize; i++) {
                        JSONObject infoObj = infoArray.getJSONObject(i);
                        if (infoObj.isNull("unstruct")) {
                            continue;
                        }
                        format = infoObj.optJSONObject("unstruct").optString("dformat");
                        if (!(format.isEmpty())) {
                            unstructFileName = infoObj.optString("localtitle") + "." + format;
                            break;
                        }
                    }
                }
                else {
                    // last info carrying an attachment
                    for (i = arraySize - 1; i >= 0; --i) {
                        JSONObject infoObj = infoArray.getJSONObject(i);
                        if (infoObj.isNull("unstruct")) {
                            continue;
                        }
                        format = infoObj.optJSONObject("unstruct").optString("dformat");
                        if (!(format.isEmpty())) {
                            unstructFileName = infoObj.optString("localtitle") + "." + format;
                            break;
                        }
                    }
                }
            }
            else
            {
                format = data.optJSONObject("unstruct").optString("dformat");
                // For a single info the file name is the title plus the format; title "report" and
                // format "pdf" give "report.pdf".
                unstructFileName = title + "." + format;
            }

            // The file type is looked up from the lower-cased format, and an unknown type falls
            // back to the default format's icon.
            String fileType = FileHelper.getFileTypeByName(format.toLowerCase());
            if(StringUtils.isEmpty(fileType)){
                fileType = ToolUtility.DEFAULT_DFORMAT;
            }
            BufferedImage unstructImage = (BufferedImage)IsViewConverter.getImage(fileType,"_small");
            // The type icon is scaled to the size of the more-infos icon, so both icon rows are
            // the same size.
            unstructImage = Thumbnails.of(unstructImage).size(moreImage.getWidth(), moreImage.getHeight()).asBufferedImage();
            addKeyValueData(null, new ImageIcon(unstructImage), unstructFileName, false, this.rowSpace);


            if (dataType != 0) {
                // The count shown is one less than "iscount"; for example, "iscount" 4 shows 3.
                int infoCount = data.optInt("iscount") - 1;
                String msgInfo = String.format(
                        this.adapterUtil.getLocalString("Share_NewMsgFrame_Msg_MoreInfo"), new Object[] { Integer.valueOf(infoCount) });

                addKeyValueData(null, new ImageIcon(moreImage), msgInfo, false, this.rowSpace / 2);
            }
        }
    }

    /**
     * Builds one row whose key is text or an icon, with the value fixed at exactly two lines in
     * the small font. gapTop adds extra space above the row.
     */
    private void addKeyValueData(String title, Icon icon, String value, boolean showSeparator, int gapTop) {
        KeyValueData keyValueData = new KeyValueData();
        keyValueData.setKeyText(title);
        keyValueData.setKeyIcon(icon);
        keyValueData.setValueText(value);
        keyValueData.setKeyTextFont(this.smallFont);
        keyValueData.setValueTextFont(this.smallFont);
        keyValueData.setValueMinRowCount(2);
        keyValueData.setValueMaxRowCount(2);
        keyValueData.setShowSeparator(showSeparator);
        keyValueData.setGapTop(gapTop);
        this.mapLabel.addKeyValueData(keyValueData);
    }

    public class CardLayout extends DefaultLayoutManager {
      public CardLayout() {
      }

      @Override
      public void layoutContainer(Container parent) { int width = parent.getWidth();
        int height = parent.getHeight();
        // The label is inset 7 spaces left and right, 8 spaces from the top and 4 from the bottom.
        // With space 4 and a 400x300 parent, the bounds are (28, 32, 344, 252).
        InfoCardPane.this.mapLabel.setBounds(InfoCardPane.this.space * 7, InfoCardPane.this.space * 8, width - 14 * InfoCardPane.this.space, height - 12 *InfoCardPane.this.space);
      }
    }
  }
