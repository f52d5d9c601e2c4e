/*
 * Shows a LordatraWebFragment in dmi_frame_layout_container when the launching intent carries a
 * webLink, plus an sd banner view that is shown only while the sd state is available and the VPN
 * is connected. Like LiveActivity, it is the FreezoneManager SMI state listener from onCreate and
 * the VpnStateMonitor callback from onResume until onDestroy. An SMI result stores the last
 * message and opens a TwoButtonDialogFragment with a WebAlertListener. Back presses are offered to
 * attached LordatraBaseFragments before the default handling.
 */
package com.lordatra.freezone.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.interfaces.ActionCallback;
import com.lordatra.freezone.interfaces.SmiStateListener;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;

import de.blinkt.openvpn.core.VpnStatus;

public class WebViewActivity extends AppCompatActivity implements ActionCallback {

	private static String TAG = "[dmi]WebviewActivity";

	private String webLink;
	private Fragment webFragment;
	private LinearLayout sdView;
	private LinearLayout backArrow;

	/**
	 * Static and separate from LiveActivity's copy; WebAlertListener reads it when posting the
	 * notification.
	 */
	private static String lastMessage = "";

	private SmiStateListener smiListener = new SmiStateListener() {
		@Override
		public final void onSmiResult(SmiResult smiResult) {
			setLastMessage(FreezoneManager.getInstance().getMessage());
			showTwoButtonDialog(WebViewActivity.this,
					FreezoneManager.getAlertTitle(),
					FreezoneManager.getAlertMessage(),
					getString(R.string.fz_continue),
					getString(R.string.fz_close));
		}
	};

	public static LinearLayout getSdView(WebViewActivity activity) {
		return activity.sdView;
	}

	/**
	 * Same alert setup as in LiveActivity, but the alert goes into the container that also holds
	 * the web fragment; the back-stack entry lets its buttons pop it, and commitAllowingStateLoss
	 * avoids the exception commit() throws after state is saved.
	 */
	public static void showTwoButtonDialog(WebViewActivity activity, String title, String message, String btnPosText, String btnNegText) {
		TwoButtonDialogFragment frag = new TwoButtonDialogFragment();
		Bundle args = FreezoneManager.getInstance().buildAlertArguments(title, message, btnPosText, btnNegText, 10);
		frag.setArguments(args);
		frag.setListener(new WebAlertListener(activity));

		activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.dmi_frame_layout_container, frag, "alertFragment")
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public static String getLastMessage() {
		return lastMessage;
	}

	public static String setLastMessage(String msg) {
		lastMessage = msg;
		return msg;
	}

	/**
	 * Uses the same channel and notification id 21 as LiveActivity, so a notification from either
	 * screen replaces the other's.
	 */
	public static void showNotification(WebViewActivity activity, String message) {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder mBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("smisdk", "SMI SDK", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setLightColor(Color.GREEN);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(mChannel);
			mBuilder = new Notification.Builder(activity, "smisdk");
		} else {
			mBuilder = new Notification.Builder(activity);
		}
		mBuilder.setContentTitle(FreezoneManager.notificationTitle)
				.setSmallIcon(SmiManager.getInstance().getSessionId());

		mBuilder.setOngoing(false);

		mBuilder.setStyle(new Notification.BigTextStyle(mBuilder).bigText(message));

		mBuilder.setContentText(message);
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

		notificationManager.notify(21, mBuilder.build());
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// The first LordatraBaseFragment in list order that returns true ends the search. An alert
		// fragment always returns true, so back does nothing while one is attached; if no fragment
		// claims it, the default runs.
		boolean isFrgHandled = false;
		FragmentManager fragManager = getSupportFragmentManager();
		java.util.List<Fragment> frgList = fragManager.getFragments();
		for (Fragment fragment : frgList) {
			if (fragment instanceof LordatraBaseFragment) {
				isFrgHandled = ((LordatraBaseFragment) fragment).onBackPressed();
				if (isFrgHandled) {
					break;
				}
			}
		}
		if (!isFrgHandled) {
			// super.onBackPressed() pops a back-stack entry when one exists, such as the web
			// fragment added in onCreate, instead of closing; finish() closes the activity either
			// way.
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lordatra_web);

		sdView = findViewById(R.id.ll_sd_view_web);
		backArrow = findViewById(R.id.ll_back_arrow_web);

		Intent i = getIntent();
		// A missing intent or extra leaves webLink null, and then no web fragment is added.
		if (i != null) {
			webLink = i.getStringExtra("webLink");
		}

		FreezoneManager.getInstance().setSmiStateListener(smiListener);

		// Going back is posted to the UI thread when the back arrow is clicked
		final class WebBackArrowListener implements View.OnClickListener, Runnable {
			private WebViewActivity activity;

			public WebBackArrowListener(WebViewActivity activity) {
				this.activity = activity;
			}

			@Override
			public final void onClick(View view) {
				activity.runOnUiThread(this);
			}

			@Override
			public final void run() {
				activity.onBackPressed();
			}
		}
		backArrow.setOnClickListener(new WebBackArrowListener(this));

		if (webLink != null) {
			// The link is handed to FreezoneManager, not put in the fragment's arguments; the
			// fragment is created without a Bundle.
			FreezoneManager.getInstance().setCurrentLink(webLink);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			webFragment = new LordatraWebFragment();
			transaction.add(R.id.dmi_frame_layout_container, webFragment, "webFragment");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VpnStateMonitor.getInstance().clearFreezoneCallback();
		FreezoneManager.getInstance().setSmiStateListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar is hidden on each resume, only if the theme provides one.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		VpnStateMonitor.getInstance().setFreezoneCallback(this);
		// Unlike LiveActivity, the sd view also needs a connected VPN; any other combination hides
		// it. On the UI thread runOnUiThread runs the task at once, so the catch also covers
		// exceptions from the task itself.
		if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE && VpnStatus.isVPNConnected()) {
			if (sdView != null) {
				try {
					runOnUiThread(new WebShowSdViewTask(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (sdView != null) {
				try {
					runOnUiThread(new WebHideSdViewTask(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onRefresh() {
		// Shows the sd view without re-checking the sd or VPN state; onDismiss likewise hides it
		// unconditionally.
		if (sdView != null) {
			try {
				runOnUiThread(new WebShowSdViewTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onDismiss() {
		if (sdView != null) {
			try {
				runOnUiThread(new WebHideSdViewTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
