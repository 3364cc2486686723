// Stand-in for a merge list adapter library (not served by any registry here): one ListAdapter
// joining views and adapters in the order they are added. A view added alone is a header row that
// is not enabled; positions, items and ids come from the piece that holds them.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	private final List<Object> pieces = new ArrayList<Object>();

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		notifyDataSetChanged();
	}

	private static int count(Object piece) {
		return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
	}

	/** The piece holding a position; position is then made relative to it through offset[0]. */
	private Object pieceAt(int position, int[] offset) {
		for (Object piece : pieces) {
			if (position < count(piece)) {
				offset[0] = position;
				return piece;
			}
			position -= count(piece);
		}
		throw new IndexOutOfBoundsException("No row " + position);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Object piece : pieces) total += count(piece);
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] at = new int[1];
		Object piece = pieceAt(position, at);
		return piece instanceof View ? piece : ((ListAdapter) piece).getItem(at[0]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = new int[1];
		Object piece = pieceAt(position, at);
		return piece instanceof View ? -1 : ((ListAdapter) piece).getItemId(at[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = new int[1];
		Object piece = pieceAt(position, at);
		return piece instanceof View ? (View) piece : ((ListAdapter) piece).getView(at[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) types += ((ListAdapter) piece).getViewTypeCount();
		}
		return types;
	}

	/** Views added alone are never recycled; each adapter's types follow those before it. */
	@Override
	public int getItemViewType(int position) {
		int base = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < adapter.getCount()) {
					int type = adapter.getItemViewType(position);
					return type < 0 ? type : base + type;
				}
				base += adapter.getViewTypeCount();
			} else if (position == 0) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			position -= count(piece);
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = new int[1];
		Object piece = pieceAt(position, at);
		return !(piece instanceof View) && ((ListAdapter) piece).isEnabled(at[0]);
	}
}
