/*
 * Adapter for the theme list built from SourceData. Each row shows a background image, a sample
 * caller avatar and name cycled from six fixed People, and a blinking selected label when the row
 * matches the saved theme path. A tap asks PermissionUtils for storage permission. If that returns
 * true, PreviewActivity opens for a result with the theme's data. Otherwise the position is kept
 * in clickIndex, and the public no-argument goToPreview replays it once and clears it.
 */
package dorritra.callscreen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorritra.callscreen.GlideApp;
import dorritra.callscreen.activities.PreviewActivity;
import dorritra.callscreen.datamodel.People;
import dorritra.callscreen.datamodel.SourceData;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;
import dorritra.callscreen.utils.FirebaseUtils;
import dorritra.callscreen.utils.PermissionUtils;

import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {

    /**
     * Passed to startActivityForResult so the host activity can recognise the preview's result.
     */
    public static final int REQUEST_CODE_PREVIEW = 555;
    private Activity mContext;
    private ArrayList<SourceData> mSourceData;

    /**
     * Six fixed sample callers, indexed by position modulo 6; for example, position 8 gives 8 % 6
     * = 2, which is "David".
     */
    private ArrayList<People> people = new ArrayList<>();

    /**
     * -1 means no click is waiting for permission; any other value is the position to open.
     */
    public int clickIndex = -1;

    public MainAdapter(Activity mActivity, ArrayList<SourceData> sourceData) {
        this.mContext = mActivity;
        this.mSourceData = sourceData;

        people.add(new People(R.drawable.img_portrait_1, "Julia"));
        people.add(new People(R.drawable.img_portrait_2, "Jenifer"));
        people.add(new People(R.drawable.img_portrait_3, "David"));
        people.add(new People(R.drawable.img_portrait_4, "Rose"));
        people.add(new People(R.drawable.img_portrait_5, "Steven"));
        people.add(new People(R.drawable.img_portrait_6, "Celina"));
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_screen, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        // The listener's position parameter shadows the bind-time one, so the click uses the
        // adapter position at the moment of the tap.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                // Without storage permission, remember the click to open it once granted
                if (PermissionUtils.requestPermissionStorage(mContext)) {
                    goToPreview(position);
                } else {
                    clickIndex = position;
                }
            }
        });
        // Load image background
        if (position == 0) {
            // Row 0 always shows a bundled drawable instead of loading its linkImage from Firebase
            // storage.
            GlideApp.with(mContext).load(R.drawable.image_01).into(holder.background);
        } else {
            GlideApp.with(mContext).load(FirebaseUtils.getStorageRef(mSourceData.get(position).getLinkImage())).into(holder.background);
        }

        // Show selected
        String themePath = DataUtils.getInstance(mContext).getThemePath();
        // Since && binds tighter than ||, a row is marked when the saved path is the default and
        // this is row 0, or when the last "/" segments match ignoring case; for example,
        // "themes/a/Neon.mp4" and "/files/neon.mp4" match on "Neon.mp4".
        String[] currentPathArr = mSourceData.get(position).getLinkSource().split("/");
        String[] sharePathArr = themePath.split("/");
        if (themePath.equals(Constant.DEFAULT_THEME_PATH) && position == 0
                || currentPathArr[currentPathArr.length - 1].equalsIgnoreCase(sharePathArr[sharePathArr.length - 1])) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.selected.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.blink_anim));
        } else {
            // Needed on recycled rows so a label shown for an earlier row does not linger.
            holder.selected.setVisibility(View.GONE);
        }

        // Uses the same modulo mapping as goToPreview, so the preview shows the same person as the
        // row.
        holder.avatar.setImageResource(people.get(position % people.size()).getImg_id());
        holder.name1st.setText(people.get(position % people.size()).getName());
    }


    /**
     * Sends the row position, the theme's image, source link and name, and the sample person's
     * image and name, so the preview can rebuild this row.
     */
    private void goToPreview(int position) {
        //Start new activity
        Intent intent = new Intent(mContext, PreviewActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("image", mSourceData.get(position).getLinkImage());
        intent.putExtra("link", mSourceData.get(position).getLinkSource());
        intent.putExtra("name", mSourceData.get(position).getName());
        intent.putExtra("people_img", people.get(position % people.size()).getImg_id());
        intent.putExtra("people_name", people.get(position % people.size()).getName());

        // mContext is stored as an Activity because startActivityForResult is needed here; the
        // result arrives in that activity, not in the adapter.
        mContext.startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    @Override
    public int getItemCount() {
        return mSourceData.size();
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ItemClickListener itemClickListener;
        ImageView background, avatar;
        TextView selected, name1st, name2nd;
        VideoView video;
        public MainViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_bg);
            video = itemView.findViewById(R.id.video_bg);
            selected = itemView.findViewById(R.id.tv_selected);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name1st = itemView.findViewById(R.id.tv_name_1st);
            name2nd = itemView.findViewById(R.id.tv_name_2nd);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onClick(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            itemClickListener.onClick(view, getAdapterPosition(), true);
            // Returning true consumes the long press so the tap listener does not run a second
            // time.
            return true;
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }

    /**
     * Opens the stored position once and resets clickIndex to -1, so a second call does nothing;
     * the permission is not checked again on this path.
     */
    public void goToPreview() {
        if(clickIndex != -1) {
            goToPreview(clickIndex);
            clickIndex = -1;
        }
    }
}
