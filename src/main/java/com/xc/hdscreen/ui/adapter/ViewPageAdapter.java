/*
 * Pages through a list of image locations as full-screen zoomable photos. Each page is inflated
 * once, loaded by Glide as a bitmap in the background, and wrapped with a PhotoViewAttacher for
 * zooming. The page stays in a position-keyed cache until the pager destroys it. Tapping the photo
 * finishes the hosting activity, so the context must be an Activity.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xc.hdscreen.R;
import com.xc.hdscreen.view.photoview.PhotoViewAttacher;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {
    private Context context;
    private List<String> images;
    public static Object tag = new Object();
    /**
     * Page views by position; its initial capacity is the image count at construction.
     */
    private SparseArray<View> cacheView;
    /**
     * Page most recently built or fetched by instantiateItem; it is used only within that call.
     */
    private View view;
    /**
     * Holds the first container passed to instantiateItem; later containers do not replace it.
     */
    private ViewGroup containerTemp;

    public ViewPageAdapter(Context ctx, List<String> images) {
        this.context = ctx;
        this.images = images;
        // images must not be null, since its size sets the initial cache capacity.
        cacheView = new SparseArray<>(images.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); //删除页卡
        cacheView.remove(position);
    }

    @Override//页卡初始化
    public Object instantiateItem(ViewGroup container, final int position) {
        if (containerTemp == null) {
            containerTemp = container;
        }
        // Pages are cached by position until destroyed. destroyItem detaches the view and drops it
        // from the cache, so a destroyed page is loaded again when revisited.
        view = cacheView.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vp_item_image, container, false);
            view.setTag(position);
            final ImageView image = (ImageView) view.findViewById(R.id.image);
            // The attacher is attached before the bitmap arrives, so the tap listener works even
            // while the image is still loading.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image, true,context);
            Glide.with(context).load(images.get(position))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            image.setImageBitmap(bitmap);
                            // update is called after the bitmap is set, so the attacher works with
                            // the loaded image instead of the empty one.
                            photoViewAttacher.update();
                            // Once loaded, the image fills its parent, centered, with a 1 px top
                            // margin.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.topMargin = 1;
                            layoutParams.gravity = Gravity.CENTER;
                            image.setLayoutParams(layoutParams);
                        }
                    });

            // Any tap on the photo closes the browser by finishing the activity passed in as
            // context.
            photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ((Activity) context).finish();
                }
            });
            cacheView.put(position, view);
        }
        container.addView(view); //添加页卡
        return view; //返回页卡
    }

    @Override
    public int getCount() {
        return images.size();//页卡数
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so an identity check matches a page to its
        // key object.
        return arg0 == arg1;
    }

}
