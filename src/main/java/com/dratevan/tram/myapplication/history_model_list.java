/*
 * Row model for one ride history entry. It holds the ride id, in and out readings, in and out
 * times, creation time, vendor id, ride type and final reading, all as strings. The readings,
 * times, creation time and final reading have both a getter and a setter, while rideId, VendorId
 * and ridetype have only getters.
 */
package com.dratevan.tram.myapplication;

public class history_model_list {
    /**
     * Nothing here parses numbers: readings and times stay strings, so any arithmetic or
     * formatting is up to the caller.
     */
    String FinalReading,rideId,in_reading,out_reading,in_time,out_time,created_at,VendorId,ridetype;

    public String getRideId() {
        return rideId;
    }

    public String getFinalReading() {
        return FinalReading;
    }

    public void setFinalReading(String finalReading) {
        FinalReading = finalReading;
    }

    /**
     * The argument order differs from the field declaration order: rideId comes first and
     * finalReading last, so callers must pass the final reading as the ninth argument.
     */
    public history_model_list(String rideId, String in_reading, String out_reading, String in_time, String out_time, String created_at, String vendorId, String ridetype, String finalReading) {
        this.rideId = rideId;
        this.in_reading = in_reading;
        this.out_reading = out_reading;
        this.in_time = in_time;
        this.out_time = out_time;
        this.created_at = created_at;
        this.VendorId = vendorId;
        this.ridetype = ridetype;
        this.FinalReading = finalReading;
    }

    public String getIn_reading() {
        return in_reading;
    }

    public void setIn_reading(String in_reading) {
        this.in_reading = in_reading;
    }

    public String getOut_reading() {
        return out_reading;
    }

    public void setOut_reading(String out_reading) {
        this.out_reading = out_reading;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getOut_time() {
        return out_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getVendorId() {
        return VendorId;
    }

    public String getRidetype() {
        return ridetype;
    }

}
