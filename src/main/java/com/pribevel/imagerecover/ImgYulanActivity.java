/*
 * Previews one image described by the ImageInfo passed in the EXTRA_IMAGEINFO extra. onCreate
 * reads the extra, runs initView to fill the labels and set ll_shuiyin_root, then runs showImage.
 * initView must come first because showImage draws into the view that initView looks up. The
 * decoded bitmap belongs to this activity and is recycled in onDestroy.
 */
package com.pribevel.imagerecover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.util.ImageCache;
import com.pribevel.imagerecover.util.ImageType;

public class ImgYulanActivity extends BaseActivity {

    public static final String EXTRA_IMAGEINFO = "ImgYulanActivity.EXTRA_IMAGEINFO";
    private volatile ImageInfo imageInfo;
    private TextView imgDaxiaoTextView;
    private TextView imgChicunTextView;
    private SimpleDraweeView my_image_view;
    private Bitmap showBitmap;
    private LinearLayout ll_shuiyin_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_yulan);
        getSupportActionBar().setTitle("图片预览");
        if (getIntent() == null) {
            finish();
        } else {
            imageInfo = getIntent().getParcelableExtra(EXTRA_IMAGEINFO);
            initView();
            showImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory, and the view is then cleared so it no longer holds the
        // recycled bitmap.
        if (showBitmap != null) {
            showBitmap.recycle();
            showBitmap = null;
        }
        if (my_image_view != null) {
            my_image_view.setImageBitmap(null);
        }
    }

    private void showImage() {
        // IMAGE decodes the whole file at ARGB_8888. IMAGECACHE passes the path together with the
        // head and tail index to ImageCache. Any other type, or a failed decode, leaves showBitmap
        // null and clears the view.
        if (imageInfo.getImageType() == ImageType.IMAGE) {
            BitmapFactory.Options config = new BitmapFactory.Options();
            config.inPreferredConfig = Bitmap.Config.ARGB_8888;
            showBitmap = BitmapFactory.decodeFile(imageInfo.getImgPath(), config);
        } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
            showBitmap = ImageCache.getBitmapByImageCache(imageInfo.getImgPath(),
                    imageInfo.getHeadIndex(),
                    imageInfo.getTailIndex(),
                    Bitmap.Config.ARGB_8888,
                    1);
        }
        my_image_view.setImageBitmap(showBitmap);
    }

    private void initView() {
        ll_shuiyin_root = findViewById(R.id.ll_shuiyin_root);
        // When isPrice is true, ll_shuiyin_root is hidden; otherwise it is shown.
        if (imageInfo.isPrice()) {
            ll_shuiyin_root.setVisibility(View.GONE);
        } else {
            ll_shuiyin_root.setVisibility(View.VISIBLE);
        }
        my_image_view = findViewById(R.id.my_image_view);
        imgChicunTextView = findViewById(R.id.imgChicunTextView);
        imgDaxiaoTextView = findViewById(R.id.imgDaxiaoTextView);
        // Formats the label as suffix:widthxheight, for example jpg:1080x1920.
        imgChicunTextView.setText(imageInfo.getImageSuffix().getSuffix() + ":" + imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight());
        imgDaxiaoTextView.setText("大小:" + imageInfo.getImgSizeStr());
    }
}
