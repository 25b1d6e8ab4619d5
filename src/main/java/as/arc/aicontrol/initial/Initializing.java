/*
 * An Android activity that runs a device-initialization screen with three phases (volume, basic,
 * network) of three steps each, driven by broadcasts whose "action" extra names what happened.
 * onCreate wires the views, registers the receiver, and only then asks the CGI controller for the
 * initial status. The receiver then moves the screen along: it starts or polls initialization,
 * swaps phase panels, marks steps done or running, and animates the overall bar. When
 * initialization finishes it opens InitialComplete; on error it returns to InitialStart. Each step
 * is addressed by a two-digit tag that three lookup methods map to its label, spinner and icon.
 */
package as.arc.aicontrol.initial;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.CGI_Controler;

public class Initializing extends BaseActivity {

	/**
	 * Application object cast to Global in init(); it supplies tools, which setViews needs, so
	 * init must run first.
	 */
	private Global global;
	private Tools tools;
	/**
	 * Controller built around this activity; startInitialization and the receiver call its
	 * initialization methods.
	 */
	private CGI_Controler cgi_ctrl;
	/**
	 * Created in init on the thread running onCreate; it delays the switch to InitialComplete by
	 * 1000 ms.
	 */
	Handler handler;

	/**
	 * Step labels, addressed by tags 11–13 (volume), 21–23 (basic) and 31–33 (network) through
	 * getTextView.
	 */
	TextView volume_step1;
	TextView volume_step2;
	TextView volume_step3;

	TextView basic_step1;
	TextView basic_step2;
	TextView basic_step3;

	TextView network_step1;
	TextView network_step2;
	TextView network_step3;

	/**
	 * Overall bar, indeterminate until a "start_progress" broadcast makes it run from 0 to 100,
	 * after which "rate" values drive it.
	 */
	ProgressBar initializing_bar;

	/**
	 * Per-step spinners: focusChangeProgressing shows one while its step runs, and
	 * focusChangeComplete hides it.
	 */
	ProgressBar progress_vs1;
	ProgressBar progress_vs2;
	ProgressBar progress_vs3;
	ProgressBar progress_bs1;
	ProgressBar progress_bs2;
	ProgressBar progress_bs3;
	ProgressBar progress_ns1;
	ProgressBar progress_ns2;
	ProgressBar progress_ns3;

	/**
	 * Per-step icons; both focus methods hide them.
	 */
	ImageView icon_vs1;
	ImageView icon_vs2;
	ImageView icon_vs3;
	ImageView icon_bs1;
	ImageView icon_bs2;
	ImageView icon_bs3;
	ImageView icon_ns1;
	ImageView icon_ns2;
	ImageView icon_ns3;

	LinearLayout layout_initializing;
	LinearLayout layout_register;
	LinearLayout layout_complete;

	/**
	 * Phase panels: "start" is shown before progress begins, then volume, basic and network slide
	 * in as each earlier phase completes.
	 */
	LinearLayout start;
	LinearLayout volume;
	LinearLayout basic;
	LinearLayout network;

	/**
	 * Kept as a field so onDestroy can unregister the same instance.
	 */
	BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initializing);

		init();
		findViews();
		setViews();
		// The receiver is registered before startInitialization so it exists before the first
		// status request is sent.
		setReceiver();
		startInitialization();

		setTitle(R.string.INITIALIZING_TITLE);
		// Home and up navigation are disabled, and onKeyDown swallows every key, so the screen
		// cannot be left by hand.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registration went through Tools.registerLocalReceiver; if the receiver is not registered
		// with this context, unregisterReceiver throws IllegalArgumentException, which is caught
		// and logged here.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater blowup = new MenuInflater(this);
		blowup.inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys (including back) are swallowed while initializing
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// Throws ClassCastException if the application object is not a Global.
		global = (Global) getApplicationContext();
		tools = global.getTools();
		cgi_ctrl = new CGI_Controler(this);
		handler = new Handler();
	}

	private void findViews() {

		start = (LinearLayout) findViewById(R.id.start);
		volume = (LinearLayout) findViewById(R.id.volume);
		basic = (LinearLayout) findViewById(R.id.basic);
		network = (LinearLayout) findViewById(R.id.network);

		volume_step1 = (TextView) findViewById(R.id.volume_step1);
		volume_step2 = (TextView) findViewById(R.id.volume_step2);
		volume_step3 = (TextView) findViewById(R.id.volume_step3);
		basic_step1 = (TextView) findViewById(R.id.basic_step1);
		basic_step2 = (TextView) findViewById(R.id.basic_step2);
		basic_step3 = (TextView) findViewById(R.id.basic_step3);
		network_step1 = (TextView) findViewById(R.id.network_step1);
		network_step2 = (TextView) findViewById(R.id.network_step2);
		network_step3 = (TextView) findViewById(R.id.network_step3);

		layout_initializing = (LinearLayout) findViewById(R.id.layout_initializing);
		layout_register = (LinearLayout) findViewById(R.id.layout_register);
		layout_complete = (LinearLayout) findViewById(R.id.layout_complete);

		initializing_bar = (ProgressBar) findViewById(R.id.initializing_bar);
		// Every spinner starts indeterminate; only initializing_bar is later switched to
		// determinate, on "start_progress".
		initializing_bar.setIndeterminate(true);

		progress_vs1 = (ProgressBar) findViewById(R.id.progress_vs1);
		progress_vs1.setIndeterminate(true);
		progress_vs2 = (ProgressBar) findViewById(R.id.progress_vs2);
		progress_vs2.setIndeterminate(true);
		progress_vs3 = (ProgressBar) findViewById(R.id.progress_vs3);
		progress_vs3.setIndeterminate(true);

		progress_bs1 = (ProgressBar) findViewById(R.id.progress_bs1);
		progress_bs1.setIndeterminate(true);
		progress_bs2 = (ProgressBar) findViewById(R.id.progress_bs2);
		progress_bs2.setIndeterminate(true);
		progress_bs3 = (ProgressBar) findViewById(R.id.progress_bs3);
		progress_bs3.setIndeterminate(true);

		progress_ns1 = (ProgressBar) findViewById(R.id.progress_ns1);
		progress_ns1.setIndeterminate(true);
		progress_ns2 = (ProgressBar) findViewById(R.id.progress_ns2);
		progress_ns2.setIndeterminate(true);
		progress_ns3 = (ProgressBar) findViewById(R.id.progress_ns3);
		progress_ns3.setIndeterminate(true);

		icon_vs1 = (ImageView) findViewById(R.id.icon_vs1);
		icon_vs2 = (ImageView) findViewById(R.id.icon_vs2);
		icon_vs3 = (ImageView) findViewById(R.id.icon_vs3);

		icon_bs1 = (ImageView) findViewById(R.id.icon_bs1);
		icon_bs2 = (ImageView) findViewById(R.id.icon_bs2);
		icon_bs3 = (ImageView) findViewById(R.id.icon_bs3);

		icon_ns1 = (ImageView) findViewById(R.id.icon_ns1);
		icon_ns2 = (ImageView) findViewById(R.id.icon_ns2);
		icon_ns3 = (ImageView) findViewById(R.id.icon_ns3);
	}

	private void setViews() {
		// SET FONTS------------------------------------------------------
		tools.setTextTypeface("fonts/roboto/Roboto-Light.ttf", volume_step1,
				volume_step2, volume_step3, basic_step1, basic_step2,
				basic_step3, network_step1, network_step2, network_step3);
	}

	private void startInitialization() {

		// The dialog is created but not shown here; it is handed to the controller together with
		// this activity and a null argument.
		ProgressDialog loading = new ProgressDialog(Initializing.this);

		cgi_ctrl.initialSetting(this, null, loading);
		cgi_ctrl.checkInitialStatus();
	}

	private void setReceiver() {

		// Listens on the single action "initializing"; the real event type travels in the "action"
		// extra.
		IntentFilter filter = new IntentFilter("initializing");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast on this filter must carry an "action" extra, because the string
				// is dereferenced without a check.
				String action = intent.getStringExtra("action");

				// Status "uninitialized" asks the controller to begin. Status "initializing" means
				// a run is already in progress, so the screen is switched with a "start_progress"
				// broadcast and the controller is asked to query progress. Any other status is
				// ignored.
				if (action.equalsIgnoreCase("initial_start")) {
					String status = intent.getStringExtra("status");
					if (status.equalsIgnoreCase("uninitialized")) {
						cgi_ctrl.startInitialization();
					} else if (status.equalsIgnoreCase("initializing")) {

						Intent start_progress_intent = new Intent(
								"initializing");
						start_progress_intent.putExtra("action",
								"start_progress");
						sendBroadcast(start_progress_intent);

						cgi_ctrl.queryProgressInitialization();
					}
				}

				if (action.equalsIgnoreCase("progress_update")) {

					// Missing extras default to 0; a complete_type of 0 skips the marking loop
					// entirely.
					int rate = intent.getIntExtra("rate", 0);

					int complete_type = intent.getIntExtra("complete_type", 0);
					int progressing_type = intent.getIntExtra(
							"progressing_type", 0);

					int complete_step = intent.getIntExtra("complete_step", 0);
					// The key is spelled "progressing_stpe" and must match the sender exactly, or
					// the step reads as 0.
					int progressing_stpe = intent.getIntExtra(
							"progressing_stpe", 0);

					// tag = type * 10 + step (type: 1 volume, 2 basic, 3 network)
					int complete_tag = complete_type * 10 + complete_step;
					// Example: complete_type 2, complete_step 3, progressing_type 3,
					// progressing_stpe 1 give complete_tag 23 and progressing_tag 31.
					int progressing_tag = progressing_type * 10
							+ progressing_stpe;

					// Panels change only when the running step belongs to a later phase than the
					// last completed one. The visibility checks make repeated updates for the same
					// phase leave the panels alone.
					if (complete_type != progressing_type) {
						if (complete_type == 1) {

							if (volume.getVisibility() == View.VISIBLE) {
								volume.setVisibility(View.GONE);
								volume.setAnimation(AnimationUtils
										.loadAnimation(Initializing.this,
												R.anim.activity_shift_left));

								basic.setVisibility(View.VISIBLE);
								basic.setAnimation(AnimationUtils
										.loadAnimation(Initializing.this,
												R.anim.activity_shift_left_hide));
							}
						} else if (complete_type == 2) {

							// When phase 2 completes with basic shown, volume is hidden if it is
							// still visible, otherwise basic is. Network then slides in.
							if (basic.getVisibility() == View.VISIBLE) {

								if (volume.getVisibility() == View.VISIBLE) {
									volume.setVisibility(View.GONE);
									volume.setAnimation(AnimationUtils
											.loadAnimation(Initializing.this,
													R.anim.activity_shift_left));
								} else {
									basic.setVisibility(View.GONE);
									basic.setAnimation(AnimationUtils
											.loadAnimation(Initializing.this,
													R.anim.activity_shift_left));
								}
								network.setVisibility(View.VISIBLE);
								network.setAnimation(AnimationUtils
										.loadAnimation(Initializing.this,
												R.anim.activity_shift_left_hide));
							}
						}
					}

					// Marks steps 1 through complete_step as complete in every phase up to
					// complete_type. Example: complete_type 2 with complete_step 3 gives tags 13
					// and 23, marking 11–13 and then 21–23.
					for (int i = 1; i <= complete_type; i++) {
						complete_tag = i * 10 + complete_step;

						switch (complete_tag) {
						case 11:
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 12:
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 13:
							focusChangeComplete(getTextView(complete_tag - 2),
									getProgressBar(complete_tag - 2),
									getImageView(complete_tag - 2));
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 21:
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 22:
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 23:
							focusChangeComplete(getTextView(complete_tag - 2),
									getProgressBar(complete_tag - 2),
									getImageView(complete_tag - 2));
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 31:
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 32:
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							break;
						case 33:
							focusChangeComplete(getTextView(complete_tag - 2),
									getProgressBar(complete_tag - 2),
									getImageView(complete_tag - 2));
							focusChangeComplete(getTextView(complete_tag - 1),
									getProgressBar(complete_tag - 1),
									getImageView(complete_tag - 1));
							focusChangeComplete(getTextView(complete_tag),
									getProgressBar(complete_tag),
									getImageView(complete_tag));
							// Once the last network step is complete, a pending
							// InitialConfig.param_ip, if set, is applied through
							// InitialConfig.setIp.
							if (InitialConfig.param_ip != null) {
								InitialConfig.setIp(InitialConfig.param_ip);
							}
							break;
						}
					}

					// Runs after the completion marking, so a tag that is both complete and
					// running ends up styled as running. The progressing type and step must form
					// one of the nine mapped tags; otherwise the getters return null and
					// focusChangeProgressing throws.
					focusChangeProgressing(getTextView(progressing_tag),
							getProgressBar(progressing_tag),
							getImageView(progressing_tag));

					// From API 11 the bar animates from its current value to rate over 500 ms with
					// deceleration; older versions jump straight to rate. ProgressBar clamps the
					// value to 0..max either way.
					if (android.os.Build.VERSION.SDK_INT >= 11) {

						ObjectAnimator animation = ObjectAnimator.ofInt(
								initializing_bar, "progress",
								new int[] { rate });
						animation.setDuration(500);
						animation
								.setInterpolator(new DecelerateInterpolator());
						animation.start();

					} else {
						initializing_bar.setProgress(rate);
					}
				}

				if (action.equalsIgnoreCase("start_progress")) {

					// Turns the overall bar determinate over 0–100, slides out the start panel and
					// slides in the volume panel.
					initializing_bar.setIndeterminate(false);
					initializing_bar.setProgress(0);
					initializing_bar.setMax(100);
					start.setVisibility(View.GONE);
					start.setAnimation(AnimationUtils.loadAnimation(
							Initializing.this, R.anim.activity_shift_left));

					volume.setVisibility(View.VISIBLE);
					volume.setAnimation(AnimationUtils.loadAnimation(
							Initializing.this, R.anim.activity_shift_left_hide));
				}
				// Marks all three network steps complete, which covers steps that no progress
				// update reported as finished.
				if (action.equalsIgnoreCase("initial_complete")) {
					focusChangeComplete(getTextView(31), getProgressBar(31),
							getImageView(31));
					focusChangeComplete(getTextView(32), getProgressBar(32),
							getImageView(32));
					focusChangeComplete(getTextView(33), getProgressBar(33),
							getImageView(33));

					// The completed rows stay visible for about a second before InitialComplete
					// opens with a slide transition. This activity is not finished here.
					Runnable run = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(Initializing.this,
									InitialComplete.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.activity_shift_left_hide,
									R.anim.activity_shift_left);
						}
					};
					handler.postDelayed(run, 1000);

				}
				if (action.equalsIgnoreCase("initial_error")) {

					// Sends the stored connection details back to InitialStart.
					// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing InitialStart
					// in the task, this one included.
					Intent restart_intent = new Intent(Initializing.this,
							InitialStart.class);
					restart_intent.putExtra("ip", InitialConfig.ip);
					restart_intent.putExtra("port", InitialConfig.port);
					restart_intent.putExtra("showName", InitialConfig.server_name);
					restart_intent.putExtra("version", InitialConfig.version);
					restart_intent.putExtra("model", InitialConfig.model);
					restart_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(restart_intent);
				}
			}

		};
		Tools.registerLocalReceiver(this, mReceiver, filter);
	}

	/**
	 * Styles a finished step: white text, spinner and icon hidden. All three views must be
	 * non-null.
	 */
	private void focusChangeComplete(TextView textView_complete,
			ProgressBar progressBar, ImageView imageView) {
		textView_complete.setTextColor(getResources()
				.getColor(R.color.white));
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * The running step gets its own text colour, and its spinner is shown while its icon is
	 * hidden.
	 */
	private void focusChangeProgressing(TextView textView_working,
			ProgressBar progressBar, ImageView imageView) {
		// Dereferences all three arguments, so it must only receive views from a valid tag.
		textView_working.setTextColor(getResources().getColor(
				R.color.initial_disk));
		progressBar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Maps a step tag (type * 10 + step) to its label; any tag other than the nine listed returns
	 * null.
	 */
	private TextView getTextView(int tag) {
		TextView textView = null;
		switch (tag) {
		case 11:
			textView = volume_step1;
			break;
		case 12:
			textView = volume_step2;
			break;
		case 13:
			textView = volume_step3;
			break;
		case 21:
			textView = basic_step1;
			break;
		case 22:
			textView = basic_step2;
			break;
		case 23:
			textView = basic_step3;
			break;
		case 31:
			textView = network_step1;
			break;
		case 32:
			textView = network_step2;
			break;
		case 33:
			textView = network_step3;
			break;
		}
		return textView;
	}

	/**
	 * Same tag scheme as getTextView, returning the step's spinner, or null for an unmapped tag.
	 */
	private ProgressBar getProgressBar(int tag) {
		ProgressBar progressBar = null;
		switch (tag) {
		case 11:
			progressBar = progress_vs1;
			break;
		case 12:
			progressBar = progress_vs2;
			break;
		case 13:
			progressBar = progress_vs3;
			break;
		case 21:
			progressBar = progress_bs1;
			break;
		case 22:
			progressBar = progress_bs2;
			break;
		case 23:
			progressBar = progress_bs3;
			break;
		case 31:
			progressBar = progress_ns1;
			break;
		case 32:
			progressBar = progress_ns2;
			break;
		case 33:
			progressBar = progress_ns3;
			break;
		}
		return progressBar;
	}

	/**
	 * Same tag scheme as getTextView, returning the step's icon, or null for an unmapped tag.
	 */
	private ImageView getImageView(int tag) {
		ImageView imageView = null;
		switch (tag) {
		case 11:
			imageView = icon_vs1;
			break;
		case 12:
			imageView = icon_vs2;
			break;
		case 13:
			imageView = icon_vs3;
			break;
		case 21:
			imageView = icon_bs1;
			break;
		case 22:
			imageView = icon_bs2;
			break;
		case 23:
			imageView = icon_bs3;
			break;
		case 31:
			imageView = icon_ns1;
			break;
		case 32:
			imageView = icon_ns2;
			break;
		case 33:
			imageView = icon_ns3;
			break;
		}
		return imageView;
	}

}
