package as.arc.aicontrol.fun.touch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.adapter.touch.ShareFolderItemAdapter;
import as.arc.aicontrol.item.touch.ShareFolderItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.JSONDefine;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browses the NAS's folders for the one-touch backup folder. Extra "current_node" is the folder
 * shown ("" for the share folders), read with pushbkup.cgi act=get_tree. A row opens its folder
 * in a new screen; Done returns the picked folder (or the one shown) as "path" with result 1234,
 * which every screen of the chain passes back.
 */
public class TouchShareFolderPathActivity extends Helper_CGI {
	String current_node;
	TextView tvCurrentPath;
	ListView lvFolder;
	ProgressDialog loading;
	ArrayList<ShareFolderItem> folders = new ArrayList<ShareFolderItem>();
	ShareFolderItemAdapter adapter;
	getTreeAsyncTask getTreeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_sharefolder_path);
		setTitle(R.string.PLEASE_SELECT_FOLDER);
		current_node = getIntent().getStringExtra("current_node");
		if (current_node == null)
			current_node = "";

		tvCurrentPath = (TextView) findViewById(R.id.tvCurrentPath);
		lvFolder = (ListView) findViewById(R.id.lvFolder);
		tvCurrentPath.setText(current_node.equals("") ? "/" : current_node);
		adapter = new ShareFolderItemAdapter(this, folders);
		lvFolder.setAdapter(adapter);

		getTreeTask = new getTreeAsyncTask();
		getTreeTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (getTreeTask != null && getTreeTask.getStatus() != AsyncTask.Status.FINISHED)
			getTreeTask.cancel(true);
		if (loading != null && loading.isShowing())
			loading.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_done:
			goDone();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goDone() {
		String path = current_node;
		for (ShareFolderItem folder : folders) {
			if (folder.isSelected())
				path = folder.getPhy_path();
		}
		if (path.equals("")) {
			Toast.makeText(this, getString(R.string.PLEASE_SELECT_FOLDER), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent();
		it.putExtra("path", path);
		setResult(1234, it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		// a folder picked deeper down: pass it on towards the settings screen
		if (it != null && resultCode == 1234) {
			setResult(1234, it);
			finish();
		}
	}

	private class getTreeAsyncTask extends getShareTreeList {
		getTreeAsyncTask() {
			super(TouchShareFolderPathActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("act", Define.actType.get_tree.name());
			params.put("sid", User.sid);
			params.put("node", current_node);
			setMap(params);
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(TouchShareFolderPathActivity.this, "", getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("success").equalsIgnoreCase("true")) {
					JSONArray data = json.getJSONArray("data");
					folders.clear();
					for (int i = 0; i < data.length(); i++) {
						ShareFolderItem folder = new ShareFolderItem();
						folder.setText(data.getJSONObject(i).getString(JSONDefine.TEXT));
						folder.setPhy_path(data.getJSONObject(i).getString(JSONDefine.PHYPATH));
						folders.add(folder);
					}
					adapter.notifyDataSetChanged();
				} else {
					tools.showErrorMsgInfo(Define.actErrorType.get_share_folder, json);
				}
			} catch (JSONException e) {
				// no JSON: the reply was a message or nothing (timeout)
				tools.showInfo(result == null || result.equals("null") ? getString(R.string.TIMEOUT_INFO) : result, false);
			}
		}
	}
}
