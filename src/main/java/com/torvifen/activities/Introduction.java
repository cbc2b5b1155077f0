/*
 * Shows a five-page image walkthrough in a ViewPager, then leaves for the next screen. The inner
 * adapter inflates one image page per drawable id, and a page-change listener swaps Skip and Next
 * for Get Started on the last page. Skip, Get Started and back all go through startIntent. It
 * opens About when the application's recorded last activity is About and NewEntryView otherwise,
 * closing this screen.
 */
package com.torvifen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvifen.application.LorentzApplication;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

public class Introduction extends AppCompatActivity {
    private static final String TAG = "Introduction";
    private ViewPager viewPager;
    private Button skipButton;
    private Button nextButton;
    private Button getStartedButton;
    /**
     * Drawable ids in page order. The adapter holds the same list, so its size sets both the page
     * count and the last-page check.
     */
    private List<Integer> drawableResourceList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_layout);

        viewPager = findViewById(R.id.introduction_vp);
        drawableResourceList = new ArrayList<>();
        drawableResourceList.add(R.drawable.onboarding_1);
        drawableResourceList.add(R.drawable.onboarding_2);
        drawableResourceList.add(R.drawable.onboarding_3);
        drawableResourceList.add(R.drawable.onboarding_4);
        drawableResourceList.add(R.drawable.onboarding_5);
        IntroductionPagerAdapter introductionPagerAdapter = new IntroductionPagerAdapter(this, drawableResourceList);
        viewPager.setAdapter(introductionPagerAdapter);

        skipButton = findViewById(R.id.introduction_skip_btn);
        skipButton.setOnClickListener(buttonOnClickListener);

        nextButton = findViewById(R.id.introduction_next_btn);
        nextButton.setOnClickListener(buttonOnClickListener);

        getStartedButton = findViewById(R.id.introduction_get_started_btn);
        getStartedButton.setOnClickListener(buttonOnClickListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With five images the last index is 4. Only there does Get Started replace Skip
                // and Next, and scrolling back restores them.
                if(position == drawableResourceList.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    getStartedButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    getStartedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private final View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three buttons and chooses by view id. Skip and Get Started
            // share the same exit.
            switch (v.getId()) {
                case R.id.introduction_skip_btn:
                case R.id.introduction_get_started_btn:
                    startIntent();
                    break;
                case R.id.introduction_next_btn:
                    // Moves forward one page. Next is hidden on the last page, so the step
                    // normally stays within index 0 to 4.
                    if(viewPager.getCurrentItem() < drawableResourceList.size()) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    break;
            }
        }
    };

    private class IntroductionPagerAdapter extends PagerAdapter {

        private List<Integer> drawableResourceList;
        private LayoutInflater layoutInflater;

        public IntroductionPagerAdapter(Context context, List<Integer> drawableResourceList) {
            this.drawableResourceList = drawableResourceList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates without attaching and then adds the page itself, since PagerAdapter expects
            // instantiateItem to put the page into the container.
            RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.introduction_item, container, false);
            ImageView imageView = relativeLayout.findViewById(R.id.introduction_item_iv);
            imageView.setImageResource(drawableResourceList.get(position));

            container.addView(relativeLayout);

            // The page view serves as its own key, so isViewFromObject can match it by identity
            // and destroyItem can remove it directly.
            return relativeLayout;
        }

        @Override
        public int getCount() {
            return drawableResourceList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }
    }

    private void startIntent() {
        // The literal is compared with the name, so a null name falls through to NewEntryView.
        String lastActivityName = LorentzApplication.getLastActivitySimpleName();
        Log.i(TAG, "startIntent: lastActivity >> " + lastActivityName);

        if ("About".equals(lastActivityName)) {
            startIntent(About.class);
        } else {
            startIntent(NewEntryView.class);
        }
    }

    private void startIntent(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        // NO_HISTORY keeps the target off the back stack once left, and finish() removes the
        // introduction so back cannot reach it again.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Continue to About or NewEntryView and close the introduction
        startIntent();
        super.onBackPressed();
    }
}
