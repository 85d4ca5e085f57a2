/*
 * Drives the tuition helper under Robolectric against the server: the bill and refund fragments,
 * their record lists and details, and paying bill 982. The tests read the stored bill through
 * ServerState and poll its payAttempts array to learn when the server has handed out each order.
 * They also check the hooks the payment SDK classes keep (PayTask.lastOrderInfo,
 * WXAPIFactory.lastReq). PayTask always answers that the order failed, and the WeChat answer
 * screen reports a cancel, so no bill is ever paid. The payment test owns the detail screen
 * through an ActivityController, so it can pause and resume that screen around the WeChat answer
 * screen.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.TuitionAssistantActivity;
import com.zalveno.ztkid.activity.TuitionAssistantDetailActivity;
import com.zalveno.ztkid.activity.TuitionAssistantNotesActivity;
import com.zalveno.ztkid.fragment.JiaofeiFragment;
import com.zalveno.ztkid.fragment.TuifeiFragment;
import com.zalveno.ztkid.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.ServerState;

/** Tuition bills to pay and refunds, their records, and paying a bill with the Alipay and WeChat stand-ins. */
public class TuitionJobsTest extends PayJobsBase {

	/** How many payment orders the server handed out for the bill. */
	private static int attempts(JsonObject bill) {
		// A bill without the payAttempts key counts 0; the payment test expects 1 after choosing
		// Alipay and 2 after choosing WeChat.
		return bill.has("payAttempts") ? bill.getAsJsonArray("payAttempts").size() : 0;
	}

	/** Opens the tuition helper as the home grid does (no extras), after the login. */
	private TuitionAssistantActivity openTuition() {
		logIn();
		TuitionAssistantActivity tuition = start(TuitionAssistantActivity.class, null);
		// The bills arrive asynchronously; once the 350.00元 bill shows, the list has loaded.
		waitUntil("bills", () -> findText(JiaofeiFragment.setFragment().getView(), "350.00元") != null);
		return tuition;
	}

	/** The bills to pay, the refunds, and the records of both. */
	@Test
	public void billsRefundsAndRecords() {
		TuitionAssistantActivity tuition = openTuition();
		View bills = JiaofeiFragment.setFragment().getView();
		assertNotNull(findText(bills, "2800.00元"));
		assertNotNull(findText(bills, "王小明账单"));
		// The refunds fragment loads on its own, so it is waited on separately.
		View refunds = TuifeiFragment.setFragment().getView();
		waitUntil("refunds", () -> findText(refunds, "80.00元") != null);
		assertNotNull(findText(refunds, "未退费"));

		bills.findViewById(R.id.ll_look_tuiton_notes).performClick();
		TuitionAssistantNotesActivity paid = opened(tuition, TuitionAssistantNotesActivity.class);
		waitUntil("payment records", () -> shown(paid, "已交费") != null);
		assertNotNull(shown(paid, "交费记录"));
		assertNotNull(shown(paid, "2800.00元"));
		// The record at position 1 is the one the test expects to be the Alipay payment.
		tapItem((AdapterView<?>) paid.findViewById(R.id.lv_school_news), 1);
		TuitionAssistantDetailActivity record = opened(paid, TuitionAssistantDetailActivity.class);
		assertEquals("已交费", text(record, R.id.bill_type));
		assertEquals("支付宝", text(record, R.id.tv_done_type));
		// A settled record hides the submit button.
		assertEquals(View.GONE, record.findViewById(R.id.btn_tuition_submit).getVisibility());

		refunds.findViewById(R.id.ll_look_tuiton_notes).performClick();
		TuitionAssistantNotesActivity refunded = opened(tuition, TuitionAssistantNotesActivity.class);
		waitUntil("refund records", () -> shown(refunded, "已退费") != null);
		assertNotNull(shown(refunded, "退费记录"));
		assertNotNull(shown(refunded, "120.00元"));
	}

	/** No method chosen is refused; Alipay and WeChat (stand-ins) answer unpaid and the screen says so, once. */
	@Test
	public void payBillUnpaid() {
		TuitionAssistantActivity tuition = openTuition();
		tapItem((AdapterView<?>) JiaofeiFragment.setFragment().getView().findViewById(R.id.lv_jiaofei), 1);
		// Built through a controller from the Intent the bill tap started, rather than opened
		// directly, so the test can pause and resume this screen around the WeChat answer below.
		ActivityController<TuitionAssistantDetailActivity> screen = Robolectric.buildActivity(
				TuitionAssistantDetailActivity.class, startedBy(tuition, TuitionAssistantDetailActivity.class)).setup();
		TuitionAssistantDetailActivity detail = screen.get();
		assertEquals("在线交费", text(detail, R.id.bill_type));
		assertEquals("￥350.00元", text(detail, R.id.tv_tuiton_account));
		assertNotNull(shown(detail, "春季服装"));
		// attempts(bill) and the state check below read this same object after the server's later
		// changes.
		JsonObject bill = ServerState.find(server, "tuition", "ID", "982");

		click(detail, R.id.btn_tuition_submit);
		// Submitting before a payment method is chosen is refused.
		assertEquals("请选择支付方式", toast());

		// Cleared so the check after the Alipay payment sees only this payment's order string.
		PayTask.lastOrderInfo = null;
		click(detail, R.id.ll_tuition_zhifubao);
		// Choosing Alipay asks the server for an order; waiting for the first attempt makes sure
		// the order exists before submitting, and the settle lets the answer reach the screen.
		waitUntil("Alipay order", () -> attempts(bill) == 1);
		settle(200);
		click(detail, R.id.btn_tuition_submit);
		// PayTask.payV2 answers resultStatus 4000, which the screen reports as 支付失败.
		waitToast("支付失败");
		// The order string carries the bill ID 982 as out_trade_no.
		assertTrue(PayTask.lastOrderInfo.contains("\"out_trade_no\":\"982\""));

		click(detail, R.id.ll_tuition_weixin);
		// A second method choice gets a second order from the server.
		waitUntil("WeChat order", () -> attempts(bill) == 2);
		settle(200);
		click(detail, R.id.btn_tuition_submit);
		// Submitting with WeChat starts WXPayEntryActivity; the Intent is kept so the test can
		// start that answer screen by hand.
		Intent answer = startedBy(detail, WXPayEntryActivity.class);
		// The WeChat request's prepayId begins with prepay-982-, which ties it to this bill.
		assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("prepay-982-"));
		// The detail is paused while the answer screen runs, as it would be when hidden behind it,
		// and resumed afterwards.
		screen.pause();
		WXPayEntryActivity wechat = start(WXPayEntryActivity.class, answer);
		assertTrue(wechat.isFinishing());
		screen.resume();
		// The cancelled WeChat answer shows 已取消支付 on the detail, and the stored bill stays at
		// state 0.
		assertEquals("已取消支付", toast());
		assertEquals("0", bill.get("state").getAsString());

		// The cancelled answer belongs to that payment: the next bill opened says nothing of it.
		int toasts = ShadowToast.shownToastCount();
		// Position 2 is the 2800.00元 bill.
		tapItem((AdapterView<?>) JiaofeiFragment.setFragment().getView().findViewById(R.id.lv_jiaofei), 2);
		TuitionAssistantDetailActivity nextBill = opened(tuition, TuitionAssistantDetailActivity.class);
		assertEquals("￥2800.00元", text(nextBill, R.id.tv_tuiton_account));
		assertFalse(nextBill.isFinishing());
		// Opening the second bill added no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
