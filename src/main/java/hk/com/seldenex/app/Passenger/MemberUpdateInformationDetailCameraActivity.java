package hk.com.seldenex.app.Passenger;

/**
 * Started for a result; the caller reads OCT_CARD_NO and OCT_CARD_IMAGE.
 */
public class MemberUpdateInformationDetailCameraActivity extends BaseActivity {
}
