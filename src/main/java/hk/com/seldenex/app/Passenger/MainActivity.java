package hk.com.seldenex.app.Passenger;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Arrays;
import java.util.List;

import hk.com.seldenex.app.Passenger.databinding.ActivityMainBinding;

/**
 * The main screen: one page for each item of the bottom navigation.
 */
public class MainActivity extends BaseActivity {
    /**
     * The order must match the adapter's page order, because list position is used as the page
     * index in both directions.
     */
    private final List<Integer> items = Arrays.asList(R.id.item_home, R.id.item_on_demand, R.id.item_news, R.id.item_live_chat);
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
                return LiveChatFragment.newInstance();
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        binding.viewPager.setOffscreenPageLimit(items.size() - 1);
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            binding.viewPager.setCurrentItem(items.indexOf(item.getItemId()), false);
            return true;
        });
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.bottomNavigation.setSelectedItemId(items.get(position));
            }
        });
        // Swiping is off, so pages change only through the bottom navigation.
        binding.viewPager.setUserInputEnabled(false);
    }

    /**
     * The pages ask for permissions through this activity, so the results are handed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
