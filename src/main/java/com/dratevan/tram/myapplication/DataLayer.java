/*
 * Keeps a local SQLite store of rides in "RideDetail.db" at schema version 1. onCreate builds six
 * all-text tables for locations, ride starts, ride ends, vendors, history and registrations, and
 * most rows are tied together by a ride_id column. Each write method opens the writable database,
 * runs one statement with bound values and closes it again, so no connection is held between
 * calls. UpdateStatus and both DeleteDataFromTable methods take the table name as a string and
 * paste it into the SQL, so callers pick the table by one of the names created here.
 */
package com.dratevan.tram.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataLayer extends SQLiteOpenHelper  {
    private static final String DATABASE_NAME="RideDetail.db";

     Context myContext;
    public DataLayer(Context context) {
        // SQLiteOpenHelper runs onCreate when the file does not exist and onUpgrade only when this
        // version number is raised above the stored one; null selects the default cursor factory.
        super(context,DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a primary key or unique column, so inserting the same ride_id twice stores
        // two rows, and the update and delete methods then affect both.
        String location_table="create table Location_table(ride_id text,dLat text,dLong text,access_token text,dTime text,status text)";
        db.execSQL(location_table);
        String start_ride="create table StartRide(ride_id text,in_remark text,in_reading text,in_image text,in_datetime text,ride_type text,status text,vendor text)";
        db.execSQL(start_ride);
       // EndRide holds both activity and activities; InsertEndRide writes the same text into each.
       String end_ride="create table EndRide(Visit text,ride_id text,out_image text,out_remark text,out_reading text,out_time text,address text,status text,Remarks text, activity text, activities text,FinalReading text)";
        db.execSQL(end_ride);
        String vendor_table="create table Vendor(name text,id text,district text)";
        db.execSQL(vendor_table);
        String history_table="create table History(ride_id text,in_remark text,in_reading text,in_image text,in_datetime text,ride_type text,out_image text,out_remark text,out_reading text,address text,out_datetime text,status text)";
        db.execSQL(history_table);
        // Register names its column ride_Id, but SQLite column names ignore case, so the where
        // ride_id clauses in UpdateStatus and DeleteDataFromTable still match it.
        String register_table="create table Register(Visit text,vehicle_no text,name text,mobile text,ride_Id text,ride_type text,access_token text,status text,vendor_id text)";
        db.execSQL(register_table);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP Table IF EXISTS Location_table");
        db.execSQL("DROP Table IF EXISTS StartRide");
           db.execSQL("DROP Table IF EXISTS Vendor");
        db.execSQL("DROP Table IF EXISTS EndRide");
        db.execSQL("DROP Table IF EXISTS History");
        db.execSQL("DROP Table IF EXISTS Register");
    }
    public void InsertLocation(String ride_id,String dLat,String dLong,String access_token,String dTime,String status){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="insert into Location_table(ride_id,dLat,dLong,access_token,dTime,status)" +
                "values(?,?,?,?,?,?)";
        // Values are bound to the placeholders in the same order as the column list.
        sq1.execSQL(insert, new Object[]{ride_id, dLat, dLong, access_token, dTime, status});
        sq1.close();
    }
    /**
     * Vendor rows are appended with no check on id, so repeating a vendor adds a duplicate.
     */
    public void InsertVendor(String name,String id,String district){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="insert into Vendor(name,id,district)values(?,?,?)";
        sq1.execSQL(insert, new Object[]{name, id, district});
        sq1.close();
    }
    public void InsertRegister(String visit,String vehicle_no,String name,String mobile,String ride_Id,String ride_type,String access_token,String status,String vendor_id){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="insert into Register(Visit,vehicle_no,name,mobile,ride_Id,ride_type,access_token,status,vendor_id)" +
                "values(?,?,?,?,?,?,?,?,?)";
        sq1.execSQL(insert, new Object[]{visit, vehicle_no, name, mobile, ride_Id, ride_type, access_token, status, vendor_id});
        sq1.close();
    }

    public void InsertStartRide(String ride_id, String in_remark, String in_reading, String in_image, String in_datetime, String ride_type, String status, String vendor){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="insert into StartRide(ride_id,in_remark,in_reading,in_image,in_datetime,ride_type,status,vendor)" +
                "values(?,?,?,?,?,?,?,?)";
        sq1.execSQL(insert, new Object[]{ride_id, in_remark, in_reading, in_image, in_datetime, ride_type, status, vendor});
        sq1.close();
    }
    public void add_activity(){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="ALTER TABLE EndRide  ADD activities TEXT;";
        // onCreate already makes the column, so it is only added to a table that lacks it.
        Cursor cursor = sq1.rawQuery("select * from EndRide limit 0", null);
        // A limit 0 query reads no rows, yet its cursor still lists the table's column names;
        // getColumnIndex gives -1 for a missing column.
        if (cursor.getColumnIndex("activities") < 0) sq1.execSQL(insert);
        cursor.close();
        sq1.close();
    }
    /**
     * The activity list is stored as its toString text, for example a list of "Visit" and "Call"
     * becomes "[Visit, Call]"; a null list is stored as the text "null".
     */
    public void InsertEndRide(String visit,String ride_id,String out_image,String out_remark,String out_reading,String out_time,String address,String status,String Remarks, ArrayList<String> activity,String  FinalReading){
        SQLiteDatabase  sq1=this.getWritableDatabase();

        String insert="insert into EndRide(Visit,ride_id,out_image,out_remark,out_reading,out_time,address,status,Remarks,activity,activities,FinalReading)" +
                "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        sq1.execSQL(insert, new Object[]{visit, ride_id, out_image, out_remark, out_reading, out_time, address, status, Remarks, String.valueOf(activity), String.valueOf(activity), FinalReading});
        sq1.close();
    }
    /**
     * Stores a complete ride in History with both its start and end fields in one row.
     */
    public void InsertRide(String ride_id,String in_remark,String in_reading,String in_image,String in_datetime, String ride_type,String out_image,String out_remark,String out_reading,String address,String out_datetime,String status){
        SQLiteDatabase  sq1=this.getWritableDatabase();
        String insert="insert into History(ride_id,in_remark,in_reading,in_image,in_datetime,ride_type,out_image,out_remark,out_reading,address,out_datetime,status)" +
                "values(?,?,?,?,?,?,?,?,?,?,?,?)";
        sq1.execSQL(insert, new Object[]{ride_id, in_remark, in_reading, in_image, in_datetime, ride_type, out_image, out_remark, out_reading, address, out_datetime, status});
        sq1.close();
    }
    /**
     * Fills the end half of every History row whose ride_id matches; with no match nothing changes
     * and no error is raised.
     */
    public void UpdateRide(String rideId,String out_image,String out_remark, String out_reading, String address, String out_datetime)
    {
        SQLiteDatabase sq = this.getWritableDatabase();
        String update="UPDATE History set out_image=?,out_remark=?,out_reading=?,address=?,out_datetime=? where ride_id=?" ;
        sq.execSQL(update, new Object[]{out_image, out_remark, out_reading, address, out_datetime, rideId});
        sq.close();
    }
    /**
     * Sets status on all rows of the named table for one ride; the table must have status and
     * ride_id columns, which Location_table, StartRide, EndRide, History and Register do.
     */
    public void UpdateStatus(String ride,String status,String table)
    {
        SQLiteDatabase sq = this.getWritableDatabase();
        // The table name is pasted into the SQL inside quotes, so it must be one of the tables
        // created above. status and ride_id are bound parameters.
        String update="UPDATE '"+table+"' set status=? where ride_id=?" ;
        sq.execSQL(update, new Object[]{status, ride});
        sq.close();
    }
    public void DeleteDataFromTable(String table,String ride)
    {
        SQLiteDatabase sq = this.getWritableDatabase();
        // Removes every row for that ride; the table name is quoted the same way as in
        // UpdateStatus.
        String delete="delete from '"+table+"'  where ride_id=?" ;
        sq.execSQL(delete, new Object[]{ride});
        sq.close();
    }
    public void DeleteDataFromTable(String table)
    {
        SQLiteDatabase sq = this.getWritableDatabase();
        // Without a where clause this empties the table but keeps it and its columns.
        String delete="delete from '"+table+"'" ;
        sq.execSQL(delete);
        sq.close();
    }
}
