package helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.util.HashMap;
import java.util.Map;

public class Helper_CGI extends BaseActivity {
    /**
     * getClass() is evaluated on the running object, so when this activity is subclassed TAG holds
     * the subclass name; the inner tasks log under this outer TAG, not under their own class
     * names.
     */
    private final String TAG = getClass().getName();
    /**
     * Application object cast to Global by initialConstructor; several tasks read the current
     * selections from it (user item, group item, temporary privilege user and app) at the moment
     * doInBackground runs, not when the task is built.
     */
    protected Global  global;
    /**
     * Source of sendPostDataToInternet; it stays null until initialConstructor has run, and a post
     * attempted before that fails inside the try in cgi_return_result and comes back with getOk
     * false.
     */
    protected Tools tools;
	
    /**
     * Static check used by getVolumeList to decide whether to add mb_unit; it passes the fixed
     * version string and the current WebServer.version to LoginTool.isValidAdmVersion, so its
     * answer can change only when WebServer.version does.
     */
    public static boolean isQuotaUnitEnabled()
    {
        return LoginTool.isValidAdmVersion("3.0.0.B6D1", WebServer.version);
    }
    
    /**
     * Context most recently handed to initialConstructor. Every task constructor replaces it, and
     * the tasks pass this field into cgi_return_result when they run, so the Context used is that
     * of the last task constructed, not necessarily the one given to the running task.
     */
    Context context;

	/** 無帶入的 */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk)
    {
    	// Uses a timeout of 10000 for every four-argument caller; getWan is the one task that
    	// calls the five-argument form and passes its own 60000, six times this value.
    	return cgi_return_result(context, uriAPI, valueMap, getOk, 10000);
    }
    
    /**
     * Posts valueMap to uriAPI through tools and sorts the reply into four cases: a non-null reply
     * other than "network-error" gives getOk true; a null reply gives a null result with getOk
     * false; "network-error" in any letter case is replaced by the NETWORK_ERROR string resource
     * with getOk false; a thrown exception gives its message with getOk false. The getOk argument
     * is never read, so the flag in the map comes only from these cases.
     */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk, int timeout)
    {
		// A new map per call keeps the results of tasks running at the same time apart; the map is
		// handed back to the caller, who owns it from then on.
		Map<String, Object> map = new HashMap<String, Object>();
		// The empty start value is always overwritten by the post result or by the exception
		// message, so a null reply reaches the map as null rather than as "".
		String result = "";
		boolean resultBoolean = false;
		try{
			// The Context and timeout parameters are passed on unchanged; the call sits inside the
			// try so that a failing post, including one made while tools is still null, becomes a
			// failed result instead of an exception in the task.
			result = tools.sendPostDataToInternet(context, uriAPI, valueMap, timeout);
			if (result != null)
			{	//在這邊進行網路監控
				// The reply text is compared as a whole and ignoring case, so "Network-Error"
				// matches too; any other text, even one that merely contains the phrase, counts as
				// a reply.
				if(result.equalsIgnoreCase("network-error")){
					// The resources of the Context argument are read only on this branch, and the
					// localized message takes the place of the reply so a caller can show result
					// as it stands.
					String noInternet = context.getResources().getString(R.string.NETWORK_ERROR);
					return buildResultMap( map, noInternet, resultBoolean);
				}
				else{
					// Any other non-null text, including an empty string, counts as success here;
					// getOk therefore means the post returned text, not that the server accepted
					// the action, which callers must read from the text itself.
					resultBoolean = true;
				}
			}
		}
        catch(Exception e){
        	// Only the message is logged under TAG, followed by the full stack trace; the message
        	// can itself be null, and then result in the map is null too.
        	Log.e(TAG, "Exception:" + e.getMessage());
        	resultBoolean = false;
        	result = e.getMessage();
        	e.printStackTrace();
        }
		
		// Reached for a normal reply, for a null reply (flag still false) and after an exception;
		// only the network-error branch returns earlier.
		return buildResultMap( map, result, resultBoolean);
    }
    
    /**
     * Writes the text under "result" and the flag, boxed to Boolean, under "getOk" into the given
     * map and returns that same map; the tasks compare the flag with Boolean.TRUE.equals, so a
     * missing or non-Boolean entry reads as false.
     */
    protected Map<String, Object> buildResultMap( Map<String, Object> map, String result, boolean getOk)
    {
		map.put("result", result);
		map.put("getOk", getOk);
		return map;
    }
    
    
    /**
     * Must run before any post, since it supplies the tools and global that the tasks use; every
     * task constructor calls it on the enclosing activity, so the fields it sets are shared by all
     * tasks of that activity.
     */
    public void initialConstructor(Context ct){

        context = ct;

        // The application context is cast to Global, so this throws ClassCastException if the
        // application object is of another type.
        global = (Global) context.getApplicationContext();
        // The Tools instance is taken from Global rather than created here, so all tasks post
        // through the same object held by the application.
        tools = global.getTools();
    }

    /**
     * Posts a map supplied by the caller to pushbkup.cgi; no act or sid is added here, so setMap
     * must be given a complete map before execute, and the execute arguments are ignored.
     */
    public class getShareTreeList extends AsyncTask<String, Integer, String> {
        /**
         * Null until setMap is called; it is passed to cgi_return_result as it stands.
         */
        protected Map<String, String> valueMap;
        /**
         * False until doInBackground finishes, then the outcome of the last run; callers read it
         * after the background work returns.
         */
        protected boolean getOk = false;

        public getShareTreeList(Context ct){

            initialConstructor(ct);
        }

        /**
         * Keeps a reference to the caller's map rather than a copy, so the entries present when
         * doInBackground runs are what gets posted.
         */
        public void setMap(Map<String, String> map){

            valueMap = map;
        }

        @Override
        protected String doInBackground(String... param) {

            // The request goes to the same pushbkup.cgi endpoint as the backup control tasks
            // below; the caller's map alone decides which action is asked for.
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            // The getOk field is passed but not read by cgi_return_result; the outcome is read
            // back from the returned map below.
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            // String.valueOf turns a missing result into the text "null", which the folder picker
            // reads as a timeout; the other tasks return null then. The real outcome is taken from
            // the "getOk" entry and kept in getOk.
            String result_string = String.valueOf(result.get("result"));

            // Boolean.TRUE.equals treats a missing or null flag as failure without risking a
            // NullPointerException from unboxing.
            if(!Boolean.TRUE.equals(result.get("getOk"))) {

                getOk = false;
            } else {

                getOk = true;
            }

            // On failure the returned text is the network message or an exception message, not a
            // server reply, so callers should test getOk before parsing it.
            return result_string;
        }
    }

    /**
     * Same request path as getShareTreeList: the caller's map from setMap is posted to
     * pushbkup.cgi unchanged, with no act or sid added here.
     */
    public class setApplyBackupSetting extends AsyncTask<String, Integer, String> {

        protected Map<String, String> valueMap;
        protected boolean getOk = false;

        public setApplyBackupSetting(Context ct){

            initialConstructor(ct);
        }

        public void setMap(Map<String, String> map){

            valueMap = map;
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            // A plain cast keeps a null reply as null, so on the caller's side a null return means
            // the post gave back nothing or the exception had no message.
            String result_string = (String) result.get("result");

            if(!Boolean.TRUE.equals(result.get("getOk"))) {

                getOk = false;
            } else {

                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Asks pushbkup.cgi for its error log with act get_error_log and the session id; execute takes
     * no arguments that are used.
     */
    public class getLog extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getLog(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            // name() of the Define.actType constant is the text sent, so renaming that enum
            // constant changes what the server receives.
            valueMap.put("act", Define.actType.get_error_log.name());
            // User.sid is read when the task runs in the background, so the session in force at
            // that moment is the one sent, not the one at construction.
            valueMap.put("sid", User.sid);
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    // Stop the backup task.
    public class abortPush extends AsyncTask<String, Integer, String> {

        /**
         * Copy of the "getOk" flag from the last run, false before the first run completes.
         */
        protected boolean getOk = false;
        public abortPush(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            // The process id is required as the first execute argument; with no arguments this
            // throws ArrayIndexOutOfBoundsException outside the try in cgi_return_result, so the
            // task fails instead of returning getOk false.
            String pid = param[0];
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";

            Map<String, String> valueMap = new HashMap<String, String>();
            // Sends stop_push_bk together with the pid from the caller, so the pid must be the one
            // the server reported for the running backup job.
            valueMap.put("act", Define.actType.stop_push_bk.name());
            valueMap.put("sid"  , User.sid);
            valueMap.put("pid"  , pid);

            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);

            String result_string = (String) result.get("result");

            if(!Boolean.TRUE.equals(result.get("getOk"))) {

                getOk = false;
            } else {

                getOk = true;
            }

            return result_string;
        }
    }

    // Get the progress(%) of backup job
    public class getProcessBackup extends AsyncTask<String, Integer, String> {

        /**
         * Stays false until doInBackground sets it from the reply; a task run again overwrites it.
         */
        protected boolean getOk = false;
        public getProcessBackup(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            // The same pid as used for abortPush is expected here; it is sent unchanged as "pid".
            String pid = param[0];

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";

            Map<String, String> valueMap = new HashMap<String, String>();
            // get_push_bk_progress returns the progress text for that pid; parsing the percentage
            // is left to the caller.
            valueMap.put("act"  , Define.actType.get_push_bk_progress.name());
            valueMap.put("sid"  , User.sid );
            valueMap.put("pid"  , pid );

            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Starts the backup on pushbkup.cgi with act start_push_bk and the session id only; no job
     * details travel with this request.
     */
    public class startPush extends AsyncTask<String, Integer, String> {

        protected boolean getOk = false;
        public startPush(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            // No pid is sent here; the follow-up progress and abort tasks need a pid that the
            // caller must obtain from the server's replies.
            valueMap.put("act", Define.actType.start_push_bk.name());
            valueMap.put("sid", User.sid);

            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Reads device information from pushbkup.cgi with act get_device_info and the session id;
     * execute arguments are ignored.
     */
    public class getDevice extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getDevice(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.get_device_info.name());
            valueMap.put("sid", User.sid);
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Reads the push backup settings from pushbkup.cgi with act get_pushbackup_sets; the reply
     * text is returned for the caller to parse.
     */
    public class getPush extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getPush(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            // Only act and sid are sent, so the server decides which set of settings is returned.
            valueMap.put("act", Define.actType.get_pushbackup_sets.name());
            valueMap.put("sid", User.sid);
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Sends act check_pushbk_dir with the session id to pushbkup.cgi and returns the raw reply; no
     * folder name is part of this request.
     */
    public class checkPush extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public checkPush(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.check_pushbk_dir.name());
            valueMap.put("sid", User.sid);
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

    /**
     * Sends act remove_device to pushbkup.cgi; the request carries only act and sid, with no
     * device identifier from the caller.
     */
    public class reJectUSB extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public reJectUSB(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... param) {

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/pushbkup.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.remove_device.name());
            valueMap.put("sid", User.sid);
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            } else {
                getOk = true;
            }

            return result_string;
        }
    }

	/**
	 * Lists quota entries from user.cgi for the name given as the first execute argument, asking
	 * for page 1 from start 0 with limit -1, the same paging triple most list requests here use.
	 */
	public class getVolumeList extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getVolumeList(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getVolumeAsyncTask");
		    
            // The first argument is required; with none the task throws before any request is
            // made.
            String name = check[0];
		    
            // user.cgi also serves the user list, edit and add tasks below; only the act value
            // tells the requests apart.
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list_quota.name());
            // format is sent as the fixed text "0", which this request never varies.
            valueMap.put("format" ,"0");
            valueMap.put("limit" ,"-1");
            valueMap.put("name" ,name);
            valueMap.put("page" ,"1");
            valueMap.put("start" ,"0");
            valueMap.put("sid" , User.sid);
            // On versions where isQuotaUnitEnabled is false the mb_unit key is absent altogether
            // rather than sent as "0".
            if (isQuotaUnitEnabled())
            {
            	valueMap.put("mb_unit" ,"1");
            }

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves a user through user.cgi with act set; it reads six execute arguments in the order
	 * name, description, mail, password, repeated password and group ids, and any fewer throws
	 * before the post.
	 */
	public class setEdituser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setEdituser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setEditAsyncTask");
		    
            // name is sent both as the name and as new_name, so this task cannot rename a user.
            String name = check[0];
            String description = check[1];
            String mail = check[2];
            String pass = check[3];
            String checkpass = check[4];
            String gid = check[5];
		    
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("name" ,name);
            valueMap.put("sid" , User.sid);
            // change_password is sent as "1" on every save, whether or not a password key ends up
            // in the map.
            valueMap.put("change_password" ,"1");
            valueMap.put("description" ,description);
            // disable, enable_expire and expire_date are always sent with the same fixed values,
            // whatever state the account had before.
            valueMap.put("disable" ,"0");
            valueMap.put("email" ,mail);
            valueMap.put("enable_expire" ,"0");
            valueMap.put("expire_date" ,"");
            valueMap.put("new_name" ,name);
            // A password key is added only when both entries match. Example: pass "abc" with
            // checkpass "abd" adds nothing; "abc" with "abc" sends "abc"; "" with "" sends an
            // empty password explicitly.
            if(pass.equals(checkpass)) {
                if(!pass.equals("")) {
                    // A password equal to this fixed literal is treated like a mismatch and no
                    // password key is sent; the comparison is exact and case-sensitive.
                    if(!pass.equals(")(*&^%$#@!~")) {
                        valueMap.put("password" ,pass);
                    }
                }else {
                    // Reached only when both entries are empty, so an empty password is sent as an
                    // explicit empty value rather than left out.
                    valueMap.put("password" ,"");
                }
            }
            // The group ids text is passed through as given; any joining of several ids is done by
            // the caller.
            valueMap.put("gids" ,gid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads share privileges for one user from share.cgi with act privilege and type user; the
	 * first argument is sent as gid and the second as name, so two arguments are required.
	 */
	public class getShareEditUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getShareEditUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getShareAsyncTask");
		    
            String pGid = check[0];
		    String name = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.privilege.name());
		    // domain "0", key "" and the paging values are fixed; only gid and name vary between
		    // calls.
		    valueMap.put("domain", "0");
		    valueMap.put("gid", pGid);
		    valueMap.put("limit", "-1");
		    valueMap.put("key", "");
		    valueMap.put("name", name);
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("type", "user");
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Fetches one user's details from user.cgi with act get; the name comes from
	 * global.getUserItem(), so a user item must be stored in Global before execute.
	 */
	public class getGenUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk =false;

        public getGenUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getGenAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get.name());
		    // getUserItem() is read on the background thread, so a selection changed after execute
		    // but before this line is the one sent.
		    valueMap.put("name", global.getUserItem().getName());
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Asks privilege.cgi for the apps of the fixed user "guest"; nothing from the caller or from
	 * Global changes the request.
	 */
	public class getAppUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk =false;

        public getAppUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getAppAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    // The act is a string literal because names with hyphens cannot be Java enum
		    // constants; the same holds for the other privilege.cgi acts below.
		    valueMap.put("act", "get-apps-by-user");
		    valueMap.put("user", "guest");
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads group share privileges from share.cgi with type group, sorted by NAME ascending; the
	 * second execute argument is sent as name, so at least two arguments are needed.
	 */
	public class getGroupAccessUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;
        protected String gid = "", name = "";

        public getGroupAccessUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getGroupAccessAsyncTask");
		    
            String s = check[0];
		    // This local name hides the task's name field, so the field keeps its initial empty
		    // string.
		    String name = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.privilege.name());
		    valueMap.put("domain", "0");
		    valueMap.put("name", name);
		    valueMap.put("type", "group");
		    // gid and key are sent empty for this group request, while getShareEditUser sends a
		    // caller-given gid for the user form.
		    valueMap.put("gid", "");
		    valueMap.put("key", "");
		    valueMap.put("sort", "NAME");
		    valueMap.put("ascend", "1");
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Asks user.cgi with act check about either a name or a uid; the first argument picks which
	 * and the second is the value, so two arguments are required.
	 */
	public class checkUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;
        protected String type = "";

        public checkUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "checkAsyncTask");

            // Kept in a field so the caller can tell afterwards which kind of check this task
            // made.
            type = check[0];
            String checkValue = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.check.name());
		    // The match is exact and case-sensitive: "name" sends the value as name, and any other
		    // text, such as "uid" or "Name", sends it as uid. Example: ("uid", "1001") posts
		    // uid=1001.
		    if (type.equals("name")) {
                valueMap.put("name", checkValue);
		    } else {
                valueMap.put("uid", checkValue);
		    }
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Posts act Define.actType.unused with the session id to user.cgi and returns the reply text;
	 * no other keys are sent.
	 */
	public class getSidUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getSidUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getSidAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.unused.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sets one user's app grants through privilege.cgi with act set-apps-by-user; the first
	 * argument is the user and the second the app-grant text, passed through unchanged.
	 */
	public class setAppPrivilegeUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setAppPrivilegeUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setAppPrivilegeAsyncTask");
		    
            String name = check[0];
            String app_grant = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", "set-apps-by-user");
		    valueMap.put("user", name);
		    valueMap.put("app-grant", app_grant);
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Writes a user's share access list through share.cgi with act set_privilege and type user;
	 * the first argument is the name and the second the access_list text, built by the caller.
	 */
	public class setPrivilegeUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setPrivilegeUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setPrivilegeAsyncTask");
		    
		    String name = check[0];
		    String access_list = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.set_privilege.name());
		    valueMap.put("name", name);
		    valueMap.put("type", "user");
		    valueMap.put("access_list", access_list);
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sets a user's quota through user.cgi with act set_quota; the first argument is the name and
	 * the second the quota text, sent unchanged.
	 */
	public class setQuota extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setQuota(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setQuotaAsyncTask");
		    
            String name = check[0];
            String quota = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set_quota.name());
            valueMap.put("name" ,name);
            // No mb_unit key is added here, unlike getVolumeList, so the quota text is sent
            // without any unit hint from this side.
            valueMap.put("quota" ,quota);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Applies act same_privilege on share.cgi for the name in the first argument, with access
	 * fixed at "2" so callers cannot choose another level.
	 */
	public class setSamePrivilege extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setSamePrivilege(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setSamePrivilegeAsyncTask");
		    
		    String name = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.same_privilege.name());
            valueMap.put("name" ,name);
            valueMap.put("access" ,"2");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Creates a user through user.cgi with act add from seven arguments in the order name, uid,
	 * password, mail, description, admin privilege and group ids; fewer throws before the post.
	 */
	public class setAddUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setAddUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setAddAsyncTask");
		    
            String name = check[0];
            String uid = check[1];
            String pass = check[2];
            String mail = check[3];
            String desc = check[4];
            String admin_priv = check[5];
            String gids = check[6];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.add.name());
            valueMap.put("name" ,name);
            valueMap.put("uid" ,uid);
            // The password is sent as given, with no comparison against a repeated entry as in
            // setEdituser; any such check must happen before execute.
            valueMap.put("password" ,pass);
            valueMap.put("email" ,mail);
            valueMap.put("description" ,desc);
            // change_password, enable_expire, expire_date and notification are fixed here, so a
            // new account always gets these same settings.
            valueMap.put("change_password" ,"1");
            valueMap.put("enable_expire" ,"0");
            valueMap.put("expire_date" ,"");
            valueMap.put("notification" ,"0");
            valueMap.put("admin_priv" ,admin_priv);
            valueMap.put("gids" ,gids);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Asks share.cgi for names with type "1" and no paging keys; getShare below sends the same act
	 * and type but adds limit, page and start.
	 */
	public class getShareUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getShareUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getShareAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.names.name());
            valueMap.put("sid" , User.sid);
            valueMap.put("type" ,"1");

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

    /**
     * Lists users from user.cgi, filtered by the keyword in the first argument, sorted by NAME
     * ascending, with page 1, start 0 and limit -1.
     */
    protected class getUserUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getUserUser(Context ct){

            initialConstructor(ct);
        }

        @Override
        protected String doInBackground(String... check) {
            Log.i(TAG, "getUserAsyncTask");

            String keyword = check[0];

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.list.name());
            valueMap.put("domain", "0");
            // The keyword is sent as key without trimming, so an empty keyword asks for the
            // unfiltered list.
            valueMap.put("key", keyword);
            valueMap.put("sort", "NAME");
            valueMap.put("ascend", "1");
            valueMap.put("page", "1");
            valueMap.put("start", "0");
            valueMap.put("limit", "-1");
            valueMap.put("sid", User.sid );

            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

            return result_string;
        }
    }

	/**
	 * Lists shares from share.cgi with act list, tab share and an empty key, sorted by NAME
	 * ascending; execute arguments are not used.
	 */
	public class getShareFolder extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getShareFolder(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
            Log.i(TAG, "getShareAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.list.name());
		    valueMap.put("domain", "0");
		    valueMap.put("key", "");
		    valueMap.put("sort", "NAME");
		    valueMap.put("ascend", "1");
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
		    valueMap.put("tab", "share");
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the apps granted to the temporary privilege user held in Global; the grant text comes
	 * from getTmpPrivilegeCheckItemListInfo with the USER source, so the check items must be
	 * filled in Global first.
	 */
	public class setPrivilegeByUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public setPrivilegeByUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "setPrivilegeAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,"set-apps-by-user");
            valueMap.put("sid" , User.sid);
            valueMap.put("user" ,global.getTempPriUser().getUser());
            valueMap.put("app-grant" ,global.getTmpPrivilegeCheckItemListInfo(Define.privilegeFrom.USER));
            // equalsIgnoreCase is called on the LDAP id, so a null id throws NullPointerException;
            // an empty id leaves ldap-id out of the request.
            String ldapId = global.getTempPriUser().getLdapID();
            if ( !ldapId.equalsIgnoreCase("")) 
            {
                valueMap.put("ldap-id", ldapId);
            }
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Reads the apps of the temporary privilege user in Global from privilege.cgi with act
	 * get-apps-by-user, the same act getAppUser uses for the fixed user "guest".
	 */
	public class getPrivilegeByUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getPrivilegeByUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getPrivilegeAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", "get-apps-by-user");
            valueMap.put("sid" , User.sid);
		    valueMap.put("user", global.getTempPriUser().getUser());
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves which users may use the temporary app held in Global, through set-users-by-app; the
	 * app is identified by its tag and the grant text comes from the APP source of the check item
	 * list.
	 */
	public class setPrivilegeByApp extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public setPrivilegeByApp(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "setPrivilegeAsyncTask");

		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,"set-users-by-app");
            valueMap.put("sid" , User.sid);
            valueMap.put("app" ,global.getTempPriApp().getTag());
            valueMap.put("user-grant" ,global.getTmpPrivilegeCheckItemListInfo(Define.privilegeFrom.APP));
            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists all users known to privilege.cgi with act get-all-users, filtered by the keyword in
	 * the first argument.
	 */
	public class getPrivilegeAllUser extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getPrivilegeAllUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getPrivilegeAsyncTask");
		    
            String keyword = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", "get-all-users");
            valueMap.put("keyword", keyword);
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists all apps from privilege.cgi with act get-all-apps, filtered by the keyword in the
	 * first argument; its paging keys match getPrivilegeAllUser.
	 */
	protected class getPrivilegeAll extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getPrivilegeAll(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getPrivilegeAsyncTask");
		    
            String keyword = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", "get-all-apps");
            valueMap.put("keyword", keyword);
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the users of the temporary app in Global with act get-users-by-app; the app tag is
	 * read from Global when the task runs.
	 */
	public class getPrivilegeByApp extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getPrivilegeByApp(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getPrivilegeAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", "get-users-by-app");
            valueMap.put("sid" , User.sid);
		    valueMap.put("app", global.getTempPriApp().getTag());
		    valueMap.put("page", "1");
		    valueMap.put("start", "0");
		    valueMap.put("limit", "-1");
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sends a group's share access list through share.cgi with act set_privilege and type group;
	 * the request it builds is the same as setPrivilegeGroup's, from a name and an access_list
	 * argument.
	 */
	protected class setPrivilegeGroupEdit extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setPrivilegeGroupEdit(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
            Log.i(TAG, "setPrivilegeAsyncTask");
		    
		    String name = check[0];
		    String access_list = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.set_privilege.name());
		    valueMap.put("name", name);
		    valueMap.put("type", "group");
		    valueMap.put("access_list", access_list);
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Saves a group through group.cgi with act set from four arguments in the order name,
	 * description, members and new name; passing the same value as name and new name keeps the
	 * name.
	 */
	public class setEditGroup extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setEditGroup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setEditAsyncTask");
            String name = check[0];
            String description = check[1];
            String members = check[2];
            String new_name = check[3];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("name" ,name );
            valueMap.put("sid" , User.sid);
            valueMap.put("description" ,description );
            valueMap.put("members" ,members );
            valueMap.put("new_name" ,new_name );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Reads one group from group.cgi with act get; the gid comes from global.getGroupItem(), so a
	 * group item must be stored in Global before execute.
	 */
	public class getGen extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getGen(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getGenAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get.name());
		    valueMap.put("gid", global.getGroupItem().getGid());
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Reads share privileges for the group named in the first argument from share.cgi with type
	 * group and an empty gid and key.
	 */
	public class getShareGroupEdit extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getShareGroupEdit(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getShareAsyncTask");

            String name = check[0];

		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.privilege.name());
            valueMap.put("domain" ,"0");
            valueMap.put("gid" ,"");
            valueMap.put("key" ,"");
            valueMap.put("limit" ,"-1");
            valueMap.put("name" ,name);
            valueMap.put("page" ,"1");
            valueMap.put("start" ,"0");
            valueMap.put("type" ,"group");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Lists users from user.cgi with an empty key and page 1, start 0, limit -1, without the sort
	 * keys that getUserUser sends.
	 */
	public class getUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getUserAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.list.name());
            valueMap.put("domain" ,"0");
            valueMap.put("key" ,"");
            valueMap.put("page" ,"1");
            valueMap.put("start" ,"0");
            valueMap.put("limit" ,"-1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
	/**
	 * Asks group.cgi with act check about a group name or gid; as in checkUser, the exact text
	 * "name" picks name and anything else sends the value as gid.
	 */
	public class checkGroup extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;
        protected String type = "";

        public checkGroup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "checkAsyncTask");

            type = check[0];
            String checkValue = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.check.name());
		    if (type.equals("name")) {
                valueMap.put("name", checkValue);
		    } else {
                valueMap.put("gid", checkValue);
		    }
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Posts act Define.actType.unused with the session id to group.cgi, the group counterpart of
	 * getSidUser.
	 */
	public class getGid extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getGid(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getGidAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.unused.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Writes a group's share access list with act set_privilege and type group; the first argument
	 * is the name and the second the access_list text.
	 */
	public class setPrivilegeGroup extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setPrivilegeGroup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setPrivilegeAsyncTask");
		    
		    String name = check[0];
		    String access_list = check[1];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.set_privilege.name());
		    valueMap.put("name", name);
		    valueMap.put("type", "group");
		    valueMap.put("access_list", access_list);
		    valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Creates a group through group.cgi with act add from four arguments in the order description,
	 * gid, members and name, which differs from the order setEditGroup reads.
	 */
	public class setAddGroup extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setAddGroup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setAddAsyncTask");

            String description = check[0];
            String gid = check[1];
            String members = check[2];
            String name = check[3];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.add.name());
            valueMap.put("description" ,description );
            valueMap.put("gid" ,gid); 
            valueMap.put("members" ,members ); 
            valueMap.put("name" ,name ); 
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Asks share.cgi for names with type "1", adding limit -1, page 1 and start 0 to the request
	 * getShareUser makes.
	 */
	public class getShare extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getShare(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getShareAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/share.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.names.name());
            valueMap.put("limit" ,"-1");
            valueMap.put("page" ,"1");
            valueMap.put("start" ,"0");
            valueMap.put("type" ,"1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists groups from group.cgi, filtered by the key in the first argument and sorted by NAME
	 * ascending.
	 */
	public class getGroup extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getGroup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getGroupAsyncTask");
		    
            String key = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("domain" ,"0");
            valueMap.put("key" ,key);
            valueMap.put("sort" ,"NAME");
            valueMap.put("ascend" ,"1");
            valueMap.put("page" ,"1");
            valueMap.put("start" ,"0");
            valueMap.put("limit" ,"-1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the progress of one task from rsyncclient.cgi with act get_a_task_progress; the pid in
	 * the first argument is sent unchanged.
	 */
	public class getRemoteProgress extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getRemoteProgress(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getProgressAsyncTask");
		    
            String pid = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get_a_task_progress.name());
            valueMap.put("pid" ,pid);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the progress of one task from extbackup.cgi with act get_extbk_task_progress for the
	 * pid in the first argument.
	 */
	public class getExternalProgress extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getExternalProgress(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getProgressAsyncTask");
		    
            String pid = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_extbk_task_progress.name());
            valueMap.put("pid" ,pid);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads progress from internalbackup.cgi with act progress; the single id from the first
	 * argument is sent under the key ids.
	 */
	public class TaskGetInternalProgress extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public TaskGetInternalProgress(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "TaskGetInternalProgress");
		    
            String id = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.progress.name());
            valueMap.put("ids" ,id);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one task's details from extbackup.cgi with act get_extbk_task_info, keyed by the task
	 * name in the first argument.
	 */
	public class getExternalInfo extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getExternalInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getInfoAsyncTask");
		    
            String taskName = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_extbk_task_info.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one task's details from internalbackup.cgi with act detail, sending the first argument
	 * as id.
	 */
	public class TaskGetInternalInfo extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public TaskGetInternalInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getInfoAsyncTask");
		    
            String mId = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.detail.name());
            valueMap.put("id" ,mId);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Stops a task on extbackup.cgi with act stop_extbk_task; it needs the task name first and the
	 * pid second.
	 */
	protected class stopExternal extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public stopExternal(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "stopAsyncTask");
		    
            String taskName = check[0];
            String pid = check[1];
            // The server receives both values in one field, pid first: taskName "daily" with pid
            // "1234" is sent as pid=1234-daily.
            String sendValue = pid + "-" + taskName;
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.stop_extbk_task.name());
		    valueMap.put("pid", sendValue);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Starts a task on extbackup.cgi with act executing_extbk_task, identified only by the task
	 * name in the first argument.
	 */
	protected class runExternal extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public runExternal(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "runAsyncTask");
		    
            String taskName = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.executing_extbk_task.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists the tasks on extbackup.cgi with act get_extbk_task_list; execute arguments are not
	 * used.
	 */
	public class getExternalBackup extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getExternalBackup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getExternalAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_extbk_task_list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the progress of one amzs3.cgi task with act get_amzs3_task_progress for the pid in the
	 * first argument.
	 */
	public class getProgress extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getProgress(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getProgressAsyncTask");

            String pid = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_amzs3_task_progress.name());
            valueMap.put("pid" ,pid);
            valueMap.put("sid" , User.sid);

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one task's details from amzs3.cgi with act get_task_info, keyed by the task name in
	 * the first argument.
	 */
	public class getCloudInfo extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getCloudInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getInfoAsyncTask");
		    
            String taskName = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_task_info.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Stops an amzs3.cgi task with act stop_amzs3; like stopExternal it takes the task name first
	 * and the pid second.
	 */
	protected class stopCloud extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public stopCloud(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "stopAsyncTask");
		    
            String taskName = check[0];
            String pid = check[1];
            // Joined pid first with a hyphen, so taskName "t1" and pid "77" become "77-t1".
            String sendValue = pid + "-" + taskName;
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.stop_amzs3.name());
		    valueMap.put("pid", sendValue);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Starts an amzs3.cgi task with act exe_amzs3, identified by the task name in the first
	 * argument.
	 */
	protected class runCloud extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public runCloud(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "runAsyncTask");
		    
            String taskName = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.exe_amzs3.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists the amzs3.cgi tasks with act get_list; execute arguments are not used.
	 */
	protected class getCloudBackup extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getCloudBackup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getCloudAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one task from ftpbackup.cgi with act get, sending the first argument as id.
	 */
	public class getFTPInfo extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getFTPInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getInfoAsyncTask");

            String id = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act"  ,Define.actType.get.name());
            valueMap.put("id"   ,id);
            valueMap.put("sid"  ,User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sends act backup_now with run "0" for the id in the first argument; runFTP sends the same
	 * act with run "1", so run alone tells stop from start.
	 */
	protected class stopFTP extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public stopFTP(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "stopFTPAsyncTask");
		    
            String pid = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.backup_now.name());
            valueMap.put("id" ,pid);
            valueMap.put("run" ,"0");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sends act backup_now with run "1" to ftpbackup.cgi for the id in the first argument.
	 */
	protected class runFTP extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public runFTP(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
			Log.i(TAG, "runFTPAsyncTask");
            String pid = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.backup_now.name());
            valueMap.put("id", pid);
            valueMap.put("run", "1");
            valueMap.put("sid", User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists the ftpbackup.cgi tasks with act list; execute arguments are not used.
	 */
	protected class getFTPBackup extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getFTPBackup(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getFTPAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one task's details from rsyncclient.cgi with act get_a_task_info, keyed by the task
	 * name in the first argument.
	 */
	public class getInfo extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getInfoAsyncTask");
		    
            String taskName = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_a_task_info.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);
            
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Stops an rsyncclient.cgi task with act stop_a_task; it takes the task name first and the pid
	 * second.
	 */
	protected class stopRemote extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public stopRemote(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "stopRemote");
		    
            String taskName = check[0];
            String pid = check[1];
            // Same pid-then-name joining as stopExternal and stopCloud: pid "5" and taskName
            // "night" give "5-night".
            String sendValue = pid + "-" + taskName;
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.stop_a_task.name());
		    valueMap.put("pid", sendValue);
            valueMap.put("sid" , User.sid);

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Starts an rsyncclient.cgi task with act execute_a_task, identified by the task name in the
	 * first argument.
	 */
	protected class runRemote extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public runRemote(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "runRemote");

            String taskName = check[0];
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.execute_a_task.name());
            valueMap.put("task_name" ,taskName);
            valueMap.put("sid" , User.sid);

            Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

            return result_string;
        }
	}

	/**
	 * Lists the rsyncclient.cgi tasks with act get_task_list; execute arguments are not used.
	 */
	public class getRemote extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getRemote(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getRemoteAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.get_task_list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists processes from process.cgi with act list, sorted by cpu with ascend "0"; execute
	 * arguments are not used.
	 */
	protected class getProcess extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getProcess(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
            Log.i(TAG, "getCloudAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/process.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.list.name());
            valueMap.put("sort" ,"cpu");
            valueMap.put("ascend" ,"0");
            valueMap.put("sid" , User.sid);

		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

            return result_string;
		}
	}

	/**
	 * Posts act list with the session id to act.cgi; getLan below builds the very same request.
	 */
	protected class getCPU extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getCPU(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getCPUAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/act.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Same request as getCPU; the two tasks differ only in their log text, so what part of the
	 * reply each screen reads is up to its caller.
	 */
	protected class getLan extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getLan(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getLanAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/act.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists disks from disk.cgi with act list; it needs two arguments, sent unchanged as new and
	 * vid.
	 */
	protected class getDiskList extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getDiskList(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getVolumeAsyncTask");

            String strNew = check[0];
            String vid = check[1];

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/disk.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("new" ,strNew);
            valueMap.put("vid" ,vid);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists volumes from volume.cgi with act list; execute arguments are not used.
	 */
	public class getVolume extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getVolume(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getVolumeAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/storageManager/volume.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Sends act disable to onlineuser.cgi for the user in the first argument.
	 */
	public class setDisabled extends AsyncTask<String, Integer, String> {
        /**
         * Holds the user sent by the last run so the caller can refer to it after the task
         * finishes.
         */
        String user;
        protected boolean getOk = false;

        public setDisabled(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setDisabledAsyncTask");
		    
		    user = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.disable.name());
            valueMap.put("user" ,user );
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Ends one connection through onlineuser.cgi with act disconnect; it needs four arguments in
	 * the order pid, connection sid, protocol and accessed resource.
	 */
	public class setDisconnect extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;
        /**
         * These fields keep the last run's values; sid here is the connection's id sent as
         * connect_sid, not the session id in User.sid.
         */
        String pid, sid,protocol,access;

        public setDisconnect(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setDisconnectAsyncTask");
		    
		    pid = check[0];
            sid =  check[1];
            protocol = check[2];
            access = check[3];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.disconnect.name());
            valueMap.put("pid" ,pid );
            valueMap.put("connect_sid" ,sid);
            valueMap.put("protocol" ,protocol );
            valueMap.put("access_resource" ,access );
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists online users from onlineuser.cgi with ascend, sort and start "0" and limit -1; execute
	 * arguments are not used.
	 */
	protected class getOnlineUser extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getOnlineUser(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getSysInfoAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
		    valueMap.put("act", Define.actType.list.name());
            valueMap.put("ascend" ,"0");
            valueMap.put("sort" ,"0" );
            valueMap.put("start" ,"0" );
            valueMap.put("limit" ,"-1" );
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Block lengths offered by setBlock; getBlockTime maps each constant by name to the codes "0"
	 * to "5", so reordering the constants does not change what is sent.
	 */
	public enum selectBlock{
		forever,
		one_day,
		two_days,
		three_days,
		one_week,
		one_month
	}

	/**
	 * Blocks an address through onlineuser.cgi with act block; it takes Object arguments, the
	 * address first and a selectBlock second.
	 */
	public class setBlock extends AsyncTask<Object, Integer, String> {
        protected boolean getOk = false;
        /**
         * Holds the address text from the last run so the caller can report which address was
         * blocked.
         */
        protected String blockIP = "";

        public setBlock(Context ct){

            initialConstructor(ct);
        }

		/**
		 * Converts a block length to the code the server expects. Example: one_week gives "4" and
		 * forever gives "0"; a null block throws NullPointerException when the switch runs.
		 */
		private String getBlockTime(selectBlock block){

			String result;

			switch(block){

				case forever:

					result = "0";
					break;

				case one_day:

					result = "1";
					break;

				case two_days:

					result = "2";
					break;

				case three_days:

					result = "3";
					break;

				case one_week:

					result = "4";
					break;

				case one_month:

					result = "5";
					break;

				default:

					// Reached by no current constant; it would send "0", the same code as forever,
					// for one added to selectBlock without its own case.
					result = "0";
					break;
			}

			return result;
		}

		@Override
		protected String doInBackground(Object... check) {
		    Log.i(TAG, "setBlockAsyncTask");
		    
		    // String.valueOf accepts any object, so a null address is sent as the text "null".
		    blockIP = String.valueOf(check[0]);

			// The cast throws ClassCastException when the second argument is not a selectBlock,
			// before any request is made.
			selectBlock time = (selectBlock)check[1];

		    // Blocking goes to onlineuser.cgi, while listing and removing blocks go to
		    // ipblock.cgi.
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.block.name());
            valueMap.put("ip" ,blockIP );
            valueMap.put("time" ,getBlockTime(time) );
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Removes a block through ipblock.cgi with act delete; the single address from the first
	 * argument is sent under the key ips.
	 */
	protected class deleteBlock extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public deleteBlock(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "deleteBlockAsyncTask");
		    
		    String ip = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.delete.name());
            valueMap.put("ips" ,ip);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists blocked addresses from ipblock.cgi sorted by ip ascending; limit is sent empty here
	 * instead of the -1 used by other lists.
	 */
	protected class getBlock extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getBlock(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getBlockAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("ascend" ,"1");
            valueMap.put("start" ,"0" );
            valueMap.put("limit" ,"" );
            valueMap.put("key" ,"" );
            valueMap.put("sort" ,"ip" );
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Turns address blocking on through ipblock.cgi with act set_enable; enable is fixed at "1",
	 * so this task cannot turn it off.
	 */
	public class setBlockEnable extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public setBlockEnable(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "setBlockEnableAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set_enable.name());
            valueMap.put("enable" ,"1");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the blocking switch from ipblock.cgi with act get_enable; execute arguments are not
	 * used.
	 */
	protected class getBlockEnable extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getBlockEnable(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getBlockEnableAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get_enable.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	protected class setControl extends AsyncTask<Define.tabType, Integer, String> {
        protected boolean getOk = false;

        public setControl(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Define.tabType... param) {
			return null;
		}
	}

	/**
	 * Reads the general tab from aicontrol.cgi with act get; the String arguments are accepted but
	 * not read.
	 */
	public class getControl extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getControl(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... param) {
		    Log.i(TAG, "getControlAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/aicontrol.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.general.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads system information from sysinfo.cgi with act sys, the same request getSysInfo builds.
	 */
	public class getVersion extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getVersion(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getVersionAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.sys.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the rsync.cgi settings with act edit_sets from three arguments: the on/off text, the
	 * server port and the transmit_via_ssh value.
	 */
	public class setRsync extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setRsync(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setRsyncAsyncTask");
		    
		    boolean isChecked;
            // Only "true" in any letter case turns the service on; "True" gives on, while "1" or
            // "yes" give off, and a null first argument throws.
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }

            String server_port = check[1];
            String transmit_via_ssh = check[2];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/rsync.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.edit_sets.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                // This endpoint gets the words "TRUE" or "FALSE", whereas the other service
                // toggles here send "1" or "0".
                valueMap.put("rsync_enable" ,"TRUE" );
            } else {
                valueMap.put("rsync_enable" ,"FALSE" );
            }
            // Port and transmit_via_ssh are passed through as given, with no number check on this
            // side.
            valueMap.put("server_port" ,server_port );
            valueMap.put("transmit_via_ssh" ,transmit_via_ssh );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the rsync.cgi settings with act get_sets; execute arguments are not used.
	 */
	public class getRsync extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getRsync(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getRsyncAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/rsync.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get_sets.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the terminal.cgi settings with act set from three arguments: the on/off text, the port
	 * and the sftp_enable value.
	 */
	public class setSSH extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setSSH(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setSSHAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }

            String ssh_port = check[1];
            String sftp_enable = check[2];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/terminal.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                // The first argument becomes "1" or "0" here, while sftp_enable is sent as given,
                // so the caller must already supply that value in the form the server expects.
                valueMap.put("ssh_enable" ,"1" );
            } else {
                valueMap.put("ssh_enable" ,"0" );
            }
            valueMap.put("ssh_port" ,ssh_port );
            valueMap.put("sftp_enable" ,sftp_enable );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the terminal.cgi settings with act get; execute arguments are not used.
	 */
	public class getSSH extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getSSH(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getSSHAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/terminal.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the mysql.cgi settings with act set from three arguments: the on/off text, the port
	 * and the remote_access value.
	 */
	public class setMySQL extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setMySQL(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setMySQLAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }

            String mysql_port = check[1];
            String remote_access = check[2];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/mysql.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("enable" ,"1");
            } else {
                valueMap.put("enable" ,"0");
            }
            valueMap.put("port" ,mysql_port);
            valueMap.put("remote_access" ,remote_access );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the mysql.cgi settings with act get; execute arguments are not used.
	 */
	public class getMySQL extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getMySQL(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getMySQLAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/mysql.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the webserver tab of http.cgi, with the first argument driving https_enable; the other
	 * five arguments, http_enable included, are sent as given in the order http_enable, http_port,
	 * register_globals, https_port, userdir_enable.
	 */
	public class setSSLWeb extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setSSLWeb(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setSSLWebAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }

            String http_enable = check[1];
            String http_port = check[2];
            String register_globals = check[3];
            String https_port = check[4];
            String userdir_enable = check[5];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.webserver.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("https_enable" ,"1" );
            } else {
                valueMap.put("https_enable" ,"0" );
            }
            valueMap.put("http_enable" ,http_enable );
            valueMap.put("http_port" ,http_port );
            valueMap.put("register_globals" ,register_globals );
            valueMap.put("https_port" ,https_port );
            valueMap.put("userdir_enable" ,userdir_enable );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the same webserver tab as setSSLWeb, but here the first argument drives http_enable
	 * and https_enable is passed as given; the argument order is http_port, register_globals,
	 * https_enable, https_port, userdir_enable.
	 */
	public class setWeb extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setWeb(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setWebAsyncTask");
		    
		    boolean isChecked;
            // The same true-in-any-case rule as the other setters: "TRUE" gives http_enable "1",
            // anything else "0".
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            String http_port = check[1];
            String register_globals = check[2];
            String https_enable = check[3];
            String https_port = check[4];
            String userdir_enable = check[5];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.webserver.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("http_enable" ,"1" );
            } else {
                valueMap.put("http_enable" ,"0" );
            }
            valueMap.put("http_port" ,http_port );
            valueMap.put("register_globals" ,register_globals );
            valueMap.put("https_enable" ,https_enable );
            valueMap.put("https_port" ,https_port );
            valueMap.put("userdir_enable" ,userdir_enable );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the webserver tab of http.cgi with act get; execute arguments are not used.
	 */
	public class getWeb extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getWeb(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getWebAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.webserver.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the webdav tab of http.cgi with the first argument driving webdav_ssl_enable; the
	 * other four arguments are sent as given in the order webdav_enable, webdav_port,
	 * webdav_ssl_port, webdav_anonymous_enable.
	 */
	public class setSSL extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setSSL(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setSSLWDAVAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            String webdav_enable = check[1];
            String webdav_port = check[2];
            String webdav_ssl_port = check[3];
            String webdav_anonymous_enable = check[4];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.webdav.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("webdav_ssl_enable" ,"1" );
            } else {
                valueMap.put("webdav_ssl_enable" ,"0" );
            }
            valueMap.put("webdav_enable" ,webdav_enable );
            valueMap.put("webdav_port" ,webdav_port );
            valueMap.put("webdav_ssl_port" ,webdav_ssl_port );
            valueMap.put("webdav_anonymous_enable" ,webdav_anonymous_enable );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the same webdav tab as setSSL, but here the first argument drives webdav_enable and
	 * webdav_ssl_enable is passed as given; both tasks need five arguments.
	 */
	public class setWDAV extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setWDAV(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setWDAVAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            String webdav_port = check[1];
            String webdav_ssl_enable = check[2];
            String webdav_ssl_port = check[3];
            String webdav_anonymous_enable = check[4];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.webdav.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("webdav_enable" ,"1" );
            } else {
                valueMap.put("webdav_enable" ,"0" );
            }
            valueMap.put("webdav_port" ,webdav_port );
            valueMap.put("webdav_ssl_enable" ,webdav_ssl_enable );
            valueMap.put("webdav_ssl_port" ,webdav_ssl_port );
            valueMap.put("webdav_anonymous_enable" ,webdav_anonymous_enable );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the webdav tab of http.cgi with act get; execute arguments are not used.
	 */
	public class getWDAV extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getWDAV(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getWDAVAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.webdav.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the general tab of ftp.cgi from four arguments: the on/off text, then anonymous,
	 * unicode and port, sent as given.
	 */
	public class setFTP extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setFTP(Context ct){

            initialConstructor(ct);
        }
		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setFTPAsyncTask");

		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            String anonymous = check[1];
            String unicode = check[2];
            String port = check[3];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/ftp.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.general.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("enable" ,"1" );
            } else {
                valueMap.put("enable" ,"0" );
            }
            valueMap.put("anonymous" ,anonymous );
            valueMap.put("unicode" ,unicode );
            valueMap.put("port" ,port );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the general tab of ftp.cgi with act get; execute arguments are not used.
	 */
	public class getFTP extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getFTP(Context ct){

            initialConstructor(ct);
        }
		
		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getFTPAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/ftp.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.general.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Switches the NFS service through nfs.cgi using the Nfs_Set_Enable tab; only the first
	 * argument is read and it becomes IsEnabled "1" or "0".
	 */
	public class setNFS extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setNFS(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setNFSAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/nfs.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("sid" , User.sid);
            valueMap.put("tab" ,Define.tabType.Nfs_Set_Enable.name());
            if (isChecked) {
                valueMap.put("IsEnabled" ,"1" );
            } else {
                valueMap.put("IsEnabled" ,"0" );
            }
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the NFS switch from nfs.cgi with the Nfs_Get_Enable tab, a different tab name from the
	 * one setNFS writes through.
	 */
	public class getNFS extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getNFS(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getNFSAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/nfs.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.Nfs_Get_Enable.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the mac.cgi settings with act set from five arguments: the on/off text, then
	 * advertise_afp, server_name, enable_tm and tm_share, sent as given.
	 */
	public class setMac extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setMac(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setMacAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            String advertise_afp = check[1];
            String server_name = check[2];
            String enable_tm = check[3];
            String tm_share = check[4];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/mac.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("enable" ,"1");
            } else {
                valueMap.put("enable" ,"0");
            }
            valueMap.put("advertise_afp" ,advertise_afp);
            valueMap.put("server_name" ,server_name );
            valueMap.put("enable_tm" ,enable_tm );
            valueMap.put("tm_share" ,tm_share );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the mac.cgi settings with act get; execute arguments are not used.
	 */
	public class getMac extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getMac(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getMacAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/mac.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Saves the cifs tab of windows.cgi from six arguments: the on/off text, then enable_ad,
	 * workgroup, wins_server, local_master and only_ntlmv2, sent as given.
	 */
	public class setWindow extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public setWindow(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "setWindowAsyncTask");
		    
		    boolean isChecked;
            if (check[0].equalsIgnoreCase("true")) {
                isChecked = true;
            } else {
                isChecked = false;
            }

            String enable_ad = check[1];
            String workgroup = check[2];
            String wins_server = check[3];
            String local_master = check[4];
            String only_ntlmv2 = check[5];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/windows.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.set.name());
            valueMap.put("tab" ,Define.tabType.cifs.name());
            valueMap.put("sid" , User.sid);
            if (isChecked) {
                valueMap.put("enable" ,"1" );
            } else {
                valueMap.put("enable" ,"0" );
                
            }
            valueMap.put("enable_ad" ,enable_ad );
            valueMap.put("workgroup" ,workgroup );
            valueMap.put("wins_server" ,wins_server );
            valueMap.put("local_master" ,local_master );
            valueMap.put("only_ntlmv2" ,only_ntlmv2 );
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the cifs tab of windows.cgi with act get; execute arguments are not used.
	 */
	public class getWindow extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getWindow(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getWindowAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/windows.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.cifs.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Lists disks from disk_smart.cgi ordered by did in ASC direction, with start 0, limit -1 and
	 * page 1.
	 */
	public class getDisk extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getDisk(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getDiskAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/storageManager/disk_smart.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.list.name());
            valueMap.put("property" ,"did");
            valueMap.put("start" ,"0");
            valueMap.put("limit" ,"-1");
            valueMap.put("page" ,"1");
            valueMap.put("direction" ,"ASC");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the Wifi tab of network.cgi with act get; execute arguments are not used.
	 */
	public class getWifi extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getWifi(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getWifiAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/network.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.Wifi.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one network section through the Ethernet tab of network.cgi; the section name is fixed
	 * in the code, so only that one section is ever requested.
	 */
	public class getSelWifi extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getSelWifi(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getSelWifiAsyncTask");
		    
		    String SectName = "Wifi1";
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/network.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.Ethernet.name());
            valueMap.put("SectName" ,SectName);
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads network information from sysinfo.cgi with act net; execute arguments are not used.
	 */
	public class getGeneral extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getGeneral(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getGeneralAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.net.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads WAN information from sysinfo.cgi with act wan, the one task that posts with a timeout
	 * longer than the default.
	 */
	public class getWan extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;
        /**
         * Passed to the five-argument cgi_return_result: 60000 against the default 10000 used by
         * every other task here.
         */
        private final static int GETWAN_HTTP_TIMEOUT         = 60000;

        public getWan(Context ct){

            initialConstructor(ct);
        }

		private int mRunTimeCount = 0;
		
		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getWanAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);

		    Map<String, Object> result;
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.wan.name());
            valueMap.put("sid" , User.sid);
		    
            result = cgi_return_result(context, uriAPI, valueMap, getOk, GETWAN_HTTP_TIMEOUT);
		    
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads system information from sysinfo.cgi with act sys, the same request as getVersion.
	 */
	public class getSysInfo extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getSysInfo(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getSysInfoAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.sys.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads the general tab of network.cgi with act get; execute arguments are not used.
	 */
	public class getHostName extends AsyncTask<Void, Integer, String> {
        protected boolean getOk = false;

        public getHostName(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(Void... check) {
		    Log.i(TAG, "getHostNameAsyncTask");
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/network.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,Define.actType.get.name());
            valueMap.put("tab" ,Define.tabType.general.name());
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Reads one page of log entries from log.cgi with act log-list and type "2"; the first
	 * argument is sent as start and limit is fixed at 100.
	 */
	protected class getConnectLog extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getConnectLog(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getConnectLogAsyncTask");
		    
		    String start = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/log.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,"log-list");
            valueMap.put("type" ,"2");
            valueMap.put("start" ,start);
            valueMap.put("limit" ,"100");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Same log-list request as getConnectLog with type "4"; the caller's start value and the fixed
	 * limit of 100 set which entries come back.
	 */
	protected class getFileLog extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getFileLog(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getFileLogAsyncTask");
		    
		    String start = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/log.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,"log-list");
            valueMap.put("type" ,"4");
            valueMap.put("start" ,start);
            valueMap.put("limit" ,"100");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}

	/**
	 * Same log-list request as getConnectLog with type "1"; the three log tasks differ only in
	 * this type value and their log text.
	 */
	protected class getSysLog extends AsyncTask<String, Integer, String> {
        protected boolean getOk = false;

        public getSysLog(Context ct){

            initialConstructor(ct);
        }

		@Override
		protected String doInBackground(String... check) {
		    Log.i(TAG, "getSysLogAsyncTask");
		    
		    String start = check[0];
		    
		    String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/log.cgi";
		    Log.d(TAG, "uriAPI:" + uriAPI);
		    
		    Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act" ,"log-list");
            valueMap.put("type" ,"1");
            valueMap.put("start" ,start);
            valueMap.put("limit" ,"100");
            valueMap.put("sid" , User.sid);
		    
		    Map<String, Object> result = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result_string = (String) result.get("result");
            if(!Boolean.TRUE.equals(result.get("getOk"))) {
                getOk = false;
            }else {
                getOk = true;
            }

		    return result_string;
		}
	}
	
}
