/*
 * Robolectric tests of member log-in and profile editing against a StubServer whose member API
 * records every code it sends in an outbox. Tests reach the member tab through openMemberPage or,
 * once TestSupport.logIn has set a session, open the information screens directly. sessionToken
 * reads the stored SESSION_TOKEN so a test can see log-in and log-out take effect. Dialogs are
 * answered with answerDialog. editDetail opens the detail editor for one info type, and save
 * closes it, requiring the updated message and a finishing screen.
 */
package hk.com.seldenex.app.Passenger;

import static hk.com.seldenex.app.Passenger.TestSupport.answerDialog;
import static hk.com.seldenex.app.Passenger.TestSupport.launch;
import static hk.com.seldenex.app.Passenger.TestSupport.nextStarted;
import static hk.com.seldenex.app.Passenger.TestSupport.page;
import static hk.com.seldenex.app.Passenger.TestSupport.settle;
import static hk.com.seldenex.app.Passenger.TestSupport.textOf;
import static hk.com.seldenex.app.Passenger.TestSupport.waitForText;
import static hk.com.seldenex.app.Passenger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MemberApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private static final String EMAIL = "member@example.com";
    /**
     * Replaced in each test's setup; server.member gives the codes sent and the outbox.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    private MainActivity openMemberPage() {
        MainActivity main = TestSupport.startApp();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_member);
        waitUntil(() -> true);
        return main;
    }

    private static boolean shows(MainActivity main, Class<?> pageClass) {
        // Searches every fragment the activity holds, so a switch of member page counts as soon as
        // the new page is added.
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(pageClass::isInstance);
    }

    private static String sessionToken() {
        // An empty string when no session is stored, which the tests treat as logged out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE).getString("SESSION_TOKEN", "");
    }

    @Test
    public void aMemberLogsInWithTheCodeSentToTheirEmailAndSeesTheMemberHome() throws Exception {
        MainActivity main = openMemberPage();
        View login = page(main, MemberLoginFragment.class);
        // Asking for a code while the email is empty must only bring up the missing-email prompt.
        login.findViewById(R.id.btn_verificationCode).performClick();
        answerDialog("Please enter Email", AlertDialog.BUTTON_POSITIVE);

        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        login.findViewById(R.id.btn_verificationCode).performClick();
        // The next section appears once the server has accepted the request.
        waitUntil(() -> login.findViewById(R.id.ll_next).getVisibility() == View.VISIBLE);
        waitForText(main, main.getString(R.string.verification_code_sent));
        String code = server.member.lastCode(EMAIL);
        ((EditText) login.findViewById(R.id.et_verificationCode)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        answerDialog(main.getString(R.string.login_failed), AlertDialog.BUTTON_POSITIVE);

        ((EditText) login.findViewById(R.id.et_verificationCode)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // A stored session token marks success; the member page then starts with member number
        // 1001.
        waitUntil(() -> !sessionToken().isEmpty());
        waitUntil(() -> textOf(page(main, MemberMainFragment.class)).startsWith("Member 1001\n"));
    }

    @Test
    public void aPhoneWithItsAreaCodeGetsCodesUntilItAsksTooOften() throws Exception {
        MainActivity main = openMemberPage();
        // Item 1 is chosen in each drop-down through its click listener: the phone contact type,
        // and the area code that the outbox later shows as 86.
        View login = page(main, MemberLoginFragment.class);
        ((AutoCompleteTextView) login.findViewById(R.id.actv_contactType)).getOnItemClickListener().onItemClick(null, null, 1, 0);
        ((AutoCompleteTextView) login.findViewById(R.id.actv_phoneNoAreaCode)).getOnItemClickListener().onItemClick(null, null, 1, 0);
        ((EditText) login.findViewById(R.id.et_phoneNo)).setText("13800138000");
        // Asks CODES_PER_TEN_MINUTES times, waiting each time for the outbox to grow, so every
        // request stays within the server's limit.
        for (int i = 0; i < MemberApi.CODES_PER_TEN_MINUTES; i++) {
            int sent = server.member.outbox.size();
            login.findViewById(R.id.btn_verificationCode).performClick();
            waitUntil(() -> server.member.outbox.size() > sent);
        }
        // One request over the limit is refused: the screen shows the too-many message and the
        // outbox stays at the limit.
        login.findViewById(R.id.btn_verificationCode).performClick();
        waitForText(main, main.getString(R.string.verification_code_too_many_times));
        assertEquals(MemberApi.CODES_PER_TEN_MINUTES, server.member.outbox.size());
        // Messages are addressed as area code, a space, then the number.
        assertEquals("86 13800138000", server.member.outbox.get(0).getString("to"));
    }

    @Test
    public void theMemberHomeShowsTheNameOpensTheDetailsAndLogsOutAfterAsking() throws Exception {
        TestSupport.logIn(server, EMAIL);
        MainActivity main = openMemberPage();
        View home = page(main, MemberMainFragment.class);
        waitUntil(() -> textOf(home).startsWith("Member 1001\n"));
        ListView rows = home.findViewById(R.id.listView);
        // Row 0 opens the information screen; row 2 asks before logging out.
        rows.performItemClick(null, 0, 0);
        assertEquals(MemberUpdateInformationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        rows.performItemClick(null, 2, 0);
        answerDialog(main.getString(R.string.alert_confirm_logout), AlertDialog.BUTTON_POSITIVE);
        // The token is already cleared right after the confirmation, before the page switches back
        // to log-in.
        assertEquals("", sessionToken());
        waitUntil(() -> shows(main, MemberLoginFragment.class));
    }

    private MemberUpdateInformationDetailActivity editDetail(String infoType) {
        MemberUpdateInformationDetailActivity detail = launch(MemberUpdateInformationDetailActivity.class, new Intent().putExtra("infoType", infoType));
        waitUntil(() -> true);
        return detail;
    }

    private static void save(MemberUpdateInformationDetailActivity detail) {
        detail.findViewById(R.id.btn_save).performClick();
        // Each successful save ends with the same message dialog and the detail screen finishing.
        answerDialog(detail.getString(R.string.information_updated), AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theMemberChangesTheNameAndContactsWithFreshCodesAndKeepsOneContact() throws Exception {
        TestSupport.logIn(server, EMAIL);
        TestSupport.startApp();
        MemberUpdateInformationActivity info = launch(MemberUpdateInformationActivity.class, new Intent());
        // A new member has only the email, verified; name and phone are unset.
        waitForText(info, "1001\nDisplay name\nDisplay name not set\nPhone number\nNot set\nEmail\n" + EMAIL + "\nVerified\n");

        MemberUpdateInformationDetailActivity name = editDetail("NAME");
        ((EditText) name.findViewById(R.id.et_displayName)).setText("Chan Tai Man");
        save(name);

        MemberUpdateInformationDetailActivity email = editDetail("EMAIL");
        // Unlinking the only contact left is refused with an error after the confirmation.
        email.findViewById(R.id.btn_unlink).performClick();
        answerDialog(email.getString(R.string.are_you_sure_you_want_to_unlink_your_email), AlertDialog.BUTTON_POSITIVE);
        answerDialog(email.getString(R.string.unlink_email_phone_no_error), AlertDialog.BUTTON_POSITIVE);

        MemberUpdateInformationDetailActivity phone = editDetail("PHONE_NO");
        ((EditText) phone.findViewById(R.id.et_phoneNo)).setText("91234567");
        // One message is already in the outbox before this request, so a size of 2 means the phone
        // code was sent; it is read back by the address 852 plus the number.
        phone.findViewById(R.id.btn_verificationCode).performClick();
        waitUntil(() -> phone.findViewById(R.id.til_verificationCode).getVisibility() == View.VISIBLE && server.member.outbox.size() == 2);
        ((EditText) phone.findViewById(R.id.et_verificationCode)).setText(server.member.lastCode("852 91234567"));
        save(phone);

        // With a phone now linked, the same unlink goes through and reports the update.
        email = editDetail("EMAIL");
        email.findViewById(R.id.btn_unlink).performClick();
        answerDialog(email.getString(R.string.are_you_sure_you_want_to_unlink_your_email), AlertDialog.BUTTON_POSITIVE);
        answerDialog(email.getString(R.string.information_updated), AlertDialog.BUTTON_POSITIVE);

        info = launch(MemberUpdateInformationActivity.class, new Intent());
        // The phone shows with + and its area code, verified; the email is now unset.
        waitForText(info, "1001\nDisplay name\nChan Tai Man\nPhone number\n+852 91234567\nVerified\nEmail\nNot set\n");
    }

    @Test
    public void theOctopusCardNumberIsSetWithThePhotoShownAndUnlinked() throws Exception {
        TestSupport.logIn(server, EMAIL);
        TestSupport.startApp();
        MemberUpdateInformationDetailActivity card = editDetail("OCT_CARD_NO");
        // Upload opens the camera screen, which in turn starts the system image capture.
        card.findViewById(R.id.btn_uploadPhoto).performClick();
        Intent cameraScreen = nextStarted(card);
        MemberUpdateInformationDetailCameraActivity camera = launch(MemberUpdateInformationDetailCameraActivity.class, cameraScreen);
        Intent capture = nextStarted(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        // The photo comes back in the "data" extra, the form image capture uses for a thumbnail;
        // the camera screen finishes once it has it.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(camera.isFinishing());
        // The camera screen's result is handed to the detail screen by hand, since Robolectric
        // does not route results between separately launched activities.
        shadowOf(card).receiveResult(cameraScreen, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_octCardPhoto).getVisibility());

        ((EditText) card.findViewById(R.id.et_octCardNo)).setText("12345678");
        save(card);
        MemberUpdateInformationActivity info = launch(MemberUpdateInformationActivity.class, new Intent());
        // A newly set card number shows as not verified.
        waitForText(info, "Octopus card number\n12345678\nNot verified\n");

        // A number entered, as from the scan, stays when the screen comes back to the front.
        ActivityController<MemberUpdateInformationDetailActivity> editing = Robolectric.buildActivity(MemberUpdateInformationDetailActivity.class,
                new Intent().putExtra("infoType", "OCT_CARD_NO")).setup();
        // A kept controller lets this screen be paused and resumed; resuming must not overwrite
        // the typed number with the stored one.
        EditText number = editing.get().findViewById(R.id.et_octCardNo);
        // Waits until the stored number has been filled into the field before typing over it.
        waitUntil(() -> number.getText().toString().equals("12345678"));
        number.setText("87654321");
        editing.pause().resume();
        settle();
        assertEquals("87654321", number.getText().toString());

        card = editDetail("OCT_CARD_NO");
        card.findViewById(R.id.btn_unlink).performClick();
        answerDialog(card.getString(R.string.are_you_sure_you_want_to_unlink_your_oct_card_no), AlertDialog.BUTTON_POSITIVE);
        answerDialog(card.getString(R.string.information_updated), AlertDialog.BUTTON_POSITIVE);
        info = launch(MemberUpdateInformationActivity.class, new Intent());
        waitForText(info, "Octopus card number\nNot set\n");
    }

    @Test
    public void aRejectedSessionSendsTheMemberBackToLogIn() {
        // The stub does not accept this token, so the first member request made with it fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putString("SESSION_TOKEN", "expired").commit();
        MainActivity main = openMemberPage();
        MemberUpdateInformationActivity info = launch(MemberUpdateInformationActivity.class, new Intent());
        // The failed request sends back an intent carrying RE_LOGIN; delivering it to main through
        // onNewIntent clears the token and shows log-in.
        Intent back = nextStarted(info);
        assertTrue(back.hasExtra("RE_LOGIN"));
        main.onNewIntent(back);
        assertEquals("", sessionToken());
        waitUntil(() -> shows(main, MemberLoginFragment.class));
    }
}
