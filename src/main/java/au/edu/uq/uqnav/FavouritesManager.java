/*
 * Keeps the user's favourite location ids in a private shared-preferences file, storing each id
 * under its decimal string as the key, so id 42 is saved as "42" -> 42. One instance is created on
 * first use and reused after that, and it reads its tracker from the application object, so the
 * application context must be a UqNavApplication. Add, remove and clear each send an analytics
 * event on the calling thread. They then write through an AsyncTask and run the optional
 * continuation in onPostExecute, after the commit has finished. Reads go straight to the
 * preferences with no background step, and listeners registered here hear every change these
 * writes make.
 */
package au.edu.uq.uqnav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavouritesManager {
	/**
	 * Shared by the whole process, so the context passed on the first call is the one every later
	 * caller gets.
	 */
	private static FavouritesManager instance = null;
	private SharedPreferences preferences = null;
	private final Context context;
	private final Tracker tracker;
	
	private FavouritesManager(final Context context) {
		this.context = context;
		tracker = ((UqNavApplication)this.context.getApplicationContext()).getTracker();
		preferences = context.getSharedPreferences("UQnavFavourites", Context.MODE_PRIVATE);
	}
	
	/**
	 * Once the instance exists, the context argument is ignored.
	 */
	public static FavouritesManager getInstance(Context context) {
		if (instance == null)
			instance = new FavouritesManager(context);
		return instance;
	}
	
	/**
	 * Returns the stored values, not the keys, in whatever order getAll yields them; an empty file
	 * gives an empty list. Each value is cast to Integer because the writes in this class use
	 * putInt.
	 */
	public List<Integer> getFavourites() {
		List<Integer> favourites = new ArrayList<Integer>();
		Map<String, ?> preferenceValues = preferences.getAll();
		for (Object prefKey : preferenceValues.keySet())
			favourites.add((Integer)preferenceValues.get(prefKey));
		return favourites;
	}
	
	@SuppressLint("CommitPrefEdits")
	public void addFavourite(final int id, final Runnable continuation) {
		// An id that is already stored is skipped, so no second event is sent for it. The id must
		// resolve in CampusDatabase, because its title becomes the event label.
		if (!isFavourite(id)) {
			
			tracker.send(new HitBuilders.EventBuilder()
	        .setCategory(context.getString(R.string.analytics_category_favourites))
	        .setAction(context.getString(R.string.analytics_action_add))
	        .setLabel(CampusDatabase.getInstance(context).getLocationById(id).getLocationTitle())
	        .build());	

			new AsyncTask<Void, Void, Void>() {
				// commit writes synchronously, which is why it runs on the worker thread rather
				// than the caller's.
				protected Void saveInBackground(Void... params) {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(Integer.toString(id), id);
					editor.commit();
					
					return null;
				}
	
				protected void runCallback(Void result) {
					if (continuation != null) {
						continuation.run();
					}
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					return saveInBackground(params);
				}
	
				@Override
				protected void onPostExecute(Void result) {
					runCallback(result);
				}
	
			}.execute();
		}
	}

	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@SuppressLint("CommitPrefEdits")
	public void clearFavourites(final Runnable continuation) {
		// The editor is taken on the caller's thread and then cleared and committed later inside
		// the background task.
		final SharedPreferences.Editor editor = preferences.edit();
		
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(context.getString(R.string.analytics_category_favourites))
        .setAction(context.getString(R.string.analytics_action_delete_all))
        .build());	
		
		new AsyncTask<Void, Void, Void>() {
			protected Void clearInBackground(Void... params) {
				editor.clear();
				editor.commit();
				return null;
			}

			protected void runCallback(Void result) {
				if (continuation != null) {
					continuation.run();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				return clearInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				runCallback(result);
			}
			
		}.execute();
	}

	/**
	 * Looks up the same string key that addFavourite writes.
	 */
	public boolean isFavourite(final int id) {
		return preferences.contains(Integer.toString(id));
	}
	
	@SuppressLint("CommitPrefEdits")
	public void removeFavourite(final int id, final Runnable continuation) {
		// An id that is not stored is ignored: no event is sent, no write happens and the
		// continuation does not run.
		if (isFavourite(id)) {
			
			tracker.send(new HitBuilders.EventBuilder()
	        .setCategory(context.getString(R.string.analytics_category_favourites))
	        .setAction(context.getString(R.string.analytics_action_delete))
	        .setLabel(CampusDatabase.getInstance(context).getLocationById(id).getLocationTitle())
	        .build());
			
			new AsyncTask<Void, Void, Void>() {
				// Removes only this id's key; all other favourites stay.
				protected Void removeInBackground(Void... params) {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.remove(Integer.toString(id));
					editor.commit();
					return null;
				}
	
				protected void runCallback(Void result) {
					if (continuation != null) {
						continuation.run();
					}
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					return removeInBackground(params);
				}
	
				@Override
				protected void onPostExecute(Void result) {
					runCallback(result);
				}

			}.execute();
		}
	}
}
