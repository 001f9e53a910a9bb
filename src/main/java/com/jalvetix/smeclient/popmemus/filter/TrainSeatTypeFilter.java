/*
 * Accepts a train schedule when it reports any of the requested kinds of availability, seat or
 * sleeper. The constructor and the setter store the caller's list as given, and equals and
 * hashCode compare only that list.
 */
package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.train.response.GetLeftTicketResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列车座位类型的筛选功能实现
 */
public class TrainSeatTypeFilter implements TrainFilter, Serializable{
    
    private static final long serialVersionUID = 1L;

    public ArrayList<SeatTypeFilterType> getMFilterTypes() {
        return mFilterTypes;
    }
    public void setMFilterTypes(ArrayList<SeatTypeFilterType> mFilterTypes) {
        this.mFilterTypes = mFilterTypes;
    }
    
    private ArrayList<SeatTypeFilterType> mFilterTypes;
    
    public enum SeatTypeFilterType{
        ALL, HAVE_SEAT, HAVE_SLEEPER
    }
    
    public TrainSeatTypeFilter(ArrayList<SeatTypeFilterType> filterTypes){
        mFilterTypes = filterTypes;
    }
    
    @Override
    public boolean isAccept(GetLeftTicketResponse.TrainSchedule train) {
        // With nothing selected every train is rejected.
        if(mFilterTypes == null || mFilterTypes.size() == 0)
           return false; 
        //“全部”
        if(mFilterTypes.size() == 1){
            // A list holding only ALL accepts every train without checking availability.
            if(mFilterTypes.get(0) == SeatTypeFilterType.ALL){
                return true;
            }
        }
        // Stays true when the list holds only ALL entries, e.g. [ALL, ALL], because neither branch
        // below runs.
        boolean result = true;
        for(SeatTypeFilterType type : mFilterTypes){
            if(type == SeatTypeFilterType.HAVE_SEAT){
            // The first requested kind that is available returns true at once, so the order of the
            // list does not change the outcome.
            result = train.isSeatAvailable();
            if(result)
                return true;
            }
            if(type == SeatTypeFilterType.HAVE_SLEEPER){
            result = train.isSleeperAvailable();
            if(result)
                return true;
            }
        }
        // False whenever at least one requested kind was checked and none was available.
        return result;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends on the list's contents, so mutating the list changes it.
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
        TrainSeatTypeFilter other = (TrainSeatTypeFilter) obj;
        if (mFilterTypes == null ? other.mFilterTypes != null : !mFilterTypes.equals(other.mFilterTypes))
            return false;
        return true;
    }

    
    
}
