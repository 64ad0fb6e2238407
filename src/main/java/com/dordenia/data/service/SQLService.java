package com.dordenia.data.service;

import com.dordenia.data.database.SQLProcess;
import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONObject;

/**
 * Service to manipulate collection using a SQL like script
 */
public class SQLService {
    private SQLProcess sqlproc = new SQLProcess();

    /**
     * Create a SQLService instance
     * 
     * @return return a new instance of SQLService
     */
    public static synchronized SQLService getDao() {
        // Each call builds a new service with its own SQLProcess, so a data key or callback set on
        // one instance never reaches another.
        return new SQLService();
    }

    /**
     * Create a instance of Dao
     */
    SQLService() {
    }

    /**
     * Set the dataKey value.
     * 
     * @param datakey
     */
    public void setDataKey(String datakey) {
        sqlproc.setDataKey(datakey);
    }

    /**
     * Get The file name of the fetch data file
     * 
     * @return return the file name of the fetch data file
     */
    public String getFetchFile() {
        // Returns the fetchfile field of this service's SQLProcess as it currently stands.
        return sqlproc.fetchfile;
    }

    /**
     * Set the CallBack.
     * 
     * @param call: the object of callback function
     */
    public void setCallBack(ServiceCallBack call) {
        sqlproc.setCallBack(call);
    }

    /**
     * Save the data to database using SQL language
     * 
     * @param tbname: table name
     * @param data: xml or json or object or text data
     * @throws Exception
     */
    public JSONObject save(String tbname, Object data) throws Exception {
        return sqlproc.save(tbname, data);
    }

    /**
     * Execute the SQL language script
     * 
     * @param sqlInfo: the SQL language script
     * @throws Exception if has any errors
     */
    public JSONObject execute(String sqlInfo) throws Exception {
        // Runs the script with both paging arguments passed as null.
        return execute(sqlInfo, null, null);
    }

    /**
     * Execute the SQL language script
     * 
     * @param sqlInfo: the SQL languange script
     * @param page: the page number of the fetch data
     * @param perPage: the number of data per page
     * @throws Exception if has any errors
     */
    public JSONObject execute(String sqlInfo, Integer page, Integer perPage) throws Exception {
        // All work and every exception come from the SQLProcess owned by this instance.
        return sqlproc.execute(sqlInfo, page, perPage);
    }
}
