/*
 * Hosts a three-page ViewPager (all PDFs, home, output files) and keeps it in step with a side
 * drawer, a bottom navigation bar and a title text. Drawer and bottom-bar taps only set the
 * pager's current item. The page-change listener then checks the matching bottom menu item and
 * sets the title, so page indices 0 to 2 must match the order in which onCreate adds fragments.
 * Back closes an open drawer first. On the home page it opens an exit sheet that loads a native
 * ad, and on other pages it returns to home.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.browser.CloseClickListener;
import app.browser.DismissClickListener;
import app.browser.FacebookAdListener;
import app.browser.HomeFragment;
import app.browser.InterstitialAdManager;
import app.browser.OutputDirectoryFragment;
import app.browser.PermissionActivity;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivy_pdf extends PermissionActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, FileBrowserFragmentForAllPDF_pdf.FileSelectionListener {

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;

    public BottomNavigationView bottomNavigation;
    public TextView tabNameText;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Drawer ids map onto pager indices 0, 1 and 2, which are the All PDF, Home and Output
        // Files pages added in onCreate; the recent item starts a separate activity instead.
        int id = menuItem.getItemId();
        if (id == R.id.nav_recent_pdf) {
            startActivity(new Intent(HomeActivy_pdf.this, RecentOpenAcity_pdf.class));
        } else if (id == R.id.nav_app_pdf_file) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.nav_home) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.nav_output) {
            viewPager.setCurrentItem(2);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true tells the NavigationView the item was handled, so it shows as selected.
        return true;
    }

    /**
     * Static, so one layout reference is shared by every instance and is replaced each time the
     * exit sheet is built.
     */
    public static NativeAdLayout nativeAdLayout;
    public BottomSheetDialog exitDialog;

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The file-list fragment is wired here rather than where it is created. A
        // FragmentPagerAdapter can reuse a fragment the FragmentManager restored, and that
        // instance still passes through this hook.
        if (fragment instanceof FileBrowserFragmentForAllPDF_pdf) {
            ((FileBrowserFragmentForAllPDF_pdf) fragment).setFileSelectionListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer always takes the back press before any page logic
        // runs.
        int pager = viewPager.getCurrentItem();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (pager == 1) {
            // A new sheet is built on every back press from Home and kept in a field so it can be
            // reached outside this method.
            exitDialog = new BottomSheetDialog(HomeActivy_pdf.this, R.style.AlertDialogTheme);
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dialogView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
            exitDialog.setContentView(dialogView);
            // The sheet is shown before the ad loads, so the ad arrives later through its listener
            // and the buttons work without it.
            exitDialog.show();

            final FrameLayout adContainer = dialogView.findViewById(R.id.fl_adplaceholder);
            nativeAdLayout = dialogView.findViewById(R.id.nativeAd);

            Button dismissButton = dialogView.findViewById(R.id.buttonCancel);
            Button exitButton = dialogView.findViewById(R.id.buttonOkay);

            exitButton.setOnClickListener(new CloseClickListener(this));

            // Each exit sheet creates a new NativeAd and stores it in the shared static on
            // InterstitialAdManager, replacing the previous one.
            InterstitialAdManager.nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));

            NativeAdListener nativeAdListener = new FacebookAdListener(this);
            InterstitialAdManager.nativeAd.setAdListener(nativeAdListener);

            // loadAd returns at once, and the load result is reported to the listener set just
            // above.
            InterstitialAdManager.nativeAd.loadAd();

            dismissButton.setOnClickListener(new DismissClickListener(this));

        } else {
            // From page 0 or 2, back goes to Home rather than closing, so leaving the app always
            // passes through the exit sheet.
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Bottom ids map to pages action_favourite → 2, action_schedules → 1 and ic_ho → 0. Returning
     * true checks the tapped item, and false for any other id leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            getSupportFragmentManager().beginTransaction();

            switch (menuItem.getItemId()) {
                case R.id.action_favourite:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.action_schedules:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.ic_ho:
                    viewPager.setCurrentItem(0);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide toolbar, drawer_layout, nav_view, viewpager, bottom_control and
        // tab_name, because each is looked up below without a null check.
        setContentView(R.layout.draver);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        final androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState runs after the listener is added so the toolbar icon matches the drawer's
        // current open or closed state.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        viewPager = findViewById(R.id.viewpager);
        // The adapter's lists are filled in page order, so the add order below defines indices 0
        // All PDF, 1 Home and 2 Output Files.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());

        FileBrowserFragmentForAllPDF_pdf allPdfFragment = new FileBrowserFragmentForAllPDF_pdf();
        tabAdapter.fragments.add(allPdfFragment);
        tabAdapter.titles.add("All PDF");

        HomeFragment homeFragment = new HomeFragment();
        tabAdapter.fragments.add(homeFragment);
        tabAdapter.titles.add("Home");

        OutputDirectoryFragment outputDirFragment = new OutputDirectoryFragment();
        tabAdapter.fragments.add(outputDirFragment);
        tabAdapter.titles.add("Output Files");

        viewPager.setAdapter(tabAdapter);
        bottomNavigation = findViewById(R.id.bottom_control);
        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavListener);

        tabNameText = findViewById(R.id.tab_name);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // This assumes the bottom menu holds items in page order; page 2, for example,
                // checks the third menu item.
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                if (position == 0) {
                    tabNameText.setText("All PDF");
                } else if (position == 1) {
                    tabNameText.setText("Home");
                } else if (position == 2) {
                    tabNameText.setText("Output Files");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Home is set after the listener is attached, so the change from page 0 fires
        // onPageSelected and sets the title and the checked bottom item.
        viewPager.setCurrentItem(1);
        // The interstitial is requested at startup so it can be ready before it is needed.
        InterstitialAdManager.loadInterstitial(this);

    }
    /**
     * FragmentPagerAdapter keeps created pages in the FragmentManager, so getItem is only called
     * for a position that has no fragment there yet.
     */
    public class FragmentTabAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }
    }
}
