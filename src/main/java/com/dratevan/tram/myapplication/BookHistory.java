/*
 * Holds one booking-history record as five strings that the constructor sets and the getters
 * return; there are no setters, but the fields have package access.
 */
package com.dratevan.tram.myapplication;

public class BookHistory {
    String createdAt;
    String ApprovedBy;
   String date;
   String time;
        String id;

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Arguments are stored as given, with no null checks.
     */
    public BookHistory(String createdAt, String approvedBy, String date, String time, String id) {

        this.createdAt = createdAt;
        ApprovedBy = approvedBy;
        this.date = date;
        this.time = time;
        this.id = id;
    }

    public String getApprovedBy() {
        return ApprovedBy;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }
}
