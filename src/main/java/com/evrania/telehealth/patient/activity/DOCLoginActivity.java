/*
 * Runs a sign-in screen with two panels, one for logging in and one for requesting a password
 * reset, which the panel links switch between. Each submit button validates its own panel's
 * fields, checks for a network connection, shows a progress dialog and hands the request to
 * TelehealthApi. The results come back through onResponse, which hides the progress dialog and
 * tells login replies from reset replies by request id. A successful login saves the auth key, the
 * user profile and the token's user id, then replaces this screen with the dashboard. The context
 * field is set in onCreate and used by every later call.
 */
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

public final class DOCLoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Assigned to this activity in onCreate and stays null until then; dialogs, preferences and
     * API calls all receive it.
     */
    private Context context;
    /**
     * onClick sets this before every submitForm call, from whichever submit button was pressed, so
     * it always reflects the panel being submitted.
     */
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
        String subject = jwtToken.getSubject();
        SessionPrefs.instance.saveValue(context, "user_id", subject);
        Log.d("JWT Encode ---> ", subject);
    }

    /**
     * Switching panels in either direction hides the reset confirmation. This keeps a message
     * from an earlier reset request from showing over the other panel.
     */
    private void showLayout(boolean forLogin) {
        resetPassAlert.setVisibility(View.GONE);
        if (forLogin) {
            loginLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
            return;
        }
        loginLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Validation stops at the first failing check, focuses that field and shows a snackbar. For
     * example, a valid email with password "abc123" (length 6) passes the empty check but fails
     * the length-8 check, so no request is sent.
     */
    private void submitForm() {
        if (loginMode) {
            if (getFieldText(loginEmail).length() == 0) {
                loginEmail.requestFocus();
                DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_enter_email));
                return;
            }
            if (!EmailValidator.INSTANCE.isValid(getFieldText(loginEmail))) {
                loginEmail.requestFocus();
                DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_valid_email));
                return;
            }
            if (getFieldText(loginPassword).length() == 0) {
                loginPassword.requestFocus();
                DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_enter_password));
                return;
            }
            if (getFieldText(loginPassword).length() < 8) {
                loginPassword.requestFocus();
                DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_valid_password));
                return;
            }
            // The progress dialog shown here is dismissed at the top of onResponse, so it stays up
            // until the API replies.
            if (NetworkUtils.INSTANCE.isNetworkAvailable(context)) {
                DialogUtils.INSTANCE.hideKeyboard((Activity) context, loginButton);
                DialogUtils.INSTANCE.showProgress(context);
                TelehealthApi.ApiRequests.login(context, getFieldText(loginEmail), getFieldText(loginPassword));
                return;
            }
            // When offline no request is made and no progress dialog is shown, so there is nothing
            // for onResponse to clear.
            DialogUtils.INSTANCE.showDialog(context, null, getString(R.string.no_internet), null, null, false);
            return;
        }
        // A confirmation from an earlier reset request is hidden before the new input is checked,
        // so an old message never sits beside a validation error.
        resetPassAlert.setVisibility(View.GONE);
        if (getFieldText(resetEmail).length() == 0) {
            resetEmail.requestFocus();
            DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_enter_email));
            return;
        }
        if (!EmailValidator.INSTANCE.isValid(getFieldText(resetEmail))) {
            resetEmail.requestFocus();
            DialogUtils.INSTANCE.showSnackbar(context, loginButton, getString(R.string.plz_valid_email));
            return;
        }
        if (NetworkUtils.INSTANCE.isNetworkAvailable(context)) {
            DialogUtils.INSTANCE.hideKeyboard((Activity) context, loginButton);
            DialogUtils.INSTANCE.showProgress(context);
            TelehealthApi.ApiRequests.sendPasswordReset(context, getFieldText(resetEmail));
            return;
        }
        DialogUtils.INSTANCE.showDialog(context, null, getString(R.string.no_internet), null, null, false);
    }

    /**
     * Replies whose request id matches neither endpoint, and null replies, only dismiss the
     * progress dialog.
     */
    @Override // com.evrania.telehealth.network.ResponseListener
    public void onResponse(ApiResponse apiResponse) {
        try {
            DialogUtils.INSTANCE.hideProgress();
            if (apiResponse != null) {
                // the request id holds the hash of the endpoint path it answers
                Integer requestId = apiResponse.getRequestId();
                int loginRequestId = TelehealthApi.Endpoints.INSTANCE.getLoginPath().hashCode();
                if (requestId != null && requestId.intValue() == loginRequestId) {
                    if (apiResponse.isSuccess()) {
                        // DOCSplashActivity checks "auth_key" to skip login, so it is written
                        // before the user record and the session id.
                        // A successful login response must be a PatientProfile. Any other type
                        // throws ClassCastException here, which the catch below only prints.
                        String authToken = ((PatientProfile) apiResponse).getAuthToken();
                        SessionPrefs.instance.saveValue(context, "auth_key", authToken);
                        SessionPrefs.instance.saveUser(context, (PatientProfile) apiResponse);
                        saveJwtSession(authToken);
                        startActivity(new Intent(this, DOCDashboardActivity.class));
                        // Finishing removes the login screen from the back stack, so Back from the
                        // dashboard does not return here.
                        finish();
                        return;
                    }
                    // On a failed login the server's message is shown in a dialog, and the user
                    // stays on the login panel to retry.
                    DialogUtils.INSTANCE.showDialog(context, null, apiResponse.getMessage(), null, null, false);
                    return;
                }
                int resetRequestId = TelehealthApi.Endpoints.INSTANCE.getSendEmailPath().hashCode();
                if (requestId != null && requestId.intValue() == resetRequestId) {
                    if (apiResponse.isSuccess()) {
                        // On success the user stays on the reset panel, and the server's message
                        // is shown in the confirmation area that showLayout and submitForm hide
                        // again.
                        resetPassAlert.setVisibility(View.VISIBLE);
                        resetAlert.setText(apiResponse.getMessage());
                        return;
                    }
                    DialogUtils.INSTANCE.showDialog(context, null, apiResponse.getMessage(), null, null, false);
                }
            }
        } catch (Exception e) {
            // hideProgress runs first in the try block, so by the time an exception is caught here
            // the progress dialog has normally already been dismissed.
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because before that findViewById returns null for these ids.
     */
    public void bindViews() {
        this.loginButton = findViewById(R.id.activity_login_login_button);
        this.resetButton = findViewById(R.id.activity_login_reset_button);
        this.resetLoginButton = findViewById(R.id.activity_reset_login_button);
        this.resetResetButton = findViewById(R.id.activity_reset_reset_button);
        this.loginLayout = findViewById(R.id.activity_login_layout);
        this.resetLayout = findViewById(R.id.activity_reset_layout);
        this.resetPassAlert = findViewById(R.id.activity_reset_pass_alert);
        this.loginEmail = findViewById(R.id.activity_login_email);
        this.loginPassword = findViewById(R.id.activity_login_password);
        this.resetEmail = findViewById(R.id.activity_reset_email);
        this.resetAlert = findViewById(R.id.activity_reset_alert);
        this.createAccount = findViewById(R.id.activity_create_account);
    }

    /**
     * Depends on bindViews having filled the fields first. Otherwise these calls throw
     * NullPointerException.
     */
    public void setClickListeners() {
        this.loginButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.resetLoginButton.setOnClickListener(this);
        this.resetResetButton.setOnClickListener(this);
        this.createAccount.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_create_account:
                startActivity(new Intent(this, DOCCreateAccountActivity.class));
                return;
            case R.id.activity_login_login_button:
            case R.id.activity_reset_reset_button:
                // The two submit buttons share one path. Tapping the reset panel's button makes
                // this false, so submitForm checks only resetEmail and sends a reset request.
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
        // The order matters: the layout must be set before bindViews, and the views must be bound
        // before listeners are attached.
        this.context = this;
        bindViews();
        setClickListeners();
    }
}
