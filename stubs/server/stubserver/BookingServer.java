package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replacement for the booking server, which can't be had here. It answers the app's calls (a JSON
 * body {"service": name, "args": [...]}, posted to "/") with {"code", "message", "data"}, from the
 * flights, train orders and trains of its data file. A date in the data file is written
 * "@days HH:mm", counted from the day the server starts. Nothing here pays: an order is paid only
 * when a test sets the server's record with {@link #setPaid(String)}.
 *
 * Run: java stubserver.BookingServer [port, 8089] [data file, stubs/server/sme-data.json]
 */
public class BookingServer {

    static final int CODE_SUCCESS = 0;
    static final int CODE_FAIL = 1;
    /** The app's code for a train order whose pay time is over. */
    static final int CODE_ORDER_EXPIRED = 2001;

    private static final Pattern DATA_DATE = Pattern.compile("@([+-]?\\d+) (\\d\\d:\\d\\d)");
    private static final String REFUND_ORDER = "SME_TRAIN_REFUND_ORDER";

    private final HttpServer mHttp;
    private final JsonObject mData;
    private final Map<String, String> mCaptchas = new HashMap<String, String>();
    private final Set<String> mPaidOrders = new HashSet<String>();
    private String mLastCaptcha;
    private final Random mRandom = new Random();
    private int mSerial;

    private BookingServer(int port, Path dataFile) throws IOException {
        mData = (JsonObject) resolveDates(JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** Starts a server on the port (0: a free one) with the data file. */
    public static BookingServer start(int port, Path dataFile) throws IOException {
        return new BookingServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
            Paths.get(args.length > 1 ? args[1] : "stubs/server/sme-data.json"));
        System.out.println("booking server on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** For tests and the start command, which read the captcha image as a user does: the last one drawn. */
    public synchronized String lastCaptcha() {
        return mLastCaptcha;
    }

    /** For tests: the server's record says the order is paid. */
    public synchronized void setPaid(String orderId) {
        mPaidOrders.add(orderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(in).getAsJsonObject();
            synchronized (this) {
                reply = answer(request.get("service").getAsString(), request.getAsJsonArray("args"));
            }
        } catch (RuntimeException | ParseException e) {
            reply = fail(CODE_FAIL, "请求无法处理：" + e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String service, JsonArray args) throws ParseException {
        switch (service) {
        case "GET_FLIGHTS":
            return flights(text(args, 0), text(args, 1), text(args, 2));
        case "GET_ORDER_LIST":
            return ok(mData.get("trainOrders").deepCopy());
        case "GET_ORDER_DETAIL":
            JsonObject order = findOrder(mData.getAsJsonArray("trainOrders"), "id", text(args, 0));
            return order == null ? fail(CODE_FAIL, "订单不存在") : ok(order.deepCopy());
        case "GET_REFUND_VERIFY_CODE":
            return captcha(text(args, 0));
        case "GET_REFUND_INFO":
        case "REFUND_TICKET":
            return refund(text(args, 0), text(args, 1), text(args, 2), service.equals("REFUND_TICKET"));
        case "GET_PAY_INFO":
            return payInfo(text(args, 0), text(args, 1));
        case "CONFIRM_PAYMENT":
            return confirmPayment(text(args, 0));
        case "GET_LEFT_TICKET":
            return trains(text(args, 0), text(args, 1));
        default:
            return fail(CODE_FAIL, "未知的服务：" + service);
        }
    }

    /** The flights of the timetable on the route, dated on the day (from today on), with the cabins that have seats left. */
    private JsonObject flights(String depCity, String arrCity, String date) {
        if (LocalDate.parse(date).isBefore(LocalDate.now())) {
            return fail(CODE_FAIL, "出发日期不能早于今天");
        }
        JsonArray flights = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("flights")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("depCity").getAsString().equals(depCity) || !entry.get("arrCity").getAsString().equals(arrCity)) {
                continue;
            }
            JsonObject flight = entry.deepCopy();
            flight.addProperty("depDateTime", date + " " + entry.get("depTime").getAsString() + ":00");
            flight.addProperty("arrDateTime", LocalDate.parse(date).plusDays(entry.get("arrDays").getAsInt()) + " "
                + entry.get("arrTime").getAsString() + ":00");
            JsonArray cabins = new JsonArray();
            for (JsonElement cabinElement : entry.getAsJsonArray("cabins")) {
                JsonObject cabin = cabinElement.getAsJsonObject().deepCopy();
                if (cabin.get("seats").getAsInt() > 0) {
                    JsonObject price = new JsonObject();
                    price.add("ticketPrice", cabin.get("ticketPrice"));
                    price.add("ticketParPrice", cabin.get("parPrice"));
                    price.addProperty("ticketParPriceDiscount", BigDecimal.valueOf(cabin.get("parPrice").getAsDouble())
                        .divide(cabin.get("fullPrice").getAsBigDecimal(), 2, RoundingMode.HALF_UP));
                    cabin.add("adultCabinPrice", price);
                    cabins.add(cabin);
                }
            }
            flight.add("cabins", cabins);
            flights.add(flight);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", "FR" + (++mSerial));
        result.add("flights", flights);
        return ok(result);
    }

    /** A fresh captcha for the order code: four random digits drawn into a PNG. */
    private JsonObject captcha(String orderCode) {
        String digits = String.format("%04d", mRandom.nextInt(10000));
        mCaptchas.put(orderCode, digits);
        mLastCaptcha = digits;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3FB));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1E6FD9));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < digits.length(); i++) {
            g.drawString(digits.substring(i, i + 1), 10 + i * 22, 28 + mRandom.nextInt(8) - 4);
        }
        for (int i = 0; i < 3; i++) {
            g.drawLine(mRandom.nextInt(100), mRandom.nextInt(40), mRandom.nextInt(100), mRandom.nextInt(40));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return fail(CODE_FAIL, "验证码生成失败");
        }
        JsonObject data = new JsonObject();
        data.addProperty("captcha", Base64.getEncoder().encodeToString(png.toByteArray()));
        return ok(data);
    }

    /**
     * The refund of a ticket, once the captcha of its order is right: the policy, the fee (by the
     * hours left before departure) and the amount refunded; or, to refund it, the ticket marked
     * refunding and a refund order added to the order that holds the ticket.
     */
    private JsonObject refund(String orderCode, String ticketCode, String code, boolean submit) throws ParseException {
        if (code == null || !code.equals(mCaptchas.get(orderCode))) {
            return fail(CODE_FAIL, "验证码错误，请重新输入");
        }
        JsonObject order = findOrder(mData.getAsJsonArray("trainOrders"), "code", orderCode);
        JsonObject ticket = order == null ? null : findTicket(order, ticketCode);
        if (ticket == null || !"5".equals(ticket.get("statusCode").getAsString())) {
            return fail(CODE_FAIL, "该车票不能退票");
        }
        JsonObject segment = order.getAsJsonObject("segment");
        long hours = (parseDate(segment.get("departDate").getAsString()).getTime() - System.currentTimeMillis()) / 3600000L;
        BigDecimal price = ticket.get("ticketPrice").getAsBigDecimal();
        BigDecimal fee = price.multiply(new BigDecimal(hours >= 48 ? "0.05" : hours >= 24 ? "0.10" : "0.20"))
            .setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        BigDecimal refund = price.subtract(fee).stripTrailingZeros();
        if (!submit) {
            JsonObject info = new JsonObject();
            info.add("policy", mData.get("refundPolicy"));
            info.addProperty("fee", fee.toPlainString());
            info.addProperty("refund", refund.toPlainString());
            return ok(info);
        }
        mCaptchas.remove(orderCode);
        ticket.addProperty("statusCode", "A1");
        ticket.addProperty("statusName", "退票中");
        JsonObject refundTicket = ticket.deepCopy();
        refundTicket.addProperty("ticketCode", ticketCode + "R");
        refundTicket.addProperty("oldTicketCode", ticketCode);
        JsonObject refundOrder = new JsonObject();
        refundOrder.addProperty("id", "R" + (++mSerial));
        refundOrder.addProperty("code", "TR" + mSerial);
        refundOrder.addProperty("type", REFUND_ORDER);
        refundOrder.addProperty("statusName", "退票中");
        refundOrder.addProperty("refundFee", fee.toPlainString());
        refundOrder.addProperty("totalPrice", refund.negate());
        refundOrder.add("segment", segment.deepCopy());
        JsonArray tickets = new JsonArray();
        tickets.add(refundTicket);
        refundOrder.add("tickets", tickets);
        if (!order.has("relatedOrders")) {
            order.add("relatedOrders", new JsonArray());
        }
        order.getAsJsonArray("relatedOrders").add(refundOrder);
        return ok(null);
    }

    /** The pay string of the channel (212 Alipay, 222 UnionPay) for an unpaid order, unless its pay time is over. */
    private JsonObject payInfo(String channel, String payOrderId) throws ParseException {
        for (JsonElement element : mData.getAsJsonArray("trainOrders")) {
            JsonObject order = element.getAsJsonObject();
            for (JsonElement payElement : array(order, "needPayOrders")) {
                JsonObject payOrder = payElement.getAsJsonObject();
                if (!payOrder.get("orderId").getAsString().equals(payOrderId)) {
                    continue;
                }
                if (parseDate(payOrder.get("payDeadline").getAsString()).before(new Date())) {
                    return fail(CODE_ORDER_EXPIRED, "订单已超过支付时间");
                }
                String amount = payOrder.get("totalPayPrice").getAsString();
                if ("212".equals(channel)) {
                    return ok(new JsonPrimitive("partner=\"sme\"&out_trade_no=\"" + payOrderId
                        + "\"&subject=\"火车票\"&total_fee=\"" + amount + "\""));
                } else if ("222".equals(channel)) {
                    return ok(new JsonPrimitive(String.format("%s%08d", payOrderId.replaceAll("\\D", ""), ++mSerial)));
                }
                return fail(CODE_FAIL, "不支持的支付渠道");
            }
        }
        return fail(CODE_FAIL, "支付单不存在");
    }

    /** The order's payment state in this server's record; a paid order is issued. */
    private JsonObject confirmPayment(String orderId) {
        JsonObject order = findOrder(mData.getAsJsonArray("trainOrders"), "id", orderId);
        if (order == null) {
            return fail(CODE_FAIL, "订单不存在");
        }
        if (!mPaidOrders.contains(orderId)) {
            return fail(CODE_FAIL, "订单尚未支付");
        }
        order.remove("needPayOrders");
        order.addProperty("statusName", "已出票");
        for (JsonElement ticket : array(order, "tickets")) {
            ticket.getAsJsonObject().addProperty("statusCode", "5");
            ticket.getAsJsonObject().addProperty("statusName", "已出票");
        }
        return ok(null);
    }

    /** The trains of the timetable on the route; they run every day. */
    private JsonObject trains(String fromStation, String toStation) {
        JsonArray trains = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("trains")) {
            JsonObject train = element.getAsJsonObject();
            if (train.getAsJsonObject("from").get("name").getAsString().equals(fromStation)
                    && train.getAsJsonObject("to").get("name").getAsString().equals(toStation)) {
                trains.add(train.deepCopy());
            }
        }
        return ok(trains);
    }

    /** The order with the value under the key, among the orders and their related orders. */
    private static JsonObject findOrder(JsonArray orders, String key, String value) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.get(key).getAsString().equals(value)) {
                return order;
            }
            JsonObject related = findOrder(array(order, "relatedOrders"), key, value);
            if (related != null) {
                return related;
            }
        }
        return null;
    }

    private static JsonObject findTicket(JsonObject order, String ticketCode) {
        for (JsonElement ticket : array(order, "tickets")) {
            if (ticket.getAsJsonObject().get("ticketCode").getAsString().equals(ticketCode)) {
                return ticket.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonArray args, int index) {
        return args.size() > index && !args.get(index).isJsonNull() ? args.get(index).getAsString() : null;
    }

    private static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    /** Turns every "@days HH:mm" of the data into a date counted from today. */
    private static JsonElement resolveDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = DATA_DATE.matcher(element.getAsString());
            if (m.matches()) {
                return new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " " + m.group(2) + ":00");
            }
        }
        return element;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = fail(CODE_SUCCESS, "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
