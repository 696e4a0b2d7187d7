package com.evsavo.fmhi.billing;

/**
 * A request sent to the market. The market answers each with one of the response codes below.
 */
public class BillingRequest {

	/**
	 * The market's response codes, in the order of the numbers it sends: RESULT_OK is 0.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
