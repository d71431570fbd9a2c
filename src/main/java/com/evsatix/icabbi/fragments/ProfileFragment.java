/*
 * Shows the signed-in user's profile: the name in a header added to the host activity's toolbar,
 * plus the saved home and work addresses, each row opening a second-level screen. onCreateView
 * binds the rows and reshapes the toolbar. onResume reloads the name and restarts the
 * favorite-address fetch, whose assistant writes each address both as row text and as the row
 * TextView's tag. openHomeWorkScreen later reads that tag back to pass the address on, and
 * onDestroy undoes the toolbar changes and stops the fetch.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.entities.User;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.address.GetFavoriteAddressesTask;
import com.evsatix.icabbi.util.ResourcesUtil;

import java.io.Serializable;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private TextView tvHomeAddress;
    private TextView tvWorkAddress;
    /**
     * Kept so resetToolbar can remove exactly the view that setupToolbar added to the shared
     * toolbar.
     */
    private View header;
    /**
     * Kept so each resume can replace a running fetch and onDestroy can stop it.
     */
    private GetFavoriteAddressesTask gfaTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        tvHomeAddress = (TextView) v.findViewById(R.id.fp_home_address);
        tvWorkAddress = (TextView) v.findViewById(R.id.fp_work_address);

        // All five clickable views share this fragment as listener; onClick tells them apart by
        // view id.
        v.findViewById(R.id.fp_home_container).setOnClickListener(this);
        v.findViewById(R.id.fp_work_container).setOnClickListener(this);
        v.findViewById(R.id.fp_favorite_container).setOnClickListener(this);
        v.findViewById(R.id.fp_sing_out).setOnClickListener(this);

        // Passes the fragment's container so the header inflates with matching layout params even
        // though it is added to the toolbar, not to this layout.
        setupToolbar(inflater, container);
        return v;
    }

    private void setupToolbar(LayoutInflater inflater, ViewGroup container) {
        // Only a ToolbarActivity host gets the taller colored toolbar and the header; otherwise
        // header stays null.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarTitle("");
            ((ToolbarActivity) getActivity()).getToolbar().getLayoutParams().height =
                    ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.wph_height);

            ((ToolbarActivity) getActivity()).getToolbar().setBackgroundColor(
                    getResources().getColor(R.color.wph_background));

            // Inflated without attaching, then added to the toolbar by reference, so the same
            // object can be removed in resetToolbar.
            header = inflater.inflate(R.layout.widget_profile_header, container, false);
            header.findViewById(R.id.wph_edit).setOnClickListener(this);
            ((ToolbarActivity) getActivity()).getToolbar().addView(header);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a name changed on the edit-profile screen shows on
        // return.
        User user = PrefsManager.UserSession.getUser(getActivity().getApplicationContext());
        ((TextView) header.findViewById(R.id.wph_name)).setText(user.toString());

        // stopAndStartAsyncTask stops the previous fetch, if any, starts the new one and returns
        // it, so at most one fetch is tracked at a time.
        gfaTask = AsyncTaskUtil.stopAndStartAsyncTask(gfaTask, new GetFavoriteAddressesTask(
                new FavoriteAddressesAssistant(), getActivity().getApplicationContext(), true));
    }

    @Override
    public void onDestroy() {
        // The toolbar belongs to the activity and outlives this fragment, so its default color and
        // height are restored and the header removed here.
        resetToolbar();
        // Stopped so the assistant does not write into this fragment's views after it is
        // destroyed.
        AsyncTaskUtil.stopAsyncTask(gfaTask);
        super.onDestroy();
    }

    private void resetToolbar() {
        ((ToolbarActivity) getActivity()).getToolbar().setBackgroundColor(
                getResources().getColor(R.color.default_toolbar_color));
        ((ToolbarActivity) getActivity()).getToolbar().getLayoutParams().height =
                ResourcesUtil.getInstance(getActivity()).getDimensionPixelSize(R.dimen.toolbar_height);

        ((ToolbarActivity) getActivity()).getToolbar().removeView(header);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fp_home_container:
                openHomeWorkScreen(FavoriteAddressType.HOME);
                break;
            case R.id.fp_work_container:
                openHomeWorkScreen(FavoriteAddressType.WORK);
                break;
            case R.id.fp_favorite_container:
                SecondLevelActivity.start(getActivity(), SecondLevelContent.FAVORITE_ADDRESSES, null);
                break;
            case R.id.fp_sing_out:
                logout();
                break;
            case R.id.wph_edit:
                SecondLevelActivity.start(getActivity(), SecondLevelContent.EDIT_PROFILE, null);
                break;
        }
    }

    /**
     * ProfileHomeWorkFragment reads these two keys: a null address makes it insert a new entry, a
     * non-null one makes it update that entry and offer deletion. The tag is null until the fetch
     * finishes or when nothing is saved.
     */
    private void openHomeWorkScreen(FavoriteAddressType type) {
        Bundle args = new Bundle();
        if (type == FavoriteAddressType.HOME) {
            args.putSerializable("address", (Serializable) tvHomeAddress.getTag());
        } else if (type == FavoriteAddressType.WORK) {
            args.putSerializable("address", (Serializable) tvWorkAddress.getTag());
        } else {
            // Any type other than HOME or WORK opens nothing.
            return;
        }
        args.putSerializable("address_type", type);
        SecondLevelActivity.start(getActivity(), SecondLevelContent.HOME_WORK_ADDRESSES, args);
    }

    private void logout() {
        // Sign-out only acts when the host is MainActivity; elsewhere the tap does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).performLogout();
        }
    }

    /**
     * For each of home and work, either shows the address and keeps the object as the tag, or
     * shows the "add" prompt and clears the tag so an earlier address is not passed on.
     */
    private class FavoriteAddressesAssistant extends CustomAsyncTaskAssistant<GetFavoriteAddressesTask> {
        @Override
        public void onPostExecute(GetFavoriteAddressesTask cat) {
            //Home
            if (cat.getHomeAddress() != null) {
                tvHomeAddress.setText(cat.getHomeAddress().toString());
                tvHomeAddress.setTag(cat.getHomeAddress());
            } else {
                tvHomeAddress.setText(R.string.add_home);
                tvHomeAddress.setTag(null);
            }
            //Work
            if (cat.getWorkAddress() != null) {
                tvWorkAddress.setText(cat.getWorkAddress().toString());
                tvWorkAddress.setTag(cat.getWorkAddress());
            } else {
                tvWorkAddress.setText(R.string.add_work);
                tvWorkAddress.setTag(null);
            }
        }
    }
}
