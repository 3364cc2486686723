/*
 * Builds list rows for items of any type. For a UqLocation, the row shows its title and an icon
 * opened through the content resolver from the URI held in getCode(); any other item shows its
 * toString(). Each row is tagged with its title so that click handlers can read it back from the
 * view.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ItemArrayAdapter<T> extends ArrayAdapter<T> {
	private int layoutResId;
	
	public ItemArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<T> objects) {
		super(context, layoutResourceId, textViewResourceId, objects);
		layoutResId = layoutResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(layoutResId, parent, false);

		ImageView imageView = (ImageView)view.findViewById(R.id.icon);
		TextView titleTextView = (TextView)view.findViewById(R.id.title);
		
		T item = getItem(position);
		String title;
		if(item instanceof UqLocation) {
			UqLocation location = (UqLocation)item;
			title = location.getLocationTitle();
			titleTextView.setText(title);
			try {
				Uri imagePath = Uri.parse(location.getCode());
				// If the asset cannot be opened, the error is only logged and the icon stays
				// empty; the title has already been set by then.
				FileInputStream imageStream = this.getContext().getContentResolver().openAssetFileDescriptor(imagePath, "r").createInputStream();
				imageView.setImageDrawable(new BitmapDrawable(imageStream));
				imageStream.close();
			} catch (IOException e) {
				Log.d("myLog", "FavouritesActivity: Asset folder Image not found" );
			}
		} else {
			title = item.toString();
			titleTextView.setText(title);
		}
		
		// The tag holds the displayed title in both branches.
		view.setTag(title);
		
		return view;
	}
}
