/*
 * A stand-in for SlideExpandableListAdapter of the Android-SlideExpandableListView library (not
 * served by any registry here), written from the app's callers: it wraps a ListAdapter, and in
 * each row a tap on the toggle view opens or closes the row's expandable view (no animation).
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class SlideExpandableListAdapter extends BaseAdapter {
	private final ListAdapter wrapped;
	private final int toggleId;
	private final int expandableId;
	/** Rows opened or closed so far, by position; a row not in it shows as shownList says. */
	private final SparseBooleanArray open = new SparseBooleanArray();
	private ArrayList<Integer> shownList;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId) {
		this.wrapped = wrapped;
		this.toggleId = toggleId;
		this.expandableId = expandableId;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The rows listed here show opened the first time they are drawn. The list is read at that
	 * time, so positions the wrapped adapter adds while drawing a row count too.
	 */
	public void setShownList(ArrayList<Integer> shownList) {
		this.shownList = shownList;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		if (open.indexOfKey(position) < 0) {
			open.put(position, shownList != null && shownList.contains(position));
		}
		final View expandable = row.findViewById(expandableId);
		View toggle = row.findViewById(toggleId);
		if (expandable != null) {
			expandable.setVisibility(open.get(position) ? View.VISIBLE : View.GONE);
			if (toggle != null) {
				toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean show = !open.get(position);
						open.put(position, show);
						expandable.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
		return row;
	}
}
