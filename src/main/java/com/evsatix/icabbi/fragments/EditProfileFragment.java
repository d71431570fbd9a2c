/*
 * Loads the session user into a form, checks the edited first name, last name and phone when the
 * update button is tapped, and then does one of two things. If nothing differs from the stored
 * user it closes the activity; otherwise it starts an UpdateUserTask with the edited user. While
 * that task runs, the task's assistant hides the button and shows toolbar progress. It then closes
 * the activity on success, or shows the error and restores the button. The current task is held in
 * updateUserTask so that a later click and onDestroy can hand it to AsyncTaskUtil.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelScreen;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.session.UpdateUserTask;
import com.evsatix.icabbi.util.StringUtil;

public class EditProfileFragment extends Fragment implements SecondLevelScreen,View.OnClickListener{

	private EditText etFirstName, etLastName, etPhone;
	/**
	 * User read from the session in initUI; updateProfile writes the edited fields into this
	 * object and hands it to the task.
	 */
	private User user;
	private UpdateUserTask updateUserTask;
	/**
	 * Last toast from showToast, kept so that a new message cancels it instead of waiting behind
	 * it.
	 */
	private Toast toast;
	private View btnUpdate;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		initUI(view);

		if(getActivity() instanceof ToolbarActivity) {
			((ToolbarActivity) getActivity()).setToolbarTitle(R.string.edit_profile);
		}
		
		return view;
	}

	private void initUI(View view) {
		// The first and last names are dereferenced right away for their lengths, so this screen
		// needs a stored user with both names non-null; only the phone is null-checked.
		user = PrefsManager.UserSession.getUser(getActivity().getApplicationContext());
		
		etFirstName = (EditText) view.findViewById(R.id.fep_firstname);
		etFirstName.setText(user.getFirstName());
		// Puts the cursor at the end of the prefilled text.
		etFirstName.setSelection(user.getFirstName().length());
		
		etLastName = (EditText) view.findViewById(R.id.fep_lastname);
		etLastName.setText(user.getLastName());
		etLastName.setSelection(user.getLastName().length());
		
		((TextView) view.findViewById(R.id.fep_email)).setText(user.getEmail());

		etPhone = (EditText) view.findViewById(R.id.fep_phone);
		etPhone.setText(user.getPhone());
		if(user.getPhone() != null){
			etPhone.setSelection(user.getPhone().length());
		}
		
		btnUpdate = view.findViewById(R.id.fep_update_btn);
		btnUpdate.setOnClickListener(this);
	}

	protected void showToast(int resText) {
		if (toast != null) toast.cancel();
		toast = Toast.makeText(getActivity(), resText, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Checks run in the order first name, last name, phone; the first empty field gets a toast and
	 * focus, and nothing else runs.
	 */
	private void updateProfile() {
		String firstName = etFirstName.getText().toString();
		if(StringUtil.isEmpty(firstName)){
			showToast(R.string.error_missing_first_name);
			etFirstName.requestFocus();
			return;
		}
		
		String lastName = etLastName.getText().toString();
		if(StringUtil.isEmpty(lastName)){
			showToast(R.string.error_missing_last_name);
			etLastName.requestFocus();
			return;
		}
		
		String phone = etPhone.getText().toString();
		if(StringUtil.isEmpty(phone)){
			showToast(R.string.error_missing_phone);
			etPhone.requestFocus();
			return;
		}
		// isEmpty trims, so a phone of only spaces is already refused above.
		phone = phone.replace(" ", ""); // strip spaces from the phone number
		
		// nothing changed, just close the screen; compared with the stored user, as the edited one
		// keeps the values of a failed update
		if(sanityCheck(PrefsManager.UserSession.getUser(getActivity().getApplicationContext()), firstName, lastName, phone)){
			getActivity().finish();
		}else{
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setPhone(phone);
			// The previous task and a new one are passed together, and the returned task is kept
			// so that onDestroy can stop it.
			updateUserTask = AsyncTaskUtil.stopAndStartAsyncTask(updateUserTask, new UpdateUserTask(new UpdateUserAssistant(), getActivity(), user));

		}
	}

	/**
	 * Returns true only when all three values equal the given user's, meaning there is nothing to
	 * save; a stored null phone never equals the typed, non-empty one.
	 */
	private boolean sanityCheck(User user, String firstName, String lastName, String phone) {
		if(	firstName.equals(user.getFirstName()) &&
				lastName.equals(user.getLastName()) &&
				phone.equals(user.getPhone())){
			return true;
		}
		return false;
	}

	private class UpdateUserAssistant extends CustomAsyncTaskAssistant<UpdateUserTask> {

		@Override
		public void onPreExecute(UpdateUserTask cat) {
			super.onPreExecute(cat);
			if(getActivity() instanceof ToolbarActivity){
				((ToolbarActivity) getActivity()).showHideProgress(true);
			}
			// With the button gone it cannot be tapped again until a failure makes it visible.
			btnUpdate.setVisibility(View.GONE);
		}

		@Override
		public void onPostExecute(UpdateUserTask cat) {
			if(getActivity() instanceof ToolbarActivity){
				((ToolbarActivity) getActivity()).showHideProgress(false);
			}
			if (cat.isSuccess()) {
				showToast(R.string.profile_successfully_updated);
				getActivity().finish();
			} else {
				// Uses a plain short toast rather than showToast, so the tracked toast is neither
				// cancelled nor replaced.
				Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
				btnUpdate.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		AsyncTaskUtil.stopAsyncTask(updateUserTask);
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean useToolbarVisible() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initUI wires this listener only to the update button.
		case R.id.fep_update_btn:
			updateProfile();
			break;
		default:
			break;
		}
	}

}
