/*
 * Holds a vendor's id and name as strings, set by the constructor and read through getters.
 */
package com.dratevan.tram.myapplication;

public class VendorModel {
    String id;
    String Name;

    public String getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public VendorModel(String id, String Name) {
        this.id = id;
        this.Name = Name;
    }
}
