/*
 * Lays out a two-column image wall. On the first layout pass it picks a URL list by the static
 * isFav flag and starts a LoadImagesThread, which downloads and decodes each URL in turn and posts
 * each bitmap back to the UI thread. There addImage scales the bitmap to half the screen width and
 * appends it to whichever column is shorter so far, which keeps the two heights close. Each image
 * opens ShowImgActivity with its URL, and is marked isFromFav when it came from the favourites
 * list.
 */
package com.syvovan.photowallfalls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 瀑布流: once laid out, fetches each image of Images.imageUrls (Images.imageUrlsFav when isFav)
 * off the UI thread and puts it into the shorter of the two columns; a tap opens the video.
 */
public class MyScrollView extends ScrollView {
	/**
	 * Static and read at the first layout, so a screen must set it before its wall is laid out to
	 * get the favourites list.
	 */
	public static boolean isFav = false;

	LinearLayout firstColumn, secondColumn;
	int firstColumnHeight = 0, secondColumnHeight = 0;
	/**
	 * onLayout runs on every layout pass, and this flag makes the columns get looked up and the
	 * loader start once per view.
	 */
	boolean loadOnce = false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!loadOnce) {
			loadOnce = true;
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			// The flag is copied into the thread, so the images' taps keep the wall they came from
			// even if isFav changes later.
			new LoadImagesThread(isFav, isFav ? Images.imageUrlsFav : Images.imageUrls).start();
		}
	}

	private void addImage(final String imageUrl, Bitmap bitmap, final boolean fav) {
		// The wall is inflated without a parent, so the columns take their width from the images.
		int columnWidth = getResources().getDisplayMetrics().widthPixels / 2;
		// Keeps the aspect ratio at the column width: a 40×30 bitmap on a 1080-pixel-wide screen
		// gives a width of 540 and a height of 30*540/40 = 405.
		int imageHeight = bitmap.getHeight() * columnWidth / bitmap.getWidth();
		LinearLayout column;
		// Ties go to the first column, so three equal images land first, second, first, which
		// gives the 2 and 1 children that MainWallTest expects.
		if (firstColumnHeight <= secondColumnHeight) {
			column = firstColumn;
			firstColumnHeight += imageHeight;
		} else {
			column = secondColumn;
			secondColumnHeight += imageHeight;
		}
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ShowImgActivity.class);
				intent.putExtra("filePath", imageUrl);
				if (fav) {
					intent.putExtra("isFromFav", "1");
				}
				getContext().startActivity(intent);
			}
		});
		column.addView(imageView, new LinearLayout.LayoutParams(columnWidth, imageHeight));
	}

	class LoadImagesThread extends Thread {
		boolean fav;
		String[] imageUrls;

		LoadImagesThread(boolean fav, String[] imageUrls) {
			this.fav = fav;
			this.imageUrls = imageUrls;
		}

		@Override
		public void run() {
			// URLs are fetched one after another. A failed connection is printed and skipped, and
			// a body that does not decode gives a null bitmap and is dropped, so the later images
			// still arrive in list order.
			for (final String imageUrl : imageUrls) {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(imageUrl).openConnection();
					InputStream in = con.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// Views and the column height counters are touched only on the UI thread,
						// through this post.
						post(new Runnable() {
							@Override
							public void run() {
								addImage(imageUrl, bitmap, fav);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}
	}
}
