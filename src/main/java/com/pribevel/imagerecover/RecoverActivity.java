/*
 * Finds image files and JPEG data inside thumbnail or cache files on the device's storage volumes,
 * shows them in a four-column grid, and after an order and payment round copies the selected ones
 * into an SDImageRecover folder. A scan runs on the cached executor. It walks each volume with a
 * pool of six ImageRunnable tasks, and calculateImage adds each accepted ImageInfo to the
 * concurrent imagesTemp queue. notifyDataChanged then copies that queue into images on the UI
 * thread for the adapter. Recovery is a chain of calls: recoverImg asks OrderDao for an order,
 * onOrderSuccess shows PayDialog, payConfirm calls PayDao.pay, onPayConfirm confirms it, and
 * onPaySuccess starts recoverFile. The AtomicBoolean flags findFile and recoverFile make a
 * repeated request return early while a scan or a recovery is running.
 */
package com.pribevel.imagerecover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.pribevel.imagerecover.adapter.ImageRecoverAdapter;
import com.pribevel.imagerecover.bean.http.response.OrderResponseBean;
import com.pribevel.imagerecover.bean.http.response.PayResponseBean;
import com.pribevel.imagerecover.dao.AddRecoverListDao;
import com.pribevel.imagerecover.dao.OrderDao;
import com.pribevel.imagerecover.dao.PayDao;
import com.pribevel.imagerecover.entity.ImageFileInfo;
import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.itf.BadgeDelegate;
import com.pribevel.imagerecover.util.FileUtil;
import com.pribevel.imagerecover.util.ImageCache;
import com.pribevel.imagerecover.util.ImageSuffix;
import com.pribevel.imagerecover.util.ImageType;
import com.pribevel.imagerecover.util.ImageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.libjpeg.Image;

import q.rorbin.badgeview.QBadgeView;

public class RecoverActivity extends BaseActivity implements PayDao.PayCallback,PayDialog.PayDialogCallback,BadgeDelegate,OrderDao.OrderCallback {

    /**
     * Holds this activity so the anonymous Runnables and callbacks below can reach it as a Context
     * and for getSupportActionBar.
     */
    private RecoverActivity context;

    private static final String TAG="recover";

    /**
     * Cached pool that runs both the findFile scan and the recoverFile copy job off the UI thread.
     */
    private Executor executor= Executors.newCachedThreadPool();

    private RecyclerView recyclerView;

    /**
     * List the adapter displays. notifyDataChanged clears and refills it in place from imagesTemp
     * on the UI thread. Selection flags live on the ImageInfo objects, so they survive each
     * refill.
     */
    private ArrayList<ImageInfo> images=new ArrayList<>();

    /**
     * Filled concurrently by the scanner threads. recoverFile iterates this queue, not images, but
     * both hold the same ImageInfo objects, so selections made through images are seen here.
     */
    private ConcurrentLinkedQueue<ImageInfo> imagesTemp=new ConcurrentLinkedQueue<>();

    private ImageRecoverAdapter adapter;

    /**
     * Number of selected images. recoverFile uses it as the maximum of the progress HUD.
     */
    private AtomicInteger selectNumber=new AtomicInteger(0);

    /**
     * Set while recoverFile's copy job runs. A second job started meanwhile returns at its first
     * check.
     */
    private AtomicBoolean recoverFile=new AtomicBoolean(false);

    /**
     * Minimum size in bytes; an image must be strictly larger. The default of 10*1024 = 10240 is
     * replaced in onCreate by the setting in KB times 1024.
     */
    private AtomicLong filterSize=new AtomicLong(10*1024);
    /**
     * Whether JPEG and PNG images count as found. Both are reread from the application settings in
     * onCreate and after the settings screen returns OK.
     */
    private AtomicBoolean filterJpg=new AtomicBoolean(true);
    private AtomicBoolean filterPng=new AtomicBoolean(false);

    /**
     * Set by findFile's compareAndSet while a scan runs and cleared in its finally block.
     */
    private AtomicBoolean findFile=new AtomicBoolean(false);


    private TextView tv_null;
    private LinearLayout ll_bottom_root,ll_tishi;
    private Button btn_setting;

    private TextView tv_sdcard_info;
    private TextView tv_find_count;
    private TextView tv_find_size;

    private LinearLayout ll_xuanzhe;
    private LinearLayout ll_huifu;
    private TextView tv_xuanzhe;
    private TextView tv_yixuanzhe;


    /**
     * Created one second after onCreate by initBadge, so it can be null before then; every user
     * checks it first.
     */
    private QBadgeView qBadgeView;

    /**
     * Scan progress HUD. It is created and dismissed only inside runOnUiThread blocks.
     */
    volatile KProgressHUD hud;
    private KProgressHUD recoverHud;

    private PayDialog payDialog;


    volatile KProgressHUD orderhud;
    volatile KProgressHUD payhud;


    /**
     * Order and payment data written by the OrderDao, PayDao and PayDialog callbacks and read
     * later, possibly from another thread, hence volatile.
     */
    private volatile PayResponseBean payResponseBean;
    private volatile String contactno;
    private volatile String imgcount;
    private volatile String paytitle;
    private volatile String paycontent;
    private volatile String payprice;
    private volatile String payorderno;
    private volatile String payplatformno;
    private volatile String payorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filters are read before findFile so the first scan uses the saved settings. initView
        // must come before notifyDataChanged, which uses the adapter and the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        context=this;




        // filterLen is multiplied as a long; a setting of 20 gives 20 * 1024 = 20480 bytes.
        filterSize.set(ImageRecoverApplication.filterLen()*1024L);

        filterJpg.set(ImageRecoverApplication.filterJpg());
        filterPng.set(ImageRecoverApplication.filterPng());
        // Registers this activity as the receiver of the payment and order callbacks handled at
        // the end of the class.
        PayDao.getInstance().setActivity(this);
        PayDao.getInstance().setPayCallback(this);

        OrderDao.getInstance().setOrderCallback(this);

        payDialog=new PayDialog(context,this);

        initView();
        initBadge();
        initHud();
        // Runs with an empty imagesTemp, so the empty-state text shows until the scan adds images.
        notifyDataChanged();
        context.getSupportActionBar().setTitle("照片恢复");
        findFile();

    }


    private void initHud(){
        // Pie style shows determinate progress; recoverFile sets its maximum to the selected count
        // before each run.
        recoverHud =KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel("照片恢复中...");
    }

    private void initBadge(){
        // Binds the badge to the menu_recover view after a one-second delay, looked up with
        // findViewById. Until this runs qBadgeView stays null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                qBadgeView = new QBadgeView(context);
                qBadgeView.bindTarget(findViewById(R.id.menu_recover));
            }
        },1000);
    }

    private void initView(){
        recyclerView=findViewById(R.id.recyclerView);
        // Four images per row. The adapter receives the images list itself, so refilling that list
        // in place is what the grid shows after notifyDataChanged.
        GridLayoutManager manager=new GridLayoutManager(context,4);
        recyclerView.setLayoutManager(manager);
        adapter=new ImageRecoverAdapter(context,recyclerView,images);
        recyclerView.setAdapter(adapter);

        tv_null = findViewById(R.id.tv_null);
        ll_bottom_root = findViewById(R.id.ll_bottom_root);
        ll_tishi = findViewById(R.id.ll_tishi);
        btn_setting = findViewById(R.id.btn_setting);
        tv_sdcard_info = findViewById(R.id.tv_sdcard_info);
        tv_find_count = findViewById(R.id.tv_find_count);
        tv_find_size = findViewById(R.id.tv_find_size);

        ll_xuanzhe = findViewById(R.id.ll_xuanzhe);
        ll_huifu = findViewById(R.id.ll_huifu);
        tv_xuanzhe = findViewById(R.id.tv_xuanzhe);
        tv_yixuanzhe = findViewById(R.id.tv_yixuanzhe);

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });

        // Shows total and free external storage as strings formatted by FileUtil.
        tv_sdcard_info.setText(String.format("SD卡总:%s,可用:%s",
                FileUtil.getTotalExternalMemorySize(),
                FileUtil.getAvailableExternalMemorySize()));

        ll_huifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverImg();
            }
        });

        ll_xuanzhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label records the state. "全选" selects everything, and allSelect
                // switches the label to "全不选", so the next tap unselects.
                if("全选".equals(tv_xuanzhe.getText().toString())){
                    allSelect();
                }else{
                    allUnselect();
                }

            }
        });
    }



    /**
     * Posted to the UI thread so it can be called from any thread. The settings result comes back
     * in onActivityResult with REQUEST_CODE.
     */
    private void openSetting(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(context,SettingsActivity.class);
                context.startActivityForResult(intent,SettingsActivity.REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE marks openSetting's request. Only an OK result rereads the filters and
        // starts a rescan. If a scan is still running, that rescan returns at once.
        if(requestCode==SettingsActivity.REQUEST_CODE){
            if(resultCode==Activity.RESULT_OK){
                filterSize.set(ImageRecoverApplication.filterLen()*1024L);
                filterPng.set(ImageRecoverApplication.filterPng());
                filterJpg.set(ImageRecoverApplication.filterJpg());
                findFile();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the image cache and the adapter's cache and drops both result lists when the
        // activity goes away.
        ImageCache.clear();

        images.clear();
        imagesTemp.clear();

        if(adapter!=null){
            adapter.clearCache();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_recover_menu,menu);
        return true;
    }



    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Only the support-library MenuBuilder has the hidden setOptionalIconsVisible method.
            // Calling it by reflection with true makes overflow items show their icons. Any
            // reflection failure is printed and the menu opens without icons.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
                try{
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_setting:
                openSetting();
                break;
            case R.id.menu_refresh:
                // Refresh clears the badge and the count before the rescan. findFile also posts
                // allUnselect itself once the scan starts.
                if(qBadgeView!=null){
                    qBadgeView.setBadgeNumber(0);
                }
                selectNumber.set(0);
                findFile();
                break;
            case R.id.menu_recover:
                recoverImg();
                break;
            case R.id.menu_select_all:
                allSelect();
                break;
            case R.id.menu_unselect:
                allUnselect();
                break;
            case R.id.menu_huifumulu:
                Intent recoverFileIntent=new Intent(context,YiHuifuActivity.class);
                // NEW_TASK is set on these two screens even though the starting context is an
                // activity.
                recoverFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(recoverFileIntent);
                break;
            case R.id.menu_about:
                Intent aboutIntent=new Intent(context,AboutActivity.class);
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(aboutIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Touches views, so it must run on the UI thread; findFile posts it with runOnUiThread for
     * that reason. The label is reset to "全选" so the toggle button selects on its next tap.
     */
    private void allUnselect(){
        for(ImageInfo info:images){
            info.setSelect(false);
        }

        if(qBadgeView!=null){
            qBadgeView.setBadgeNumber(0);
        }
        selectNumber.set(0);
        tv_yixuanzhe.setText("已选0张");

        tv_xuanzhe.setText("全选");

        adapter.notifyDataChanged();

    }
    /**
     * Marks every listed image selected and sets the badge, the count and the label to
     * images.size(). With 37 images, for example, the label reads "已选37张".
     */
    private void allSelect(){


        for(ImageInfo info:images){
            info.setSelect(true);
        }

        if(qBadgeView!=null){
            qBadgeView.setBadgeNumber(images.size());
        }
        selectNumber.set(images.size());
        tv_yixuanzhe.setText("已选"+images.size()+"张");

        tv_xuanzhe.setText("全不选");
        adapter.notifyDataChanged();

    }

    /**
     * Checks the selection and storage before any order is made. Files are copied only after
     * payment succeeds, in onPaySuccess.
     */
    private void recoverImg(){
        boolean isSelect=false;
        // Stops at the first selected image. If none is selected, isSelect is still false and a
        // toast asks for at least one.
        for(ImageInfo info:images){
            isSelect=info.isSelect();
            if(isSelect){
                break;
            }
        }
        if(!isSelect){
            Toast.makeText(context,"请您至少选择一张恢复",Toast.LENGTH_SHORT).show();
            return;
        }

        int imgCount=0;
        long sumSize=0;

        // Counts the selected images and sums their sizes. Three images of 2 MB each need 6 MB,
        // which must not exceed free internal memory.
        for(ImageInfo info:images){
            if(info.isSelect()){
                imgCount++;
                sumSize+=info.getImgSize();
            }
        }


        if(sumSize>FileUtil.getAvailableInternalMemorySizeLong()){
            Toast.makeText(context,"手机存储空间不足,请您清理后恢复!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The count is sent as a string. The order response supplies imgcount, title, content and
        // price for the payment dialog.
        OrderDao.getInstance().order(imgCount+"");


    }


    /**
     * Any HUD still showing is dismissed first so two scan HUDs never stack. This one cannot be
     * cancelled by the user.
     */
    private void showSearchDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hud!=null){
                    hud.dismiss();
                    hud=null;
                }

                hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("请稍等")
                        .setDetailsLabel("正在深度扫描照片...")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });


    }

    private void dismissSearchDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hud!=null){
                    hud.dismiss();
                    hud=null;
                }
            }
        });

    }

    /**
     * Runs the whole scan on the executor so the UI thread stays free; the scan HUD covers the
     * screen meanwhile.
     */
    public void findFile() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 已有扫描在进行时直接返回,不重置标志
                if(!findFile.compareAndSet(false,true)){
                    return;
                }
                try {
                    Log.i(TAG, "StartRecover......");
                    // Clears the image caches before the new scan fills the lists again.
                    ImageCache.clear();
                    if(adapter!=null){
                        adapter.clearCache();
                    }
                    showSearchDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allUnselect();
                        }
                    });
                    // Runs the shell "mount" command. After a 250 ms pause its output is read line
                    // by line until end of stream.
                    Process process = Runtime.getRuntime().exec("mount");
                    InputStream inputStream = process.getInputStream();
                    Thread.sleep(250);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    ArrayList<String> mountLines = new ArrayList<>();
                    ArrayList<String> supportDevices = new ArrayList<>();
                    ArrayList<String> supportMountDirs = new ArrayList<>();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.i(TAG,line);
                        mountLines.add(line);
                    }
                    reader.close();
                    inputStream.close();
                    // A line such as "/dev/block/sda1 on /mnt/media type vfat (rw)" splits into
                    // fields where [1] is "on", [3] is "type" and [4] is "vfat". It passes
                    // isSupport, so the device and mount directory are collected. Lines with three
                    // or four fields are skipped.
                    for (String  mountLine : mountLines) {
                        String[] fields = mountLine.split("\\s+");
                        if (fields == null) {
                            continue;
                        }
                        if (fields.length < 3) {
                            continue;
                        }
                        if (fields.length > 4) {
                            if (fields[1].equals("on") && fields[3].equals("type") && isSupport(fields[4])) {

                                String device = fields[0];
                                String mountDir = fields[2];
                                supportDevices.add(device);
                                supportMountDirs.add(mountDir);

                            }
                        }
                    }
                    // The queue is emptied before the walk. The roots to scan come from
                    // getStoragePaths, not from the mount lines.
                    imagesTemp.clear();
                    bianliSupportFileDirs(getStoragePaths(context),imagesTemp);
                    Log.i(TAG, "StopRecover......"+imagesTemp.size());
                } catch (IOException e) {
                    // An IOException or an interruption ends the scan with only a stack trace.
                    // Other exceptions still pass through the finally block.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // This runs even when the scan throws, so later refresh requests are not
                    // blocked for good and the scan HUD does not stay up.
                    findFile.set(false);
                    dismissSearchDialog();
                }
            }
        });
    }


    /**
     * For each volume root, makes two passes over its top-level entries. The first, with cache
     * true, looks for JPEG data inside thumbnail and cache files. The second, with cache false,
     * looks for ordinary image files. Each top-level directory becomes one ImageRunnable per pass
     * on a six-thread pool. Top-level files are handled inline on the calling thread.
     */
    private void bianliSupportFileDirs(ArrayList<String> supportFileDirs,ConcurrentLinkedQueue<ImageInfo> imagesTemp){
        ExecutorService findExecutor= Executors.newFixedThreadPool(6);

        for (String supportFileDir:supportFileDirs) {

            File supportFile = new File(supportFileDir);
            File[] topFiles=supportFile.listFiles();
            // A root that cannot be listed, or is empty, is skipped.
            if(topFiles==null || topFiles.length==0){
                continue;
            }
            boolean cache=true;
            for(File file:topFiles){
                if(file.isDirectory()){
                    findExecutor.execute(new ImageRunnable(file,cache));
                }else if(file.isFile()){
                    ImageFileInfo tmpImageInfo=imageFileInfo(file,cache);
                    if(tmpImageInfo.isImage()){
                        calculateImage(file,imagesTemp,cache,tmpImageInfo);
                    }
                    // Refreshes the grid after every top-level file so results show before the
                    // pool tasks finish.
                    notifyDataChanged();
                }
            }
            cache=false;
            for(File file:topFiles){
                if(file.isDirectory()){
                    findExecutor.execute(new ImageRunnable(file,cache));
                }else if(file.isFile()){
                    ImageFileInfo tmpImageInfo=imageFileInfo(file,cache);
                    if(tmpImageInfo.isImage()){
                        calculateImage(file,imagesTemp,cache,tmpImageInfo);
                    }
                    notifyDataChanged();
                }
            }


        }
        // shutdown lets queued tasks finish. awaitTermination with Integer.MAX_VALUE seconds
        // blocks this scan thread until every task is done, so the sorted refresh after it sees
        // the complete result.
        findExecutor.shutdown();
        try {
            findExecutor.awaitTermination(Integer.MAX_VALUE,TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only this final refresh sorts, once all scanner threads have stopped adding.
        notifyDataChanged(true);

    }

    /**
     * Scans one top-level directory tree for one of the two passes and feeds each accepted file
     * through imageFileInfo and calculateImage.
     */
    private class ImageRunnable implements Runnable{
        private final File file;
        private final boolean cache;
        private ImageRunnable(File file,boolean cache) {
            this.file = file;
            this.cache = cache;
        }

        @Override
        public void run() {

            // The cache pass uses CacheFilter and the normal pass uses ImageFilter.
            IOFileFilter filter=cache?new CacheFilter():new ImageFilter();

            // listFiles descends only into folders whose names accept(File, String) allows, so
            // SDImageRecover and tencent folders are skipped; accept(File) decides which files are
            // returned.
            Collection<File> findfiles= filter.accept(file.getParentFile(),file.getName())?FileUtils.listFiles(
                    file,
                    filter,
                    FileFilterUtils.asFileFilter((FilenameFilter) filter)):new ArrayList<File>();

            // Each listed file is checked again by imageFileInfo, which also rejects
            // SDImageRecover paths and decides the suffix.
            for(File findfile:findfiles){
                ImageFileInfo tmpImageInfo=imageFileInfo(findfile,cache);
                if(tmpImageInfo.isImage()){
                    calculateImage(findfile,imagesTemp,cache,tmpImageInfo);

                }
            }
            notifyDataChanged();
        }

    }

    /**
     * File filter for the normal pass. A file passes only if it is a regular file, strictly larger
     * than filterSize and accepted by image(). With the 10240-byte default, a 10240-byte .jpg is
     * rejected and a 10241-byte one passes.
     */
    class ImageFilter implements IOFileFilter{

        @Override

        public boolean accept(File file) {
            return file.isFile()&&file.length()>filterSize.get()&&image(file);
        }

        @Override
        public boolean accept(File dir, String name) {
            return !name.toLowerCase().contains("SDImageRecover".toLowerCase())
                    &&
                    !name.toLowerCase().contains("tencent".toLowerCase());
        }
    }

    /**
     * File filter for the cache pass. It accepts regular files whose lowercased full path contains
     * "thumb" or "imgcache" and that image() rejects. Files image() accepts, even inside such
     * folders, are left to the normal pass.
     */
    class CacheFilter implements IOFileFilter{
        @Override
        public boolean accept(File file) {
            boolean isCache=false;
            if(file.isFile()){
                String filename=file.getAbsolutePath();
                String filenamelower=filename.toLowerCase();
                if((filenamelower.contains("thumb")||filenamelower.contains("imgcache"))
                        &&
                        !image(file)){
                    isCache=true;
                }

            }
            return isCache;
        }

        @Override
        public boolean accept(File dir, String name) {
            return !name.toLowerCase().contains("SDImageRecover".toLowerCase())
                    &&
                    !name.toLowerCase().contains("tencent".toLowerCase());
        }
    }

    /**
     * Depth-first walk that sends every file through imageFileInfo and calculateImage and recurses
     * into subdirectories. A directory whose listing is null ends that branch.
     */
    private void bianli(File file,ConcurrentLinkedQueue<ImageInfo> imagesTemp,boolean cache){

        if(file.isFile()){
            ImageFileInfo tmpImageInfo=imageFileInfo(file,cache);
            if(tmpImageInfo.isImage()){
                calculateImage(file,imagesTemp,cache,tmpImageInfo);
            }

        }else if(file.isDirectory()){
            File[] files=file.listFiles();
            if(files==null){
                return;
            }
            ImageFileInfo tmpImageInfo;
            for(File f:files){
                if(f.isFile()){
                    tmpImageInfo=imageFileInfo(f,cache);
                    if(tmpImageInfo.isImage()){
                        calculateImage(f,imagesTemp,cache,tmpImageInfo);
                    }

                }else if(f.isDirectory()){
                    bianli(f,imagesTemp,cache);
                }
            }
        }
    }

    /**
     * Turns one file into zero or more ImageInfo entries in imagesTemp. In cache mode each JPEG
     * segment the libjpeg Image finds becomes its own entry, marked IMAGECACHE with its head and
     * tail offsets. Otherwise the whole file becomes one IMAGE entry.
     */
    private void calculateImage(File file, ConcurrentLinkedQueue<ImageInfo> imagesTemp, boolean cache, ImageFileInfo imageFileInfo){
        if(cache){
            Image image=new Image();
            image.read(file.getAbsolutePath());
            if (image.isImage()){
                long imgNumber = image.size();
                for (int i = 0; i < imgNumber; i++) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImgPath(file.getAbsolutePath());
                    imageInfo.setHeadIndex(image.headIndex(i));
                    imageInfo.setTailIndex(image.tailIndex(i));
                    imageInfo.setImageType(ImageType.IMAGECACHE);
                    // A segment's size is tail minus head plus 2. With head 100 and tail 5097 that
                    // is 4999 bytes, which is how many bytes are read from offset 100 below.
                    imageInfo.setImgSize(imageInfo.getTailIndex()-imageInfo.getHeadIndex()+2);
                    imageInfo.setImgSizeStr(FileUtil.GetFileSize(imageInfo.getImgSize()));
                    imageInfo.setImageSuffix(ImageSuffix.JPEG);


                    try {
                        int imgSize = (int) imageInfo.getImgSize();
                        byte[] imgData = new byte[imgSize];
                        // Reads the segment into memory so ImageUtil can get its width and height
                        // from the bytes. On an IOException the width and height are not set here.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(imageInfo.getImgPath(), "r");
                        try {
                            randomAccessFile.seek(imageInfo.getHeadIndex());
                            randomAccessFile.readFully(imgData, 0, imgSize);
                        } finally {
                            randomAccessFile.close();
                        }

                        int[] widthAndHeight=ImageUtil.getImageWidthHeight(imgData);
                        imageInfo.setImgWidth(widthAndHeight[0]);
                        imageInfo.setImgHeight(widthAndHeight[1]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An entry is kept only with positive width and height and a size strictly
                    // above filterSize.
                    if(imageInfo.getImgWidth()>0&&
                            imageInfo.getImgHeight()>0&&
                            imageInfo.getImgSize()>filterSize.get()
                    ){
                        imagesTemp.add(imageInfo);
                        // Refreshes the grid each time the queue size reaches a multiple of ten,
                        // for example 10, 20 or 30, rather than on every addition.
                        if(imagesTemp.size()%10==0){
                            notifyDataChanged();
                        }
                    }


                }
            }
            // Runs whether or not the file held any segments.
            image.release();
        }else{
            // A normal image keeps the suffix imageFileInfo chose and the file length as its size.
            // Width and height are read from the path, and the same keep rule applies.
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setImgPath(file.getAbsolutePath());
            imageInfo.setImageType(ImageType.IMAGE);
            imageInfo.setImgSize(file.length());
            imageInfo.setImgSizeStr(FileUtil.GetFileSize(file.length()));
            imageInfo.setImageSuffix(imageFileInfo.getImageSuffix());

            int[] widthAndHeight=ImageUtil.getImageWidthHeight(imageInfo.getImgPath());
            imageInfo.setImgWidth(widthAndHeight[0]);
            imageInfo.setImgHeight(widthAndHeight[1]);

            if(imageInfo.getImgWidth()>0&&
                    imageInfo.getImgHeight()>0&&
                    imageInfo.getImgSize()>filterSize.get()
            ){
                imagesTemp.add(imageInfo);
                if(imagesTemp.size()%10==0){
                    notifyDataChanged();
                }
            }


        }
    }


    /**
     * Unsorted refresh used during the scan.
     */
    public void notifyDataChanged(){
        notifyDataChanged(false);
    }


    /**
     * Posted to the UI thread because images and the views may only change there, while scanner
     * threads call this constantly. Each call replaces the list with a snapshot of imagesTemp.
     * Sorting uses ImageInfo's natural order and happens only when sort is true.
     */
    public void notifyDataChanged(final boolean sort){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                images.clear();

                images.addAll(imagesTemp);
                if(sort){
                    Collections.sort(images);
                }
                adapter.notifyDataChanged();

                // With no images only the empty-state text shows; otherwise the grid, the bottom
                // bar and the tip row show.
                if(images.isEmpty()){
                    tv_null.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ll_bottom_root.setVisibility(View.GONE);
                    ll_tishi.setVisibility(View.GONE);
                }else{
                    tv_null.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ll_bottom_root.setVisibility(View.VISIBLE);
                    ll_tishi.setVisibility(View.VISIBLE);
                }
                // Count and total size are recomputed from the snapshot each time. The title
                // reads, for example, "37(张)照片" for 37 images.
                tv_find_count.setText(""+images.size());
                long sum=0;
                for(ImageInfo info:images){
                    sum+=info.getImgSize();
                }
                tv_find_size.setText(FileUtil.GetFileSize(sum));

                if(context!=null){
                    context.getSupportActionBar().setTitle(String.format("%d(张)照片",images.size()));
                }
            }
        });

    }

    /**
     * Decides whether a file counts as a found image and which suffix it gets, following the
     * current JPEG and PNG switches.
     */
    private ImageFileInfo imageFileInfo(File file,boolean cache){
        ImageFileInfo info=new ImageFileInfo();
        boolean isImage=false;

        String filename=file.getAbsolutePath();
        String filenamelower=filename.toLowerCase();

        // Anything under the recovery output folder is never reported again.
        if(filenamelower.contains("SDImageRecover".toLowerCase())){
            info.setImageSuffix(ImageSuffix.UNKNOWN);
            isImage=false;
            info.setImage(isImage);
            return info;
        }
        // In cache mode a thumbnail or cache file that image() rejects is treated as JPEG data. It
        // counts only when JPEG is enabled, since calculateImage extracts JPEG segments from it.
        if(cache){
            if((filenamelower.contains("thumb")||filenamelower.contains("imgcache"))
                    &&
                    !image(file)){
                info.setImageSuffix(ImageSuffix.JPEG);
                isImage=filterJpg.get();
            }
        }else{
            // In normal mode the extension decides first. GIF and WebP are recognised but never
            // counted.
            if(filenamelower.endsWith(".jpg")||filenamelower.endsWith(".jpeg")){
                info.setImageSuffix(ImageSuffix.JPEG);
                isImage=filterJpg.get();
            }else if(filenamelower.endsWith(".png")){
                info.setImageSuffix(ImageSuffix.PNG);
                isImage=filterPng.get();
            }else if(filenamelower.endsWith(".gif")){
                info.setImageSuffix(ImageSuffix.GIF);
                isImage=false;
            }else if(filenamelower.endsWith(".webp")){
                info.setImageSuffix(ImageSuffix.WEBP);
                isImage=false;
            }else{

                // With no known extension, ImageUtil.imageSuffix decides the type from the path.
                // The file counts if it is JPEG with JPEG enabled or PNG with PNG enabled. For
                // example, a PNG with PNG disabled gets the PNG suffix but is not counted.
                ImageSuffix imageSuffix=ImageUtil.imageSuffix(filename);

                if(filterJpg.get()&&imageSuffix==ImageSuffix.JPEG){
                    isImage=true;
                }else{
                    isImage=false;
                }
                if(!isImage){
                    if(filterPng.get()&&imageSuffix==ImageSuffix.PNG){
                        isImage=true;
                    }else{
                        isImage=false;
                    }
                }

                info.setImageSuffix(imageSuffix);
            }
        }

        info.setImage(isImage);
        return info;
    }


    /**
     * True if the file is an enabled image type. The extension is checked first;
     * ImageUtil.imageSuffix is the fallback. A ".jpg" file with JPEG disabled falls through to the
     * fallback and counts only if that reports an enabled type.
     */
    private boolean image(File file) {
        boolean isImage=false;
        String filename=file.getAbsolutePath();
        String filenamelower=filename.toLowerCase();


        if(filterJpg.get()&&(filenamelower.endsWith(".jpg")||filenamelower.endsWith(".jpeg"))){
            isImage=true;
        }

        if(filterPng.get()){
            if(!isImage&&filenamelower.endsWith(".png")){
                isImage=true;
            }
        }

        if(!isImage){
            ImageSuffix imageSuffix= ImageUtil.imageSuffix(filename);
            if(filterJpg.get()&&imageSuffix==ImageSuffix.JPEG){
                isImage=true;
            }

            if(filterPng.get()&&imageSuffix==ImageSuffix.PNG){
                isImage=true;
            }
        }
        return isImage;
    }

    /**
     * Substring match on the lowercased filesystem type, so "vfat" and "exfat" match "fat" and
     * "ext4" matches "ext", while "tmpfs" or "proc" match nothing.
     */
    private boolean isSupport(String tag) {
        String key = tag.toLowerCase(Locale.ROOT);
        return key.contains("fat")
                ||
                key.contains("ext")
                ||
                key.contains("ntfs")
                ||
                key.contains("btrfs")
                ||
                key.contains("yaffs")
                ||
                key.contains("fuseblk")
                ||
                key.contains("usbfs")
                ||
                key.contains("iso9660")
                ||
                key.contains("f2fs")
                ||
                key.contains("hfs");
    }


    /**
     * Calls StorageManager.getVolumePaths by reflection to list every volume path. If that fails
     * or returns nothing, falls back to the primary external storage directory. Listed paths that
     * cannot be read are skipped later when listFiles returns null.
     */
    public static ArrayList<String> getStoragePaths(Context ctx) {
        ArrayList<String> list = new ArrayList<>();
        StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method method = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(mStorageManager);
            if (paths != null && paths.length > 0) {
                list.addAll(Arrays.asList(paths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list.size() == 0 && Environment.getExternalStorageDirectory() != null) {
            list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        return list;
    }

    //判断是否为谷歌地图缓存路径
    private boolean isGoogleMapsPath(File dir) {
        // Both substrings must occur in the lowercased path, as in
        // ".../com.google.android.apps.maps/cache".
        boolean isGoogleMapsPath = false;
        String absolutePath = dir.getAbsolutePath().toLowerCase(Locale.ROOT);
        if (absolutePath.contains("com.google") && absolutePath.contains("maps")) {
            isGoogleMapsPath = true;
        }
        return isGoogleMapsPath;
    }

    /**
     * Gives BadgeDelegate callers this activity.
     */
    @Override
    public FragmentActivity activity() {
        return context;
    }

    /**
     * Recounts the selected images in images, then updates the badge, selectNumber and the "已选N张"
     * label from that one count.
     */
    @Override
    public void showSelectBadge() {
        int count=0;
        for(ImageInfo info:images){
            if(info.isSelect()){
                count++;
            }
        }

        if(count>0&&qBadgeView!=null){
            qBadgeView.setBadgeNumber(count);
        }else{
            if(qBadgeView!=null){
                qBadgeView.setBadgeNumber(0);
            }

        }
        selectNumber.set(count);

        tv_yixuanzhe.setText("已选"+count+"张");
    }


    public void openRecoverFilePath(){
    }


    /**
     * Copies every selected image into SDImageRecover under external storage, updating the pie
     * HUD, and records the batch with the order number and contact. The flag is cleared after the
     * loop so another recovery can start later.
     */
    private void recoverFile(String payorderno,String contactno){

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(recoverFile.get()){
                    return;
                }
                recoverFile.set(true);
                Log.i(TAG, "start recover file");
                final String pathStr=Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "SDImageRecover";
                File dir=new File(pathStr);
                if(!dir.exists()){
                    dir.mkdirs();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses selectNumber as the maximum, so the progress indexes below run from
                        // 1 up to that count.
                        recoverHud.setMaxProgress(selectNumber.get());
                        recoverHud.show();
                    }
                });


                long recoverNumber=0;
                int failNumber=0;
                // Iterates imagesTemp, whose ImageInfo objects are the same ones that carry the
                // selection flags set through images.
                for(ImageInfo info:imagesTemp){
                    if(info.isSelect()){
                        recoverNumber++;
                        final int index=(int)recoverNumber;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                recoverHud.setProgress(index);
                            }
                        });

                        // Name pattern img_<type ordinal>_<width>x<height>_<running
                        // number>_<current millis><suffix>. The running number and the timestamp
                        // keep names distinct within and across runs.
                        String saveFile=pathStr
                                + File.separator + "img_"
                                +info.getImageType().ordinal()
                                +"_"
                                +info.getImgWidth()+"x"+info.getImgHeight()
                                +"_"
                                +recoverNumber
                                +"_"
                                +System.currentTimeMillis()
                                +info.getImageSuffix().getFileSuffix();
                        // IMAGE entries are copied byte for byte. IMAGECACHE entries are decoded
                        // from their head and tail offsets into an ARGB_8888 bitmap and saved as
                        // JPEG. The bitmap is recycled in the finally block even when saving
                        // fails.
                        if(info.getImageType()==ImageType.IMAGE){
                            try {
                                FileUtil.copyFileUsingStream(new File(info.getImgPath()), new File(saveFile));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // failNumber counts only IOExceptions from copying or saving. It
                                // picks which of the two final messages is shown.
                                failNumber++;
                            }
                        }else if(info.getImageType()==ImageType.IMAGECACHE){
                            Bitmap bitmap=ImageCache.getBitmapByImageCache(info.getImgPath(),info.getHeadIndex(),info.getTailIndex(),Bitmap.Config.ARGB_8888,1);

                            try {
                                FileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG,new File(saveFile));
                            } catch (IOException e) {
                                e.printStackTrace();
                                failNumber++;
                            }finally {
                                if(bitmap!=null){
                                    bitmap.recycle();
                                }

                            }
                        }
                        // Asks the media scanner to index each saved path so it appears in the
                        // gallery.
                        Uri uri = Uri.fromFile(new File(saveFile));
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }

                }
                openRecoverFilePath();
                Log.i(TAG, "end recover file");
                recoverFile.set(false);

                // Records the output folder with the order number and contact before the
                // completion message is shown.
                AddRecoverListDao.getInstance().addRecoverList(dir,payorderno,contactno);
                final String message=failNumber==0?"恢复成功,请到系统相册->SDImageRecover查看照片"
                        :failNumber+"张照片恢复失败,其余请到系统相册->SDImageRecover查看照片";


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the UI thread, closes the HUD, shows the result, clears the selection
                        // and opens YiHuifuActivity.
                        recoverHud.dismiss();
                        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                        allUnselect();
                        Intent recoverFileIntent=new Intent(context,YiHuifuActivity.class);
                        recoverFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(recoverFileIntent);
                    }
                });

            }
        });


    }


    /**
     * Same pattern as the scan HUD. Any existing order HUD is dismissed first, and the new one
     * cannot be cancelled.
     */
    private void showOrderDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(orderhud!=null){
                    orderhud.dismiss();
                    orderhud=null;
                }

                orderhud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("请稍等")
                        .setDetailsLabel("正在获取订单信息...")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });

    }

    private void dismissOrderDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(orderhud!=null){
                    orderhud.dismiss();
                    orderhud=null;
                }
            }
        });
    }


    /**
     * Payment-info HUD, replaced the same way so at most one is showing.
     */
    private void showPayorderDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(payhud!=null){
                    payhud.dismiss();
                    payhud=null;
                }

                payhud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("请稍等")
                        .setDetailsLabel("正在获支付信息...")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });
    }

    private void dismissPayorderDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(payhud!=null){
                    payhud.dismiss();
                    payhud=null;
                }
            }
        });
    }

    @Override
    public void onStartGetOrder() {
        showOrderDialog();
    }

    @Override
    public void onOrderSuccess(OrderResponseBean bean) {
        dismissOrderDialog();

        imgcount=bean.getData().getImgcount();
        paytitle=bean.getData().getPaytitle();
        paycontent=bean.getData().getPaycontent();
        payprice=bean.getData().getPayprice();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payDialog.show(paytitle,paycontent,payprice);
            }
        });
    }

    @Override
    public void onOrderFail(String msg) {
        dismissOrderDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPayStartGetPayInfo() {
        showPayorderDialog();
    }

    @Override
    public void onPayStopGetPayInfo() {
        dismissPayorderDialog();
    }

    @Override
    public void onPayConfirm(PayResponseBean bean) {
        dismissPayorderDialog();


        payorderno=bean.getData().getPayorderno();
        payplatformno=bean.getData().getPayplatformno();
        payResponseBean=bean;

        PayDao.getInstance().payConfirm(bean);

    }



    @Override
    public void onPaySuccess() {
        dismissPayorderDialog();
        recoverFile(payorderno,contactno);
    }

    @Override
    public void onPayError(String resultCode, String msg) {
        dismissPayorderDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void payConfirm(PayDialog payDialog, String contactno) {
        payDialog.dismiss();
        this.contactno=contactno;
        PayDao.getInstance().pay(imgcount,PayDao.PayEnum.ALIPAY);
    }

    @Override
    public void cancelPay(PayDialog payDialog) {
        payDialog.dismiss();
        dismissPayorderDialog();
        dismissOrderDialog();
    }
}
