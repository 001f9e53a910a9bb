/*
 * Accepts a train schedule according to one chosen train category. A null or ALL selection accepts
 * every train. DONGCHE checks the first letter of the train number, and PASS_STATION checks a flag
 * on the departure station and a flag on the arrival station. equals and hashCode compare only the
 * selected value.
 */
package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.train.response.GetLeftTicketResponse;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 列车车次类型的筛选功能实现
 */
public class TrainTypeFilter implements TrainFilter,Serializable{
    
    private static final long serialVersionUID = 1L;
    
    public TrainTypeFilterType getFilterType() {
        return filterType;
    }
    
    public void setFilterType(TrainTypeFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * A single value, where the other train filters take a list.
     */
    private TrainTypeFilterType filterType;
    
    public enum TrainTypeFilterType{
        ALL, DONGCHE, PASS_STATION
    }
    
    public TrainTypeFilter(TrainTypeFilterType filterType){
        this.filterType = filterType;
    }

    @Override
    public boolean isAccept(GetLeftTicketResponse.TrainSchedule train) {
        // Here null means no filtering, whereas the list-based filters reject every train on null.
        if(filterType == null || filterType == TrainTypeFilterType.ALL){
            return true;
        }
        boolean result = true;
        if(filterType == TrainTypeFilterType.DONGCHE){
            String number = train.getNumber();
            // A null or empty number is rejected; "D123" and "G7" pass and "K45" fails, and the
            // prefix check is case-sensitive.
            if(StringUtils.isEmpty(number))
                result = false;
            else if(number.startsWith("D") || number.startsWith("G"))
                result = true;
            else
                result = false;
        }
        else{
            // Every value other than ALL and DONGCHE lands here; the train passes only when
            // from.getFirst() and to.getLast() both equal "Y" exactly, so "y" or null fails.
            GetLeftTicketResponse.Station from = train.getFrom();
            GetLeftTicketResponse.Station to = train.getTo();
            if (!("Y".equals(from.getFirst()) && "Y".equals(to.getLast()))) {
                result = false;
            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filterType == null) ? 0 : filterType.hashCode());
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
        TrainTypeFilter other = (TrainTypeFilter) obj;
        // Enum constants are singletons, so comparing by identity is enough.
        if (filterType != other.filterType)
            return false;
        return true;
    }

    
    
}
