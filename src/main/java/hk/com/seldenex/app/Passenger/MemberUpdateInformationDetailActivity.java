/*
 * Lets a member change one piece of account information (display name, email, phone number or
 * Octopus card number), chosen by the "infoType" extra that arrives with the launching intent.
 * onCreate binds the views. It shapes the screen for that type and builds the area-code list.
 * onResume then fetches the member once and fills the fields and a "current" card. Each action
 * posts a JSON body to a member.php action through HttpTask, and a Handler callback reads the
 * reply string and shows a snackbar or dialog. Email and phone changes take two steps: first send
 * a verification code, which reveals the code field and Save, then save with that code.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberUpdateInformationDetailActivity extends BaseActivity {

    // Views //
    private MaterialCardView cv_currentInfo;
    /**
     * Label and value of the "current" card, filled only for the item being edited and only when
     * the server reports it as verified.
     */
    private TextView tv_currentInfo1, tv_currentInfo2;
    private Button btn_unlink;
    private LinearLayout ll_emailAndPhoneNo, ll_octCardNo;
    private TextInputLayout til_email, til_phoneNoAreaCode, til_phoneNo, til_displayName, til_verificationCode;
    private AutoCompleteTextView actv_phoneNoAreaCode;
    private EditText et_email, et_phoneNo, et_verificationCode, et_octCardNo, et_displayName;
    private Button btn_verificationCode, btn_save;
    /**
     * Opens the card photo screen; its result may carry a card number and JPEG bytes, handled in
     * registerActivityResultLaunchers.
     */
    private ActivityResultLauncher<Intent> octCardScanLauncher;
    private ImageView iv_octCardPhoto;
    private TextView tv_octCardPhotoHints;
    private ProgressBar pb_octCardPhoto;

    // Data //
    private String infoType;
    /**
     * Stays 0 until a member reply has been parsed, and onResume uses that to decide whether to
     * fetch again.
     */
    private int memberId;
    /**
     * Each entry is a pair: index 0 is the code sent to and compared with the server, and index 1
     * is the label shown in the dropdown.
     */
    private ArrayList<String[]> phoneNoAreaCodes;

    /**
     * Holds the selected area code without the plus sign, as sent in the phone requests. It is set
     * only through updatePhoneNoAreaCode.
     */
    private String phoneNoAreaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_update_information_detail);

        // Expected to be NAME, EMAIL, PHONE_NO or OCT_CARD_NO. Any other value leaves the views as
        // laid out and makes Save and Unlink do nothing, and a null value throws at the first
        // switch on it.
        infoType = getIntent().getStringExtra("infoType");

        // Activity Result Launchers //
        registerActivityResultLaunchers();

        // Views //
        cv_currentInfo = findViewById(R.id.cv_currentInfo);
        tv_currentInfo1 = findViewById(R.id.tv_currentInfo1);
        tv_currentInfo2 = findViewById(R.id.tv_currentInfo2);
        btn_unlink = findViewById(R.id.btn_unlink);
        // Unlink never calls the server directly; it first opens a confirmation dialog for the
        // current type.
        btn_unlink.setOnClickListener(v -> unlinkInformation());

        ll_emailAndPhoneNo = findViewById(R.id.ll_emailAndPhoneNo);
        ll_octCardNo = findViewById(R.id.ll_octCard);
        til_email = findViewById(R.id.til_email);
        til_phoneNoAreaCode = findViewById(R.id.til_phoneNoAreaCode);
        til_phoneNo = findViewById(R.id.til_phoneNo);
        til_displayName = findViewById(R.id.til_displayName);
        til_verificationCode = findViewById(R.id.til_verificationCode);
        actv_phoneNoAreaCode = findViewById(R.id.actv_phoneNoAreaCode);
        et_email = findViewById(R.id.et_email);
        et_phoneNo = findViewById(R.id.et_phoneNo);
        et_verificationCode = findViewById(R.id.et_verificationCode);
        et_octCardNo = findViewById(R.id.et_octCardNo);
        et_displayName = findViewById(R.id.et_displayName);
        btn_verificationCode = findViewById(R.id.btn_verificationCode);
        btn_verificationCode.setOnClickListener(v -> sendVerificationCode());

        Button btn_uploadPhoto = findViewById(R.id.btn_uploadPhoto);
        btn_uploadPhoto.setOnClickListener(view -> {
            Intent intent = new Intent(MemberUpdateInformationDetailActivity.this, MemberUpdateInformationDetailCameraActivity.class);
            // The returned number and photo are handled by the callback registered in
            // registerActivityResultLaunchers.
            octCardScanLauncher.launch(intent);
        });
        btn_save = findViewById(R.id.btn_save);
        // Save routes to one update method by infoType; NAME and OCT_CARD_NO send at once, while
        // EMAIL and PHONE_NO first require a verification code.
        btn_save.setOnClickListener(v -> {
            updateInformation();
        });


        iv_octCardPhoto = findViewById(R.id.iv_octCardPhoto);
        tv_octCardPhotoHints = findViewById(R.id.tv_octCardPhotoHints);
        pb_octCardPhoto = findViewById(R.id.pb_octCardPhoto);

        // The watcher is attached before onResume runs loadMember, so the setText calls that fill
        // the fields from the reply also re-run checkFieldsForEmptyValues and set the buttons. The
        // area-code list is built at the end of onCreate, so it exists before loadMember looks up
        // the member's code in it.
        setupTextWatcher();
        setupView();
        // Data //
        loadChoicesOfPhoneNoAreaCode();
    }

    private void registerActivityResultLaunchers() {
        // The Activity Result API requires registration before the activity reaches STARTED, which
        // is why this runs from onCreate.
        octCardScanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The result arrives before onResume, and onResume hides this bar again, so a
                    // cancelled scan does not leave it showing.
                    pb_octCardPhoto.setVisibility(View.VISIBLE);
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        String octopusCardNumber = data.getStringExtra("OCT_CARD_NO");
                        // An absent or empty number keeps whatever the user already typed in the
                        // field.
                        if (octopusCardNumber != null && !octopusCardNumber.isEmpty()) {
                            et_octCardNo.setText(octopusCardNumber);
                        }
                        byte[] imageBytes = data.getByteArrayExtra("OCT_CARD_IMAGE");
                        if (imageBytes != null) {
                            // decodeByteArray returns null for bytes it cannot decode. The view is
                            // then cleared but still made visible.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            iv_octCardPhoto.setImageBitmap(bitmap);
                            iv_octCardPhoto.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onResume(){
        super.onResume();

        // The member is fetched until a reply has filled the fields. A later return, such as
        // from the card scan, keeps what the user has entered, and the scan's bar goes again.
        if (memberId == 0) loadMember();
        else pb_octCardPhoto.setVisibility(View.GONE);
    }

    private void loadMember() {

        JSONObject data = new JSONObject();

        // The Handler is created on the main thread, so this callback runs there and may touch
        // views. The reply text is read from the "data" entry of the message bundle.
        Handler handler = new Handler(msg -> {

            try {

                String response = msg.getData().getString("data");

                // A session rejected by the server closes this screen with RESULT_CANCELED,
                // without reaching the JSON parse.
                if (response.equals("UNAUTHORIZED")) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }

                JSONObject jObj;

                jObj = new JSONObject(response);

                JSONObject member = jObj.getJSONObject("member");

                // memberId is set before the other keys are read. If a later key is missing, the
                // catch shows an error, but memberId is already non-zero, so onResume will not
                // fetch again.
                memberId = member.getInt("memberId");

                String email = member.getString("email");
                // The verified flags arrive as integers; only 1 counts as verified, and any other
                // value is treated as not verified.
                boolean emailVerified = member.getInt("emailVerified") == 1;
                String phoneNoAreaCode = member.getString("phoneNoAreaCode");
                String phoneNo = member.getString("phoneNo");
                boolean phoneNoVerified = member.getInt("phoneNoVerified") == 1;
                String displayName = member.getString("name");
                boolean octopusCardNoVerified = member.getInt("octopusCardNoVerified") == 1;
                String octopusCardNo = member.getString("octopusCardNo");

                // Each field is filled only when the server value is non-empty, so an empty value
                // leaves what the user typed. The "current" card is shown only for a verified
                // value of the type being edited.
                if (!email.isEmpty()) {
                    et_email.setText(email);
                    if (emailVerified) {
                        if (infoType.equals("EMAIL")) {
                            cv_currentInfo.setVisibility(View.VISIBLE);
                            tv_currentInfo1.setText(R.string.current_email);
                            tv_currentInfo2.setText(email);
                        }
                    }
                }

                if (!phoneNo.isEmpty()) {
                    // The server's code is matched against index 0 of each entry; for example,
                    // "86" matches entry 1, which sets the field to "86" and the dropdown to
                    // "+86". A code with no match leaves the previous choice, "852" by default.
                    for (int i = 0; i < phoneNoAreaCodes.size(); i++) {
                        if (phoneNoAreaCodes.get(i)[0].equals(phoneNoAreaCode)) {
                            updatePhoneNoAreaCode(i);
                            break;
                        }
                    }
                    et_phoneNo.setText(phoneNo);
                    if (phoneNoVerified) {
                        if (infoType.equals("PHONE_NO")) {
                            cv_currentInfo.setVisibility(View.VISIBLE);
                            tv_currentInfo1.setText(R.string.current_phone_no);
                            // Built from the server's own code, not the dropdown; for example,
                            // "852" and "12345678" give "+852 12345678".
                            String phoneNoInfo = "+" + phoneNoAreaCode + " " + phoneNo;
                            tv_currentInfo2.setText(phoneNoInfo);
                        }
                    }
                }

                if (!octopusCardNo.isEmpty()) {
                    et_octCardNo.setText(octopusCardNo);
                    if (octopusCardNoVerified) {
                        if (infoType.equals("OCT_CARD_NO")) {
                            cv_currentInfo.setVisibility(View.VISIBLE);
                            tv_currentInfo1.setText(R.string.current_oct_card_no);
                            tv_currentInfo2.setText(octopusCardNo);
                        }
                    }
                }

                if (!displayName.isEmpty()) {
                    et_displayName.setText(displayName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            } finally {
                // Runs on every path, including the UNAUTHORIZED return, so the photo progress bar
                // never stays on after the fetch.
                pb_octCardPhoto.setVisibility(View.GONE);
            }

            return true;
        });

        // The request body is an empty JSON object; the member is identified by whatever HttpTask
        // sends with it.
        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=get", data, true, handler);

        task.execute();
    }

    public void setupView() {
        // Only visibility changes here. Field contents come later from loadMember, and button
        // enabling comes from checkFieldsForEmptyValues.
        switch (infoType) {
            case "NAME":
                til_displayName.setVisibility(View.VISIBLE);
                ll_emailAndPhoneNo.setVisibility(View.GONE);
                ll_octCardNo.setVisibility(View.GONE);
                btn_unlink.setVisibility(View.GONE);
                break;
            case "EMAIL":
            // Email and phone share one container, and each shows only its own inputs. The code
            // field and Save stay hidden until a send-code request gets a reply of 0 or -1.
            case "PHONE_NO":
                ll_emailAndPhoneNo.setVisibility(View.VISIBLE);
                ll_octCardNo.setVisibility(View.GONE);
                til_displayName.setVisibility(View.GONE);
                til_email.setVisibility(infoType.equals("EMAIL")? View.VISIBLE : View.GONE);
                til_phoneNoAreaCode.setVisibility(infoType.equals("PHONE_NO")? View.VISIBLE : View.GONE);
                til_phoneNo.setVisibility(infoType.equals("PHONE_NO")? View.VISIBLE : View.GONE);
                til_verificationCode.setVisibility(View.GONE);
                btn_unlink.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
                break;
            // Save visibility is not touched here, so it keeps the layout's setting for the card
            // and name screens.
            case "OCT_CARD_NO":
                ll_octCardNo.setVisibility(View.VISIBLE);
                ll_emailAndPhoneNo.setVisibility(View.GONE);
                til_displayName.setVisibility(View.GONE);
                btn_unlink.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The list and the dropdown entries are built in the same order, so a dropdown position is
     * also an index into phoneNoAreaCodes.
     */
    private void loadChoicesOfPhoneNoAreaCode() {
        // Data //
        phoneNoAreaCodes = new ArrayList<>();
        // The first entry is the default: it is shown in the dropdown and stored in
        // phoneNoAreaCode until the member reply or the user picks another.
        phoneNoAreaCodes.add(new String[] {"852", "+852"});
        phoneNoAreaCodes.add(new String[] {"86", "+86"});

        // Views //
        String[] entries = new String[phoneNoAreaCodes.size()];
        for (int i = 0 ; i < phoneNoAreaCodes.size(); i++) {
            entries[i] = phoneNoAreaCodes.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, entries);
        actv_phoneNoAreaCode.setAdapter(adapter);
        // The false argument sets the text without running the adapter's filter, so the dropdown
        // keeps listing every code.
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(0)[1], false);
        actv_phoneNoAreaCode.setOnItemClickListener((parent, view, position, id) -> {
            updatePhoneNoAreaCode(position);
        });
        updatePhoneNoAreaCode(0);
    }

    /**
     * Validates the field for the current type, posts it, and on a reply of 0 or -1 reveals the
     * code input and Save. For types other than EMAIL and PHONE_NO the body is sent empty.
     */
    private void sendVerificationCode() {
        String title = getString(R.string.update_member_information);
        String email = et_email.getEditableText().toString().trim();
        String phoneNo = et_phoneNo.getEditableText().toString().trim();

        JSONObject data = new JSONObject();

        try {
            // An empty email or phone stops here with a prompt and sends nothing.
            // checkFieldsForEmptyValues also keeps this button disabled while the field is empty.
            if (infoType.equals("EMAIL") && email.isEmpty()) {
                String message = getString(R.string.please_input) + " " + getString(R.string.email);
                showMessageDialog(title, message);
                return;
            }

            if (infoType.equals("PHONE_NO") && phoneNo.isEmpty()) {
                String message = getString(R.string.please_input) + " " + getString(R.string.phone_number);
                showMessageDialog(title, message);
                return;
            }

            if (infoType.equals("EMAIL")) {
                data.put("email", email);
            } else if (infoType.equals("PHONE_NO")) {
                data.put("phoneNoAreaCode", phoneNoAreaCode);
                data.put("phoneNo", phoneNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                // This reply is not checked for UNAUTHORIZED, so that text fails to parse here and
                // shows the error dialog.
                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                // 0 means the code was sent, and -1 means too many requests; both still reveal the
                // code field. Any other value shows the generic error.
                if (error == 0) {
                    String message = infoType.equals("EMAIL") ? getString(R.string.verification_code_sent_email) : getString(R.string.verification_code_sent_phone_no);
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                    showSaveLayoutWithAnimation();
                } else if (error == -1) {
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.verification_code_too_many_times, Snackbar.LENGTH_LONG).show();
                    showSaveLayoutWithAnimation();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=sendVerificationCode", data, false, handler);

        task.execute();
    }

    /**
     * index must be a valid position in phoneNoAreaCodes. The stored code and the dropdown text
     * are set together so they match.
     */
    private void updatePhoneNoAreaCode(int index) {
        phoneNoAreaCode  = phoneNoAreaCodes.get(index)[0];
        actv_phoneNoAreaCode.setText(phoneNoAreaCodes.get(index)[1], false);
    }

    /**
     * Sends the trimmed name as typed. The method does not check for an empty name itself; the
     * watcher keeps Save disabled while the field is empty.
     */
    private void updateDisplayName() {
        String displayName = et_displayName.getEditableText().toString().trim();

        JSONObject data = new JSONObject();

        try {

            data.put("name", displayName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                // For an expired session, MainActivity is started with a RE_LOGIN extra. This
                // screen does not call finish here.
                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }

                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                if (error == 0) {
                    // The success dialog's confirm button finishes this activity, which returns
                    // the user to the previous screen.
                    showSuccessDialog();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=update", data, true, handler);

        task.execute();
    }

    /**
     * Requires a verification code and sends it with the email as it is in the field at save time.
     */
    private void updateEmail() {
        String verificationCode = et_verificationCode.getEditableText().toString().trim();

        if (verificationCode.isEmpty()) {
            String message = getString(R.string.please_input) + " " + getString(R.string.verification_code);
            showMessageDialog(getString(R.string.update_member_information), message);
            return;
        }

        String email = et_email.getEditableText().toString().trim();


        JSONObject data = new JSONObject();

        try {
            data.put("email", email);
            data.put("verificationCode", verificationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }

                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                if (error == 0) {
                    showSuccessDialog();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=changeEmail", data, true, handler);

        task.execute();
    }

    /**
     * Sends an empty body. A reply of -1 shows the message meant for unlinking email or phone,
     * which is separate from the generic error.
     */
    private void unlinkEmail() {
        JSONObject data = new JSONObject();

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }

                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                if (error == 0) {
                    showSuccessDialog();
                } else if (error == -1) {
                    showMessageDialog(getString(R.string.update_member_information), getString(R.string.unlink_email_phone_no_error));
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=unlinkEmail", data, true, handler);

        task.execute();
    }

    /**
     * Sends the stored area code with the trimmed number and code. The area code comes from
     * phoneNoAreaCode, not from the dropdown text.
     */
    private void updatePhoneNo() {
        String verificationCode = et_verificationCode.getEditableText().toString().trim();

        if (verificationCode.isEmpty()) {
            String message = getString(R.string.please_input) + " " + getString(R.string.verification_code);
            showMessageDialog(getString(R.string.update_member_information), message);
            return;
        }

        String phoneNo = et_phoneNo.getEditableText().toString().trim();


        JSONObject data = new JSONObject();

        try {
            data.put("phoneNoAreaCode", phoneNoAreaCode);
            data.put("phoneNo", phoneNo);
            data.put("verificationCode", verificationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }

                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                if (error == 0) {
                    showSuccessDialog();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=changePhoneNo", data, true, handler);

        task.execute();
    }

    /**
     * Mirrors unlinkEmail against the unlinkPhoneNo action, with the same -1 message.
     */
    private void unlinkPhoneNo() {
        JSONObject data = new JSONObject();

        Handler handler = new Handler(msg -> {

            try {
                String response = msg.getData().getString("data");

                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }

                JSONObject jObj = new JSONObject(response);

                int error = jObj.getInt("error");

                if (error == 0) {
                    showSuccessDialog();
                } else if (error == -1) {
                    showMessageDialog(getString(R.string.update_member_information), getString(R.string.unlink_email_phone_no_error));
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }

            return true;
        });

        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=unlinkPhoneNo", data, true, handler);

        task.execute();
    }

    /**
     * Sends the card number with no verification step. It may have been typed or filled in by the
     * scan result.
     */
    private void updateOctCardNo() {
        String octopusCardNo = et_octCardNo.getEditableText().toString().trim();
        JSONObject data = new JSONObject();
        try {
            data.put("octopusCardNo", octopusCardNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler(msg -> {
            try {
                String response = msg.getData().getString("data");
                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }
                JSONObject jObj = new JSONObject(response);
                int error = jObj.getInt("error");
                if (error == 0) {
                    showSuccessDialog();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }
            return true;
        });
        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=updateOctopusCardNo", data, true, handler);
        task.execute();
    }

    /**
     * Unlike the email and phone unlinks, this has no -1 branch, so any non-zero error shows the
     * generic dialog.
     */
    private void unlinkOctCardNo() {
        JSONObject data = new JSONObject();
        Handler handler = new Handler(msg -> {
            try {
                String response = msg.getData().getString("data");
                if (response.equals("UNAUTHORIZED")) {
                    backToMain();
                    return true;
                }
                JSONObject jObj = new JSONObject(response);
                int error = jObj.getInt("error");
                if (error == 0) {
                    showSuccessDialog();
                } else {
                    showErrorDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }
            return true;
        });
        HttpTask task = new HttpTask(this, Config.SERVER_URL + "/api/passenger/member.php?action=unlinkOctopusCardNo", data, true, handler);
        task.execute();
    }

    /**
     * NAME, EMAIL, PHONE_NO and OCT_CARD_NO each map to their own update request; any other type
     * makes Save do nothing.
     */
    private void updateInformation() {

        switch (infoType) {
            case "NAME":
                updateDisplayName();
                break;
            case "EMAIL":
                updateEmail();
                break;
            case "PHONE_NO":
                updatePhoneNo();
                break;
            case "OCT_CARD_NO":
                updateOctCardNo();
                break;
        }
    }

    /**
     * NAME has no case, so Unlink does nothing there; setupView also hides the button for that
     * type.
     */
    private void unlinkInformation() {

        switch (infoType) {
            case "EMAIL":
                confirmUnlinkEmailDialog();
                break;
            case "PHONE_NO":
                confirmUnlinkPhoneNoDialog();
                break;
            case "OCT_CARD_NO":
                confirmUnlinkOctCardNoDialog();
                break;
        }
    }

    /**
     * Only the positive button sends the unlink; cancel just closes the dialog.
     */
    private void confirmUnlinkEmailDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.update_member_information);
        builder.setMessage(R.string.are_you_sure_you_want_to_unlink_your_email);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> unlinkEmail());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void confirmUnlinkPhoneNoDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.update_member_information);
        builder.setMessage(R.string.are_you_sure_you_want_to_unlink_your_phone_no);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> unlinkPhoneNo());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void confirmUnlinkOctCardNoDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.update_member_information);
        builder.setMessage(R.string.are_you_sure_you_want_to_unlink_your_oct_card_no);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> unlinkOctCardNo());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void checkFieldsForEmptyValues() {
        String email = et_email.getEditableText().toString().trim();
        String phoneNo = et_phoneNo.getEditableText().toString().trim();
        String verificationCode = et_verificationCode.getEditableText().toString().trim();
        String octCardNo = et_octCardNo.getEditableText().toString().trim();
        String displayName = et_displayName.getEditableText().toString().trim();

        boolean isValid = false;
        switch (infoType) {
            case "EMAIL":
                // Save needs both the address and a code, while send-code needs only the address.
                isValid  = !email.isEmpty() && !verificationCode.isEmpty();
                btn_verificationCode.setEnabled(!email.isEmpty());
                btn_save.setEnabled(isValid);
                break;
            case "PHONE_NO":
                isValid = !phoneNo.isEmpty() && !verificationCode.isEmpty();
                btn_verificationCode.setEnabled(!phoneNo.isEmpty());
                btn_save.setEnabled(isValid);
                break;
            case "OCT_CARD_NO":
                // For the card and name screens only Save is managed, and it is enabled by a
                // non-empty trimmed value.
                btn_save.setEnabled(!octCardNo.isEmpty());
                break;
            case "NAME":
                btn_save.setEnabled(!displayName.isEmpty());
                break;
        }
    }

    private void setupTextWatcher() {
        // Only onTextChanged acts, so the buttons are rechecked on every keystroke and on every
        // setText into a watched field.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFieldsForEmptyValues();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        // One watcher is shared by all five fields. Because it re-reads every field, the result
        // does not depend on which field changed.
        et_email.addTextChangedListener(textWatcher);
        et_phoneNo.addTextChangedListener(textWatcher);
        et_verificationCode.addTextChangedListener(textWatcher);
        et_octCardNo.addTextChangedListener(textWatcher);
        et_displayName.addTextChangedListener(textWatcher);

    }

    /**
     * A dialog with only a confirm button that closes it; it serves as both input prompt and
     * server message.
     */
    public void showMessageDialog(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {});
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Confirming ends the activity, so every successful update or unlink closes this screen.
     */
    public void showSuccessDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.update_member_information));
        builder.setMessage(getString(R.string.information_updated));
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> finish());
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * A generic error dialog for failed requests and parse errors. Confirming only closes it, so
     * the user can retry on the same screen.
     */
    private void showErrorDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setIcon(R.drawable.ic_error);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {});
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Both views start invisible and 100 pixels below their place, then fade in and rise over 500
     * ms with deceleration. Calling this again restarts the animation from those starting values.
     */
    private void showSaveLayoutWithAnimation() {
        til_verificationCode.setVisibility(View.VISIBLE);
        til_verificationCode.setAlpha(0f);
        til_verificationCode.setTranslationY(+100f);
        til_verificationCode.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        btn_save.setVisibility(View.VISIBLE);
        btn_save.setAlpha(0f);
        btn_save.setTranslationY(+100f);
        btn_save.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * The RE_LOGIN extra is an empty string, so only its presence can carry meaning to
     * MainActivity.
     */
    private void backToMain() {
        Intent intent = new Intent(MemberUpdateInformationDetailActivity.this, MainActivity.class);
        intent.putExtra("RE_LOGIN", "");
        startActivity(intent);
    }

}
