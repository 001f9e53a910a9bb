/*
 * Shows the flights found for one route and day, either for a new booking or for rebooking
 * (endorsing) an order passed in the intent. onCreate reads the route and date in initData, builds
 * the screen in initView, then asks FlightController for flights. getFlightListener stores the
 * reply in mFlightData, collects filter choices and calls sortByParam. sortByParam filters by
 * FlightFilter and cabin class, picks one cabin per flight, and orders the paired lists
 * mDisplayFlights and mDisplayCabins. Sort, cabin and filter choices return through
 * onActivityResult and re-sort the stored data without a new request, while date changes and
 * pull-to-refresh fetch again. The leave date, filter, endorse flag and last result are shared
 * with other screens through SmeCache.
 */
package com.jalvetix.smeclient.flight;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.domain.FlightAirplaneType;
import com.jalvetix.flight.domain.FlightCabin;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.flight.sme.domain.FlightOrderSmeDetail;
import com.jalvetix.flight.sme.domain.OrderSmeTicket;
import com.jalvetix.product.sme.ClientService;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.common.CommonBottomPopupWindow;
import com.jalvetix.smeclient.common.DatePagination;
import com.jalvetix.smeclient.common.PullToRefreshListView;
import com.jalvetix.smeclient.control.FlightController;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.popmemus.FlightAirlinePopMenu;
import com.jalvetix.smeclient.popmemus.FlightCabinPopMenu;
import com.jalvetix.smeclient.popmemus.FlightPopMenuFactory;
import com.jalvetix.smeclient.popmemus.FlightSortPopMenu;
import com.jalvetix.smeclient.popmemus.FlightTimePopMenu;
import com.jalvetix.smeclient.popmemus.PopMenuFactory;
import com.jalvetix.smeclient.popmemus.filter.FlightFilter;
import com.jalvetix.smeclient.util.Util;
import com.jalvetix.util.Logger;
import com.jalvetix.util.PriceDiscountFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Handles its own pop-menu clicks and pull-to-refresh on the list. The key rule is that
 * mDisplayFlights and mDisplayCabins stay index-aligned: the cabin at position i is the one shown
 * and booked for the flight at position i.
 */
public class FlightListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener {
    
    /**
     * Intent keys read by initData for a normal search; EXTRA_CIVIL_SERVANTS is also forwarded to
     * the order and seat screens.
     */
    public static final String EXTRA_FROM_PLACE = "EXTRA_FROM_PLACE";
    public static final String EXTRA_TO_PLACE = "EXTRA_TO_PLACE";
    public static final String EXTRA_DEPART_DATE = "EXTRA_DEPART_DATE";
    public static final String EXTRA_CIVIL_SERVANTS = "EXTRA_CIVIL_SERVANTS";
    
    /**
     * Day currently shown in the date pagination and used by onRefresh; outside endorse mode it is
     * shared with SmeCache so the chosen day survives between screens.
     */
    protected Calendar mSelectDate;
    
    /**
     * Order being rebooked, read from the intent; a non-null value is what turns on endorse mode.
     */
    private FlightOrderSmeDetail mDetailOrder;
    /**
     * Used only by the flag-4 branch of onClick, which sends the airline names to the pop menu.
     */
    private static final int REQUEST_GET_AIRLINE_COMPANY = 2;
    
    /**
     * Order code from ENDORSE_ORDER_CODE, sent only with the first endorse search; date changes
     * and refreshes send mDetailOrder.getCode() instead.
     */
    private String mCode;
    private boolean isCivilServants;

    // 请求排序和机舱类型选择的返回码
    private static final int REQUEST_GET_SORT_TYPE = 1;
    private static final int REQUEST_CHOOSE_CABIN = 4;
    /**
     * The filter screen returns nothing in its intent; onActivityResult rereads the filter from
     * SmeCache.
     */
    private static final int REQUEST_FOR_FILTER = 3;
    
    public static final int ENDORSE_COMPANY_INDEX = 10001;
    
    /**
     * Built once by setCompanyList from the result current at that time and not rebuilt after
     * later searches.
     */
    List<String> mCompanyList;

    /**
     * Same object as the one in SmeCache; it is reread after the filter screen closes and cleared
     * in onDestroy.
     */
    private FlightFilter mFlightFilter;

    // 保存pop窗口选择的各种条件
    private int mAirLineIndex;
    /**
     * Label last picked in the sort popup, sent back as the preselected entry next time; matched
     * against sortArray to set mSortBy.
     */
    private String mSelectSortText;
    private String mSelectCabinText;
    /**
     * In this class, mAirLineIndex and mDayTimeIndex are only set, by initSortStatus.
     */
    private int mDayTimeIndex;
    private int mCabinIndex;
    /**
     * Sort code: 11 orders by departure time, 12 by price; mCabinIndex uses 21 economy, 22
     * business/first, 23 all cabins.
     */
    private int mSortBy;

    public static final int TIME_1 = 0;
    public static final int TIME_2 = 6;
    public static final int TIME_3 = 12;
    public static final int TIME_4 = 18;
    public static final int TIME_5 = 24;

    public static final int MORNING_BEGINNING = 6;
    public static final int NOON_BEGINNING = 12;
    public static final int NIGHT_BEGINNING = 19;
    
    /**
     * Keys for the endorse order and ticket; both are read in initData and forwarded, possibly
     * null, to the order and seat screens.
     */
    public static final String ENDORSE_DETAIL_ORDER = "ENDORSE_DETAIL_ORDER";

    public static final String EXTRA_ENDORSE_TICKET = "ENDORSE_TICKET";
    public static final String ENDORSE_ORDER_CODE = "ENDORSE_ORDER_ID";
    

    // 筛选条件存储
    private final ArrayList<String> mStartAirports = new ArrayList<String>();
    private final ArrayList<String> mArrAirports = new ArrayList<String>();
    private final ArrayList<String> mAirplaneTypes = new ArrayList<String>();
    private final ArrayList<String> mFlightCompanies = new ArrayList<String>();
    private final ArrayList<String> mStartTimes = new ArrayList<String>();

    /**
     * Filled by sortByParam and read by row clicks and the adapter; both stay null until the first
     * result passes through sortByParam.
     */
    public List<Flight> mDisplayFlights = null;
    public List<FlightCabin> mDisplayCabins = null;

    /**
     * Data of the last reply; sortByParam does nothing while it is null.
     */
    private GetFlightResponse.Data mFlightData;

    private PullToRefreshListView mFlightListView;
    private TextView mEmptyView;
    private FlightListAdapter mFlightListViewAdapter;
    private String mDepCityCode;
    private String mArrCityCode;
    private Calendar mDepartDate;
    private Button mSortButton;
    private Button mFilterButton;
    private Button mCabinFilterButton;
    private Button mChooseCabinButton;

    private boolean mFromEndorse;
    private OrderSmeTicket mEndorseTicket;
    private String mEndorsedOrderCode;
    
    /**
     * Labels shown in the bottom popup. The popup returns the chosen label, and onActivityResult
     * maps it back by equality, so the order sets the codes: sortArray[0] means 11, any other
     * label 12.
     */
    private final String sortArray[] = new String[2];
    
    /**
     * Index 0 maps to cabin code 23, index 1 to 21, and anything else to 22.
     */
    private final String cabinArray[] = new String[3];
    private boolean mIsUseEndorseCompany;
    
    
    /**
     * initData must run before initView because the views read mFromEndorse and mSelectDate.
     * Cancelling the loading dialog closes the screen. The two request branches differ only in the
     * order code: null for a normal search, mCode when rebooking. The reply goes to
     * getFlightListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

        showLoadingDialog(getString(R.string.searching_flights), new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                FlightListActivity.this.finish();
            }
        });
        
        if(!mFromEndorse){            
            clearFilterOptions();
            FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                mDepCityCode, mArrCityCode, mDepartDate, null, SmeCache.isBusiness(), isCivilServants});
        }else{
            clearFilterOptions();
            FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                mDepCityCode, mArrCityCode, mDepartDate, mCode,  SmeCache.isBusiness(), isCivilServants});
        }
        
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.flight_select);
    }
    
    /**
     * Works out the search route and date from one of two sources. An endorse order gives the
     * route and date of its segment. Otherwise the intent extras give them. It also resets the
     * sort codes and the static pop-menu checks, so each new screen starts with time order and all
     * cabins.
     */
    private void initData(){
    	mStartTimes.clear();
        // Each filter time range is offered by its enum toString() text.
        for( FlightFilter.TIME_FILTER_TYPE type: FlightFilter.TIME_FILTER_TYPE.values()){
        	mStartTimes.add(type.toString());
        }
    	
        mFlightFilter = SmeCache.getFlightFilter();
        sortArray[0] = "时间从早到晚";
        sortArray[1] = "价格从低到高";
        
        cabinArray[0] = "所有舱位";
        cabinArray[1] = "经济舱";
        cabinArray[2] = "商务舱/头等舱";
        mSelectCabinText = cabinArray[0];
        
        mSelectSortText = sortArray[0];
        
        // 获取改签数据
        mDetailOrder = (FlightOrderSmeDetail) getIntent().getSerializableExtra(
                ENDORSE_DETAIL_ORDER);
        // Runs even when the order is null, so an order left in the cache by an earlier rebooking
        // is replaced.
        SmeCache.setToEndorseOrder(mDetailOrder);

        if (mDetailOrder != null) {//是否为改签
        	// Cached so later booking screens can tell a rebooking from a new order.
        	SmeCache.setEndorse(true);//将是否是改签信息缓存起来
            mFromEndorse = true;
            
            //获取改签以后的出发城市和到达城市
            mDepCityCode = mDetailOrder.getSegment().getDepCityCode();
            mArrCityCode = mDetailOrder.getSegment().getArrCityCode();
            
            //设置出发时间
            Calendar endorseDepartCal = Calendar.getInstance();
            endorseDepartCal.setTime(mDetailOrder.getSegment().getDepDateTime());
            // A segment date before today fails Util.isDateValid, and the search falls back to the
            // current day.
            if (Util.isDateValid(endorseDepartCal)) {
                mDepartDate = endorseDepartCal;
            } else{//如果原来的日期早于今天则使用今天
                mDepartDate = Calendar.getInstance();
            }
            
            //获取要改签的机票
            mEndorseTicket = (OrderSmeTicket) getIntent().getSerializableExtra(
                    EXTRA_ENDORSE_TICKET);
        } else{
            SmeCache.setEndorse(false);
            
            //如果不是改签订单，使用跳转时传过来的数据
            mDepCityCode = getIntent().getStringExtra(EXTRA_FROM_PLACE);
            mArrCityCode = getIntent().getStringExtra(EXTRA_TO_PLACE);
            mDepartDate = (Calendar) getIntent().getSerializableExtra(EXTRA_DEPART_DATE);
            
        }
        
        if (mFromEndorse) {// 如果是改签，直接传入时间，不需要考虑缓存的问题 
            mSelectDate = mDepartDate;
            mCode = getIntent().getStringExtra(ENDORSE_ORDER_CODE);
        } else {//如果不是改签，使用缓存的出发日期
            // Outside endorse mode the pagination starts from the cached day, which may differ
            // from the EXTRA_DEPART_DATE used by the first request. If nothing is cached, the
            // current day is created and stored.
            mSelectDate = SmeCache.getFlightLeaveDate();
            if(mSelectDate == null){
                mSelectDate = Calendar.getInstance();
                SmeCache.setFlightLeaveDate(mSelectDate);
            }
        }
        // Defaults to false when the extra is missing.
        isCivilServants = getIntent().getBooleanExtra(EXTRA_CIVIL_SERVANTS, false);
        initSortStatus();

        // 初始化PopwWindow Menu的选中状态
        initSortMenuStatus();
    }
    
    /**
     * Wires the three popup buttons, the list, row clicks and the date pagination. Each popup is
     * opened with startActivityForResult and answered in onActivityResult.
     */
    private void initView(){
        
        if (mFromEndorse) {
            setContentView(R.layout.flight_list);
        } else {
            setContentView(R.layout.flight_list);
        }
        
        mSortButton = (Button) findViewById(R.id.sort_button);
        // The popup gets a title, all labels and the current label, so it can mark the current
        // choice.
        mSortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i  = new Intent(FlightListActivity.this, CommonBottomPopupWindow.class);
                i.putExtra("extra_sort_title", "排序");
                i.putExtra("extra_sort_types", sortArray);
                i.putExtra("extra_selected_sort_type", mSelectSortText);
                startActivityForResult(i,REQUEST_GET_SORT_TYPE);
            }
        });

        // 筛选按钮
        mFilterButton = (Button) findViewById(R.id.filter_button);
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 跳转到筛选页面，并传递数据
                Intent i = new Intent(FlightListActivity.this, FlightFilterActivity.class);
                i.putExtra("extra_start_airports", mStartAirports);
                i.putExtra("extra_arr_airports", mArrAirports);
                i.putExtra("extra_airplane_type", mAirplaneTypes);
                // When rebooking, only the original airline is offered. sortByParam likewise gives
                // that name to the filter as the endorse company.
                if (!mFromEndorse) {
                    i.putExtra("extra_flight_companies", mFlightCompanies);
                } else {
                    ArrayList<String> flightCompanies = new ArrayList<String>();
                    flightCompanies.add(mDetailOrder.getSegment().getAirlineCompanyName());
                    i.putExtra("extra_flight_companies", flightCompanies);
                }
                i.putExtra("extra_start_times", mStartTimes);
                startActivityForResult(i, REQUEST_FOR_FILTER);
            }
        });
        
        mChooseCabinButton = (Button)findViewById(R.id.choose_cabin_button);
        mChooseCabinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i  = new Intent(FlightListActivity.this, CommonBottomPopupWindow.class);
                i.putExtra("extra_sort_title", "舱位选择");
                i.putExtra("extra_sort_types", cabinArray);
                i.putExtra("extra_selected_sort_type", mSelectCabinText);
                startActivityForResult(i,REQUEST_CHOOSE_CABIN);
               
            }
        });

        mFlightListView = (PullToRefreshListView) findViewById(R.id.flight_list_view);
        mFlightListView.setonRefreshListener(this);
        
        mFlightListViewAdapter = new FlightListAdapter(this);
        mFlightListView.setAdapter(mFlightListViewAdapter);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mFlightListView.setEmptyView(mEmptyView);
        
        // The row id is used as the index into both mDisplayFlights and mDisplayCabins, which
        // sortByParam keeps aligned.
        mFlightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            	// No rows can be chosen before the first sortByParam has built the list.
            	if(null == mDisplayFlights){
            		return;
            	}
            	
            	final int finalId = (int)id;
                // 显示确认信息对话框
                final Flight flight = mDisplayFlights.get(finalId);
                
                Date now = new Date();
                
                // Minutes from now until departure. For example, 10:30 against 09:00 gives 90, and
                // 00:30 the next day against 23:30 gives 60.
                int gapInMinute = (int) ((flight.depDateTime.getTime() - now.getTime()) / (60 * 1000));
                
                // 起飞不足2小时的航班只能拨打客服电话预订
                if (gapInMinute < 120) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FlightListActivity.this);
                    builder.setPositiveButton(R.string.flight_call_service, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // The number comes from the logged-in user's service phone. If it is
                            // empty, the app's main number resource is used. ACTION_CALL starts
                            // the call directly rather than opening the dialer.
                            String phone = SmeCache.getLoginUser().getCsTel();
                            if(StringUtils.isEmpty(phone)){
                                phone = getString(R.string.text_main_phone);
                            }
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone ));                    
                            startActivity(intent);                     
                            
                        }
                    }).setNegativeButton(R.string.cancel_text, null);
                    StringBuilder messageBuilder = new StringBuilder();
                    messageBuilder.append("距航班起飞已不足2小时，如需预订请拨打客服电话");
                    // The same fallback rule picks the number shown in the message, so the text
                    // matches the number called.
                    String phone = SmeCache.getLoginUser().getCsTel();
                    if(StringUtils.isEmpty(phone)){
                        phone = getString(R.string.text_main_phone);
                    }
                    messageBuilder.append(phone);
                    builder.setMessage(messageBuilder.toString()).setCancelable(true).show();
                } else {
                    showFlightConfirmDialog(flight, finalId);
                }
                

                
            }
        });

        // 切换日期视图
        final DatePagination pagination = (DatePagination) findViewById(R.id.flight_date_pagination);
        // Starts on the same day as mSelectDate, which the date picker and onRefresh also use.
        pagination.initDate(mSelectDate);

        DatePagination.OnDateChangeListener dateChangeListener = new DatePagination.OnDateChangeListener() {
            @Override
            public boolean dateChanged(Calendar newDate) {
                if (!Util.isDateValid(newDate)) {  // 切换日期时，不能使用今天以前的日期
                    Toast.makeText(FlightListActivity.this, R.string.cant_be_early_than_today, Toast.LENGTH_SHORT)
                        .show();
                    return false;
                }else{
                	// Stores a copy, so mSelectDate does not share the Calendar object passed in
                	// by the caller.
                	mSelectDate = (Calendar)newDate.clone();
                	SmeCache.setFlightLeaveDate(mSelectDate);
                    // 显示loading进度条
                    showLoadingDialog();
                    
                    if(!mFromEndorse){                        
                        FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                            mDepCityCode, mArrCityCode, newDate, null, SmeCache.isBusiness(),isCivilServants});
                    }else{
                        // Later endorse searches send mDetailOrder.getCode(), not mCode.
                        FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                            mDepCityCode, mArrCityCode, newDate, mDetailOrder.getCode(), SmeCache.isBusiness(),isCivilServants});
                    }
                }
                return true;
            }
        };

        pagination.setOnDateChangeListener(dateChangeListener);
        // The picker opens on mSelectDate. Calendar and DatePicker both count months from zero, so
        // the values pass straight through. The new Calendar keeps the current time of day.
        pagination.setOnDateSelectListener(new DatePagination.OnDateSelectListener() {
            @Override
            public void dateSelect() {
                new DatePickerDialog(FlightListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // Goes through the same check and fetch as a pagination step. The
                        // pagination is moved to the picked day only when the day is accepted.
                        if (dateChangeListener.dateChanged(newDate)) {
                            pagination.initDate(mSelectDate);
                        }
                    }
                }, mSelectDate.get(Calendar.YEAR), mSelectDate.get(Calendar.MONTH), mSelectDate
                    .get(Calendar.DATE)).show();
            }
        });
        
        if(!mFromEndorse){            
           
        }
    }

    /**
     * The position indexes mDisplayCabins, so the cabin shown is the one paired with the flight.
     */
    private void showFlightConfirmDialog(final Flight flight, final int position) {
        final Dialog flightConfirmDialog = new Dialog(this, R.style.flight_confirm_dialog);
        
        flightConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(this).inflate(R.layout.flight_confirm_to_order_dialog, null);
        if (mFromEndorse) {
            // The old price is the ticket's par price when it has a segment, and its ticket price
            // otherwise. For example, an old price of 800 and a new par price of 650 show the
            // lower-price hint quoting 800; 900 shows the normal tip.
            double previousPrice = 0;
            if (mEndorseTicket.getSegment() != null) {
                previousPrice = mEndorseTicket.getTicketParPrice();
            } else {
                previousPrice = mEndorseTicket.getTicketPrice();
            }
            if (mDisplayCabins.get(position).getAdultCabinPrice().getTicketParPrice() <  previousPrice) {
                ((TextView)view.findViewById(R.id.tip_immediate_order)).setText(getString(R.string.flight_endorse_lower_price_hint, PriceDiscountFormat.getPrice(previousPrice)));
            } else {
                ((TextView)view.findViewById(R.id.tip_immediate_order)).setText(R.string.tip_immediate_order);
            }
        } else {
            ((TextView)view.findViewById(R.id.tip_immediate_order)).setText(R.string.tip_immediate_order);
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append(flight.airlineCompany.getName()).append(" ").append(flight.code);
        ((TextView) view.findViewById(R.id.airline)).setText(builder);
        
        StringBuilder cabinBuilder = new StringBuilder();
        // Rebooking shows the par price and a new booking the ticket price, the same choice as the
        // list rows.
        String priceDesc = PriceDiscountFormat.getPrice(mFromEndorse ? mDisplayCabins.get(position).getAdultCabinPrice().getTicketParPrice() : mDisplayCabins.get(position).getAdultCabinPrice().getTicketPrice());
        cabinBuilder.append(mDisplayCabins.get(position).getName()).append("￥").append(priceDesc);
        ((TextView) view.findViewById(R.id.cabin)).setText(cabinBuilder);

        Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        // Passes the flight, its paired cabin, the result id, the endorse order and ticket (null
        // outside endorse mode) and the civil-servant flag. The dialog is then closed.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(FlightListActivity.this, FillFlightOrderActivity.class);
                i.putExtra("flight", flight);
                i.putExtra("cabin", mDisplayCabins.get(position));
                i.putExtra("flights_id", mFlightData.id);
                
                i.putExtra(ENDORSE_DETAIL_ORDER, mDetailOrder);
                i.putExtra(EXTRA_ENDORSE_TICKET, mEndorseTicket);
                
                i.putExtra(EXTRA_CIVIL_SERVANTS, FlightListActivity.this.isCivilServants);
                startActivity(i);
                flightConfirmDialog.dismiss();
            }
        });
        
        Button otherSeatButton = (Button) view.findViewById(R.id.other_cabin);
        // Same data as the confirm button but without a cabin, so the seat screen can offer every
        // cabin of the flight.
        otherSeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FlightListActivity.this, FlightSeatOptionActivity.class);
                i.putExtra("flight",flight);
                i.putExtra("flights_id", mFlightData.id);
                
                i.putExtra(ENDORSE_DETAIL_ORDER, mDetailOrder);
                i.putExtra(EXTRA_ENDORSE_TICKET, mEndorseTicket);
                
                i.putExtra(EXTRA_CIVIL_SERVANTS, FlightListActivity.this.isCivilServants);
                startActivity(i);
                flightConfirmDialog.dismiss();
            }
            
        });

        View cancelButton = view.findViewById(R.id.confirm_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                flightConfirmDialog.dismiss();
            }
        });

        flightConfirmDialog.setContentView(view);
        flightConfirmDialog.show();
    }
    
    /**
     * Maps the clicked view to a pop-menu type. Ids not in the switch keep flag -1 and are still
     * passed to the factory. Flag 4 sends the airline names under REQUEST_GET_AIRLINE_COMPANY;
     * every other flag starts the menu under REQUEST_GET_SORT_TYPE, so its result is read as a
     * sort choice.
     */
    public void onClick(View v) {
        
        PopMenuFactory factory = new FlightPopMenuFactory();

        // flag值代表弹出的不同类型：1排序，2舱位，3时间，4航空公司
        int flag = -1;
        switch (v.getId()) {
        case R.id.sort_button:
            flag = 1;
            break;
        case R.id.cabin_button:
            flag = 2;
            break;
        case R.id.time_button:
            flag = 3;
            break;
        }

        Class popMenuClass = factory.createPopMenu(flag);
        Intent i = new Intent(this, popMenuClass);
        if (flag == 4) {
            setCompanyList();
            // Copies the list into an array for the intent extra, keeping first-seen order.
            String[] companyArray = new String[mCompanyList.size()];
            int index = 0;
            for (String company : mCompanyList) {
                companyArray[index++] = company;
            }
            i.putExtra("AIRLINE_COMPANY_ARRAY", companyArray);
            startActivityForResult(i, REQUEST_GET_AIRLINE_COMPANY);
        } else {
            startActivityForResult(i, REQUEST_GET_SORT_TYPE);
        }
    }
    
    /**
     * Acts only on RESULT_OK. Each branch updates one of sort, filter or cabin, then sortByParam
     * reapplies all three to the stored mFlightData without a new request. For example, picking
     * the price label sets mSortBy to 12. An OK result with another request code changes nothing
     * but still re-sorts.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_SORT_TYPE ) {
                mSelectSortText = data.getStringExtra("extra_selected_sort_type");
                // 11：按时间排序，12：按价格排序
                if(mSelectSortText.equals(sortArray[0])){
                    mSortBy = 11;
                }else{
                    mSortBy = 12;
                }
            }else if(requestCode == REQUEST_FOR_FILTER){
                mFlightFilter = SmeCache.getFlightFilter();
            }else if(requestCode == REQUEST_CHOOSE_CABIN){
                mSelectCabinText = data.getStringExtra("extra_selected_sort_type");
                // 23：所有舱位，21：经济舱，22：商务舱/头等舱
                if(mSelectCabinText.equals(cabinArray[0])){
                    mCabinIndex = 23;
                }else if(mSelectCabinText.equals(cabinArray[1])){
                    mCabinIndex = 21;
                }else{
                    mCabinIndex = 22;
                }
                
            }
            sortByParam(mSortBy, mCabinIndex, mFlightFilter);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 以时间升序对集合进行排序
    private void sortByTime() {
        Collections.sort(mDisplayFlights, new Comparator<Flight>() {
            public int compare(Flight flight1, Flight flight2) {
                return flight1.depDateTime.compareTo(flight2.depDateTime);
            }
        });
    }

    // 以各种方式对集合元素进行过滤和排序
    private void sortByParam(final int sortBy, final int cabinIndex, final FlightFilter flightFilter) {
        Logger.e("sortByParam()--start");
        Logger.e("sortByParam()--flightFilter is " + flightFilter);
        if (mFlightData != null) {
            showLoadingDialog(getString(R.string.flight_list_sorting));
            List<Flight> flightsForCompany = new ArrayList<Flight>();
            if (mFromEndorse) {
                // When rebooking, the filter is limited to the original airline; otherwise that
                // restriction is switched off.
                flightFilter.setUseEndorse(true);
                Logger.e("sortByParam() -- mDetailOrder.getSegement().getAirlineCompanyName is " + mDetailOrder.getSegment().getAirlineCompanyName());
                Logger.e("sortByParam()--mDetailOrder.getSegment().getAirlineCompanyShortName is " + mDetailOrder.getSegment().getAirlineCompanyShortName());
                flightFilter.setEndorseCompanyName(mDetailOrder.getSegment().getAirlineCompanyName());
            } else {
                flightFilter.setUseEndorse(false);
            }
            for (Flight flight : mFlightData.flights) {
                if (flightFilter.isInclude(flight)) {
                    flightsForCompany.add(flight);
                }
            }
            // 过滤后的结果为空时显示提示
            if (flightsForCompany.size() == 0) {
                mEmptyView.setText(R.string.no_flights_filter);
                mFlightListViewAdapter.setData(flightsForCompany);
                mFlightListViewAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                return;
            }
            if (mDisplayFlights == null) {
                mDisplayFlights = new ArrayList<Flight>();
            } else {
                mDisplayFlights.clear();
            }
            
            // Gets one group per kept flight, added in step with mDisplayFlights, so
            // listTemp.get(i) belongs to the flight with sortId i.
            List<CabinsGroup> listTemp = new ArrayList<CabinsGroup>();
            int index = 0;
            boolean firstCabinFlightExist = false;
            // For example, with code 22 a flight offering only economy is dropped. With code 23 a
            // flight is kept if any of its three class lists has an entry.
            for (Flight flight : flightsForCompany) {
                CabinsGroup lists = FlightUtil.getListByGroup(this, flight.cabins);
                //机舱筛选二次筛选
                if(cabinIndex == 21 && lists.mEconomyCabinList.size() >0
                        || cabinIndex == 22 && ( lists.mFirstCabinList.size() >0 
                            || lists.mBusinessCabinList.size() > 0 ) 
                        || cabinIndex == 23
                            && ( lists.mEconomyCabinList.size() > 0 || lists.mFirstCabinList.size() >0 
                                    || lists.mBusinessCabinList.size() > 0) ){
                    
                    flight.sortId = index ++;
                    mDisplayFlights.add(flight);
                    listTemp.add(lists);
                    
                }
                
                // Only for economy, this records whether any flight, kept or not, has first or
                // business cabins, so the empty view can offer a switch.
                if(!firstCabinFlightExist && cabinIndex == 21 
                        && (lists.mFirstCabinList.size() >0 || lists.mBusinessCabinList.size() > 0) 
                        ){
                    firstCabinFlightExist = true;
                }
                
            }
            
            //经济舱筛选后显示头等舱是否存在以提供，用户快捷“显示更多航线”功能
            if(mDisplayFlights.size() == 0 ){
                if(cabinIndex == 21){
                    mEmptyView.setTextColor(getResources().getColor(R.color.blue_color));
                    if(!firstCabinFlightExist){
                        if(mFlightFilter.isUseFilter()){
                            mEmptyView.setText(R.string.no_flights_filter);
                        }else{
                            mEmptyView.setText(R.string.no_flights);
                        }
                    }else{
                        mEmptyView.setText(R.string.flight_show_first_cabin);
                        mEmptyView.setOnClickListener(new View.OnClickListener() {
                            
                            public void onClick(View v) {
                                if(!mEmptyView.getText().equals(getText(R.string.no_flights))){
                                    mCabinIndex = 22;
                                    FlightCabinPopMenu.setCheckId(1);
                                    sortByParam(sortBy, mCabinIndex, flightFilter);
                                }
                            }
                        });
                    }
                }else{
                    if(mFlightFilter.isUseFilter()){
                        mEmptyView.setText(R.string.no_flights_filter);
                    }else{
                        mEmptyView.setText(R.string.no_flights);
                    }
                }
                mFlightListViewAdapter.setData(mDisplayFlights);
                mFlightListViewAdapter.notifyDataSetChanged();
                
                dismissLoadingDialog();
                return;
            }
            
            if( mDisplayCabins == null ){
                mDisplayCabins = new ArrayList<FlightCabin>();
            } else {
                mDisplayCabins.clear();
            }
            
            index = 0;
            double price;
            FlightCabin curCabin;
            // Works on the first entry of each class list as that class's candidate. With code 23,
            // the candidates are compared in the order economy, first, business, and a later one
            // wins only if strictly cheaper. For example, economy 900, first 1500 and business
            // 1200 keep economy, while business 700 would win.
            for(CabinsGroup list : listTemp){
                curCabin = null;
                if(cabinIndex == 23){//所有舱位中的最低价
                    price = Double.MAX_VALUE;
                    if(list.mEconomyCabinList.size()>0){
                        double economyTemp = list.mEconomyCabinList.get(0).getAdultCabinPrice().getTicketPrice();
                        if( price > economyTemp ){
                            price = economyTemp;
                            curCabin = list.mEconomyCabinList.get(0);
                        }
                    }
                    if(list.mFirstCabinList.size()>0){
                        double firstTemp = list.mFirstCabinList.get(0).getAdultCabinPrice().getTicketPrice();
                        if( price > firstTemp ){
                            price = firstTemp;
                            curCabin = list.mFirstCabinList.get(0);
                        }
                    }
                    if(list.mBusinessCabinList.size()>0){
                        double businessTemp = list.mBusinessCabinList.get(0).getAdultCabinPrice().getTicketPrice();
                        if( price > businessTemp ){
                            curCabin = list.mBusinessCabinList.get(0);
                        }
                    }
                }else if(cabinIndex == 21){//经济舱 最低价
                    
                    if(list.mEconomyCabinList.size()>0){
                        curCabin = list.mEconomyCabinList.get(0);
                    }
                }else{//头等舱、商务舱 最低价
                    // With both premium classes present, the cheaper first entry wins and a tie
                    // goes to first. For example, first 2000 against business 1800 picks business.
                    if(list.mFirstCabinList.size()>0 || list.mBusinessCabinList.size()>0 ){
                        if(list.mFirstCabinList.size() == 0){
                            curCabin = list.mBusinessCabinList.get(0);
                        }else if(list.mBusinessCabinList.size() == 0){
                            curCabin = list.mFirstCabinList.get(0);
                        }else{                            
                            if(list.mFirstCabinList.get(0).getAdultCabinPrice().getTicketPrice() 
                                    > list.mBusinessCabinList.get(0).getAdultCabinPrice().getTicketPrice()){
                                curCabin = list.mBusinessCabinList.get(0);
                            }else{
                                curCabin = list.mFirstCabinList.get(0);
                            }
                        }
                    }
                }
                // The counter matches the flights' sortIds because listTemp and mDisplayFlights
                // were filled together. Each kept flight has a cabin in the chosen class, so a
                // cabin is found for every group.
                if(curCabin != null ){
                    curCabin.sortId = index ++;
                    mDisplayCabins.add(curCabin);
                }
            }
            
            
            
            // Orders flights by departure, then rebuilds the cabin list in the same order by
            // sortId. For example, flights with sortId 0 at 10:00 and 1 at 08:00 become [1, 0],
            // and the cabins are reordered to [c1, c0].
            if (sortBy == 11) {
                Collections.sort(mDisplayFlights, new Comparator<Flight>() {
                    public int compare(Flight flight1, Flight flight2) {
                        return flight1.depDateTime.compareTo(flight2.depDateTime);
                    }
                });
                List<FlightCabin> sortTemp = new ArrayList<FlightCabin>();
                for(int i =0 ; i < mDisplayFlights.size(); i++){
                    
                    for(int j=0; j<mDisplayCabins.size(); j++){
                        if(mDisplayCabins.get(j).sortId == mDisplayFlights.get(i).sortId){
                            sortTemp.add(mDisplayCabins.get(j));
                            break;
                        }
                    }
                }
                mDisplayCabins = sortTemp;
                
            } else{
                // The price difference is truncated to int, so for example 500.4 and 500.9 compare
                // as equal. Collections.sort is stable, so such ties keep their earlier order.
                Collections.sort(mDisplayCabins, new Comparator<FlightCabin>() {
                    public int compare(FlightCabin cabin1, FlightCabin cabin2) {
                        return (int) (cabin1.getAdultCabinPrice().getTicketPrice() - cabin2.getAdultCabinPrice().getTicketPrice());
                    }
                });
                
                // Flights are then rebuilt in cabin order by sortId, making mDisplayFlights a new
                // list handed to the adapter below.
                List<Flight> sortTemp = new ArrayList<Flight>();
                for(int i = 0 ; i < mDisplayCabins.size(); i++){
                    for(int j=0; j<mDisplayFlights.size(); j++){
                        if(mDisplayFlights.get(j).sortId == mDisplayCabins.get(i).sortId){
                            sortTemp.add(mDisplayFlights.get(j));
                            break;
                        }
                    }
                }
                
                mDisplayFlights = sortTemp;
            }
            
            mFlightListViewAdapter.setData(mDisplayFlights);
            dismissLoadingDialog();
        }
    }

    private void setButtonStatus(boolean enabled) {
        if (!mFromEndorse) {
        }
    }

    /**
     * Fetches again for mSelectDate with the same arguments as a date change. Cancelling the
     * dialog closes the screen.
     */
    public void onRefresh() {
        showLoadingDialog(getString(R.string.searching_flights), new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                FlightListActivity.this.finish();
            }
        });
        if(!mFromEndorse){            
            FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                mDepCityCode, mArrCityCode, mSelectDate, null, SmeCache.isBusiness(),isCivilServants});
        }else{
            FlightController.call(false, ClientService.SmeService.GET_FLIGHTS, getFlightListener, new Object[] {
                mDepCityCode, mArrCityCode, mSelectDate, mDetailOrder.getCode(), SmeCache.isBusiness(),isCivilServants});
        }
    }
  
    //以成功获取响应后的数据操作
    ControllerListener<GetFlightResponse> getFlightListener = new ControllerListener<GetFlightResponse>() {
        public void succeed(GetFlightResponse response) {
            mFlightListView.onRefreshComplete();
            // Stored before the check, so an empty or null reply also replaces the previous result
            // that later sort and filter choices work on.
            mFlightData = response.getData();
            if (mFlightData == null || mFlightData.flights.size() == 0) {
                mEmptyView.setText(R.string.no_flights);
                mFlightListViewAdapter.setData(new ArrayList<Flight>());
                mFlightListViewAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                setButtonStatus(false);
                return;
            }
            // Runs before sortByParam so the filter screen offers the airlines, airports and
            // aircraft of the new result.
            fillFilterOptions();
            // 更新航班列表显示
            sortByParam(mSortBy,mCabinIndex,mFlightFilter);

            // 在缓存中保存本次查询结果
            SmeCache.setFlightResult(mFlightData);

            dismissLoadingDialog();

            // 更新查询按钮的状态
            setButtonStatus(true);
            
        }

        // Shows the server message and an empty list, but the screen stays open so the user can
        // pick another day or refresh.
        public void fail(int code, String message, GetFlightResponse response) {
            Toast.makeText(FlightListActivity.this, message, Toast.LENGTH_SHORT).show();
            mFlightListView.onRefreshComplete();
            dismissLoadingDialog();
            mEmptyView.setText(R.string.no_flights);
            mFlightListViewAdapter.setData(new ArrayList<Flight>());
            mFlightListViewAdapter.notifyDataSetChanged();
            // 更新查询按钮的状态
            setButtonStatus(false);
        }

        @Override
        public void occurException(Exception exception) {
            Toast.makeText(FlightListActivity.this, R.string.message_search_failed, Toast.LENGTH_SHORT).show();
            mFlightListView.onRefreshComplete();
            dismissLoadingDialog();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
       // Clearing the shared filter makes the next list screen start unfiltered. The static
       // pop-menu checks are also reset.
       mFlightFilter.clear();
       SmeCache.setFlightFilter(mFlightFilter);
        super.onDestroy();
        initSortMenuStatus();
    }

    // 清空内部保存的4个筛选用的集合
    private void clearFilterOptions() {
        mFlightCompanies.clear();
        mStartAirports.clear();
        mArrAirports.clear();
        mAirplaneTypes.clear();
    }

    // 填充筛选条件
    private void fillFilterOptions() {
        clearFilterOptions();
        // 从缓存中获取筛选数据，并放入内部集合中
        if (mFlightFilter != null) {
            mFlightCompanies.addAll(mFlightFilter.getMFlightCompanyList());
            mStartAirports.addAll(mFlightFilter.getMStartAirportList());
            mArrAirports.addAll(mFlightFilter.getMArrAirportList());
            mAirplaneTypes.addAll(mFlightFilter.getMAirplaneTypeList());
        }
        for (Flight f : mFlightData.flights) {
            if (!mFlightCompanies.contains(f.airlineCompany.getName())) {
                mFlightCompanies.add(f.airlineCompany.getName());
            }
            if (!mStartAirports.contains(f.depAirport.getShortName())) {
                mStartAirports.add(f.depAirport.getShortName());
            }
            if (!mArrAirports.contains(f.arrAirport.getShortName())) {
                mArrAirports.add(f.arrAirport.getShortName());
            }
            FlightAirplaneType planeType = f.airplaneType;
            if (planeType != null) {
                String description = planeType.getDescription();
                if (StringUtils.isNotEmpty(description)) {
                    if (!mAirplaneTypes.contains(description)) {
                        mAirplaneTypes.add(description);
                    }
                }
            }
        }
    }

    /**
     * Needs mFlightData to be non-null. Names keep first-seen order without repeats.
     */
    private void setCompanyList() {
        // 第一次打开“航班公司”选项框时，需要构建航班公司数组
        if (mCompanyList == null) {
            mCompanyList = new ArrayList<String>();
            for (Flight f : mFlightData.flights) {
                if (!mCompanyList.contains(f.airlineCompany.getName())) {
                    mCompanyList.add(f.airlineCompany.getName());
                }
            }
        }
    }

    /**
     * Uses the same codes as onActivityResult: 11 sorts by time, 23 shows all cabins.
     */
    private void initSortStatus() {
        mSortBy = 11;
        mDayTimeIndex = 30;
        mCabinIndex = 23;
        mAirLineIndex = 0;
    }

    /**
     * The pop-menu check ids are static, so they outlive this screen unless reset here.
     */
    private void initSortMenuStatus() {
        FlightSortPopMenu.setCheckId(0);
        FlightCabinPopMenu.setCheckId(0);
        FlightTimePopMenu.setCheckId(0);
        FlightAirlinePopMenu.setCheckId(0);
    }

    /**
     * Draws rows from the flight list it is given, but reads prices from mDisplayCabins at the
     * same position. Both lists must therefore be aligned and of equal length whenever the list
     * redraws.
     */
    class FlightListAdapter extends BaseListAdapter<Flight> {

        private ImageLoader mImageLoader = ImageLoader.getInstance();
        /**
         * Logos are cached in memory and on disk, so a rebuilt row does not download the image
         * again.
         */
        private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

        public FlightListAdapter(Context context) {
            super(context);
        }

        @Override
        public void setData(List<? extends Flight> data) {
            super.setData(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the texts it had before; the code below overwrites them, except
            // where a branch skips a field.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.flight_list_item_new, null);
            }

            Flight flight = (Flight) getItem(position);
            if (flight == null || flight.airlineCompany == null || flight.depAirport == null
                    || flight.arrAirport == null) {
                return null;
            }

            // 起飞时间
            TextView departTime = (TextView) convertView.findViewById(R.id.flight_depart_time);
            // Times are shown in 24-hour form, so 7:05 PM reads 19:05.
            departTime.setText(DateFormatUtils.format(flight.depDateTime, "HH:mm"));

            // 到达时间
            TextView arriveTime = (TextView) convertView.findViewById(R.id.flight_arrive_time);
            arriveTime.setText(DateFormatUtils.format(flight.arrDateTime, "HH:mm"));

           // 航空公司名称
            TextView airLine = (TextView) convertView.findViewById(R.id.flight_airline);
            airLine.setText(flight.airlineCompany.getName());
            
            //航班号
            TextView flightNo = (TextView) convertView.findViewById(R.id.flight_no);
            flightNo.setText(flight.code);

            // 起飞机场
            TextView departAirport = (TextView) convertView.findViewById(R.id.flight_from);
            departAirport.setText(flight.depAirport.getShortName() + flight.depTerminal + " ");

            //  经停标识
            TextView flightStopping = (TextView) convertView.findViewById(R.id.flight_stopping);
            // The stop marker is shown only when the stop count is above zero.
            if (Integer.valueOf(flight.stopNum) > 0) {
                flightStopping.setVisibility(View.VISIBLE);
            } else {
                flightStopping.setVisibility(View.GONE);
            }
            
            // 到达机场
            TextView arriveAirport = (TextView) convertView.findViewById(R.id.flight_to);
            arriveAirport.setText(" " + flight.arrAirport.getShortName() + flight.arrTerminal);
            
          
            FlightCabin flightCabin = mDisplayCabins.get(position);
            double ticketPrice = flightCabin.getAdultCabinPrice().getTicketPrice();
            double ticketParPrice = flightCabin.getAdultCabinPrice().getTicketParPrice();
            double discount = flightCabin.getAdultCabinPrice().getTicketParPriceDiscount();
            // The displayed price uses the par price when rebooking and the ticket price
            // otherwise, matching the confirm dialog. The logo address is built from the airline's
            // code.
            if (FlightUtil.hasPrice(flightCabin)) {
                //舱位价格
                 TextView price = (TextView) convertView.findViewById(R.id.flight_price);
                 String priceText = String.format(getResources().getString(R.string.text_price_desc), PriceDiscountFormat.getPrice(mFromEndorse ? ticketParPrice : ticketPrice));
                 price.setText(priceText);
                 
                 //折扣
                 TextView discountText = (TextView) convertView.findViewById(R.id.flight_discount);
                 discountText.setText(PriceDiscountFormat.getDisount(discount));
                 
                 //机型
                 TextView planeTypeText = (TextView) convertView.findViewById(R.id.plane_type);
                 FlightAirplaneType type = flight.airplaneType;
                 if(type!=null && StringUtils.isNotEmpty(type.getDescription())){                 
                     planeTypeText.setText("|" + type.getDescription());
                 }
                 
                 //航空公司logo
                 ImageView airlineImageView = (ImageView) convertView.findViewById(R.id.airline_company_logo);
                 StringBuilder builder = new StringBuilder();
                 builder.append("http://flightapp.example").append("/flight/airline_company_logo/").append(flight.airlineCompany.getCode()).append(".png");
                 mImageLoader.displayImage(builder.toString(), airlineImageView, mImageOptions);
            } else {
                // A cabin without a price (-1) leaves the fare and the discount blank.
                ((TextView) convertView.findViewById(R.id.flight_price)).setText("");
                ((TextView) convertView.findViewById(R.id.flight_discount)).setText("");
            }
            

            return convertView;
        }
    }

}
