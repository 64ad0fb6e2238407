/*
 * Serves channel requests arriving over the platform bus: each public method takes a response
 * package and a request package, reads the nested "request" object, casts the named fields to the
 * expected in-process objects, and delegates to one singleton manager or repository. On success
 * most methods write "result" and returncode 1; any exception is logged and reported as returncode
 * -3 with the stack text in returnmsg. The two IS sending methods instead build a ChannelMessage
 * from plain strings and pass it to the pipe pool. The static cychnlManager is set by the
 * constructor, so the Cy methods rely on an instance having been built first.
 */
package com.dordenia.app.channel.service;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.core.ChannelAppInfoManager;
import com.dordenia.app.channel.business.core.ChannelContactManager;
import com.dordenia.app.channel.business.core.ChannelHandleTaskManager;
import com.dordenia.app.channel.business.core.ChannelManager;
import com.dordenia.app.channel.business.core.ChannelMessageBarathrumMger;
import com.dordenia.app.channel.business.core.ChnlAccountManager;
import com.dordenia.app.channel.business.core.ChnlEventManager;
import com.dordenia.app.channel.business.core.ChnlMessageManager;
import com.dordenia.app.channel.business.core.ChnlPollRecvEventManager;
import com.dordenia.app.channel.business.core.CommSessionStatisManager;
import com.dordenia.app.channel.business.init.InitChannelService;
import com.dordenia.app.channel.business.storage.ChannelRepository;
import com.dordenia.app.channel.cychnl.DordeniaChannelManager;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.channel.data.event.MessageListener;
import com.dordenia.app.channel.data.event.PollRecvListener;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.pipe.util.EMailUtils;
import com.dordenia.app.channel.update.ChannelUpExeMain;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.MetaFieldDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Raw and unchecked warnings are suppressed because queryChnlAccount returns a raw List and the
 * results of ChannelListAdapter.getInnerList are assigned to typed lists without a check.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class OriChannelService extends ServiceListenerBase {

	// Per-instance logger under the fixed name "Channel Service"; it receives the stack of every
	// failure caught by the handlers below, and in most of them also the stack of a failure while
	// writing the error reply.
	private Logger logger = OriLog.getLogger("Channel Service");

	// Static, so all instances share it, and each construction overwrites it with the result of
	// DordeniaChannelManager.getInstance; every Cy handler reads it without a null check.
	private static DordeniaChannelManager cychnlManager;

	// Construction runs channel start-up in a fixed order: channel service initialization first,
	// then the channel manager singleton, then the Dordenia channel manager cached in the static
	// field.
	public OriChannelService() {
		// Passes the service name and its display label to ServiceListenerBase.
		super("OriChannelService", "沟通服务管理");
		InitChannelService.createInitChannelService();
		// The returned instance is discarded; the call is there only so that
		// ChannelManager.getInstance runs during construction, after InitChannelService and before
		// the Dordenia manager is fetched.
		ChannelManager.getInstance();
		
		cychnlManager = DordeniaChannelManager.getInstance();
	}

	/**
	 * 获取所有配置的沟通渠道
	 */
	public void getAllChannelDefine(JSONObject RetPackage, JSONObject Info) {
		// The handlers all share this shape: everything from reading the request to writing the
		// result sits in one try, so a missing field, a wrong cast or a manager failure all end in
		// the same -3 reply.
		try {
			// Unlike most handlers further down, only result is written on success here;
			// returncode is not set.
			RetPackage.put("result", ChannelManager.getInstance().getAllChannelDefine());
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			// Writing the error reply can itself throw, so it has its own try; that second failure
			// is only logged, through a logger looked up for this class.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 获取指定沟通渠道定义
	 */
	public void getChannelDefineByDomain(JSONObject RetPackage, JSONObject Info) {
		try {
			// The request carries objects rather than serialized text: each field is cast
			// directly, so a value of another type raises ClassCastException and the caller gets
			// returncode -3.
			JSONObject requestdata = (JSONObject) Info.get("request");
			String domain = (String) requestdata.get("domain");
			String type = (String) requestdata.get("type");

			// Both domain and type go to the lookup; whatever ChannelDef the manager returns is
			// placed under result unchanged.
			ChannelDef channel = ChannelManager.getInstance().getChannelDefineByDomain(domain, type);

			RetPackage.put("result", channel);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}


	/**
	 * 获取指定沟通渠道定义（byName）
	 */
	public void getChannelDefineByName(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// Lookup is by the single name field; the reply shape matches
			// getChannelDefineByDomain, again without a returncode on success.
			String name = (String) requestdata.get("name");
			ChannelDef channel = ChannelManager.getInstance().getChannelDefineByName(name);
			RetPackage.put("result", channel);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 设置沟通渠道定义
	 */
	public void setChannelDefine(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The definition arrives as a ChannelDef instance; the id String returned by
			// setChannelDefine becomes the result.
			ChannelDef channel = (ChannelDef) requestdata.get("channel");

			String channelid = ChannelManager.getInstance().setChannelDefine(channel);

			RetPackage.put("result", channelid);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除沟通渠道定义
	 */
	public void deleteChannelDefine(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// IDS is one String handed over whole; how several ids are separated inside it is left
			// to deleteChannelDefine.
			String ids = (String) requestdata.get("IDS");

			ChannelManager.getInstance().deleteChannelDefine(ids);
			// true here only means no exception was thrown; deleteChannelDefine returns nothing to
			// check.
			RetPackage.put("result", true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 获取渠道元数据定义
	 */
	public void getMetaFieldDefs(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// CATEGORY must already be a MetaFieldDef.MetaFieldCategory value; anything else fails
			// the cast and gives -3.
			MetaFieldDef.MetaFieldCategory category = (MetaFieldDef.MetaFieldCategory) requestdata.get("CATEGORY");

			// This handler reads from ChannelRepository directly rather than through a business
			// manager.
			ChannelRepository repos = ChannelRepository.getInstance();
			List<MetaFieldDef> result = repos.getMetaFieldDefs(category);

			// Lists are wrapped in ChannelListAdapter before going into the reply; every
			// list-returning handler does this except the Cy ones near the end, which put the raw
			// list.
			RetPackage.put("result", new ChannelListAdapter(result));
			// From here on, successful handlers also write returncode 1, so a caller can tell
			// success from the -3 error reply.
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				// Secondary failures from here on go to the instance logger instead of a per-class
				// lookup.
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 拉取渠道信息，当前为空操作
	 */
	public void queryMessages(JSONObject RetPackage, JSONObject Info) {
	}

	/**
	 * 预先添加渠道账号
	 */
	public void preAddChnlAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// CHANNELACCOUNT must hold a ChannelAccount object.
			ChannelAccount chnlAccount = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			ChnlAccountManager.getInstance().preAddChnlAccount(chnlAccount);

			// The same account instance that was passed in is returned, so any fields
			// preAddChnlAccount filled in on it reach the caller.
			RetPackage.put("result", chnlAccount);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加渠道账号
	 */
	public void addChnlAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelAccount chnlAccount = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			// The String returned by addChnlAccount is passed back as result.
			String result = ChnlAccountManager.getInstance().addChnlAccount(chnlAccount);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改渠道账号
	 */
	public void amendChnlAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelAccount chnlAccount = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			// result is the Boolean from amendChnlAccount and is independent of returncode: a
			// false result still comes with returncode 1.
			Boolean result = ChnlAccountManager.getInstance().amendChnlAccount(chnlAccount);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 更新账户
	 */
	public void updateChannelAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelAccount account = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			// updateChannelAccount returns nothing, so result is true whenever the call completes
			// without throwing.
			ChnlAccountManager.getInstance().updateChannelAccount(account);

			RetPackage.put("result", true);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除渠道账号
	 */
	public void delChnlAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelAccount chnlAccount = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			Boolean result = ChnlAccountManager.getInstance().delChnlAccount(chnlAccount);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询渠道账号
	 */
	public void queryChnlAccount(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// QUERY must be a ChannelMapAdapter; its inner HashMap is passed through as the
			// filter.
			HashMap<String, Object> map = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			// The raw List from queryChnlAccount is wrapped without conversion.
			List result = ChnlAccountManager.getInstance().queryChnlAccount(map);

			RetPackage.put("result", new ChannelListAdapter(result));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 按查询条件和附加信息查询渠道账号
	 */
	public void queryChnlAccountByDs(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			// INFO is read the same way and selects the two-argument queryChnlAccount overload;
			// both adapters are required, since a missing one fails at getInnerMap or earlier and
			// yields -3.
			HashMap<String, Object> info = ((ChannelMapAdapter) requestdata.get("INFO")).getInnerMap();
			List result = ChnlAccountManager.getInstance().queryChnlAccount(query, info);

			RetPackage.put("result", new ChannelListAdapter(result));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 保存消息
	 */
	public void saveMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelMessage msg = (ChannelMessage) requestdata.get("MESSAGE");
			// These hints are read as boxed values and passed on as received; a value of another
			// type, such as a Long for totalNum, fails the cast and yields -3.
			Boolean needNotifyPoll = (Boolean) requestdata.get("needNotifyPoll");
			Integer totalNum = (Integer) requestdata.get("totalNum");
			Integer currentNum = (Integer) requestdata.get("currentNum");
			String accountName = (String) requestdata.get("accountName");

			// The String returned by saveMessage is the result.
			String result = ChnlMessageManager.getInstance().saveMessage(msg, needNotifyPoll, totalNum,
					currentNum, accountName);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 回退消息
	 */
	public void backOutMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelMessage msg = (ChannelMessage) requestdata.get("MESSAGE");
			// ACTION is a free String; backOutMessage takes it first, before the message and the
			// account.
			String action = (String) requestdata.get("ACTION");
			ChannelAccount chnlAccount = (ChannelAccount) requestdata.get("CHANNELACCOUNT");

			String result = ChnlMessageManager.getInstance().backOutMessage(action, msg, chnlAccount);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加消息统计信息
	 */
	public void addDataToStatis(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelMessage msg = (ChannelMessage) requestdata.get("MESSAGE");

			Boolean result = ChnlMessageManager.getInstance().addDataToStatis(msg);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 解析消息
	 */
	public void parseMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("MESSAGEID");
			// IGNOREIMG must be a Boolean; the String produced by parseMessage becomes result.
			Boolean ignoreImg = (Boolean) requestdata.get("IGNOREIMG");

			String result = ChnlMessageManager.getInstance().parseMessage(msgid, ignoreImg);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改消息
	 */
	public void amendMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("MESSAGEID");
			// OPERDATA holds the field-to-value pairs to change on the message identified by
			// MESSAGEID.
			HashMap<String, Object> kvs = ((ChannelMapAdapter) requestdata.get("OPERDATA")).getInnerMap();

			Boolean result = ChnlMessageManager.getInstance().amendMessage(msgid, kvs);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 全量更新消息
	 */
	public void amendFullMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ChannelMessage msg = (ChannelMessage) requestdata.get("MESSAGE");

			// The whole ChannelMessage goes to updateMessage, which returns nothing, so result is
			// fixed at true.
			ChnlMessageManager.getInstance().updateMessage(msg);

			RetPackage.put("result", true);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改消息联系人信息，当前为空操作
	 */
	public void amendMessageContach(JSONObject RetPackage, JSONObject Info) {

	}

	/**
	 * 恢复消息
	 */
	public void restoreMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("MESSAGEID");

			// restoreMessage's Boolean becomes result; returncode 1 is set whether it is true or
			// false.
			Boolean result = ChnlMessageManager.getInstance().restoreMessage(msgid);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除消息
	 */
	public void delMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("MESSAGEID");

			Boolean result = ChnlMessageManager.getInstance().delMessage(msgid);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除指定联系人的消息，当前为空操作
	 */
	public void delMessageByContactId(JSONObject RetPackage, JSONObject Info) {

	}

	/**
	 * 按过滤条件批量删除消息
	 */
	public void delBatchMgs(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject data = (JSONObject) Info.get("request");
			// The filter map sits under the lowercase key filters, unlike the upper-case keys used
			// elsewhere.
			HashMap<String, Object> filters = ((ChannelMapAdapter) data.get("filters")).getInnerMap();

			// The whole filter map goes to delBatchMgs in one call; its Boolean becomes result.
			Boolean result =ChnlMessageManager.getInstance().delBatchMgs(filters);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询消息
	 */
	public void queryMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			HashMap<String, Object> info = ((ChannelMapAdapter) requestdata.get("INFO")).getInnerMap();
			// Same QUERY and INFO pair as queryChnlAccountByDs, here selecting the two-map
			// queryMessage overload.
			List<ChannelMessage> result = ChnlMessageManager.getInstance().queryMessage(query, info);

			RetPackage.put("result", new ChannelListAdapter(result));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 按SQL条件查询消息
	 */
	public void queryMessageBySql(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// MSGQUERYSQL is passed as-is, as condition text, to the String overload of
			// queryMessage.
			String sqlcondition = (String) requestdata.get("MSGQUERYSQL");
			List<ChannelMessage> result = ChnlMessageManager.getInstance().queryMessage(sqlcondition);

			RetPackage.put("result", new ChannelListAdapter(result));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询最新一条消息
	 */
	public void queryNewestMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			// A single message, not a list, so it goes into the reply without ChannelListAdapter.
			ChannelMessage result = ChnlMessageManager.getInstance().queryNewestMessage(query);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询未读消息数目
	 */
	public void queryMessageUnreadNum(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			// The count comes back as an Integer and is returned unwrapped.
			Integer result = ChnlMessageManager.getInstance().queryMessageUnreadNum(query);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询全部消息数目
	 */
	public void queryMessageNum(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();

			// Same QUERY input as queryMessageUnreadNum; only the manager method differs.
			Integer result = ChnlMessageManager.getInstance().queryMessageNum(query);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 设置渠道消息已读
	 */
	public void updateMessageReadFlags(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String accountID = (String) requestdata.get("accountID");
			// read arrives as a String, not a Boolean, and is passed on unchanged together with
			// the account id.
			String read = (String) requestdata.get("read");

			Boolean result = ChnlMessageManager.getInstance().updateMessageReadFlags(accountID, read);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 设置消息属性
	 */
	public void markMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("MESSAGEID");
			HashMap<String, Object> kvs = ((ChannelMapAdapter) requestdata.get("OPERDATA")).getInnerMap();

			// Same inputs as amendMessage, routed to markMessage instead.
			Boolean result = ChnlMessageManager.getInstance().markMessage(msgid, kvs);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询消息码本
	 */
	public void queryMessageBarathrum(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// This handler reads the id under MSGID, while the other message handlers use
			// MESSAGEID.
			String msgid = (String) requestdata.get("MSGID");

			// Looks up the record by message id; the single object is returned unwrapped.
			ChannelMessageBarathrum result = ChannelMessageBarathrumMger.getInstance()
					.queryChnlMsgBarathrumByMsgID(msgid);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 初始化沟通渠道的缓存数据，当前为空操作
	 */
	public void initCache(JSONObject RetPackage, JSONObject Info) {
	}

	/**
	 * 添加消息监控
	 */
	public void addMonitorListener(final JSONObject response, JSONObject request) {
		try {
			JSONObject requestdata = (JSONObject) request.get("request");
			// LISTENER must be a MessageListener instance; it is registered with ChnlEventManager
			// and result is true once that call returns.
			MessageListener listner = (MessageListener) requestdata.get("LISTENER");
			ChnlEventManager.getInstance().addMonitorListener(listner);

			response.put("result", true);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 清空所有消息监控
	 */
	public void clearMonitorListener(JSONObject response, JSONObject request) {
		try {
			// ChnlEventManager.clearMonitorListener is called with no argument; the request object
			// is never read.
			ChnlEventManager.getInstance().clearMonitorListener();

			response.put("result", true);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加poll监控
	 */
	public void addPollMonitorListener(final JSONObject response, JSONObject request) {
		try {
			JSONObject requestdata = (JSONObject) request.get("request");
			PollRecvListener listner = (PollRecvListener) requestdata.get("LISTENER");
			// Poll listeners go to a separate manager, ChnlPollRecvEventManager;
			// removeMonitorListener and clearMonitorListener in this class act only on
			// ChnlEventManager.
			ChnlPollRecvEventManager.getInstance().addMonitorListener(listner);

			response.put("result", true);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 移除消息监控
	 */
	public void removeMonitorListener(final JSONObject response, JSONObject request) {
		try {
			JSONObject requestdata = (JSONObject) request.get("request");
			MessageListener listner = (MessageListener) requestdata.get("LISTENER");
			// The object under LISTENER is passed as is; which registration it matches is decided
			// by ChnlEventManager.
			ChnlEventManager.getInstance().removeMonitorListener(listner);

			response.put("result", true);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 通信统计信息 查询
	 */
	public void queryCommSession(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			HashMap<String, Object> query = ((ChannelMapAdapter) requestdata.get("QUERY")).getInnerMap();
			// Same QUERY and INFO pair as the message queries; the statistics list is wrapped
			// before returning.
			HashMap<String, Object> info = ((ChannelMapAdapter) requestdata.get("INFO")).getInnerMap();

			List<CommSessionStatis> result = CommSessionStatisManager.getInstance().queryCommSession(query, info);

			RetPackage.put("result", new ChannelListAdapter(result));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改通信统计信息
	 */
	public void amendCommSessionStatis(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// CSSID names the statistics record and OPERDATA holds the field-to-value changes for
			// it.
			String cssid = (String) requestdata.get("CSSID");
			HashMap<String, Object> kvs = ((ChannelMapAdapter) requestdata.get("OPERDATA")).getInnerMap();

			Boolean result = CommSessionStatisManager.getInstance().amendCommSession(cssid, kvs);

			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加Task
	 */
	public void addChannelTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// The key CHANNELTASK changes meaning by handler: a ChannelHandleTask here and in
			// amendChannelTask, a task number String in delChannelTask and updateChnlTaskHandeled,
			// a filter map in queryChannelTask, and a TaskType in getNewTaskNo.
			ChannelHandleTask task = (ChannelHandleTask) data.get("CHANNELTASK");
			String rt = ChannelHandleTaskManager.getInstance().addChannelTask(task);
			response.put("result", rt);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加Task（收取）
	 */
	public void addBatchChannelPoolTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");

			// getInnerList is assigned to List<String> unchecked, so a list of other element types
			// passes here and only fails where an element is used as a String.
			List<String> accountIDs = ((ChannelListAdapter) data.get("ACCOUNTIDS")).getInnerList();

			// The task number produced for the batch is returned as result.
			String taskNo = ChannelHandleTaskManager.getInstance().addBatchChannelPoolTask(accountIDs);
			response.put("result", taskNo);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加Task（发送）
	 */
	public void addBatchChannelSendTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");

			List<String> accountIDs = ((ChannelListAdapter) data.get("ACCOUNTIDS")).getInnerList();
			List<String> messageIDs = ((ChannelListAdapter) data.get("MESSAGEIDS")).getInnerList();
			// CHANNELTYPES must hold ChannelType values; all three lists are read before any is
			// used, so one missing list fails the whole request.
			List<ChannelType> types = ((ChannelListAdapter) data.get("CHANNELTYPES")).getInnerList();

			// addBatchChannelSendTask takes messageIDs first and accountIDs second, the reverse of
			// the order they are read above.
			String taskNo = ChannelHandleTaskManager.getInstance().addBatchChannelSendTask(messageIDs, accountIDs,
					types);
			response.put("result", taskNo);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * del Task
	 */
	public void delChannelTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String taskNo = (String) data.get("CHANNELTASK");
			// Deletion is by task number, and the Boolean from delChannelTask is result.
			Boolean ret = ChannelHandleTaskManager.getInstance().delChannelTask(taskNo);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * amend Task
	 */
	public void amendChannelTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			ChannelHandleTask task = (ChannelHandleTask) data.get("CHANNELTASK");
			// amendChannelTask returns a String, not a Boolean, and that String is returned as
			// result.
			String ret = ChannelHandleTaskManager.getInstance().amendChannelTask(task);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * update Task handle
	 */
	public void updateChnlTaskHandeled(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String taskNo = (String) data.get("CHANNELTASK");
			Boolean ret = ChannelHandleTaskManager.getInstance().updateChnlTaskHandeled(taskNo);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * check Task running
	 */
	public void checkChnlTaskRunning(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// TASKTYPE must be a ChannelHandleTask.TaskType; the Boolean from checkChnlTaskRunning
			// becomes result.
			ChannelHandleTask.TaskType type = (ChannelHandleTask.TaskType) data.get("TASKTYPE");
			Boolean ret = ChannelHandleTaskManager.getInstance().checkChnlTaskRunning(type);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * recover pool task status
	 */
	public void recoverChnlPoolTaskStatus(JSONObject response, JSONObject request) {
		try {
			// Takes no input; the request object is not read.
			Boolean ret = ChannelHandleTaskManager.getInstance().recoverChnlPoolTaskStatus();
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 使用filter获取task列表
	 */
	public void queryChannelTask(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// The filter map lives under CHANNELTASK; the matching tasks come back wrapped in
			// ChannelListAdapter.
			HashMap<String, Object> filters = ((ChannelMapAdapter) data.get("CHANNELTASK")).getInnerMap();
			List<ChannelHandleTask> tasks = ChannelHandleTaskManager.getInstance().queryChannelTask(filters);
			response.put("result", new ChannelListAdapter(tasks));
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 使用TaskType 获取一个sequenceId
	 */
	public void getNewTaskNo(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			ChannelHandleTask.TaskType tsakType = (ChannelHandleTask.TaskType) data.get("CHANNELTASK");
			// The TaskType under CHANNELTASK is passed to createTaskNo and the String it returns
			// becomes result.
			String sequenceId = ChannelHandleTaskManager.getInstance().createTaskNo(tsakType);
			response.put("result", sequenceId);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加应用配置信息
	 */
	public void addChnlAppInfo(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// CHNLAPPINFO follows the same pattern as CHANNELTASK: an object for add and amend, an
			// id String for delete, a filter map for query.
			ChannelAppInfo appInfo = (ChannelAppInfo) data.get("CHNLAPPINFO");
			String id = ChannelAppInfoManager.getInstance().addChnlAppInfo(appInfo);
			response.put("result", id);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 根据ID删除应用配置信息
	 */
	public void delChnlAppInfo(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String id = (String) data.get("CHNLAPPINFO");
			// Deletes by the id String found under CHNLAPPINFO.
			Boolean b = ChannelAppInfoManager.getInstance().delChnlAppInfo(id);
			response.put("result", b);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改配置信息
	 */
	public void amendChnlAppInfo(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			ChannelAppInfo appInfo = (ChannelAppInfo) data.get("CHNLAPPINFO");
			String ret = ChannelAppInfoManager.getInstance().amendChnlAppInfo(appInfo);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 按条件查询应用配置信息
	 */
	public void queryChnlAppInfo(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			HashMap<String, Object> map = ((ChannelMapAdapter) data.get("CHNLAPPINFO")).getInnerMap();
			List<ChannelAppInfo> appInfos = ChannelAppInfoManager.getInstance().queryChnlAppInfo(map);
			response.put("result", new ChannelListAdapter(appInfos));
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 获取文件
	 */
	public void getFileFromDB(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// These file handlers read with getString instead of a cast, going through the
			// platform JSON accessor.
			String id = data.getString("ID");
			String targetfilename = data.getString("TARGETNAME");

			// The id and target file name are passed with Attachment.class as the entity type; the
			// Boolean from DataAccessor becomes result.
			Boolean toTarget = DataAccessor.getInstance().getFileFromDB(Attachment.class, id, targetfilename);
			response.put("result", toTarget);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 设置文件
	 */
	public void setFileToDB(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String file = data.getString("FILE");
			String id = data.getString("ID");

			// The file comes before the id in this call, the reverse of the argument order in
			// getFileFromDB.
			Boolean set = DataAccessor.getInstance().setFileToDB(Attachment.class, file, id);
			response.put("result", set);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除文件
	 */
	public void delFileFromDB(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String filename = data.getString("FILENAME");
			String dbname = data.getString("DBNAME");

			// Deletion is by file name and database name, with no entity class; the primitive
			// boolean is boxed when put.
			boolean deleted = DataAccessor.getInstance().delFileFromDB(filename, dbname);
			response.put("result", deleted);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 添加联系人
	 */
	public void addChannelContact(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// CHNLCONTACT is reused the same way: an object for add and amend, an id String for
			// delete, a filter map for query.
			ChannelContact contact = (ChannelContact) data.get("CHNLCONTACT");
			String id = ChannelContactManager.getInstance().addChannelContact(contact);
			response.put("result", id);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 根据ID删除联系人
	 */
	public void delChannelContact(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			String id = (String) data.get("CHNLCONTACT");
			Boolean b = ChannelContactManager.getInstance().delChannelContact(id);
			response.put("result", b);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 修改联系人
	 */
	public void amendChannelContact(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			ChannelContact contact = (ChannelContact) data.get("CHNLCONTACT");
			String ret = ChannelContactManager.getInstance().amendChannelContact(contact);
			response.put("result", ret);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 查询联系人
	 */
	public void queryChannelContact(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			HashMap<String, Object> map = ((ChannelMapAdapter) data.get("CHNLCONTACT")).getInnerMap();
			List<ChannelContact> contacts = ChannelContactManager.getInstance().queryChannelContact(map);
			response.put("result", new ChannelListAdapter(contacts));
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 按SQL条件查询联系人
	 */
	public void queryChnlContactBySql(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String sqlcondition = (String) requestdata.get("CONTACTQUERYSQL");
			// CONTACTQUERYSQL is handed as-is to the String overload of queryChannelContact.
			List<ChannelContact> contacts = ChannelContactManager.getInstance().queryChannelContact(sqlcondition);

			RetPackage.put("result", new ChannelListAdapter(contacts));
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 发送IS消息，结束后删除本地附件文件
	 */
	public void sendISMessage(JSONObject retPackage, JSONObject info) {
		// Declared before the try and started as an empty string so the finally block can read it
		// on every exit, including an exception thrown before the data fields are read.
		String filename = "";
		try {
			logger.info("sendISMessage start......");
			JSONObject requestdata = (JSONObject) info.get("request");
			// The outcome goes into this separate object, which is attached to retPackage with
			// append; the exception path instead writes returncode and returnmsg directly on
			// retPackage, so callers see two reply shapes.
			JSONObject result = new JSONObject();
			ChannelMessage msg = new ChannelMessage();
			String appid = requestdata.optString("appid");
			
			// An empty appid is replaced by a new ObjectId string, so the message always carries
			// an id, and that same id is returned as result after a successful send.
			if (appid.length() == 0) {
				appid = new ObjectId().toStringMongod();
			}
			msg.setMessageID(appid);
			
			// If this yields null because data is absent, the next line throws
			// NullPointerException and the catch replies -3.
			JSONObject data = requestdata.optJSONObject("data");
			String destpersonname = data.optString("destpersonname");
			String dcontent = data.optString("dcontent");
			// filename is assigned before the recipient check, so the finally block sees it even
			// when that check returns early.
			filename = data.optString("filename");
			String inhertitle = data.optString("inhertitle");
			String localtitle = data.optString("localtitle");
			String version = data.optString("version");
			String serialno = data.optString("serialno");
			
			// Keeps only the part after the first hyphen and prefixes it to the title; with no
			// hyphen, indexOf gives -1 and the whole string is kept. Example: inhertitle "A-Plan"
			// and localtitle "Report" give "Plan_Report".
			if (!inhertitle.isEmpty()) {
				inhertitle = inhertitle.substring(inhertitle.indexOf("-") + 1, inhertitle.length());
				localtitle = inhertitle + "_" + localtitle;
			}
			
			// A serial number of "0" counts as absent. Continuing the example, serialno "3" gives
			// "Plan_Report_3", and version "2" below then gives "Plan_Report_3_V2".
			if (serialno.length() > 0 && !serialno.equals("0")) {
				localtitle = localtitle + "_" + serialno;
			}

			if (version.length() > 0) {
				localtitle = localtitle + "_V" + version;
			}
			
			// The title is built before recipients are checked; an early return here still runs
			// the finally block, so any files named in filename are deleted even though nothing is
			// sent.
			if (destpersonname == null || destpersonname.isEmpty()) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
				retPackage.append(result);
				return;
			}
			
			// String.split drops trailing empty strings, so input such as ";;" yields an empty
			// list and is rejected here.
			List<String> toAddrs = Arrays.asList(destpersonname.split(";"));
			if (toAddrs == null || toAddrs.isEmpty()) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
				retPackage.append(result);
				return;
			}
			List<String> toAddrsTar = new ArrayList<String>();
			// Blank entries between separators are skipped but kept entries are not trimmed, so
			// "a@x; b@x" stores " b@x" with its leading space; input like " ; " leaves the list
			// empty without a rejection.
			for (String addr : toAddrs) {
				if (addr!=null && !addr.trim().isEmpty()) {
					toAddrsTar.add(addr);
				}
			}
			
			msg.setToAddr(toAddrsTar);

			if (dcontent == null || dcontent.length() == 0) {
				msg.setBody("");
			} else {
				// The four replaceAll calls map an em dash, a middle dot, a full-width question
				// mark and a small circumflex to ASCII; none of these characters is a regex
				// metacharacter, so each pattern matches itself literally.
				dcontent = dcontent.replaceAll("—", "-");
				dcontent = dcontent.replaceAll("·", "`");
				dcontent = dcontent.replaceAll("？", "?");
				dcontent = dcontent.replaceAll("︿", "^");
				// Content that EMailUtils does not see as HTML is escaped first, so characters
				// such as < and & show as text, and is then wrapped by addHtml.
				if (!EMailUtils.isHtml(dcontent)) {
					dcontent = EMailUtils.addHtml(StringEscapeUtils.escapeHtml(dcontent));
				}
				
				msg.setBody(dcontent);
			}
			
			// The composed title becomes the subject even when it is empty.
			msg.setSubject(localtitle);

			// Each non-blank path becomes one Attachment; paths are stored untrimmed, and no
			// attachment list is set at all when filename is empty.
			if (filename.length() > 0) {
				List<String> filepaths = Arrays.asList(filename.split(";"));
				
				List<Attachment> listAtts = new ArrayList<Attachment>();
				if (filepaths != null && !filepaths.isEmpty()) {
					for (String filepath : filepaths) {
						if (!filepath.trim().isEmpty()) {
							Attachment att = new Attachment();
							att.setFilePath(filepath);
							listAtts.add(att);
						}
					}
				}
				msg.setAttachments(listAtts);
			}

			// 发送参数
			boolean sync = false;

			logger.info("sendISMessage send start......");
			// notifyData is optional; a value that is not a JSONObject fails the cast and gives
			// -3.
			JSONObject notifyData = (JSONObject)data.opt("notifyData");
			// sync is always false here; sendShareISMessage is the variant that lets the caller
			// choose through SYNC.
			boolean ret = ChnlPipePoolEx.getInstance().sendMial(msg, sync, notifyData);
			logger.info("sendISMessage send result : " + ret);
			// A false return from sendMial becomes -3 with a send-failed message, so here
			// returncode reflects the send result, unlike in sendShareISMessage.
			if (!ret ) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，发送失败！");
			} else {
				result.put("returncode", 1);
				result.put("result", appid);
			}

			retPackage.append(result);
		} catch (Exception e) {
			// On this path the stack text goes only into returnmsg; a logger is used only if
			// writing the error reply itself fails.
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		} finally {
			// Runs on every exit, whether success, failure, early return or exception, and deletes
			// each listed path that exists; a failed delete is not reported.
			if (filename.length() > 0) {
				for (String filepath : filename.split(";")) {
					File f = new File(filepath);
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * 发送IS分享消息，可带附件
	 */
	public void sendShareISMessage(JSONObject retPackage, JSONObject info) {
		// Same role as in sendISMessage, although this method has no finally block and leaves the
		// attachment files in place.
		String filename = "";
		try {
			logger.info("sendShareISMessage start......");
			JSONObject requestdata = (JSONObject) info.get("request");
			JSONObject result = new JSONObject();

			ChannelMessage msg = new ChannelMessage();

			// Fields are read straight from the request object rather than from a nested data
			// object, and the title is used as given, without the inherited-title, serial or
			// version parts.
			String destpersonname = requestdata.optString("destpersonname");
			
			String localtitle = requestdata.optString("localtitle");

			String dcontent = requestdata.optString("dcontent");

			filename = requestdata.optString("filename");
			// Same recipient checks as sendISMessage, with the same handling of ";;" and of blank
			// entries.
			if (destpersonname == null || destpersonname.isEmpty()) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
				retPackage.append(result);
				return;
			}
			
			List<String> toAddrs = Arrays.asList(destpersonname.split(";"));
			if (toAddrs == null || toAddrs.isEmpty()) {
				result.put("returncode", -3);
				result.put("returnmsg", "发送沟通消息服务，参数异常！");
				retPackage.append(result);
				return;
			}
			List<String> toAddrsTar = new ArrayList<String>();
			for (String addr : toAddrs) {
				if (addr!=null && !addr.trim().isEmpty()) {
					toAddrsTar.add(addr);
				}
			}
			msg.setToAddr(toAddrsTar);

			if (dcontent == null || dcontent.length() == 0) {
				msg.setBody("");
			} else {
				// Same punctuation mapping and HTML escaping as sendISMessage.
				dcontent = dcontent.replaceAll("—", "-");
				dcontent = dcontent.replaceAll("·", "`");
				dcontent = dcontent.replaceAll("？", "?");
				dcontent = dcontent.replaceAll("︿", "^");
				if (!EMailUtils.isHtml(dcontent)) {
					dcontent = EMailUtils.addHtml(StringEscapeUtils.escapeHtml(dcontent));
				}
				msg.setBody(dcontent);
			}
			msg.setSubject(localtitle);

			if (filename.length() > 0) {
				List<String> filepaths = Arrays.asList(filename.split(";"));
				
				List<Attachment> listAtts = new ArrayList<Attachment>();
				if (filepaths != null && !filepaths.isEmpty()) {
					for (String filepath : filepaths) {
						if (!filepath.trim().isEmpty()) {
							Attachment att = new Attachment();
							att.setFilePath(filepath);
							listAtts.add(att);
						}
					}
				}
				msg.setAttachments(listAtts);
			}

			// 发送参数
			boolean sync = false;
			// SYNC is optional; when present and non-null it is read with getBoolean, otherwise
			// sync stays false.
			if (!requestdata.isNull("SYNC")) {
				sync = requestdata.getBoolean("SYNC");
			}

			logger.info("sendShareISMessage send start......");
			JSONObject notifyData = (JSONObject)requestdata.opt("notifyData");
			boolean ret = ChnlPipePoolEx.getInstance().sendMial(msg, sync, notifyData);
			logger.info("sendShareISMessage send result : " + ret);
			// returncode is 1 whenever sendMial returns, whatever its outcome; the send result is
			// the Boolean under result, so callers must check that field.
			result.put("returncode", 1);
			result.put("result", ret);

			retPackage.append(result);
		} catch (Exception e) {
			try {
				retPackage.put("returncode", -3);
				retPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 执行自动更新服务
	 */
	public void executeUpdate(JSONObject response, JSONObject request) {
		try {
			JSONObject data = (JSONObject) request.get("request");
			// The version number is read with optString under the key DORDENIA_VESION_NO, spelled
			// as shown; executeUpdate returns nothing, so result is true once it completes.
			String vesion_no = data.optString("DORDENIA_VESION_NO");

			ChannelUpExeMain.getInstance().executeUpdate(vesion_no);

			response.put("result", true);
			response.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				response.put("returncode", -3);
				response.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 发送沟通消息
	 */
	public void sendCyChnlMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			// The Cy handlers use the static cychnlManager set in the constructor; this one needs
			// a DordeniaChannelMessage object under message.
			JSONObject requestdata = (JSONObject) Info.get("request");
			DordeniaChannelMessage message = (DordeniaChannelMessage) requestdata.get("message");
			// The String returned by sendCyChnlMessage becomes result.
			String ret = cychnlManager.sendCyChnlMessage(message);
			RetPackage.put("result", ret);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 更新本地沟通消息
	 */
	public void updateLocalCyChnlMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			DordeniaChannelMessage message = (DordeniaChannelMessage) requestdata.get("message");
			// The primitive boolean from updateLocalCyChnlMessage is boxed into result.
			boolean ret = cychnlManager.updateLocalCyChnlMessage(message);
			RetPackage.put("result", ret);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 查询本地沟通消息列表
	 */
	public void queryLocalCyChnlMessage(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// condition is a free String passed to the manager as the filter for local messages.
			String condition = (String) requestdata.get("condition");
			List<DordeniaChannelMessage> list = cychnlManager.queryLocalCyChnlMessage(condition);
			// The list is put raw, without ChannelListAdapter, unlike the list handlers earlier in
			// the class.
			RetPackage.put("result", list);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 存储沟通消息到云端
	 */
	public void storeCyChnlMessageToCloud(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("msgid");
			// The message is named only by msgid; the boolean from the manager becomes result.
			boolean ret = cychnlManager.storeCyChnlMessageToCloud(msgid);
			RetPackage.put("result", ret);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 删除云端存储的沟通消息
	 */
	public void deleteCyChnlMessageFromCloud(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("msgid");
			// Calls deleteCyChnlMessageFromCloudStore; the handler name leaves out the Store
			// suffix.
			boolean ret = cychnlManager.deleteCyChnlMessageFromCloudStore(msgid);
			RetPackage.put("result", ret);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 查询云端沟通消息列表
	 */
	public void queryCyChnlMessageListFromCloud(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String channel = (String) requestdata.get("channel");
			// The list for the given channel is also put raw.
			List<DordeniaChannelMessage> list = cychnlManager.queryCyChnlMessageListFromCloud(channel);
			RetPackage.put("result", list);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 获取云端的沟通消息
	 */
	public void getCyChnlMessageFromCloud(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String msgid = (String) requestdata.get("msgid");
			// One message fetched by msgid, returned as is.
			DordeniaChannelMessage message = cychnlManager.getCyChnlMessageFromCloud(msgid);
			RetPackage.put("result", message);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 添加监听器
	 */
	public void addCyChnlListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String channel = (String) requestdata.get("channel");
			DordeniaChannelListener listener = (DordeniaChannelListener)requestdata.get("listener");
			// The listener is registered against a channel name.
			cychnlManager.addDordeniaChannelListener(channel, listener);
			RetPackage.put("result", true);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 删除指定渠道监听器
	 */
	public void removeCyChnlListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String channel = (String) requestdata.get("channel");
			// Removal takes only the channel name and no listener object, so it acts on whatever
			// the manager holds for that channel.
			cychnlManager.removeDordeniaChannelListener(channel);
			RetPackage.put("result", true);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {

				logger.error(OriLog.logStack(e1));
			}
		}
	}
}
