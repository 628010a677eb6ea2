/*
 * Lists the asset folder's files and shows them in a three-column grid built in code. A tap writes
 * the chosen name to the preferencesName file, shows a toast and closes the screen. The adapter
 * reads names by position, so grid positions, item ids and stored names all follow the order the
 * asset listing returns.
 */
package com.green.banana.app.lockscreenfull.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.green.banana.app.lockscreenfull.MainPreferenceActivity;
import com.green.banana.app.lockscreenfull.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Grid of the pictures in assets/imagebackground/. The chosen one becomes the unlock screens'
 * background: its file name is stored under "imagebackground" and the device picture is cleared.
 */
public class GalleryBackground extends Activity {

	private static final String FOLDER = "imagebackground";
	/**
	 * Starts empty, so a failed listing leaves a grid with no items instead of a null array.
	 */
	private String[] names = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			names = getAssets().list(FOLDER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 160 density-independent pixels converted to device pixels; at density 2 a row is 320
		// pixels high.
		final int height = (int) (160 * getResources().getDisplayMetrics().density);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new view is made, and its picture decoded from the asset, on every call;
				// convertView is not reused.
				ImageView image = new ImageView(GalleryBackground.this);
				image.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// try-with-resources closes the asset stream after decoding, whether or not
				// decoding succeeds.
				try (InputStream in = getAssets().open(FOLDER + "/" + names[position])) {
					image.setImageDrawable(Drawable.createFromStream(in, null));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both keys go in one commit, so the file never holds the new name alongside the
				// old device picture.
				getSharedPreferences(MainPreferenceActivity.preferencesName, MODE_PRIVATE).edit()
						.putString("imagebackground", names[position])
						.putString("deviceimagebackground", "").commit();
				Toast.makeText(GalleryBackground.this, R.string.set_wallpaper, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		});
		setContentView(grid);
	}
}
