/*
 * Runs a patient sign-up screen. onCreate sets the layout, stores the activity as context, binds
 * the form views and routes the date-of-birth, time-zone, program and submit views to onClick.
 * Submit runs validateForm, which checks the fields in a fixed order and stops at the first
 * failure with a snackbar; when every check passes it builds a PatientProfile for createAccount.
 * createAccount sends the sign-up request only when a network is available and shows a progress
 * indicator, which onResponse hides before showing the server's message for the two request ids it
 * recognises. The date and time-zone pickers write their choices back into the form's text views.
 */
package com.evrania.telehealth.patient.activity;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evrania.telehealth.R;
import com.evrania.telehealth.api.TelehealthApi;
import com.evrania.telehealth.base.BaseActivity;
import com.evrania.telehealth.network.ApiResponse;
import com.evrania.telehealth.network.ResponseListener;
import com.evrania.telehealth.patient.config.PatientConfig;
import com.evrania.telehealth.patient.model.PatientProfile;
import com.evrania.telehealth.util.ChoiceAdapter;
import com.evrania.telehealth.util.DateFormatter;
import com.evrania.telehealth.util.DialogUtils;
import com.evrania.telehealth.util.EmailValidator;
import com.evrania.telehealth.util.NetworkUtils;

import java.util.Arrays;

public final class DOCCreateAccountActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private TextView dobView;
    private TextView timezoneView;
    private TextView programView;
    private TextView submitButton;
    /**
     * Set to this activity in onCreate and null until then, so every method here that uses it,
     * including the Activity cast in createAccount, needs onCreate to have run first.
     */
    private Context context;

    /**
     * Sends pro to the sign-up call only when NetworkUtils reports a connection, after hiding the
     * keyboard attached to firstNameField and showing progress. Without a connection nothing is
     * sent and a dialog shows the no_internet text instead.
     */
    private void createAccount(final PatientProfile pro) {

        if (NetworkUtils.INSTANCE.isNetworkAvailable(context)) {
            // The cast to Activity holds because context is this activity once onCreate has run.
            DialogUtils.INSTANCE.hideKeyboard((Activity) context, firstNameField);
            DialogUtils.INSTANCE.showProgress(context);

            TelehealthApi.ApiRequests.signUp(context, pro);
        } else {
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            String noInternet = getString(R.string.no_internet);
            Intrinsics.checkExpressionValueIsNotNull(noInternet, "getString(R.string.no_internet)");
            dialogUtils.showDialog(context, null, noInternet, null, null, false);
        }

    }

    /**
     * Checks the form top to bottom and reports only the first problem. It focuses the offending
     * field and shows a snackbar anchored on the submit button, then returns without sending
     * anything. Only when every check passes is a profile built and handed to createAccount.
     */
    private void validateForm() {
        PatientProfile pro;
        if (getFieldText(firstNameField).length() == 0) {
            firstNameField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String firstNameEmpty = getString(R.string.plz_enter_first_name);
            Intrinsics.checkExpressionValueIsNotNull(firstNameEmpty, "getString(R.string.plz_enter_first_name)");
            dialogUtils.showSnackbar(context,submitView,firstNameEmpty);
        } else if (getFieldText(lastNameField).length()== 0) {
            lastNameField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String lastNameEmpty = getString(R.string.plz_enter_last_name);
            Intrinsics.checkExpressionValueIsNotNull(lastNameEmpty, "getString(R.string.plz_enter_last_name)");
            dialogUtils.showSnackbar(context,submitView,lastNameEmpty);
        } else if (getFieldText(emailField).length()== 0) {
            emailField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String emailEmpty = getString(R.string.plz_enter_email);
            Intrinsics.checkExpressionValueIsNotNull(emailEmpty, "getString(R.string.plz_enter_email)");
            dialogUtils.showSnackbar(context,submitView,emailEmpty);
        } else if (!EmailValidator.INSTANCE.isValid(getFieldText(emailField))) {
            emailField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String invalidEmail = getString(R.string.plz_valid_email);
            Intrinsics.checkExpressionValueIsNotNull(invalidEmail, "getString(R.string.plz_valid_email)");
            dialogUtils.showSnackbar(context,submitView,invalidEmail);
        } else if (getFieldText(passwordField).length()== 0) {
            passwordField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String passwordEmpty = getString(R.string.plz_enter_password);
            Intrinsics.checkExpressionValueIsNotNull(passwordEmpty, "getString(R.string.plz_enter_password)");
            dialogUtils.showSnackbar(context,submitView,passwordEmpty);
        } else if (getFieldText(passwordField).length() < 8) {
            passwordField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String invalidPassword = getString(R.string.plz_valid_password);
            Intrinsics.checkExpressionValueIsNotNull(invalidPassword, "getString(R.string.plz_valid_password)");
            dialogUtils.showSnackbar(context,submitView,invalidPassword);
        } else if (getFieldText(confirmPasswordField).length() == 0) {
            confirmPasswordField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String confirmPaswordEmpty = getString(R.string.plz_enter_confirm_password);
            Intrinsics.checkExpressionValueIsNotNull(confirmPaswordEmpty, "getString(R.string.plz_enter_confirm_password)");
            dialogUtils.showSnackbar(context,submitView,confirmPaswordEmpty);
        } else if (!Intrinsics.areEqual(getFieldText(passwordField), getFieldText(confirmPasswordField))) {
            passwordField.requestFocus();
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (context == null) Intrinsics.throwNpe();
            View submitView = submitButton;
            if (submitView == null) Intrinsics.throwNpe();
            String mismtachPassword = getString(R.string.plz_mismatch_password);
            Intrinsics.checkExpressionValueIsNotNull(mismtachPassword, "getString(R.string.plz_mismatch_password)");
            dialogUtils.showSnackbar(context,submitView,mismtachPassword);

        } else {

          // Date of birth and time zone are not checked, so they may be empty. The birthday is
          // passed as shown, in the session's display date format, because onDateSet writes it in
          // that format. Provider and program provider ids are both fixed at 1.
          pro = new PatientProfile();
            pro.setFirstName(getFieldText(firstNameField));
            pro.setLastName(getFieldText(lastNameField));
            pro.setEmail(getFieldText(emailField));
            pro.setPassword(getFieldText(passwordField));
            pro.setBirthday(getFieldText(dobView));
            pro.setTimeZone(getFieldText(timezoneView));
            pro.setProvider(1);
            pro.setProgramProviderId(1);
            createAccount(pro);
        }
    }

    // Responses are told apart by the hash code of the endpoint path they came from.
    @Override
    public void onResponse(ApiResponse response) {
        // Everything runs inside one try block. A null message makes Intrinsics.throwNpe throw,
        // the exception is only printed, and no dialog appears.
        try {
            // Hidden first, whatever the request id, so the indicator also goes away for ids that
            // neither branch below handles.
            DialogUtils.INSTANCE.hideProgress();
            if (response != null) {
                // getRequestId() is unboxed for the comparison with the int hash code. The null check
                // before it keeps that unboxing from throwing.
                if (response.getRequestId() != null && response.getRequestId() == TelehealthApi.Endpoints.INSTANCE.getProgramProvidersPath().hashCode()) {
                    // For the program-providers request a failure is only logged; only a success
                    // shows the server's message.
                    if (!response.isSuccess()) {
                        Log.i("programProviders", response.toString());
                    }else {
                        DialogUtils dialogUtils = DialogUtils.INSTANCE;
                        if (context == null) Intrinsics.throwNpe();
                        String message = response.getMessage();
                        if (message == null) Intrinsics.throwNpe();
                        dialogUtils.showDialog(context, null, message, null, null, false);
                    }
                } else if (response.getRequestId() != null && response.getRequestId() == TelehealthApi.Endpoints.INSTANCE.getPatientsEndpoint().hashCode()) {
                    // For the patients endpoint both outcomes show the server's message in the
                    // same plain dialog, so the user sees the reply whether or not the request
                    // succeeded.
                    if (!response.isSuccess()) {
                        if (context == null) Intrinsics.throwNpe();
                        String responseMessage = response.getMessage();
                        if (responseMessage == null) Intrinsics.throwNpe();
                        DialogUtils.INSTANCE.showDialog(context, null, responseMessage, null, null, false);
                    } else {
                        DialogUtils dialogUtils = DialogUtils.INSTANCE;
                        if (context == null) Intrinsics.throwNpe();
                        String message = response.getMessage();
                        if (message == null) Intrinsics.throwNpe();
                        dialogUtils.showDialog(context, null, message, null, null, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accessor the date listener in onClick uses to reach the date-of-birth view from inside its
     * anonymous class.
     */
    public final TextView getDobView() {
        return dobView;
    }

    /**
     * Accessor the time-zone selection listener in onClick uses to write the chosen text.
     */
    public final TextView getTimezoneView() {
        return timezoneView;
    }

    /**
     * Looks up each form view by id in the layout set in onCreate. It must run after
     * setContentView, or findViewById returns null and setListeners then throws.
     */
    public void bindViews() {
        firstNameField = (EditText) findViewById(R.id.activity_register_first_name);
        lastNameField = (EditText) findViewById(R.id.activity_register_last_name);
        emailField = (EditText) findViewById(R.id.activity_register_email);
        passwordField = (EditText) findViewById(R.id.activity_register_password);
        confirmPasswordField = (EditText) findViewById(R.id.activity_register_confirm_password);
        dobView = (TextView) findViewById(R.id.activity_register_dob);
        timezoneView = (TextView) findViewById(R.id.activity_register_timezone);
        programView = (TextView) findViewById(R.id.activity_register_program);
        submitButton = (TextView) findViewById(R.id.activity_register_button);
    }

    /**
     * Routes clicks on all four views to this activity's onClick. Each view is checked first, so a
     * missing id fails here with a NullPointerException instead of later.
     */
    public void setListeners() {
        if (dobView == null) Intrinsics.throwNpe();
        dobView.setOnClickListener(this);
        if (submitButton == null) Intrinsics.throwNpe();
        submitButton.setOnClickListener(this);
        if (timezoneView == null) Intrinsics.throwNpe();
        timezoneView.setOnClickListener(this);
        if (programView == null) Intrinsics.throwNpe();
        programView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DateFormatter dateFormatter;
        // For the date-of-birth view the keyboard is hidden and a date picker opens; the date
        // picked replaces the view's text.
        if (Intrinsics.areEqual(v, dobView)) {
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            if (dobView == null) Intrinsics.throwNpe();
            dialogUtils.hideKeyboard(this, dobView);
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public final void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    Intrinsics.checkExpressionValueIsNotNull(datePicker, "datePicker");
                    // Reads the picker's own getters rather than the y, m, d arguments. DatePicker
                    // months are zero-based, so one is added. Parts are not zero-padded, so 5
                    // March 2001 becomes 2001-3-5 before formatDate converts it from the session's
                    // picker format to its display format.
                    Object[] dateParts = new Object[]{datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()};
                    String formattedDate = String.format("%s-%s-%s", Arrays.copyOf(dateParts, dateParts.length));
                    Intrinsics.checkExpressionValueIsNotNull(formattedDate, "java.lang.String.format(format, *args)");
                    TextView dobField = getDobView();
                    if (dobField == null) Intrinsics.throwNpe();
                    CharSequence displayDate = DateFormatter.INSTANCE.formatDate(formattedDate, PatientConfig.CurrentSession.getPickerFormat(),
                            PatientConfig.CurrentSession.getDisplayDateFormat());
                    dobField.setText(displayDate);
                }
            };

            TextView dobField = dobView;
            if (dobField == null) Intrinsics.throwNpe();
            CharSequence dobText = dobField.getText();
            Intrinsics.checkExpressionValueIsNotNull(dobText, "mDOB!!.text");
            // With no date shown yet, the picker opens without a starting date. Otherwise the
            // shown text is converted from the display format to the API format and passed as the
            // picker's starting date.
            if (dobText.length() == 0) {
                dateFormatter = DateFormatter.INSTANCE;
                Context pickerContext = context;
                if (context == null) Intrinsics.throwNpe();
                dateFormatter.showDatePicker(pickerContext, dateListener,false);
            } else {
                dateFormatter = DateFormatter.INSTANCE;
                Context pickerContext = context;
                if (context == null) Intrinsics.throwNpe();
                DateFormatter currentDateFormatter = DateFormatter.INSTANCE;
                TextView currentDobField = dobView;
                if (currentDobField == null) Intrinsics.throwNpe();
                String currentDob = currentDobField.getText().toString();
                String displayFormat = PatientConfig.CurrentSession.getDisplayDateFormat();
                String apiFormat = PatientConfig.CurrentSession.getApiDateFormat();
                dateFormatter.showDatePicker(pickerContext, currentDateFormatter.formatDate(currentDob, displayFormat, apiFormat), dateListener,false);
            }
        } else if (Intrinsics.areEqual(v, submitButton)) {
            validateForm();
        } else if (Intrinsics.areEqual(v, timezoneView)) {
            Context resourcesContext = this.context;
            if (context == null) Intrinsics.throwNpe();
            String[] timeZones = resourcesContext.getResources().getStringArray(R.array.time_zone);
            DialogUtils dialogUtils = DialogUtils.INSTANCE;
            Context dialogContext = this.context;
            if (context == null) Intrinsics.throwNpe();
            String title = this.getString(R.string.time_zone_caps);
            Intrinsics.checkExpressionValueIsNotNull(timeZones, "array");
            dialogUtils.showSingleChoiceDialog(dialogContext,title,timeZones,new ChoiceAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position, String text) {
                    Intrinsics.checkParameterIsNotNull(text, "text");
                    DialogUtils.INSTANCE.dismissDialog();
                    TextView timezoneField = getTimezoneView();
                    if (timezoneField == null) Intrinsics.throwNpe();
                    timezoneField.setText(text);
                }
            }, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before bindViews looks up its views, context
        // must be set before any click handler uses it, and setListeners needs the views bound or
        // it throws.
        setContentView(R.layout.activity_create_account);
        this.context = this;
        this.bindViews();
        this.setListeners();
    }

}
