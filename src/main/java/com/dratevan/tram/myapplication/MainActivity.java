/*
 * Logs the user in with two chained requests on one queue. sendData posts the credentials as a
 * password grant to the token endpoint and saves the returned access_token. getUser then fetches
 * the profile with that token as a bearer header and copies its fields into AppPreference before
 * opening Profile_page. The token is saved before the profile call, so it stays stored even if
 * that call fails. Only the username is trimmed; the password is sent as typed.
 */
package com.dratevan.tram.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.Activity.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login: gets a token for the username and password, then the user's details, which the other
 * screens read from AppPreference.
 */
public class MainActivity extends AppCompatActivity {
    EditText username, password;
    Button login;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        requestQueue = Volley.newRequestQueue(this);
        login.setOnClickListener(v -> sendData());
    }

    public void sendData() {
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.HTTP + Url.TOKEN,
                response -> {
                    try {
                        // A reply without access_token throws JSONException, which is only
                        // printed, and the user stays on the login screen with no message.
                        String token = new JSONObject(response).getString("access_token");
                        AppPreference.getInstance(this).setString("token", token);
                        getUser(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Invalid username or password", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", user);
                params.put("password", pass);
                // grant_type "password" makes this a password grant, in which the credentials
                // travel as form fields.
                params.put("grant_type", "password");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void getUser(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.HTTP + Url.USERINFO,
                response -> {
                    try {
                        JSONObject user = new JSONObject(response);
                        AppPreference pref = AppPreference.getInstance(this);
                        pref.setString("id", user.getString("id"));
                        pref.setString("name", user.getString("name"));
                        pref.setString("username", user.getString("username"));
                        // The value is stored under "distric", the key BookingDetail reads, even
                        // though the server's field is "district".
                        pref.setString("distric", user.getString("district"));
                        pref.setString("mobile", user.getString("mobile"));
                        pref.setString("email", user.getString("email"));
                        pref.setString("photo", user.getString("photo"));
                        // getString throws on any missing field. The preferences written before
                        // that point stay set, but the screen does not move on.
                        pref.setString("team_lead_email", user.getString("team_lead_email"));
                        startActivity(new Intent(this, Profile_page.class));
                        // finish removes the login screen, so going back from the profile does not
                        // return here.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Server Slow Down", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // This uses the token just received, not one read back from AppPreference.
                params.put("Authorization", "Bearer " + token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
