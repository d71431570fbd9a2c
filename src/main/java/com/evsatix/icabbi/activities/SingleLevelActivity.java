package com.evsatix.icabbi.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evsatix.icabbi.R;

/**
 * Hosts one fragment chosen by a SecondLevelContent value, as SecondLevelActivity does, for a
 * screen that replaces the one that opened it: being the one screen left, it has no way up.
 */
public class SingleLevelActivity extends AppCompatActivity {

    private Fragment fragment;

    /**
     * The type picks the fragment and the bundle becomes its arguments; both use
     * SecondLevelActivity's keys, so either activity can host the same screens.
     */
    public static void start(Context activity, SecondLevelContent type, Bundle bundle) {
        Intent intent = new Intent(activity, SingleLevelActivity.class);
        // setFlags replaces all flags; the screen opens with no transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(SecondLevelActivity.BUNDLE_FOR_FRAGMENT, bundle);
        intent.putExtra(SecondLevelActivity.SECOND_LEVEL_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares SecondLevelActivity's layout, so the fragment goes into sla_container.
        setContentView(R.layout.activity_second_level);

        // A recreated activity keeps the fragment that the fragment manager restored.
        fragment = savedInstanceState != null ? getFragmentManager().findFragmentById(R.id.sla_container)
                : SecondLevelContent.getFragment((SecondLevelContent) getIntent().getSerializableExtra(SecondLevelActivity.SECOND_LEVEL_TYPE));

        // The toolbar only carries the title; a SecondLevelScreen may hide it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (fragment instanceof SecondLevelScreen &&
                !((SecondLevelScreen) fragment).useToolbarVisible()) {
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
        }

        if (savedInstanceState == null) {
            // Arguments are set only on first creation, before the fragment is added; a restored
            // fragment keeps its saved arguments.
            fragment.setArguments(getIntent().getBundleExtra(SecondLevelActivity.BUNDLE_FOR_FRAGMENT));
            getFragmentManager().beginTransaction().add(R.id.sla_container, fragment).commit();
        }
    }

    /**
     * A SecondLevelScreen can consume Back by returning true; all other fragments let the activity
     * close.
     */
    @Override
    public void onBackPressed() {
        // Fragments that are not a SecondLevelScreen never reach the cast.
        if (!(fragment instanceof SecondLevelScreen) || !((SecondLevelScreen) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
