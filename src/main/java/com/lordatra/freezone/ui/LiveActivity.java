/*
 * Hosts a live screen made of a web fragment, a chat fragment and an sd banner view whose
 * visibility follows SmiManager's sd state. It is FreezoneManager's SMI state listener from
 * onCreate and VpnStateMonitor's callback from onResume, and both registrations are cleared in
 * onDestroy. An SMI result stores the manager's message in the static lastMessage and opens a
 * TwoButtonDialogFragment, whose LiveAlertListener later posts that message as a system
 * notification. Sd view changes go through ShowSdViewTask and HideSdViewTask on the UI thread.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.interfaces.ActionCallback;
import com.lordatra.freezone.interfaces.SmiStateListener;
import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;

public class LiveActivity extends AppCompatActivity implements ActionCallback {

	private LordatraWebFragment youtubeFragment;
	private ChatFragment chatFragment;
	private LinearLayout sdView;
	private LinearLayout backArrow;

	/**
	 * Static, so the stored message outlives this instance; LiveAlertListener reads it back when
	 * an alert button is pressed.
	 */
	private static String lastMessage = "";

	private SmiStateListener smiListener = new SmiStateListener() {
		@Override
		public final void onSmiResult(SmiResult smiResult) {
			// The message must be saved before the dialog opens because the dialog's listener
			// reads it through getLastMessage() on click.
			setLastMessage(FreezoneManager.getInstance().getMessage());
			showTwoButtonDialog(LiveActivity.this,
					FreezoneManager.getAlertTitle(),
					FreezoneManager.getAlertMessage(),
					getString(R.string.fz_continue),
					getString(R.string.fz_close));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, since Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_lordatra_live);
		String channelId = null;
		TextView titleTv = findViewById(R.id.video_name);
		TextView viewsTv = findViewById(R.id.live_count);

		sdView = findViewById(R.id.ll_sd_view);
		backArrow = findViewById(R.id.ll_back_arrow);

		Intent i = getIntent();
		// Both extras are optional: without channelId the chat fragment gets no arguments, and a
		// null liveCount leaves the title view as inflated.
		if (i.hasExtra("channelId")) {
			channelId = i.getStringExtra("channelId");
		}
		if (i.hasExtra("liveCount")) {
			String viewString = i.getStringExtra("liveCount");
			if (viewString != null) {
				titleTv.setText(viewString);
			}
		}

		FreezoneManager.getInstance().setSmiStateListener(smiListener);

		youtubeFragment = new LordatraWebFragment();
		chatFragment = new ChatFragment();

		if (channelId != null) {
			Bundle args = new Bundle();
			args.putString("channelId", channelId);
			chatFragment.setArguments(args);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.youtube_fragment, youtubeFragment);
		transaction.add(R.id.chat_frgment, chatFragment);
		transaction.commit();

		// Going back is posted to the UI thread when the back arrow is clicked
		final class LiveBackArrowListener implements View.OnClickListener, Runnable {
			private LiveActivity activity;

			public LiveBackArrowListener(LiveActivity activity) {
				this.activity = activity;
			}

			@Override
			public final void onClick(View view) {
				// A click already arrives on the UI thread, so runOnUiThread runs onBackPressed at
				// once rather than queueing it.
				activity.runOnUiThread(this);
			}

			@Override
			public final void run() {
				activity.onBackPressed();
			}
		}
		backArrow.setOnClickListener(new LiveBackArrowListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both global registrations are removed here so the managers stop calling into a destroyed
		// activity.
		VpnStateMonitor.getInstance().clearFreezoneCallback();
		FreezoneManager.getInstance().setSmiStateListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		VpnStateMonitor.getInstance().setFreezoneCallback(this);
		// The sd view is shown only when the state is SD_AVAILABLE; any other state hides it.
		if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
			if (sdView != null) {
				runOnUiThread(new ShowSdViewTask(this));
			}
		} else {
			if (sdView != null) {
				runOnUiThread(new HideSdViewTask(this));
			}
		}
	}

	@Override
	public final void onRefresh() {
		if (sdView != null) {
			runOnUiThread(new ShowSdViewTask(this));
		}
	}

	@Override
	public final void onDismiss() {
		if (sdView != null) {
			runOnUiThread(new HideSdViewTask(this));
		}
	}

	/**
	 * Builds the alert Bundle through FreezoneManager with alert id 10 and adds the fragment to
	 * dialog_frame under the tag alertFragment. Being on the back stack is what lets the
	 * fragment's button handlers pop it, and commitAllowingStateLoss lets it be added after state
	 * is saved, where commit() would throw.
	 */
	public static void showTwoButtonDialog(LiveActivity activity, String title, String message, String btnPosText, String btnNegText) {
		TwoButtonDialogFragment frag = new TwoButtonDialogFragment();
		Bundle args = FreezoneManager.getInstance().buildAlertArguments(title, message, btnPosText, btnNegText, 10);
		frag.setArguments(args);
		frag.setListener(new LiveAlertListener(activity));

		activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.dialog_frame, frag, "alertFragment")
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	public static LinearLayout getSdView(LiveActivity activity) {
		return activity.sdView;
	}

	public static String setLastMessage(String msg) {
		lastMessage = msg;
		return msg;
	}

	public static String getLastMessage() {
		return lastMessage;
	}

	/**
	 * Posts notification 21, so a later call replaces the shown one instead of adding another. On
	 * Android O and later the smisdk channel is created first, as channel builders need it, and
	 * creating it again is allowed. The message is both the collapsed text and the expanded big
	 * text.
	 */
	public static void showNotification(LiveActivity activity, String message) {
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

}
