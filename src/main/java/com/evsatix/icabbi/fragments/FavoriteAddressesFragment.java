/*
 * Reuses PickLocationFragment's search screen to manage favourites. The result list puts Google
 * addresses first and favourites after them, and tapping any item opens a dialog that asks for a
 * name. A tapped favourite is renamed in place and sent through UpdateFavoriteAddressTask, whose
 * assistant redraws the list. A tapped non-favourite is wrapped as an OTHER favourite and passed
 * to insertFavoriteAddress.
 */
package com.evsatix.icabbi.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.locationsadapter.LocationAdapterHelper;
import com.evsatix.icabbi.adapters.locationsadapter.LocationsAdapterItem;
import com.evsatix.icabbi.customviews.customfonts.CustomFontEditText;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.UpdateFavoriteAddressTask;
import com.evsatix.icabbi.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressesFragment extends PickLocationFragment {

	// A renamed favourite is the object the list already shows, so the list is only redrawn.
	private CustomAsyncTaskAssistant<UpdateFavoriteAddressTask> renameAssistant = new CustomAsyncTaskAssistant<UpdateFavoriteAddressTask>() {
		@Override
		public void onPostExecute(UpdateFavoriteAddressTask task) {
			// The list is redrawn on failure too; the new name was set on the object before the
			// task started, so it stays in memory even when the update fails.
			if (!task.isSuccess()) {
				Toast.makeText(getActivity(), task.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected int getToolbarTitle() {
		return R.string.favorite_addresses;
	}

	@Override
	protected void setResults(List<FavoriteAddress> filteredFavoriteAddresses, List<CustomAddress> googleAddress) {
		// The list is rebuilt from scratch on each call, and the order of the two adds puts Google
		// results above favourites.
		List<LocationsAdapterItem> items = new ArrayList<>();
		LocationAdapterHelper.addGoogleAddresses(items, getActivity(), googleAddress); //add google addresses
		LocationAdapterHelper.addOnlyFavoriteAddresses(items, getActivity(), filteredFavoriteAddresses); //add favorite locations
		adapter.setItems(items);
	}

	@Override
	protected void onLocationItemClicked(final LocationsAdapterItem item){
		openEditFavoriteDialog(item.getAddress());
	}

	private void openEditFavoriteDialog(final CustomAddress address){
		// Existing favourites are edited directly, while any other address gets a new favourite of
		// type OTHER; it is final so that the button listener can use it.
		final FavoriteAddress fa;
		if(address instanceof FavoriteAddress){
			fa = (FavoriteAddress) address;
		}else{
			fa = new FavoriteAddress(address, FavoriteAddressType.OTHER);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(R.string.fpl_add_favorite_title);

		final CustomFontEditText editText = new CustomFontEditText(getActivity());
		editText.setFont(CustomFontTextView.Font.MAVEN_PRO, Typeface.NORMAL);
		// The field starts with the tapped address's toString text, which becomes the name if the
		// user confirms it unchanged.
		editText.setText(address.toString());
		editText.setTextColor(ResourcesUtil.getInstance(getActivity()).getColor(R.color.black));

		builder.setView(editText);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() { //yes
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is set before branching, so both the rename and the insert carry the
				// typed text.
				fa.setName(editText.getText().toString());
				if (address instanceof FavoriteAddress) {
					// With null as the previous task, nothing is stopped, and the returned task is
					// not kept by the fragment.
					AsyncTaskUtil.stopAndStartAsyncTask(null, new UpdateFavoriteAddressTask(renameAssistant, getActivity().getApplicationContext(), fa));
				} else {
					insertFavoriteAddress(fa);
				}
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
