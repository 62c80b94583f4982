/*
 * Binds a list of ImageInfo items into square grid cells, each a quarter of the screen width,
 * showing the format, pixel size and file size with the picture. The list is held by reference, so
 * the owner edits it in place and calls notifyDataChanged to redraw. Pictures load through one of
 * two paths: WEBP files and IMAGECACHE items go through an ImageFetcher with its own memory cache,
 * the rest through Fresco. Tapping toggles an item's select flag when showSelect is on, long press
 * opens ImgYulanActivity with the item, and selection changes are reported through the delegate's
 * showSelectBadge.
 */
package com.pribevel.imagerecover.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pribevel.imagerecover.ImgYulanActivity;
import com.pribevel.imagerecover.R;
import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.itf.BadgeDelegate;
import com.pribevel.imagerecover.util.ImageType;
import com.pribevel.imagerecover.util.image.ImageCache;
import com.pribevel.imagerecover.util.image.ImageFetcher;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片修复Adapter
 */
public class ImageRecoverAdapter extends RecyclerView.Adapter<ImageRecoverAdapter.ImageRecoverViewHolder> {

    /**
     * Supplies the activity used for inflation, resources, cache setup and starting the preview,
     * and receives showSelectBadge after each selection change.
     */
    private final BadgeDelegate delegate;
    private final LayoutInflater layoutInflater;
    /**
     * The same list object the caller passed in, never copied, so the caller's edits show after a
     * notify call.
     */
    private final ArrayList<ImageInfo> images;

    /**
     * Cell width: a quarter of the screen width in pixels, matching a four-column grid; on a
     * 1080-pixel-wide screen this is 270.
     */
    private final int width;
    /**
     * Picture size for the views and for decoding; it equals width, and imgHeight equals it, so
     * each picture area is square.
     */
    private final int imgWidth;
    private final int imgHeight;

    private final ImageFetcher imageFetcher;

    /**
     * Defaults to true; when false, taps on a cell are ignored.
     */
    private boolean showSelect=true;

    private final RecyclerView recyclerView;//RecyclerView引用

    public ImageRecoverAdapter(BadgeDelegate delegate, RecyclerView recyclerView, ArrayList<ImageInfo> images){
        this.delegate = delegate;
        this.layoutInflater = LayoutInflater.from(delegate.activity());
        this.recyclerView=recyclerView;
        this.images = images;

        //屏幕宽度的四分之一
        this.width= delegate.activity().getResources().getDisplayMetrics().widthPixels/4;

        //图片宽高
        this.imgWidth= delegate.activity().getResources().getDisplayMetrics().widthPixels/4;
        this.imgHeight= imgWidth;

        // Parameters for the fetcher's cache: memory cache percent set to 0.125 and disk cache
        // disabled, so fetched pictures are kept only in memory.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(delegate.activity(),delegate.activity().getCacheDir().getAbsolutePath());
        imageCacheParams.setMemCacheSizePercent(0.125f);
        imageCacheParams.diskCacheEnabled=false;

        // The fetcher decodes at the cell size, shows img_recover_default while loading, and
        // attaches its cache through the activity's support fragment manager.
        this.imageFetcher =new ImageFetcher(delegate.activity(),imgWidth, imgHeight);
        this.imageFetcher.setLoadingImage(R.drawable.img_recover_default);
        this.imageFetcher.addImageCache(delegate.activity().getSupportFragmentManager(), imageCacheParams);
    }

    /**
     * Returns this for chaining; the click handler reads the field at click time, so a change also
     * affects cells already bound.
     */
    public ImageRecoverAdapter setShowSelect(boolean showSelect) {

        this.showSelect=showSelect;
        return this;
    }

    /**
     * Empties both caches used by the cells: the fetcher's and Fresco's in-memory pipeline caches.
     */
    public void clearCache() {

        imageFetcher.clearCache();
        Fresco.getImagePipeline().clearMemoryCaches();//Fresco 内存缓存
    }

    /**
     * Rebinds every cell; the owner calls this after replacing the list contents.
     */
    public void notifyDataChanged() {

        notifyDataSetChanged();
    }

    @Override
    public ImageRecoverAdapter.ImageRecoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are set once when a holder is created, not on each bind, because every cell has
        // the same size; the root takes the quarter-screen width and wraps its height.
        ImageRecoverAdapter.ImageRecoverViewHolder holder= new ImageRecoverAdapter.ImageRecoverViewHolder(layoutInflater.inflate(R.layout.cell_image_recover, parent, false));

        //设置单元格尺寸
        holder.my_image_view.setLayoutParams(new RelativeLayout.LayoutParams(this.imgWidth,this.imgHeight));
        // iv_shuiying gets the same size as the picture so both cover the same area.
        holder.iv_shuiying.setLayoutParams(new RelativeLayout.LayoutParams(this.imgWidth,this.imgHeight));

        holder.ll_root.setLayoutParams(new ViewGroup.LayoutParams(this.width,ViewGroup.LayoutParams.WRAP_CONTENT));

        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ImageRecoverAdapter.ImageRecoverViewHolder holder, final int position) {

        // The listeners below close over this info object and this position.
        final ImageInfo info = images.get(position);
        // Records the bound adapter position on the item itself.
        info.setPosition(position);

        // For a 4000 by 3000 picture this shows the suffix text followed by :4000x3000.
        holder.imgChicunTextView.setText(info.getImageSuffix().getSuffix()+":"+info.getImgWidth()+"x"+info.getImgHeight());//照片尺寸
        holder.imgDaxiaoTextView.setText("大小:"+info.getImgSizeStr());//照片大小

        // Detach the old listener before setChecked: in a recycled holder it still belongs to the
        // previous item, and setChecked would fire it and change that item's select flag.
        holder.cb_select.setOnCheckedChangeListener(null);
        holder.cb_select.setChecked(info.isSelect());
        // The checkbox is visible only for selected items, so it serves as the selection marker;
        // unchecking it sets the flag false, and the next rebind hides it.
        holder.cb_select.setVisibility(info.isSelect() ? View.VISIBLE : View.GONE);
        holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                info.setSelect(isChecked);
                delegate.showSelectBadge();
            }
        });

        holder.ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(showSelect){

                    info.setSelect(!info.isSelect());
                    // Rebinding this one cell, at the position captured at bind time, refreshes the
                    // checkbox state and visibility.
                    notifyItemChanged(position);
                    delegate.showSelectBadge();
                }
            }
        });

        holder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent = new Intent(delegate.activity(), ImgYulanActivity.class);
                // NEW_TASK is set because the intent is started from the delegate's activity
                // through the adapter; the extra key is the one the preview reads.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra(ImgYulanActivity.EXTRA_IMAGEINFO, info);
                delegate.activity().startActivity(intent);

                // Returning true consumes the long press, so no click follows it to toggle the
                // selection.
                return true;
            }
        });

        // The loader is chosen by item type and, for plain image files, by the .webp ending of the
        // path.
        if(info.getImageType() == ImageType.IMAGE){

            //webp 格式用 ImageFetcher 加载，其他格式用 Fresco 加载
            if(info.getImgPath().toLowerCase().endsWith(".webp")){

                // Loaded from the file through the fetcher, decoded at cell size.
                imageFetcher.loadImage(new File(info.getImgPath()), holder.my_image_view);
            }else {

                // Fresco is given a file URI and asked to decode down to the cell size and rotate
                // by the image's orientation; passing the old controller lets a recycled view
                // reuse it.
                Uri uri = Uri.parse("file://" + info.getImgPath());
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(imgWidth, imgHeight))
                        .setAutoRotateEnabled(true)
                        .build();
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .setOldController(holder.my_image_view.getController())
                        .build();
                holder.my_image_view.setController(draweeController);
            }
        }else if(info.getImageType() == ImageType.IMAGECACHE){

            // IMAGECACHE items are handed to the fetcher as the whole ImageInfo rather than a
            // File.
            imageFetcher.loadImage(info, holder.my_image_view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.images == null ? 0 : this.images.size();
    }

    /**
     * Looks up the cell's views once per holder, so binding does not search the layout again.
     */
    class ImageRecoverViewHolder extends RecyclerView.ViewHolder {

        final SimpleDraweeView my_image_view;//用于展示照片的ImageView
        final TextView imgChicunTextView;//照片尺寸
        final TextView imgDaxiaoTextView;//照片大小
        final LinearLayout ll_root;
        final CheckBox cb_select;
        final ImageView iv_shuiying;

        public ImageRecoverViewHolder(View itemView) {
            super(itemView);

            my_image_view= itemView.findViewById(R.id.my_image_view);
            imgChicunTextView= itemView.findViewById(R.id.imgChicunTextView);
            imgDaxiaoTextView= itemView.findViewById(R.id.imgDaxiaoTextView);
            ll_root= itemView.findViewById(R.id.ll_root);
            cb_select= itemView.findViewById(R.id.cb_select);
            iv_shuiying= itemView.findViewById(R.id.iv_shuiying);
        }
    }
}
