/*
 * Ends the setup flow once the device is ready. onCreate applies a Roboto Light font to the hint
 * and reads the "initialized" flag from the launching intent, and goStart branches on that flag.
 * If it is set, goStart marks the application to go back and finishes. Otherwise it builds a login
 * record from the values collected in InitialConfig, shares it, and opens the server list on a
 * fresh task.
 */
package as.arc.aicontrol.initial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.Server;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ParamHolder;
import com.velveza.ui.login.ServerList;

public class InitialReady extends BaseActivity{
	
	/**
	 * Passed to ServerList as mInitialTargetClass when the device was not yet initialized.
	 */
	private Class targetClass = InitialStart.class ;
	private Global global ;
	private Tools tools ;
	private ProgressDialog loading ;
	TextView complete_hint ;
	boolean initialized = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_initial_ready);
		init();
		findViews();
		setViews();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		// Read after the views are set up; getExtras() must be non-null, and a missing key reads
		// as false, which sends goStart down the login path.
		initialized = getIntent().getExtras().getBoolean("initialized") ;
	}
	
	private void init(){
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}
	
	private void findViews(){
		complete_hint = (TextView) findViewById(R.id.complete_hint) ;
	}

	private void setViews(){
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
		complete_hint.setTypeface(typeface);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;

		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed(){
		goBack();
	}
	
	private void goBack(){
	}
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void goStart(View v){
		if(initialized){
			// Sets a shared flag on the application object before finishing, where other screens
			// holding the same Global can read it.
			global.back_to_original = true ;
			finish() ;
		}else{
			// The record carries empty IP and MAC arrays and addresses the host by its IP with the
			// HOSTIP login type, logging in as admin with the password collected during setup.
			String[] ip_a = new String[0];
			String[] mac_a = new String[0];
			Server item = new Server();
			item.setAccount("admin");
			item.setPassword(InitialConfig.password);
			item.setName(InitialConfig.ip);
			item.setDescri(InitialConfig.ip);
			item.setPort(InitialConfig.port);
			item.setForceSSL("false");
			item.setServerName(InitialConfig.server_name);
			item.setLoginType(Server.LOGINTYPE.HOSTIP);
			item.setShow(InitialConfig.ip);
			item.setIpArray(ip_a);
			item.setMacArray(mac_a);
			item.setNotifySwitch("0");
			item.setCloudId("");
			item.setDDNS("");
			item.setWanIp("");
			item.setMacAddr(InitialConfig.hostid);
			// The same record is stored as the application's selServer, in ParamHolder and in
			// InitialConfig.server, and is also sent as the "server" extra.
			global.selServer = item ;
			
			ParamHolder.setServer(item);
			InitialConfig.server = item ;
			Intent intent = new Intent() ;
			Bundle bundle = new Bundle() ;
			bundle.putSerializable("server", item);
			intent.setClass(this, ServerList.class) ;
			// CLEAR_TASK together with NEW_TASK removes every activity of the setup flow from the
			// back stack, so pressing back in the server list cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK) ;
			intent.putExtra("initial_complete", "true") ;
			
			intent.putExtra("from_launcher", false);			
			intent.putExtra("gcm", false);			
			
			intent.putExtra("type_app",TypeApp.APP_AIMASTER);
			intent.putExtra("mInitialTargetClass",targetClass);
			intent.putExtra("class", "as.arc.aicontrol.MainActivity");
			intent.putExtras(bundle);
            startActivity(intent); 
            finish();
		}
	}	
}
