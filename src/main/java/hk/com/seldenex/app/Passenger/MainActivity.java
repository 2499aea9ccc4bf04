/*
 * Hosts the five main pages in a pager that only the bottom navigation moves, and keeps the two in
 * step both ways. The member page's fragment is picked from the stored session token each time it
 * is created, and a login or logout changes that page's item id so the pager replaces the old
 * fragment. Intents from other screens or from notifications choose a page and may start a further
 * screen. Login and logout write the session synchronously before refreshing the member page, and
 * register or unregister the device's push token for that session.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;

import hk.com.seldenex.app.Passenger.databinding.ActivityMainBinding;

/**
 * The main screen: one page for each item of the bottom navigation. The member page is the login
 * page until a member logs in, and the member home after.
 */
public class MainActivity extends BaseActivity {
    /**
     * Page order: a page's position is its index here, so the member page is last, at position 4.
     */
    private final List<Integer> items = Arrays.asList(R.id.item_home, R.id.item_on_demand, R.id.item_news, R.id.item_live_chat, R.id.item_member);
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                int itemId = items.get(position);
                if (itemId == R.id.item_home) return RouteBusFragment.newInstance();
                if (itemId == R.id.item_on_demand) return OnDemandServiceFragment.newInstance();
                if (itemId == R.id.item_news) return NewsFragment.newInstance();
                if (itemId == R.id.item_live_chat) return LiveChatFragment.newInstance();
                // Any item not matched above, which here is only the member item, falls through to
                // the session check.
                return isLoggedIn() ? MemberMainFragment.newInstance() : MemberLoginFragment.newInstance();
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            /** The member page has another id once logged in, so the pager swaps its fragment. */
            @Override
            public long getItemId(int position) {
                // Example: logged out, the member page at position 4 has id 4; after login it has
                // id 5, the list size, which no position uses, so the pager sees a new item and
                // builds a fresh fragment.
                return items.get(position) == R.id.item_member && isLoggedIn() ? items.size() : position;
            }

            @Override
            public boolean containsItem(long itemId) {
                // Only the ids the pages have now count, so once the member page's id changes, the
                // old fragment's id is no longer contained and the pager drops it and its saved
                // state.
                for (int i = 0; i < items.size(); i++) {
                    if (getItemId(i) == itemId) return true;
                }
                return false;
            }
        });
        // A limit of 4 keeps all five pages created, so their fragments stay alive while another
        // page shows.
        binding.viewPager.setOffscreenPageLimit(items.size() - 1);
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            // Passing false jumps straight to the page without the scroll animation.
            binding.viewPager.setCurrentItem(items.indexOf(item.getItemId()), false);
            return true;
        });
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.bottomNavigation.setSelectedItemId(items.get(position));
            }
        });
        // Swiping is off, so pages change only through the navigation or showPage.
        binding.viewPager.setUserInputEnabled(false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, and handleIntent then
        // runs for it as onCreate does for the first.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens what another screen asks for: the booking history after an on-demand login, the
     * member page after a logout or a rejected session, or the news item or booking a
     * notification names.
     */
    private void handleIntent(Intent intent) {
        // Only the first extra that matches is acted on, in this order; the member page is
        // refreshed first so it shows the page that fits the session now stored.
        if (intent.hasExtra("GO_TO_ODS_BOOKING_HISTORY")) {
            showMemberPage();
            showPage(R.id.item_on_demand);
            startActivity(new Intent(this, OnDemandServiceBookingHistoryActivity.class));
        } else if (intent.hasExtra("LOGOUT") || intent.hasExtra("RE_LOGIN")) {
            logout();
            showPage(R.id.item_member);
        } else if (intent.hasExtra("newsId")) {
            showPage(R.id.item_news);
            // An id extra that is missing or not an int reads as -1.
            startActivity(new Intent(this, NewsDetailActivity.class).putExtra("newsId", intent.getIntExtra("newsId", -1)));
        } else if (intent.hasExtra("bookingId")) {
            showPage(R.id.item_on_demand);
            startActivity(new Intent(this, OnDemandServiceBookingDetailActivity.class).putExtra("bookingId", intent.getIntExtra("bookingId", -1)));
        }
    }

    private void showPage(int itemId) {
        binding.viewPager.setCurrentItem(items.indexOf(itemId), false);
    }

    private boolean isLoggedIn() {
        // An absent token reads as empty, so both cases mean logged out.
        return !getSharedPreferences("APP", Context.MODE_PRIVATE).getString("SESSION_TOKEN", "").isEmpty();
    }

    /** Shows the member page that fits the session: the login page or the member home. */
    private void showMemberPage() {
        binding.viewPager.getAdapter().notifyItemChanged(items.indexOf(R.id.item_member));
    }

    public void showMessageDialog(String title, String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {})
                .create().show();
    }

    public void onLoginSuccess(String sessionToken) {
        // commit writes at once, so the isLoggedIn checks made during showMemberPage's refresh
        // already see the new token.
        getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putString("SESSION_TOKEN", sessionToken).commit();
        registerMemberPushNotification(true, sessionToken);
        showMemberPage();
    }

    public void logout() {
        // The token is read before it is removed below, since afterwards it would read as empty.
        registerMemberPushNotification(false, getSharedPreferences("APP", Context.MODE_PRIVATE).getString("SESSION_TOKEN", ""));
        SharedPreferences.Editor editor = getSharedPreferences("APP", Context.MODE_PRIVATE).edit();
        editor.remove("SESSION_TOKEN");
        editor.remove("DISPLAY_NAME");
        editor.commit();
        showMemberPage();
    }

    /** Registers this device's push token for the member of the session, or unregisters it. */
    private void registerMemberPushNotification(boolean isRegister, String sessionToken) {
        // The push token arrives asynchronously, and if fetching it fails nothing is enqueued; the
        // session token is held as a parameter, so removing it from prefs afterwards does not
        // change what the worker gets.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                MemberPushNotificationRegistrationWorker.enqueueWork(this, task.getResult(), isRegister, sessionToken);
            }
        });
    }

    /**
     * The pages ask for permissions through this activity, so the results are handed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment the manager holds gets the result, including pages that did not make the
        // request.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
