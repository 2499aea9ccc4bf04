/*
 * Shows the server's live-chat page in a WebView, in a language chosen from the application
 * locale, and lets the page upload files through the system picker. onShowFileChooser stores the
 * page's callback in uploadMessage and starts the picker with startActivityForResult.
 * onActivityResult hands the chosen files, or null, back through that callback and then clears it,
 * so at most one upload request is pending at a time.
 */
package hk.com.seldenex.app.Passenger;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class LiveChatFragment extends Fragment {

    /**
     * Request code that ties the picker result in onActivityResult back to the pending WebView
     * callback.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    private WebView webView;
    private ValueCallback<Uri[]> uploadMessage;
    private ProgressBar progressBar;

    public static LiveChatFragment newInstance() {
        return new LiveChatFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);

        webView = view.findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.setWebChromeClient(new WebChromeClient() {
            // Implement onShowFileChooser
            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams
            ) {
                // Cancel any previous callback
                if (uploadMessage != null) {
                    // Completes the older request with null, meaning no files, before the new
                    // callback replaces it.
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = filePathCallback;

                // Open system file picker
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no picker app available, the stored callback is cleared and false is
                    // returned, telling the WebView that this callback will not be invoked.
                    uploadMessage = null;
                    Snackbar.make(requireView(), "Cannot Open File Chooser", Snackbar.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        String lang_support = "en";
        // Get locale
        final MainApplication mainApplication = (MainApplication) requireActivity().getApplication();
        Locale locale = mainApplication.getLocale();
        // Chinese with country HK maps to tc, any other Chinese locale maps to sc, and every other
        // language stays en. For example, a zh-CN locale gives language=sc in the URL.
        if (locale.getLanguage().equals("zh")) {
            if (locale.getCountry().equals("HK")) {
                lang_support = "tc";
            } else {
                lang_support = "sc";
            }
        }
        String url = Config.SERVER_URL + "/api/passenger/livechat.php?language=" + lang_support;
        webView.loadUrl(url);


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseResult turns the picker's result code and intent into a Uri array, or null when the
        // picker is cancelled. The callback is then cleared so it is answered only once. Other
        // request codes go to the superclass.
        if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
            // Return file result to WebView
            uploadMessage.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            );
            uploadMessage = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
