/*
 * Maps each pager position to a fresh page fragment for RouteInformationActivity. ViewPager2 calls
 * createFragment whenever it needs a page, so each call builds a new instance. The pages take no
 * arguments: the two page fragments shown here read "routeId" from the host activity's intent
 * instead.
 */
package hk.com.seldenex.app.Passenger;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The five pages of RouteInformationActivity, in the order of its bottom-navigation items: stop
 * list, time table, fare table, route map and news.
 */
public class RouteInformationViewPagerAdapter extends FragmentStateAdapter {

    public RouteInformationViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 4, and any position beyond the switch, falls through to the news page.
        switch (position) {
            case 0:
                return RouteInformationStopListFragment.newInstance();
            case 1:
                return RouteInformationTimeTableFragment.newInstance();
            case 2:
                return RouteInformationFareTableFragment.newInstance();
            case 3:
                return RouteInformationDetailFragment.newInstance();
            default:
                return RouteInformationNewsFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        // Must equal the number of pages the switch maps; raising it without a new case adds extra
        // news pages.
        return 5;
    }
}
