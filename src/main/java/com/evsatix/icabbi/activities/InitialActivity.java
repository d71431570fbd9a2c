/*
 * Hosts a sequence of full-screen fragments in one container. onCreate adds the first fragment and
 * starts a background geocode, and changeFragment swaps in further screens on a named back stack
 * that back presses unwind. The geocode looks up the country at Constants.CENTER_LOCATION. When it
 * finishes, it stores the code for getCountryCode and passes it to a SignUpFragment if that is the
 * fragment changeFragment last created. currentFragment is set only by changeFragment, and
 * goStepBack does not clear it.
 */
package com.evsatix.icabbi.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.fragments.initial.SignUpFragment;
import com.evsatix.icabbi.fragments.initial.WelcomeFragment;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class InitialActivity extends AppCompatActivity {

    /**
     * Null until GetCountryCode finishes with a non-empty code, and stays null if the lookup fails
     * or finds no address.
     */
    private String countryCode;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        // A recreated activity shows the fragments that the fragment manager restored.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.ia_container, new WelcomeFragment())
                    .commit();
        }
        new GetCountryCode().execute(this);
    }

    /**
     * Each class name serves as both the back-stack name and the tag, so opening a class already
     * on the stack first pops it and everything above it. For example, with stack A, B, C, a call
     * for B leaves A and then pushes a new B. With no bundle, the fragment gets the activity's
     * intent extras.
     */
    public void changeFragment(Class<?> fragmentClass, Bundle bundle) {
        try {
            Util.closeSoftKeyboard(this);
            currentFragment = (Fragment) fragmentClass.newInstance();
            if (getFragmentManager().findFragmentByTag(currentFragment.getClass().getName()) != null) {
                getFragmentManager().popBackStack(currentFragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (bundle != null) {
                currentFragment.setArguments(bundle);
            } else {
                currentFragment.setArguments(getIntent().getExtras());
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out,
                    R.animator.fragment_fade_in, R.animator.fragment_fade_out);
            transaction.replace(R.id.ia_container, currentFragment, currentFragment.getClass().getName());
            transaction.addToBackStack(currentFragment.getClass().getName());
            transaction.commit();
        } catch (Exception e) {
            LogUtil.e(getClass(), e.getMessage());
        }
    }

    public void goStepBack() {
        Util.closeSoftKeyboard(this);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Fragments added through changeFragment are unwound one at a time. The first fragment
        // from onCreate is not on the back stack, so only when it alone remains does the default
        // handling finish the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            goStepBack();
        } else {
            super.onBackPressed();
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    private class GetCountryCode extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            try {
                Geocoder geoCoder = new Geocoder(params[0], Locale.US);
                // Asks for at most one address at the center point. The Geocoder call blocks, so
                // it has to run here in doInBackground rather than on the main thread.
                List<Address> addresses = geoCoder.getFromLocation(Constants.CENTER_LOCATION.latitude, Constants.CENTER_LOCATION.longitude, 1);
                if (!Util.isListEmptyOrNull(addresses)) {
                    return addresses.get(0).getCountryCode();
                }
            } catch (IOException e) {
                LogUtil.e(GetCountryCode.class, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String countryCode) {
            super.onPostExecute(countryCode);
            if (!TextUtils.isEmpty(countryCode)) {
                InitialActivity.this.countryCode = countryCode;
                if (InitialActivity.this.currentFragment instanceof SignUpFragment) {
                    SignUpFragment signUpFragment = (SignUpFragment) currentFragment;
                    signUpFragment.setSelectedCode(countryCode);
                }
            }
        }
    }
}
