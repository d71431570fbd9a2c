/*
 * Shows a single fragment, chosen by a SecondLevelContent value, under an optional toolbar. start
 * and startForResult put the content type and a bundle for the fragment into the intent. onCreate
 * builds the fragment from the type, gives it that bundle as arguments and adds it on first
 * creation. A fragment that implements SecondLevelScreen can hide the toolbar and can consume back
 * presses. Other fragments get the toolbar with an up arrow that finishes the activity.
 */
package com.evsatix.icabbi.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.util.LogUtil;

import java.lang.reflect.Field;

public class SecondLevelActivity extends AppCompatActivity implements ToolbarActivity {

    /**
     * Intent extra keys shared by the two start methods and onCreate.
     */
    static final String SECOND_LEVEL_TYPE = "second_level_type";
    static final String BUNDLE_FOR_FRAGMENT = "bundle_for_fragment";

    private Toolbar toolbar;
    /**
     * The fragment shown in sla_container, which onBackPressed consults.
     */
    private Fragment fragment;

    /**
     * Starts the activity without a transition animation. A null bundle is stored as is, and the
     * fragment then gets null arguments.
     */
    public static void start(Context activity, SecondLevelContent type, Bundle bundle) {
        Intent intent = new Intent(activity, SecondLevelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(BUNDLE_FOR_FRAGMENT, bundle);
        intent.putExtra(SECOND_LEVEL_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Launches from the fragment, so the result comes back to that fragment's onActivityResult
     * with requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode, SecondLevelContent type, Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), SecondLevelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(BUNDLE_FOR_FRAGMENT, bundle);
        intent.putExtra(SECOND_LEVEL_TYPE, type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level);

        // If the type extra is missing, getFragment gets null and the switch throws, so every
        // caller must set it, as start and startForResult do. A recreated activity keeps the
        // fragment that the fragment manager restored.
        fragment = savedInstanceState != null ? getFragmentManager().findFragmentById(R.id.sla_container)
                : SecondLevelContent.getFragment((SecondLevelContent) getIntent().getSerializableExtra(SECOND_LEVEL_TYPE));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only a SecondLevelScreen that returns false from useToolbarVisible hides the toolbar. In
        // that case the support action bar, up arrow and custom title font are not set up.
        if (fragment instanceof SecondLevelScreen &&
                !((SecondLevelScreen) fragment).useToolbarVisible()) {
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setToolbarTitleFont();
        }

        // Arguments are set only before the first add, because a restored fragment already carries
        // the arguments it was given.
        if (savedInstanceState == null) {
            fragment.setArguments(getIntent().getBundleExtra(BUNDLE_FOR_FRAGMENT));
            getFragmentManager().beginTransaction().add(R.id.sla_container, fragment).commit();
        }
    }

    /**
     * Sets the bold MAVEN_PRO title font through the toolbar's private title field. If the field
     * is absent or null, the failure is only logged.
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
     * The up arrow finishes the activity directly, so the fragment's back handling in
     * onBackPressed is skipped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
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

    /**
     * A SecondLevelScreen that returns true has handled the press and the activity stays. A false
     * result, or any other fragment type, lets the default handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (!(fragment instanceof SecondLevelScreen) || !((SecondLevelScreen) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
