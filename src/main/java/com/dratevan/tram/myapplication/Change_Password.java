/*
 * Lets a signed-in user change their password from a fragment screen. onCreateView inflates the
 * layout, reads the saved token from the "Mypref" preferences, builds a Volley queue and wires the
 * submit button to sendData. sendData checks the three fields and posts the old and new passwords
 * with the token as a bearer header. The response callback closes the progress dialog, toasts the
 * server's message and opens MainActivity unless that message is "Password Not Matched". sendData
 * depends on the token, queue and fields that onCreateView sets, so it must run after the view
 * exists.
 */
package com.dratevan.tram.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.Activity.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Change_Password extends Fragment {
    View v;
    Button submit;
    EditText opass,npass,cpass;
    String img,mobile,ride_id,name;
    /**
     * Created anew in each onCreateView; every submit adds one request to it.
     */
    RequestQueue requestQueue;
    ProgressDialog pDialog;
    /**
     * access_token holds the preference value read in onCreateView and is sent in the
     * Authorization header of each request.
     */
    String avatar,access_token;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        v = inflater.inflate(R.layout.fragment_change__password, container, false);
        // The token is read once when the view is created; with no saved "token" it is the empty
        // string, so the header carries only "Bearer ".
        SharedPreferences pref = getActivity().getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        access_token=pref.getString("token","");
        requestQueue = Volley.newRequestQueue(getActivity());
        submit=v.findViewById(R.id.submit);
        opass=v.findViewById(R.id.opass);
        npass=v.findViewById(R.id.npass);
        cpass=v.findViewById(R.id.cpass);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        return v;
    }

    /**
     * Every call dismisses the previous dialog and keeps the new one in pDialog, for hidepDialog.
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
     * Called from both Volley callbacks; it relies on showpDialog having run in sendData first,
     * which leaves pDialog non-null.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Checks old, new and confirm in that order and toasts for the first empty one. A request is
     * sent only when all three are non-empty and confirm equals new. The confirm value is never
     * sent.
     */
    public void sendData(){
        // Field values are read at click time and captured as finals for the request's getParams.
        final String opass1 = opass.getText().toString();
        final String npass1 = npass.getText().toString();
        final String cpass1 = cpass.getText().toString();
        if (!opass1.equals("") && !opass1.equals(null)) {
            if (!npass1.equals("") && !npass1.equals(null)) {
                if (!cpass1.equals("") && !cpass1.equals(null)) {
                    // Reached only when all three fields are filled; for example new "abc" with
                    // confirm "abd" shows the mismatch toast and sends nothing.
                    if (!cpass1.equals(npass1)) {
                        Toast.makeText(getActivity(), "Confirm Password not matched...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The dialog is shown before queuing so it covers the whole round trip.
                    showpDialog();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.HTTP + Url.PASSWORD,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Hiding first means the dialog closes even when the body
                                        // fails to parse.
                                        hidepDialog();
                                        // The body must be JSON with a "message" string. Otherwise
                                        // the catch below says the server failed.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("message");
                                        // Only the exact text "Password Not Matched" keeps the
                                        // user here; any other message, whatever it says, is shown
                                        // and then MainActivity starts.
                                        if (status.equals("Password Not Matched")) {
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
                                            Intent i = new Intent(getActivity(), MainActivity.class);
                                            getActivity().startActivity(i);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Server Slow Down", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error the dialog closes and no toast is
                                    // shown.
                                    hidepDialog();
                                }
                            }) {
                        // Volley sends these as a form-encoded POST body: "old" with the current
                        // password and "password" with the new one.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("old", opass1);
                            params.put("password", npass1);
                            return params;
                        }

                        // Each request carries the bearer token and asks for a JSON reply, which
                        // onResponse expects.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Authorization", "Bearer " + access_token);
                            params.put("Accept", "application/json");
                            return params;
                        }
                    };
                    // Adding to the queue sends the request in the background; Volley calls the
                    // listeners back on the main thread.
                    requestQueue.add(stringRequest);
                } else {
                    Toast.makeText(getActivity(), "Enter Confirm Password...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Enter new Password...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Enter Old Password here...", Toast.LENGTH_LONG).show();
        }
    }
}
