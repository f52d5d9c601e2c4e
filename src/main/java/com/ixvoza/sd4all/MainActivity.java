/*
 * Runs the main screen: two tabs, each of which builds a fresh LordatraFragment with its own
 * category and swaps it into the fragment container. It also keeps a status line that follows the
 * sponsored-data state and asks for confirmation on back press. onCreate wires things in a fixed
 * order: views and Firebase auth, the per-tab arrays, the initial status from SmiVpnSdk, the tabs,
 * any deep link from the launch intent, the MyService start, and registration with
 * SDAllApplication. Later state changes arrive through onSdStateChanged, which repaints the status
 * line and stores the code in preferences. The title and icon arrays are indexed by tab position,
 * so they must stay in step with the tabs added in onCreate.
 */
package com.ixvoza.sd4all;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.ui.LordatraBaseFragment;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiVpnSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixvoza.sd4all.events.LordatraFirebaseAnalyticsManager;
import com.ixvoza.sd4all.events.EventType;
import com.ixvoza.sd4all.ui.ISdStateChanged;
import com.ixvoza.sd4all.ui.LoginActivityUser;
import com.ixvoza.sd4all.ui.profile.ProfileFragment;
import com.ixvoza.sd4all.utils.PreferenceManager;
import com.ixvoza.sd4all.utils.Utility;

import java.util.List;

/**
 * Hosts the two content tabs (apps and websites), shows the sponsored-data status line, starts
 * MyService and asks before closing on back press. Each tab selection builds a new LordatraFragment
 * and replaces the container contents.
 */
public class MainActivity extends AppCompatActivity implements
        IEventCallback,
        TabLayout.OnTabSelectedListener,
        FirebaseAuth.AuthStateListener,
        View.OnClickListener,
        ISdStateChanged {

    private static String TAG = MainActivity.class.getSimpleName();

    private TextView mSdStatus;
    private int mSdstate;
    /**
     * Created once in onCreate and reused by showAlert, so each back press reconfigures this same
     * builder before creating a new dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Fragment from the latest onTabSelected call for position 0 or 1; onClick forwards info-icon
     * taps to it.
     */
    private LordatraFragment fragment;
    /**
     * Indexed by tab position, 0 for apps and 1 for websites, in the same order as tabTitles and
     * imageResIdUnSelected.
     */
    private int[] imageResIdSelected;
    private int[] imageResIdUnSelected;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Sent to every tab fragment as the orgAppId argument.
     */
    private String mUniversityAppId;
    private FirebaseUser mFirebaseUser;
    private Intent bgIntent;
    /**
     * Text after the first '?' of the launch URI, passed only to the apps tab; stays null when the
     * intent has no data or the data has no '?'.
     */
    public String deepLink = null;
    private LinearLayout mProgressLayout;
    private ImageView mInfoView;
    private TextView mTitle;
    private String[] tabTitles;
    private Fragment mCurrentFragment;

    public TabLayout tabLayout;

    /**
     * Styles an inflated tab item as selected: title in the selected color, the selected icon, and
     * the underline view shown with the title text. It changes and returns the same view, so
     * callers can restyle a tab's current custom view in place. position must index tabTitles and
     * imageResIdSelected.
     */
    private View getTabViewSelected(int position, View tabCustomView) {

        TextView tabTitle = tabCustomView.findViewById(R.id.tv_tab_title);
        tabTitle.setText(tabTitles[position]);

        tabTitle.setTextColor(getResources().getColor(R.color.tab_name_selected));

        ImageView tabImage = tabCustomView.findViewById(R.id.iv_img_tab);
        tabImage.setImageResource(imageResIdSelected[position]);

        TextView tabView = tabCustomView.findViewById(R.id.tab_view_underline);
        tabView.setText(tabTitles[position]);
        tabView.setVisibility(View.VISIBLE);

        return tabCustomView;
    }

    /**
     * The underline is set INVISIBLE rather than GONE, so it keeps its place in the layout while
     * hidden.
     */
    private View getTabViewUnselected(int position, View tabCustomView) {

        TextView tabTitle = tabCustomView.findViewById(R.id.tv_tab_title);
        tabTitle.setText(tabTitles[position]);

        tabTitle.setTextColor(getResources().getColor(R.color.tab_name_unselected));

        ImageView tabImage = tabCustomView.findViewById(R.id.iv_img_tab);
        tabImage.setImageResource(imageResIdUnSelected[position]);


        TextView tabView = tabCustomView.findViewById(R.id.tab_view_underline);
        tabView.setVisibility(View.INVISIBLE);

        return tabCustomView;
    }

    private void hideProgressBar() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Uses replace without addToBackStack, so back press never returns to an earlier tab fragment.
     * commit() schedules the transaction rather than running it at once. Returns false and does
     * nothing for null.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Selecting the tab fires onTabSelected through the listener, or onTabReselected if it is
     * already selected; an index with no tab makes getTabAt return null and select() throw.
     */
    private void selectPage(int pageIndex) {
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        tabLayout.getTabAt(pageIndex).select();
    }

    private void setActionBarCustomView(String title) {
        mTitle.setText(title);
    }

    // 1 = wifi, 2 = sponsored data available, 3 = not available
    private void setSdStatusText(int sdStatus) {
        // Codes other than 1, 2 and 3, including 0, leave the text and color as they were.
        if (sdStatus == 1) {
            mSdStatus.setText("Sponsored Data WIFI");
        } else if (sdStatus == 2) {
            mSdStatus.setText("Sponsored Data Available");
            mSdStatus.setTextColor(getResources().getColor(R.color.available));
        } else if (sdStatus == 3) {
            mSdStatus.setText("Sponsored Data Not Available");
            mSdStatus.setTextColor(getResources().getColor(R.color.not_available));
        }
    }

    /**
     * The dialog is not cancelable, so only its buttons close it: Yes finishes the activity, which
     * leads to onDestroy, and No cancels the dialog.
     */
    private void showAlert() {
        builder.setMessage("Do you want to close this application ?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle("Confirm!");
        alert.show();
    }

    /**
     * The flag is saved before the dialog is built, so it shows at most once, even if the activity
     * closes while it is open. Because the dialog is not cancelable, the layout's tv_alert_cta
     * view is its only way out; tapping it logs a CLICK event and dismisses it.
     */
    private void showFirstTimeVpnInformation(){
        PreferenceManager.getInstance().setBoolean("isVPNinfoShown", true);
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        TextView alertCloseText = dialogLayout.findViewById(R.id.tv_alert_cta);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        try {
            // A transparent window lets the custom layout draw its own background; if this throws,
            // the error is printed and the dialog still shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("type", "VPN info popup");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showProgressBar() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a new custom view for each tab and styles it by comparing its index with
     * selectedIndex; for example, updateTabView(0) gives tab 0 the selected look and tab 1 the
     * unselected one. An exception, such as a tab index past the arrays, is printed and stops the
     * loop, leaving the remaining tabs unchanged.
     */
    private void updateTabView(int selectedIndex) {
        int tabCount = tabLayout.getTabCount();
        View tabCustomView;
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabCustomView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
                if (i == selectedIndex) {
                    tabCustomView = getTabViewSelected(i, tabCustomView);
                } else {
                    tabCustomView = getTabViewUnselected(i, tabCustomView);
                }
                tabLayout.getTabAt(i).setCustomView(tabCustomView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the stored student_ra plus the domain from Utility, then uses the Firebase
     * user's email instead whenever a user was present in onCreate.
     */
    public String getUserEmail() {
        String sUserEmail = PreferenceManager.getInstance().getString("student_ra", "")
                + "@" + Utility.getEmailDomain();
        if (mFirebaseUser != null) {
            sUserEmail = mFirebaseUser.getEmail();
        }
        return sUserEmail;
    }

    public String getUserRA() {
        String sUserRA = PreferenceManager.getInstance().getString("student_ra", "");
        if (TextUtils.isEmpty(sUserRA)) {
            if (mFirebaseUser != null) {
                try {
                    sUserRA = mFirebaseUser.getEmail().
                            substring(0, mFirebaseUser.getEmail().
                                    indexOf("@"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sUserRA;
    }

    /**
     * Signs out first so the login screen starts with no current user; finish() does not stop the
     * following startActivity call.
     */
    public void logoutUser() {
        mFirebaseAuth.signOut();
        finish();
        startActivity(new Intent(this, LoginActivityUser.class));
    }

    @Override
    public void onAssetSelected(String assetId) {
        Utility.setAssetId(assetId);
        Bundle params = new Bundle();
        params.putString("asset_id", assetId);
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.ASSET_CLICKED, params);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            String email = user.getEmail();
        }
    }

    /**
     * Each LordatraBaseFragment is offered the back press, and the first one that returns true
     * consumes it. The close-app confirmation appears only when no fragment handled it.
     */
    @Override
    public void onBackPressed() {
        boolean isBackPressInterceptedByChild = false;
        // Only fragments of this activity's own manager are asked, in list order.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment fragment : fragments) {
            if (fragment instanceof LordatraBaseFragment) {
                LordatraBaseFragment lordatraBaseFragment = (LordatraBaseFragment) fragment;
                if(lordatraBaseFragment.onBackPressed()) {
                    isBackPressInterceptedByChild = true;
                    break;
                }
            }
        }
        if (!isBackPressInterceptedByChild) {
            showAlert();
        }
    }

    @Override
    public void onClick(View v) {
        if(fragment != null){
            fragment.showInfoDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The action bar is set up and then hidden, so the visible title is the layout's tv_title
        // view, set through setActionBarCustomView.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorWhite));
            getSupportActionBar().hide();
        }
        builder = new AlertDialog.Builder(this);
        mProgressLayout = findViewById(R.id.ll_main_progress);
        mInfoView = findViewById(R.id.iv_info);
        mTitle = findViewById(R.id.tv_title);
        mSdStatus = findViewById(R.id.tv_sponsoredtext);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseAuth.addAuthStateListener(this);
        // A single snapshot taken here; getUserEmail and getUserRA keep using it, because the auth
        // listener does not refresh it.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        // Position 0 is apps and 1 is websites, matching the cases in onTabSelected.
        tabTitles = new String[]{
                getString(R.string.title_apps),
                getString(R.string.title_websites)
        };
        imageResIdSelected = new int[]{
                R.drawable.ic_apps_selected,
                R.drawable.ic_web_selected
        };
        imageResIdUnSelected = new int[]{
                R.drawable.ic_apps_unselected,
                R.drawable.ic_web_unselected
        };

        if (TextUtils.isEmpty(mUniversityAppId)) {
            mUniversityAppId = PreferenceManager.getInstance().
                    getString("parent_app_id", null);

            mUniversityAppId = this.getPackageName();
        }

        // Non-zero codes go to setSdStatusText, which only acts on 1, 2 and 3.
        int sdStatus = SmiVpnSdk.getCurrentSdState().getStatusCode();
        mSdstate = sdStatus;
        if (sdStatus != 0) {
            setSdStatusText(sdStatus);
        }

        tabLayout = findViewById(R.id.tl_main_screen);
        // Both tabs are added before the listener is attached, so selecting the first added tab
        // fires no callback; the explicit onTabSelected call below loads the first fragment.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addOnTabSelectedListener(this);
        // Replaces every tab's custom view; the onTabSelected call then restyles tab 0's view in
        // place.
        updateTabView(0);
        onTabSelected(tabLayout.getTabAt(0));

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        String msg = "current status : " + SmiVpnSdk.getCurrentSdState();
        SmiVpnSdk.getCurrentSdState().getStatusCode();

        // For data ending in ?id=5, deepLink becomes id=5, and tab 0 is rebuilt so its new
        // fragment gets it; this replaces the fragment loaded just above and logs a second CLICK
        // event.
        if (data != null) {
            String dataStr = data.toString();
            if (!dataStr.isEmpty()) {
                if (dataStr.contains("?")) {
                    deepLink = dataStr.substring(dataStr.indexOf('?') + 1);
                    onTabSelected(tabLayout.getTabAt(0));
                }
            }
        }

        bgIntent = new Intent(getApplicationContext(), MyService.class);
        // From API 26 a service started this way must call startForeground soon after starting;
        // MyService.onCreate does so on the same versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(bgIntent);
        } else getApplicationContext().startService(bgIntent);
        mInfoView.setOnClickListener(this);
        findViewById(R.id.tv_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new ProfileFragment());
            }
        });
        // SDAllApplication keeps a single static reference, so this replaces any earlier
        // activity's registration until onDestroy clears it.
        SDAllApplication.registerSdStateCallback(this);
        // Shown only on the first launch, because showFirstTimeVpnInformation saves the flag.
        if (!PreferenceManager.getInstance().getBoolean("isVPNinfoShown", false)) {
            showFirstTimeVpnInformation();
        }
    }

    /**
     * The exit event is sent before super.onDestroy(). Afterwards the auth listener and the static
     * callbacks are cleared so neither singleton references this activity.
     */
    @Override
    public void onDestroy() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.APP_EXIT, null);

        super.onDestroy();
        mFirebaseAuth.removeAuthStateListener(this);
        SDAllApplication.unRegisterSdStateCallback();
        SDAllApplication.unRegisterAppStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSdStateChanged(SdState status, SdReason reason) {
        if (status == SdState.SD_AVAILABLE) {
            setSdStatusText(2);
            PreferenceManager.getInstance().setInt("sd_status", 2);
        } else if (status == SdState.SD_NOT_AVAILABLE) {
            setSdStatusText(3);
            PreferenceManager.getInstance().setInt("sd_status", 3);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        tab.getPosition();
        if (tab.getPosition() == 1) {
            try {
                onTabSelected(tabLayout.getTabAt(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Bundle params = new Bundle();
        Bundle bundle = new Bundle();
        params.putString("type", "bottom_navigator");
        boolean isUserLoggedIn = PreferenceManager.getInstance().getBoolean("userLoggedIn", false);

        switch (tab.getPosition()) {
            case 0:
                fragment = new LordatraFragment();
                fragment.setEventListener(this);
                bundle = new Bundle();
                bundle.putString("UserId", "userid");
                bundle.putString("category", "app");
                bundle.putString("orgAppId", mUniversityAppId);
                bundle.putBoolean("isUserLoggedIn", isUserLoggedIn);

                if (deepLink != null) {
                    bundle.putString("deepLink", deepLink);
                }
                fragment.setArguments(bundle);
                if (getSupportActionBar() != null) {
                    setActionBarCustomView(getString(R.string.title_apps));
                }
                params.putString("page_selected", getString(R.string.title_apps));
                break;
            case 1:
                fragment = new LordatraFragment();
                fragment.setEventListener(this);
                bundle = new Bundle();
                bundle.putString("UserId", "userid");
                bundle.putString("category", "web");
                bundle.putString("orgAppId", mUniversityAppId);
                bundle.putBoolean("isUserLoggedIn", isUserLoggedIn);
                fragment.setArguments(bundle);
                if (getSupportActionBar() != null) {
                    setActionBarCustomView(getString(R.string.title_websites));
                }
                params.putString("page_selected", getString(R.string.title_websites));
                break;
        }
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);
        loadFragment(fragment);
        mCurrentFragment = fragment;

        // Restyles the tab's existing custom view in place, so no new view is inflated.
        View tabViewSelected = tab.getCustomView();
        if (tabViewSelected != null) {
            tabViewSelected = getTabViewSelected(tab.getPosition(), tabViewSelected);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabViewUnselected = tab.getCustomView();
        if (tabViewUnselected != null) {
            getTabViewUnselected(tab.getPosition(), tabViewUnselected);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onWebViewExit() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_EXIT, null);
    }

    @Override
    public void onWebViewInit() {
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.WEB_VIEW_INIT, null);
    }

    @Override
    public void sdStatusChanged(String sdStatus, String network) {
        Bundle params = new Bundle();
        params.putString(sdStatus,network);
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.SD_STATUS,params);
    }
}
