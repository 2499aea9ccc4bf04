/*
 * Second booking step for an on-demand ride: it shows the chosen trip and a fare breakdown priced
 * by the server, checks or obtains a member session, and then submits the booking. onCreate reads
 * the trip and fares from the launching intent and asks the server for priced fares with
 * checkTotalAmount. If a stored session token exists, validateSession checks it. Otherwise the
 * user requests a code by email or phone and logs in with a six-box code, which stores a new
 * token. The Next Step button logs in first when no token is stored, then books through
 * createBooking. A successful booking returns its id to the caller as the activity result.
 */
package hk.com.seldenex.app.Passenger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flow hangs on the "SESSION_TOKEN" entry in the "APP" preferences, which validateSession,
 * onClick, handleLoginResponse and createBooking all read or write. Clicks on the code button, the
 * terms checkbox and Next Step all arrive at onClick.
 */
public class OnDemandServiceBookingCreate2Activity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog loadingDialog;
    private AutoCompleteTextView actv_contactType, actv_phoneNoAreaCode;
    private EditText et_phoneNo, et_email;
    private Button btn_verificationCode;
    private LinearLayout ll_verificationCodeContainer, ll_next, ll_contactInformation,ll_phoneNo;
    private CheckBox cb_agreeToTermsAndConditions;
    private TextView tv_agreeToTermsAndConditions, tv_totalAmount;
    private Button btn_nextStep;
    private EditText[] verificationCodeEditTexts;

    private int dropoffStopId;
    private int departureStopId;
    /**
     * Starts as the list passed in by the caller, then is replaced by the server's priced list in
     * checkTotalAmount, which is the list createBooking sends.
     */
    private ArrayList<OnDemandServiceDeparture.Fare> fares;
    private String contactType;
    /**
     * Each entry is a pair of server code and display label; the order matters because
     * updateContactType treats position 0 as email.
     */
    private ArrayList<String[]> contactTypes;
    private String phoneNoAreaCode;
    /**
     * Each entry pairs the code sent to the server (e.g. "852") with the label shown in the
     * dropdown (e.g. "+852").
     */
    private ArrayList<String[]> phoneNoAreaCodes;
    private Locale locale;
    private TextInputLayout til_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_booking_create2);

        // A single non-cancellable dialog is shared by the send-code, login and booking requests;
        // each response path dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        LinearProgressIndicator lpi_loading = findViewById(R.id.lpi_loading);
        lpi_loading.setProgressCompat(66, true);

        // -1 is the fallback when the caller left an id out; both ids are sent unchanged to the
        // pricing and booking calls.
        dropoffStopId = getIntent().getIntExtra("dropoffStopId", -1);
        departureStopId = getIntent().getIntExtra("departureStopId", -1);
        fares = (ArrayList<OnDemandServiceDeparture.Fare>) getIntent().getSerializableExtra("fares");

        TextView tv_routeNo = findViewById(R.id.tv_routeNo);
        TextView tv_routeName = findViewById(R.id.tv_routeName);
        TextView tv_pickupStop = findViewById(R.id.tv_pickupStop);
        TextView tv_dropoffStop = findViewById(R.id.tv_dropoffStop);
        TextView tv_departureTime = findViewById(R.id.tv_departureTime);
        tv_totalAmount = findViewById(R.id.tv_totalAmount);
        ll_contactInformation = findViewById(R.id.ll_contactInformation);
        ll_phoneNo = findViewById(R.id.ll_phoneNo);
        actv_contactType = findViewById(R.id.actv_contactType);
        actv_phoneNoAreaCode = findViewById(R.id.actv_phoneNoAreaCode);
        til_email = findViewById(R.id.til_email);
        et_email = findViewById(R.id.et_email);
        et_phoneNo = findViewById(R.id.et_phoneNo);
        btn_verificationCode = findViewById(R.id.btn_verificationCode);
        btn_verificationCode.setOnClickListener(this);
        verificationCodeEditTexts = new EditText[]{
                findViewById(R.id.et_booking_verificationCode1),
                findViewById(R.id.et_booking_verificationCode2),
                findViewById(R.id.et_booking_verificationCode3),
                findViewById(R.id.et_booking_verificationCode4),
                findViewById(R.id.et_booking_verificationCode5),
                findViewById(R.id.et_booking_verificationCode6),
        };
        ll_verificationCodeContainer = findViewById(R.id.ll_verificationCodeContainer);
        ll_next = findViewById(R.id.ll_next);
        cb_agreeToTermsAndConditions = findViewById(R.id.cb_agreeToTermsAndConditions);
        cb_agreeToTermsAndConditions.setOnClickListener(this);
        cb_agreeToTermsAndConditions.setChecked(false);
        tv_agreeToTermsAndConditions = findViewById(R.id.tv_agreeToTermsAndConditions);
        btn_nextStep = findViewById(R.id.btn_nextStep);
        btn_nextStep.setOnClickListener(this);
        // The trailing space separates the two strings. Because of it, the span offsets begin
        // right after it. For example, an 8-character agree text and a 5-character terms text put
        // the link on characters 8 to 13 only.
        String agreeText = getString(R.string.i_have_read_and_agree_to_the)+" ";
        String termsText = getString(R.string.terms_and_conditions);
        SpannableString spannableString = new SpannableString(agreeText + termsText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView(); // Open WebView
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Underline the clickable text
                ds.setColor(getResources().getColor(R.color.colorBlue)); // Change the text color to blue
            }
        };
        spannableString.setSpan(clickableSpan, agreeText.length(), agreeText.length() + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreeToTermsAndConditions.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // terms link would not open.
        tv_agreeToTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        locale = ((MainApplication) getApplication()).getLocale();
        tv_routeNo.setText(getIntent().getStringExtra("routeNo"));
        tv_routeName.setText(getIntent().getStringExtra("routeName"));
        tv_routeName.setContentDescription(getIntent().getStringExtra("routeNameSpeak"));
        tv_pickupStop.setText(getIntent().getStringExtra("pickupStopName"));
        tv_dropoffStop.setText(getIntent().getStringExtra("dropoffStopName"));
        Locale locale = ((MainApplication) getApplication()).getLocale();
        // The intent's departure time is expected in this form. A parse failure or a missing extra
        // is only logged and leaves the departure field unset.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        DateFormat dfDate;
        // Chinese locales get a year-month-day pattern with CJK unit characters; all others get
        // day, short month and year, and the time is appended in 24-hour form.
        if(locale.getLanguage().equals("zh"))
            dfDate = new SimpleDateFormat("yyyy年MM月dd日", locale);
        else
            dfDate = new SimpleDateFormat("d MMM yyyy", locale);
        DateFormat dfTime = new SimpleDateFormat("HH:mm", locale);
        try {
            Calendar departTime = Calendar.getInstance();
            departTime.setTime(df.parse(getIntent().getStringExtra("departureTime")));
            tv_departureTime.setText(dfDate.format(departTime.getTime()) + " " + dfTime.format(departTime.getTime()));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        contactTypes = new ArrayList<>();
        phoneNoAreaCodes = new ArrayList<>();

        // No stored token shows the contact fields at once. With a token, the server result
        // decides whether they appear.
        SharedPreferences sharedPreferences = getSharedPreferences("APP", MODE_PRIVATE);
        String sessionToken = sharedPreferences.getString("SESSION_TOKEN", "");
        if(sessionToken.isEmpty())
            ll_contactInformation.setVisibility(View.VISIBLE);
        else
            validateSession(sessionToken);

        // Order matters here: loading the contact types calls updateContactType(0), so contactType
        // is set before any click can reach validateInput or sendVerificationCode.
        // checkTotalAmount returns at once and fills the fare list when the response arrives.
        loadChoicesOfContactType();
        loadChoicesOfPhoneNoAreaCode();
        checkTotalAmount();
        setupVerificationCodeInputs();

        // Next Step stays disabled until onClick sees the terms checkbox ticked.
        btn_nextStep.setEnabled(false);
    }

    /**
     * Fills the contact-type dropdown with labels taken from contactTypes. Picking an item passes
     * its position to updateContactType, and the list starts on email.
     */
    private void loadChoicesOfContactType(){
        contactTypes = new ArrayList<>();
        contactTypes.add(new String[]{"EMAIL", getString(R.string.email)});
        contactTypes.add(new String[]{"PHONE_NO", getString(R.string.phone_number)});
        String[] labels = new String[contactTypes.size()];
        for(int i = 0; i<contactTypes.size(); i++)
            labels[i] = contactTypes.get(i)[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels);
        actv_contactType.setAdapter(adapter);
        actv_contactType.setOnItemClickListener((parent, view, position, id) -> updateContactType(position));
        updateContactType(0);
    }

    /**
     * Fills the area-code dropdown with its labels and starts on the first code, "852".
     */
    private void loadChoicesOfPhoneNoAreaCode(){
        phoneNoAreaCodes = new ArrayList<>();
        phoneNoAreaCodes.add(new String[]{"852", "+852"});
        phoneNoAreaCodes.add(new String[]{"86", "+86"});
        String[] labels = new String[phoneNoAreaCodes.size()];
        for(int i = 0; i< phoneNoAreaCodes.size(); i++)
            labels[i] = phoneNoAreaCodes.get(i)[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels);
        actv_phoneNoAreaCode.setAdapter(adapter);
        // Passing false stops the AutoCompleteTextView from filtering its dropdown down to the
        // entry that matches the set text.
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(0)[1], false);
        actv_phoneNoAreaCode.setOnItemClickListener((parent, view, position, id) -> updatePhoneNoAreaCode(position));
        updatePhoneNoAreaCode(0);
    }

    /**
     * Stores the server code for the chosen position and swaps the visible input. Position 0 shows
     * the email field and hides the phone row; any other position does the reverse.
     */
    private void updateContactType(int position){
        contactType = contactTypes.get(position)[0];
        actv_contactType.setText(contactTypes.get(position)[1], false);
        til_email.setVisibility(position == 0?View.VISIBLE:View.GONE);
        ll_phoneNo.setVisibility(position == 0?View.GONE:View.VISIBLE);
    }

    /**
     * Keeps the bare code (e.g. "86") for requests while the field shows the label with a plus
     * sign.
     */
    private void updatePhoneNoAreaCode(int position){
        phoneNoAreaCode = phoneNoAreaCodes.get(position)[0];
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(position)[1], false);
    }

    /**
     * Sends the departure stop and each fare's type and quantity to the pricing endpoint. The
     * response rebuilds the fare rows and the total. Errors in building the request or reading the
     * response are only logged, so the total simply stays unset.
     */
    private void checkTotalAmount(){
        try {
            JSONObject param = new JSONObject();
            param.put("departureStopId", departureStopId);
            JSONArray faresP = new JSONArray();
            for (OnDemandServiceDeparture.Fare fare:fares){
                JSONObject item = new JSONObject();
                item.put("type", fare.getType());
                item.put("quantity", fare.getQuantity());
                faresP.put(item);
            }
            param.put("fares", faresP);
            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=checkTotalAmount", param, false, new Handler(msg -> {
                try{
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    LinearLayout ll_fareTypesContainer = findViewById(R.id.ll_fareTypesContainer);
                    // Clearing first means a repeated response replaces the rows instead of
                    // appending a second copy.
                    ll_fareTypesContainer.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(this);
                    JSONArray faresR = response.getJSONArray("fares");
                    ArrayList<OnDemandServiceDeparture.Fare> faresPlus = new ArrayList<>();
                    for (int i=0;i<faresR.length();i++){
                        JSONObject item = faresR.getJSONObject(i);
                        String type = item.getString("type");
                        String typeName_c = item.getString("typeName_c");
                        String typeName_s = item.getString("typeName_s");
                        String typeName_e = item.getString("typeName_e");
                        Double unitAmount = item.getDouble("unitAmount");
                        Double totalAmount = item.getDouble("totalAmount");
                        int quantity = item.getInt("quantity");
                        OnDemandServiceDeparture.Fare fare = new OnDemandServiceDeparture.Fare(
                                type, typeName_c, typeName_s, typeName_e, unitAmount, quantity);
                        // Fare types with quantity 0 get no row but are still kept in faresPlus,
                        // so the booking request lists every type the server returned.
                        if (quantity > 0) {
                            View view = inflater.inflate(R.layout.item_fare_type, ll_fareTypesContainer, false);
                            TextView tv_typeName = view.findViewById(R.id.tv_typeName);
                            TextView tv_unitAmount = view.findViewById(R.id.tv_unitAmount);
                            TextView tv_quantity = view.findViewById(R.id.tv_quantity);
                            TextView tv_totalAmount = view.findViewById(R.id.tv_totalAmount);
                            tv_typeName.setText(fare.getTypeName(this.locale));
                            // Amounts are shown with one decimal, e.g. 12.5 becomes "$12.5" and 10
                            // becomes "$10.0"; the decimal separator follows the device's default
                            // locale.
                            tv_unitAmount.setText("$"+String.format(Locale.getDefault(), "%.1f", unitAmount));
                            tv_quantity.setText(String.valueOf(quantity));
                            tv_totalAmount.setText("$" + String.format(Locale.getDefault(), "%.1f", totalAmount));
                            ll_fareTypesContainer.addView(view);
                        }
                        faresPlus.add(fare);
                    }
                    // Swapping in the server's list makes the names, unit prices and quantities
                    // the server confirmed the ones used for booking.
                    fares = faresPlus;
                    Double totalAmount = response.getDouble("totalAmount");
                    String totalAmountText = String.format(Locale.getDefault(), "$%.1f", totalAmount);
                    tv_totalAmount.setText(totalAmountText);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }));
            httpTask.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored token to the login endpoint to test whether it is still accepted. Whatever
     * the result, the finally block reveals the Next Step area with its slide-in animation.
     */
    private void validateSession(String sessionToken){
        try{
            JSONObject param = new JSONObject();
            param.put("sessionToken", sessionToken);
            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=login", param, false, new Handler(msg -> {
                try{
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    int errorCode = response.getInt("error");
                    // An error of 0 means the stored token is still accepted, so contact entry and
                    // code boxes stay hidden and Next Step books directly. Any other value shows
                    // both so the user can log in again, and drops the rejected token so that Next
                    // Step logs in with the code.
                    if (errorCode != 0) getSharedPreferences("APP", MODE_PRIVATE).edit().remove("SESSION_TOKEN").commit();
                    ll_contactInformation.setVisibility(errorCode == 0?View.GONE:View.VISIBLE);
                    ll_verificationCodeContainer.setVisibility(errorCode != 0?View.VISIBLE:View.GONE);
                }
                catch (Exception e){
                    e.printStackTrace();
                    ll_contactInformation.setVisibility(View.VISIBLE);
                    ll_verificationCodeContainer.setVisibility(View.VISIBLE);
                }
                finally {
                    showLoginLayoutWithAnimation();
                }
                return true;
            }));
            httpTask.execute();
        }
        catch (Exception e){
            e.printStackTrace();
            ll_contactInformation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trimmed values are written back into the fields, so the text that validateInput checks and
     * sendVerificationCode sends is what the user sees. Input of spaces only therefore counts as
     * empty.
     */
    private void handleVerificationCode() {
        et_email.setText(et_email.getEditableText().toString().trim());
        et_phoneNo.setText(et_phoneNo.getEditableText().toString().trim());
        if (!validateInput())
            return;
        loadingDialog.show();
        sendVerificationCode();
    }

    /**
     * Sends only the selected channel: the email, or the area code plus phone number. The shared
     * loading dialog stays up until handleVerificationCodeResponse dismisses it.
     */
    private void sendVerificationCode(){
        try{
            JSONObject param = new JSONObject();
            if(contactType.equals("EMAIL"))
                param.put("email", et_email.getEditableText().toString());
            else{
                param.put("phoneNoAreaCode", phoneNoAreaCode);
                param.put("phoneNo", et_phoneNo.getEditableText().toString());
            }
            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=sendVerificationCode", param, false, new Handler(this::handleVerificationCodeResponse));
            httpTask.execute();
        }
        catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
            showErrorDialog();
        }
    }

    /**
     * Error 0 means the code was sent and -1 means too many requests; both show a snackbar. Any
     * other value is thrown so that the catch shows the error dialog.
     */
    private boolean handleVerificationCodeResponse(Message msg){
        try{
            JSONObject response = new JSONObject(msg.getData().getString("data"));
            int errorCode = response.getInt("error");
            if(errorCode == 0){
                Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), R.string.verification_code_sent, Snackbar.LENGTH_LONG).show();
            }
            else if(errorCode == -1){
                Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), R.string.verification_code_too_many_times, Snackbar.LENGTH_LONG).show();
            }
            else
                throw new Exception();
        }
        catch (Exception e){
            e.printStackTrace();
            showErrorDialog();
        }
        finally {
            loadingDialog.dismiss();
            // The first response, sent or not, reveals the Next Step area and the code boxes and
            // focuses box 0. Later requests leave the layout and focus alone because ll_next is
            // already visible.
            if (ll_next.getVisibility() == View.GONE) {
                showLoginLayoutWithAnimation();
                ll_verificationCodeContainer.setVisibility(View.VISIBLE);
                setActiveInput(0);
            }
        }
        return true;
    }

    /**
     * Only the field of the selected contact type must be non-empty. For example, an empty email
     * with phone selected still passes, and the prompt names whichever field was missing.
     */
    private boolean validateInput(){
        boolean invalidEmail = contactType.equals("EMAIL") && et_email.getEditableText().toString().isEmpty();
        boolean invalidPhoneNo = contactType.equals("PHONE_NO") && et_phoneNo.getEditableText().toString().isEmpty();
        if(!invalidEmail && !invalidPhoneNo)
            return true;
        showMessageDialog(getString(R.string.member_login),getString(R.string.please_input) + " " + getString(invalidEmail?R.string.email:R.string.phone_number));
        return false;
    }

    private void openWebView() {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Whichever registered view was clicked, the line after this chain re-syncs Next Step with
        // the checkbox. Ticking the terms box enables it, and unticking disables it again.
        if (v == btn_verificationCode) {
            handleVerificationCode();
        }
        else if (v == btn_nextStep){
            SharedPreferences sharedPreferences = getSharedPreferences("APP", MODE_PRIVATE);
            String sessionToken = sharedPreferences.getString("SESSION_TOKEN", "");
            // An empty token means either no login yet or a token that validateSession removed, so
            // the code-based login runs first. Any other value is used to book directly.
            if(sessionToken.isEmpty()) {
                handleLogin();
            }
            else{
                createBooking();
            }
        }
        btn_nextStep.setEnabled(cb_agreeToTermsAndConditions.isChecked());
    }

    /**
     * Runs the same trimming and contact check as the send-code path, then requires all six code
     * digits, before showing the loading dialog and calling performLogin.
     */
    private void handleLogin(){
        et_email.setText(et_email.getEditableText().toString().trim());
        et_phoneNo.setText(et_phoneNo.getEditableText().toString().trim());

        if(!validateInput())
            return;
        if(!validateVerificationCode())
            return;

        loadingDialog.show();
        performLogin();
    }

    /**
     * Six boxes that each hold one character give length 6. If one box is empty, for example
     * "12456", the length is 5 and the prompt asks for the code.
     */
    private boolean validateVerificationCode(){
        String verificationCode = getVerificationCode();
        if(verificationCode.length()<6){
            showMessageDialog(getString(R.string.member_login), getString(R.string.please_input) + " " + getString(R.string.verification_code));
            return false;
        }
        return true;
    }

    /**
     * Joins the boxes in index order, so box 0 is the first digit; empty boxes add nothing.
     */
    private String getVerificationCode(){
        StringBuilder verificationCode = new StringBuilder();
        for (EditText editText : verificationCodeEditTexts) {
            verificationCode.append(editText.getText().toString());
        }
        return verificationCode.toString();
    }

    /**
     * Builds the same contact fields as sendVerificationCode plus the joined code, and posts them
     * to the login endpoint. The reply goes to handleLoginResponse.
     */
    private void performLogin(){
        try{
            JSONObject param = new JSONObject();
            if(contactType.equals("EMAIL"))
                param.put("email", et_email.getEditableText().toString());
            else{
                param.put("phoneNoAreaCode", phoneNoAreaCode);
                param.put("phoneNo", et_phoneNo.getEditableText().toString());
            }
            param.put("verificationCode", getVerificationCode());
            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=login", param, false, new Handler(this::handleLoginResponse));
            httpTask.execute();
        }
        catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
            showLoginFailedDialog();
        }
    }

    private boolean handleLoginResponse(Message msg) {
        try {
            // The dialog is dismissed before parsing because createBooking shows it again on
            // success. A failed parse dismisses it once more in the catch.
            loadingDialog.dismiss();
            JSONObject response = new JSONObject(msg.getData().getString("data"));
            int errorCode = response.getInt("error");
            if (errorCode == 0) {
                String sessionToken = response.getString("sessionToken");
                SharedPreferences sharedPreferences = getSharedPreferences("APP", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("SESSION_TOKEN", sessionToken);
                // commit writes the token synchronously, so createBooking, which reads it straight
                // back from preferences, finds the new value.
                editor.commit();
                createBooking();
            }
            else{
                showLoginFailedDialog();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
            showLoginFailedDialog();
        }
        return true;
    }

    /**
     * Sends the stored token, both stop ids and each fare's type and quantity. On error 0 it hands
     * the new bookingId back through setResult and closes. Any other error code or exception shows
     * the generic error dialog and keeps the user on this screen.
     */
    private void createBooking(){
        try{
            loadingDialog.show();
            JSONObject param = new JSONObject();
            SharedPreferences sharedPreferences = getSharedPreferences("APP", MODE_PRIVATE);
            String sessionToken = sharedPreferences.getString("SESSION_TOKEN", "");
            param.put("sessionToken", sessionToken);
            param.put("departureStopId", departureStopId);
            param.put("dropoffStopId", dropoffStopId);
            JSONArray faresP = new JSONArray();
            for (OnDemandServiceDeparture.Fare fare:fares){
                JSONObject item = new JSONObject();
                item.put("type", fare.getType());
                item.put("quantity", fare.getQuantity());
                faresP.put(item);
            }
            param.put("fares", faresP);
            HttpTask httpTask = new HttpTask(this, Config.SERVER_URL + "/api/passenger/onDemandService.php?action=createBooking", param, true, new Handler(msg -> {
                try{
                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                    loadingDialog.dismiss();
                    int errorCode = response.getInt("error");
                    if(errorCode == 0) {
                        // Only the extras of this intent are delivered to the caller through
                        // setResult.
                        Intent intent = new Intent(this, OnDemandServiceBookingCreate1Activity.class);
                        intent.putExtra("bookingId", response.getInt("bookingId"));
                        setResult(RESULT_OK, intent);
                        OnDemandServiceBookingCreate2Activity.this.finish();
                    }
                    else{
                        showErrorDialog();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    showErrorDialog();
                }
                return true;
            }));
            httpTask.execute();
        }
        catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
            showErrorDialog();
        }
    }

    /**
     * Returning true without adding items leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void showMessageDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {})
                .create().show();
    }

    private void showLoginFailedDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.login)
                .setMessage(getString(R.string.login_failed))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                })
                .create().show();
    }

    private void showErrorDialog() {
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_error)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.error_occurred)+ "\n" +getString(R.string.please_try_again))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                })
                .create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves like the system back action.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes ll_next visible, then fades it from transparent to opaque while sliding it up 100
     * pixels to its resting place over 500 ms, slowing as it arrives.
     */
    private void showLoginLayoutWithAnimation() {
        ll_next.setVisibility(View.VISIBLE);
        ll_next.setAlpha(0);
        ll_next.setTranslationY(100);
        ll_next.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Adds auto-advance to every code box. It also adds a backspace handler to every box after the
     * first, so box 0 has none.
     */
    private void setupVerificationCodeInputs() {
        for (int i = 0; i < verificationCodeEditTexts.length; i++) {
            final int currentIndex = i;
            verificationCodeEditTexts[i].addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A box that receives one character hands focus to the next box. The last box
                    // keeps focus, and a box that becomes empty takes focus back. For example,
                    // typing into box 2 moves focus to box 3.
                    if (s.length() == 1) {
                        if (currentIndex < verificationCodeEditTexts.length - 1) {
                            setActiveInput(currentIndex + 1);
                        }
                        else
                            setActiveInput(currentIndex);
                    } else if (s.length() == 0) {
                        setActiveInput(currentIndex);
                    }
                }
            });

            if (i > 0) {
                final int prevIndex = i;
                // Backspace on an empty box clears and moves to the previous box
                verificationCodeEditTexts[i].setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (verificationCodeEditTexts[prevIndex].getText().toString().isEmpty()) {
                            verificationCodeEditTexts[prevIndex - 1].setText("");
                            setActiveInput(prevIndex - 1);
                            return true;
                        }
                    }
                    return false;
                });
            }
        }
    }
    /**
     * Makes exactly one box focusable, clickable and showing a cursor, so typing always lands in
     * the box chosen here. An index outside 0 to 5 disables all boxes and requests no focus.
     */
    private void setActiveInput(int index) {
        for (int i = 0; i < verificationCodeEditTexts.length; i++) {
            verificationCodeEditTexts[i].setFocusable(i == index);
            verificationCodeEditTexts[i].setFocusableInTouchMode(i == index);
            verificationCodeEditTexts[i].setClickable(i == index);
            verificationCodeEditTexts[i].setCursorVisible(i == index);
        }
        if (index >= 0 && index < verificationCodeEditTexts.length) {
            verificationCodeEditTexts[index].requestFocus();
        }
    }
}
