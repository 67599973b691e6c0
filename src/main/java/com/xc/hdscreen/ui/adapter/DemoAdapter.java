/*
 * Fills a list of demo devices, each row showing a cached snapshot, the device name, a play count
 * and a type. For each position getView looks for a JPEG named after the device in the FileManager
 * cache directory. VR entries show it in a circular image view, and other entries load it through
 * Glide with a centre crop and rounded corners. Rows without a snapshot fall back to a default
 * drawable. The data list must be set with setData before rows are requested, and tapping a row
 * opens the demonstration screen for that device.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.signature.StringSignature;
import com.gzch.lsplat.work.file.FileManager;
import com.gzch.lsplat.work.mode.DemoInfo;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.GlideRoundTransform;

import java.io.File;
import java.util.List;

public class DemoAdapter extends BaseAdapter {
    private Context ctx;
    private List<DemoInfo> datas;

    public DemoAdapter(Context context) {
        ctx = context;
    }

    public void setData(List<DemoInfo> demoInfos){
        datas = demoInfos;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views cached in a ViewHolder tag only when no
        // recycled view is passed in; otherwise the cached holder is reused.
        if(convertView==null){
            viewHolder = new ViewHolder();
           convertView = View.inflate(ctx, R.layout.demo_adapter_item_layout,null);
           viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.background_img);
           viewHolder.deviceName = (TextView) convertView.findViewById(R.id.demodevice_name);
           viewHolder.itemParent = (RelativeLayout) convertView.findViewById(R.id.item_parent);
           viewHolder.playNum = (TextView) convertView.findViewById(R.id.play_num);
           viewHolder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
           viewHolder.vrLin = (RelativeLayout) convertView.findViewById(R.id.vrLin);
           viewHolder.cirImg = (CircleImageView) convertView.findViewById(R.id.vrdeviceBg);
           convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The click handler below reads the position back from this tag rather than from the
        // getView parameter.
        viewHolder.itemParent.setTag(position);
        // The snapshot path is the cache directory followed by the device name and .jpeg, e.g. a
        // device named cam1 maps to the cache directory plus cam1.jpeg.
        String path = FileManager.getCacheFileDir() + datas.get(position).getDevice_name() + ".jpeg";
        File f = new File(path);
        Bitmap bm = null;
        // The file is decoded here both to learn whether a usable image exists and, for VR rows,
        // to display it directly.
        if (f.exists()) {
            bm = BitmapFactory.decodeFile(path);
        }
        // VR and non-VR rows use different views, so each branch hides the other's view to undo
        // what a recycled row may have shown.
        if (datas.get(position).isVr()) {
            viewHolder.bgImage.setVisibility(View.GONE);
            viewHolder.vrLin.setVisibility(View.VISIBLE);
            if (bm != null) {
                viewHolder.cirImg.setImageBitmap(bm);
            } else {
                viewHolder.cirImg.setImageResource(R.drawable.demo_bg_default);
            }
        } else {
            viewHolder.vrLin.setVisibility(View.GONE);
            viewHolder.bgImage.setVisibility(View.VISIBLE);
            if (bm != null) {
                // A signature built from the current time gives every load a new cache key, so a
                // snapshot file rewritten under the same name is reloaded instead of served from
                // Glide's cache; SOURCE keeps only the original data on disk.
                Glide.with(ctx.getApplicationContext()).load(Uri.fromFile(f))
                        .transform(new BitmapTransformation[]{new CenterCrop(ctx), new GlideRoundTransform(ctx, 5)})
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.demo_bg_default)
                        .dontAnimate()
                        .into(viewHolder.bgImage);
            } else {
                viewHolder.bgImage.setImageResource(R.drawable.demo_bg_default);
            }
        }
        viewHolder.bgImage.requestLayout();
        viewHolder.deviceName.setText(datas.get(position).getDevice_name());
        viewHolder.playNum.setText(datas.get(position).getNum());
        viewHolder.deviceType.setText(datas.get(position).getDeviceType());
        viewHolder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Only an in-range position starts the demonstration screen; the list may have
                // been replaced after this row was bound.
                if(pos>=0 && pos< datas.size()) {
                    Action.startDemostrationActivity(ctx, datas.get(pos).getDevice_name(), datas.get(pos).isVr());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView deviceName;
        ImageView bgImage;
        TextView playNum;
        TextView deviceType;
        CircleImageView cirImg;
        RelativeLayout vrLin;
        RelativeLayout itemParent;
    }
}
