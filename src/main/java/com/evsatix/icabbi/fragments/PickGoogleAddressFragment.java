/*
 * Address search screen that sends typed text to a Places-backed AddressSearchStringTask, after a
 * short debounce, and shows the results in a list. Each keystroke records the current term and
 * posts a SearchDelay. The search starts only if the term is unchanged when that delay runs, and a
 * new search stops any task still running. The adapter reports a tapped row through onAction,
 * which finishes the activity with the chosen address. The GoogleApiClient, pending delays and
 * running task follow onStart/onStop, and a term left unfinished at onStop is searched again on
 * the next onStart.
 */
package com.evsatix.icabbi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.locationsadapter.LocationAdapterHelper;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsAdapterItem;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsGoogleAdapter;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.AddressSearchStringTask;
import com.evsatix.icabbi.util.StringUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;

public class PickGoogleAddressFragment extends Fragment implements ActionCallback {

    private final static int            SEARCH_DELAY_MILLIS = 250;
    private LocationsGoogleAdapter      adapter;
    private AddressSearchStringTask     assTask;
    /**
     * One assistant instance is shared by every search task, so all results go through the same
     * setResults path.
     */
    private CustomAsyncTaskAssistant    assistant = new AddressAssistant();
    private EditText                    etSearch;
    private GoogleApiClient             mGoogleApiClient;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
     * the SearchDelay runnables run there.
     */
    private Handler                     handler = new Handler();
    private String                      searchTerm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Create a GoogleApiClient with the Places APIs; it is connected in onStart and
        // disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_location, container, false);

        // get the search EditText and setup its TextWatcher
        etSearch = (EditText) view.findViewById(R.id.fpl_search);
        setupSearchField();

        // configure the RecyclerView
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fpl_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new LocationsGoogleAdapter(null, this);
        recyclerView.setAdapter(adapter);

        // Must run after the adapter is assigned, since setResults calls adapter.setItems; it
        // builds the list from a null address list before any search.
        setResults(null);

        return view;
    }

    private void setupSearchField() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchTerm = s.toString();
                if(!StringUtil.isEmpty(searchTerm)) {
                    // Each keystroke posts its own delayed check; older checks are removed only in
                    // onStop, and do nothing once the term has changed.
                    handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
                }
                else {
                    // Clearing the text cancels the running search and resets the list; delays
                    // still pending carry older terms, so they do not start a search against the
                    // empty term.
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
        LocationAdapterHelper.addGoogleAddresses(items, getActivity(), googleAddress);
        adapter.setItems(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        // Searches again for a term that onStop kept from being searched or shown.
        if(!StringUtil.isEmpty(searchTerm)) {
            handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
        }
    }

    @Override
    public void onStop() {
        // A null token removes every pending callback and message on this handler, including all
        // queued SearchDelay runnables.
        handler.removeCallbacksAndMessages(null);
        AsyncTaskUtil.stopAsyncTask(assTask);
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    private void finishAndSendAddress(CustomAddress address) {
        Intent data = new Intent();
        data.putExtra("address", address);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override public void onAction(String tag, Object o) {
        // Tags other than "action_item_click" are ignored.
        if("action_item_click".equals(tag)) {
            LocationsAdapterItem item = (LocationsAdapterItem) o;
            finishAndSendAddress(item.getAddress());
        }
    }

    private class SearchDelay implements Runnable {
        private String searchTermAtStartingTime;
        public SearchDelay(String searchTermAtStartingTime) {
            this.searchTermAtStartingTime = searchTermAtStartingTime;
        }

        @Override public void run() {
            //When the time finish we can check if the searchTerm hasn't changed
            //if not, we can do the search
            if(searchTermAtStartingTime == searchTerm) {
                // For example, typing "a" at 0 ms and "b" at 100 ms posts two delays; at 250 ms
                // the "a" delay sees the newer term and does nothing, and at 350 ms the "ab" delay
                // matches, stops any earlier task and starts the search.
                assTask = AsyncTaskUtil.stopAndStartAsyncTask(assTask,
                        new AddressSearchStringTask(assistant, getActivity(), searchTerm, mGoogleApiClient));
            }
        }
    }

    private class AddressAssistant extends CustomAsyncTaskAssistant<AddressSearchStringTask> {
        @Override public void onPostExecute(AddressSearchStringTask cat) {
            // Results replace the whole list; no success check is made here before showing them.
            setResults(cat.getGoogleAddresses());
        }
    }


}
