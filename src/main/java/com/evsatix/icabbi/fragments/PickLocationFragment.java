/*
 * Lets the user choose a pickup or drop-off address from Google Places search results, saved
 * favorite addresses or the device's current location, and returns the choice to the host activity
 * as its result. Typing in the search field posts a delayed SearchDelay, which starts an
 * AddressSearchAndFilterTask; every background task reports back through the single
 * AddressAssistant, which refreshes the list through setResults or finishes the activity. The
 * favorite list is loaded in onStart, kept in the fragment and changed in place by the insert and
 * delete tasks, after which the current term is searched again. onStop cancels pending searches,
 * running tasks and the location receiver, and disconnects the Places client.
 */
package com.evsatix.icabbi.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.adapters.locationsadapter.LocationAdapterHelper;
import com.evsatix.icabbi.adapters.locationsadapter.LocationAdapterItemType;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsAdapter;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsAdapterItem;
import com.evsatix.icabbi.customviews.customfonts.CustomFontEditText;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.helper.ActionCallback;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.services.GetMyLocationService;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTask;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.AddressSearchAndFilterTask;
import com.evsatix.icabbi.tasks.address.AddressSearchLatLngTask;
import com.evsatix.icabbi.tasks.address.DeleteFavoriteAddressTask;
import com.evsatix.icabbi.tasks.address.GetFavoriteAddressesTask;
import com.evsatix.icabbi.tasks.address.InsertFavoriteAddressTask;
import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.ResourcesUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PickLocationFragment extends Fragment implements ActionCallback {

    /**
     * Debounce window: typing "a" then "ab" within 250 ms posts two SearchDelay runnables, but
     * only the one holding the latest term starts a search.
     */
    private static final int SEARCH_DELAY_MILLIS = 250;

    private Handler handler = new Handler();
    /**
     * Null until GetFavoriteAddressesTask succeeds, and set back to null when it fails; the insert
     * and delete results then add to or remove from this same list.
     */
    private List<FavoriteAddress> favoriteAddresses;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Computed in onCreateView and read by setResults to decide whether the current-location item
     * is offered.
     */
    private boolean permissionsGranted;

    private EditText etSearch;
    private View clearView;

    private boolean isPickup;
    /**
     * Latest text reported by the search field; SearchDelay compares its own term with this field
     * by reference to detect newer input.
     */
    private String searchTerm;
    protected LocationsAdapter adapter;
    /**
     * Address passed in by the caller under the "address" argument; it pre-fills the search field.
     */
    private CustomAddress sentAddress;

    /**
     * One assistant is handed to every task, so all completions arrive in
     * AddressAssistant.onPostExecute, which tells them apart by reference.
     */
    private CustomAsyncTaskAssistant assistant = new AddressAssistant();

    //TASKS
    private GetFavoriteAddressesTask gfaTask;
    private InsertFavoriteAddressTask ifaTask;
    private AddressSearchAndFilterTask asfTask;
    private AddressSearchLatLngTask asllTask;
    private DeleteFavoriteAddressTask dfaTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // With no arguments bundle the exception is only logged, leaving sentAddress null and
            // isPickup false, so the screen behaves as a drop-off picker.
            sentAddress = (CustomAddress) getArguments().getSerializable("address");
            isPickup = getArguments().getBoolean("is_pickup");
        } catch (NullPointerException npe) {
            LogUtil.e(getClass(), npe.getMessage(), npe);
        }
        // The Places client is built here, connected in onStart and disconnected in onStop.
        // AddressSearchAndFilterTask receives this client.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Either fine or coarse location permission is enough to offer the current-location item.
        permissionsGranted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        View view = inflater.inflate(R.layout.fragment_pick_location, container, false);

        setupSearchField(view);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fpl_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment is the adapter's ActionCallback, so item and icon taps come back through
        // onAction.
        adapter = new LocationsAdapter(null, this);
        recyclerView.setAdapter(adapter);

        // On first creation the list is usually still null because loading starts in onStart; a
        // re-created view shows any list already loaded.
        setResults(favoriteAddresses, null);

        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarTitle(getToolbarTitle());
        }

        return view;
    }

    @StringRes
    protected int getToolbarTitle() {
        return isPickup ? R.string.fpl_pickup_toolbar_title : R.string.fpl_dropoff_toolbar_title;
    }

    private void setupSearchField(View view) {
        etSearch = (EditText) view.findViewById(R.id.fpl_search);
        etSearch.setHint(isPickup ? R.string.fpl_pickup_search_hint : R.string.fpl_dropoff_search_hint);

        clearView = view.findViewById(R.id.fpl_clear_search);
        if (sentAddress != null) {
            etSearch.setText(sentAddress.getSearchValue());
            clearView.setVisibility(View.VISIBLE);
        }

        // The listener is added after the pre-fill above, so setting the caller's address does not
        // post a search by itself.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchTerm = charSequence.toString();

                if (!StringUtil.isEmpty(searchTerm)) {
                    clearView.setVisibility(View.VISIBLE);

                    // Posted runnables are removed only in onStop. Stale ones are filtered out by
                    // SearchDelay.run instead.
                    handler.postDelayed(new SearchDelay(searchTerm), SEARCH_DELAY_MILLIS);
                } else {

                    clearView.setVisibility(View.GONE);

                    // Stopping the running search keeps a late result from replacing the
                    // favorites-only list built on the next line.
                    AsyncTaskUtil.stopAsyncTask(asfTask);
                    setResults(favoriteAddresses, null);

                    if (sentAddress != null) {
                        // Tells the caller that the address it passed in was cleared, even if the
                        // user then leaves without picking one.
                        getActivity().setResult(Constants.Actions.ADDRESS_DELETED, null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text makes onTextChanged take its empty branch, which hides this
                // button and shows favorites again.
                etSearch.setText("");
            }
        });
    }

    /**
     * Rebuilds the whole list in a fixed order: Google results first, then favorites, then the
     * current-location entry.
     */
    protected void setResults(List<FavoriteAddress> filteredFavoriteAddresses, List<CustomAddress> googleAddress) {
        List<LocationsAdapterItem> items = new ArrayList<>();

        LocationAdapterHelper.addGoogleAddresses(items, getActivity(), googleAddress);
        // The flag is true only when the search field is empty and there are no Google results.
        LocationAdapterHelper.addFavoriteAddresses(items, getActivity(), filteredFavoriteAddresses
                , StringUtil.isEmpty(etSearch.getText().toString()) && Util.isListEmptyOrNull(googleAddress));
        // The current-location entry is requested only with a location permission and no Google
        // results, so it drops out while search results are shown.
        LocationAdapterHelper.addCurrentAddress(items, permissionsGranted && Util.isListEmptyOrNull(googleAddress));

        adapter.setItems(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        // Loaded on each start, as onStop cancels the load; its result searches the current term.
        gfaTask = new GetFavoriteAddressesTask(assistant, getActivity().getApplicationContext());
        gfaTask.execute();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myLocationReceiver);
        // Pending searches and tasks are stopped so their callbacks do not run after the fragment
        // has stopped.
        handler.removeCallbacksAndMessages(null);
        AsyncTaskUtil.stopAsyncTasks(asfTask, asllTask, gfaTask, dfaTask, ifaTask);

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Only items whose address is a FavoriteAddress get a dialog; for any other item the tap does
     * nothing.
     */
    private void openRemoveFromFavoriteDialog(final LocationsAdapterItem item) {
        if (item.getAddress() instanceof FavoriteAddress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder.setTitle(item.getAddress().toString());
            builder.setMessage(R.string.fpl_remove_favorite_message);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The delete runs in the background; on success AddressAssistant removes the
                    // address from the local list and searches again.
                    dfaTask = AsyncTaskUtil.stopAndStartAsyncTask(dfaTask,
                            new DeleteFavoriteAddressTask(assistant, getActivity().getApplicationContext()
                                    , (FavoriteAddress) item.getAddress()));
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * A plain address is wrapped as an OTHER favorite, while an existing favorite is reused, so
     * its type is kept.
     */
    private void openAddToFavoriteDialog(final CustomAddress address) {
        final FavoriteAddress favoriteAddress;
        if (address instanceof FavoriteAddress) {
            favoriteAddress = (FavoriteAddress) address;
        } else {
            favoriteAddress = new FavoriteAddress(address, FavoriteAddressType.OTHER);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(R.string.fpl_add_favorite_title);

        final CustomFontEditText editText = new CustomFontEditText(getActivity());
        editText.setFont(CustomFontTextView.Font.MAVEN_PRO, Typeface.NORMAL);
        // The address text is offered as the default name, and the user may edit it before
        // confirming.
        editText.setText(address.toString());
        editText.setTextColor(ResourcesUtil.getInstance(getActivity()).getColor(R.color.black));
        builder.setView(editText);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Whatever the field holds when Yes is pressed, empty text included, becomes the
                // favorite's name.
                favoriteAddress.setName(editText.getText().toString());
                insertFavoriteAddress(favoriteAddress);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void insertFavoriteAddress(FavoriteAddress favoriteAddress) {
        // The insert runs in the background; on success AddressAssistant appends the returned
        // address to the list and repeats the search.
        ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask,
                new InsertFavoriteAddressTask(assistant, getActivity().getApplicationContext()
                        , favoriteAddress));
    }

    /**
     * The picked address goes back under the "address" extra with RESULT_OK, and the host activity
     * is closed.
     */
    private void finishAndSendAddress(CustomAddress address) {
        Intent data = new Intent();
        data.putExtra("address", address);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    public void getCurrentLocation() {
        // The receiver is registered before the lookup starts so that the "my_location_found"
        // broadcast can be received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myLocationReceiver,
                new IntentFilter("my_location_found"));

        GetMyLocationService.getLocation(getActivity());
    }

    /**
     * Turns the broadcast location into a LatLng and starts a reverse lookup; the first address
     * found is returned by AddressAssistant.
     */
    private BroadcastReceiver myLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Location myLocation = intent.getParcelableExtra("my_location");

                if (myLocation != null) {
                    asllTask = AsyncTaskUtil.stopAndStartAsyncTask(asllTask,
                            new AddressSearchLatLngTask(assistant, getActivity(), new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
                } else {
                    Toast.makeText(getActivity(), R.string.cant_find_location, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.cant_find_location, Toast.LENGTH_SHORT).show();
            }

            // Unregisters itself after the first broadcast, so each getCurrentLocation call
            // handles one reply.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myLocationReceiver);
        }
    };

    /**
     * HOME and WORK items with no saved address open a separate picker instead of returning, and
     * onActivityResult stores that pick as the matching favorite.
     */
    protected void onLocationItemClicked(LocationsAdapterItem item) {
        if (item.getType() == LocationAdapterItemType.CURRENT_LOCATION) {
            getCurrentLocation();
        } else if (item.getType() == LocationAdapterItemType.HOME || item.getType() == LocationAdapterItemType.WORK) {
            if (item.getAddress() != null) {
                finishAndSendAddress(item.getAddress());
            } else {
                // 403 picks the home address, 404 the work address
                SecondLevelActivity.startForResult(this,
                        item.getType() == LocationAdapterItemType.HOME ?
                                Constants.Actions.HOME_LOCATION : Constants.Actions.WORK_LOCATION
                        , SecondLevelContent.PICK_GOOGLE_LOCATION, null);
            }
        } else {
            finishAndSendAddress(item.getAddress());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out of the picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            FavoriteAddressType favoriteAddressType = FavoriteAddressType.OTHER;
            if (requestCode == Constants.Actions.HOME_LOCATION) {
                favoriteAddressType = FavoriteAddressType.HOME;
                // A home pick is saved straight away under the localized "home" name, with no
                // naming dialog.
                ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask,
                        new InsertFavoriteAddressTask(assistant, getActivity().getApplicationContext()
                                , new FavoriteAddress((CustomAddress) data.getSerializableExtra("address")
                                , favoriteAddressType, getString(R.string.home))));
            } else if (requestCode == Constants.Actions.WORK_LOCATION) {
                favoriteAddressType = FavoriteAddressType.WORK;
                ifaTask = AsyncTaskUtil.stopAndStartAsyncTask(ifaTask,
                        new InsertFavoriteAddressTask(assistant, getActivity().getApplicationContext()
                                , new FavoriteAddress((CustomAddress) data.getSerializableExtra("address")
                                , favoriteAddressType, getString(R.string.work))));
            } else {
                // Any other request code takes the picked address to the naming dialog as an OTHER
                // favorite.
                openAddToFavoriteDialog(new FavoriteAddress((CustomAddress) data.getSerializableExtra("address")
                        , favoriteAddressType));
            }
        }
    }

    @Override
    public void onAction(String from, Object object) {
        // A null or empty action and any unknown action string are ignored.
        if (!StringUtil.isEmpty(from)) {
            switch (from) {
                case "action_item_click":
                    onLocationItemClicked((LocationsAdapterItem) object);
                    break;
                case "action_fav_icon_click":
                    openRemoveFromFavoriteDialog((LocationsAdapterItem) object);
                    break;
                case "action_add_to_fav_icon_click":
                    openAddToFavoriteDialog(((LocationsAdapterItem) object).getAddress());
                    break;
            }
        }
    }

    /**
     * Holds the search term as it was when the runnable was posted.
     */
    private class SearchDelay implements Runnable {

        private String searchTermAtStartingTime;

        public SearchDelay(String searchTermAtStartingTime) {
            this.searchTermAtStartingTime = searchTermAtStartingTime;
        }

        @Override
        public void run() {
            // Identity check: only search if no newer text was entered since this was posted
            if (searchTermAtStartingTime == searchTerm) {
                // A new search replaces the running one; it filters the current favorite list and
                // queries Places with the connected client.
                asfTask = AsyncTaskUtil.stopAndStartAsyncTask(asfTask, new AddressSearchAndFilterTask(assistant
                        , getActivity(), searchTerm, favoriteAddresses, mGoogleApiClient));
            }

        }
    }

    /**
     * Each completed task is matched by reference against the fields, so only the most recently
     * stored task of each kind updates the screen.
     */
    private class AddressAssistant extends CustomAsyncTaskAssistant {
        @Override
        public void onPostExecute(CustomAsyncTask cat) {
            if (cat == asfTask) {
                List<FavoriteAddress> filteredFavoriteAddresses = asfTask.getFilteredFavoriteAddresses();
                // Filtered favorites and Google results replace the list together.
                setResults(filteredFavoriteAddresses, asfTask.getGoogleAddresses());
            }


            if (cat == asllTask) {
                if (!Util.isListEmptyOrNull(asllTask.getAddressList())) {
                    // Only the first address from the reverse lookup is used, and it closes the
                    // screen at once.
                    finishAndSendAddress(asllTask.getAddressList().get(0));
                } else {
                    Toast.makeText(getActivity(), R.string.cant_find_location, Toast.LENGTH_SHORT).show();
                }
            }

            if (cat == dfaTask) {
                if (dfaTask.isSuccess()) {
                    if (favoriteAddresses != null) {
                        // List removal depends on FavoriteAddress equality with the deleted
                        // object; the search that follows redraws the list without it.
                        favoriteAddresses.remove(dfaTask.getFavoriteAddress());
                    }
                    asfTask = AsyncTaskUtil.stopAndStartAsyncTask(asfTask, new AddressSearchAndFilterTask(assistant
                            , getActivity(), searchTerm, favoriteAddresses, mGoogleApiClient));
                } else {
                    Toast.makeText(getActivity(), dfaTask.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            if (cat == ifaTask) {
                if (ifaTask.isSuccess()) {
                    // The list is created here when loading failed or has not finished, so the
                    // first insert still shows up.
                    if (favoriteAddresses == null) {
                        favoriteAddresses = new ArrayList<>();

                    }
                    favoriteAddresses.add(ifaTask.getFavoriteAddress());
                    asfTask = AsyncTaskUtil.stopAndStartAsyncTask(asfTask, new AddressSearchAndFilterTask(assistant
                            , getActivity(), searchTerm, favoriteAddresses, mGoogleApiClient));
                } else {
                    Toast.makeText(getActivity(), ifaTask.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            if (cat == gfaTask) {
                if (gfaTask.isSuccess()) {
                    // The loaded list replaces any earlier one and is searched with the current
                    // term, so text typed before loading ended is taken into account.
                    favoriteAddresses = gfaTask.getFavoriteAddresses();

                    asfTask = AsyncTaskUtil.stopAndStartAsyncTask(asfTask, new AddressSearchAndFilterTask(assistant
                            , getActivity(), searchTerm, favoriteAddresses, mGoogleApiClient));
                } else {
                    // A failed load leaves no favorites, and no search is started.
                    favoriteAddresses = null;
                }
            }
        }
    }

}
