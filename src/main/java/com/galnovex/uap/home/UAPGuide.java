/*
 * Shows a swipeable guide of four full-screen images, with a button that appears only once the
 * user reaches the last one. The ViewPager takes its pages from imageIds through the inner
 * adapter, which decodes each bitmap when a page is created and removes the view when the pager
 * drops it. Pressing the button sets key_guide to false in the UAPHomeConfigure preferences,
 * starts UAPLoad and finishes this activity, so Back does not return to the guide.
 */
package com.galnovex.uap.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galnovex.uap.db.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 引导页面
 *
 */
public class UAPGuide extends Activity {
	private ViewPager viewPager;
	private SharedPreferences shared;
	private Button btn;
	private ArrayList<ImageView> pages;
	private ArrayList<Integer> imageIds;
	private ImageView image;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) this.findViewById(R.id.guidePages);
		btn = (Button) this.findViewById(R.id.guide_btn);
		shared = this.getSharedPreferences("UAPHomeConfigure", 0);
		imageIds = new ArrayList<Integer>();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before navigating, so it is written even though this
				// activity finishes right after.
				shared.edit().putBoolean("key_guide", false).commit();
				final Intent intent = new Intent(UAPGuide.this, UAPLoad.class);
				startActivity(intent);
				UAPGuide.this.finish();
			}
		});
		imageIds.add(R.drawable.guide1);
		imageIds.add(R.drawable.guide2);
		imageIds.add(R.drawable.guide3);
		imageIds.add(R.drawable.guide4);
		final GuidePageAdapter adapter = new GuidePageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int page) {
				// With four images the last page is index 3; swiping back from it hides the button
				// again.
				if(page == imageIds.size()-1) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.GONE);
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and the purgeable options
	 * let the system reclaim pixel memory for these full-screen images.
	 */
	public static Bitmap readBitmap(Context context, int resId) {   
        BitmapFactory.Options opt = new BitmapFactory.Options();   
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inPurgeable = true;   
        opt.inInputShareable = true;    
        InputStream is = context.getResources().openRawResource(resId);  
        return BitmapFactory.decodeStream(is, null, opt);   
    }  
	
	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageIds.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			ImageView image = new ImageView(UAPGuide.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The bitmap is decoded again each time the pager creates this page, including when a
			// page it dropped comes back.
			image.setImageBitmap(readBitmap(UAPGuide.this, imageIds.get(position)));
			view.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a page to its view.
			return view == object;
		}
	}
}
