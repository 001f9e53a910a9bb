/*
 * Holds a flight-list filter made of three lists of display labels (transit counts, departure-hour
 * bands and airline names) and tests a FlightDataEntity against them. Each setter replaces one
 * list with the caller's labels. The two enums turn a stored label back into a rule through
 * getByDesc and test a value with isInclude. isInclude applies the lists in the order transit,
 * departure time, airline. Within a list one matching label is enough, an empty list is skipped,
 * and a non-empty list that fails ends the test with false. The endorse fields are only stored and
 * take no part in matching.
 */
package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.flight.domain.i18n.FlightDataEntity;
import com.jalvetix.flight.domain.i18n.FlightSegmentEntity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InterFlightFilter implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Transit-count choices whose labels are what mFlightTypeList holds; toString and getByDesc
	 * must stay exact inverses, because isInclude looks stored labels up through getByDesc.
	 */
	public enum FLIGHT_TYPE_FILTER_TYPE{
		NON_STOP,TRANSIT_ONE_TIME,TRANSIT_TWO_TIMES_AND_MORE;
		@Override
		public String toString() {
			if(this == NON_STOP){
				return "直飞";
			}else if(this == TRANSIT_ONE_TIME){
				return "1次中转";
			}else if(this == TRANSIT_TWO_TIMES_AND_MORE){
				return "2次及以上中转";
			}
			return null;
		}
		/**
		 * Matches the exact strings toString produces, case for case; any other text, including
		 * null, yields null.
		 */
		public static FLIGHT_TYPE_FILTER_TYPE getByDesc(String desc){
			if("直飞".equals(desc)){
				return NON_STOP;
			}else if("1次中转".equals(desc)){
				return TRANSIT_ONE_TIME;
			}else if("2次及以上中转".equals(desc)){
				return TRANSIT_TWO_TIMES_AND_MORE;
			}
			return null;
		}
		
		/**
		 * 航段数中转次数 = 航段数 - 1
		 */
		public boolean isInclude(int transitCount){
			// For example, a three-segment flight has transitCount 2 and falls only under
			// TRANSIT_TWO_TIMES_AND_MORE.
			if(this == NON_STOP){
				return transitCount == 0;
			}else if(this == TRANSIT_ONE_TIME){
				return transitCount == 1;
			}else if(this == TRANSIT_TWO_TIMES_AND_MORE){
				return transitCount >= 2;
			}
			return false;
		}
	}
	 
	/**
	 * Departure-hour bands, each half-open from earlyTime up to but not including lateTime, so the
	 * four cover hours 0 to 23 once each with no overlap.
	 */
	public enum TIME_FILTER_TYPE{
		FIRST_PHASE(0,6),SECOND_PHASE(6,12),THIRD_PHASE(12,18),FOURTH_PHASE(18,24);
		
		private int earlyTime;
		private int lateTime;
		
		
		private TIME_FILTER_TYPE(int earlyTime, int lateTime) {
			this.earlyTime = earlyTime;
			this.lateTime = lateTime;
		}
		public int getEarlyTime() {
			return earlyTime;
		}
		public int getLateTime() {
			return lateTime;
		}
		@Override
		public String toString() {
			if(this == FIRST_PHASE){
				return "0:00-6:00";
			}else if(this == SECOND_PHASE){
				return "6:00-12:00";
			}else if(this == THIRD_PHASE){
				return "12:00-18:00";
			}else if(this == FOURTH_PHASE){
				return "18:00-24:00";
			}
			return null;
		}
		public static TIME_FILTER_TYPE getByDesc(String desc){
			if("0:00-6:00".equals(desc)){
				return FIRST_PHASE;
			}else if("6:00-12:00".equals(desc)){
				return SECOND_PHASE;
			}else if("12:00-18:00".equals(desc)){
				return THIRD_PHASE;
			}else if("18:00-24:00".equals(desc)){
				return FOURTH_PHASE;
			}
			return null;
		}
		public boolean isInclude(int hour){
			// Hour 6 belongs to SECOND_PHASE and not FIRST_PHASE because the upper bound is
			// exclusive.
			return earlyTime<=hour && hour<lateTime;
		}
	}
	
	
	/**
	 * The lists hold labels, not enum values; the getters hand out these live lists, so edits made
	 * through them change the filter directly.
	 */
	private final ArrayList<String> mFlightTypeList = new ArrayList<String>();
	private final ArrayList<String> mStartTimeList = new ArrayList<String>();
	private final ArrayList<String> mFlightCompanyList = new ArrayList<String>();
	/**
	 * Read and written only through its accessors; isInclude ignores it.
	 */
	private boolean isUseEndorse;
	
	private String endorseCompanyName;
	
	public ArrayList<String> getMFlightTypeList() {
		return mFlightTypeList;
	}
	public ArrayList<String> getMStartTimeList() {
		return mStartTimeList;
	}
	public ArrayList<String> getMFlightCompanyList() {
		return mFlightCompanyList;
	}
	
	public void setUseEndorse(boolean isUseEndorse) {
		this.isUseEndorse = isUseEndorse;
	}
	public boolean isUseEndorse() {
		return isUseEndorse;
	}
	public void setEndorseCompanyName(String endorseCompanyName) {
		this.endorseCompanyName = endorseCompanyName;
	}
	public String getEndorseCompanyName() {
		return endorseCompanyName;
	}
	public boolean isUseFilter(){
		// True when at least one of the three lists has an entry; the endorse settings do not
		// count toward this.
		return !(mFlightTypeList.isEmpty()&&mStartTimeList.isEmpty()&&mFlightCompanyList.isEmpty());
	}
	
	public void setFlightTypeOptions(List<String> options){
		// Clearing first makes each setter a full replacement; passing null leaves the list empty,
		// which switches that criterion off.
		mFlightTypeList.clear();
		if(options!=null)
			mFlightTypeList.addAll(options);
	}
	public void setStartTimeOptions(List<String> options) {
		mStartTimeList.clear();
		if(options!=null)
			mStartTimeList.addAll(options);
	}
	public void setFlightCompanyOptions(List<String> options) {
		mFlightCompanyList.clear();
		if(options!=null)
			mFlightCompanyList.addAll(options);
	}
	
	/**
	 * 清除所有
	 */
	public void clear(){
		// Leaves isUseEndorse and endorseCompanyName as they were.
		mFlightTypeList.clear();
		mStartTimeList.clear();
		mFlightCompanyList.clear();
	}
	
	/**
	 * Returns true only when every non-empty list matches; with all three lists empty every flight
	 * passes.
	 */
	public boolean isInclude(FlightDataEntity dataEntity){
		boolean result = true;
		List<FlightSegmentEntity> segments = dataEntity.getFlightSegments();
		if(!mFlightTypeList.isEmpty()){
			boolean flag = false;
			// Transit count is the segment count minus one, so a direct flight with a single
			// segment gives 0.
			int count = dataEntity.getFlightSegments().size() - 1;
			for (String desc : mFlightTypeList) {
				FLIGHT_TYPE_FILTER_TYPE filterType = FLIGHT_TYPE_FILTER_TYPE.getByDesc(desc);
				flag =  filterType.isInclude(count);
				if(flag)
					break;
			}
			if(!flag){
				result = false;
				return result;
			}
		}
		if(!mStartTimeList.isEmpty()){
			boolean flag = false;
			Calendar c = Calendar.getInstance();
			// Only the first segment's departure is checked; its hour is read in the default time
			// zone, so a time part of 08:30:00 gives hour 8, which matches SECOND_PHASE.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			try {
				Date date = sdf.parse((segments.get(0)).getDepDateTime());
				c.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int hour = c.get(Calendar.HOUR_OF_DAY);
			for (String desc : mStartTimeList) {
				TIME_FILTER_TYPE filterType = TIME_FILTER_TYPE.getByDesc(desc);
				flag = filterType.isInclude(hour);
				if(flag)
					break;
			}
			if(!flag){
				result=false;
				return result;
			}
		}
		if(!mFlightCompanyList.isEmpty()){
			boolean flag = false;
			// flag is declared outside this loop and is never set back to false, so once any
			// segment's airline is listed, result stays true for the remaining segments; the
			// flight passes if any segment matches, and an empty segment list leaves result true.
			for (FlightSegmentEntity segIT : segments) {
				String flightCompanyName = segIT.getAirlineCompanyName();
				for(String str:mFlightCompanyList){
					
					// Exact, case-sensitive comparison with the segment's airline name.
					if(str.equals(flightCompanyName)){
						flag=true;
						break;
					}
				}
				if(flag){
					result = true;
				}else{
					result = false;
				}
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Only the three option lists appear; the endorse fields are left out.
		return "FlightFilter [mFlightTypeList=" + mFlightTypeList
				+ ", mStartTimeList=" + mStartTimeList
				+ ", mFlightCompanyList=" + mFlightCompanyList + "]";
	}
	
}
