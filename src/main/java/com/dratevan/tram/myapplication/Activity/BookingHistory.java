/*
 * Loads the user's cab bookings from the history endpoint, with "0" appended to its path, and
 * shows each booking as a card with its date, time, approver and creation time. onCreate first
 * sets up the RecyclerView with an adapter over an empty list. getData then fills the shared
 * bookings list from the reply's "data" array and tells the adapter to redraw. The adapter reads
 * bookings directly, so the list is changed only on the main thread, where Volley delivers its
 * answer. A failed request leaves the list empty and shows a toast.
 */
package com.dratevan.tram.myapplication.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.BookHistory;
import com.dratevan.tram.myapplication.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's pending cab bookings (status 0).
 */
public class BookingHistory extends AppCompatActivity {
    RecyclerView list;
    /**
     * The list is shared by getData and the adapter. It starts empty, so the adapter shows no rows
     * until the first answer arrives.
     */
    ArrayList<BookHistory> bookings = new ArrayList<>();
    String access_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        getSupportActionBar().hide();
        access_token = AppPreference.getInstance(this).getString("token");
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BookingAdapter());
        getData();
    }

    public void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.HTTP + Url.BOOKINGHISTORY + "0",
                response -> {
                    try {
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        // Clearing before refilling means a second call replaces the rows instead
                        // of doubling them.
                        bookings.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject b = data.getJSONObject(i);
                            // BookHistory takes created_at, approved_by, date, time and id in that
                            // order. A row that lacks any of these keys throws and ends the loop.
                            // The rows read so far stay in the list, but the adapter is not told
                            // to redraw.
                            bookings.add(new BookHistory(b.getString("created_at"), b.getString("approved_by"), b.getString("date"), b.getString("time"), b.getString("id")));
                        }
                        // A single full refresh after the loop, because any part of the list may
                        // have changed.
                        list.getAdapter().notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Server Slow Down", Toast.LENGTH_LONG).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        // Each call creates its own request queue, unlike the screens that keep one in a field.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * The adapter is an inner class, not a static one, so it can read the activity's bookings
     * list.
     */
    class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            BookHistory booking = bookings.get(position);
            // Each value is shown with a fixed label. The id stored in each BookHistory is never
            // displayed.
            holder.date.setText("Date: " + booking.getDate());
            holder.time.setText("Time: " + booking.getTime());
            holder.approvedBy.setText("Approved by: " + booking.getApprovedBy());
            holder.created.setText("Created at: " + booking.getCreatedAt());
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            /**
             * The views are looked up once per holder and reused whenever RecyclerView rebinds the
             * holder to another position.
             */
            TextView date, time, approvedBy, created;

            Holder(View view) {
                super(view);
                date = view.findViewById(R.id.date);
                time = view.findViewById(R.id.time);
                approvedBy = view.findViewById(R.id.approvedby);
                created = view.findViewById(R.id.created);
            }
        }
    }
}
