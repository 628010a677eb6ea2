/*
 * Shows a dialog-style list of strings, each with an icon drawn to the left of its text, pairing
 * strings and icons by position.
 */
package com.green.banana.app.lockscreenfull;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class IconArrayAdapter extends ArrayAdapter<String> {

	private List<Integer> items;

	public IconArrayAdapter(final Context context, final String[] strings,
							final Integer[] iconResources) {
		super(context, android.R.layout.select_dialog_item, strings);
                // The list is backed by the passed array, which needs at least as many entries as
                // there are strings, or items.get throws for the rows past its end.
                items = Arrays.asList(iconResources);

	}

	@Override
	public final View getView(final int position, final View convertView,
							  final ViewGroup parent) {

		final View view = super.getView(position, convertView, parent);

		final TextView textView = (TextView) view
				.findViewById(android.R.id.text1);

		textView.setCompoundDrawablesWithIntrinsicBounds(items.get(position),
				0, 0, 0);

		// 12 dp is converted to pixels and truncated to an int, e.g. 24 px at a density factor of
		// 2.0.
		textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
						.getDisplayMetrics()));

		return view;
	}
}
