/*
 * Runs one step of a storage device's first-time setup: it takes an admin password twice, lets the
 * user pick capacity, protection or balanced storage, and then either starts initialization or
 * moves on to the time setup screen. onCreate calls init, findViews, setViews and
 * setActionListener in that order. setViews reads the "type" extra, and that value decides the
 * layout and whether broadcast receivers are registered. In "Recommend" mode a start_initial
 * action requests the disk list. A later refresh_disks action turns the chosen option and
 * InitialConfig.disk_count into a RAID term, stores it in InitialConfig and opens Initializing.
 */
package as.arc.aicontrol.initial;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;

import helpers.CGI_Controler;

public class InitialSetupBasic extends BaseActivity
{
  LinearLayout layout_start;
  LinearLayout layout_next;  
  EditText password;
  EditText confirm_password;
  TextView server_name;
  TextView warning;
  
  CheckBox toggle_capacity;
  CheckBox toggle_protection;
  CheckBox toggle_balanced;
  TextView txt_space;
  TextView txt_protection;
  TextView txt_balanced;
  
  AlertDialogManager dialogManager;
  
  /**
   * These option codes are what the checkbox listener stores in level, and setRaidLevel compares
   * against them.
   */
  private static int _TYPE_CAPACITY = 0;
  private static int _TYPE_PROTECTION = 1;
  private static int _TYPE_BALANCED = 2;
  
  /**
   * These are indexes into raidTerm, so each value must match the position of its string in that
   * array.
   */
  private static int _SINGLE = 0;
  private static int _LINEAR = 1;
  private static int _RAID0 = 2;
  private static int _RAID1 = 3;
  private static int _RAID5 = 4;
  private static int _RAID6 = 5;
  private static int _RAID10 = 6;
  
  /**
   * Holds an option code (_TYPE_*), not a raidTerm index; its default of 0 matches the capacity
   * box that setViews checks at start.
   */
  private int level = 0;
  private String [] raidTerm = {"single", "linear", "raid0", "raid1", "raid5", "raid6", "raid10"};
  
  String type;
  private CGI_Controler cgi_ctrl;
  
  BroadcastReceiver mReceiver;
  BroadcastReceiver mRefDiskReceiver;
  /**
   * Stays null until a start_initial broadcast creates the spinner, so init hands cgi_ctrl a null
   * dialog and setLoadingDialog supplies the real one later.
   */
  private ProgressDialog loading;
  private Global global;
  private Tools tools;  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_initial_setup_basic);
    
    init();
    
    findViews();
    
    setViews();
    
    setActionListener();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = new MenuInflater(this);
    inflater.inflate(R.menu.menu_null, menu);
    return super.onCreateOptionsMenu(menu);    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    switch (item.getItemId()) {
      case android.R.id.home:
        goBack();
      break;
    }

    return super.onOptionsItemSelected(item);    
  }

  private void init()
  {
    global = (Global) getApplicationContext();
    tools = global.getTools();   	
    
    cgi_ctrl = new CGI_Controler(this);
    cgi_ctrl.initialSetting(this, null, loading);
    
    dialogManager = new AlertDialogManager(this);
  }
  
  private void findViews()
  {  
    layout_start = (LinearLayout) findViewById(R.id.layout_start);
    layout_next = (LinearLayout) findViewById(R.id.layout_next);
    
    password = (EditText) findViewById(R.id.etPassword);
    confirm_password = (EditText) findViewById(R.id.etConfirmPassword);
    server_name = (TextView) findViewById(R.id.textServerName);
    warning = (TextView) findViewById(R.id.warning);
    
    toggle_capacity = (CheckBox) findViewById(R.id.toggle_capacity);
    toggle_protection = (CheckBox) findViewById(R.id.toggle_protection);
    toggle_balanced = (CheckBox) findViewById(R.id.toggle_balanced);
    txt_space = (TextView) findViewById(R.id.txt_space);
    txt_protection = (TextView) findViewById(R.id.txt_protection);
    txt_balanced = (TextView) findViewById(R.id.txt_balanced);    
  }
  
  private void setViews()
  {
    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
    server_name.setTypeface(typeface);
    warning.setTypeface(typeface);
    
    // The server name comes from a static field on InitialStart, so that screen must have set it
    // before this one opens.
    server_name.setText(InitialStart._server_name);
    
    toggle_capacity.setOnClickListener(toggle_click_listener);
    toggle_protection.setOnClickListener(toggle_click_listener);
    toggle_balanced.setOnClickListener(toggle_click_listener);    
    
    // setChecked does not fire the click listener, so level keeps its default, which is already
    // the capacity option.
    toggle_capacity.setChecked(true);
    
    // The launching intent must carry a "type" string extra; "Recommend" picks the one-click
    // layout and any other value picks the custom layout.
    type = getIntent().getExtras().getString("type");    
    if(type.equalsIgnoreCase("Recommend"))
    {
      setTitle(R.string.INITIAL_ONE_CLICK_SETUP);
      
      layout_start.setVisibility(View.VISIBLE);
      layout_next.setVisibility(View.GONE);    	
      
      // Receivers are registered only in the one-click path; the custom path leaves mReceiver and
      // mRefDiskReceiver null.
      setReceiver();
    }
    else
    {
      setTitle(R.string.INITIAL_CUSTOM_SETUP); 
      
      layout_start.setVisibility(View.GONE);
      layout_next.setVisibility(View.VISIBLE);   
    }     
    
    // Disable the options that need more disks than are installed
    if(Integer.parseInt(InitialConfig.disk_count) <= 1) 
    {
      // With one disk only capacity can be chosen; with two disks protection is disabled but
      // balanced stays available, and setRaidLevel maps it to raid1.
      toggle_protection.setEnabled(false);
      toggle_balanced.setEnabled(false);
      
      txt_protection.setTextColor(getResources().getColor(R.color.chart_legend));
      txt_balanced.setTextColor(getResources().getColor(R.color.chart_legend));
    }
    else if(Integer.parseInt(InitialConfig.disk_count) <= 2)
    {
      toggle_protection.setEnabled(false);
      
      txt_protection.setTextColor(getResources().getColor(R.color.chart_legend));
    }
  }
  
  /**
   * Makes the three checkboxes act as a radio group. Clicking a box that is already checked
   * toggles it off, then setChecked(true) turns it back on, so one option always stays selected.
   */
  View.OnClickListener toggle_click_listener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      switch (v.getId()) {
        case R.id.toggle_capacity:
          toggle_capacity.setChecked(true);
          toggle_protection.setChecked(false);
          toggle_balanced.setChecked(false);
          
          level = _TYPE_CAPACITY;
        break;
        
        case R.id.toggle_protection:
          toggle_capacity.setChecked(false);
          toggle_protection.setChecked(true);
          toggle_balanced.setChecked(false);
          
          level = _TYPE_PROTECTION;
        break;
        
        case R.id.toggle_balanced:
          toggle_capacity.setChecked(false);
          toggle_protection.setChecked(false);
          toggle_balanced.setChecked(true);
          
          level = _TYPE_BALANCED;
        break;
      }
    }
  };  
  
  /**
   * Shared by the Up button and the back key, so both leave with the same slide-right animation.
   */
  private void goBack()
  {
    this.finish();
    overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);    
  }

  @Override
  public void onBackPressed()
  {
    goBack();
  }   
  
  private void setActionListener() 
  {
    confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // Pressing the keyboard's Go action on the confirm field runs the same check as the
        // buttons. Returning false lets the editor carry on with its default handling.
        if(actionId == EditorInfo.IME_ACTION_GO)
        {
          if(type.equalsIgnoreCase("Recommend"))
          {
            goInitial(null); 
          }
          else
          {
            goNext(null);
          }
        }
        return false;
      }
    });    
  }
  
  @Override
  protected void onDestroy()
  {   
    super.onDestroy();  
    
    try
    {
      // Only mReceiver is tested because setReceiver registers both receivers together, and in
      // custom mode neither exists.
      if(mReceiver != null)
      {
        unregisterReceiver(mReceiver);
        unregisterReceiver(mRefDiskReceiver);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }         
  }   
  
  private void setReceiver()
  {
    IntentFilter filter = new IntentFilter("dialog_action");
    mReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {  
        // Both receivers read the "action" extra, so every broadcast they get must include it.
        if(intent.getStringExtra("action").equalsIgnoreCase("start_initial"))
        {
          loading = ProgressDialog.show(InitialSetupBasic.this, "", getString(R.string.LOADING));
          cgi_ctrl.setLoadingDialog(loading);
          cgi_ctrl.goGetInitialDiskList("http://" + InitialConfig.ip + ":" + InitialConfig.port, true);
        }          
      }
    };
    registerAppReceiver(mReceiver, filter);

    IntentFilter ref_disk_filter = new IntentFilter("get_disks");
    mRefDiskReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        if(intent.getStringExtra("action").equalsIgnoreCase("refresh_disks"))
        {
          if(loading != null && loading.isShowing())
          {
            loading.dismiss();
          }
          
          // The RAID level is written to InitialConfig before Initializing starts, so that screen
          // sees the user's choice.
          setRaidLevel();
          tools.setDefaultInitialDateTime();
          
          Intent _intent = new Intent();
          _intent.setClass(InitialSetupBasic.this, Initializing.class);
          startActivity(_intent);          
        }          
      }
    };
    registerAppReceiver(mRefDiskReceiver, ref_disk_filter);    
  }  
  
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // On API 33 and later the receiver is marked not exported. On older versions, only senders
    // holding the Tools.LOCAL_BROADCAST permission can reach it.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      registerReceiver(receiver, filter, Tools.LOCAL_BROADCAST, null);
    }
  }
  
  /**
   * Maps the option and the disk count to a raidTerm index. Capacity gives single for "1" and
   * raid0 otherwise. Protection gives raid1 for "2", raid5 for "3", raid10 for "4" and raid6 for
   * any other count. Balanced gives raid1 for "2" and raid5 otherwise. Disk counts are compared as
   * strings.
   */
  private void setRaidLevel()
  {
    int _level = _SINGLE;
    
    // Pick the RAID level from the chosen option and the disk count
    if(level == _TYPE_CAPACITY)
    {
      if(InitialConfig.disk_count.equalsIgnoreCase("1"))
      {
        _level = _SINGLE;
      }
      else
      {
        _level = _RAID0;
      }
    }
    else if(level == _TYPE_PROTECTION)
    {
      if(InitialConfig.disk_count.equalsIgnoreCase("2"))
      {
        _level = _RAID1;
      }
      else if(InitialConfig.disk_count.equalsIgnoreCase("3"))
      {
        _level = _RAID5;
      }
      else if(InitialConfig.disk_count.equalsIgnoreCase("4"))
      {
        _level = _RAID10;
      }
      else
      {
        _level = _RAID6;
      }
    }
    else if(level == _TYPE_BALANCED)
    {
      if(InitialConfig.disk_count.equalsIgnoreCase("2"))
      {
        _level = _RAID1;
      }
      else
      {
        _level = _RAID5;
      }
    }
    
    // For example, protection with disk_count "4" gives index 6, so "raid10" is stored.
    InitialConfig.setLevel(raidTerm[_level]);
  }  
  
  /**
   * goInitial and goNext run the same check; they take a View so they can serve as click handlers,
   * and the editor listener passes null.
   */
  public void goInitial(View v)
  {
    check_password_consistency();    
  }  
  
  public void goNext(View v)
  {
    check_password_consistency();
  }
  
  private void check_password_consistency()
  {
    // The empty check comes first, so a blank password gets its own message before the two fields
    // are compared.
    if(password.getText().toString().equalsIgnoreCase(""))
    {
      dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.PWD_EMPTY), null);
    }
    else if(password.getText().toString().equals(confirm_password.getText().toString()))
    {
      // The password is saved before the rule check, so a rejected value stays in InitialConfig
      // until a later attempt replaces it.
      InitialConfig.setPassword(password.getText().toString());
      
      // Compares the device version against a fixed threshold, and the result selects which
      // password rules isPasswordValid applies for the admin account.
      boolean isAfterADM_3_0_0 = LoginTool.isValidAdmVersion("3.0.0.R6B1", InitialConfig.version);
      
      if(tools.isPasswordValid(password.getText().toString(), isAfterADM_3_0_0, "admin"))
      {
        // In one-click mode the confirm dialog is tagged "start_initial", the action that
        // mReceiver in setReceiver reacts to; custom mode goes straight to InitialSetupTime.
        if(type.equalsIgnoreCase("Recommend"))
        {
          dialogManager.showConfirmDialog(getString(R.string.INITIAL_CONFIRM_SETUP), "start_initial");
        }
        else
        {
          Intent intent = new Intent();
          intent.setClass(this, InitialSetupTime.class);
          startActivity(intent);  
          overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);            
        }
      }
      else
      {
        dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_PW_INVALID_ERROR), null);
      }
    }
    else
    {
      dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIAL_PASSWORD_INCONSISTENCY), null);
    }    
  }
}
