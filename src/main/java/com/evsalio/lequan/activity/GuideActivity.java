/*
 * Shows a four-page introduction in a ViewPager, with one dot per page, and an enter button on the
 * last page. While the screen is started, a single-thread scheduler posts to a Handler every five
 * seconds, and the Handler moves to the next page until it reaches the last one. The enter button
 * reads the "flag" extra: when it names WelcomeActivity it sets the first-use preference to false
 * and opens MainActivity; otherwise it just closes. onCreate loads the drawables before building
 * the pages, and builds the pages (which creates viewPager) before setting the adapter.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsalio.lequan.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends BaseActivity {

    private View pagerRoot;
    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    /**
     * Holds one dot per page, in page order, so a page index picks its dot.
     */
    private ImageView[] pointImages;
    private ImageView pointImage;
    private List<View> pageViews;

    private View page1View,page2View,page3View,page5View,spareView;
    private ImageView page1Image,page2Image,page3Image,page5Image,spareImage;
    private Drawable page1Drawable,page2Drawable,page3Drawable,page4Drawable,spareDrawable;
    private Button enterButton;

    private ScheduledExecutorService executor;
    private AutoScrollTask scrollTask = null;
    /**
     * Shared by the page listener and the Handler, so auto-scrolling continues from any page the
     * user swipes to.
     */
    private int currentPage;//初始页面

    private String source; //判断是从何处来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadResources();
        buildPages();
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private void loadResources() {
        // The caller must supply extras with a "flag" string; the enter button compares against
        // it.
        Bundle bundle = getIntent().getExtras();
        //取出bundle中的数据
        source = bundle.getString("flag");
        page1Drawable = getResources().getDrawable(R.drawable.guide_page1);
        page2Drawable = getResources().getDrawable(R.drawable.guide_page2);
        page3Drawable = getResources().getDrawable(R.drawable.guide_page3);
        page4Drawable = getResources().getDrawable(R.drawable.guide_page4);
    }

    private void buildPages() {
        LayoutInflater inflater = getLayoutInflater();
        page1View = inflater.inflate(R.layout.activity_guide_page1,null);
        page1Image = (ImageView) page1View.findViewById(R.id.iv_guide_page1);
        page1Image.setImageDrawable(page1Drawable);
        page2View = inflater.inflate(R.layout.activity_guide_page2,null);
        page2Image = (ImageView) page2View.findViewById(R.id.iv_guide_page2);
        page2Image.setImageDrawable(page2Drawable);
        page3View = inflater.inflate(R.layout.activity_guide_page3,null);
        page3Image = (ImageView) page3View.findViewById(R.id.iv_guide_page3);
        page3Image.setImageDrawable(page3Drawable);
        page5View = inflater.inflate(R.layout.activity_guide_page5,null);
        page5Image = (ImageView) page5View.findViewById(R.id.iv_guide_page5);
        // The fourth page uses page4Drawable, although its views are named page5.
        page5Image.setImageDrawable(page4Drawable);
        enterButton = (Button) page5View.findViewById(R.id.btn_guide);
        enterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	//判断是从何而来
            	if(source.equals("WelcomeActivity")){
            		// Only an entry from WelcomeActivity clears the first-use flag and moves on to
            		// the main screen.
            		SharedPreferences prefs = getSharedPreferences("com.evsalio.lequan.activity_preferences", MODE_PRIVATE);
                    prefs.edit().putBoolean("first_use_1.0.0", false).commit();
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
            	} else {
            		finish();
            	}
            }
        });
        pageViews = new ArrayList<View>();
        pageViews.add(page1View);
        pageViews.add(page2View);
        pageViews.add(page3View);
        pageViews.add(page5View);
        // One dot per page: four pages give four dots, and the first is shown focused.
        pointImages = new ImageView[pageViews.size()];
        pagerRoot = inflater.inflate(R.layout.activity_guide,null);
        viewPager = (ViewPager) pagerRoot.findViewById(R.id.guide_viewPager);
        pointsLayout = (LinearLayout) pagerRoot.findViewById(R.id.guide_viewPoints);
        for(int i=0;i<pageViews.size();i++){
            pointImage = new ImageView(GuideActivity.this);
            pointImage.setLayoutParams(new ViewGroup.LayoutParams(30,30));
            pointImage.setPadding(10,0,10,0);
            pointImages[i] = pointImage;
            if(i == 0){
                pointImages[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_focused));
            } else {
                pointImages[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_unfocused));
            }
            pointsLayout.addView(pointImages[i]);
        }
        // The activity's content is the inflated root that contains viewPager and the dot row.
        this.setContentView(pagerRoot);
    }

    class GuidePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Page views are their own keys, since instantiateItem returns the view it adds.
            return arg0==arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is set focused and then reset to unfocused unless it belongs to the
            // selected page, so exactly one dot ends up focused.
            for(int i=0;i<pointImages.length;i++){
                pointImages[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_focused));
                if(position != i){
                    pointImages[i].setImageDrawable(getResources().getDrawable(R.drawable.image_shower_unfocused));
                }
            }
            currentPage = position; // 跳转页面时改变当前页面
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only below index 3, the last page; for example 2 becomes 3 and the next
            // message does nothing, so the modulo never wraps back to the first page.
            if(currentPage < 3){
                currentPage = (currentPage + 1) % pointImages.length;
                viewPager.setCurrentItem(currentPage);
            }
        }
    };

    @Override
    protected void onStart(){
        super.onStart();
        // A new executor is made on every start because onStop shuts down the previous one.
        executor = Executors.newSingleThreadScheduledExecutor();
        scrollTask  = new AutoScrollTask();
        // The first move comes five seconds after start, and each later one five seconds after the
        // previous run ends.
        executor.scheduleWithFixedDelay(scrollTask, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        executor.shutdownNow();
        super.onStop();
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // The task runs on the executor thread, so the page change is handed to the
            // Handler to update currentPage and run setCurrentItem on the thread that created it.
            handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
        }
    }

    @Override
    protected void onDestroy(){
        if(scrollTask != null) {
            // Removes any page-change messages still queued so none reach the pager after
            // destruction.
            handler.removeCallbacksAndMessages(null); // 把未处理的消息从消息队列中移除
        }
        executor.shutdownNow();
        // Clearing each drawable's callback detaches it from its view before the references are
        // dropped.
        page1Drawable.setCallback(null);
        page1Drawable = null;
        page2Drawable.setCallback(null);
        page2Drawable = null;
        page3Drawable.setCallback(null);
        page3Drawable = null;
        page4Drawable.setCallback(null);
        page4Drawable = null;
        super.onDestroy();
    }

}
