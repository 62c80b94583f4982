/*
 * Shows, in a four-column grid, the images found directly inside the SDImageRecover folder on
 * external storage. onCreate inflates the layout, builds the grid and adapter in initView, then
 * scans the folder in bianli. That order matters because bianli writes to the adapter and to
 * tv_null, which initView sets up. The scan fills imagesTemp, then copies it into images, which is
 * the same list object the adapter was given, so the adapter sees the new items once
 * notifyDataChanged is called. The activity is also the adapter's BadgeDelegate, but its badge
 * callback does nothing here.
 */
package com.pribevel.imagerecover;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.imagerecover.adapter.ImageRecoverAdapter;
import com.pribevel.imagerecover.entity.ImageFileInfo;
import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.itf.BadgeDelegate;
import com.pribevel.imagerecover.util.FileUtil;
import com.pribevel.imagerecover.util.ImageSuffix;
import com.pribevel.imagerecover.util.ImageType;
import com.pribevel.imagerecover.util.ImageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class YiHuifuActivity extends BaseActivity implements BadgeDelegate {

    private RecyclerView recyclerView;
    private ImageRecoverAdapter adapter;
    private Activity context;
    private Executor executor = Executors.newCachedThreadPool();
    private TextView tv_null;

    /**
     * Passed by reference to the adapter in initView; bianli changes its contents in place and
     * never replaces it, so the adapter keeps reading it.
     */
    private ArrayList<ImageInfo> images=new ArrayList<>();
    /**
     * Scratch list built during a scan; cleared at the start of every bianli call so repeated
     * scans do not pile up entries.
     */
    private ArrayList<ImageInfo> imagesTemp=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_huifu);

        context=this;
        initView();

        getSupportActionBar().setTitle("已恢复照片");
        bianli();
    }

    private void initView(){

        recyclerView= findViewById(R.id.recyclerView);

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);

        adapter = new ImageRecoverAdapter(this,recyclerView,images);
        recyclerView.setAdapter(adapter);

        tv_null= findViewById(R.id.tv_null);

        // Turns off tap-to-select, so tapping a cell on this screen changes nothing; long press
        // still opens the preview.
        adapter.setShowSelect(false);
    }

    @Override
    public FragmentActivity activity() {
        return this;
    }

    @Override
    public void showSelectBadge() {

    }

    /**
     * 遍历修复图片文件夹的图片
     */
    private void bianli(){

            imagesTemp.clear();
            //获取SD卡路径
            String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // With external storage at /storage/emulated/0 this gives
            // /storage/emulated/0/SDImageRecover.
            String str_path= sd_path+ File.separator+"SDImageRecover";
            File dir=new File(str_path);

            // A missing folder, or a plain file at that path, shows the empty-state text instead
            // of the grid.
            if(dir.isDirectory()){
                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        String name = pathname.getName().toLowerCase();
                        // Matches the extension text anywhere in the lowercased name, not only at
                        // the end; GIF files are not accepted.
                        if( name.contains(".jpg") || name.contains(".png") || name.contains(".webp") || name.contains(".jpeg")){
                            return true;
                        }
                        return false;
                    }
                });

                // listFiles returns null if the folder cannot be listed; both null and an empty
                // array fall to the empty-state branch.
                if(files!=null && files.length!=0){

                    for(File f: files){

                        // Only the suffix of the result is used below; its image flag is not read.
                        ImageFileInfo imageFileInfo=imageFileInfo(f);

                        ImageInfo imageInfo=new ImageInfo();
                        imageInfo.setPrice(true);
                        imageInfo.setImgPath(f.getAbsolutePath());
                        imageInfo.setImageType(ImageType.IMAGE);
                        imageInfo.setImgSize(f.length());
                        imageInfo.setImgSizeStr(FileUtil.GetFileSize(f.length()));
                        imageInfo.setImageSuffix(imageFileInfo.getImageSuffix());
                        int[] imageWidthHeight= ImageUtil.getImageWidthHeight(imageInfo.getImgPath());
                        imageInfo.setImgWidth(imageWidthHeight[0]);
                        imageInfo.setImgHeight(imageWidthHeight[1]);

                        // Files whose measured width or height is not positive are left out of the
                        // grid.
                        if(imageInfo.getImgWidth()>0 && imageInfo.getImgHeight()>0){

                            imagesTemp.add(imageInfo);
                        }
                    }

                    // The shared list is swapped only after the whole scan finishes, then every
                    // cell is redrawn.
                    images.clear();
                    images.addAll(imagesTemp);
                    adapter.notifyDataChanged();

                    tv_null.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{

                    tv_null.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }else{

                tv_null.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
    }

    /**
     * Maps the lowercased path's ending to an ImageSuffix: .jpg and .jpeg give JPEG, .png gives
     * PNG, .webp gives WEBP, all marked as images; .gif gives GIF and anything else UNKNOWN, both
     * with the image flag left false. For example photo.JPG lowercases to photo.jpg and yields
     * JPEG.
     */
    private ImageFileInfo imageFileInfo(File file){

        boolean isImage=false;
        ImageFileInfo imageFileInfo=new ImageFileInfo();

        String imgPathLowerCase=file.getAbsolutePath().toLowerCase();

        //根据文件名后缀 判断图片类型
        if(imgPathLowerCase.endsWith(".jpg") || imgPathLowerCase.endsWith(".jpeg")){

            imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
            isImage=true;
        }else if(imgPathLowerCase.endsWith(".png")){

            imageFileInfo.setImageSuffix(ImageSuffix.PNG);
            isImage=true;
        }else if(imgPathLowerCase.endsWith(".gif")){

            imageFileInfo.setImageSuffix(ImageSuffix.GIF);
        }else if(imgPathLowerCase.endsWith(".webp")){

            imageFileInfo.setImageSuffix(ImageSuffix.WEBP);
            isImage=true;
        }else{

            imageFileInfo.setImageSuffix(ImageSuffix.UNKNOWN);
        }
        imageFileInfo.setImage(isImage);

        return imageFileInfo;
    }
}
