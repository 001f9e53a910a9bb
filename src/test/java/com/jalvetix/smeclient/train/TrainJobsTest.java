/*
 * Drives the train order detail screen under Robolectric against the stub server. It covers
 * opening orders from the order list and each passenger's ticket, change and refund lines. It also
 * covers refunds through a captcha dialog, payment through two channels, the change flow into the
 * train list, and the SMS, call and rules panels. Tests reach a detail through open, read rows and
 * single views back as strings, and compare them with the server's orders. Payment outcomes come
 * from test hooks on PayUtil and PayActivity, and the @After method sets both back to a failing
 * payment.
 */
package com.jalvetix.smeclient.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetix.pay.PayUtil;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.Screens;
import com.jalvetix.smeclient.ServerTest;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.user.OrderListActivity;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TrainJobsTest extends ServerTest {

    /**
     * The toast shown when departure is too near to refund or change in the app.
     */
    private static final String AT_THE_STATION = "发车时间距当前时间小于2小时15分钟，请到站台办理";

    @After
    public void unpaid() {
        // Both hooks are set through static calls, so the state they hold is reset here to keep it
        // from carrying into the next test.
        PayUtil.setAnswerPaidForTest(false);
        PayActivity.setResultForTest("fail");
    }

    /** Opens the order from the order list. */
    private TrainOrderDetailActivity open(String orderNumber) {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        screens.tap(orderNumber);
        return (TrainOrderDetailActivity) screens.front();
    }

    /** Each passenger row's texts on show, each followed by "|". */
    private static List<String> rows(TrainOrderDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.train_passenger_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            Screens.collect(list.getChildAt(i), texts);
            rows.add(String.join("|", texts) + "|");
        }
        return rows;
    }

    private static String text(TrainOrderDetailActivity detail, int id) {
        View view = detail.findViewById(id);
        // A view that is not VISIBLE reads as "(hidden)", so one string checks both the texts and
        // which views show.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    @Test
    public void orderListOpensTheDetailWhichShowsTheOrderAndSendsBackHome() {
        TrainOrderDetailActivity detail = open("T26121003");
        // The order is issued, so the pay button is hidden. The total 1116 is two tickets at 553
        // plus the 5 fee each: 2 × 558.
        assertEquals("T26121003 G1 09:00 北京南 " + day(4) + " 13:28 上海虹桥 " + day(4) + " 4小时28分 ￥553 服务费 ￥5 ￥1116 已出票 (hidden)",
            text(detail, R.id.order_number_text) + " " + text(detail, R.id.train_number) + " " + text(detail, R.id.from_time_text)
                + " " + text(detail, R.id.from_station_text) + " " + text(detail, R.id.from_date_text) + " "
                + text(detail, R.id.to_time_text) + " " + text(detail, R.id.to_station_text) + " " + text(detail, R.id.to_date_text)
                + " " + text(detail, R.id.duration_text) + " " + text(detail, R.id.ticket_price_text) + " "
                + text(detail, R.id.service_fee_title) + " " + text(detail, R.id.service_fee_desc) + " "
                + text(detail, R.id.total_price_text) + " " + text(detail, R.id.order_status_text) + " " + text(detail, R.id.pay_button));
        screens.home();
        assertTrue(screens.front() instanceof OrderListActivity);
        assertFalse("the list reloaded and cleared the flag", OrderListActivity.IS_BACK_FROM_DETAIL);

        detail = open("T26121001");
        // This order is unpaid: the status is hidden, the pay button shows, and the total is one
        // ticket, 553 + 5 = 558.
        assertEquals("(hidden) 去支付 ￥558", text(detail, R.id.order_status_text) + " " + text(detail, R.id.pay_button) + " "
            + text(detail, R.id.total_price_text));
    }

    @Test
    public void aDetailThatFailsToLoadHidesTheRules() {
        // Starts the detail directly with the order_id and order_number extras. A missing order
        // shows the server's message, and the rules panel stays hidden.
        TrainOrderDetailActivity detail = screens.start(new Intent(RuntimeEnvironment.getApplication(), TrainOrderDetailActivity.class)
            .putExtra("order_id", "O9999").putExtra("order_number", "T0"));
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_or_change_info_layout).getVisibility());
        // A network failure hides the rules panel the same way and shows the generic network
        // toast.
        server.stop();
        detail = screens.start(new Intent(RuntimeEnvironment.getApplication(), TrainOrderDetailActivity.class)
            .putExtra("order_id", "O1003").putExtra("order_number", "T26121003"));
        assertEquals("查询失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_or_change_info_layout).getVisibility());
    }

    @Test
    public void passengerRowsShowEveryStatusWithItsRelatedOrders() {
        // Each row joins a passenger's texts: name, id, seat class, carriage and seat. After those
        // come whichever buttons and change or refund lines that ticket's state brings.
        assertEquals(List.of("王芳|110101199003034567|二等座|05车12A|退改签|", "刘洋|110101199104045678|二等座|05车12B|退改签|"),
            rows(open("T26121003")));
        assertEquals(List.of("张伟|110101198001011234|"), rows(open("T26121001")));
        // Change lines show new price minus old: 573 - 553 needs 20 more, and 553 - 543 returns
        // 10. Refund lines show paid minus fee: 553 - 32.6 = 520.4.
        assertEquals(List.of(
            "陈静|110101198205056789|二等座|03车01A|退票|改签/退票信息|" + day(7) + " 12:00  G13|已出票|二等座|07车08D|需补交  ￥20  (新票价 573 - 原票价 553)|",
            "杨帆|110101198306067890|二等座|03车01B|改签/退票信息|" + day(7) + " 12:00  G13|改签中|应退还  ￥10  (原票价 553 - 新票价 543)|",
            "赵磊|110101198407078901|二等座|03车01C|改签/退票信息|" + day(8) + " 12:00  G13|改签成功|二等座|06车02A|需补交  ￥0  (新票价 553 - 原票价 553)|应退  ￥520.4  (已支付 553 - 退票费 32.6)|退票中|"),
            rows(open("T26121004")));
        // Each refund here is 558 paid less the 32.6 fee, 525.4. Only the trailing status differs.
        assertEquals(List.of("周敏|110101198808089012|二等座|02车10A|应退  ￥525.4  (已支付 558 - 退票费 32.6)|退票中|",
            "吴刚|110101198909090123|二等座|02车10B|应退  ￥525.4  (已支付 558 - 退票费 32.6)|已退票|"), rows(open("T26121005")));
        assertEquals(List.of("郑丽|110101199010100234|二等座|08车03A|退改签|应退  ￥553  (已支付 585.6 - 退票费 32.6)|已取消|",
            "孙浩|110101199111110345|二等座|08车03B|退改签|改签/退票信息|" + day(10) + " 12:00  G13|已取消|需补交  ￥15  (新票价 568 - 原票价 553)|",
            "钱勇|110101199212120456|二等座|08车03C|退票|改签/退票信息|" + day(11) + " 12:00  G13|改签成功|二等座|04车05A|需补交  ￥0  (新票价 553 - 原票价 553)|应退  ￥525.4  (已支付 558 - 退票费 32.6)|已取消|",
            "冯雪|110101199301010567|二等座|08车03D|改签/退票信息|" + day(11) + " 12:00  G13|已退票|二等座|04车05B|需补交  ￥0  (新票价 553 - 原票价 553)|应退  ￥525.4  (已支付 558 - 退票费 32.6)|已退票|"),
            rows(open("T26121006")));
    }

    @Test
    public void refundGoesThroughTheCaptchaAndTheRefundInfo() {
        TrainOrderDetailActivity detail = open("T26121003");
        // Each tap is scoped to a passenger's row by the text before ">". Both rows' change menus
        // are open at the same time.
        screens.tap("王芳>退改签");
        screens.tap("刘洋>退改签");
        screens.tap("刘洋>退票");
        assertEquals(AT_THE_STATION, ShadowToast.getTextOfLatestToast());
        assertNull("flag 2 asks for no captcha", screens.dialog());

        screens.tap("王芳>退票"); // her own ticket, though 刘洋's row was opened after hers
        // The captcha image loads in the background, so the test waits for a background. It then
        // taps the image and waits for a different drawable to prove that tapping reloads it.
        VerifyCodeView captcha = (VerifyCodeView) screens.dialog().findViewById(R.id.verify_code_image);
        screens.settleUntil(() -> captcha.getBackground() != null);
        Drawable first = captcha.getBackground();
        screens.tap("verify_code_image");
        screens.settleUntil(() -> captcha.getBackground() != null && captcha.getBackground() != first);

        screens.tap("确定");
        // An empty code is refused with a toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Prefixing the most recent captcha with a character gives a wrong code. The dialog stays
        // open for another try.
        screens.type("verify_code_edit", "x" + server.lastCaptcha());
        screens.tap("确定");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNotNull("a wrong code keeps the dialog open", screens.dialog().findViewById(R.id.verify_code_edit));

        screens.type("verify_code_edit", server.lastCaptcha());
        screens.tap("确定");
        // The fee of 27.7 and the refund of 525.3 add up to the 553 ticket price. Afterwards the
        // row reports 558 paid less 32.7, which gives the same 525.3.
        assertTrue(screens.texts().contains("开车前48小时以上退票收取票价5%的退票费，24至48小时收取10%，不足24小时收取20%。\n\n手续费:￥27.7;退款:￥525.3"));
        screens.tap("确定退票");
        assertEquals("退票申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("王芳|110101199003034567|二等座|05车12A|应退  ￥525.3  (已支付 558 - 退票费 32.7)|退票中|", rows(detail).get(0));
    }

    @Test
    public void aChangedTicketsRefundIsNestedUnderItsChangeAndACaptchaFailureShows() {
        TrainOrderDetailActivity detail = open("T26121006");
        screens.tap("钱勇>退票");
        screens.tap("钱勇>退票");
        VerifyCodeView captcha = (VerifyCodeView) screens.dialog().findViewById(R.id.verify_code_image);
        screens.settleUntil(() -> captcha.getBackground() != null);
        screens.type("verify_code_edit", server.lastCaptcha());
        screens.tap("确定");
        screens.tap("确定退票");
        // The third passenger's refund is nested under the change, so its lines end that
        // passenger's row.
        assertTrue(rows(detail).get(2), rows(detail).get(2).endsWith("|应退  ￥525.3  (已支付 558 - 退票费 32.7)|退票中|"));

        server.stop();
        screens.tap("郑丽>退改签");
        screens.tap("郑丽>退票");
        // With the server stopped, the captcha view shows the load-failed retry text instead of an
        // image.
        screens.settleUntil(() -> "加载失败，点击重试".equals(captcha.getText().toString()));
    }

    @Test
    public void payThroughEitherChannelIntoThePaymentStandIns() {
        TrainOrderDetailActivity detail = open("T26121001");
        screens.tap("去支付");
        assertTrue(screens.texts().containsAll(List.of("支付渠道", "支付宝支付", "银联支付")));
        screens.tap("支付宝支付");
        // Without a paid answer from the hook, the first channel reports failure.
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // The second channel reports the same failure for both the fail and cancel results.
        for (String result : new String[] { "fail", "cancel" }) {
            ShadowToast.reset();
            PayActivity.setResultForTest(result);
            screens.tap("去支付");
            screens.tap("银联支付");
            assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        }
        PayActivity.setResultForTest("success");
        screens.tap("去支付");
        screens.tap("银联支付");
        assertEquals("the server's record is unpaid", "去支付", text(detail, R.id.pay_button));

        // Once the server marks the order paid and the hook answers paid, the detail shows as
        // issued, and the order list row updates too.
        server.setPaid("O1001");
        PayUtil.setAnswerPaidForTest(true);
        screens.tap("去支付");
        screens.tap("支付宝支付");
        assertEquals("(hidden) 已出票", text(detail, R.id.pay_button) + " " + text(detail, R.id.order_status_text));
        screens.back();
        assertTrue(screens.texts().contains("G1  北京南 - 上海虹桥  已出票"));

        open("T26121002");
        screens.tap("去支付");
        screens.tap("银联支付");
        // This order is past its payment deadline, and paying shows the server's message.
        assertEquals("订单已超过支付时间，请重新预订", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeListsTheTrainsOfTheRouteUnlessBlocked() {
        open("T26121007");
        screens.tap("退改签");
        screens.tap("改签");
        // An order with an unpaid amount refuses to be changed.
        assertEquals("订单有未支付的款项，暂不能改签", ShadowToast.getTextOfLatestToast());

        open("T26121003");
        screens.tap("刘洋>退改签");
        screens.tap("刘洋>改签");
        assertEquals(AT_THE_STATION, ShadowToast.getTextOfLatestToast());
        screens.tap("王芳>退改签");
        screens.tap("王芳>改签");
        assertTrue(screens.front() instanceof TrainTicketActivity);
        // The train list opens with the route, the day and the ticket being changed, then lists
        // the route's trains with seat and sleeper availability.
        assertEquals(List.of("北京南 - 上海虹桥  " + day(4) + "\n改签原票：王芳 G1 二等座 05车12A",
            "G1 09:00 北京南 → 13:28 上海虹桥 4小时28分 有座 无卧", "G101 06:36 北京南 → 12:40 上海虹桥 6小时4分 有座 无卧",
            "G13 12:00 北京南 → 16:38 上海虹桥 4小时38分 无座 无卧", "K101 20:10 北京南 → 10:05 上海虹桥 13小时55分 有座 有卧",
            "选择车次"), screens.texts().subList(0, 6));
        // SmeCache keeps the order being changed for the following screens.
        assertEquals("T26121003", SmeCache.getResignOrder().getCode());
    }

    @Test
    public void smsNoticeCallAndRules() {
        TrainOrderDetailActivity detail = open("T26121003");
        screens.menu("短信通知");
        Intent sms = screens.outsideIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS text joins both passengers with a comma and gives the train, the departure and
        // the arrival.
        assertEquals("王芳,刘洋乘坐的G1次列车将于" + day(4) + " 09:00从北京南出发，于" + day(4) + " 13:28到达上海虹桥",
            sms.getStringExtra("sms_body"));
        screens.tap("phone_button");
        assertEquals("tel:4008000000", screens.outsideIntents.get(1).getDataString());
        assertEquals(Intent.ACTION_CALL, screens.outsideIntents.get(1).getAction());

        // Expanding shows the rules text, and collapsing hides it again.
        screens.tap("展开");
        assertTrue(text(detail, R.id.cancel_or_change_info_des).startsWith("退票规则：\n开车前15天以上退票，不收取退票费；\n开车前48小时以上"));
        screens.tap("收起");
        assertEquals("(hidden)", text(detail, R.id.cancel_or_change_info_des));
        screens.back();
        // Going back returns to the order list, which clears the flag that the detail set.
        assertTrue(screens.front() instanceof OrderListActivity);
        assertFalse(OrderListActivity.IS_BACK_FROM_DETAIL);
    }
}
