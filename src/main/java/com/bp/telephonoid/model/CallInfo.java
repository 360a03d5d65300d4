/*
 * Holds one entry of the call log: the number, the call type, when it happened and how long it
 * lasted in seconds. Only the type can change after construction. compareTo compares dates in
 * reverse, so sorting a list of calls puts the newest call first.
 */
package com.bp.telephonoid.model;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * One call of the phone's call log. Calls are ordered newest first.
 */
public class CallInfo implements Comparable<CallInfo> {

    private String number;
    private CallType callType;
    private Date date;
    private int secDuration;

    public CallInfo(String number, CallType callType, Date date, int secDuration) {
        this.number = number;
        this.callType = callType;
        this.date = date;
        this.secDuration = secDuration;
    }

    public String getNumber() {
        return number;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public Date getDate() {
        return date;
    }

    public int getSecDuration() {
        return secDuration;
    }

    /**
     * Reverses the usual date order. Example: a call at 4000 ms compared with one at 3000 ms
     * returns a negative value, so the 4000 ms call sorts ahead. A null date on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(@NonNull CallInfo other) {
        return other.date.compareTo(date);
    }

    /**
     * UNKNOWN is the type that UITools.setTypeIcon turns into no icon.
     */
    public enum CallType {
        INCOMING,
        OUTGOING,
        MISSED,
        VOICE_MAIL,
        REJECTED,
        BLOCKED,
        ANSWERED_EXTERNALLY,
        UNKNOWN
    }
}
