/*
 * Reads image rows from MediaStore into one list, which the grid adapter, the tap listener and the
 * done button all share. Selection is kept as a flag on each item rather than in the grid, so a
 * tap flips the flag and asks the adapter to redraw, and the done button walks the same list to
 * collect the flagged paths. The list is rebuilt in each onCreate, so a recreated screen starts
 * with nothing selected.
 */
package kr.co.selreren.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import kr.branotor.cc3mom.R;
import kr.co.selreren.activity.MhBaseActivity;

/**
 * 사진 여러 장 선택 (action ytd_v15.view.ACTION_MULTIPLE_PICK)
 * Shows the device's images, newest first; a tap selects or deselects one. The done button
 * returns the selected files' paths, in the order shown, as the String[] extra "all_path".
 */
public class MutiGalleryActivity extends MhBaseActivity {

	private ArrayList<MutiGalleryVo> items = new ArrayList<MutiGalleryVo>();
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_muti_gallery);

		loadImages();

		GridView grid = (GridView) findViewById(R.id.grid);
		adapter = new GalleryAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MutiGalleryVo vo = items.get(position);
				// The adapter redraws every visible cell from the flags, which is how the tapped
				// cell's checkbox changes.
				vo.isSelected = !vo.isSelected;
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = new ArrayList<String>();
				for (MutiGalleryVo vo : items) {
					if (vo.isSelected) {
						paths.add(vo.sdcardPath);
					}
				}
				// With nothing selected this is an empty array, still returned with RESULT_OK.
				Intent data = new Intent().putExtra("all_path", paths.toArray(new String[paths.size()]));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadImages() {
		// The cursor reads these columns by index, so indexes 0 to 3 below follow this order.
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// No cursor leaves items empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			MutiGalleryVo vo = new MutiGalleryVo();
			vo.sdcardPath = cursor.getString(0);
			vo.dateModified = cursor.getLong(1);
			vo.mimeType = cursor.getString(2);
			vo.orientation = cursor.getInt(3);
			items.add(vo);
		}
		cursor.close();
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list does.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_muti_gallery, parent, false);
			}
			MutiGalleryVo vo = items.get(position);
			// Image and checkbox are set on every bind, so a recycled cell is redrawn with this
			// row's image and selection.
			Glide.with(MutiGalleryActivity.this).load(new File(vo.sdcardPath)).centerCrop()
					.placeholder(R.drawable.loading_img1).into((ImageView) convertView.findViewById(R.id.img_thumb));
			((CheckBox) convertView.findViewById(R.id.cbox_select)).setChecked(vo.isSelected);
			return convertView;
		}
	}
}
