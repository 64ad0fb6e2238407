/*
 * Holds the current user's VIP state both in memory and in a local config store, and refreshes it
 * from the cloud when push events arrive. The constructor loads the saved JSON from the database
 * and then registers a push listener that calls reloadFromCloud for the init event or one of four
 * listed type codes. reloadFromCloud sets needReload and runs checkLoad, which fetches the cloud
 * state. When the fetched state's JSON differs from the cached string, checkLoad saves it, updates
 * both cached fields together and fires a user-changed event.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.constants.PushEventType;
import com.dordenia.framework.user.constants.UserVipStatus;
import com.dordenia.framework.user.data.UserVipState;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * vip状态管理
 */
public class VipManager implements PushEventType {
	private final Logger logger = OriLog.getLogger(VipManager.class);

	private static VipManager inst;

	public synchronized static VipManager getInstance() {
		if (inst == null) {
			inst = new VipManager();
		}
		return inst;
	}

	// 当前有效的vip状态
	private UserVipState userVipState;
	private String userVipStateStr;

	private boolean needReload;

	/**
	 * Reads and writes snake_case field names and ignores unknown fields when parsing, so extra
	 * fields in stored or fetched JSON do not fail a load.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper()
			.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);

	private CloudUserManageDbAccessor dbAccessor;

	private CloudUserManageCloudAccessor cloudAccessor;

	private VipManager() {
		this.dbAccessor = new CloudUserManageDbAccessor();
		this.cloudAccessor = new CloudUserManageCloudAccessor();

		// 首先从数据库加载
		this.userVipStateStr = this.dbAccessor.getCloudConfig(LOCAL_CONFIG_ID);
		// If the stored JSON fails to parse, the error is logged; userVipState stays null while
		// userVipStateStr keeps the unparsed text.
		if (!StringUtils.isEmpty(this.userVipStateStr)) {
			try {
				this.userVipState = this.objectMapper.readValue(
						this.userVipStateStr, UserVipState.class);
			} catch (JsonProcessingException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		// 添加push监听，根据push通知来进行数据的刷新等
		PushService.getInstance().addPushListener(event -> {
			// 根据push类型来处理相关逻辑
			if (event.getType() == PushEvent.EVENT_TYPE_INIT
					|| event.getType() == 30109101
					|| event.getType() == 30109102
					|| event.getType() == 30109201
					|| event.getType() == 30109203) {
				reloadFromCloud();
			}
		});
	}

	// 云用户vip状态
	private static final String LOCAL_CONFIG_ID = "vip_state";

	// 更新本地用户vip状态
	private synchronized void checkLoad() {
		if (this.needReload) {
			UserVipState tmpState = this.cloudAccessor.getUserVipState();
			if (tmpState != null) {
				try {
					String tmpStateStr = this.objectMapper
							.writeValueAsString(tmpState);
					// Comparing serialized strings means an unchanged cloud state neither writes
					// the database nor fires an event.
					if (!tmpStateStr.equals(this.userVipStateStr)) {
						this.dbAccessor.setCloudConfig(LOCAL_CONFIG_ID,
								tmpStateStr);
						this.userVipState = tmpState;
						this.userVipStateStr = tmpStateStr;

						UserListenerManager.getInstance().fireUserStateChanged(
								new UserChangedEvent(2, null));
					}
				} catch (JsonProcessingException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}

			// Cleared even when the cloud returns null or serialization fails, so a failed fetch
			// is not retried until the next reloadFromCloud.
			this.needReload = false;
		}
	}

	/**
	 * Parses a new object from the cached string on each call, so every caller gets its own copy;
	 * returns null when nothing is cached or parsing fails.
	 */
	public UserVipState getUserVipState() {
		if (!StringUtils.isEmpty(this.userVipStateStr)) {
			try {
				return this.objectMapper.readValue(this.userVipStateStr,
						UserVipState.class);
			} catch (JsonProcessingException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		return null;
	}

	public boolean isVip() {
		return this.userVipState != null
				&& this.userVipState.getStatus() == UserVipStatus.EFFECTIVE;
	}

	// 从云端重新加载，状态有变化时通知用户监听
	public synchronized void reloadFromCloud() {
		this.needReload = true;
		checkLoad();
	}
}
