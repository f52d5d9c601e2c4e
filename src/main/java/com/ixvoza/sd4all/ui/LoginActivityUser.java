package com.ixvoza.sd4all.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.ixvoza.sd4all.MainActivity;
import com.ixvoza.sd4all.R;
import com.ixvoza.sd4all.adapters.SpinnerAdapterUniversity;
import com.ixvoza.sd4all.events.EventType;
import com.ixvoza.sd4all.events.LordatraFirebaseAnalyticsManager;
import com.ixvoza.sd4all.network.RetrofitApiRequest;
import com.ixvoza.sd4all.network.UniversityAllModel;
import com.ixvoza.sd4all.network.UniversityModel;
import com.ixvoza.sd4all.utils.PreferenceManager;
import com.ixvoza.sd4all.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the student picks a university, enters the RA and the password, and signs in with
 * the RA at the students' e-mail domain. A signed-in user goes straight on to MainActivity.
 */
public class LoginActivityUser extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, RetrofitApiRequest.UniversityListCallback {

    private Spinner mUniversitySpinner;
    private SpinnerAdapterUniversity mUniversityAdapter;
    private EditText mRaText;
    private EditText mPasswordText;
    private List<UniversityModel> mUniversities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login_user);
        mUniversitySpinner = findViewById(R.id.sp_university);
        mRaText = findViewById(R.id.et_ra);
        mPasswordText = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);

        mUniversityAdapter = new SpinnerAdapterUniversity(this, R.layout.spinner_list_item);
        mUniversityAdapter.add(getString(R.string.login_university_hint));
        mUniversitySpinner.setAdapter(mUniversityAdapter);
        mUniversitySpinner.setSelection(mUniversityAdapter.getCount());
        mUniversitySpinner.setOnItemSelectedListener(this);
        RetrofitApiRequest.getInstance().getUniversityList(this);
    }

    /** Lists the universities, keeping the hint as the adapter's last item. */
    @Override
    public void onResponse(UniversityAllModel model) {
        if (model == null || model.universities == null) {
            Toast.makeText(this, R.string.login_no_universities, Toast.LENGTH_LONG).show();
            return;
        }
        mUniversities = model.universities;
        mUniversityAdapter.clear();
        for (UniversityModel university : mUniversities) {
            mUniversityAdapter.add(university.name);
        }
        mUniversityAdapter.add(getString(R.string.login_university_hint));
        // Posted, so the spinner has taken the new list in and keeps the hint selected.
        mUniversitySpinner.post(new Runnable() {
            @Override
            public void run() {
                mUniversitySpinner.setSelection(mUniversityAdapter.getCount());
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < mUniversities.size()) {
            Bundle params = new Bundle();
            params.putString("univ_name", mUniversities.get(position).name);
            LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.UNIVERSITY_SELECTED, params);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** Checks the fields, then signs in; a field that fails its check is refused with a message. */
    @Override
    public void onClick(View v) {
        int position = mUniversitySpinner.getSelectedItemPosition();
        final String ra = mRaText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        if (position < 0 || position >= mUniversities.size()) {
            Toast.makeText(this, R.string.login_choose_university, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(ra) || !Utility.isAlphaNumericString(ra)) {
            mRaText.setError(getString(R.string.login_invalid_ra));
        } else if (TextUtils.isEmpty(password) || !Utility.isAtleastOneChar(password)) {
            mPasswordText.setError(getString(R.string.login_invalid_password));
        } else {
            final UniversityModel university = mUniversities.get(position);
            LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.LOGIN, null);
            FirebaseAuth.getInstance()
                    .signInWithEmailAndPassword(ra + "@" + Utility.getEmailDomains().get(0), password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(LoginActivityUser.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                                return;
                            }
                            PreferenceManager preferences = PreferenceManager.getInstance();
                            preferences.setString(PreferenceManager.KEY_USER_RA, ra);
                            preferences.setString(PreferenceManager.KEY_USER_NAME, ra);
                            preferences.setString(PreferenceManager.KEY_USER_SELECTED_ORG, university.name);
                            preferences.setString(PreferenceManager.KEY_PARENT_APP_ID, university.appId);
                            preferences.setBoolean(PreferenceManager.KEY_USER_LOGGEDIN, true);
                            openMainScreen();
                        }
                    });
        }
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
