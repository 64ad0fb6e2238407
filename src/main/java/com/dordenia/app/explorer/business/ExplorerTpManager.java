/*
 * Reads and updates time periods on a remote service through PipsClientUtil, sending the user
 * token with each request. getAllTimeperiods fetches the list with a GET and converts each
 * element. The lookups by id and by active flag call it again, so each lookup makes its own
 * request. Updates send the entity as JSON with a PUT, and only HTTP 200 counts as success.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class ExplorerTpManager {

    private static JDataConverter jConverter = new JDataConverter();
    private static LDataConverter lConverter = new LDataConverter();
    protected static Logger log = OriLog.getLogger(ExplorerTpManager.class);

    private static ExplorerTpManager inst = null;

    /**
     * Being synchronized, concurrent first calls create only one instance.
     */
    public static synchronized ExplorerTpManager getInstance() {
        if (inst == null) {
            inst = new ExplorerTpManager();
        }
        return inst;
    }

    private ExplorerTpManager() {
    }

    public List<TimePeriod> getAllTimeperiods() {
        List<TimePeriod> ret = new ArrayList<TimePeriod>();

        try {
            StringBuilder url = new StringBuilder();
            url.append("/timep");
            // For the GET the token goes in the query string, while updateTimeperiod sends it as a
            // form part.
            url.append("?").append("token=").append(PipsUserManageService.getInstance().getToken());
            PipsResponse get = PipsClientUtil.get(url.toString());
            // An empty body gives an empty list. If an exception occurs, elements converted before
            // it stay in the returned list.
            if (!PipsUtil.isBodyNotEmpty(get)) {
            } else {
                JSONArray array = new JSONArray(get.getBody());
                for (int i = 0; i < array.length(); i++) {
                    ret.add(jConverter.JsonToEntity(array.getJSONObject(i), TimePeriod.class));
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return ret;
    }

    /**
     * Returns the first period whose tpid equals the argument. A null tpid or no match gives null.
     */
    public TimePeriod getTimeperiodById(String tpid) {
        List<TimePeriod> list = getAllTimeperiods();
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (tpid != null) {
            for (int i = 0; i < list.size(); i++) {
                if (tpid.equals(list.get(i).getTpid())) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    public TimePeriod getActiveTimeperiod() {
        List<TimePeriod> lookTimeperiods = getAllTimeperiods();
        if (lookTimeperiods == null) {
            return null;
        }
        // The first active period in the service's order is returned.
        for (TimePeriod timeperiod : lookTimeperiods) {
            if (timeperiod.isActive()) {
                return timeperiod;
            }
        }
        return null;
    }

    public boolean updateTimeperiod(TimePeriod timeperiod) {
        try {
            JSONObject requestdata = lConverter.EntityToJson(timeperiod);
            StringBuilder url = new StringBuilder();
            url.append("/timep/");
            final Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                new StringPart("json", requestdata.toString())};
            PipsResponse put = PipsClientUtil.put(url.toString(), parts);
            // Any status other than 200, including other 2xx codes, returns false.
            if (put.getReturnCode() != 200) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    public boolean closeTimeperiod(TimePeriod timeperiod) {
        try {
            // The status is changed on the caller's object before the request, so it stays "1"
            // even when the update fails.
            timeperiod.setStatus("1");
            return updateTimeperiod(timeperiod);
        } catch (Exception ex) {
            log.error(ex);
        }
        return false;
    }

    public boolean timeperiodSwitch(String name) {
        return true;
    }
}
