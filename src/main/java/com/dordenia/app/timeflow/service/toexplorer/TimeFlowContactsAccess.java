package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: [时间流访问联系人: the contacts service's calls the time flow's service makes, over the
 * service bus as TimeFlowExplorerAccess makes the explorer's.]
 * </p>
 */
public class TimeFlowContactsAccess {

    private static final Logger logger = OriLog.getLogger(TimeFlowContactsAccess.class);

    private static TimeFlowContactsAccess instance;

    private TimeFlowContactsAccess() {
    }

    public static synchronized TimeFlowContactsAccess getInstance() {
        if (instance == null) {
            instance = new TimeFlowContactsAccess();
        }
        return instance;
    }

    /** Has the contacts service tell the listener of its changes; false when it is not there. */
    public boolean addContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            Object ret = Service.execute("OriContactsService.addContactsListener", Info, true);
            return ret instanceof Boolean && (Boolean) ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
}
