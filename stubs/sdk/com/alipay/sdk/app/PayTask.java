/*
 * Stand-in for the payment service's SDK (Alipay's PayTask; no registry serves it). pay() reads
 * the order string (key="value" pairs joined by &) and answers as the service does, with
 * resultStatus 9000 (paid) or 4000 (unpaid) and the order echoed back. It answers unpaid unless
 * a test's own call, setPaid(true), says the payer pays.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
	public static final String PAID = "9000";
	public static final String UNPAID = "4000";

	private static volatile boolean paid;

	/**
	 * The activity is ignored; Alipay's PayTask uses it to open the payment page. pay here also
	 * ignores isShowPayLoading, which in the SDK shows a loading view.
	 */
	public PayTask(Activity activity) {
	}

	/** Only a test's own call makes the payer pay; until then every payment fails. */
	public static void setPaid(boolean pays) {
		paid = pays;
	}

	/** Runs off the main thread, as the service requires; returns the service's result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> order = new LinkedHashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				order.put(pair.substring(0, e), pair.substring(e + 1).replaceAll("^\"|\"$", ""));
			}
		}
		String status;
		String memo;
		if (!order.containsKey("out_trade_no") || !order.containsKey("total_fee")) {
			status = UNPAID;
			memo = "订单信息有误";
		} else if (paid) {
			status = PAID;
			memo = "支付成功";
		} else {
			status = UNPAID;
			memo = "订单支付失败";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + (PAID.equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
