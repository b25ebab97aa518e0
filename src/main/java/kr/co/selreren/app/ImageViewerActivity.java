/*
 * Full-screen pager of zoomable photos. It is started with the URL list "imgs" and the starting
 * index "position" as intent extras. Each page is a PhotoView filled by Glide, and a header title
 * shows "current/total" and follows page changes. The back button in the header finishes the
 * activity.
 */
package kr.co.selreren.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kr.branotor.cc3mom.R;
import kr.co.selreren.net.HttpRequest;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends AppActivity {

	private ArrayList<String> imageUrls;

	private ViewPager pager;
	private TextView titleView;

	ImageView backButton;

	private int startPosition;
	/**
	 * Stays 0 when the "imgs" extra is missing, in which case the title is never set at creation.
	 */
	int imageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_image_viewer);

		imageUrls = getIntent().getStringArrayListExtra("imgs");
		startPosition = getIntent().getIntExtra("position", 0);

		pager = (ViewPager) findViewById(R.id.pager);
		titleView = (TextView) findViewById(R.id.header_title);
		backButton = (ImageView) findViewById(R.id.header_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		if (imageUrls != null) {
			imageCount = imageUrls.size();
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		if (imageCount > 0) {
			// Shown 1-based: a start position of 2 with 5 images gives "3/5".
			titleView.setText(String.format("%s/%s", startPosition + 1, imageCount));
		}

		// Starting at index 0 fires no page change, which is why the title is set above rather
		// than left to onPageSelected.
		pager.setCurrentItem(startPosition);
	}

	/**
	 * Does nothing; this screen makes no HTTP requests.
	 */
	@Override
	protected void onResponse(HttpRequest request) {
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			titleView.setText(String.format("%s/%s", position + 1, imageCount));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Static, so it holds no reference to the activity; it only keeps the URL list.
	 */
	static class ImagePagerAdapter extends PagerAdapter {

		ArrayList<String> items;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		public ImagePagerAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of failing.
			return items == null ? 0 : items.size();
		}

		/**
		 * Builds a new PhotoView for each page and loads a 20% thumbnail before the full image.
		 * The view itself is returned as the page key.
		 */
		public View createPhotoView(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			AppLog.log("image >>>" + items.get(position));

			Glide.with(container.getContext()).load(items.get(position))
					.thumbnail(0.2f).into(photoView);

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with instantiateItem: the key object is the view, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
