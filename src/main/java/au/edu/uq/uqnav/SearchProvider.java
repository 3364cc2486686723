/*
 * Supplies search suggestions from CampusDatabase to the system search UI. A URI with a segment
 * after the suggestion path matches code 1. Its last segment, lowercased, filters the locations,
 * and their title, image and data columns are renamed to the suggestion columns. The bare path
 * (code 0) returns a null cursor. The provider only reads: insert, update and delete throw.
 */
package au.edu.uq.uqnav;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SearchProvider extends ContentProvider {
	private UriMatcher uriMatcher;
	CampusDatabase database;
	
	// Match codes: 0 = suggestion query without filter, 1 = suggestion query with filter
	private UriMatcher buildUriMatcher() {
		// The authority comes from a string resource and has to match the provider's registered
		// authority, or no URI will match.
		String authority = getContext().getString(R.string.search_provider_authority);
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/", 0);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 1);
		return matcher;
	}
	
	private Cursor querySuggestions(String filter) {
		Map<String, String> columnMappings = new HashMap<String, String>();
		columnMappings.put("title", SearchManager.SUGGEST_COLUMN_TEXT_1);
		columnMappings.put("image", SearchManager.SUGGEST_COLUMN_ICON_1);
		// When a suggestion is picked, the "data" value becomes the intent's data string.
		columnMappings.put("data", SearchManager.SUGGEST_COLUMN_INTENT_DATA);		
		return database.searchLocationsWithColumns(filter, columnMappings);
	}
	
	private String extractQuery(Uri uri) {
		// Example: a URI ending in "/Lib" gives "lib".
		return uri.getLastPathSegment().toLowerCase();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Only filtered suggestion URIs report a type; the bare path throws here, even though
		// query accepts it.
		switch(uriMatcher.match(uri)) {
			case 1:
				return SearchManager.SUGGEST_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		uriMatcher = buildUriMatcher();
		// onCreate builds the matcher and the database, and both query and getType use them.
		database = CampusDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		switch(uriMatcher.match(uri)) {
			case 1: {
				cursor = querySuggestions(extractQuery(uri));
				break;
			}
			// Returns null, so an empty query produces no suggestions.
			case 0: {
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
