/*
 * Hosts a three-tab pager of all teachers, favourite teachers and reservations inside the home
 * screen. Each time the view is created, the three child fragments are built anew and registered
 * with a ViewPagerAdapter in that order, and the tab strip is bound to the pager. A page-change
 * listener tells the newly shown page to resume and the page it left to pause, through the
 * FragmentLifecycle interface, which every page must implement. It also shows a message when any
 * requested permission comes back denied.
 */
package com.fenravo.fenravo.view.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenravo.common.FragmentLifecycle;
import com.fenravo.common.ViewPagerAdapter;
import com.fenravo.common.utils.KeyBoard;
import com.fenravo.common.utils.TabletTransformer;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.teachers.AllTeachersFragment;
import com.fenravo.fenravo.view.teachers.FavoriteTeachersFragment;
import com.fenravo.fenravo.view.teachers.ReservationFragment;

public class TeachersFragment extends Fragment {

    View fragmentView;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Toolbar toolbar;
    private ViewPagerAdapter adapter;
    private ReservationFragment reservationFragment;
    private AllTeachersFragment allTeachersFragment;
    private FavoriteTeachersFragment favoriteTeachersFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_teachers, container, false);
        viewPager = fragmentView.findViewById(R.id.viewpager);
        tabLayout = fragmentView.findViewById(R.id.tabs);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reservationFragment = new ReservationFragment();
        allTeachersFragment = new AllTeachersFragment();
        // The false argument is passed as it stands to the favourites page; its meaning lives in
        // that class.
        favoriteTeachersFragment = new FavoriteTeachersFragment(false);

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        User user = AccountPreference.getUser();
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setPageTransformer(true, new TabletTransformer());

        // The female label is used only when a user is stored, is not male and the app language is
        // "ar"; a null user always gets the default label.
        if (user!=null && !user.isMale() && Perference.getLang(requireContext()).equals("ar") ){
            adapter.addFragment(allTeachersFragment,getString(R.string.all_teachers_female));
        } else {
            adapter.addFragment(allTeachersFragment, getString(R.string.all_teachers));
        }

        if (user!=null && !user.isMale() && Perference.getLang(requireContext()).equals("ar") ){
            adapter.addFragment(favoriteTeachersFragment,getString(R.string.favorite_teachers_female));
        } else {
            adapter.addFragment(favoriteTeachersFragment, getString(R.string.favorite_teachers));
        }
        // Adding order fixes tab positions 0, 1 and 2, which the page listener uses to find the
        // pages.
        adapter.addFragment(reservationFragment, getString(R.string.reservations));


        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Starts at 0 because the pager opens on the first tab.
        private int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            // Re-selecting the same page neither resumes nor pauses anything.
            if (currentPosition == position) {
                return;
            }
            // Example: going from tab 0 to tab 2 hides the keyboard, resumes page 2, pauses page
            // 0, then records 2.
            KeyBoard.hideKeyboard(requireActivity());
            ((FragmentLifecycle) adapter.getItem(position)).onResumeFragment();
            ((FragmentLifecycle) adapter.getItem(currentPosition)).onPauseFragment();
            currentPosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array, as happens when the request is cancelled, leaves this false and
        // shows the message.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;
            for (int permissionResult : grantResults) {
                // One denial makes the result false. For example, [GRANTED, DENIED] gives false
                // and shows the toast.
                allGranted = allGranted && (permissionResult == PackageManager.PERMISSION_GRANTED);
            }
        }

        if (allGranted == false) {
            Toast.makeText(requireContext(), getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();

        }

    }


}
