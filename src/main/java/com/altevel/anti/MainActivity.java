/*
 * Two-tab main screen: each tab label switches the shared container between a period page and a
 * news page. Both pages are fragments that are created on first use and afterwards only hidden and
 * shown. Every switch runs in one transaction that first hides all known fragments, then resets
 * both tab labels to their plain icon and color, then marks and shows the chosen one. The icons
 * are loaded once in onCreate and redrawn into bitmap drawables before use.
 */
package com.altevel.anti;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout tabMenu;
    private TextView tabPeriod;
    private TextView tabNews;
    private Drawable tab_menu_period;
    private Drawable tab_menu_period_select;
    private Drawable tab_menu_news;
    private Drawable tab_menu_news_select;

    private PeriodFragment periodFragment;
    private NewsFragment newsFragment;
    private GestureDetector gestureDetector;
    private WebView mWebView;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabMenu = findViewById(R.id.tab_menu);
        tabPeriod = findViewById(R.id.period);
        tabNews = findViewById(R.id.news);

        tab_menu_period = ContextCompat.getDrawable(
                getApplicationContext(), R.mipmap.ic_period);
        tab_menu_period_select = ContextCompat.getDrawable(
                getApplicationContext(), R.mipmap.ic_period_select);
        tab_menu_news = ContextCompat.getDrawable(
                getApplicationContext(), R.mipmap.ic_news);
        tab_menu_news_select = ContextCompat.getDrawable(
                getApplicationContext(), R.mipmap.ic_news_select);
        // A factor of 1 keeps each icon at its intrinsic size; the call only redraws it into a new
        // bitmap-backed drawable.
        tab_menu_period = zoomDrawable(tab_menu_period,1);
        tab_menu_period_select = zoomDrawable(tab_menu_period_select,1);
        tab_menu_news = zoomDrawable(tab_menu_news,1);
        tab_menu_news_select = zoomDrawable(tab_menu_news_select,1);

        tabPeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_period, null, null);
        tabNews.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_news, null, null);
        tabPeriod.setOnClickListener(this);
        tabNews.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already holds the earlier
        // fragments, so they are picked up here instead of being added a second time into the
        // container.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof PeriodFragment) periodFragment = (PeriodFragment) fragment;
            if (fragment instanceof NewsFragment) newsFragment = (NewsFragment) fragment;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        // Resets both tabs so the period tab can then be marked selected below.
        selected();
        //当前处于检查项页面
        tabPeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_period_select, null, null);
        tabPeriod.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_deal_pink));
        if(periodFragment == null){
            periodFragment = new PeriodFragment();
            transaction.add(R.id.fragment_container, periodFragment);
        }
        transaction.show(periodFragment);
        transaction.commit();
    }

    /**
     * Puts both tabs in their unselected state; callers apply the selected icon and color to one
     * tab afterwards, so this must run first.
     */
    public void selected(){
        tabPeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_period, null, null);
        tabPeriod.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_deal_hui));
        tabNews.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_news, null, null);
        tabNews.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_deal_hui));
    }

    /**
     * Only fragments already created are hidden; a tab never opened yet has no fragment to hide.
     */
    public void hideAllFragment(FragmentTransaction transaction){
        if (periodFragment != null) {
            transaction.hide(periodFragment);
        }
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        selected();
        // An id matching neither tab still commits, leaving every fragment hidden and both tabs
        // unselected.
        switch (view.getId()) {
            case R.id.period:
                tabPeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_period_select, null, null);
                tabPeriod.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_deal_pink));
                // Created lazily on the first tap and kept in the field, so later taps reuse the
                // same fragment and its loaded page.
                if (periodFragment == null) {
                    periodFragment = new PeriodFragment();
                    transaction.add(R.id.fragment_container, periodFragment);
                }
                transaction.show(periodFragment);
                break;
            case R.id.news:
                tabNews.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tab_menu_news_select, null, null);
                tabNews.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_deal_pink));
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                    transaction.add(R.id.fragment_container, newsFragment);
                }
                transaction.show(newsFragment);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Requires positive intrinsic width and height, since they size the bitmap; a drawable that
     * reports -1 for either cannot be converted. Opaque drawables get the 16-bit RGB_565 format
     * with no alpha, and all others get ARGB_8888.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 图片缩放
     *
     * @param drawable 要缩放的图片
     * @param w 图片的宽度和高度缩放倍数
     */
    static Drawable zoomDrawable(Drawable drawable, float w) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap
        Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
        // Scales both axes equally: a 48 by 48 icon with factor 2 becomes 96 by 96, and with
        // factor 1 it stays 48 by 48.
        matrix.postScale(w, w); // 缩放图片的倍数
        // The source region is the whole original bitmap; the last argument turns on filtering
        // while scaling.
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true); // 创建新的图片
        return new BitmapDrawable(newbmp);

    }

    @JavascriptInterface
    public void refreshWebView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Builds and adds a fresh fragment on each call and points the field at it; an earlier
        // period fragment is neither removed nor hidden here, and later tab switches only hide the
        // one this field holds.
        periodFragment = new PeriodFragment();
        transaction.add(R.id.fragment_container, periodFragment);
        transaction.show(periodFragment);
        transaction.commit();
    }
}
