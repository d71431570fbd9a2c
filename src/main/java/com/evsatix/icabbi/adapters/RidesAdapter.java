/*
 * Shows bookings in a RecyclerView, picking one of three row holders from each booking's status
 * and wiring each row's action button to a yes/no dialog. Confirming starts a cancel or hide task
 * on the booking stored in the button's tag. The matching assistant's onPostExecute then removes
 * that booking from the list and shows a toast. A successful cancel also sends a local
 * "booking_canceled" broadcast carrying the booking. The list can be replaced, appended to, or
 * have single entries removed or updated, and each change notifies the RecyclerView.
 */
package com.evsatix.icabbi.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.RidesAdapterViewHolders.CanceledRideViewHolder;
import com.evsatix.icabbi.adapters.RidesAdapterViewHolders.CompletedRideViewHolder;
import com.evsatix.icabbi.adapters.RidesAdapterViewHolders.RideViewHolder;
import com.evsatix.icabbi.adapters.RidesAdapterViewHolders.UpcomingRideViewHolder;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.Booking;
import com.evsatix.icabbi.entities.BookingStatus;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.booking.CancelBookingTask;
import com.evsatix.icabbi.tasks.booking.HideBookingTask;
import com.evsatix.icabbi.util.Util;

import java.util.List;

public class RidesAdapter extends RecyclerView.Adapter<RideViewHolder> {

    /**
     * The caller's list is kept, not a copy, so addBookings, removeBooking and updateBooking
     * change that same list; null is treated as empty by getItemCount.
     */
    protected List<Booking> bookings;

    /**
     * Runs when a cancel task finishes: on success the row is removed and the booking is sent to
     * local receivers of "booking_canceled"; on failure the list is untouched and only the task's
     * error message is shown.
     */
    private CustomAsyncTaskAssistant<CancelBookingTask> cbAssistant = new CustomAsyncTaskAssistant<CancelBookingTask>() {
        @Override
        public void onPostExecute(CancelBookingTask task) {
            if (task.isSuccess()) {
                Booking booking = task.getBooking();
                removeBooking(booking);
                //send broadcast
                Intent canceledIntent = new Intent("booking_canceled");
                canceledIntent.putExtra("booking", booking);
                LocalBroadcastManager.getInstance(task.getContext()).sendBroadcast(canceledIntent);
                //inform user
                String message = String.format(task.getContext().getString(R.string.booking_successfully_canceled), String.valueOf(booking.getId()));
                Toast.makeText(task.getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(task.getContext(), task.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same shape as the cancel path, removing the booking and showing a toast on success, but with
     * no broadcast.
     */
    private CustomAsyncTaskAssistant<HideBookingTask> hbAssistant = new CustomAsyncTaskAssistant<HideBookingTask>() {
        @Override
        public void onPostExecute(HideBookingTask task) {
            if (task.isSuccess()) {
                Booking booking = task.getBooking();
                removeBooking(booking);
                //inform user
                String message = String.format(task.getContext().getString(R.string.booking_successfully_hidden), booking.getId());
                Toast.makeText(task.getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(task.getContext(), task.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public RidesAdapter(List<Booking> bookings) {
        this.bookings = bookings;
    }

    /**
     * Appends to the held list, or adopts the given one when none is held yet; a null or empty
     * argument changes nothing and triggers no redraw.
     */
    public void addBookings(List<Booking> bookings){
        if(!Util.isListEmptyOrNull(bookings)){
            if(this.bookings == null) this.bookings = bookings;
            else this.bookings.addAll(bookings);
            notifyDataSetChanged();
        }
    }

    public void setBookings(List<Booking> bookings) {
        this.bookings = bookings;
        notifyDataSetChanged();
    }

    /**
     * The index is read before removing so only that row is animated out; matching goes through
     * Booking's equals, and when nothing matches remove returns false and no notify is sent.
     */
    public void removeBooking(Booking booking) {
        if (!Util.isListEmptyOrNull(bookings) && booking != null) {
            int index = bookings.indexOf(booking);
            if (bookings.remove(booking)) {
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Replaces the entry equal to the given booking at its same position and rebinds just that
     * row; returns false and changes nothing for null or an absent booking. For example, an equal
     * booking at index 3 is removed, the new one inserted at 3, then row 3 is redrawn.
     */
    public boolean updateBooking(Booking booking) {
        boolean result = false;
        if (booking != null && bookings.contains(booking)) {
            result = true;
            int index = bookings.indexOf(booking);
            bookings.remove(index);
            bookings.add(index, booking);
            notifyItemChanged(index);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return bookings != null ? bookings.size() : 0;
    }

    /**
     * The view type is the numeric id of the booking's status, which onCreateViewHolder maps back
     * to a status to choose the holder class.
     */
    @Override
    public int getItemViewType(int position) {
        Booking booking = bookings.get(position);
        return booking.getBookingStatus().id;
    }

    /**
     * All handled statuses share the item_ride layout; the holder subclass decides which parts
     * show and what the action button does.
     */
    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ride, parent, false);
        RideViewHolder holder = null;

        switch (BookingStatus.getStatusFromId(type)) {
            case UPCOMING:
                holder = new UpcomingRideViewHolder(v, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Dialogs.buildActionDialog(v.getContext(), R.string.frides_cancel_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The booking is read from the button's tag, set in populateData
                                // at bind time, so a recycled holder acts on the booking it
                                // currently shows.
                                new CancelBookingTask(cbAssistant, v.getContext(), ((Booking) v.getTag())).execute();
                                // Hiding the button stops a second press while the task runs;
                                // populateData makes it visible again whenever the holder is
                                // rebound.
                                v.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                            }
                        }, R.string.yes, R.string.no).show();
                    }
                });
                break;
            case COMPLETED:
                holder = new CompletedRideViewHolder(v, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Completed rides follow the same confirm-then-run flow, but the task
                        // hides the booking instead of cancelling it.
                        Dialogs.buildActionDialog(v.getContext(), R.string.frides_hide_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new HideBookingTask(hbAssistant, v.getContext(), ((Booking) v.getTag())).execute();
                                v.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                            }
                        }, R.string.yes, R.string.no).show();
                    }
                });
                break;
            case CANCELED:
                holder = new CanceledRideViewHolder(v, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Canceled rides offer the same hide action and message as completed ones.
                        Dialogs.buildActionDialog(v.getContext(), R.string.frides_hide_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new HideBookingTask(hbAssistant, v.getContext(), ((Booking) v.getTag())).execute();
                                v.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                            }
                        }, R.string.yes, R.string.no).show();
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, int position) {
        Booking booking = bookings.get(position);
        holder.populateData(booking);
    }
}
