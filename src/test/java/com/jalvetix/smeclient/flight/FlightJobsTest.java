/*
 * Drives the domestic flight screens end to end under Robolectric against the stub server that
 * ServerTest runs. It covers the search form, the result list with its sort, cabin and filter
 * menus, day stepping, pull to refresh, the booking dialog and endorse mode. search fills the form
 * and returns the list activity, and rows reads the list's adapter back as "flight no price"
 * strings, which the tests compare with the stub data. useDataWith restarts the server on an
 * edited copy of that data before a search. SmeCache carries the date, result, filter and order
 * between screens, and several tests assert on it.
 */
package com.jalvetix.smeclient.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.sme.domain.FlightOrderSmeDetail;
import com.jalvetix.flight.sme.domain.OrderSmeTicket;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.ServerTest;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.popmemus.FlightCabinPopMenu;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FlightJobsTest extends ServerTest {

    /** Searches from the search form, the days after today; the list, or null when it closed. */
    private FlightListActivity search(String from, String to, int days) {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), FlightSearchActivity.class));
        screens.type("from_city_edit", from);
        screens.type("to_city_edit", to);
        // With zero days the date field is left as the form shows it, so the picker only opens for
        // other offsets.
        if (days != 0) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, days);
            screens.tap("depart_date_text");
            screens.pickDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        }
        screens.tap("查询");
        // A blank form keeps the search activity in front, and so does a search that fails. In
        // both cases this returns null instead of a list.
        return screens.front() instanceof FlightListActivity ? (FlightListActivity) screens.front() : null;
    }

    /** Each row as "flight no, price". */
    private static List<String> rows(FlightListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.flight_list_view);
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        // The adapter behind a ListView with a header counts the header too. Starting at the
        // header count skips the pull-to-refresh header, so index 0 of the result is the first
        // flight.
        for (int i = view.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so its texts come
            // from the adapter's data rather than from what is laid out on screen.
            View row = adapter.getView(i, null, view);
            rows.add(text(row, R.id.flight_no) + " " + text(row, R.id.flight_price));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String emptyText(FlightListActivity list) {
        // The empty message is looked up from the whole window, not from the list view.
        return text(list.getWindow().getDecorView(), R.id.empty);
    }

    /** Restarts the server on its data file with the text from replaced by to. */
    private void useDataWith(String from, String to) throws IOException {
        // The path is relative to the directory the tests run in. The assert makes sure the text
        // being replaced really occurs, since String.replace would otherwise leave the data
        // unchanged without notice.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/sme-data.json")), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Path data = Files.createTempFile("flights", ".json");
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        useData(data);
    }

    private static String day(Flight flight) {
        // Only the calendar day of departure is compared; the time of day is dropped.
        return DateFormatUtils.format(flight.depDateTime, "yyyy-MM-dd");
    }

    @Test
    public void searchListsTheRoutesFlightsInTimeOrder() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), FlightSearchActivity.class));
        // With both cities empty the search is refused with a toast and the form stays in front.
        screens.tap("查询");
        assertEquals("请输入出发城市和到达城市", ShadowToast.getTextOfLatestToast());
        assertTrue(screens.front() instanceof FlightSearchActivity);

        FlightListActivity list = search("bjs", "sha", 1);
        // The picked date is also stored in SmeCache, where other screens read it.
        assertEquals(day(1), DateFormatUtils.format(SmeCache.getFlightLeaveDate(), "yyyy-MM-dd"));
        assertEquals(day(1), day(list.mDisplayFlights.get(0)));
        // CA1519 shows 3960 here, but it drops out under the economy cabin filter. The default
        // list therefore prices each flight by a cabin it has, not by economy alone.
        assertEquals(List.of("CA1501 ￥930", "MU5138 ￥850", "HO1252 ￥660", "CZ3907 ￥760", "CA1519 ￥3960", "MU5100 ￥620"), rows(list));
        // Adapter position 1 is the first flight because position 0 is the header. Position 4
        // below is the fourth flight, CZ3907, whose stop marker must show.
        View first = ((ListView) list.findViewById(R.id.flight_list_view)).getAdapter().getView(1, null, null);
        assertEquals("07:30 09:40 中国国航 首都T3  虹桥T2 |空客330 7.5折", text(first, R.id.flight_depart_time) + " "
            + text(first, R.id.flight_arrive_time) + " " + text(first, R.id.flight_airline) + " " + text(first, R.id.flight_from)
            + text(first, R.id.flight_to) + " " + text(first, R.id.plane_type) + " " + text(first, R.id.flight_discount));
        assertEquals(View.GONE, first.findViewById(R.id.flight_stopping).getVisibility());
        View stopping = ((ListView) list.findViewById(R.id.flight_list_view)).getAdapter().getView(4, null, null);
        assertEquals(View.VISIBLE, stopping.findViewById(R.id.flight_stopping).getVisibility());
    }

    @Test
    public void noResultFailureAndUnreachableServer() throws IOException {
        // This route has no flights in the stub data, so the list still opens but shows its
        // no-flights message.
        FlightListActivity list = search("BJS", "XIY", 0);
        assertEquals(List.of(), rows(list));
        assertEquals("没有查询到航班", emptyText(list));

        // This starts the list directly with yesterday's date, which the form's picker path would
        // not produce. The list refuses it with a toast and stays open, showing the empty message.
        Intent past = new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)
            .putExtra(FlightListActivity.EXTRA_FROM_PLACE, "BJS").putExtra(FlightListActivity.EXTRA_TO_PLACE, "SHA");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        list = screens.start(past.putExtra(FlightListActivity.EXTRA_DEPART_DATE, yesterday));
        assertEquals("出发日期不能早于今天", ShadowToast.getTextOfLatestToast());
        assertEquals("没有查询到航班", emptyText(list));
        assertFalse(list.isFinishing());

        // With the server stopped the search never reaches the list, so search returns null and a
        // network toast shows.
        server.stop();
        assertNull(search("BJS", "SHA", 0));
        assertEquals("查询失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortByPriceKeepsEachRowsPriceWithItsFlight() {
        FlightListActivity list = search("BJS", "SHA", 1);
        screens.tap("排序");
        assertEquals("排序", text(screens.front().getWindow().getDecorView(), R.id.popup_title));
        ListView choices = (ListView) screens.front().findViewById(R.id.popup_list);
        // The sort popup opens with position 0, time order, checked.
        assertEquals(0, choices.getCheckedItemPosition());
        screens.tap("价格从低到高");
        assertEquals(List.of("MU5100 ￥620", "HO1252 ￥660", "CZ3907 ￥760", "MU5138 ￥850", "CA1501 ￥930", "CA1519 ￥3960"), rows(list));
        // mDisplayFlights and mDisplayCabins are parallel lists. After sorting, index i of the
        // cabins must still belong to flight i, or a row would show another flight's price.
        for (int i = 0; i < list.mDisplayFlights.size(); i++) {
            assertTrue(list.mDisplayFlights.get(i).cabins.contains(list.mDisplayCabins.get(i)));
        }
        screens.tap("排序");
        // Reopening the popup shows the price choice, position 1, as checked.
        assertEquals(1, ((ListView) screens.front().findViewById(R.id.popup_list)).getCheckedItemPosition());
        screens.tap("时间从早到晚");
        assertEquals("CA1501 ￥930", rows(list).get(0));
    }

    @Test
    public void cabinClassesAndTheSoldOutEconomyHint() {
        FlightListActivity list = search("BJS", "SHA", 1);
        screens.tap("舱位");
        screens.tap("经济舱");
        // Under the economy cabin, CA1519 drops out because it has no economy price.
        assertEquals(List.of("CA1501 ￥930", "MU5138 ￥850", "HO1252 ￥660", "CZ3907 ￥760", "MU5100 ￥620"), rows(list));
        screens.tap("舱位");
        screens.tap("商务舱/头等舱");
        // Under the premium cabins, prices switch to those cabins' fares, and flights without such
        // a cabin drop out.
        assertEquals(List.of("CA1501 ￥3960", "MU5138 ￥3960", "CZ3907 ￥2800", "CA1519 ￥3960"), rows(list));

        list = search("BJS", "CAN", 1);
        screens.tap("舱位");
        screens.tap("经济舱");
        assertEquals(List.of(), rows(list));
        // On this route economy is sold out, and the empty text offers the premium cabins. Tapping
        // it applies that cabin choice, and the popup's checked id becomes 1.
        assertEquals("经济舱已售完，点击查看头等舱/商务舱", emptyText(list));
        screens.tap("经济舱已售完，点击查看头等舱/商务舱");
        assertEquals(List.of("CZ3100 ￥4850", "CA1321 ￥4700"), rows(list));
        assertEquals(1, FlightCabinPopMenu.getCheckId());
    }

    @Test
    public void filterOffersTheResultsOptionsAndKeepsTheMatchingFlights() {
        FlightListActivity list = search("BJS", "SHA", 1);
        screens.tap("筛选");
        // The filter screen gets its choices as string-list extras on the intent that started it.
        Intent offered = screens.front().getIntent();
        assertEquals(List.of("0:00-6:00", "6:00-12:00", "12:00-18:00", "18:00-24:00"), offered.getStringArrayListExtra("extra_start_times"));
        assertEquals(List.of("东方航空", "中国国航", "南方航空", "吉祥航空"), offered.getStringArrayListExtra("extra_flight_companies"));
        assertEquals(List.of("首都", "大兴"), offered.getStringArrayListExtra("extra_start_airports"));
        assertEquals(List.of("虹桥", "浦东"), offered.getStringArrayListExtra("extra_arr_airports"));
        assertEquals(5, offered.getStringArrayListExtra("extra_airplane_type").size());
        screens.tap("大兴");
        screens.tap("12:00-18:00");
        screens.tap("确定");
        // Choices from different groups combine as AND. Only flights that leave from 大兴 between
        // 12:00 and 18:00 remain, which leaves two rows.
        assertEquals(List.of("HO1252 ￥660", "CZ3907 ￥760"), rows(list));
        assertTrue(SmeCache.getFlightFilter().isUseFilter());

        screens.tap("筛选");
        // Swapping the time range for 0:00-6:00 keeps the airport choice. No flight matches both,
        // so the list shows the filter-specific empty message instead of the no-flights one.
        screens.tap("12:00-18:00");
        screens.tap("0:00-6:00");
        screens.tap("确定");
        assertEquals(List.of(), rows(list));
        assertEquals("没有符合筛选条件的航班", emptyText(list));

        screens.back();
        // The filter lives in SmeCache across activities, so it is the cache that is checked after
        // going back.
        assertFalse("leaving the list clears the filter", SmeCache.getFlightFilter().isUseFilter());
    }

    @Test
    public void datesMoveSearchAgainAndRefuseThePast() {
        FlightListActivity list = search("BJS", "SHA", 0);
        TextView date = (TextView) list.findViewById(R.id.date_text);
        // Each day step queries the server again, so both the date label and the first flight's
        // departure day move.
        screens.tap("后一天");
        assertTrue(date.getText().toString().startsWith(day(1)));
        assertEquals(day(1), day(list.mDisplayFlights.get(0)));
        screens.tap("前一天");
        // Two steps back from tomorrow would land on yesterday. The second step is refused with a
        // toast, and the date stays at today.
        screens.tap("前一天");
        assertEquals("出发日期不能早于今天", ShadowToast.getTextOfLatestToast());
        assertTrue(date.getText().toString().startsWith(day(0)));
        assertEquals(day(0), day(list.mDisplayFlights.get(0)));

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        screens.tap("date_text");
        screens.pickDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DATE));
        assertTrue(date.getText().toString().startsWith(day(3)));
        assertEquals(day(3), day(list.mDisplayFlights.get(0)));
    }

    @Test
    public void pullToRefreshSearchesTheDateOnShow() {
        FlightListActivity list = search("BJS", "SHA", 0);
        screens.tap("后一天");
        // The result id in SmeCache changes only when a new search completes. Comparing ids shows
        // whether a pull refreshed.
        String shownResult = SmeCache.getFlightResult().id;
        // A pull of 20 stays below the refresh threshold, while the pull of 300 below passes it.
        screens.pull("flight_list_view", 20);
        assertEquals("a short pull does not refresh", shownResult, SmeCache.getFlightResult().id);
        screens.pull("flight_list_view", 300);
        assertNotEquals(shownResult, SmeCache.getFlightResult().id);
        // The refresh searches the day the list now shows, tomorrow after the step, not the day
        // first searched.
        assertEquals(day(1), day(list.mDisplayFlights.get(0)));
        // After the refresh the header at child 0 reads its idle pull prompt again.
        assertEquals("下拉刷新", ((TextView) ((ListView) list.findViewById(R.id.flight_list_view)).getChildAt(0)).getText().toString());
    }

    @Test
    public void pickingAFlightConfirmsOrOffersTheOtherCabins() {
        search("BJS", "SHA", 1);
        // Tapping a flight opens a dialog with the airline, the flight number and the price of the
        // cabin shown in its row. Booking passes that cabin on to the order form.
        screens.tap("CA1501");
        assertEquals("中国国航 CA1501", text(screens.dialog().getWindow().getDecorView(), R.id.airline));
        assertEquals("经济舱￥930", text(screens.dialog().getWindow().getDecorView(), R.id.cabin));
        screens.tap("预订");
        assertTrue(screens.front() instanceof FillFlightOrderActivity);
        assertTrue(screens.texts().contains("经济舱 ￥930"));
        screens.back();

        screens.tap("CA1501");
        // The other-cabins list shows each cabin with its price and discount. Picking one opens
        // the order form with that cabin instead.
        screens.tap("其他舱位");
        assertTrue(screens.texts().containsAll(List.of("头等舱  ￥5360  全价", "公务舱  ￥3960  全价", "经济舱  ￥930  7.5折")));
        screens.tap("公务舱  ￥3960  全价");
        assertTrue(screens.texts().contains("公务舱 ￥3960"));
        screens.back();
        screens.back();

        screens.tap("CA1501");
        screens.tap("取消");
        // Cancel dismisses the dialog without leaving the list.
        assertNull(screens.dialog());
    }

    @Test
    public void aFlightLeavingWithinTwoHoursOffersACallToCustomerService() throws IOException {
        // Moves CA1501's departure time to the current minute, so today's flight leaves in under
        // two hours. The dialog then offers only a call to customer service.
        useDataWith("\"depTime\":\"07:30\"", "\"depTime\":\"" + DateFormatUtils.format(System.currentTimeMillis(), "HH:mm") + "\"");
        search("BJS", "SHA", 0);
        screens.tap("CA1501");
        assertTrue(screens.texts().contains("距航班起飞已不足2小时，如需预订请拨打客服电话4008000000"));
        screens.tap("拨打客服电话");
        // outsideIntents records intents sent outside the app; the first one here is the call.
        Intent call = screens.outsideIntents.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());

        // The same flight on the next day is far enough away, so the normal booking dialog shows.
        search("BJS", "SHA", 1);
        screens.tap("CA1501");
        assertEquals("中国国航 CA1501", text(screens.dialog().getWindow().getDecorView(), R.id.airline));
    }

    @Test
    public void aCabinWithoutAPriceIsNeitherTheCheapestNorOffered() throws IOException {
        // Gives the cabin whose par price is 760, CZ3907's economy, a ticket price of -1. The row
        // then falls back to the 2800 premium cabin, and the other-cabins list still offers that
        // one.
        useDataWith("\"parPrice\":760,\"ticketPrice\":760", "\"parPrice\":760,\"ticketPrice\":-1");
        FlightListActivity list = search("BJS", "SHA", 1);
        assertEquals("CZ3907 ￥2800", rows(list).get(3));
        screens.tap("CZ3907");
        screens.tap("其他舱位");
        assertTrue(screens.texts().toString(), screens.texts().contains("公务舱  ￥2800  7.1折"));
    }

    @Test
    public void endorseModeKeepsTheOriginalAirlineAndShowsParPrices() {
        // Gson's lenient parsing accepts the single quotes and unquoted names. The order describes
        // the original BJS to SHA trip two days ahead on one airline.
        String order = "{code:'FO26001',segment:{depCityCode:'BJS',arrCityCode:'SHA',depDateTime:'" + day(2)
            + " 10:00:00',airlineCompanyName:'东方航空'}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)
            .putExtra(FlightListActivity.ENDORSE_DETAIL_ORDER, new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create().fromJson(order, FlightOrderSmeDetail.class))
            .putExtra(FlightListActivity.EXTRA_ENDORSE_TICKET, new Gson().fromJson(
                "{segment:{},ticketPrice:1130,ticketParPrice:1240}", OrderSmeTicket.class))
            .putExtra(FlightListActivity.ENDORSE_ORDER_CODE, "FO26001");
        FlightListActivity list = screens.start(intent);
        // Only the original airline's flights on the order's day are listed. They show par prices,
        // so MU5138 reads 870 here against 850 in a normal search.
        assertEquals(List.of("MU5138 ￥870", "MU5100 ￥620"), rows(list));
        assertEquals(day(2), day(list.mDisplayFlights.get(0)));
        screens.tap("MU5138");
        assertEquals("经济舱特价￥870", text(screens.dialog().getWindow().getDecorView(), R.id.cabin));
        // The tip compares with the original ticket's par price of 1240, not its 1130 ticket
        // price.
        assertEquals("新航班价格低于原票价￥1240，差价不予退还", text(screens.dialog().getWindow().getDecorView(), R.id.tip_immediate_order));
        screens.tap("取消");
        screens.tap("筛选");
        // In endorse mode the filter screen offers only the original airline.
        assertEquals(List.of("东方航空"), screens.front().getIntent().getStringArrayListExtra("extra_flight_companies"));
    }
}
