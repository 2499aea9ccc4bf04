/*
 * Runs a two-step sign-in for passenger members. The user picks email or phone number and asks for
 * a verification code, then sends that code to log in. onCreateView finds the views and loads two
 * fixed choice lists, whose selection handlers keep the contactType and phoneNoAreaCode fields in
 * step with the dropdown text. Each button click trims the inputs, checks them against the current
 * contactType, shows the shared progress dialog and posts a JSON request through HttpTask. The
 * reply comes back on a Handler callback that dismisses the dialog. A code reply reveals the login
 * section, and a successful login hands the session token to MainActivity.
 */
package hk.com.seldenex.app.Passenger;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by both requests: it is shown before each HTTP call and dismissed in every response
     * and error path. It cannot be cancelled, so the screen stays blocked while a request is
     * pending.
     */
    private ProgressDialog loadingDialog;

    private LinearLayout ll_phoneNo;
    private TextInputLayout til_email;
    private AutoCompleteTextView actv_contactType;
    private AutoCompleteTextView actv_phoneNoAreaCode;
    private EditText et_email;
    private EditText et_phoneNo;
    private Button btn_verificationCode;

    private LinearLayout ll_login;
    private EditText et_verificationCode;
    private Button btn_login;

    /**
     * Each entry is a pair: index 0 is the value stored and sent to the server, and index 1 is the
     * text shown in the dropdown.
     */
    private ArrayList<String[]> contactTypes;
    private ArrayList<String[]> phoneNoAreaCodes;

    /**
     * Each holds index 0 of the selected pair. The update methods set both during onCreateView, so
     * neither is null by the time a button can be clicked.
     */
    private String contactType;
    private String phoneNoAreaCode;

    public static MemberLoginFragment newInstance() {
        MemberLoginFragment fragment = new MemberLoginFragment();
        return fragment;
    }

    public MemberLoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_login, container, false);

        loadingDialog = new ProgressDialog(requireContext());
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        ll_phoneNo = view.findViewById(R.id.ll_phoneNo);
        til_email = view.findViewById(R.id.til_email);
        actv_contactType = view.findViewById(R.id.actv_contactType);
        actv_phoneNoAreaCode = view.findViewById(R.id.actv_phoneNoAreaCode);
        et_email = view.findViewById(R.id.et_email);
        et_phoneNo = view.findViewById(R.id.et_phoneNo);
        btn_verificationCode = view.findViewById(R.id.btn_verificationCode);
        btn_verificationCode.setOnClickListener(this);

        // This section holds the code field and the login button. showLoginLayoutWithAnimation
        // makes it visible once a code request has returned.
        ll_login = view.findViewById(R.id.ll_next);
        et_verificationCode = view.findViewById(R.id.et_verificationCode);
        btn_login = view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        // Both loaders need the views above already found, because they set adapters and text and
        // switch visibility.
        loadChoicesOfContactType();
        loadChoicesOfPhoneNoAreaCode();

        return view;
    }

    private void loadChoicesOfContactType() {
        contactTypes = new ArrayList<>();
        contactTypes.add(new String[]{ "EMAIL", getString(R.string.email) });
        contactTypes.add(new String[]{ "PHONE_NO", getString(R.string.phone_number) });

        // Copies the display labels (index 1) into the adapter's array, so dropdown position i
        // matches list index i.
        String[] choices = new String[contactTypes.size()];
        for (int i = 0; i < contactTypes.size(); i++)
            choices[i] = contactTypes.get(i)[1];

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item, choices);
        actv_contactType.setAdapter(adapter);
        actv_contactType.setOnItemClickListener((adapterView, view, i, l) -> updateContactType(i));
        // Selects email at start, so contactType is set and the phone row is hidden before any
        // click.
        updateContactType(0);
    }

    private void loadChoicesOfPhoneNoAreaCode() {
        phoneNoAreaCodes = new ArrayList<>();
        phoneNoAreaCodes.add(new String[]{ "852", "+852" });
        phoneNoAreaCodes.add(new String[]{ "86", "+86" });

        String[] choices = new String[phoneNoAreaCodes.size()];
        for (int i = 0; i < phoneNoAreaCodes.size(); i++)
            choices[i] = phoneNoAreaCodes.get(i)[1];

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item, choices);
        actv_phoneNoAreaCode.setAdapter(adapter);
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(0)[1], false);
        actv_phoneNoAreaCode.setOnItemClickListener((adapterView, view, i, l) -> updatePhoneNoAreaCode(i));
        // Stores "852", not the shown "+852", as phoneNoAreaCode; that bare form is what the
        // requests send.
        updatePhoneNoAreaCode(0);
    }

    private void updateContactType(int index) {
        contactType = contactTypes.get(index)[0];
        actv_contactType.setText(contactTypes.get(index)[1], false);
        // Index 0 is email and any other index is phone number. For example, choosing position 1
        // sets contactType to "PHONE_NO", hides the email field and shows the area code and number
        // row. The hidden field keeps its text, but validation and the request body ignore it.
        if (index == 0) {
            til_email.setVisibility(View.VISIBLE);
            ll_phoneNo.setVisibility(View.GONE);
        } else {
            til_email.setVisibility(View.GONE);
            ll_phoneNo.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhoneNoAreaCode(int index) {
        phoneNoAreaCode = phoneNoAreaCodes.get(index)[0];
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(index)[1], false);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so the clicked view is matched by reference.
        if (view == btn_verificationCode) {
            handleVerificationCode();
        } else if (view == btn_login) {
            handleLogin();
        }
    }

    private void handleVerificationCode() {
        // Writes the trimmed text back into the fields so that validation and the request body
        // both see it. An input of only spaces becomes empty and fails validation.
        et_email.setText(et_email.getEditableText().toString().trim());
        et_phoneNo.setText(et_phoneNo.getEditableText().toString().trim());

        if (!validateInput()) {
            return;
        }

        loadingDialog.show();
        sendVerificationCode();
    }

    private void handleLogin() {
        et_email.setText(et_email.getEditableText().toString().trim());
        et_phoneNo.setText(et_phoneNo.getEditableText().toString().trim());
        et_verificationCode.setText(et_verificationCode.getEditableText().toString().trim());

        // The code is checked only after the contact field passes, so at most one prompt appears
        // per click.
        if (!validateInput() || !validateVerificationCode()) {
            return;
        }

        loadingDialog.show();
        performLogin();
    }

    private boolean validateInput() {
        // Only the field for the current contactType counts. For example, with "EMAIL" selected,
        // an empty phone number does not block the request.
        boolean missEmail = contactType.equals("EMAIL") && et_email.getEditableText().toString().isEmpty();
        boolean missPhoneNo = contactType.equals("PHONE_NO") && et_phoneNo.getEditableText().toString().isEmpty();
        if (missEmail || missPhoneNo) {
            if (getActivity() != null) {
                String title = getString(R.string.member_login);
                String prompt = getString(R.string.please_input) + " " + (missEmail ? getString(R.string.email) : getString(R.string.phone_number));
                ((MainActivity) getActivity()).showMessageDialog(title, prompt);
                return false;
            }
        }
        return true;
    }

    private boolean validateVerificationCode() {
        boolean missVerificationCode = et_verificationCode.getEditableText().toString().isEmpty();
        if (missVerificationCode) {
            if (getActivity() != null) {
                String title = getString(R.string.member_login);
                String prompt = getString(R.string.please_input) + " " + getString(R.string.verification_code);
                ((MainActivity) getActivity()).showMessageDialog(title, prompt);
                return false;
            }
        }
        return true;
    }

    /**
     * The body holds either email, or phoneNoAreaCode plus phoneNo, following contactType.
     */
    private void sendVerificationCode() {
        try {
            JSONObject json = new JSONObject();
            if (contactType.equals("EMAIL"))
                json.put("email", et_email.getEditableText().toString());
            else {
                json.put("phoneNoAreaCode", phoneNoAreaCode);
                json.put("phoneNo", et_phoneNo.getEditableText().toString());
            }

            String url = Config.SERVER_URL + "/api/passenger/member.php?action=sendVerificationCode";
            // The request runs asynchronously. handleVerificationCodeResponse gets the reply as a
            // Message, and the progress dialog stays up until then.
            new HttpTask(requireContext(), url, json, false, new Handler(this::handleVerificationCodeResponse)).execute();
        }
        catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showErrorDialog();
        }
    }

    private void performLogin() {
        try {
            JSONObject json = new JSONObject();
            if (contactType.equals("EMAIL"))
                json.put("email", et_email.getEditableText().toString());
            else {
                json.put("phoneNoAreaCode", phoneNoAreaCode);
                json.put("phoneNo", et_phoneNo.getEditableText().toString());
            }
            // Sends the same contact fields as sendVerificationCode, plus the trimmed code.
            json.put("verificationCode", et_verificationCode.getEditableText().toString());

            String url = Config.SERVER_URL + "/api/passenger/member.php?action=login";
            new HttpTask(requireContext(), url, json, false, new Handler(this::handleLoginResponse)).execute();
        }
        catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showLoginFailedDialog();
        }
    }

    private boolean handleVerificationCodeResponse(Message msg) {
        try {
            // The reply text is read from the Message's Bundle under the key "data" and parsed as
            // JSON. A parse failure goes to the catch.
            JSONObject result = new JSONObject(msg.getData().getString("data"));

            loadingDialog.dismiss();
            // 0 shows the sent notice and -1 the too-many-times notice. Any other value shows
            // nothing but still reveals the login section.
            int error = result.getInt("error");
            if (error == 0) {
                Snackbar.make(requireView(), R.string.verification_code_sent, Snackbar.LENGTH_LONG).show();
            } else if (error == -1) {
                Snackbar.make(requireView(), R.string.verification_code_too_many_times, Snackbar.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showErrorDialog();
        }
        finally {
            // Runs on success and failure alike, so the code field appears after any reply to a
            // code request, even one that failed to parse.
            showLoginLayoutWithAnimation();
        }
        // Returning true tells the Handler the message has been handled.
        return true;
    }

    private boolean handleLoginResponse(Message msg) {
        try {
            loadingDialog.dismiss();
            JSONObject result = new JSONObject(msg.getData().getString("data"));
            // Login succeeds only with error 0 while the fragment is attached to an activity. A
            // reply without sessionToken throws into the catch and shows the failure dialog.
            if (result.getInt("error") == 0 && getActivity() != null) {
                String sessionToken = result.getString("sessionToken");
                ((MainActivity) getActivity()).onLoginSuccess(sessionToken);
            } else {
                showLoginFailedDialog();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            showLoginFailedDialog();
        }

        return true;
    }

    private void showLoginFailedDialog() {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.login)
                .setMessage(R.string.login_failed)
                .setPositiveButton(R.string.confirm,
                        (dialog, which) -> {
                            // do nothing
                        })
                .create().show();
    }

    private void showErrorDialog() {
        String title = getString(R.string.error);
        String message = getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again);
        new MaterialAlertDialogBuilder(requireContext())
                .setIcon(R.drawable.ic_error)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm,
                        (dialog, which) -> {
                            // do nothing
                        })
                .create().show();
    }

    /**
     * The section starts transparent and 100 pixels lower, then slides up into place over 500 ms.
     * Each call restarts from that start state.
     */
    private void showLoginLayoutWithAnimation() {
        ll_login.setVisibility(View.VISIBLE);

        ll_login.setAlpha(0f);
        ll_login.setTranslationY(100);
        ll_login.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(500L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

}
