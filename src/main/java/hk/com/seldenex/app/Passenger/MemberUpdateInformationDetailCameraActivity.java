package hk.com.seldenex.app.Passenger;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.ByteArrayOutputStream;

import hk.com.seldenex.app.Passenger.databinding.ActivityMemberUpdateInformationCameraBinding;

/**
 * Started for a result; the caller reads OCT_CARD_NO and OCT_CARD_IMAGE.
 */
public class MemberUpdateInformationDetailCameraActivity extends BaseActivity {
    /**
     * The photo is taken by the system camera. Its image goes back as JPEG bytes; no code here
     * reads the card number from it, so OCT_CARD_NO is left out and the user types the number.
     */
    private final ActivityResultLauncher<Void> takePicture = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), bitmap -> {
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, image);
            setResult(RESULT_OK, getIntent().putExtra("OCT_CARD_IMAGE", image.toByteArray()));
        }
        finish();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMemberUpdateInformationCameraBinding binding = ActivityMemberUpdateInformationCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar.getRoot());
        binding.tvStatus.setText(R.string.octopus_card_photo_hints);
        if (savedInstanceState == null) takePicture.launch(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
