package com.dordenia.framework.pips;

/**
 * <p>
 * Description: [PIPS服务的HTTP应答(旧包名), 同 pips.access.PipsResponse]
 * </p>
 */
public class PipsResponse extends com.dordenia.framework.pips.access.PipsResponse {
}
