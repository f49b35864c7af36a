/*
 * Shows ride history in a fragment with two tabs: a cloud tab that pages through rides fetched
 * from the server with bearer-token GET requests, and a local tab built from SQLite rows where a
 * StartRide row joins an EndRide row on ride_id. The submit button uploads pending local Register,
 * StartRide and EndRide rows through Volley, and each response handler deletes or marks only its
 * own rows. Both tabs fill the shared MyList and hand it to a new adapter: HistoryDetail for cloud
 * rows and HistoryDetailLocal for local ones. The adapters get a ride's duration by calling
 * ChangeTimeFormate and ChangeTimeFormate_one, which leave their results in the fields output and
 * output1, so each bind calls both before reading them. The cloud adapter's row buttons ask the
 * server to resend a ride or, after a confirm dialog, delete it and reload the current page.
 */
package com.dratevan.tram.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.Activity.Url;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the shared list, the request queue, and the paging and time-format state that
 * both tabs and both inner adapters read. The response handlers run later on the main thread and
 * call getActivity for toasts, dialogs and adapters.
 */
public class History_Detail extends Fragment {

    RecyclerView recyclerView;

    /**
     * Each query opens the database through getReadableDatabase, and each read pass closes the
     * helper again. The response handlers use it later to delete or update rows.
     */
    DataLayer dataLayer;
    /**
     * This one list object is shared by the fragment and whichever adapter is shown. getData and
     * getDataLocal clear and refill it in place.
     */
    ArrayList<history_model_list> MyList;
    ProgressDialog pDialog;
    /**
     * Created once per onCreateView. Every upload, fetch, resend and delete is enqueued here, and
     * Volley delivers their responses on the main thread.
     */
    RequestQueue requestQueue;
    Button next, btnSub;
    View v;
    TextView cHistory, Lhistory;
    /**
     * Both are read from preferences when the view is created. access_token goes into every
     * Authorization header, and ride_id is stamped on each local history row.
     */
    String ride_id, access_token;
    /**
     * Table checked by CheckIsDBEmptyorNot before the Register upload pass.
     */
    String TABLENAME = "Register";
    /**
     * Cloud page currently shown, starting at 1. The next button only raises it, and the cloud tab
     * and the delete reload fetch this same page, not page 1.
     */
    int num = 1;

    /**
     * Shared result of ChangeTimeFormate, which the adapters call and then read from this field. A
     * failed parse stores the unparsed text, so the adapter's own parse fails for that row too.
     */
    String output = "00/00/0000 00:00:00 PM";
    /**
     * Counterpart of output, written by ChangeTimeFormate_one. The adapters read it as the ride's
     * end time.
     */
    String output1 = "00/00/0000 00:00:00 PM";
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_history__detail, container, false);

        access_token = AppPreference.getInstance(getActivity()).getString("token");
        ride_id = AppPreference.getInstance(getActivity()).getString("ride_id");
        dataLayer = new DataLayer(getActivity());
        recyclerView = v.findViewById(R.id.mylist);
        next = v.findViewById(R.id.next);
        btnSub = v.findViewById(R.id.su);
        cHistory = v.findViewById(R.id.cloudhistory);
        Lhistory = v.findViewById(R.id.localhistory);
        requestQueue = Volley.newRequestQueue(getActivity());
        MyList = new ArrayList<>();

        // Each press fetches the following page. getData empties the list first, so pages replace
        // each other rather than accumulate.
        next.setOnClickListener(view -> {
            num = num + 1;
            getData(num);

        });
        // Uploads run in three passes: pending Register rows, then StartRide rows, then EndRide
        // rows joined to StartRide. Each pass only enqueues requests. Responses arrive later and
        // in any order, and each one removes only its own local rows, so a row whose request fails
        // stays for the next press. A sent StartRide row stays, marked status '1', until its stop
        // is accepted, because the stop pass joins it.
        btnSub.setOnClickListener(view -> {


            // Connectivity is checked once per press. If requests fail after this point, their
            // error listeners do nothing, so the rows stay in place.
            if (isNetworkConnected()) {

                if (CheckIsDBEmptyorNot(TABLENAME)) {




                    SQLiteDatabase db = dataLayer.getReadableDatabase();
                    // Only rows still marked status '0' are sent. Ordering by ride_Id fixes the
                    // order in which the requests are enqueued.
                    Cursor cursor = db.rawQuery("SELECT * FROM Register where status='0' Order by ride_Id", null);
                    if (cursor.moveToFirst()) {

                        do {
                            String visit = cursor.getString(cursor.getColumnIndex("Visit"));
                            String vehicle_no = cursor.getString(cursor.getColumnIndex("vehicle_no"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                            String ride_Id = cursor.getString(cursor.getColumnIndex("ride_Id"));
                            String ride_type = cursor.getString(cursor.getColumnIndex("ride_type"));
                            String vendor_id = cursor.getString(cursor.getColumnIndex("vendor_id"));
                            // Each row becomes its own POST, and only a success for that ride
                            // removes its Register row.
                            sendDataServer(visit, vehicle_no, name, mobile, ride_Id, ride_type, vendor_id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The later passes reopen the helper through getReadableDatabase, so closing
                    // it here does not stop them.
                    dataLayer.close();
                }
                // start reading data
                if (CheckIsDBEmptyorNot("StartRide")) {


                    SQLiteDatabase db1 = dataLayer.getReadableDatabase();

                    // Ordering by in_datetime enqueues older starts first.
                    Cursor cursor1 = db1.rawQuery("SELECT * FROM StartRide Order by in_datetime", null);

                    if (cursor1.moveToFirst()) {
                        // Inside this do-while, a continue jumps to the moveToNext condition.
                        // Skipping a sent row therefore still advances the cursor, and the loop
                        // ends after the last row.
                        do {
                            // Status '1' marks a start that the server already has.
                            if ("1".equals(cursor1.getString(cursor1.getColumnIndex("status")))) continue;
                            String ride_ids = cursor1.getString(cursor1.getColumnIndex("ride_id"));
                            String in_remark = cursor1.getString(cursor1.getColumnIndex("in_remark"));
                            String in_reading = cursor1.getString(cursor1.getColumnIndex("in_reading"));
                            String in_image = cursor1.getString(cursor1.getColumnIndex("in_image"));
                            String in_datetime = cursor1.getString(cursor1.getColumnIndex("in_datetime"));
                            // A start the server rejects keeps its status, so the next press sends
                            // it again.
                            sendDataOnServer(ride_ids, in_remark, in_reading, in_image, in_datetime);
                        } while (cursor1.moveToNext());
                        cursor1.close();
                        dataLayer.close();
                    }
                }

                // after complete start reading then stop reading data
                if (CheckIsDBEmptyorNot("EndRide")) {


                    SQLiteDatabase db1 = dataLayer.getReadableDatabase();

                    // A StartRide row stays until its stop is accepted, so each pending EndRide row
                    // still finds it here. An EndRide row with no matching StartRide row is never
                    // selected or sent.
                    Cursor cursor1 = db1.rawQuery("Select * from StartRide,EndRide where StartRide.ride_id=EndRide.ride_id Order by out_time", null);

                    if (cursor1.moveToFirst()) {
                        do {

                            // ride_id exists in both joined tables. The join condition makes the
                            // two values equal, so whichever column the index finds gives the same
                            // id.
                            String ride_id = cursor1.getString(cursor1.getColumnIndex("ride_id"));
                            String out_image = cursor1.getString(cursor1.getColumnIndex("out_image"));
                            String out_remark = cursor1.getString(cursor1.getColumnIndex("out_remark"));
                            String out_reading = cursor1.getString(cursor1.getColumnIndex("out_reading"));
                            String out_time = cursor1.getString(cursor1.getColumnIndex("out_time"));
                            String address = cursor1.getString(cursor1.getColumnIndex("address"));
                            String in_reading = cursor1.getString(cursor1.getColumnIndex("in_reading"));
                            String in_image = cursor1.getString(cursor1.getColumnIndex("in_image"));
                            String Visit = cursor1.getString(cursor1.getColumnIndex("Visit"));
                            String Remark = cursor1.getString(cursor1.getColumnIndex("Remarks"));
                            String activity = cursor1.getString(cursor1.getColumnIndex("activities"));
                            // Besides the stop's own columns, the request carries in_reading and
                            // in_image from the joined start.
                            sendDataOnServerStop(Visit,ride_id, out_image, out_reading, out_remark, address, out_time, in_reading, in_image, Remark, activity);
                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();
                    dataLayer.close();

                }

            } else {
                // Nothing is read or sent while offline, so every pending row waits for a later
                // press.
                Toast.makeText(getActivity(), "No Internet connection? ", Toast.LENGTH_SHORT).show();
            }

        });


        // The first view is the cloud tab: its label is highlighted below, and the first page
        // loads only when a network is up.
        MyList.clear();
        if (isNetworkConnected()) {
            getData(num);
        } else {
            next.setVisibility(View.INVISIBLE);
        }


        cHistory.setBackgroundResource(R.color.colorAccent);
        Lhistory.setBackgroundResource(R.color.colorPrimary);
        cHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cHistory.setBackgroundResource(R.color.colorAccent);
                Lhistory.setBackgroundResource(R.color.colorPrimary);
                next.setVisibility(View.VISIBLE);
                // The cloud tab shows the paging button and hides submit, which acts only on local
                // rows.
                btnSub.setVisibility(View.INVISIBLE);
                MyList.clear();
                if (isNetworkConnected()) {
                    getData(num);
                } else {
                    Toast.makeText(getActivity(), "No Internet connection? ", Toast.LENGTH_SHORT).show();
                    // An empty cloud adapter replaces whatever was shown, so offline the cloud tab
                    // shows no rows at all.
                    HistoryDetail adapter1 = new HistoryDetail(getActivity(), MyList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter1);

                    next.setVisibility(View.INVISIBLE);
                }

            }
        });
        Lhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyList.clear();
                Lhistory.setBackgroundResource(R.color.colorAccent);
                cHistory.setBackgroundResource(R.color.colorPrimary);
                next.setVisibility(View.INVISIBLE);
                btnSub.setVisibility(View.VISIBLE);
                // getDataLocal may hide the submit button again when the join returns no rows.
                getDataLocal();
            }
        });
        return v;
    }

    /**
     * Returns true when the named table has at least one row and false when it has none; callers
     * take true to mean there is something to upload. The name is spliced into the SQL, and every
     * caller here passes a fixed table name.
     */
    public boolean CheckIsDBEmptyorNot(String tableName) {
        SQLiteDatabase sqldb = dataLayer.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery("Select * from '" + tableName + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected. It says nothing about
     * whether the server answers.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Rebuilds the local tab from rides that have both a start and a stop; a start with no EndRide
     * row is not listed. Every row gets the ride_id field read from preferences. The out time is
     * passed both as out time and as the created value that the local adapter shows.
     */
    public void getDataLocal() {

        MyList.clear();
        SQLiteDatabase db = dataLayer.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select in_reading,out_reading,in_datetime,out_time,ride_type,vendor,FinalReading from StartRide,EndRide where StartRide.ride_id=EndRide.ride_id", null);

        // With no rows, submit is hidden and an empty adapter is shown. The code after the loop
        // then attaches another empty adapter, which leaves the same result.
        if (cursor.getCount() == 0) {
            btnSub.setVisibility(View.INVISIBLE);
            MyList.clear();

            HistoryDetailLocal adapter = new HistoryDetailLocal(getActivity(), MyList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }

        if (cursor.moveToFirst()) {
            do {
                String in_reading = cursor.getString(cursor.getColumnIndex("in_reading"));
                String out_reading = cursor.getString(cursor.getColumnIndex("out_reading"));
                String in_datetime = cursor.getString(cursor.getColumnIndex("in_datetime"));
                String out_datetime = cursor.getString(cursor.getColumnIndex("out_time"));
                String ride_type = cursor.getString(cursor.getColumnIndex("ride_type"));
                String vendor_id = cursor.getString(cursor.getColumnIndex("vendor"));
                String FinalReading = cursor.getString(cursor.getColumnIndex("FinalReading"));

                MyList.add(new history_model_list(ride_id, in_reading, out_reading, in_datetime, out_datetime, out_datetime, vendor_id, ride_type, FinalReading));
            } while (cursor.moveToNext());
            // Any joined row means there is a stop to upload, so submit is shown.
            btnSub.setVisibility(View.VISIBLE);
        }
        cursor.close();
        dataLayer.close();
        HistoryDetailLocal adapter = new HistoryDetailLocal(getActivity(), MyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Fetches one cloud page by appending pageNum to the history URL. The list is emptied before
     * the request. A failed request therefore leaves the tab empty with a toast, while a
     * successful one refills the list and attaches a new HistoryDetail adapter.
     */
    public void getData(int pageNum) {
        showpDialog();
        MyList.clear();
        // The shown adapter holds MyList, so it must hear that the list was emptied.
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Url.HTTP + Url.HISTORY + pageNum,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {


                        hidepDialog();
                        try {
                            JSONObject obj = new JSONObject(response1);
                            // The value is discarded. Reading it still makes a body without
                            // current_page throw, and then no row of that response is added.
                            obj.getString("current_page");
                            JSONArray dataArray = obj.getJSONArray("data");
                            // An empty page means the previous page was the last one, so the next
                            // button is hidden and the list stays empty.
                            if (dataArray.length() == 0) {
                                next.setVisibility(View.INVISIBLE);
                            } else {

                                next.setVisibility(View.VISIBLE);
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject dataobj = dataArray.getJSONObject(i);

                                    String ride_id = dataobj.getString("ride_id");
                                    String in_reading = dataobj.getString("in_reading");
                                    String out_reading = dataobj.getString("out_reading");
                                    String in_time = dataobj.getString("in_time");
                                    String out_time = dataobj.getString("out_time");
                                    String created_at = dataobj.getString("created_at");
                                    String vendor_id = dataobj.getString("vendor_id");
                                    String ride_type = dataobj.getString("ride_type");

                                    // getString returns "null" for a JSON null. Such rides get the
                                    // placeholder, which ChangeTimeFormate_one cannot parse with
                                    // its yyyy-MM-dd pattern, so the row shows no duration.
                                    if(out_time.equals("null") || out_time.equals("") || out_time.equals(null))
                                    {
                                        out_time="00/00/0000 00:00:00 PM";
                                    }
                                    // Cloud rows carry no final reading, so 000 fills that slot.
                                    // HistoryDetail works out the distance from the in and out
                                    // readings instead.
                                    MyList.add(new history_model_list(ride_id, in_reading, out_reading, in_time, out_time, created_at, vendor_id, ride_type,"000"));


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is attached even after a JSONException and shows the rows
                        // added before the exception.
                        HistoryDetail adapter1 = new HistoryDetail(getActivity(), MyList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter1);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error:- " + error);
                        hidepDialog();
                        Toast.makeText(getActivity(), "Server Slow Down", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Each call dismisses the previous dialog and creates a new one, which hidepDialog dismisses.
     * hidepDialog must not run before the first showpDialog, because pDialog starts as null.
     */
    private void showpDialog() {
        if (pDialog != null) pDialog.dismiss();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Data Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Dismisses the dialog only if it is still showing. The dialog is cancelable, so the user may
     * already have closed it.
     */
    public void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Asks the server to delete one ride, with its id placed in the request path. The response
     * body is not checked: any response Volley delivers as a success shows the toast and reloads
     * the current page num.
     */
    private void DeleteData(String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Url.HTTP + "api/ride/" + id + "/delete",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getContext(), "Ride deleted successfull.", Toast.LENGTH_SHORT).show();
                        getData(num);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "Server Slow Down" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server to resend the ride given by rideId. Only a status of ok shows the server's
     * message. Any other status or an unreadable body only closes the dialog.
     */
    public void sendData(final String rideId) {
        showpDialog();

        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, Url.HTTP + Url.Resend,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        try {
                            // The dialog is closed before parsing, so a JSONException cannot leave
                            // it open.
                            hidepDialog();
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("ok")) {
                                String message = obj.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();
                        Toast.makeText(getActivity(), "Server Slow Down", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ride_id", rideId);


                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + access_token);

                return params;
            }

        };
        // The first attempt times out after 20000 ms, with one retry. Volley grows the timeout by
        // itself times the multiplier 1, so the retry waits 40000 ms.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        requestQueue.add(stringRequest1);

    }

    /**
     * Turns a 24-hour yyyy-MM-dd HH:mm:ss value into the 12-hour form with an AM/PM marker. For
     * example, a time of 14:05:09 becomes 02:05:09 PM, with the date part unchanged. Both formats
     * use the default locale, so the adapters can parse the result back with the same 12-hour
     * pattern. Text that does not match the input pattern is stored unchanged.
     */
    public void ChangeTimeFormate(String time) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            output = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(f.parse(time));
        } catch (ParseException pe) {
            output = time;
            pe.printStackTrace();
        }

    }

    /**
     * Does the same conversion as ChangeTimeFormate but writes to output1, so the end time can sit
     * beside the start time in output during one bind.
     */
    public void ChangeTimeFormate_one(String time) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            output1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(f.parse(time));
        } catch (ParseException pe) {
            output1 = time;
            pe.printStackTrace();
        }

    }

    /**
     * Uploads one pending Register row as form parameters. A response whose status is ok deletes
     * that ride's Register row. Any other status, an unreadable body or a network error leaves the
     * row at status '0', to be sent on the next submit.
     */
    public void sendDataServer(
            final String visit, final String vehicle_no, final String name, final String mobile, final String ride_Id, final String ride_type, final String vendor_id
    ) {
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, Url.HTTP + Url.REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            if (obj.getString("status").equals("ok")) {
                                dataLayer.DeleteDataFromTable("Register", ride_Id);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("vehicle", vehicle_no);
                params.put("name", name);
                params.put("visit", visit);
                // Rides of type Own Vehical send a fixed mobile value instead of the stored one.
                // The string must match exactly, including case.
                if (ride_type.equals("Own Vehical")) {
                    params.put("mobile", "1234567890");
                } else {
                    params.put("mobile", mobile);
                }
                params.put("ride_id", ride_Id);
                params.put("vendor_id", vendor_id);
                params.put("ride_type", ride_type);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }

        };
        // Same 20000 ms timeout with one retry as sendData.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        requestQueue.add(stringRequest1);
    }

    /**
     * Uploads one start reading. Unlike the register and stop uploads, it keeps Volley's default
     * retry policy, and a network error leaves the row unsent.
     */
    public void sendDataOnServer(final String ride_id, final String iremark, final String s_reading, final String img, final String time) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.HTTP + Url.STARTRIDE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("ok")) {
                                // Any status other than ok, or a body that cannot be read, leaves
                                // the StartRide row for the next submit. An accepted one is kept,
                                // marked sent, for its stop upload.
                                dataLayer.UpdateStatus(ride_id, "1", "StartRide");

                            } else {
                                // The server's message is read but not shown.
                                obj.getString("message");

                            }
                        } catch (Exception e) {

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ride_id", ride_id);
                params.put("in_remark", iremark);
                params.put("in_reading", s_reading);
                params.put("in_image", img);
                params.put("in_time", time);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Uploads one stop together with fields from its start. getDataLocal runs after every
     * delivered response, ok or not, so the local tab is rebuilt once per stop answer. A network
     * error does nothing and keeps both rows.
     */
    public void sendDataOnServerStop(final String visit ,final String rideid, final String image, final String oread, final String oremark, final String address, final String time, final String read, final String imgin, final String Remark, final String activity) {
        String url = Url.HTTP + Url.STOPRIDE;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only status ok deletes the ride's EndRide and StartRide rows. Then the local
                // list is rebuilt from the rows that remain.
                try {
                    if (new JSONObject(response).getString("status").equals("ok")) {
                        dataLayer.DeleteDataFromTable("EndRide", rideid);
                        dataLayer.DeleteDataFromTable("StartRide", rideid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDataLocal();
                Log.d("TAG", "Stringresponse=" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visit",visit );
                params.put("ride_id", rideid);
                params.put("out_image", image);
                params.put("out_remark", oremark);
                params.put("out_reading", oread);
                params.put("Remark", Remark);
                params.put("out_time", time);
                params.put("in_reading", read);
                params.put("in_image", imgin);
                params.put("address", address);
                params.put("activities", activity);
                return params;

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };

        // The first attempt times out after 200000 ms, with three retries. With multiplier 1, each
        // retry doubles the wait to 400000, 800000 and then 1600000 ms, so a stalled server can
        // hold one stop upload for about fifty minutes in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 3, 1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Binds local history rows: the created label, the ride type, the final reading in km and an
     * h:m:s duration. It holds the fragment's own list object.
     */
    public class HistoryDetailLocal extends RecyclerView.Adapter<HistoryDetailLocal.MyViewHolder> {

        ArrayList<history_model_list> MyList;
        Context context;

        public HistoryDetailLocal(Context context, ArrayList<history_model_list> historyList) {
            this.context = context;
            MyList = historyList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_model_local, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // For local rows this label shows the out time, because getDataLocal passes it as
            // created_at.
            holder.created.setText(MyList.get(position).getCreated_at());
            holder.type.setText(MyList.get(position).getRidetype());
            holder.readingride.setText(MyList.get(position).getFinalReading().toString() + " Km");

            String intime = MyList.get(position).getIn_time();
            String outTime = MyList.get(position).getOut_time();
            try {
                // Both calls must run before the parses below, because they return their results
                // only through the output fields.
                ChangeTimeFormate(intime);
                ChangeTimeFormate_one(outTime);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                Date d1 = sdf.parse(output1);
                Date d2 = sdf.parse(output);

                // diff is end minus start, in milliseconds. A start of 10:15:30 and an end of
                // 12:20:45 give 7515000, that is 2 hours, 5 minutes and 15 seconds, shown as
                // 2:5:15 without zero padding. The %24 drops whole days, so a 25-hour ride shows
                // 1:0:0.
                long diff = d1.getTime() - d2.getTime();
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                holder.time1.setText(String.valueOf(diffHours) + ":" + String.valueOf(diffMinutes) + ":" + String.valueOf(diffSeconds));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return MyList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView created, readingride, time1, type;
            Button btnsend;

            public MyViewHolder(View view) {
                super(view);

                created = view.findViewById(R.id.create);
                readingride = view.findViewById(R.id.Reading);
                time1 = view.findViewById(R.id.time);
                type = view.findViewById(R.id.ridetype);

            }
        }
    }

    /**
     * Binds cloud rows with distance and duration, a resend button, and a delete button guarded by
     * a confirm dialog. It holds the fragment's own list object, which getData clears and refills.
     */
    public class HistoryDetail extends RecyclerView.Adapter<HistoryDetail.MyViewHolder> {

        ArrayList<history_model_list> MyList;
        Context context;

        public HistoryDetail(Context context, ArrayList<history_model_list> historyList) {
            this.context = context;
            MyList = historyList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_model, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.created.setText(MyList.get(position).getCreated_at());
            holder.type.setText(MyList.get(position).getRidetype());
            String oRead, eRead;
            oRead=MyList.get(position).getOut_reading();
            eRead=MyList.get(position).getIn_reading();
            // A missing reading arrives as an empty string or the text null and counts as 0. A
            // reading that is not a number makes parseDouble throw.
            if(oRead.equals("") || oRead.equals("null") || oRead.equals(null))
            {
                oRead="0";
            }

            if(eRead.equals("") || eRead.equals("null") || eRead.equals(null))
            {
                eRead="0";
            }

            // For example, an out reading of 1250.5 and an in reading of 1200 give 50.5, shown as
            // 50.5 Km. A whole-number result keeps its decimal, as in 50.0 Km.
            double distance = Double.parseDouble(oRead) - Double.parseDouble(eRead);


            String intime = MyList.get(position).getIn_time();
            String outTime = MyList.get(position).getOut_time();
            try {
                ChangeTimeFormate(intime);
                ChangeTimeFormate_one(outTime);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                Date d1 = sdf.parse(output1);
                Date d2 = sdf.parse(output);

                // Same h:m:s split as in the local adapter, shown after the distance. On
                // ParseException the row shows the distance alone.
                long diff = d1.getTime() - d2.getTime();
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                holder.readingride.setText(distance + " Km  " + String.valueOf(diffHours) + ":" + String.valueOf(diffMinutes) + ":" + String.valueOf(diffSeconds));
            } catch (ParseException ex) {
                holder.readingride.setText(distance + " Km");
                ex.printStackTrace();
            }


            // The listener captures the position at bind time and looks up the ride id only when
            // clicked.
            holder.btnsend.setOnClickListener(view -> sendData(MyList.get(position).getRideId()));


            holder.delete.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure,you want to delete?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read when YES is pressed, from the list as it is at that
                        // moment. The reload after a successful delete then replaces the list.
                        String id = MyList.get(position).getRideId();
                        DeleteData(id);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            });
        }

        @Override
        public int getItemCount() {
            return MyList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView delete;
            public TextView created, readingride;
            ImageView btnsend;
            public TextView type;

            public MyViewHolder(View view) {
                super(view);
                delete = view.findViewById(R.id.delete);
                created = view.findViewById(R.id.create);
                readingride = view.findViewById(R.id.Reading);
                btnsend = view.findViewById(R.id.send);
                type = view.findViewById(R.id.ridetype);
            }
        }
    }
}
