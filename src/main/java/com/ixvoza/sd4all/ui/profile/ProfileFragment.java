/*
 * Shows the signed-in user's details and a logout action. The layout is inflated first; once the
 * host activity exists, its views are filled from MainActivity, and a click on the logout text is
 * handed back to MainActivity.
 */
package com.ixvoza.sd4all.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvoza.sd4all.MainActivity;
import com.ixvoza.sd4all.R;

public class ProfileFragment extends Fragment implements View.OnClickListener{
    private static String TAG = "ProfileFragment";
    private TextView mTvName, mTvEmail, mTvLogout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root of fragment_profile are
        // not resolved against the container.
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, not the fragment's own view, which works only
        // once this fragment's view is attached to the activity's hierarchy.
        mTvName = getActivity().findViewById(R.id.tv_full_name);
        mTvEmail = getActivity().findViewById(R.id.tv_email_profile);
        mTvLogout = getActivity().findViewById(R.id.tv_logout_profile);

        if(getActivity() instanceof MainActivity){
            // The name field is filled with the RA value, not a name; under any other host
            // activity both fields keep their layout text.
            String userRa = ((MainActivity) getActivity()).getUserRA();
            mTvName.setText(userRa);
            String userEmail = ((MainActivity) getActivity()).getUserEmail();
            mTvEmail.setText(userEmail);
        }

        mTvLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the logout view is handled; any other id has no effect.
        switch (v.getId()){
            case R.id.tv_logout_profile:
                logoutUser();
                break;
        }
    }

    private void logoutUser() {
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).logoutUser();
        }
    }
}
