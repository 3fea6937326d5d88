/*
 * 微信 SDK 的替身（stand-in）：支付请求。只有 WXPayUtil 填的字段。
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Has no prepayId or sign, unlike the SDK.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	/** 应用自带的数据，原样回到 PayResp.extData */
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
