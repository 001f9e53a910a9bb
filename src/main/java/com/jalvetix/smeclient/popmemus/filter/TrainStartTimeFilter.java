/*
 * Accepts or rejects a train schedule by the hour at which it leaves its departure station, given
 * a list of selected departure-time bands. The constructor and the setter store the caller's list
 * itself. isAccept parses the station's "HH:mm" time, takes the hour and passes the train if that
 * hour falls in any selected band. equals and hashCode depend only on that list.
 */
package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.train.response.GetLeftTicketResponse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 列车出发时间的筛选功能实现
 */
public class TrainStartTimeFilter implements TrainFilter, Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public ArrayList<TrainStartTimeFilterType> getMFilterTypes() {
        return mFilterTypes;
    }
    public void setMFilterTypes(ArrayList<TrainStartTimeFilterType> mFilterTypes) {
        this.mFilterTypes = mFilterTypes;
    }
    /**
     * May be null; isAccept treats null and empty alike.
     */
    private ArrayList<TrainStartTimeFilterType> mFilterTypes;
    
    /**
     * 所有筛选类型可以并存
     */
    public enum TrainStartTimeFilterType{
        /**
         * Bands may be combined; a train passes when its departure hour falls in any of them.
         */
        ALL, BEFORE_DAWN, MORNING, AFTERNOON, NIGHT
    }
    
    /**
     *凌晨：00:00-06:00 
     */
    public static final int BEFORE_DAWN_BEGINNING = 0;
    /**
     * 上午：06:00-12:00
     */
    public static final int MORNING_BEGINNING = 6;
    /**
     * 下午：12:00-18:00
     */
    public static final int NOON_BEGINNING  = 12;
    /**
     *晚上：18:00-24:00 
     */
    public static final int NIGHT_BEGINNING = 18;
    /**
     * 晚上 结束
     */
    public static final int NIGHT_END = 24;
    
    public TrainStartTimeFilter(ArrayList<TrainStartTimeFilterType> filterTypes){
        mFilterTypes = filterTypes;
    }
    @Override
    public boolean isAccept(GetLeftTicketResponse.TrainSchedule train) {
        // With nothing selected every train is rejected, not accepted.
        if(mFilterTypes == null || mFilterTypes.size() == 0)
           return false; 
        //“全部”
        if(mFilterTypes.size() == 1){
            // ALL short-circuits only as the sole entry; inside a longer list it leaves begin and
            // end at 0 and so matches no hour.
            if(mFilterTypes.get(0) == TrainStartTimeFilterType.ALL){
                return true;
            }
        }
        boolean result = true;
        GetLeftTicketResponse.Station fromStation = train.getFrom();
        SimpleDateFormat format=new SimpleDateFormat("HH:mm");
        Date t =null;
        try {
            // Any exception, including one from a null or malformed time, rejects the train; a
            // time of "23:10" yields hour 23.
            t=format.parse(fromStation.getTime());
            if(t ==null)
               return false;
        }  catch (Exception e) {
            e.printStackTrace();
            return false;
        } 
        // The parse and the Calendar both use the default time zone, so HOUR_OF_DAY gives back the
        // hour that was written.
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        
        for(TrainStartTimeFilterType type : mFilterTypes){
            int begin = 0;
            int end = 0;
            if(type == TrainStartTimeFilterType.BEFORE_DAWN){
                begin = BEFORE_DAWN_BEGINNING;
                end = MORNING_BEGINNING;
            }
            else if(type == TrainStartTimeFilterType.MORNING){
                begin = MORNING_BEGINNING;
                end = NOON_BEGINNING;
            }
            else if(type == TrainStartTimeFilterType.AFTERNOON){
                begin = NOON_BEGINNING;
                end = NIGHT_BEGINNING;
            }
            else if(type == TrainStartTimeFilterType.NIGHT){
                begin = NIGHT_BEGINNING;
                end = NIGHT_END;
            }
            // Bands are half-open: hour 12 fails MORNING (6 to 12) but passes AFTERNOON (12 to
            // 18).
            result = hour >= begin && hour < end;
            if(result)
                return true;
        }
        // Reached only when no band matched, so this is always false here.
        return result;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash follows the list's contents, so changing the list through the getter after the
        // filter is put in a hash-based collection changes its hash.
        result = prime * result + ((mFilterTypes == null) ? 0 : mFilterTypes.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TrainStartTimeFilter other = (TrainStartTimeFilter) obj;
        if (mFilterTypes == null ? other.mFilterTypes != null : !mFilterTypes.equals(other.mFilterTypes))
            return false;
        return true;
    }
      
}
