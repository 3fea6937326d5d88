/*
 * 微信 SDK 的替身（stand-in）：支付结果。
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Unlike the SDK, has no prepayId field.
 */
public class PayResp extends BaseResp {
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
