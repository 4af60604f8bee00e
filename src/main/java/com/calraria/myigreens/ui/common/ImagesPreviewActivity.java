/*
 * Pages through a list of image URLs, keeping the title in step with the page shown. In edit mode,
 * deleting removes the URL from the same list the pager reads and refreshes the adapter, and the
 * overridden finish hands that list back as the result on every exit. The static start methods
 * build the intent; only startForEditResult sets the edit flag.
 */
package com.calraria.myigreens.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.ZoomableRemoteImageView;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.MultiPageAdapter;
import com.calraria.myigreens.widget.MultiPageView;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;

/**
 * Full-screen pager over image URLs, titled "i/n". Started for an edit result, it offers "删除" for
 * the current image and always returns RESULT_OK with the URLs still kept under EXTRA_IMAGES (an
 * empty list when all were deleted).
 */
public class ImagesPreviewActivity extends BaseNavActivity {

    public static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    private static final String KEY_POSITION = "extra_position";
    private static final String KEY_EDITABLE = "extra_editable";

    private MultiPageView mViewPager;
    private ArrayList<String> mImages;
    /**
     * Stays false unless the intent asks for editing; it decides both whether the delete item is
     * shown and whether finish sets a result.
     */
    private boolean isEditable = false;
    private final ImagesAdapter mAdapter = new ImagesAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // Closing here happens before the edit flag is read, so in this case no result is set,
        // even when started through startForEditResult.
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        // Read before setContentView, which adds the nav items.
        isEditable = getIntent().getBooleanExtra(KEY_EDITABLE, false);
        int position = getIntent().getIntExtra(KEY_POSITION, 0);

        setContentView(R.layout.activity_images_preview);
        mViewPager = (MultiPageView) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle(position);
            }
        });
        mViewPager.setAdapter(mAdapter);
        // No smooth scroll, so the chosen image shows at once; the title is then built from the
        // page the pager reports.
        mViewPager.setCurrentItem(position, false);
        refreshTitle(mViewPager.getCurrentItem());
    }

    private void refreshTitle(int index) {
        // Shows a 1-based index, e.g. index 0 of 3 images gives "1/3".
        getNavigationBar().setTitle((index + 1) + "/" + mImages.size());
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        if (isEditable) {
            nav.addFromRight(NavItems.delete);
        }
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        // Only the delete item is acted on here; other items fall through.
        if (item.getId() == NavItems.delete.getId()) {
            deleteCurrent();
        }
    }

    private void deleteCurrent() {
        int index = mViewPager.getCurrentItem();
        // Guards against a current item outside the list before removing.
        if (index >= 0 && index < mImages.size()) {
            mImages.remove(index);
            // Deleting the last image closes the screen, and finish returns the now empty list.
            if (mImages.isEmpty()) {
                finish();
                return;
            }
            mAdapter.notifyDataSetChanged();
            // The title is read after notifyDataSetChanged so it follows the page the pager shows
            // once the list is one shorter, e.g. after a delete from 4 images it ends in "/3".
            refreshTitle(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void finish() {
        if (isEditable) {
            Intent data = new Intent();
            // The list sent back is mImages itself, so it reflects every deletion made on this
            // screen.
            data.putStringArrayListExtra(EXTRA_IMAGES, mImages);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private class ImagesAdapter extends MultiPageAdapter {

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
        }

        @Override
        public View getPageView(int position, View convertView, ViewGroup parent) {
            final ZoomableRemoteImageView imgView;
            // A recycled page is reused only when it is an image view; anything else is replaced
            // by a fresh inflate.
            if (convertView instanceof ZoomableRemoteImageView) {
                imgView = (ZoomableRemoteImageView) convertView;
            } else {
                imgView = (ZoomableRemoteImageView) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_wallpaper_gallery, parent, false);
            }
            // Loads the URL at this position, showing the failure drawable if it can't be loaded.
            ImageLoader.getInstance().loadImage(imgView, mImages.get(position), R.drawable.ic_img_load_failed_no_bg);
            return imgView;
        }
    }

    /**
     * Wraps one URL in a list and opens it read-only at position 0.
     */
    public static void start(Context context, String url) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        start(context, urls, 0);
    }

    /**
     * Read-only, so no result is set when the screen closes.
     */
    public static void start(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, ImagesPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, urls);
        intent.putExtra(KEY_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * The result comes back to activity.onActivityResult with requestCode.
     */
    public static void startForEditResult(Activity activity, ArrayList<String> urls, int position, int requestCode) {
        Intent intent = new Intent(activity, ImagesPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, urls);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_EDITABLE, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
