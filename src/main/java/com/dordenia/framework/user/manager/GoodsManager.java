/*
 * Cancels the signed contracts that match one pay channel and goods type. GoodsManager is a lazily
 * created singleton whose cloud accessor both supplies the signed-contract list and receives the
 * cancel request.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.constants.PayChannel;
import com.dordenia.framework.user.constants.PushEventType;
import com.dordenia.framework.user.data.SignedContract;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * 商品管理器
 */
public class GoodsManager implements PushEventType {
	private final Logger logger = OriLog.getLogger(GoodsManager.class);

	private static GoodsManager inst;

	public synchronized static GoodsManager getInstance() {
		if (inst == null) {
			inst = new GoodsManager();
		}
		return inst;
	}

	private CloudUserManageCloudAccessor cloudAccessor;

	private GoodsManager() {
		this.cloudAccessor = new CloudUserManageCloudAccessor();
	}

	/**
	 * 取消签约
	 * 
	 * @param payChannel
	 * @param goodsType
	 * @return
	 */
	public boolean cancelContracts(PayChannel payChannel, GoodsType goodsType) {
		// The cloud is asked for signed contracts with a null argument; a null or empty reply
		// returns false before any filtering.
		List<SignedContract> signedContractList = this.cloudAccessor
				.getSignedContract(null);
		if (signedContractList == null || signedContractList.isEmpty()) {
			return false;
		}

		// Keeps contracts whose channel and type both match and collects their IDs; for example,
		// three contracts of which one matches give a one-element list.
		List<Integer> contractIds = signedContractList
				.stream()
				.filter(c -> c.getPayChannel() == payChannel
						&& c.getGoodsType() == goodsType)
				.map(c -> c.getContractId()).collect(Collectors.toList());

		// With no match, no cancel request is sent and the result is false, the same as for an
		// empty list.
		if (!contractIds.isEmpty()) {
			return this.cloudAccessor.cancelContracts(contractIds);
		}

		return false;
	}
}
