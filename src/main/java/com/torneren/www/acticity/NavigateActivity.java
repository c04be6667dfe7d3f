/*
 * Shows a first-run guide: a full-screen pager of three images loaded by name, with a button that
 * appears only on the last page and leads to the home flow. onCreate records isFirstLogin in
 * preferences. It may also open NotificationWebActivity on top when a stored notificationContent
 * exists and isShowedNotification is still false. The views must be looked up in init before
 * getimage runs, because getimage wires the button and pager. The adapter serves the same
 * ImageView instances that getimage stores in srclist.
 */
package com.torneren.www.acticity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torneren.www.R;
import com.torneren.www.acticity.notification.NotificationWebActivity;
import com.torneren.www.utils.AppPreferencesHelper;
import com.torneren.www.utils.UIHelper;

import java.util.ArrayList;

public class NavigateActivity extends BaseActivity {

    ViewPager viewpager;

    LinearLayout linlayout;
    /**
     * Page views, built once in getimage; the adapter adds and removes these exact instances
     * rather than creating new ones.
     */
    ArrayList<ImageView> srclist = new ArrayList<>();
    ArrayList<ImageView> pointlist = new ArrayList<>();

    Button button;

    private boolean isFirst = false;//表示是否到过最右端

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On API 21 and later the layout also extends under the status bar, on top of the window
        // fullscreen flag set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            View decorView = window.getDecorView();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);

        }

        // The layout must be set before init calls findViewById, or the lookups find nothing.
        setContentView(R.layout.activity_navigate);

        //初始化
        init();

        // Starts hidden; onPageSelected reveals it only on the last page.
        button.setVisibility(View.INVISIBLE);

        //设置sharedpreferences里面登陆的标识
        AppPreferencesHelper.getInstance().setState("isFirstLogin", true);


        getimage();

        //点击通知用
        if (!"not found".equals(AppPreferencesHelper.getInstance().getString("notificationContent")) && !AppPreferencesHelper.getInstance().getState("isShowedNotification")) {
            startActivity(new Intent(this, NotificationWebActivity.class));
        }
    }

    public void init() {
        viewpager = findViewById(R.id.navigate_viewpager);
        linlayout = findViewById(R.id.navigate_linearlayout);
        button = findViewById(R.id.navtgate_btn);
    }

    //获取图片
    public void getimage() {
        for (int i = 0; i < 3; i++) {
            // Resolves mipmap names default0, default1 and default2; getIdentifier returns 0 when
            // no resource has that name.
            int resId = getResources().getIdentifier("default" + i, "mipmap", getPackageName());

            ImageView image = new ImageView(this);
            image.setImageResource(resId);


            /**
             * FIT_XY 平铺
             * CENTER 居中
             * CENTER_CROP 保持纵横比的大小显示图像的中心部分，使图像的长边等于或大于对应的视图尺寸
             * CENTER_INSIDE 保持纵横比缩小或大小一个图像，使该图像完全显示
             */
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            srclist.add(image);


        }


        button.setOnClickListener(v -> UIHelper.autoHome(this));

        // Set after srclist is filled, because getCount reads its size.
        viewpager.setAdapter(new MyAdapter());

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int index = 0;


            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }


            @Override
            public void onPageSelected(int position) {
                // With three images the last index is 2: selecting page 2 shows the button, and
                // swiping back to 0 or 1 hides it again.
                if (position == srclist.size() - 1) {


                    button.setVisibility(View.VISIBLE);

                    if (!isFirst) {


                        isFirst = true;
                    }

                } else {

                    button.setVisibility(View.INVISIBLE);
                }

                index = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }


        });


    }

    //设置VIewpager的适配器
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return srclist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(srclist.get(position));
            return srclist.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the cached view so it can be added again when the page is recreated.
            container.removeView(srclist.get(position));

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }

}
