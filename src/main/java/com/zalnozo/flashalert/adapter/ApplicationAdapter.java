/*
 * Adapter for a list that shows one row per ApplicationInfoToShow, with its name, its icon and a
 * checkbox image that reflects whether the item is selected. getView reuses recycled rows through
 * a holder stored in the view tag, so findViewById runs only when a row is first inflated. The
 * adapter keeps its own reference to the same list it passes to ArrayAdapter, and getView reads
 * items from that reference by position.
 */
package com.zalnozo.flashalert.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;
import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {
	Context context;
	ArrayList<ApplicationInfoToShow> applications;
	PackageManager packageManager;

	public ApplicationAdapter(Context context, int resource, 
							  ArrayList<ApplicationInfoToShow> applications) {
		super(context, resource, applications);

		this.applications = applications;
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// three views are cached in a new holder; otherwise the holder is taken back from the tag.
		if(convertView == null){
			convertView = 
					((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.row_app_layout, null);

			holder = new AppViewHolder();
			holder.name = convertView.findViewById(R.id.row_app_layput_tv_name);
			holder.icon = convertView.findViewById(R.id.row_app_layout_iv_icon);
			holder.checkBox = convertView.findViewById(R.id.row_app_layout_iv_cb);

			convertView.setTag(holder);
		}else{
			holder = (AppViewHolder) convertView.getTag();
		}

		ApplicationInfoToShow applicationInfoToShow = applications.get(position);

		holder.name.setText(applicationInfoToShow.getName());
		holder.icon.setImageDrawable(applicationInfoToShow.getIcon());
        // The checkbox image is set on every bind, both checked and unchecked, because a recycled
        // row may still show the previous item's state.
        if(applicationInfoToShow.isSelected()) holder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        else holder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
		// The tint is applied again on every bind, after the image has been replaced, using
		// MULTIPLY with the light icon colour.
		holder.checkBox.getDrawable().setColorFilter(context.getResources().getColor(R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);


		return convertView;
	}

	class LoadAppIcon extends AsyncTask<String, Void, Drawable>{
		private AppViewHolder appViewHolder;
		private int position;

		public LoadAppIcon(AppViewHolder appViewHolder, int position) {
			this.appViewHolder = appViewHolder;
			this.position = position;
		}


		protected Drawable loadIcon(String... params) {
			Drawable icon = null;
			try {
				icon = packageManager.getApplicationIcon(params[0]);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return icon;
		}

		protected void setIcon(Drawable result) {
			if (result != null && appViewHolder.icon != null) {
				appViewHolder.icon.setImageDrawable(result);
				appViewHolder.name.setVisibility(View.VISIBLE);
			} else {
				applications.remove(position);
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return loadIcon(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			setIcon(result);
		}

	}

	/**
	 * Holds a row's three child views so that binding a recycled row needs no further lookups.
	 */
	private static class AppViewHolder {
		ImageView icon;
		TextView name;
		ImageView checkBox;
	}

}
