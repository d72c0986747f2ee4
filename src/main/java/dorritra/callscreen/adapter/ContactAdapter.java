/*
 * RecyclerView adapter that lists ContactModel entries by name, each with a checkbox. Tapping or
 * long-pressing a row flips its checkbox and writes the new state back into the model at that
 * position. Selection therefore lives in the shared list, not in the views, and each bind resets
 * the checkbox from the model. The holder forwards both kinds of click to a listener that is set
 * again on every bind.
 */
package dorritra.callscreen.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.datamodel.ContactModel;

import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MainViewHolder> {

    public static final int REQUEST_CODE_PREVIEW = 555;
    private Activity mContext;
    /**
     * Held by reference, so selection changes made here are visible to whoever passed the list in.
     */
    private ArrayList<ContactModel> contactModels;

    public int clickIndex = -1;

    public ContactAdapter(Activity mContext, ArrayList<ContactModel> contactModels) {
        this.mContext = mContext;
        this.contactModels = contactModels;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        // The anonymous listener's own position parameter shadows the bind-time one, so the row is
        // looked up by the adapter position at click time and stays correct after items shift.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                contactModels.get(position).setSelected(holder.checkBox.isChecked());
            }
        });

        Log.e(MainActivityColor.TAG, contactModels.get(position).getId());
        holder.name.setText(contactModels.get(position).getName());

        // Recycled holders still show the previous row's check state, so it is always reset from
        // the model here.
        holder.checkBox.setChecked(contactModels.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return contactModels.size();
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ItemClickListener itemClickListener;
        ImageView avatar;
        TextView name;
        AppCompatCheckBox checkBox;

        /**
         * The whole row is clickable, not just the checkbox, and both click kinds go through the
         * same listener.
         */
        public MainViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // The isLongClick flag is passed on, but the listener installed in onBindViewHolder
            // ignores it, so taps and long presses behave the same.
            itemClickListener.onClick(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            itemClickListener.onClick(view, getAdapterPosition(), true);
            // Returning true consumes the long press so a normal click does not also fire, and the
            // checkbox flips only once.
            return true;
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}
