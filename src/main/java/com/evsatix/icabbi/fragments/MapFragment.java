/*
 * Base fragment around a CustomMapView. setupMapView must run before the lifecycle callbacks,
 * because they all dereference mapView; after that, lifecycle calls are forwarded to the view, and
 * the GoogleMap arrives in onMapReady. Until then map is null, so the camera and marker helpers do
 * nothing or return null. setOnCameraChangeListener and the layout-time fit in centerToLocations
 * use map without a check. centerToMyLocation registers a receiver that removes itself after one
 * broadcast, asks GetMyLocationService for a location, and recentres only when that location lies
 * within the set distance of Constants.CENTER_LOCATION.
 */
package com.evsatix.icabbi.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewTreeObserver;

import com.evsatix.icabbi.customviews.CustomMapView;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.services.GetMyLocationService;
import com.evsatix.icabbi.util.DistanceUtil;
import com.evsatix.icabbi.util.LogUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment implements OnMapReadyCallback{

	public static final float LOCATION_CHOOSE_ZOOM = 16.0f;
	public static final float LOCATION_ZOOM = 13.0f;

    /**
     * Compared with a DistanceUtil result computed in kilometres.
     */
    private static final int MAX_DISTANCE_FROM_CENTER_LOCATION = 400; //in km

    private CustomMapView mapView;
	/**
	 * Null until onMapReady delivers it.
	 */
	protected GoogleMap map;

	protected final void setupMapView(CustomMapView mapView, Bundle savedInstanceState) {
        this.mapView = mapView;
		// A BadParcelableException from restoring saved state is logged, and setup carries on so
		// that getMapAsync still runs.
		try{
			mapView.onCreate(savedInstanceState);
		}catch(BadParcelableException e){
			LogUtil.e(getClass(), e.getMessage(), e);
		}
        // The map is delivered later, to onMapReady on this fragment.
        mapView.getMapAsync(this);
    }

    @Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
        mapView.onDestroy();
        // Unregisters the receiver in case a location request is still pending; otherwise it
        // unregisters itself after its first broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myLocationReceiver);
        super.onDestroy();
	}

	@Override
	public void onLowMemory() {
        mapView.onLowMemory();
		super.onLowMemory();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

	// MAP METHODS

	public void moveCamera(LatLng latLng, float zoom, boolean animate) {
        // Calls made before onMapReady are dropped without notice.
        if (map != null) {
            if(animate){
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), null);
            }else{
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            }
        }
	}

	public void moveCamera(LatLng locLatLng, boolean animate) {
        if (map != null) {
            if(animate){
                map.animateCamera(CameraUpdateFactory.newLatLng(locLatLng), null);
            }else{
                map.moveCamera(CameraUpdateFactory.newLatLng(locLatLng));
            }
        }
	}

	public Marker addMarker(LatLng latLng, int drawableId) {
		// Returns null before the map is ready, so callers must allow for that.
		return map != null ? map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(drawableId))) : null;
	}

	public void centerToMyLocation(Context context) {
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        // Listens for the local action "my_location_found", whose Location is read from the
        // "my_location" extra.
        bm.registerReceiver(myLocationReceiver, new IntentFilter("my_location_found"));
		GetMyLocationService.getLocation(context);
	}

    private BroadcastReceiver myLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                final Location myLoc = intent.getParcelableExtra("my_location");
                //check distance
                if(myLoc != null){
                    final double distance = DistanceUtil.calculateDistance(
                            myLoc.getLatitude(),
                            myLoc.getLongitude(),
                            Constants.CENTER_LOCATION.latitude,
                            Constants.CENTER_LOCATION.longitude,
                            DistanceUtil.DistanceUnit.KILOMETER);
                    // Example: a location 50 km from the centre moves the camera, while one 450 km
                    // away leaves it; newLatLng keeps the current zoom.
                    if(distance <= MAX_DISTANCE_FROM_CENTER_LOCATION){
                        moveCamera(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), true);
                    }
                }
            }

            // Unregisters after any broadcast, even one with no intent or no location, so one
            // request moves the camera at most once; it uses getActivity, not the received
            // context.
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
            bm.unregisterReceiver(this);
        }
    };

    public void centerToLocations(final int padding, final LatLng... latLngs) {
        // The fit waits for the next global layout, because newLatLngBounds with padding needs the
        // map view's measured size.
        if(mapView.getViewTreeObserver().isAlive()){
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // LatLngBounds.Builder.build throws IllegalStateException when no points were
                    // included, which the catch below logs.
                    final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        bounds.include(latLng);
                    }

                    // Below API 16 only the older removeGlobalOnLayoutListener exists; removing
                    // the listener here makes it run once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // A zero width means the view is not laid out, and the move is skipped; any
                    // exception from the move is logged, not thrown.
                    if(mapView.getWidth() != 0){
                        try{
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
                        }catch(Exception e){
                            LogUtil.e(MapFragment.class, e.getMessage());
                        }
                    }
                }
            });
        }
    }

	public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
		// Must be called after onMapReady, since map is used here without a null check.
		map.setOnCameraChangeListener(listener);
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps classes, which BitmapDescriptorFactory in addMarker needs, before
        // the map is stored and passed to the view.
        MapsInitializer.initialize(getActivity());
        this.map = googleMap;
        this.mapView.init(map);
    }
}
