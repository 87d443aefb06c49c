package com.evrania.telehealth.patient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.android.jwt.JWT;
import com.evrania.telehealth.R;
import com.evrania.telehealth.api.TelehealthApi;
import com.evrania.telehealth.base.BaseActivity;
import com.evrania.telehealth.network.ApiResponse;
import com.evrania.telehealth.network.ResponseListener;
import com.evrania.telehealth.prefs.SessionPrefs;
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity;
import com.evrania.telehealth.patient.model.PatientProfile;
import com.evrania.telehealth.util.DialogUtils;
import com.evrania.telehealth.util.EmailValidator;
import com.evrania.telehealth.util.NetworkUtils;

/**
 * Hosts two panels, login and password reset, in one layout. Only one panel is visible at a time.
 * loginMode records which form the last submit came from, so submitForm validates the right
 * fields.
 */
public final class DOCLoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private Context context;
    private boolean loginMode = true;

    private TextView createAccount;
    private LinearLayout loginLayout;
    private LinearLayout resetLayout;
    private LinearLayout resetPassAlert;
    private EditText loginEmail;
    private EditText loginPassword;
    private EditText resetEmail;
    private TextView loginButton;
    private TextView resetButton;
    private TextView resetLoginButton;
    private TextView resetResetButton;
    private TextView resetAlert;

    /**
     * Stores the token's subject (the user id) under "user_id". It is called only
     * after a successful login, once "auth_key" is already saved.
     */
    private void saveJwtSession(String authToken) {
        JWT jwtToken = new JWT(authToken);
        SessionPrefs prefs = SessionPrefs.instance;
        Context context = DOCLoginActivity.this.context;
        String subject = jwtToken.getSubject();
        prefs.saveValue(context, "user_id", subject);
        String encode = jwtToken.getSubject();
        Log.d("JWT Encode ---> ", encode);
    }

    /**
     * Switching panels in either direction hides the reset confirmation (8 is View.GONE, 0 is
     * View.VISIBLE). This keeps a message from an earlier reset request from showing over the
     * other panel.
     */
    private void showLayout(boolean forLogin) {
        LinearLayout linearLayout = resetPassAlert;
        linearLayout.setVisibility(8);
        if (forLogin) {
            LinearLayout loginLayout = DOCLoginActivity.this.loginLayout;
            loginLayout.setVisibility(0);
            LinearLayout linearLayout3 = DOCLoginActivity.this.resetLayout;
            linearLayout3.setVisibility(8);
            return;
        }
        LinearLayout loginLayout2 = DOCLoginActivity.this.loginLayout;
        loginLayout2.setVisibility(8);
        LinearLayout linearLayout5 = DOCLoginActivity.this.resetLayout;
        linearLayout5.setVisibility(0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty email, malformed email,
     * empty password, then password length. The failing field takes focus, and the message is
     * anchored to loginButton in both modes.
     */
    private void submitForm() {
        Context context;
        View snackbarView;
        String visibleText;
        if (DOCLoginActivity.this.loginMode) {
            if ((getFieldText(DOCLoginActivity.this.loginEmail).length() == 0 ? 1 : 0) != 0) {
                EditText editText = DOCLoginActivity.this.loginEmail;
                editText.requestFocus();
                DialogUtils instance = DialogUtils.INSTANCE;
                context = DOCLoginActivity.this.context;
                TextView textView = DOCLoginActivity.this.loginButton;
                snackbarView = textView;
                visibleText = DOCLoginActivity.this.getString(R.string.plz_enter_email);
                instance.showSnackbar(context, snackbarView, visibleText);
                return;
            }
            if (!EmailValidator.INSTANCE.isValid(getFieldText(DOCLoginActivity.this.loginEmail))) {
                EditText editText2 = DOCLoginActivity.this.loginEmail;
                editText2.requestFocus();
                DialogUtils instance2 = DialogUtils.INSTANCE;
                context = DOCLoginActivity.this.context;
                TextView textView2 = DOCLoginActivity.this.loginButton;
                snackbarView = textView2;
                visibleText = DOCLoginActivity.this.getString(R.string.plz_valid_email);
                instance2.showSnackbar(context, snackbarView, visibleText);
                return;
            }
            if ((getFieldText(DOCLoginActivity.this.loginPassword).length() == 0 ? 1 : 0) != 0) {
                EditText editText3 = DOCLoginActivity.this.loginPassword;
                editText3.requestFocus();
                DialogUtils instance3 = DialogUtils.INSTANCE;
                context = DOCLoginActivity.this.context;
                TextView textView3 = DOCLoginActivity.this.loginButton;
                snackbarView = textView3;
                visibleText = DOCLoginActivity.this.getString(R.string.plz_enter_password);
                instance3.showSnackbar(context, snackbarView, visibleText);
                return;
            }
            // Passwords under 8 characters are rejected, so 7 fails and 8 passes. An empty
            // password has already been caught above with its own message.
            if (getFieldText(DOCLoginActivity.this.loginPassword).length() < 8) {
                EditText editText4 = DOCLoginActivity.this.loginPassword;
                editText4.requestFocus();
                DialogUtils instance4 = DialogUtils.INSTANCE;
                context = DOCLoginActivity.this.context;
                TextView textView4 = DOCLoginActivity.this.loginButton;
                snackbarView = textView4;
                visibleText = DOCLoginActivity.this.getString(R.string.plz_valid_password);
                instance4.showSnackbar(context, snackbarView, visibleText);
                return;
            }
            // With no connection, only a dialog is shown and no request is sent.
            NetworkUtils networkUtils = NetworkUtils.INSTANCE;
            Context context2 = DOCLoginActivity.this.context;
            if (networkUtils.isNetworkAvailable(context2)) {
                DialogUtils instance5 = DialogUtils.INSTANCE;
                // The cast holds because onCreate sets context to this activity.
                Activity activity = (Activity) DOCLoginActivity.this.context;
                TextView textView5 = DOCLoginActivity.this.loginButton;
                instance5.hideKeyboard(activity, textView5);
                // The progress shown here is hidden at the top of onResponse.
                DialogUtils instance6 = DialogUtils.INSTANCE;
                Context context3 = DOCLoginActivity.this.context;
                instance6.showProgress(context3);
                TelehealthApi.ApiRequests instance7 = TelehealthApi.ApiRequests;
                Context context4 = DOCLoginActivity.this.context;
                instance7.login(context4, getFieldText(DOCLoginActivity.this.loginEmail), getFieldText(DOCLoginActivity.this.loginPassword));
                return;
            }
            DialogUtils instance8 = DialogUtils.INSTANCE;
            Context context5 = DOCLoginActivity.this.context;
            String string = DOCLoginActivity.this.getString(R.string.no_internet);
            instance8.showDialog(context5, null, string, null, null, false);
            return;
        }
        // Clearing the previous confirmation before validating keeps an old success message from
        // standing next to a new error.
        LinearLayout linearLayout = DOCLoginActivity.this.resetPassAlert;
        linearLayout.setVisibility(8);
        if ((getFieldText(DOCLoginActivity.this.resetEmail).length() == 0 ? 1 : 0) != 0) {
            EditText editText5 = DOCLoginActivity.this.resetEmail;
            editText5.requestFocus();
            DialogUtils instance9 = DialogUtils.INSTANCE;
            context = DOCLoginActivity.this.context;
            TextView textView6 = DOCLoginActivity.this.loginButton;
            snackbarView = textView6;
            visibleText = DOCLoginActivity.this.getString(R.string.plz_enter_email);
            instance9.showSnackbar(context, snackbarView, visibleText);
            return;
        }
        if (!EmailValidator.INSTANCE.isValid(getFieldText(DOCLoginActivity.this.resetEmail))) {
            EditText editText6 = DOCLoginActivity.this.resetEmail;
            editText6.requestFocus();
            DialogUtils instance10 = DialogUtils.INSTANCE;
            context = DOCLoginActivity.this.context;
            TextView textView7 = DOCLoginActivity.this.loginButton;
            snackbarView = textView7;
            visibleText = DOCLoginActivity.this.getString(R.string.plz_valid_email);
            instance10.showSnackbar(context, snackbarView, visibleText);
            return;
        }
        NetworkUtils networkUtils2 = NetworkUtils.INSTANCE;
        Context context6 = DOCLoginActivity.this.context;
        if (networkUtils2.isNetworkAvailable(context6)) {
            DialogUtils instance11 = DialogUtils.INSTANCE;
            Activity activity2 = (Activity) DOCLoginActivity.this.context;
            TextView textView8 = DOCLoginActivity.this.loginButton;
            instance11.hideKeyboard(activity2, textView8);
            DialogUtils instance12 = DialogUtils.INSTANCE;
            Context context7 = DOCLoginActivity.this.context;
            instance12.showProgress(context7);
            TelehealthApi.ApiRequests instance13 = TelehealthApi.ApiRequests;
            Context context8 = DOCLoginActivity.this.context;
            instance13.sendPasswordReset(context8, getFieldText(DOCLoginActivity.this.resetEmail));
            return;
        }
        DialogUtils instance14 = DialogUtils.INSTANCE;
        Context context9 = DOCLoginActivity.this.context;
        String string2 = DOCLoginActivity.this.getString(R.string.no_internet);
        instance14.showDialog(context9, null, string2, null, null, false);
    }

    /**
     * Progress is hidden before anything else, so it is dismissed on a null response, an unmatched
     * code or a thrown exception. A code matching neither endpoint hash is ignored.
     */
    @Override // com.evrania.telehealth.network.ResponseListener
    public void onResponse(ApiResponse apiResponse) {
        try {
            DialogUtils.INSTANCE.hideProgress();
            if (apiResponse != null) {
                // the response code holds the hash of the endpoint path it answers
                Integer statusCode = apiResponse.getRequestId();
                // Login is checked before password reset, and each branch returns, so one response
                // is handled at most once.
                int loginStatus = TelehealthApi.Endpoints.INSTANCE.getLoginPath().hashCode();
                if (statusCode != null && statusCode.intValue() == loginStatus) {
                    if (apiResponse.isSuccess()) {
                        // DOCSplashActivity checks "auth_key" to skip login, so it is written
                        // before the user record and the session id.
                        SessionPrefs prefs = SessionPrefs.instance;
                        Context context = DOCLoginActivity.this.context;
                        // A successful login response must be a PatientProfile. Any other type
                        // throws ClassCastException here, which the catch below only prints.
                        String authToken = ((PatientProfile) apiResponse).getAuthToken();
                        prefs.saveValue(context, "auth_key", authToken);
                        SessionPrefs instance = SessionPrefs.instance;
                        Context context2 = DOCLoginActivity.this.context;
                        instance.saveUser(context2, (PatientProfile) apiResponse);
                        String authToken2 = ((PatientProfile) apiResponse).getAuthToken();
                        saveJwtSession(authToken2);
                        // Finishing removes login from the back stack, so pressing back from the
                        // dashboard does not return here.
                        DOCLoginActivity.this.startActivity(new Intent(DOCLoginActivity.this, DOCDashboardActivity.class));
                        DOCLoginActivity.this.finish();
                        return;
                    }
                    DialogUtils instance2 = DialogUtils.INSTANCE;
                    Context context3 = DOCLoginActivity.this.context;
                    String message = apiResponse.getMessage();
                    instance2.showDialog(context3, null, message, null, null, false);
                    return;
                }
                Integer statusCode2 = apiResponse.getRequestId();
                int emailSendStatus = TelehealthApi.Endpoints.INSTANCE.getSendEmailPath().hashCode();
                if (statusCode2 != null && statusCode2.intValue() == emailSendStatus) {
                    if (apiResponse.isSuccess()) {
                        // On success the reset panel stays open and shows the server's message.
                        // The user returns to login with resetLoginButton.
                        LinearLayout linearLayout = DOCLoginActivity.this.resetPassAlert;
                        linearLayout.setVisibility(0);
                        TextView textView = DOCLoginActivity.this.resetAlert;
                        textView.setText(apiResponse.getMessage());
                        return;
                    }
                    DialogUtils instance3 = DialogUtils.INSTANCE;
                    Context context4 = DOCLoginActivity.this.context;
                    String message2 = apiResponse.getMessage();
                    instance3.showDialog(context4, null, message2, null, null, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, or findViewById returns null and every later use of these
     * fields fails.
     */
    public void bindViews() {
        View findViewById = findViewById(R.id.activity_login_login_button);
        this.loginButton = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.activity_login_reset_button);
        this.resetButton = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.activity_reset_login_button);
        this.resetLoginButton = (TextView) findViewById3;
        View findViewById4 = findViewById(R.id.activity_reset_reset_button);
        this.resetResetButton = (TextView) findViewById4;
        View findViewById5 = findViewById(R.id.activity_login_layout);
        this.loginLayout = (LinearLayout) findViewById5;
        View findViewById6 = findViewById(R.id.activity_reset_layout);
        this.resetLayout = (LinearLayout) findViewById6;
        View findViewById7 = findViewById(R.id.activity_reset_pass_alert);
        this.resetPassAlert = (LinearLayout) findViewById7;
        View findViewById8 = findViewById(R.id.activity_login_email);
        this.loginEmail = (EditText) findViewById8;
        View findViewById9 = findViewById(R.id.activity_login_password);
        this.loginPassword = (EditText) findViewById9;
        View findViewById10 = findViewById(R.id.activity_reset_email);
        this.resetEmail = (EditText) findViewById10;
        View findViewById11 = findViewById(R.id.activity_reset_alert);
        this.resetAlert = (TextView) findViewById11;
        View findViewById12 = findViewById(R.id.activity_create_account);
        this.createAccount = (TextView) findViewById12;
    }

    /**
     * Relies on bindViews having run. Every listener is this activity, and onClick dispatches by
     * view id.
     */
    public void setClickListeners() {
        TextView textView = this.loginButton;
        textView.setOnClickListener(this);
        TextView textView2 = this.resetButton;
        textView2.setOnClickListener(this);
        TextView textView3 = this.resetLoginButton;
        textView3.setOnClickListener(this);
        TextView textView4 = this.resetResetButton;
        textView4.setOnClickListener(this);
        TextView textView5 = this.createAccount;
        textView5.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_create_account:
                startActivity(new Intent(this, DOCCreateAccountActivity.class));
                return;
            case R.id.activity_login_login_button:
            case R.id.activity_reset_reset_button:
                // Both submit buttons share this path, and the button pressed sets the mode. The
                // reset panel's button therefore always validates resetEmail.
                this.loginMode = view.getId() == R.id.activity_login_login_button;
                submitForm();
                return;
            case R.id.activity_login_reset_button:
                showLayout(false);
                return;
            case R.id.activity_reset_login_button:
                showLayout(true);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        this.context = this;
        // Order matters: layout, then context, then views, then the listeners that use them.
        bindViews();
        setClickListeners();
    }
}
