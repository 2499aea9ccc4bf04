/*
 * Shows the signed-in passenger's profile from the server (member id, display name, phone number,
 * email and card number, the last three with a verification status) and sends each edit button to
 * a detail screen. onCreate wires four buttons that each open
 * MemberUpdateInformationDetailActivity with a different "infoType" extra. onResume calls
 * loadMember, so the values are fetched again whenever the screen comes back to the foreground,
 * including after an edit. loadMember sends the request through HttpTask and fills the views in a
 * Handler callback. An "UNAUTHORIZED" reply opens MainActivity with a "RE_LOGIN" extra, and any
 * failure while reading the reply shows an error dialog that closes this screen.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public class MemberUpdateInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_update_information);

        ImageButton btn_updateDisplayName = findViewById(R.id.btn_updateDisplayName);
        // These four literals are the only values this screen sends as the infoType extra, so
        // renaming one here changes what the detail activity receives.
        btn_updateDisplayName.setOnClickListener(view -> updateInformation("NAME"));
        ImageButton btn_updateEmail = findViewById(R.id.btn_updateEmail);
        btn_updateEmail.setOnClickListener(view -> updateInformation("EMAIL"));
        ImageButton btn_updatePhoneNo = findViewById(R.id.btn_updatePhoneNo);
        btn_updatePhoneNo.setOnClickListener(view -> updateInformation("PHONE_NO"));
        ImageButton btn_updateOctCardNo = findViewById(R.id.btn_updateOctCardNo);
        btn_updateOctCardNo.setOnClickListener(view -> updateInformation("OCT_CARD_NO"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refetches the profile after the detail screen
        // closes, so edits made there show up without a manual refresh.
        loadMember();
    }

    private void loadMember() {
        // The request body is an empty JSON object. The response string arrives in the message
        // bundle under the key "data". The Handler is built without a Looper on the thread running
        // onResume, the main thread, so its callback may touch views directly.
        new HttpTask(
                this, Config.SERVER_URL + "/api/passenger/member.php?action=get", new JSONObject(), true,
                new Handler(msg -> {
                    // If the bundle has no "data" entry this is null, and the equals call below
                    // throws into the catch, which shows the error dialog.
                    String apiReturnedData = msg.getData().getString("data");

                    try {
                        // This sentinel is checked before parsing because new
                        // JSONObject("UNAUTHORIZED") would throw and wrongly show the error dialog
                        // instead of sending the user to log in again.
                        if(apiReturnedData.equals("UNAUTHORIZED")) {
                            Intent i = new Intent(MemberUpdateInformationActivity.this, MainActivity.class);
                            i.putExtra("RE_LOGIN", "");
                            startActivity(i);
                        } else {
                            JSONObject apiReturnedObj = new JSONObject(apiReturnedData);
                            JSONObject memberObj = apiReturnedObj.getJSONObject("member");

                            // getInt and getString throw JSONException when a key is missing or
                            // has the wrong type, so every one of these nine fields must be
                            // present. Each verification flag counts as verified only when it
                            // equals 1; 0 or any other number reads as unverified.
                            final int memberId = memberObj.getInt("memberId");
                            final String email = memberObj.getString("email");
                            final boolean emailVerified = memberObj.getInt("emailVerified") == 1;
                            final String phoneNoAreaCode = memberObj.getString("phoneNoAreaCode");
                            final String phoneNo = memberObj.getString("phoneNo");
                            final boolean phoneNoVerified = memberObj.getInt("phoneNoVerified") == 1;
                            final String name = memberObj.getString("name");
                            final boolean octopusCardNoVerified = memberObj.getInt("octopusCardNoVerified") == 1;
                            final String octopusCardNo = memberObj.getString("octopusCardNo");

                            // display
                            TextView memberIdTV = findViewById(R.id.tv_memberId);
                            memberIdTV.setText(String.valueOf(memberId));

                            TextView displayNameTV = findViewById(R.id.tv_displayName);
                            displayNameTV.setTextColor(getColor(R.color.textColorPrimary));
                            // An empty name shows the not-set placeholder in the secondary text
                            // colour instead of leaving the field blank.
                            if(!name.isEmpty()) {
                                displayNameTV.setText(name);
                                displayNameTV.setTextColor(getColor(R.color.textColorPrimary));
                            } else {
                                displayNameTV.setText(getString(R.string.display_name_not_set));
                                displayNameTV.setTextColor(getColor(R.color.textColorSecondary));
                            }

                            TextView phoneNoTV = findViewById(R.id.tv_phoneNo);
                            phoneNoTV.setTextColor(getColor(R.color.textColorPrimary));
                            TextView phoneNoStatusTV = findViewById(R.id.tv_phoneNoStatus);
                            ImageView phoneNoStatusIV = findViewById(R.id.iv_phoneNoStatus);
                            if(!phoneNo.isEmpty()) {
                                // For example, area code "852" and number "12345678" display as
                                // "+852 12345678". The area code is shown only when a number
                                // exists.
                                phoneNoTV.setText("+" + phoneNoAreaCode + " " + phoneNo);
                                phoneNoStatusTV.setText( phoneNoVerified ? R.string.verified : R.string.unverified );
                                // The icon and its tint come from the same flag: verified gives
                                // the check circle in green, and unverified gives the cancel icon
                                // in red.
                                Drawable d = ContextCompat.getDrawable(this, phoneNoVerified ? R.drawable.ic_check_circle : R.drawable.ic_cancel);
                                d.setTint(ContextCompat.getColor(this, phoneNoVerified ? R.color.colorGreen : R.color.colorRed));
                                phoneNoStatusIV.setImageDrawable(d);
                            } else {
                                // With no number, the text is cleared and the status reads not-set
                                // with a grey help icon, so phoneNoVerified is ignored in this
                                // case.
                                phoneNoTV.setText("");
                                phoneNoStatusTV.setText(R.string.not_set);
                                final Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_help);
                                d.setTint(ContextCompat.getColor(this, android.R.color.darker_gray));
                                phoneNoStatusIV.setImageDrawable(d);
                            }

                            TextView emailTV = findViewById(R.id.tv_email);
                            emailTV.setTextColor(getColor(R.color.textColorPrimary));
                            TextView emailStatusTV = findViewById(R.id.tv_emailStatus);
                            ImageView emailStatusIV = findViewById(R.id.iv_emailStatus);
                            // Email follows the same three states as the phone number: set and
                            // verified, set and unverified, or empty with the grey help icon.
                            if(!email.isEmpty()) {
                                emailTV.setText(email);
                                emailStatusTV.setText(emailVerified ? R.string.verified : R.string.unverified);
                                Drawable d = ContextCompat.getDrawable(this, emailVerified ? R.drawable.ic_check_circle : R.drawable.ic_cancel);
                                d.setTint(ContextCompat.getColor(this, emailVerified ? R.color.colorGreen : R.color.colorRed));
                                emailStatusIV.setImageDrawable(d);
                            } else {
                                emailTV.setText("");
                                emailStatusTV.setText(R.string.not_set);
                                final Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_help);
                                d.setTint(ContextCompat.getColor(this, android.R.color.darker_gray));
                                emailStatusIV.setImageDrawable(d);
                            }

                            TextView octCardNoTV = findViewById(R.id.tv_octCardNo);
                            octCardNoTV.setTextColor(getColor(R.color.textColorPrimary));
                            TextView octCardNoStatusTV = findViewById(R.id.tv_octCardNoStatus);
                            ImageView octCardNoStatusIV = findViewById(R.id.iv_octCardNoStatus);
                            // The card number uses the same three-state display as phone and
                            // email, driven by octopusCardNoVerified.
                            if(!octopusCardNo.isEmpty()) {
                                octCardNoTV.setText(octopusCardNo);
                                octCardNoStatusTV.setText(octopusCardNoVerified ? R.string.verified : R.string.unverified);
                                Drawable d = ContextCompat.getDrawable(this, octopusCardNoVerified ? R.drawable.ic_check_circle : R.drawable.ic_cancel);
                                d.setTint(ContextCompat.getColor(this, octopusCardNoVerified ? R.color.colorGreen : R.color.colorRed));
                                octCardNoStatusIV.setImageDrawable(d);
                            } else {
                                octCardNoTV.setText("");
                                octCardNoStatusTV.setText(R.string.not_set);
                                final Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_help);
                                d.setTint(ContextCompat.getColor(this, android.R.color.darker_gray));
                                octCardNoStatusIV.setImageDrawable(d);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the callback lands here. Views already updated before
                        // the failing step keep their new values.
                        e.printStackTrace();
                        showErrorDialog();
                    }
                    // Returning true marks the message as handled, so the Handler does not pass it
                    // on to its own handleMessage.
                    return true;
                })
        ).execute();
    }

    /**
     * Starts the detail screen without asking for a result; any change made there reaches this
     * screen through the reload in onResume.
     */
    private void updateInformation(String infoType) {
        final Intent i = new Intent(MemberUpdateInformationActivity.this, MemberUpdateInformationDetailActivity.class);
        i.putExtra("infoType", infoType);
        startActivity(i);
    }

    /**
     * The only button finishes this activity, so a failed load closes the screen instead of
     * leaving it with stale or partly filled fields.
     */
    private void showErrorDialog() {
        new MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_error)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again))
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> finish())
                .create().show();
    }
}
