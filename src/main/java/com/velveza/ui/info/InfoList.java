package com.velveza.ui.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.library_velveza_ui.R;
import com.velveza.ui.UITool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoList extends AppCompatActivity {
    private ArrayList<ObjInfo> mList;
    private InfoListAdapter mInfoListAdapter;
    private ListView mListView;
    private ActionBar mToolbar;
    private String mCurrentVersion = "";
    private String mOnlineVersion = "";
    private String mCopyRight = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait only on screens no larger than UITool.ROTATE_DEVICE_INCH; larger devices
        // may rotate.
        if (UITool.getDeviceInch(this) <= UITool.ROTATE_DEVICE_INCH) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_info_ist);

        init();
        setToolBar();
        findViews();
        // Must run before setViews, because buildInfoList copies mCurrentVersion into row 0 when
        // the rows are built.
        getCurrentVersion();
        setViews();
        // Started last; its result arrives on the main thread after the list is already showing.
        getOnlineVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen, and the event still goes to the
            // superclass.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mList = new ArrayList<>();
        mInfoListAdapter = new InfoListAdapter(this);
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.info_list);
    }

    private void setViews() {
        buildInfoList();
        mListView.setAdapter(mInfoListAdapter);
    }

    private void setToolBar() {
        mToolbar = getSupportActionBar();
        mToolbar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setHomeButtonEnabled(true);
        mToolbar.setTitle(getString(R.string.INFO));
    }

    private void getOnlineVersion() {
        new VersionChecker().execute();
    }

    /**
     * Fills mCurrentVersion with the installed versionName. If the package lookup fails, it stays
     * empty and row 0 shows no value.
     */
    private void getCurrentVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            mCurrentVersion = info.versionName;
            int mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills the rows, so repeat calls such as the one after the version check never
     * duplicate them. A row with a null title renders as a spacer, and a null subtitle hides that
     * text.
     */
    private void buildInfoList() {
        mList.clear();
        for (int i = 0; i < 6; i++) {
            ObjInfo mItem = new ObjInfo();
            switch (i) {
                case 0:
                    mItem.setTitle(getString(R.string.C_VERSION));
                    mItem.setSubtitle(mCurrentVersion);
                    mList.add(mItem);
                    break;
                case 1:
                    mItem.setTitle(getString(R.string.login_rate_app));
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;
                case 2:
                    // Spacer between the first group (version, rate) and the second group
                    // (privacy, terms).
                    mItem.setTitle(null);
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;
                case 3:
                    mItem.setTitle(getString(R.string.login_privacy_title));
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;
                case 4:
                    mItem.setTitle(getString(R.string.login_terms_title));
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;
                case 5:
                    // Row 5 only holds a slot; getView shows mCopyRight there, not this item.
                    mItem.setTitle(null);
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;
                default:
                    break;
            }
        }
    }

    private class InfoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public InfoListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Guards against a null list, though init creates the list before the adapter exists.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 5 ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder mHolder;
            // New views get an ItemHolder, so later recycling skips the findViewById lookups. The
            // content height from the layout file is saved so that a recycled view shrunk as a
            // spacer can get its full height back.
            if (convertView == null) {
                mHolder = new ItemHolder();

                if (position == 5) {
                    convertView = inflater.inflate(R.layout.list_item_copyright, null);
                    mHolder.mTitle = (TextView) convertView.findViewById(R.id.text_copyright);
                } else {
                    convertView = inflater.inflate(R.layout.list_item_infos, null);
                    mHolder.mContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
                    mHolder.mTitle = (TextView) convertView.findViewById(R.id.text_title);
                    mHolder.mSubtitle = (TextView) convertView.findViewById(R.id.text_subtitle);
                    mHolder.mIconNext = (ImageView) convertView.findViewById(R.id.ic_action_next);
                    mHolder.mContentHeight = mHolder.mContent.getLayoutParams().height;
                }
                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }

            if (position == 5) {
                mHolder.mTitle.setText(mCopyRight);
            } else {
                // Spacer: hide the title and shrink the content to list_margin_horizontal in
                // pixels, on the info background.
                if (mList.get(position).getTitle() == null) {
                    mHolder.mTitle.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHolder.mContent.getLayoutParams();
                    mParams.height = getResources().getDimensionPixelSize(R.dimen.list_margin_horizontal);
                    mHolder.mContent.setLayoutParams(mParams);
                    mHolder.mContent.setBackgroundColor(getResources().getColor(R.color.info_background));
                } else {
                    // Rows 0 and 3 open a group with top rounded corners; rows 1 and 4 close it
                    // with bottom corners.
                    if (position == 0 || position == 3) {
                        mHolder.mContent.setBackground(getResources().getDrawable(R.drawable.rounded_corners_info_top));
                    } else {
                        mHolder.mContent.setBackground(getResources().getDrawable(R.drawable.rounded_corners_info_bottom));
                    }
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHolder.mContent.getLayoutParams();
                    mParams.height = mHolder.mContentHeight;
                    mHolder.mContent.setLayoutParams(mParams);
                    mHolder.mTitle.setText(mList.get(position).getTitle());
                    mHolder.mTitle.setVisibility(View.VISIBLE);
                }

                // The next arrow shows only on titled rows without a subtitle. So the version row,
                // which has a subtitle, and the spacers show none.
                if (mList.get(position).getSubtitle() == null) {
                    mHolder.mSubtitle.setVisibility(View.GONE);
                    if (mList.get(position).getTitle() == null) {
                        mHolder.mIconNext.setVisibility(View.GONE);
                    } else {
                        mHolder.mIconNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHolder.mSubtitle.setText(mList.get(position).getSubtitle());
                    mHolder.mSubtitle.setVisibility(View.VISIBLE);
                    mHolder.mIconNext.setVisibility(View.GONE);
                }

                // The listener is bound on each getView, so a recycled view always acts for its
                // current position. Row 2 has no action.
                mHolder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 0) {
                            showInfoDialog();
                        }
                        if (position == 1) {
                            goGooglePlay();
                        }
                        if (position == 3) {
                            Intent intent = new Intent(InfoList.this, InfoWebpage.class);
                            intent.putExtra("isPrivacy", true);
                            startActivity(intent);
                        }
                        if (position == 4) {
                            Intent intent = new Intent(InfoList.this, InfoWebpage.class);
                            intent.putExtra("isPrivacy", false);
                            startActivity(intent);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Builds the about dialog from the custom aboutus layout and reads versionName and
         * versionCode again at tap time. If the lookup fails, the name stays null and the code
         * stays 0.
         */
        private void showInfoDialog() {
            String appVersion = null;
            int appCode = 0;
            AlertDialog.Builder mDialog = new AlertDialog.Builder(InfoList.this);
            mDialog.setTitle(R.string.app_name);

            LayoutInflater inflater = LayoutInflater.from(InfoList.this);
            View mCustomView = inflater.inflate(R.layout.aboutus, null);

            mDialog.setView(mCustomView);

            TextView textVersion = (TextView) mCustomView.findViewById(R.id.textVersion);
            TextView copy_right = (TextView) mCustomView.findViewById(R.id.copy_right);

            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                appVersion = info.versionName;
                appCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appCodeVersion = String.valueOf(appCode);
            // Integer division keeps the digits above the lowest five, for example 201905230 /
            // 100000 = 2019.
            String CopyRight = "© " + appCode / 100000 + " VELVEZA Inc.";

            // Shows the code from its fifth character on, so 201905230 becomes 05230. The code
            // string needs at least four characters for substring(4).
            textVersion.setText(appVersion + "  (" + appCodeVersion.substring(4) + ")");
            copy_right.setText(CopyRight);

            // OK only dismisses the dialog; no listener is attached.
            mDialog.setNegativeButton(R.string.OK, null);
            mDialog.show();
        }

        /**
         * Views cached per row through the tag. mContentHeight is the original content height,
         * used to undo the spacer shrink.
         */
        private class ItemHolder {
            TextView mTitle;
            TextView mSubtitle;
            RelativeLayout mContent;
            ImageView mIconNext;
            int mContentHeight;
        }
    }

    /**
     * Runs one request off the main thread. An AsyncTask instance can run only once, so each check
     * creates a new one.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The query carries this app's package name; the response body is expected to be a
            // JSON object with a version field.
            String mUrl = "http://store-version.example/tools/android-store-version/?package=" + getPackageName();

            HttpURLConnection conn = getConnection(mUrl);

            try {
                InputStream mInputStream = conn.getInputStream();
                StringBuilder result = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
                String mBufferLine;

                while ((mBufferLine = reader.readLine()) != null) {
                    result.append(mBufferLine);
                }

                // optString gives an empty string when the field is absent. On an I/O or JSON
                // error, mOnlineVersion keeps its old value.
                JSONObject mJson = new JSONObject(result.toString());
                mOnlineVersion = mJson.optString("version");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Disconnects on every path where a connection exists, releasing it after success
                // or a caught error.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return mOnlineVersion;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            buildInfoList();
            mInfoListAdapter.notifyDataSetChanged();
        }

        /**
         * Opens a POST with 10-second connect and read timeouts, no caching and no redirect
         * following, and connects at once. Each error is printed. The result is null if the URL
         * fails to parse or cannot be opened; otherwise it is the connection object, even when
         * connecting failed.
         */
        private HttpURLConnection getConnection(String mUrl) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(mUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(false);
                conn.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return conn;
        }
    }

    /**
     * One row's text; a null in either field hides that part of the row in getView.
     */
    class ObjInfo {
        private String mTitle;
        private String mSubtitle;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getSubtitle() {
            return mSubtitle;
        }

        public void setSubtitle(String mSubtitle) {
            this.mSubtitle = mSubtitle;
        }
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, opens the store web page
     * in a browser instead.
     */
    private void goGooglePlay() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
