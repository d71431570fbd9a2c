/*
 * Drives a screen made of a toolbar, a navigation drawer and one content container, whose fragment
 * changeFragment replaces without using a back stack. Drawer selections arrive at
 * onNavigationDrawerItemSelected, which records the chosen id in currentNavigationId and swaps the
 * fragment. onBackPressed uses that id to return to the new-booking screen before it allows exit.
 * Hosted fragments change the toolbar through the ToolbarActivity methods, and each fragment
 * change hides the action text and progress and clears the subtitle. onCreate also requests
 * location permissions when either one is missing.
 */
package com.evsatix.icabbi.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.fragments.NewBookingFragment;
import com.evsatix.icabbi.fragments.ProfileFragment;
import com.evsatix.icabbi.fragments.RidesFragment;
import com.evsatix.icabbi.fragments.TempFragment;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.navigationdrawer.NavigationDrawerCallback;
import com.evsatix.icabbi.navigationdrawer.NavigationDrawerFragment;
import com.evsatix.icabbi.services.LogoutService;
import com.evsatix.icabbi.util.LogUtil;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity implements ToolbarActivity, NavigationDrawerCallback {

    /**
     * Window in which a second back press on the new-booking screen exits the app; it is also
     * passed as the toast duration.
     */
    private static final int EXIT_DELAY_IN_MILLIS = 2000;

    private Toolbar toolbar;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Id of the drawer item whose screen is showing, so that selecting the same item again is
     * ignored.
     */
    private int currentNavigationId = 0;
    /**
     * Time in epoch milliseconds of the last back press that showed the exit toast; 0 before the
     * first such press.
     */
    private long backPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitleFont();

        toolbar.setNavigationIcon(R.drawable.ic_navigation_menu);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.am_navigation_drawer);
        navigationDrawerFragment.setup(R.id.am_navigation_drawer,
                (DrawerLayout) findViewById(R.id.am_drawer_layout), toolbar);

        currentNavigationId = R.id.fnd_new_booking;

        // Extras under new_booking_data become the first fragment's arguments; without them the
        // bundle is null.
        changeFragment(NewBookingFragment.class, getIntent().getBundleExtra("new_booking_data"));

        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Both permissions are requested together if either one is missing, using the request code
        // from Constants.Actions.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, Constants.Actions.REQUEST_LOCATION_PERMISSIONS);
        }
    }

    /**
     * Reaches the toolbar's private title view by reflection and sets the bold MAVEN_PRO font from
     * assets. If the field is absent or null, the failure is only logged and the default font
     * stays.
     */
    private void setToolbarTitleFont() {
        try {
            Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            TextView toolbarTextView = (TextView) field.get(toolbar);
            toolbarTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + CustomFontTextView.Font.MAVEN_PRO.getFontName(Typeface.BOLD)));
        } catch (NoSuchFieldException e) {
            LogUtil.i(getClass(), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            LogUtil.i(getClass(), e.getLocalizedMessage());
        } catch (NullPointerException e) {
            LogUtil.i(getClass(), e.getLocalizedMessage());
        }
    }

    /**
     * Asks for confirmation first. On yes, it starts LogoutService, opens InitialActivity and
     * finishes this activity; startService returns without waiting for the service.
     */
    public void performLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name)
                .setMessage(R.string.logout_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent logoutIntent = new Intent(MainActivity.this, LogoutService.class);
                        startService(logoutIntent);
                        startActivity(new Intent(MainActivity.this, InitialActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public void changeFragment(Class<? extends Fragment> fragmentClass) {
        changeFragment(fragmentClass, null);
    }

    /**
     * Each call creates a new instance and replaces the container content without adding to the
     * back stack, so back never returns to the previous fragment. A null bundle leaves the
     * fragment with null arguments. If instantiation fails, for example when a class has no public
     * no-argument constructor, the error is logged and the current screen stays.
     */
    public void changeFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        try {
            // Resets the toolbar extras set by the previous fragment, so the new one starts from a
            // plain toolbar.
            toolbar.setSubtitle("");
            toolbar.findViewById(R.id.toolbar_text_action).setVisibility(View.GONE);
            showHideProgress(false);
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);
            transaction.replace(R.id.am_container, fragment);
            transaction.commit();
        } catch (Exception e) {
            LogUtil.e(getClass(), e.getMessage(), e);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int id) {
        // Selecting the item already shown does nothing. Log out does not change
        // currentNavigationId, so cancelling the dialog leaves the previous screen selected.
        if (currentNavigationId != id) switch (id) {
            case R.id.fnd_profile:
                currentNavigationId = id;
                changeFragment(ProfileFragment.class);
                break;
            case R.id.fnd_new_booking:
                currentNavigationId = id;
                changeFragment(NewBookingFragment.class);
                break;
            case R.id.fnd_my_rides:
                currentNavigationId = id;
                openUpcoming();
                break;
            case R.id.fnd_history:
                currentNavigationId = id;
                openHistory();
                break;
            case R.id.fnd_support:
                currentNavigationId = id;
                changeFragment(TempFragment.class);
                break;
            case R.id.fnd_log_out:
                performLogout();
                break;
        }
    }

    /**
     * RidesFragment serves both lists; its title and booking_status arguments choose which one,
     * UPCOMING here and COMPLETED in openHistory.
     */
    private void openUpcoming() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.frides_upcoming_title));
        bundle.putSerializable("booking_status", BookingStatus.UPCOMING);
        changeFragment(RidesFragment.class, bundle);
    }

    private void openHistory() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.nd_history));
        bundle.putSerializable("booking_status", BookingStatus.COMPLETED);
        changeFragment(RidesFragment.class, bundle);
    }

    /**
     * Back works in order: close an open drawer, else return to new booking from any other screen,
     * else require a second press. For example, a press at t=10000 shows the toast and sets
     * backPressed. Another press at t=11500 falls within 2000 ms and exits, while one at t=12500
     * shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else if (currentNavigationId != R.id.fnd_new_booking) {
            currentNavigationId = R.id.fnd_new_booking;
            changeFragment(NewBookingFragment.class);
        } else {
            if (backPressed + EXIT_DELAY_IN_MILLIS < System.currentTimeMillis()) {
                backPressed = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), R.string.exit_app_text, EXIT_DELAY_IN_MILLIS).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setToolbarTitle(int titleRes) {
        toolbar.setTitle(titleRes);
        getSupportActionBar().setTitle(titleRes);
    }

    /**
     * Sets the text, listener and visibility of one toolbar view; MainActivity.changeFragment
     * hides it again on the next fragment change.
     */
    @Override
    public void setToolbarAction(String action, View.OnClickListener actionToPerform) {
        ((TextView) toolbar.findViewById(R.id.toolbar_text_action)).setText(action);
        toolbar.findViewById(R.id.toolbar_text_action).setOnClickListener(actionToPerform);
        toolbar.findViewById(R.id.toolbar_text_action).setVisibility(View.VISIBLE);
    }

    @Override
    public void showHideProgress(boolean show) {
        toolbar.findViewById(R.id.toolbar_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHideAction(boolean show) {
        toolbar.findViewById(R.id.toolbar_text_action).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
