/*
 * Collects a first name, last name, e-mail id, password and password confirmation, and lets the
 * user go on only while all five fields are non-empty. One TextWatcher shared by the five fields
 * recounts the filled fields on every edit and switches the next layout between enabled green and
 * disabled gray. goNext checks the e-mail, that both passwords are present and equal, and the
 * password rules in Tools. It then starts InitialRegisterEnvironment with the entered values,
 * new_account set to true, and the initialized flag taken from this activity's own launch intent.
 * The IME Go action on the confirmation field also calls goNext, but only while the next layout is
 * enabled.
 */
package as.arc.aicontrol.initial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.Map;

public class InitialRegister extends BaseActivity {

    // Global
    Global global;
    Tools tools;

    // HMI
    EditText et_name_first;
    EditText et_name_last;
    EditText et_id;
    EditText et_pwd;
    EditText et_pwd_conf;
    /**
     * Acts as the next button. It starts disabled and gray in findViews, and only the TextWatcher
     * in setActionListener enables it again.
     */
    LinearLayout layout_go_next;

    // alert dialog manager
    private AlertDialogManager dialogManager;

    // Env
    boolean initialized = false;
    /**
     * The number of filled fields, 0..5. The next button is enabled only while it equals 5.
     */
    int count_filled_edit_text = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_register_basic);

        // init must run first because findViews and the listeners rely on nothing from it, but
        // goNext needs tools and dialogManager set up.
        init();
        findViews();
        setViews();
        setTitle(R.string.INITIAL_REG);

        // The launching intent must carry extras, since getExtras() is used without a null check.
        // The flag is only forwarded unchanged to the next screen in goNext.
        initialized = getIntent().getExtras().getBoolean("initialized");

        // Listeners are attached after findViews so that every field they reference is already
        // bound.
        setActionListener();
    }

    private void init(){
        // The application object is cast to Global, so the app must be declared with Global as its
        // Application class.
        global = (Global)getApplicationContext();
        tools = global.getTools();
        dialogManager = new AlertDialogManager(this);
    }

    private void findViews(){
        et_name_first = (EditText)findViewById(R.id.et_name_first);
        et_name_last = (EditText)findViewById(R.id.et_name_last);

        et_id = (EditText)findViewById(R.id.et_id);
        et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_pwd_conf = (EditText)findViewById(R.id.et_pwd_conf);

        layout_go_next = (LinearLayout)findViewById(R.id.layout_go_next);
        // Start gray and disabled, which matches a count of zero filled fields; the watcher keeps
        // the look in sync after that.
        layout_go_next.setBackground(getResources().getDrawable(R.drawable.rounded_layout_gray));
        layout_go_next.setEnabled(false);
    }

    private void setViews(){
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // close init activity if necessary
        if (global.back_to_original){
            finish();
        }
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
                // The toolbar's up arrow behaves the same as the back key: both simply finish this
                // activity.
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
        finish();
    }

    private void setActionListener(){
        TextWatcher listener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is rebuilt from scratch on every change rather than adjusted, so
                // clearing and refilling fields cannot make it drift. For example, with four
                // fields filled, typing the first letter in the fifth gives 5 and enables the
                // button; deleting it again gives 4.
                count_filled_edit_text = 0;
                for (EditText field : new EditText[]{et_name_first, et_name_last, et_id, et_pwd, et_pwd_conf}){
                    // Only the length is tested, so a field holding just spaces counts as filled.
                    if (field.getText().length() > 0){
                        count_filled_edit_text++;
                    }
                }

                if (count_filled_edit_text == 5){
                    layout_go_next.setEnabled(true);
                    layout_go_next.setBackground(getResources().getDrawable(R.drawable.rounded_layout_user_green));
                }else{
                    layout_go_next.setEnabled(false);
                    layout_go_next.setBackground(getResources().getDrawable(R.drawable.rounded_layout_gray));
                }


                Log.v("count_filled_edit_text", "=============== count : " +count_filled_edit_text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        et_name_first.addTextChangedListener(listener);
        et_name_last.addTextChangedListener(listener);
        et_id.addTextChangedListener(listener);
        et_pwd.addTextChangedListener(listener);
        et_pwd_conf.addTextChangedListener(listener);

        et_pwd_conf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                switch (actionId){
                    case EditorInfo.IME_ACTION_GO:
                        // The Go key proceeds only when all five fields are filled, mirroring the
                        // button's enabled state.
                        if (layout_go_next.isEnabled()) goNext(null);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    public void goNext(View v){
        // An invalid e-mail returns silently, with no dialog and no highlight.
        if (!tools.isEmailValid(et_id.getText().toString())) return;

        // If either password field is empty, an alert is shown and nothing else changes.
        if (et_pwd.getText().toString().equalsIgnoreCase("") || et_pwd_conf.getText().toString().equalsIgnoreCase("")){
            dialogManager.showAlertDialog(InitialRegister.this, getString(R.string.CONFIRMATION), getString(R.string.PWD_EMPTY), null);
            return;
        }

        // On a mismatch both fields turn red and focus moves to the confirmation field. The red
        // color is not reset in this method.
        if (!et_pwd.getText().toString().equals(et_pwd_conf.getText().toString())){
            et_pwd.setTextColor(getResources().getColor(R.color.red));
            et_pwd_conf.setTextColor(getResources().getColor(R.color.red));
            et_pwd_conf.setFocusableInTouchMode(true);
            et_pwd_conf.requestFocus();
            dialogManager.showAlertDialog(InitialRegister.this, getString(R.string.CONFIRMATION), getString(R.string.reg_edit_pwd_not_match), null);
            return;
        }

        // The id is passed to the validator along with the password. The result map is read
        // through the keys success and msg.
        Map<String, Object> validator = tools.isPasswordValidMap(et_pwd.getText().toString(), true, et_id.getText().toString());

        // String.valueOf followed by parseBoolean turns a missing success entry into the text
        // null, which parses as false, so the failure branch runs.
        if (Boolean.parseBoolean(String.valueOf(validator.get("success")))) {
            Intent intent = new Intent();
            intent.setClass(InitialRegister.this, InitialRegisterEnvironment.class);
            // Setting new_account to true makes the next screen register a new account instead of
            // signing in.
            intent.putExtra("new_account", true);
            intent.putExtra("name_first", et_name_first.getText().toString());
            intent.putExtra("name_last", et_name_last.getText().toString());
            intent.putExtra("id", et_id.getText().toString());
            // The plain password is sent here. The next screen replaces it with
            // InitialConfig.encrypted_password before calling cgi_ctrl.
            intent.putExtra("pwd", et_pwd.getText().toString());
            intent.putExtra("initialized", initialized);
            startActivity(intent);
        } else {
            et_pwd.setTextColor(getResources().getColor(R.color.red));
            // A rule failure clears only the confirmation field, so the user retypes it after
            // fixing the password. The alert text comes from the validator's msg entry.
            et_pwd_conf.setText("");
            et_pwd.setFocusableInTouchMode(true);
            et_pwd.requestFocus();
            dialogManager.showAlertDialog(InitialRegister.this, getString(R.string.CONFIRMATION), String.valueOf(validator.get("msg")), null);
        }
    }
}
