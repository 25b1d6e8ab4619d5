/*
 * Runs a setup screen where the user picks the device clock source, a time zone, date and time
 * display formats, and NTP server and frequency settings, and writes each choice into
 * InitialConfig as it changes. Three checkboxes act as one exclusive choice that shows either the
 * manual date/time panel or the NTP panel. Manual date and time live in the my* fields, which the
 * picker dialogs fill and initialDateTime renders in the chosen formats. goNext packs the final
 * date and time into a timestamp string whose layout depends on InitialConfig.version, then opens
 * InitialSetupNetwork.
 */
package as.arc.aicontrol.initial;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import as.arc.aicontrol.BaseActivity;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class InitialSetupTime extends BaseActivity {
	
    Spinner spinner_timezone;
    Spinner spinner_format_date,spinner_format_time;
    Spinner spinner_ntp_type,spinner_ntp_frquence;
    LinearLayout layout_manual,layout_ntp;
    TextView setup_date,setup_time;
    CheckBox checkbox_sync_device,checkbox_manual,checkbox_sync_ntp;
    
    /**
     * Captured once in init and never refreshed, so manual defaults show the time the screen was
     * created, not the current time.
     */
    Calendar calendar;
    /**
     * These stay true until the user confirms a date (or time) dialog; while true, initialDateTime
     * reloads that part from calendar instead of keeping the picked values.
     */
    boolean initialDate = true;
    boolean initialTime = true;
    /**
     * Month is zero-based, as Calendar and DatePickerDialog use it; hour is 0 to 23.
     */
    private int myYear, myMonth, myDay, myHour, myMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_setup_time);
		
		setTitle(R.string.INITIAL_CUSTOM_SETUP);   
		
        // Order matters: init must create calendar before any listener can call initialDateTime,
        // and findViews must run before setViews and setSpinnerAdapters touch the views.
        init();
        findViews();
        setViews();
        setSpinnerAdapters();

    }    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_null, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	goBack();
	        break;
	    }
		
		return super.onOptionsItemSelected(item);
	}     
	   
	private void init() {
		calendar = Calendar.getInstance();
		// Matches the sync-device box that setViews checks by default, so NTP is off unless the
		// user picks the NTP box.
		InitialConfig.setIsNtpOn("No");
	}
	
    private void findViews(){
    	
    	layout_manual = (LinearLayout) findViewById(R.id.layout_manual);
    	layout_ntp = (LinearLayout) findViewById(R.id.layout_ntp);
    	
    	spinner_timezone = (Spinner) findViewById(R.id.spinner_timezone);
    	spinner_format_date = (Spinner) findViewById(R.id.spinner_format_date);
    	spinner_format_time = (Spinner) findViewById(R.id.spinner_format_time);
    	spinner_ntp_type = (Spinner) findViewById(R.id.spinner_ntp_type);
    	spinner_ntp_frquence = (Spinner) findViewById(R.id.spinner_ntp_frequence);
    	
    	checkbox_sync_device = (CheckBox) findViewById(R.id.checkbox_sync_device);
    	checkbox_manual = (CheckBox) findViewById(R.id.checkbox_manual);
    	checkbox_sync_ntp = (CheckBox) findViewById(R.id.checkbox_sync_ntp);
    	
    	setup_date = (TextView) findViewById(R.id.setup_date);
    	setup_time = (TextView) findViewById(R.id.setup_time);
    	
    }

    /**
     * Set on both format spinners in setViews, but setSpinnerAdapters runs afterwards and replaces
     * it with its own listeners on those same spinners.
     */
    OnItemSelectedListener spinner_click_listener = new OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			if(checkbox_manual.isChecked()){
				initialDateTime(initialDate,initialTime);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
	    	
	    }
    	
    }; 	    
    
    /**
     * Each branch sets all three boxes explicitly, so a click on an already-checked box (which
     * CheckBox would uncheck) leaves it checked, keeping exactly one box selected.
     */
    View.OnClickListener toggle_click_listener = new View.OnClickListener() {   
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.checkbox_sync_device:
				checkbox_sync_device.setChecked(true);
				checkbox_manual.setChecked(false);
				checkbox_sync_ntp.setChecked(false);
				layout_manual.setVisibility(LinearLayout.GONE);
				layout_ntp.setVisibility(LinearLayout.GONE);
				InitialConfig.setIsNtpOn("No");
				break;
			case R.id.checkbox_manual:
				// Fills setup_date and setup_time before the manual panel becomes visible, so it
				// never shows stale or empty text.
				initialDateTime(initialDate,initialTime);
				checkbox_sync_device.setChecked(false);
				checkbox_manual.setChecked(true);
				checkbox_sync_ntp.setChecked(false);
				layout_manual.setVisibility(LinearLayout.VISIBLE);
				layout_ntp.setVisibility(LinearLayout.GONE);
				InitialConfig.setIsNtpOn("No");
				break;
			case R.id.checkbox_sync_ntp:
				checkbox_sync_device.setChecked(false);
				checkbox_manual.setChecked(false);
				checkbox_sync_ntp.setChecked(true);
				layout_manual.setVisibility(LinearLayout.GONE);
				layout_ntp.setVisibility(LinearLayout.VISIBLE);
				InitialConfig.setIsNtpOn("Yes");
				break;
			}
			
			}
		};
		
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			
			// Clearing the flag before rendering makes later format changes keep the picked date
			// instead of reloading it from calendar.
			initialDate = false;
			myYear = year;
			myMonth = monthOfYear;
			myDay = dayOfMonth;
			initialDateTime(initialDate,initialTime);
			
		}
    	
    };  
    
    private TimePickerDialog.OnTimeSetListener myTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			initialTime = false;
			myHour = hourOfDay;
			myMinute = minute;
			initialDateTime(initialDate,initialTime);
			
		}
    	
    };      
	
	@Override
	public void onBackPressed() {
		goBack();
	}		
	
	/**
	 * Called from both the Back key and the action-bar home item so both close the screen with the
	 * same slide animation.
	 */
	private void goBack(){
        finish();
        overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);		
	}
    
    private void setViews(){

    	// Only the checked state is set here; the panels keep whatever visibility the layout gives
    	// them until a box is clicked.
    	checkbox_sync_device.setChecked(true);
    	checkbox_sync_device.setOnClickListener(toggle_click_listener);
    	checkbox_manual.setOnClickListener(toggle_click_listener);
    	checkbox_sync_ntp.setOnClickListener(toggle_click_listener);
    	
        spinner_format_date.setOnItemSelectedListener(spinner_click_listener);
        spinner_format_time.setOnItemSelectedListener(spinner_click_listener);
        
    }
    
    /**
     * Each adapter method also selects its default item and writes the matching InitialConfig
     * value, so defaults are stored even if the user never touches a spinner.
     */
    private void setSpinnerAdapters(){
    	setTimeZoneAdapter();
    	setFormatDateAdapter();
    	setFormatTimeAdapter();
    	setNTPAdapter();
    	setFrquenceAdapter();
    }
    
	/**
	 * Rebuilds the shared static list on every call. The loop length comes from array_local_id,
	 * and array_locale_id, array_locale_id_s and array_timezone are read at the same index, so all
	 * of them must be at least that long and kept in the same order.
	 */
	public static void setupTZList() {
		Item_TimeZone.list_tz = new ArrayList<Item_TimeZone>();
		for (int i = 0; i < Item_TimeZone.array_local_id.length; i++) {
			Item_TimeZone item = new Item_TimeZone();
			item.setLocaleID(Item_TimeZone.array_locale_id[i]);
			item.setLocaleIDName(Item_TimeZone.array_locale_id_s[i]);
			item.setTimezone(Item_TimeZone.array_timezone[i]);
			Item_TimeZone.list_tz.add(item);
		}
	}
    
    /**
     * Spinner rows are added in list_tz order, so a spinner position is also an index into
     * list_tz, which the selection listener relies on.
     */
    private void setTimeZoneAdapter(){

		setupTZList();

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);
		for (int i = 0; i < Item_TimeZone.list_tz.size(); i++) {
			Item_TimeZone item = Item_TimeZone.list_tz.get(i);
			adapter.add(Item_TimeZone.getGMTStatus(item.getTimezone(),item.getLocaleIDName()));
		}
			
		spinner_timezone.setAdapter(adapter);
		spinner_timezone
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						InitialConfig.setTimeZone(Item_TimeZone.list_tz.get(position)
								.getLocaleID());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// Integer division truncates toward zero and the offset includes daylight saving. For
		// example +5:30 (19 800 000 ms) gives 5, and -3:30 gives -3.
		int tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
		
		String tzID = TimeZone.getDefault().getID();
		// Keeps the part after the last slash, for example "Asia/Shanghai" becomes "Shanghai"; an
		// ID with no slash gives index -1 + 1 = 0 and stays whole.
		tzID = tzID.substring(tzID.lastIndexOf("/") + 1);
		
		// Set only by the +8 branch when an entry matches the offset but not tzID; it triggers the
		// locale fallback after the loop.
		boolean checkTzLanuage = false;

		
		for (int i = 0; i < Item_TimeZone.list_tz.size(); i++) {
			Item_TimeZone item = Item_TimeZone.list_tz.get(i);

			// When the offset is +8, entries are checked until one whose locale name contains tzID
			// is selected, which clears the flag. If none matches, a +8 entry lacking tzID has set
			// the flag, and the locale fallback below chooses the entry.
			if (tzOffset > 0) {
				// A positive offset picks the first entry whose text has a plus sign and contains
				// the offset digits; except at +8, the first such entry wins.
				if (item.getTimezone().contains(String.valueOf(tzOffset))
						&& item.getTimezone().contains("+")) {
					if (tzOffset == 8) {
						if (item.getLocaleIDName().contains(tzID)) {
							spinner_timezone.setSelection(i);
							InitialConfig.setTimeZone(item.getLocaleID());
							checkTzLanuage = false;
							break;
						} else
							checkTzLanuage = true;
					} else {
						spinner_timezone.setSelection(i);
						InitialConfig.setTimeZone(item.getLocaleID());
						break;
					}
				}
			} else if (tzOffset < 0) {
				// With Locale.US and width 3, -5 formats as "-05", so the pattern matched is
				// "-05:00".
				if (item.getTimezone().contains(String.format(Locale.US, "%03d:00", tzOffset))
						&& item.getTimezone().contains("-")) {
					spinner_timezone.setSelection(i);
					InitialConfig.setTimeZone(item.getLocaleID());
					break;
				}
			} else{
				if (item.getTimezone().equalsIgnoreCase("")) {
					spinner_timezone.setSelection(i);
					InitialConfig.setTimeZone(item.getLocaleID());
					break;
				}
			}
		}

		// several +8 zones share the offset; choose one by locale
		if (checkTzLanuage) {
			// Locale.toString gives forms such as "zh_CN" or "zh_CN_#Hans"; after lowercasing,
			// both start with "zh_cn". Positions 74 and 73 are fixed list indices, so they only
			// hold while list_tz keeps its current order and length.
			if (Locale.getDefault().toString().toLowerCase().startsWith("zh_cn")) {
				spinner_timezone.setSelection(74);
				InitialConfig.setTimeZone(Item_TimeZone.list_tz.get(74).getLocaleID());
			} else {
				spinner_timezone.setSelection(73);
				InitialConfig.setTimeZone(Item_TimeZone.list_tz.get(73).getLocaleID());
			}
		}
    	
    }
    
	/**
	 * Repeats the selection rules of setTimeZoneAdapter but only stores the result in
	 * InitialConfig, without touching any spinner, so it can run without this screen's views. Any
	 * change to one copy of the matching rules must be made in both.
	 */
	public static void setTimeZone() {

		
		setupTZList();

		int tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;

		String tzID = TimeZone.getDefault().getID();
		tzID = tzID.substring(tzID.lastIndexOf("/") + 1);
		
		boolean checkTzLanuage = false;

		for (int i = 0; i < Item_TimeZone.list_tz.size(); i++) {
			Item_TimeZone item = Item_TimeZone.list_tz.get(i);

			if (tzOffset > 0) {
				if (item.getTimezone().contains(String.valueOf(tzOffset))
						&& item.getTimezone().contains("+")) {
					if (tzOffset == 8) {
						if (item.getLocaleIDName().contains(tzID)) {
							InitialConfig.setTimeZone(item.getLocaleID());
							checkTzLanuage = false;
							break;
						} else
							checkTzLanuage = true;
					} else {
						InitialConfig.setTimeZone(item.getLocaleID());
						break;
					}
				}
			} else if (tzOffset < 0) {
				if (item.getTimezone().contains(String.format(Locale.US, "%03d:00", tzOffset))
						&& item.getTimezone().contains("-")) {
					InitialConfig.setTimeZone(item.getLocaleID());
					break;
				}
			} else{
				if (item.getTimezone().equalsIgnoreCase("")) {
					InitialConfig.setTimeZone(item.getLocaleID());
					break;
				}
			}
		}

		// several +8 zones share the offset; choose one by locale
		if (checkTzLanuage) {
			if (Locale.getDefault().toString().toLowerCase().startsWith("zh_cn")) {
				InitialConfig.setTimeZone(Item_TimeZone.list_tz.get(74).getLocaleID());
			} else {
				InitialConfig.setTimeZone(Item_TimeZone.list_tz.get(73).getLocaleID());
			}
		}

	}
    
	private void setFormatTimeAdapter(){
		
		// The order fixes the stored value: position 0 is 12-hour and 1 is 24-hour, which
		// initialDateTime and goManualTime rely on.
		String[] time_format = {getString(R.string.INITIAL_TIME_FORMAT_12),getString(R.string.INITIAL_TIME_FORMAT_24)};
	    
	    int no = time_format.length;
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
	    adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);  
	    for (int i = 0; i < no; i++) {	    	
		    adapter.add(time_format[i]);
	    } 
	    
	    spinner_format_time.setAdapter(adapter);
	    spinner_format_time.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores the spinner position as a string, so "0" means 12-hour and "1" means
				// 24-hour.
				InitialConfig.setTimeformat(String.valueOf(position));
				initialDateTime(initialDate,initialTime);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		    				
			}
	    	
	    });
	    
	    // The loop looks up the 12-hour entry by text, which selects position 0 and stores "0".
	    for (int i = 0; i < no; i++) {
	    	if(time_format[i].equals(getString(R.string.INITIAL_TIME_FORMAT_12))){
	    		spinner_format_time.setSelection(i);
	    	    InitialConfig.setTimeformat(String.valueOf(i));
	    	}
	    }
	    
	}
	
	private void setFormatDateAdapter(){
		
		// The index of each pattern must match the case numbers in initialDateTime; reordering
		// this array changes which layout each stored dateformat value means.
		final String array[] = new String[] {"YYYY/MM/DD","YYYY-MM-DD","YYYY.MM.DD","MM/DD/YYYY","MM-DD-YYYY","MM.DD.YYYY","DD/MM/YYYY","DD-MM-YYYY","DD.MM.YYYY"};
	    
	    int no = array.length;
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
	    adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);  
	    
	    for (int i = 0; i < no; i++) {	    	
		    adapter.add(array[i]);
	    }
	    
	    spinner_format_date.setAdapter(adapter);
	    spinner_format_date.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores the position 0 to 8, not the pattern text.
				InitialConfig.setDateformat(String.valueOf(position));
				initialDateTime(initialDate,initialTime);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		    				
			}
	    	
	    });
	    
	    for (int i = 0; i < no; i++) {
	    	if(array[i].equals("YYYY/MM/DD")){
	    		spinner_format_date.setSelection(i);
	    	    InitialConfig.setDateformat(String.valueOf(i));
	    	}
	    }
	    
	}	
	
	private void setFrquenceAdapter(){
		
		String[] frquence = {getString(R.string.INITIAL_FRQUENCE_DAILY),getString(R.string.INITIAL_FRQUENCE_WEEKLY),getString(R.string.INITIAL_FRQUENCE_MONTHLY)};
	    
	    int no = frquence.length;
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
	    adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);  
	    for (int i = 0; i < no; i++) {	    	
		    adapter.add(frquence[i]);
	    } 
	    
	    spinner_ntp_frquence.setAdapter(adapter);
	    spinner_ntp_frquence.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores position "0", "1" or "2" for daily, weekly or monthly.
				InitialConfig.setNtpSync(String.valueOf(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		    				
			}
	    	
	    });
	    
	    for (int i = 0; i < no; i++) {
	    	if(frquence[i].equals(getString(R.string.INITIAL_FRQUENCE_DAILY))){
	    		spinner_ntp_frquence.setSelection(i);
	    	    InitialConfig.setNtpSync(String.valueOf(i));
	    	}
	    }
	    
	}
	
	private void setNTPAdapter(){
		
		// Each entry is a server name, then " -- ", then a region label; only the text before "
		// --" is stored.
		String[] ntp_servers = {"pool.ntp.org -- Worldwide",//0
				    			"asia.pool.ntp.org -- Asia", //1
				    			"europe.pool.ntp.org -- Europe", //2
				    			"north-america.pool.ntp.org -- North America", //3
				    			"oceania.pool.ntp.org -- Oceania", //4
				    			"south-america.pool.ntp.org -- South America" //5
		}; 
	    
	    int no = ntp_servers.length;
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
	    adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);  
	    for (int i = 0; i < no; i++) {	    	
		    adapter.add(ntp_servers[i]);
	    } 
	    
	    spinner_ntp_type.setAdapter(adapter);
	    spinner_ntp_type.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Cuts the selected text at the first " --", so an entry without that separator
				// would make indexOf return -1 and substring throw.
				InitialConfig.setNtps(spinner_ntp_type.getSelectedItem().toString().substring(0, spinner_ntp_type.getSelectedItem().toString().indexOf(" --")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		    				
			}
	    	
	    });
	    
	    for (int i = 0; i < no; i++) {
	    	if(ntp_servers[i].equals("pool.ntp.org -- Worldwide")){
	    		spinner_ntp_type.setSelection(i);
	    	    InitialConfig.setNtps(spinner_ntp_type.getSelectedItem().toString().substring(0, spinner_ntp_type.getSelectedItem().toString().indexOf(" --")));
	    	}
	    }
	    
	}	
	
    /**
     * The parameters shadow the fields of the same name; callers pass the fields, so the values
     * are the same. Month and day are zero-padded first: myMonth 2 becomes "03" and myDay 5
     * becomes "05".
     */
    private void initialDateTime(final boolean initialDate,final boolean initialTime){

        if(initialDate){
            myYear = calendar.get(Calendar.YEAR);
            myMonth = calendar.get(Calendar.MONTH);
            myDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        if(initialTime){
            myHour = calendar.get(Calendar.HOUR_OF_DAY);
            myMinute = calendar.get(Calendar.MINUTE);
        }
        
        // The test is on the zero-based month, so myMonth below 9 means a shown month of 1 to 9,
        // which needs the leading zero.
        String month = myMonth<9 ? "0"+(myMonth+1) : ""+(myMonth+1);
        String day = myDay<10 ? "0"+myDay : ""+myDay;
        
    	// If no date format is selected, the position is -1 and no case matches, so setup_date
    	// keeps its old text.
    	switch(spinner_format_date.getSelectedItemPosition()){
    	case 0:
    		setup_date.setText(myYear+"/"+month+"/"+day);
    		break;
    	case 1:
    		setup_date.setText(myYear+"-"+month+"-"+day);
    		break;
    	case 2:
    		setup_date.setText(myYear+"."+month+"."+day);
    		break;
    	case 3:
    		setup_date.setText(month+"/"+day+"/"+myYear);
    		break;
    	case 4:
    		setup_date.setText(month+"-"+day+"-"+myYear);
    		break;
    	case 5:
    		setup_date.setText(month+"."+day+"."+myYear);
    		break;
    	case 6:
    		setup_date.setText(day+"/"+month+"/"+myYear);
    		break;
    	case 7:
    		setup_date.setText(day+"-"+month+"-"+myYear);
    		break;
    	case 8:
    		setup_date.setText(day+"."+month+"."+myYear);
    		break;
    	}
    	
    	switch(spinner_format_time.getSelectedItemPosition()){
    	case 0:
    		String hour12 = myHour < 10 ? "0" + myHour : myHour%12 < 10 ? "0" + myHour%12 : ""+myHour%12;
    		String minute12 = myMinute < 10 ? "0" + myMinute : ""+myMinute;
    		// The AM/PM label comes before the time, and hour 12 is written as "12" because 12 %
    		// 12 would give 0.
    		setup_time.setText((myHour > 11 ? this.getString(R.string.INITIAL_DATE_FORMAT_PM) : this.getString(R.string.INITIAL_DATE_FORMAT_AM))
       				 +" "+(myHour == 12 ? "12" : hour12)
       				 +":"+minute12);
    		break;
    	case 1:
    		// In 24-hour mode only a leading zero is added, for example 9:05 becomes "09:05".
    		String hour = myHour < 10 ? "0" + myHour : ""+myHour;
    		String minute = myMinute < 10 ? "0" + myMinute : ""+myMinute;
    	    setup_time.setText(hour+":"+minute);
    	    break;
    	}
    	
    } 
    
    public void goManualDate(View v){
  	
    	// The dialog opens on the current my* values, so it shows the last picked date or the
    	// creation-time default; the month stays zero-based, as DatePickerDialog expects.
    	new DatePickerDialog(InitialSetupTime.this, 
    			myDateSetListener,
    			myYear, myMonth, myDay).show();
    	
	}
   
    
    public void goManualTime(View v){

    	// Position 1 is the 24-hour entry, so the dialog's 24-hour view follows the chosen time
    	// format.
    	new TimePickerDialog(InitialSetupTime.this, 
    			myTimeSetListener, 
    			myHour, myMinute, spinner_format_time.getSelectedItemPosition()==1).show();
    	
	}    
    
	public void goNext(View v){

		// With sync-device checked, the current time is read now. For manual or NTP mode the my*
		// fields are used, which hold either the picked values or the creation-time calendar
		// values loaded by initialDateTime.
		Calendar now = checkbox_sync_device.isChecked() ? Calendar.getInstance() : null;
		int year = now != null ? now.get(Calendar.YEAR) : myYear;
		int month = now != null ? now.get(Calendar.MONTH) : myMonth;
		int day = now != null ? now.get(Calendar.DAY_OF_MONTH) : myDay;
		int hour = now != null ? now.get(Calendar.HOUR_OF_DAY) : myHour;
		int minute = now != null ? now.get(Calendar.MINUTE) : myMinute;

		// newer firmware expects MMDDhhmmYYYY.00, older YYYYMMDDhhmm.00
		if(LoginTool.isValidAdmVersion("3.1.0.RFF0", InitialConfig.version)){
			
			// For example, month 2, day 5, hour 14 and minute 7 give "03051407", then the
			// four-digit year, then ".00". The hour is always sent in 24-hour form, whatever
			// display format is chosen.
			InitialConfig.setTime((month<9 ? "0"+(month+1) : ""+(month+1)) +
					  			  (day<10 ? "0"+day : ""+day)+
					  			  (hour<10 ? "0"+hour : ""+hour)+
					  			  (minute<10 ? "0"+minute : ""+minute)+
					  			  year+".00");
			
		}
		else{
			// With the same example as above, this form gives the four-digit year followed by
			// "03051407.00".
			InitialConfig.setTime(year+
								  (month<9 ? "0"+(month+1) : ""+(month+1)) +
								  (day<10 ? "0"+day : ""+day)+
								  (hour<10 ? "0"+hour : ""+hour)+
								  (minute<10 ? "0"+minute : ""+minute)+".00");
		}
	
				
		// The transition runs after startActivity, and this screen is not finished, so Back from
		// the network screen returns here.
		Intent intent = new Intent();
		intent.setClass(this, InitialSetupNetwork.class);       
    	startActivity(intent);
    	overridePendingTransition(R.anim.activity_shift_left_hide,R.anim.activity_shift_left);
    	
	}	
	
}
