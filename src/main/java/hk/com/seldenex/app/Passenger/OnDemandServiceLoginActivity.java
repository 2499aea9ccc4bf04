/*
 * Runs a two-step sign-in: the user picks email or phone contact, requests a one-time code, then
 * types six digits and logs in. Button clicks go through onClick to handleVerificationCode or
 * handleLogin, which trim and validate input, show the blocking progress dialog and post a JSON
 * body to the server. The reply comes back on a Handler callback that closes the dialog and acts
 * on the reply's "error" field. The contactType and phoneNoAreaCode fields, set from the two
 * dropdowns, decide which keys each request carries. The six code boxes act as one field: only one
 * box is focusable at a time, and typing or deleting moves focus between them.
 */
package hk.com.seldenex.app.Passenger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class OnDemandServiceLoginActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private ProgressDialog loadingDialog;

    private LinearLayout ll_phoneNo;
    private TextInputLayout til_email;
    private AutoCompleteTextView actv_contactType, actv_phoneNoAreaCode;
    private EditText et_email, et_phoneNo;
    private Button btn_verificationCode;

    private LinearLayout ll_login;
    private Button btn_login;
    /**
     * The order of these boxes in verificationCodeEditTexts is the digit order used both for
     * moving focus and for joining the code in getVerificationCode.
     */
    private EditText et_verificationCode1, et_verificationCode2, et_verificationCode3, et_verificationCode4, et_verificationCode5, et_verificationCode6;
    private EditText[] verificationCodeEditTexts;

    /**
     * Each entry is a pair: index 0 is the value compared in code and sent to the server, index 1
     * is the label shown in the dropdown.
     */
    private ArrayList<String[]> contactTypes, phoneNoAreaCodes;
    /**
     * Set only through updateContactType and updatePhoneNoAreaCode; contactType is "EMAIL" or
     * "PHONE_NO" and decides both validation and request keys.
     */
    private String contactType, phoneNoAreaCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_service_login);
        rootView = findViewById(android.R.id.content);
        {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.please_wait));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        ll_phoneNo = findViewById(R.id.ll_phoneNo);
        til_email = findViewById(R.id.til_email);
        actv_contactType = findViewById(R.id.actv_contactType);
        actv_phoneNoAreaCode = findViewById(R.id.actv_phoneNoAreaCode);
        et_email = findViewById(R.id.et_email);
        et_phoneNo = findViewById(R.id.et_phoneNo);
        btn_verificationCode = findViewById(R.id.btn_verificationCode);
        btn_verificationCode.setOnClickListener(this);

        // The code-entry section is bound to R.id.ll_next and stays hidden until the first
        // verification-code reply arrives.
        ll_login = findViewById(R.id.ll_next);
        et_verificationCode1 = findViewById(R.id.et_verificationCode1);
        et_verificationCode2 = findViewById(R.id.et_verificationCode2);
        et_verificationCode3 = findViewById(R.id.et_verificationCode3);
        et_verificationCode4 = findViewById(R.id.et_verificationCode4);
        et_verificationCode5 = findViewById(R.id.et_verificationCode5);
        et_verificationCode6 = findViewById(R.id.et_verificationCode6);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // The array must exist before setupVerificationCodeInputs runs, because every watcher and
        // key listener indexes into it.
        verificationCodeEditTexts = new EditText[]{et_verificationCode1, et_verificationCode2, et_verificationCode3, et_verificationCode4, et_verificationCode5, et_verificationCode6};
        setupVerificationCodeInputs();

        // Both loaders select index 0 at the end, so email and +852 are preselected and
        // contactType is never null when a button is pressed.
        loadChoicesOfContactType();
        loadChoicesOfPhoneNoAreaCode();
    }

    private void loadChoicesOfContactType() {
        contactTypes = new ArrayList<>();
        contactTypes.add(new String[]{"EMAIL", getString(R.string.email)});
        contactTypes.add(new String[]{"PHONE_NO", getString(R.string.phone_number)});

        String[] data = new String[contactTypes.size()];
        for (int i = 0; i < contactTypes.size(); i++) {
            data[i] = contactTypes.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, data);
        actv_contactType.setAdapter(adapter);
        // The dropdown position equals the index in contactTypes because the label array was built
        // from that list in the same order.
        actv_contactType.setOnItemClickListener((parent, view1, position, id) -> updateContactType(position));
        updateContactType(0);
    }

    private void loadChoicesOfPhoneNoAreaCode() {
        phoneNoAreaCodes = new ArrayList<>();
        phoneNoAreaCodes.add(new String[]{"852", "+852"});
        phoneNoAreaCodes.add(new String[]{"86", "+86"});

        String[] data = new String[phoneNoAreaCodes.size()];
        for (int i = 0; i < phoneNoAreaCodes.size(); i++) {
            data[i] = phoneNoAreaCodes.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, data);
        actv_phoneNoAreaCode.setAdapter(adapter);
        // Passing false as the filter flag shows the label without opening the suggestion list.
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(0)[1], false);
        actv_phoneNoAreaCode.setOnItemClickListener((parent, view1, position, id) -> updatePhoneNoAreaCode(position));
        updatePhoneNoAreaCode(0);
    }

    private void updateContactType(int index) {
        contactType = contactTypes.get(index)[0];
        actv_contactType.setText(contactTypes.get(index)[1], false);

        // Visibility follows list position, not the stored value: index 0 (email) shows only the
        // email field, any other index shows only the area code and number row.
        this.til_email.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        this.ll_phoneNo.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }

    private void updatePhoneNoAreaCode(int index) {
        phoneNoAreaCode = phoneNoAreaCodes.get(index)[0];
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(index)[1], false);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_verificationCode) {
            handleVerificationCode();
            return;
        } else if (view == btn_login) {
            handleLogin();
            return;
        }
    }

    private void handleVerificationCode() {
        this.et_email.setText(this.et_email.getEditableText().toString().trim());
        this.et_phoneNo.setText(this.et_phoneNo.getEditableText().toString().trim());
        if (!validateInput()) {
            return;
        }

        loadingDialog.show();
        sendVerificationCode();
    }

    private void handleLogin() {
        this.et_email.setText(this.et_email.getEditableText().toString().trim());
        this.et_phoneNo.setText(this.et_phoneNo.getEditableText().toString().trim());
        // The code check runs only if the contact check passes, so a single tap shows at most one
        // prompt dialog.
        if (!validateInput() || !validateVerificationCode()) {
            return;
        }

        loadingDialog.show();
        performLogin();
    }

    private boolean validateInput() {
        // Only the field for the selected contact type is checked; the hidden field may hold
        // anything and is not sent.
        boolean missingEmail = contactType.equals("EMAIL") && this.et_email.getEditableText().toString().isEmpty();
        boolean missingPhoneNo = contactType.equals("PHONE_NO") && this.et_phoneNo.getEditableText().toString().isEmpty();

        if (missingEmail || missingPhoneNo) {
            showMessageDialog(getString(R.string.member_login), getString(R.string.please_input) + " " + getString(missingEmail ? R.string.email : R.string.phone_number));
            return false;
        }
        return true;
    }

    private boolean validateVerificationCode() {
        // With one character per box, a length below 6 means at least one box is still empty, e.g.
        // five digits and a blank last box fail here.
        if (getVerificationCode().length() < 6) {
            showMessageDialog(getString(R.string.member_login), getString(R.string.please_input) + " " + getString(R.string.verification_code));
            return false;
        }
        return true;
    }

    private String getVerificationCode() {
        return et_verificationCode1.getEditableText().toString() + et_verificationCode2.getEditableText().toString() + et_verificationCode3.getEditableText().toString()
                + et_verificationCode4.getEditableText().toString() + et_verificationCode5.getEditableText().toString() + et_verificationCode6.getEditableText().toString();
    }

    private void sendVerificationCode() {
        try {
            JSONObject data = new JSONObject();
            // Only the selected contact's keys are sent: the email alone, or the area code value
            // (e.g. "852", not the label "+852") together with the number.
            if (contactType.equals("EMAIL")) {
                data.put("email", et_email.getEditableText().toString());
            } else {
                data.put("phoneNoAreaCode", phoneNoAreaCode);
                data.put("phoneNo", et_phoneNo.getEditableText().toString());
            }

            // The dialog shown by handleVerificationCode stays up until the Handler callback or
            // the catch block below closes it.
            new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=sendVerificationCode", data, false, new Handler(this::handleVerificationCodeResponse)).execute();
        } catch (Exception e) {
            e.printStackTrace();

            // Closing the dialog here keeps the screen from staying blocked when the request could
            // not be built or started.
            loadingDialog.dismiss();
            showErrorDialog();
        }
    }

    private void performLogin() {
        try {
            JSONObject data = new JSONObject();
            if (contactType.equals("EMAIL")) {
                data.put("email", et_email.getEditableText().toString());
            } else {
                data.put("phoneNoAreaCode", phoneNoAreaCode);
                data.put("phoneNo", et_phoneNo.getEditableText().toString());
            }
            // Same contact keys as sendVerificationCode, plus the six boxes joined in order.
            data.put("verificationCode", getVerificationCode());

            new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=login", data, false, new Handler(this::handleLoginResponse)).execute();
        } catch (Exception e) {
            e.printStackTrace();

            loadingDialog.dismiss();
            showLoginFailedDialog();
        }
    }

    /**
     * Returning true tells the Handler the message has been consumed.
     */
    private boolean handleVerificationCodeResponse(Message message) {
        try {
            JSONObject json = new JSONObject(message.getData().getString("data"));
            loadingDialog.dismiss();
            // 0 means the code was sent and -1 means too many requests; any other value, or a
            // reply that fails to parse, shows the generic error dialog.
            int error = json.getInt("error");
            if (error == 0) {
                Snackbar.make(rootView, R.string.verification_code_sent, Snackbar.LENGTH_LONG).show();
            } else if (error == -1) {
                Snackbar.make(rootView, R.string.verification_code_too_many_times, Snackbar.LENGTH_LONG).show();
            } else {
                showErrorDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        } finally {
            // The finally block runs on success and on failure, so the code-entry section appears
            // after the first request whatever the outcome; the visibility check stops the
            // animation from replaying on later requests.
            loadingDialog.dismiss();
            if (this.ll_login.getVisibility() == View.GONE) {
                showLoginLayoutWithAnimation();
            }
        }
        return true;
    }

    private boolean handleLoginResponse(Message message) {
        try {
            loadingDialog.dismiss();
            JSONObject json = new JSONObject(message.getData().getString("data"));
            int error = json.getInt("error");
            if (error == 0) {
                // A success reply without sessionToken throws here and ends in the login-failed
                // dialog, the same as a non-zero error.
                String sessionToken = json.getString("sessionToken");
                SharedPreferences sp = getSharedPreferences("APP", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("SESSION_TOKEN", sessionToken);
                // commit writes the token synchronously, so it is saved under SESSION_TOKEN in the
                // private "APP" preferences before MainActivity starts.
                editor.commit();

                // This activity is not finished after starting MainActivity, so it stays on the
                // back stack.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("GO_TO_ODS_BOOKING_HISTORY", "");
                startActivity(intent);
            } else {
                showLoginFailedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();

            showLoginFailedDialog();
        }
        return true;
    }

    private void showLoginFailedDialog() {
        new MaterialAlertDialogBuilder(this).setTitle(R.string.login).setMessage(R.string.login_failed).setPositiveButton(R.string.confirm, ((dialog, which) -> {})).create().show();
    }

    private void showErrorDialog() {
        new MaterialAlertDialogBuilder(this).setIcon(R.drawable.ic_error)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again))
                .setPositiveButton(R.string.confirm, ((dialog, which) -> {})).create().show();
    }

    private void showLoginLayoutWithAnimation() {
        this.ll_login.setVisibility(View.VISIBLE);
        // The section starts transparent and 100 pixels below its place, then fades and slides up
        // over 500 ms; focus then goes to the first code box.
        this.ll_login.setAlpha(0f);
        this.ll_login.setTranslationY(100f);
        this.ll_login.animate().alpha(1f).translationY(0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();

        setActiveInput(0);
    }

    private void showMessageDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.confirm, ((dialog, which) -> {
        })).create().show();
    }

    private void setupVerificationCodeInputs() {
        for (int i = 0; i < verificationCodeEditTexts.length; i++) {
            // A copy of the loop index is taken because the anonymous watcher needs a value that
            // does not change with the loop.
            int currentIndex = i;
            verificationCodeEditTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // One character moves focus to the next box, e.g. typing "7" in the second box
                    // activates the third; in the last box focus stays put, and clearing a box
                    // keeps focus on that box.
                    if (editable.length() == 1) {
                        if (currentIndex < verificationCodeEditTexts.length - 1) {
                            setActiveInput(currentIndex + 1);
                        } else {
                            setActiveInput(currentIndex);
                        }
                    } else if (editable.length() == 0) {
                        setActiveInput(currentIndex);
                    }
                }
            });
            // The first box gets no key listener since there is no earlier box to step back to.
            if (i > 0) {
                int keyIndex = i;
                verificationCodeEditTexts[i].setOnKeyListener((v, keyCode, event) -> {
                    // Backspace in an empty box clears the previous box and moves focus there;
                    // returning true consumes the key. If the box still has text, returning false
                    // lets the normal delete run, and afterTextChanged then keeps focus on it.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (verificationCodeEditTexts[keyIndex].getText().toString().isEmpty()) {
                            verificationCodeEditTexts[keyIndex - 1].setText("");
                            setActiveInput(keyIndex - 1);
                            return true;
                        }
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Only the box at index can take focus, be tapped or show a cursor, so boxes cannot be filled
     * out of order; an index outside 0..5 disables every box and requests focus on none.
     */
    private void setActiveInput(int index) {
        for (int i = 0; i < verificationCodeEditTexts.length; i++) {
            boolean isActive = i == index;
            verificationCodeEditTexts[i].setFocusable(isActive);
            verificationCodeEditTexts[i].setFocusableInTouchMode(isActive);
            verificationCodeEditTexts[i].setClickable(isActive);
            verificationCodeEditTexts[i].setCursorVisible(isActive);
        }
        if (index >= 0 && index < verificationCodeEditTexts.length) {
            verificationCodeEditTexts[index].requestFocus();
        }
    }
}
