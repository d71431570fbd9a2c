/*
 * Lets the user search for a home or work address, then save, change or delete it. The arguments
 * give the address type and the current address: a null address means a pick is inserted,
 * otherwise the pick updates that entry and a delete option is shown. Each text change schedules a
 * delayed check that searches only if the text has not changed meanwhile; results fill the list,
 * and item clicks return through onAction. One assistant serves both the search task and the
 * save/delete task, telling them apart by comparing the finished task with assTask and ifaTask.
 * Pending searches, both tasks and the Places client are stopped in onStop, and the client is
 * connected again in onStart.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.adapters.locationsadapter.LocationAdapterHelper;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsAdapterItem;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsGoogleAdapter;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.ProcessorAsyncTask;
import com.evsatix.icabbi.tasks.address.AddressSearchStringTask;
import com.evsatix.icabbi.tasks.address.DeleteFavoriteAddressTask;
import com.evsatix.icabbi.tasks.address.InsertFavoriteAddressTask;
import com.evsatix.icabbi.tasks.address.UpdateFavoriteAddressTask;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;

public class ProfileHomeWorkFragment extends Fragment implements SecondLevelScreen,
        ActionCallback {
    /**
     * Example: typing "a" at 0 ms schedules a check at 250 ms; typing "b" at 100 ms replaces
     * searchTerm, so the 250 ms check skips and only the 350 ms check searches "ab".
     */
    private static final int SEARCH_DELAY_MILLIS = 250;
    private EditText etSearch;
    private View clearView;
    private TextView tvDelete;
    private View vDeleteContainer;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Runs the pending SearchDelay checks; onStop clears every callback it holds.
     */
    private Handler handler = new Handler();
    private AddressSearchStringTask assTask;
    /**
     * Holds whichever insert, update or delete task was started last, so starting another stops
     * the previous one.
     */
    private ProcessorAsyncTask ifaTask;
    /**
     * Latest field text; SearchDelay compares against it and onStart searches it again.
     */
    private String searchTerm;
    /**
     * Shared by assTask and ifaTask; onPostExecute branches on which one finished.
     */
    private CustomAsyncTaskAssistant assistant = new AddressAssistant();
    private LocationsGoogleAdapter adapter;
    private FavoriteAddressType addressType;
    private boolean isHome;
    private FavoriteAddress address;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getArguments() is null when no arguments were given; the exception is logged and
        // addressType stays null, which the check below then rejects.
        try {
            addressType = (FavoriteAddressType) getArguments().getSerializable("address_type");
            address = (FavoriteAddress) getArguments().getSerializable("address");
        } catch (NullPointerException npe) {
            LogUtil.e(getClass(), npe.getMessage(), npe);
        }

        // Only HOME and WORK are accepted; anything else closes the host activity with a general
        // error toast.
        if (addressType == null || (addressType != FavoriteAddressType.HOME
                && addressType != FavoriteAddressType.WORK)) {
            Toast.makeText(activity, R.string.error_general, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // Picks the home or work variant of every title, hint, icon and label below.
        isHome = (addressType == FavoriteAddressType.HOME);

        // Built here with both Places APIs and connected later, in onStart.
        mGoogleApiClient = new GoogleApiClient
                .Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        // Connected in onStart and disconnected in onStop.
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_home_work, container, false);

        etSearch = (EditText) v.findViewById(R.id.fphw_search_field);
        clearView = v.findViewById(R.id.fphw_search_clear);

        // The watcher is added before setupLayout writes the existing address into the field, so
        // that setText fires onTextChanged and schedules a search for it.
        setupSearchField();

        tvDelete = (TextView) v.findViewById(R.id.fphw_delete);
        vDeleteContainer = v.findViewById(R.id.fphw_delete_container);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.fphw_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This fragment is the ActionCallback, so item clicks arrive in onAction.
        adapter = new LocationsGoogleAdapter(null, this);
        recyclerView.setAdapter(adapter);

        // Shows whatever LocationAdapterHelper builds when there are no search results yet.
        setResults(null);

        setupLayout(v);

        return v;
    }

    private void setupLayout(View v) {
        // Title, hint, prefilled text and icon are set only when hosted by a ToolbarActivity.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarTitle(isHome ? R.string.add_home : R.string.add_work);
            etSearch.setHint(isHome ? R.string.enter_home_address : R.string.enter_work_address);
            if (address != null) {
                etSearch.setText(address.toString());
                // Puts the cursor after the prefilled address so typing continues it.
                etSearch.setSelection(address.toString().length());
                clearView.setVisibility(View.VISIBLE);
            }
            ((ImageView) v.findViewById(R.id.fphw_search_icon))
                    .setImageResource(isHome ? R.drawable.ic_home : R.drawable.ic_work);
        }

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the empty branch of onTextChanged, which hides this
                // button, stops the search and resets the list.
                etSearch.setText("");
            }
        });

        if (address != null) {
            vDeleteContainer.setVisibility(View.VISIBLE);
            tvDelete.setText(isHome ? R.string.delete_home_address : R.string.delete_work_address);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result comes back through the ifaTask branch of the assistant, so a
                    // successful delete also closes the screen.
                    FavoriteAddress fa = new FavoriteAddress(address, addressType);
                    ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask, new DeleteFavoriteAddressTask(
                            assistant, getActivity(), fa));
                }
            });
        } else {
            vDeleteContainer.setVisibility(View.GONE);
        }
    }

    private void setupSearchField() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change stores a new String, so SearchDelay instances scheduled for earlier
                // text no longer match.
                searchTerm = s.toString();
                if (!StringUtil.isEmpty(searchTerm)) {
                    clearView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
                } else {
                    clearView.setVisibility(View.GONE);
                    // Pending checks can no longer match the empty term, so stopping the running
                    // search is enough to end all searching.
                    AsyncTaskUtil.stopAsyncTask(assTask);
                    setResults(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setResults(List<CustomAddress> googleAddress) {
        List<LocationsAdapterItem> items = new ArrayList<>();
        // The list is rebuilt from a fresh item list on every result, not merged with earlier
        // results.
        LocationAdapterHelper.addGoogleAddresses(items, getActivity(), googleAddress);
        adapter.setItems(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with disconnect in onStop.
        mGoogleApiClient.connect();
        // Searches again for a term that onStop kept from being searched or shown.
        if (!StringUtil.isEmpty(searchTerm)) {
            handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
        }
    }

    @Override
    public void onStop() {
        // Drops every pending check and stops both tasks; a term typed but not yet searched is
        // searched again by onStart.
        handler.removeCallbacksAndMessages(null);
        AsyncTaskUtil.stopAsyncTasks(assTask, ifaTask);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onAction(String tag, Object o) {
        if ("action_item_click".equals(tag)) {
            // The label saved with the address is the localized home or work string.
            String name = getString(isHome ? R.string.home : R.string.work);
            FavoriteAddress fa = new FavoriteAddress(((LocationsAdapterItem) o).getAddress(),
                    addressType, name);

            if (address != null) {
                // Reusing the existing id makes this an update of the saved entry rather than a
                // second entry.
                fa.setId(address.getId());
                ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask, new UpdateFavoriteAddressTask(
                        assistant, getActivity(), fa));
            } else {
                ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask, new InsertFavoriteAddressTask(
                        assistant, getActivity(), fa));
            }
        }
    }

    @Override
    public boolean useToolbarVisible() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class SearchDelay implements Runnable {
        private String searchTermAtStartingTime;

        public SearchDelay(String searchTermAtStartingTime) {
            this.searchTermAtStartingTime = searchTermAtStartingTime;
        }

        /**
         * Compares references, not text: only the String instance that onTextChanged stored last,
         * or that onStart posted again, passes.
         */
        @Override
        public void run() {
            // Only search if the term has not changed since this delay was scheduled
            if (searchTermAtStartingTime == searchTerm) {
                // Replaces any running search with one for the current term, using the Places
                // client.
                assTask = AsyncTaskUtil.stopAndStartAsyncTask(assTask,
                        new AddressSearchStringTask(assistant, getActivity(), searchTerm,
                                mGoogleApiClient));
            }
        }
    }

    private class AddressAssistant extends CustomAsyncTaskAssistant {
        @Override
        public void onPreExecute(CustomAsyncTask cat) {
            super.onPreExecute(cat);

            // The toolbar progress indicator shows for both searches and saves.
            if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(true);
            }
        }

        @Override
        public void onPostExecute(CustomAsyncTask cat) {
            if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(false);
            }

            // A task that has since been replaced matches neither field, so its result is ignored.
            if (cat == assTask) {
                setResults(assTask.getGoogleAddresses());
            }

            if (cat == ifaTask) {
                // Success closes the host activity; failure keeps the screen open and shows the
                // task's error message.
                if (ifaTask.isSuccess()) {
                    Toast.makeText(getActivity(), R.string.profile_successfully_updated,
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), ifaTask.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
