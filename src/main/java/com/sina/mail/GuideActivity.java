/*
 * Full-screen first-run guide: a ViewPager with one inflated page per image in guideImages. Every
 * page gets a button wired to GuideStartClickListener, but only the last page makes it visible.
 */
package com.sina.mail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sina.mail.adapter.GuidePageAdapter;
import com.sina.mail.base.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private ArrayList<View> pages;
    private int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2,
            R.drawable.guide_3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and flags are set before setContentView, which Android requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide);
	}

    @Override
    protected final void initView() {
    	viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected final void initData() {
    	pages = new ArrayList<View>();
		for (int i = 0; i < guideImages.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			imageView.setBackgroundResource(guideImages[i]);
			Button skipButton = (Button) view.findViewById(R.id.btnNext);
			skipButton.setOnClickListener(new GuideStartClickListener(this));
			
			// With three images only index 2 shows the button; earlier pages keep the layout's
			// default visibility.
			if (i == guideImages.length - 1) {
				skipButton.setVisibility(View.VISIBLE);
			}
			pages.add(view);
		}
		
		viewPager.setAdapter(new GuidePageAdapter(pages));
    }
}
