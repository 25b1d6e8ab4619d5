/*
 * Drives the screen shown while a firmware update runs before the device is initialized. onCreate
 * builds the controller, binds the step views, registers a receiver for "firmware_update"
 * broadcasts, and then asks the controller to start the update. Each broadcast names an action.
 * "error" opens a blocking dialog whose text comes from getErrorMsgViaCode. "progress_update" maps
 * a phase and rate onto one overall bar and switches the visible stage panel. "update_complete"
 * fills the bar and schedules a NAS start check. The three get* lookups turn a phase number into
 * that phase's row widgets, so the previous row can be marked done and the current one marked
 * running.
 */
package as.arc.aicontrol.initial;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.CGI_Controler;

public class InitialFirmwareUpdateBeforeInitial extends BaseActivity {
	private TextView download_step1 , prepare_step1 , reboot_step1 , reboot_step2  ;
	private LinearLayout download , prepare , reboot , start ;
	private ProgressBar initializing_bar  , progress_vs1 , progress_bs1 , progress_bs2 , progress_bs3  , progress_ns1 , progress_ns2 , progress_ns3   ;
	private String mCurrentVersion ;
	/**
	 * Flipped on each update_complete broadcast; the finishing step runs only when the flip leaves
	 * it true, that is on the first, third and later odd-numbered broadcasts.
	 */
	private boolean update_complete = false ;
	private TextView mFooterText  ;
	private ImageView  icon_vs1 , icon_bs1 , icon_ns1 , icon_ns2 ;
	private CGI_Controler mController ;
	private BroadcastReceiver mReceiver ;
	/**
	 * Runs the delayed NAS start check; onDestroy clears its queue.
	 */
	private Handler mHandler ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fwupdate_new);
		
		init();
		
		findViews();

		// The receiver is registered before updateFirmWare is called, so broadcasts sent once the
		// update begins already have a listener.
		setReceiver();

		setTitle(R.string.UPDATE_ADM);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		mController.setCheckInitialized(false);
		mController.updateFirmWare(mCurrentVersion , 2);
	}
	
	private void init(){
		// The launching intent must carry extras, since getExtras() is dereferenced directly; the
		// firmware version to install is read from the "version" key.
		mCurrentVersion = getIntent().getExtras().getString("version") ;
		mController = new CGI_Controler(this);
		mController.initialSetting(this, null, null);
		mHandler = new Handler();
		
	}
	
	private void findViews(){
		mFooterText = (TextView) findViewById(R.id.footer_text) ;
		start = (LinearLayout) findViewById(R.id.start) ;
		download = (LinearLayout) findViewById(R.id.download) ;
		prepare = (LinearLayout) findViewById(R.id.prepare) ;
		reboot = (LinearLayout) findViewById(R.id.reboot) ;
		download_step1 = (TextView) findViewById(R.id.download_step1) ;
		prepare_step1 = (TextView) findViewById(R.id.prepare_step1) ;
		reboot_step1 = (TextView) findViewById(R.id.reboot_step1) ;	
		reboot_step2 = (TextView) findViewById(R.id.reboot_step2) ;
		initializing_bar = (ProgressBar) findViewById(R.id.initializing_bar);
		// Every bar starts indeterminate; the overall bar switches to determinate only when the
		// first progress_update arrives.
		initializing_bar.setIndeterminate(true) ;
		progress_vs1 = (ProgressBar)findViewById(R.id.progress_vs1);
		progress_vs1.setIndeterminate(true) ;
		progress_vs1.setIndeterminate(true) ;
		progress_vs1.setIndeterminate(true) ;
		progress_bs1 = (ProgressBar)findViewById(R.id.progress_bs1);
		progress_bs1.setIndeterminate(true) ;
		progress_bs2 = (ProgressBar)findViewById(R.id.progress_bs2);
		progress_bs2.setIndeterminate(true) ;
		progress_bs3 = (ProgressBar)findViewById(R.id.progress_bs3);
		progress_bs3.setIndeterminate(true) ;
		progress_ns1 = (ProgressBar)findViewById(R.id.progress_ns1);
		progress_ns1.setIndeterminate(true) ;
		progress_ns2 = (ProgressBar)findViewById(R.id.progress_ns2);
		progress_ns2.setIndeterminate(true) ;
		progress_ns3 = (ProgressBar)findViewById(R.id.progress_ns3);
		progress_ns3.setIndeterminate(true) ;
		icon_vs1 = (ImageView) findViewById(R.id.icon_vs1);
		icon_bs1 = (ImageView) findViewById(R.id.icon_bs1);
		icon_ns1 = (ImageView) findViewById(R.id.icon_ns1);
		icon_ns2 = (ImageView) findViewById(R.id.icon_ns2);
	}
	
	/**
	 * Back is swallowed so the screen cannot be left mid-update; the error dialog's OK button is
	 * what finishes it.
	 */
	@Override
	public void onBackPressed(){
		
	}

	private void setReceiver() {
		IntentFilter mfilter = new IntentFilter("firmware_update");
     
    	mReceiver = new BroadcastReceiver() {
			
    		@Override
			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getStringExtra("action");

				if(action.equalsIgnoreCase("error")){
					// Codes with no case in getErrorMsgViaCode, including the default 0, give an
					// empty message.
					int code = intent.getIntExtra("code", 0);
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(InitialFirmwareUpdateBeforeInitial.this);
					mBuilder.setTitle(R.string.CONFIRMATION);
					mBuilder.setMessage(getErrorMsgViaCode(code));
					mBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					AlertDialog mDialog = mBuilder.create();
					// Non-cancelable, so the dialog can only be dismissed through OK, which also
					// closes the activity.
					mDialog.setCancelable(false);
					mDialog.show();
				}	
				
				if(action.equalsIgnoreCase("progress_update")){
					// Max is 100, so the combined rate computed below is a percentage of the whole
					// update.
					initializing_bar.setMax(100);
					initializing_bar.setIndeterminate(false) ;

					int rate = intent.getIntExtra("rate", 0);
					int mPhase = intent.getIntExtra("phase", 0);
					
					// each stage takes a quarter of the overall progress bar
					switch(mPhase){
					case 0 :
						
					case 1 :
						
					case 2 :
						// Phases 0 to 2 fall through to here and share the first quarter; a rate
						// of 80 becomes 20. The start panel gives way to the download panel only
						// on the first such broadcast, because later ones find it already hidden.
						rate = rate/4;
						mFooterText.setText(R.string.INITIAL_DOWNLOAD_SOFTWARE);
						if(start.getVisibility()==View.VISIBLE){
							hideViews(start);
							showViews(download);
						}
						break ;
					case 3 :
						
					case 4 :
						// Phases 3 and 4 share the second quarter; a rate of 40 gives 10 + 25 =
						// 35.
						rate = rate/4 +25;
						mFooterText.setText(R.string.INITIAL_UPDATING_WARN);
						if(download.getVisibility()==View.VISIBLE){
							hideViews(download);
							showViews(prepare);
						}
						break ;
					case 5 :
					case 6 :
						// Phase 5 fills 50 to 75 and phase 6 fills 75 to 100; a rate of 60 in
						// phase 5 gives 15 + 50 = 65. Both earlier panels are checked, so a jump
						// from the download stage straight to phase 5 still leaves only the reboot
						// panel showing.
						rate = rate/4 + (mPhase == 5 ? 50 : 75);
						mFooterText.setText(R.string.INITIAL_UPDATING_WARN);
						if(download.getVisibility()==View.VISIBLE){
							hideViews(download);
						}
						if(prepare.getVisibility()==View.VISIBLE){
							hideViews(prepare);
						}
						if(reboot.getVisibility()!=View.VISIBLE){
							showViews(reboot);
						}
						break ;
					}
					
					// The previous phase's row is marked done before the current one is marked
					// running. When both phases map to the same row, as phase 1 after phase 0
					// (both download_step1), the second call wins and the row stays in the running
					// style. Phase 0 has no predecessor, hence the guard.
					if (mPhase > 0)
						focusChangeComplete(getTextView(mPhase-1),getProgressBar(mPhase-1),getImageView(mPhase-1));
					focusChangeProgressing(getTextView(mPhase),getProgressBar(mPhase),getImageView(mPhase));
					
		            // ObjectAnimator exists only from Honeycomb on; older devices set the value at
		            // once without animating.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
					{  
					    ObjectAnimator animation = ObjectAnimator.ofInt(initializing_bar,  "progress",  rate);  
					    animation.setDuration (500);  
					    animation.setInterpolator (new DecelerateInterpolator ());  
					    animation.start ();  
					}else{  
						initializing_bar.setProgress(rate);
					}  
		            
				}
						
				if(action.equalsIgnoreCase("update_complete")){
					update_complete = !update_complete;
					if (update_complete)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
						{  
						    ObjectAnimator animation = ObjectAnimator.ofInt(initializing_bar,  "progress",  100);  
						    animation.setDuration (500);  
						    animation.setInterpolator (new DecelerateInterpolator ());  
						    animation.start ();  
						}else{  
							initializing_bar.setProgress(100);
						}  
						Runnable run_restart = new Runnable(){
							public void run(){
								mController.checkNasStart(InitialFirmwareUpdateBeforeInitial.this);
							}
						};
						// The check runs 5 seconds after the bar is sent to 100; onDestroy removes
						// it if the activity goes away first.
						mHandler.postDelayed(run_restart, 5000);
					}
				}
			}			
    	};
    	Tools.registerLocalReceiver(this, mReceiver, mfilter);
	}
	
	/**
	 * GONE frees the panel's layout space, so the next panel takes its place before the slide
	 * animation is attached.
	 */
	private void hideViews(View view){
		view.setVisibility(View.GONE);
		view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_shift_left)) ;
	}
	
	private void showViews(View view){
		view.setVisibility(View.VISIBLE);
		view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_shift_left_hide)) ;
	}
	
	@Override
	protected void onDestroy(){
		// Pending delayed runnables are dropped first so checkNasStart cannot fire after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// Any exception from unregistering is logged rather than thrown, so super.onDestroy still
		// runs.
		try{
			this.unregisterReceiver(mReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
    /**
     * Done style: white text with both the spinner and the icon hidden.
     */
    private void focusChangeComplete(TextView textView_complete, ProgressBar progressBar, ImageView imageView) {
    	textView_complete.setTextColor(getResources().getColor(R.color.white));
    	progressBar.setVisibility(View.GONE);
    	imageView.setVisibility(View.GONE);
    }
 
    /**
     * Running style: the initial_disk colour with the spinner shown; the icon stays hidden in both
     * styles.
     */
    private void focusChangeProgressing(TextView textView_working, ProgressBar progressBar, ImageView imageView){
    	textView_working.setTextColor(getResources().getColor(R.color.initial_disk));
    	progressBar.setVisibility(View.VISIBLE);
    	imageView.setVisibility(View.GONE);
    }
    
    /**
     * Phases 0 to 2 share the download row, 3 and 4 the prepare row, 5 the first reboot row, and 6
     * and 7 the second reboot row; any other tag gives null. getProgressBar and getImageView use
     * the same grouping, so the three lookups always return widgets of one row.
     */
    private TextView getTextView(int tag){
    	TextView textView = null ;
    	
    	switch(tag){
    	case 0 :
    		
    	case 1 :
    		
    	case 2 :
    		textView = download_step1 ;
    		break ;
    	case 3 :
    		
    	case 4 :
    		textView = prepare_step1 ;	
    		break ;
    	case 5 :
    		textView = reboot_step1 ;	
    		break ;
    	case 6 :
    		textView = reboot_step2 ;	
    		break ;
    	case 7 :
    		textView = reboot_step2 ;	
    		break ;
    	default :
    		textView = null ;
    		break ;
    	}
    	return textView ;
    }
    
    private ProgressBar getProgressBar(int tag){
    	ProgressBar progressBar = null ;
    	
    	switch(tag){
    	case 0 :
    		
    	case 1 :
    		
    	case 2 :
    		progressBar = progress_vs1 ;
    		break ;
    	case 3 :
    		
    	case 4 :
    		progressBar = progress_bs1 ;	
    		break ;
    	case 5 :
    		progressBar = progress_ns1 ;	
    		break ;
    	case 6 :
    		progressBar = progress_ns2 ;	
    		break ;
    	case 7 :
    		progressBar = progress_ns2 ;	 
    		break ;
    	default :
    		progressBar = null ;
    		break ;
    	}
    	return progressBar ;
    }
    
    private ImageView getImageView(int tag){
    	ImageView imageView = null ;
    	
    	switch(tag){
    	case 0 :
    		
    	case 1 :
    		
    	case 2 :
    		imageView = icon_vs1 ;
    		break ;
    	case 3 :
    		
    	case 4 :
    		imageView = icon_bs1 ;	
    		break ;
    	case 5 :
    		imageView = icon_ns1 ;	
    		break ;
    	case 6 :
    		imageView = icon_ns2 ;	
    		break ;
    	case 7 :
    		imageView = icon_ns2 ;	 
    		break ;
    	default :
    		imageView = null ;
    		break ;
    	}
    	return imageView ;
    }
	
	/**
	 * Turns an error code from the broadcast into English text; a code without a case leaves the
	 * empty string, so the dialog then shows only its title.
	 */
	private String getErrorMsgViaCode(int mCode){
		String errorMsg = "" ;
		switch(mCode){
		case 5021 :
			errorMsg = "Bad component" ;
			break ;
		case 6200 :
			errorMsg = "Failed to validate the firmware" ;
			break ;
		case 6201 :
			errorMsg = "Uploaded file is invalid" ;
			break ;
		case 6202 :
			errorMsg = "Didn't pass the validation of MD5 sum" ;
			break ;
		case 6204 :
			errorMsg = "Failed to unpack firmware" ;
			break ;
		case 6205 :
			errorMsg = "Failed to update disk" ;
			break ;
		case 6206 :
			errorMsg = "Failed to update flash" ;
			break ;
		case 6207 :
			errorMsg = "Failed to upload file" ;
			break ;
		case 6210 :
			errorMsg = "Model is unsupported" ;
			break ;
		case 6212 :
			errorMsg = "Failed to update DOM" ;
			break ;
		case 6213 :
			errorMsg = "Failed to update grubenv" ;
			break ;
		case 6214 :
			errorMsg = "Architecture is unsupported" ;
			break ;
		case 6215 :
			errorMsg = "Firmware has the same version as current one on NAS" ;
			break ;
		case 6216 :
			errorMsg = "Firmware has version former than current one on NAS" ;
			break ;
		case 6217 :
			errorMsg = "Patch supporting version isn't matched the one on NAS" ;
			break ;
		case 6218 :
			errorMsg = "Failed to apply patch" ;
			break ;
		case 6220 :
			errorMsg = "Failed to downgrade to an indowngradable version of firmware" ;
			break ;
		case 6221 :
			errorMsg = "Firmware is not reverse-upgradable" ;
			break ;
		case 6222 :
			errorMsg = "Patch is unsupported for updating before initialization" ;
			break ;
		case 5037 :
			errorMsg = "Stopping services timed out" ;
			break ;
		case 5040 :
			errorMsg = "Failed to download file" ;
			break ;
		case 5043 :
			errorMsg = "No enough free disk space for update" ;
			break ;
		case 5051 :
			errorMsg = "A bad block found on the disk" ;
			break ;
		case 5052 :
			errorMsg = "Unexpected error" ;
			break ;
		}
		return errorMsg ;
	}
}
