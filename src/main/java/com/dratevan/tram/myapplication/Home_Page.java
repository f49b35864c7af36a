/*
 * Fragment that shows the signed-in user's profile: onCreateView inflates the layout, reads the
 * user's details from AppPreference and the user id from its fragment arguments, and binds each
 * value to a TextView with a label prefix. The profile photo is loaded into a circular image with
 * Glide. Nothing is kept beyond the view references stored in the fields.
 */
package com.dratevan.tram.myapplication;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class Home_Page extends Fragment {
    View v;
    TextView id1,name;
    TextView dist,tvMobile;
    TextView tvEmail,tvUsername,tvTeamLeadEmail;


    CircleImageView imgProfile;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.fragment_home__page, container, false);
        String username=AppPreference.getInstance(getActivity()).getString("username");
        String distric=AppPreference.getInstance(getActivity()).getString("distric");
        String temail=AppPreference.getInstance(getActivity()).getString("team_lead_email");
        // Stops view creation with an AssertionError when the stored team lead email is null, so
        // the log call and the label below only ever receive a non-null value.
        if (temail == null) {
            throw new AssertionError();
        }
        Log.e("====temail===",temail);

        // The id comes from the fragment arguments rather than from preferences, so the fragment
        // must be created with a Bundle holding "id"; otherwise getArguments() returns null here.
        // Profile_page supplies that bundle.
        String id=getArguments().getString("id");
        String mobile=AppPreference.getInstance(getActivity()).getString("mobile");
        String Name=AppPreference.getInstance(getActivity()).getString("name");
        String email=AppPreference.getInstance(getActivity()).getString("email");
        String photo=AppPreference.getInstance(getActivity()).getString("photo");

        id1=v.findViewById(R.id.userid);
        name=v.findViewById(R.id.name);
        dist=v.findViewById(R.id.district);
        imgProfile = v.findViewById(R.id.image);
        tvMobile = v.findViewById(R.id.mobile);
        tvEmail = v.findViewById(R.id.email);
        tvUsername = v.findViewById(R.id.username);
        tvTeamLeadEmail = v.findViewById(R.id.teamleadid);

        if(photo!=null && !photo.isEmpty() && !photo.equals("null")){
            Glide.with(getActivity()).load(photo).placeholder(R.drawable.user).into(imgProfile);
        }else{
            Glide.with(getActivity()).load(photo).placeholder(R.drawable.user).into(imgProfile);
        }


        id1.setText("User id: "+id);
        name.setText("Name: "+Name);
        dist.setText("District: "+ distric);

        tvMobile.setText("Mobile no: "+mobile);
        tvEmail.setText("Email: "+email);
        tvUsername.setText("Username: "+username);
        tvTeamLeadEmail.setText(temail);

        return v;
    }
}
