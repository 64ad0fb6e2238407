/*
 * Builds share payloads for info snippets: a JSON view of a lesson snippet's fields, and an
 * exported temp file wrapped as a message attachment. It also checks sizes against the cloud
 * channel limit before sending, reads a value back from a row list, and picks a display name for a
 * shared message's type. The static date formatter is shared by every call that renders a Date
 * field. Otherwise each method works only on its arguments and the helper lookups it calls.
 */
package com.dordenia.app.timeflow.cloud.util;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.entity.DordeniaMsgAttachment;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoShareUtils {
    /**
     * The pattern comes from a localized string resource, so rendered dates follow the current UI
     * language. Only the private getViewValue uses it, for Date values.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(UIAdapterUtil.getInstance().getLocalString("Cloud_Msg_TimeFormat2"));

    /**
     * The result has infoid, infocat and localtitle at the top level, and a dataview array with
     * one {name, value, dispname} row per listed field, in the fixed order below. It also has an
     * unstruct block with dformat and dsize, but only when the snippet's template flag enables
     * unstructured data.
     */
    public static JSONObject getLessonInfoShareView(InfoSnippet infoSnippet) throws JSONException {
        JSONObject ret = new JSONObject();
        String title = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
        ret.put("infoid", infoSnippet.getId());
        ret.put("infocat", InfoSnippetHelper.getPathInfocat(infoSnippet));
        ret.put("localtitle", title);

        JSONArray dataView = new JSONArray();
        JSONObject row;
        for (String name : new String[]{"localtitle", "procstarttime", "orgname.university", "orgname.college",
                "orgname.major", "orgname.grade", "term", "orgname.class", "note"}) {
            row = new JSONObject();
            row.put("name", name);
            // The term field holds a dictionary code, which is translated through the
            // schoolterm_type dictionary to the matching item's value. If the dictionary exists
            // but no item's code matches, the row gets no value key at all. If the dictionary is
            // missing, the raw value is shown.
            if (name.equals("term")) {
                Datadict termDatadict = OISEditorProcessor.lookDatadicts("schoolterm_type");
                if (termDatadict != null) {
                    String value = getViewValue(InfoSnippetHelper.getFieldData(name, infoSnippet));
                    for (DatadictItem datadictItem : termDatadict.getDictItems()) {
                        if (datadictItem.getCode().equals(value)) {
                            row.put("value", datadictItem.getValue());
                            break;
                        }
                    }
                } else {
                    row.put("value", getViewValue(InfoSnippetHelper.getFieldData(name, infoSnippet)));
                }
            } else {
                row.put("value", getViewValue(InfoSnippetHelper.getFieldData(name, infoSnippet)));
            }
            row.put("dispname", InfoSnippetHelper.getFieldShowName(name, infoSnippet));
            dataView.put(row);
        }
        ret.put("dataview", dataView);
        if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
            JSONObject unstrudata = new JSONObject();
            unstrudata.put("dformat", infoSnippet.getMainstruct().get("dformat"));
            unstrudata.put("dsize", infoSnippet.getMainstruct().get("dsize"));
            ret.put("unstruct", unstrudata);
        }

        return ret;
    }

    /**
     * Null becomes an empty string and Date values go through the shared formatter, so every row
     * value put into the view is a string.
     */
    private static String getViewValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return sdf.format(value);
        }
        return value.toString();
    }

    /**
     * Scans the rows array of data for the first row whose name matches and returns its value. An
     * absent or empty rows array, no match, or any exception while reading all give an empty
     * string.
     */
    public static String getViewValue(JSONObject data, String name) {
        JSONObject row;
        try {
            JSONArray rows = data.optJSONArray("rows");
            if (rows != null && rows.length() > 0) {
                for (int i = 0; i < rows.length(); ++i) {
                    row = rows.optJSONObject(i);
                    if (row.optString("name").equals(name)) {
                        return row.optString("value");
                    }
                }
            } else {
                return "";
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Exports the snippet into a new folder under the temp directory and returns a one-element
     * list describing the file. The path is TEMP_DIR + "is" + current milliseconds + separator +
     * export file name.
     */
    public static List<DordeniaMsgAttachment> getShareAttachments(InfoSnippet infoSnippet, DordeniaCloudUser cloudUser) {
        List<DordeniaMsgAttachment> attachments = new ArrayList<>();

        StringBuilder fullPath = new StringBuilder();
        String fileName = OISEditorTool.createExportFileName(infoSnippet, true);

        fullPath.append(Utils.TEMP_DIR);
        fullPath.append("is");
        fullPath.append(String.valueOf(System.currentTimeMillis()));
        fullPath.append(Utils.FILE_SEPARATOR);
        fullPath.append(fileName);

        File tempFile = new File(fullPath.toString());
        File dir = tempFile.getParentFile();
        // Only the last folder level is created with mkdir, so TEMP_DIR itself has to exist
        // already for the export target to be writable.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The delivery channel and account are set on the passed snippet itself before export, so
        // the caller's object keeps these values afterwards.
        infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
        infoSnippet.setDeliveryChannelAccount(cloudUser.getUserId());
        OISEditorProcessor.exportInfoSnippet(infoSnippet, tempFile.getPath());
        // The file length is read after exportInfoSnippet returns, so the attachment carries the
        // size of the file as written.
        attachments.add(new DordeniaMsgAttachment(null, infoSnippet.getId(), fileName, tempFile.length(), tempFile.getPath()));

        return attachments;
    }

    /**
     * --check share files size against the cloud channel send limit
     *
     * @param ids id collection waiting to be checked
     * @return <b>0 == all files within the limit</b><br>
     * >0 == limit size if any file expanded the size limit<br>
     * <0 == error occurs when check files
     */
    public static int checkShareMaxSize(List<String> ids) {
        // This stays 0 until the first type-5 card, so the limit is fetched from CloudUtils at
        // most once per call, and not at all when no card has type 5.
        int maxSendSize = 0;
        for (String id : ids) {
            try {
                TimeCard tfNode = TimeFlowServiceUtils.getTimeCardById(id);
                // Only time cards of type 5 carry an info snippet whose size is checked here;
                // every other card is skipped.
                if (tfNode.getType() != 5) {
                    continue;
                }
                InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(tfNode.getIsid(), "", false);
                Long dSize = (Long) infoSnippet.getMainstruct().get("dsize");
                if (maxSendSize == 0) {
                    maxSendSize = CloudUtils.getCyChnlMaxSendSize();
                }
                // dsize is in bytes and is cut to whole megabytes by integer division before the
                // comparison. For example, 5,500,000 bytes gives 5 and passes a limit of 5, while
                // 7,340,032 bytes gives 7 and returns the limit. Any exception, including one from
                // a null card, snippet or dsize, returns -1 at once.
                if (((dSize) / 1024 / 1024) > maxSendSize) {
                    return maxSendSize;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Picks the label for a shared message in this order: a non-empty typedispname in the body,
     * then the given node's name, then the name of the node found from the parent path of the
     * body's infocat. Last comes the localized TimeFlow_MsgCenter_Recv_Info string. Errors in
     * either body lookup are swallowed and fall through to the next step.
     */
    public static String getShareInfoTypeDispname(Percnode percNode, DordeniaChannelMessage message) {
        try {
            String get = message.getBody().optString("typedispname", "");
            if (!get.isEmpty()) {
                return get;
            }
        } catch (Exception e) {

        }
        if (percNode != null) {
            return percNode.getName();
        }

        String infocat;
        try {
            infocat = message.getBody().optString("infocat", "");

            if (!infocat.isEmpty()) {
                // The node id comes from the parent of infocat's path, so the label is the
                // category that contains the info, not the info's own entry.
                String nodeid = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
                return OISEditorProcessor.getPercNode("", nodeid, true, true).getName();
            }
        } catch (Exception e) {

        }
        String typeDispName = (percNode != null) ? percNode.getName() : UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
        return UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_Recv_Info");
    }
}
