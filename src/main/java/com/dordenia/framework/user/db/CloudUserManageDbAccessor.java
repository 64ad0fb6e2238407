/*
 * Stores and reads local account data through one SQLStorageService for the USER database. It
 * covers the cloud user row, the guest row, the device list, per-id cloud config strings, the
 * client info row and client activity records. Write methods either build a JSONObject of column
 * values for insert or update, or assemble raw SQL for executeSQL. Read methods query a table and
 * map the JSON rows back into data objects. Every storage call counts as successful only when
 * returncode is 1; other codes and exceptions are logged, and the method returns null, false, an
 * empty list, or a wrapper carrying returncode -3. The add, update and converter methods for the
 * cloud user must agree on the layout of the otherinfo column.
 */
package com.dordenia.framework.user.db;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.data.ClientActivityRecord;
import com.dordenia.framework.user.data.ClientInfo;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CloudUserManageDbAccessor {
    /**
     * Created per instance from the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Obtained once when the accessor is constructed and shared by every method below, so all
     * tables are reached through the same USER-typed storage service.
     */
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * Inserts a new cloud user row whose id is the caller's user id; nothing is generated here.
     * Returns that id on returncode 1 and null on any other code or on an exception. The profile
     * extras are written as one JSON string rather than as separate columns.
     */
    public String addDordeniaCloudUserToLocal(DordeniaCloudUser user) {
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            data.put("id", user.getUserId());
            data.put("username", user.getUserName());
            data.put("password", user.getPassword());
            data.put("mobile", user.getMobile());
            data.put("fullname", user.getFullName());
            data.put("email", user.getEmail());
            data.put("status", user.getStatus());
            data.put("userrole", user.getUserRole());

            JSONObject otherInfo = new JSONObject();
            otherInfo.put("province", user.getProvince());
            otherInfo.put("city", user.getCity());
            // The avatar bytes are turned into a string so they fit inside the otherinfo JSON.
            // changeJsonToDordeniaCloudUserFromLocal reverses this with stringToBinary.
            otherInfo.put("userhead", Utils.binaryToString(user.getUserhead()));
            otherInfo.put("joinuserexpeprogram", user.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", user.getvCardCreated());
            // birthday and calendartype are left out of otherinfo when null, so the reader's
            // isNull checks skip them and the user's fields keep their defaults.
            if (user.getBirthday() != null)
                otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
            if (user.getCalendarType() != null)
                otherInfo.put("calendartype", user.getCalendarType());
            otherInfo.put("gender", user.getGender());

            // The nested object is stored as its string form;
            // changeJsonToDordeniaCloudUserFromLocal trims it and parses it back.
            data.put("otherinfo", otherInfo.toString());
            String table = "fw.user_cydowclouduser";
            JSONObject ret = sqlService.insert(table, data);
            // getInt throws if returncode is missing; the catch below then logs it and the method
            // returns null.
            if (ret.getInt("returncode") == 1) {
                rid = user.getUserId();
                logger.info("addcydowcloudusertolocal execute success\uff1a" + rid);
            } else {
                logger.error("addcydowcloudusertolocal execute failed\uff1a" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }

    /**
     * Writes the same full field set as addDordeniaCloudUserToLocal, replacing otherinfo wholesale
     * for the row with this id. Any change to the otherinfo layout must be mirrored here, in the
     * add method and in changeJsonToDordeniaCloudUserFromLocal.
     */
    public String updateDordeniaCloudUserToLocal(DordeniaCloudUser user) {
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            data.put("id", user.getUserId());
            data.put("username", user.getUserName());
            data.put("password", user.getPassword());
            data.put("mobile", user.getMobile());
            data.put("fullname", user.getFullName());
            data.put("email", user.getEmail());
            data.put("status", user.getStatus());
            data.put("userrole", user.getUserRole());

            JSONObject otherInfo = new JSONObject();
            otherInfo.put("province", user.getProvince());
            otherInfo.put("city", user.getCity());
            otherInfo.put("userhead", Utils.binaryToString(user.getUserhead()));
            otherInfo.put("joinuserexpeprogram", user.getJoinUserExpeProgram());
            otherInfo.put("vcardcreated", user.getvCardCreated());
            if (user.getBirthday() != null)
                otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
            if (user.getCalendarType() != null)
                otherInfo.put("calendartype", user.getCalendarType());
            otherInfo.put("gender", user.getGender());

            data.put("otherinfo", otherInfo.toString());

            String table = "fw.user_cydowclouduser";
            // The row is matched on the user id, the same value the add method writes into the id
            // column.
            String condition = "id='" + user.getUserId() + "'";
            JSONObject ret = sqlService.update(table, data, condition);
            // Both code and message are kept so the failure log shows the storage return code as
            // well as its text.
            int code = ret.getInt("returncode");
            String msg = ret.optString("returnmsg");
            if (code == 1) {
                rid = user.getUserId();
                logger.info("updatecydowcloudusertolocal execute success\uff1a" + rid);
            } else {
                logger.error("updatecydowcloudusertolocal execute failed\uff1a" + code + " " + msg);
            }
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }

    /**
     * Returns a wrapper rather than the user. On returncode 1 it holds returncode and result; on
     * any other code it holds returncode and returnmsg; on an exception returncode is -3. The
     * query has no condition or order, and only the first row returned is converted, so the table
     * is read as holding a single user.
     */
    public JSONObject getDordeniaCloudUserFromLocal() {
        JSONObject retUserObj = new JSONObject();
        DordeniaCloudUser user = null;
        try {
            String table = "fw.user_cydowclouduser";
            JSONObject retObj = sqlService.query(table, "*", "", "");

            int retCode = retObj.optInt("returncode");
            String retMsg = retObj.optString("returnmsg");
            retUserObj.put("returncode", retCode);

            if (retCode == 1) {
                JSONArray dataArray = retObj.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject jsonUser = dataArray.optJSONObject(0);
                    if (jsonUser != null) {
                        user = changeJsonToDordeniaCloudUserFromLocal(jsonUser);
                    }
                }

                // result is given the DordeniaCloudUser object itself, not a JSON form of it. It
                // stays null when the table is empty or the first element is not an object.
                retUserObj.put("result", user);
            } else {
                retUserObj.put("returnmsg", retMsg);
            }
        } catch (Exception ex) {
            // The inner try stops a failure while writing the error fields from escaping the
            // method. -3 overwrites any returncode stored before the exception.
            try {
                retUserObj.put("returncode", -3);
                retUserObj.put("returnmsg", "get cydowclouduser from local meet exception");
            } catch (Exception ex1) {
            }
            logger.error(OriLog.logStack(ex));
        }
        return retUserObj;
    }

    /**
     * Maps one row back into a DordeniaCloudUser, reversing the column layout written by the add
     * and update methods. Base columns use opt getters, so missing values become empty strings or
     * zero instead of throwing.
     */
    private DordeniaCloudUser changeJsonToDordeniaCloudUserFromLocal(JSONObject obj) {
        DordeniaCloudUser user = new DordeniaCloudUser();
        user.setUserId(obj.optString("id"));
        user.setUserName(obj.optString("username"));
        String fullName = obj.optString("fullname");
        // fullname is skipped when the column text is the literal string "null", leaving the
        // user's full name unset.
        if (!fullName.equals("null"))
            user.setFullName(obj.optString("fullname"));
        user.setPassword(obj.optString("password"));
        user.setEmail(obj.optString("email"));
        user.setMobile(obj.optString("mobile"));
        user.setStatus(obj.optInt("status"));
        user.setUserRole(obj.optInt("userrole"));

        // An empty or blank otherinfo leaves every extra field at its default.
        String otherStr = obj.optString("otherinfo").trim();
        if (!otherStr.isEmpty()) {
            // A parse failure is only logged; the user is still returned with its base columns and
            // any extras set before the failing step.
            try {
                JSONObject otherObj = new JSONObject(otherStr);
                user.setProvince(otherObj.optString("province"));
                user.setCity(otherObj.optString("city"));
                user.setUserhead(Utils.stringToBinary(otherObj.optString("userhead")));
                // isNull is true both for an absent key and for an explicit null, so keys the
                // writer omitted keep the object's defaults.
                if (!otherObj.isNull("joinuserexpeprogram"))
                    user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
                if (!otherObj.isNull("vcardcreated"))
                    user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
                if (!otherObj.isNull("birthday"))
                    user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
                if (!otherObj.isNull("calendartype"))
                    user.setCalendarType(otherObj.optString("calendartype"));
                user.setGender(otherObj.optString("gender"));
            } catch (Exception ex) {
                logger.error("changejsontocydowclouduserfromlocal execute failed");
                logger.error(OriLog.logStack(ex));
            }
        }

        return user;
    }


    /**
     * Replaces the whole device table. It deletes every row, then writes all devices with one
     * multi-row insert statement. If the delete fails, nothing is inserted. An empty list leaves
     * the table empty. A null list throws after the delete, and the catch only logs it.
     */
    public void replaceAllDevices(List<UserDevice> deviceList) {
        try {
            String table = "fw.user_userdevice";
            StringBuilder builder = null;

            String sql = "delete from " + table;
            JSONObject exeRet = sqlService.executeSQL(sql);
            if (exeRet.getInt("returncode") != 1) {
                logger.error("executedelsql failed\uff1a" + table + " " + exeRet.optString("returnmsg"));
                return;
            }

            if (deviceList.isEmpty())
                return;

            builder = new StringBuilder();
            UserDevice device = null;
            String deviceId = null;
            String deviceType = null;
            String deviceOs = null;
            String deviceModel = null;
            String deviceName = null;
            String firstloginTime = null;
            String lastloginTime = null;
            // The loop overwrites this for each device, so the initial value is never written.
            int master = 1;
            for (int i = 0; i < deviceList.size(); i++) {
                device = deviceList.get(i);
                deviceId = device.getDeviceId();
                deviceType = device.getDeviceType();
                deviceOs = device.getDeviceOs();
                deviceModel = device.getDeviceModel();
                deviceName = device.getDeviceName();
                // Reset on each pass so a previous device's first login time cannot carry over to
                // a device that has none.
                firstloginTime = null;
                if (device.getFirstloginTime() != null) {
                    firstloginTime = DataStoreUtil.getStringFromDate(device.getFirstloginTime());
                }
                // Unlike firstlogintime, lastlogintime is always converted and quoted, so each
                // device is expected to have one.
                lastloginTime = DataStoreUtil.getStringFromDate(device.getLastloginTime());
                master = DataStoreUtil.getIntFromBoolean(device.isMaster());

                // Each tuple follows the column order of the insert below: id, type, os, model,
                // name, first login, last login, master. For example, a device with id a, type pc,
                // os win, no model, name or first login, and last login t becomes
                // ('a','pc','win',null,null,null,'t',<ismaster>).
                builder.append("(");

                builder.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(deviceId)).append("',");

                builder.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(deviceType)).append("',");

                builder.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(deviceOs)).append("',");

                // Nullable columns get a bare SQL null instead of quoted text. This way
                // getAllDevices sees JSON null and leaves the field unset instead of reading back
                // the text "null".
                if (deviceModel == null) {
                    builder.append("null").append(",");
                } else {
                    builder.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(deviceModel)).append("',");
                }

                if (deviceName == null) {
                    builder.append("null").append(",");
                } else {
                    builder.append("'").append(DataStoreUtil.sqlEscapeSingleQuote(deviceName)).append("',");
                }

                if (firstloginTime == null) {
                    builder.append("null").append(",");
                } else {
                    builder.append("'").append(firstloginTime).append("',");
                }

                builder.append("'").append(lastloginTime).append("',");

                builder.append(master);

                builder.append(")");

                // A comma goes between tuples but not after the last one, so two devices give
                // "(...),(...)".
                if (i != deviceList.size() - 1) {
                    builder.append(",");
                }
            }

            // The column list must stay in step with the append order above, because the values
            // are positional.
            sql = "insert into " + table + " (deviceid,devicetype,deviceos,devicemodel,devicename,firstlogintime,lastlogintime,ismaster) values" + builder.toString();
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") != 1) {
                logger.error("insert failed\uff1a" + table + " " + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns every device row, or an empty list when the query fails, finds no rows or throws. It
     * never returns null.
     */
    public List<UserDevice> getAllDevices() {
        List<UserDevice> list = new ArrayList<>();
        try {
            String table = "fw.user_userdevice";
            JSONObject retObj = sqlService.query(table, "*", "", "");

            int retCode = retObj.optInt("returncode");
            if (retCode == 1) {
                JSONArray dataArray = retObj.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    list = changeJsonToDeviceList(dataArray);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return list;
    }

    /**
     * Rebuilds devices in array order. Model, name and first login are set only when the column is
     * not JSON null, which matches the bare nulls written by replaceAllDevices.
     */
    private List<UserDevice> changeJsonToDeviceList(JSONArray array) {
        List<UserDevice> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            UserDevice device = new UserDevice();
            device.setDeviceId(obj.optString("deviceid"));
            device.setDeviceType(obj.optString("devicetype"));
            device.setDeviceOs(obj.optString("deviceos"));
            if (!JSONObject.NULL.equals(obj.opt("devicemodel"))) {
                device.setDeviceModel(obj.optString("devicemodel"));
            }
            if (!JSONObject.NULL.equals(obj.opt("devicename"))) {
                device.setDeviceName(obj.optString("devicename"));
            }
            if (!JSONObject.NULL.equals(obj.opt("firstlogintime"))) {
                device.setFirstloginTime(DataStoreUtil.getDateFromString(obj.optString("firstlogintime")));
            }
            device.setLastloginTime(DataStoreUtil.getDateFromString(obj.optString("lastlogintime")));
            // ismaster was stored as an int through getIntFromBoolean and is turned back into a
            // boolean here.
            device.setMaster(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaster")));

            list.add(device);
        }

        return list;
    }

    /**
     * Upserts one config string by id: a new id is inserted, and an existing id has its data and
     * update_time replaced. VALUES names no columns, so it relies on the table's column order
     * being id, data, then the timestamp. ON CONFLICT(id) needs a unique constraint on id. Returns
     * true only on returncode 1.
     */
    public boolean setCloudConfig(String id, String data) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ")
                    .append("fw.user_cloud_config")
                    .append(" VALUES('").append(DataStoreUtil.sqlEscapeSingleQuote(id)).append("'")
                    .append(", '").append(DataStoreUtil.sqlEscapeSingleQuote(data)).append("'")
                    .append(", NOW())")
                    .append(" ON CONFLICT(id) DO UPDATE SET data='")
                    .append(DataStoreUtil.sqlEscapeSingleQuote(data)).append("'")
                    .append(", update_time=NOW()");

            // data is escaped twice in the statement because it appears in both the insert values
            // and the update clause.
            JSONObject retObj = sqlService.executeSQL(sql.toString());

            int retCode = retObj.optInt("returncode");
            if (retCode == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Returns the data column of the first row with this id. It returns null on a non-1
     * returncode, when no row matches, or on an exception. The id is escaped before it goes into
     * the condition.
     */
    public String getCloudConfig(String id) {
        try {
            String table = "fw.user_cloud_config";
            JSONObject retObj = sqlService.query(table, "data", "id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'", "");

            int retCode = retObj.optInt("returncode");
            if (retCode != 1) {
                return null;
            }

            JSONArray dataArray = retObj.optJSONArray("result");
            if (dataArray != null && dataArray.length() > 0) {
                return dataArray.optJSONObject(0).optString("data");
            }

            return null;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }


    /**
     * @param isAdd if false, update
     */
    public String addOrUpdateDordeniaGuest(DordeniaGuest guest, boolean isAdd) {
        // On add, a fresh global id is generated and stored on the caller's guest before the row
        // is built. The caller's object keeps that id even if the insert fails. On update, the
        // guest's existing id selects the row and every column is rewritten. Returns the id on
        // returncode 1, otherwise null.
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            if (isAdd) {
                guest.setId(DataStoreUtil.createGlobalID());
            }

            data.put("id", guest.getId());
            data.put("guestname", guest.getGuestName());
            data.put("mobile", guest.getMobile());
            data.put("email", guest.getEmail());
            // The avatar goes in as it is, with no string conversion.
            // changeJsonToDordeniaGuestFromLocal casts it straight back to byte[].
            data.put("avatar", guest.getAvatar());
            data.put("createtime", DataStoreUtil.getStringFromDate(guest.getCreateTime()));
            data.put("guestid", guest.getGuestId());
            data.put("registertime", DataStoreUtil.getStringFromDate(guest.getRegisterTime()));

            String table = "fw.user_cydowguest";
            JSONObject ret = null;
            if (isAdd) {
                ret = sqlService.insert(table, data);
            } else {
                ret = sqlService.update(table, data, "id='" + guest.getId() + "'");
            }
            if (ret.getInt("returncode") == 1) {
                rid = guest.getId();
                logger.info("addorupdatecydowguest execute success\uff1a" + rid);
            } else {
                logger.error("addorupdatecydowguest execute failed\uff1a" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }

    /**
     * Inserts only the id and creation time. The id comes from the caller, and a non-1 returncode
     * or an exception gives null.
     */
    public String addClientInfo(ClientInfo clientInfo) {
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            data.put("id", clientInfo.getId());
            data.put("createtime", DataStoreUtil.getStringFromDate(clientInfo.getCreateTime()));

            String table = "fw.client_info";
            JSONObject ret = null;
            ret = sqlService.insert(table, data);
            if (ret.getInt("returncode") == 1) {
                rid = clientInfo.getId();
                logger.info("addclientinfo execute success\uff1a" + rid);
            } else {
                logger.error("addclientinfo execute failed\uff1a" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }

    /**
     * @param isAdd  if false, update
     */
    public String addOrUpdateClientActivityRecord(ClientActivityRecord record, boolean isAdd) {
        // Add generates a new id on the record and writes every column. Update rewrites only
        // userid, guestid and uploaded for the row with the record's id. All other columns keep
        // their stored values, so setting them on the record has no effect in update mode.
        String rid = null;
        try {
            JSONObject data = new JSONObject();
            if (isAdd) {
                // Set on the caller's record before the insert, so the record keeps the new id
                // even if the insert fails.
                record.setId(DataStoreUtil.createGlobalID());
                data.put("id", record.getId());
                data.put("clientid", record.getClientId());
                data.put("userid", record.getUserId());
                data.put("guestid", record.getGuestId());
                data.put("deviceid", record.getDeviceId());
                data.put("devicetype", record.getDeviceType());
                data.put("devicemodel", record.getDeviceModel());
                data.put("devicename", record.getDeviceName());
                data.put("ostype", record.getOsType());
                data.put("osmodel", record.getOsModel());
                data.put("version", record.getVersion());
                data.put("eventtype", record.getEventType());
                data.put("eventtime", DataStoreUtil.getStringFromDate(record.getEventTime()));
                data.put("eventdata", record.getEventData());
                data.put("uploaded", DataStoreUtil.getIntFromBoolean(record.isUploaded()));
            } else {
                data.put("userid", record.getUserId());
                data.put("guestid", record.getGuestId());
                data.put("uploaded", DataStoreUtil.getIntFromBoolean(record.isUploaded()));
            }

            String table = "fw.client_activity_record";
            JSONObject ret = null;
            if (isAdd) {
                ret = sqlService.insert(table, data);
            } else {
                ret = sqlService.update(table, data, "id='" + record.getId() + "'");
            }
            if (ret.getInt("returncode") == 1) {
                rid = record.getId();
                logger.info("addorupdateclientactivityrecord execute success\uff1a" + rid);
            } else {
                logger.error("addorupdateclientactivityrecord execute failed\uff1a" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            rid = null;
            logger.error(OriLog.logStack(ex));
        }
        return rid;
    }

    /**
     * get the only cloud guest
     */
    public JSONObject getDordeniaGuestFromLocal() {
        // Same wrapper shape as getDordeniaCloudUserFromLocal, reading only the first row. result can
        // be null even with returncode 1 when conversion fails.
        JSONObject retGuestObj = new JSONObject();
        DordeniaGuest guest = null;
        try {
            String table = "fw.user_cydowguest";
            // Queried without a condition, and only the first row returned is used.
            JSONObject retObj = sqlService.query(table, "*", "", "");

            int retCode = retObj.optInt("returncode");
            String retMsg = retObj.optString("returnmsg");
            retGuestObj.put("returncode", retCode);

            if (retCode == 1) {
                JSONArray dataArray = retObj.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject jsonGuest = dataArray.optJSONObject(0);
                    if (jsonGuest != null) {
                        guest = changeJsonToDordeniaGuestFromLocal(jsonGuest);
                    }
                }

                retGuestObj.put("result", guest);
            } else {
                retGuestObj.put("returnmsg", retMsg);
            }
        } catch (Exception ex) {
            try {
                retGuestObj.put("returncode", -3);
                retGuestObj.put("returnmsg", "get cydowguest from local meet exception");
            } catch (Exception ex1) {
            }
            logger.error(OriLog.logStack(ex));
        }
        return retGuestObj;
    }

    /**
     * Uses getString for id, guestid, guestname, mobile and email. If any of these is missing or
     * not convertible, the catch returns null instead of a partial guest.
     */
    private DordeniaGuest changeJsonToDordeniaGuestFromLocal(JSONObject obj) {
        try {
            DordeniaGuest guest = new DordeniaGuest();
            guest.setId(obj.getString("id"));
            guest.setGuestId(obj.getString("guestid"));
            guest.setGuestName(obj.getString("guestname"));
            guest.setMobile(obj.getString("mobile"));
            guest.setEmail(obj.getString("email"));
            // If the column comes back as anything other than a byte array, the cast throws and
            // the whole guest becomes null.
            guest.setAvatar((byte[]) obj.opt("avatar"));
            guest.setCreateTime(DataStoreUtil.getDateFromString(obj.optString("createtime")));
            guest.setRegisterTime(DataStoreUtil.getDateFromString(obj.optString("registertime")));
            return guest;
        } catch (Exception ex) {
            logger.error("changejsontocydowguestfromlocal execute failed");
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Selects rows whose uploaded column is 0, the value stored for records not yet marked
     * uploaded.
     */
    public List<ClientActivityRecord> getUnUploadedActivityRecord() {
        return queryClientActivityRecord("uploaded=0");
    }

    /**
     * The condition is appended as raw SQL after where; a null or empty condition selects every
     * row. For example, "uploaded=0" becomes "select * from fw.client_activity_record where
     * uploaded=0". A non-1 returncode gives an empty list.
     */
    public List<ClientActivityRecord> queryClientActivityRecord(String condition) {
        List<ClientActivityRecord> recordList = new ArrayList<>();
        try {
            String table = "fw.client_activity_record";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select * from " + table + condition);
            if (ret.getInt("returncode") == 1) {
                // getJSONArray and getJSONObject throw on a missing result or a non-object
                // element. The caught exception then returns only the records converted before
                // that point.
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject obj = null;
                    for (int i = 0; i < dataArray.length(); i++) {
                        obj = dataArray.getJSONObject(i);
                        ClientActivityRecord record = new ClientActivityRecord();
                        record.setId(obj.optString("id"));
                        record.setClientId(obj.optString("clientid"));
                        record.setUserId(obj.optString("userid"));
                        record.setGuestId(obj.optString("guestid"));
                        record.setDeviceId(obj.optString("deviceid"));
                        record.setDeviceType(obj.optString("devicetype"));
                        record.setDeviceModel(obj.optString("devicemodel"));
                        record.setDeviceName(obj.optString("devicename"));
                        record.setOsType(obj.optString("ostype"));
                        record.setOsModel(obj.optString("osmodel"));
                        record.setVersion(obj.optString("version"));
                        record.setEventType(obj.optInt("eventtype"));
                        record.setEventTime(DataStoreUtil.getDateFromString(obj.optString("eventtime")));
                        record.setEventData(obj.optString("eventdata"));
                        record.setUploaded(DataStoreUtil.getBooleanFromInt(obj.optInt("uploaded")));

                        recordList.add(record);
                    }
                }
            } else {
                logger.error("queryclientactivityrecord failed\uff1a" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return recordList;
    }

    /**
     * get client info
     */
    public JSONObject getClientInfo() {
        // Same wrapper shape as the other single-row getters. It builds a ClientInfo from the
        // first row only. getString makes id and createtime required, so a row missing either
        // produces returncode -3 and no result.
        JSONObject retClientInfoObj = new JSONObject();
        ClientInfo clientInfo = null;
        try {
            String table = "fw.client_info";
            JSONObject retObj = sqlService.query(table, "*", "", "");

            int retCode = retObj.optInt("returncode");
            String retMsg = retObj.optString("returnmsg");
            retClientInfoObj.put("returncode", retCode);

            if (retCode == 1) {
                JSONArray dataArray = retObj.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject jsonObj = dataArray.optJSONObject(0);
                    if (jsonObj != null) {
                        clientInfo = new ClientInfo();
                        clientInfo.setId(jsonObj.getString("id"));
                        clientInfo.setCreateTime(DataStoreUtil.getDateFromString(jsonObj.getString("createtime")));
                    }
                }

                retClientInfoObj.put("result", clientInfo);
            } else {
                retClientInfoObj.put("returnmsg", retMsg);
            }
        } catch (Exception ex) {
            try {
                retClientInfoObj.put("returncode", -3);
                retClientInfoObj.put("returnmsg", "get clientinfo from local meet exception");
            } catch (Exception ex1) {
            }
            logger.error(OriLog.logStack(ex));
        }
        return retClientInfoObj;
    }
}
