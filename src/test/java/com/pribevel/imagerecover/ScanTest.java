/*
 * Checks what a scan finds on external storage and how the list behaves: which files and
 * cache-file segments pass the size and format filters, the order and labels of the cells, the
 * selection count with its badge, and the preview a long press opens. Each test writes files
 * through put, then gets RecoverActivity through scan, which clicks MainActivity's scan button and
 * builds the activity from the intent it started. The static helpers scan, sent, cellView and text
 * are also used by RecoveredPhotosTest.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.util.FileUtil;
import com.pribevel.imagerecover.util.ImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

@RunWith(AppTestRunner.class)
public class ScanTest {

    /** The scan button's scan lists exactly what the default filters allow; refresh finds new photos. */
    @Test
    public void scanListsWhatTheFiltersAllow() throws Exception {
        // Before any file is written the scan finds nothing: empty text shown, grid hidden, title
        // 0 photos.
        RecoverActivity a = scan();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
        assertEquals("0(张)照片", a.getSupportActionBar().getTitle());
        // This test registers no storage stats, so the card figures come from the environment's
        // defaults.
        assertEquals("SD卡总:64GB,可用:32GB", text(a, R.id.tv_sdcard_info));
        byte[] big = jpg(400, 300), mid = jpg(200, 150), noExt = jpg(300, 200), dcim = jpg(320, 240);
        byte[] seg1 = jpg(240, 180), seg2 = jpg(160, 120);
        // Each file tests a rule: small.jpg is under the size limit, photo.png is dropped with PNG
        // off by default, the two excluded folder names are skipped at top level and under DCIM,
        // while IMG_0001 without an extension and both segments of imgcache are found.
        put("big.jpg", big);
        put("mid.jpg", mid);
        put("small.jpg", jpg(20, 20));
        put("photo.png", TestPhotos.image("png", 200, 150));
        put("IMG_0001", noExt);
        put("imgcache", "HEADER".getBytes(), seg1, seg2);
        put("SDImageRecover/saved.jpg", jpg(260, 200));
        put("tencent/t.jpg", jpg(280, 210));
        put("DCIM/d.jpg", dcim);
        put("DCIM/tencent/t.jpg", jpg(340, 250));
        put("DCIM/SDImageRecover/s.jpg", jpg(360, 270));
        menu(a, R.id.menu_refresh);
        TestPhotos.awaitScan(a);
        // Cells run by image dimensions, largest first, whether file or segment: 400x300, 320x240,
        // 300x200, 240x180, 200x150, 160x120.
        assertEquals(Arrays.asList(cell(big, 400, 300), cell(dcim, 320, 240), cell(noExt, 300, 200),
                cell(seg1, 240, 180), cell(mid, 200, 150), cell(seg2, 160, 120)), cells(a));
        // Count and total cover only the six found entries, each segment with its own byte length
        // rather than the container's.
        long sum = big.length + mid.length + noExt.length + dcim.length + seg1.length + seg2.length;
        assertEquals("6", text(a, R.id.tv_find_count));
        assertEquals(FileUtil.GetFileSize(sum), text(a, R.id.tv_find_size));
        assertEquals("6(张)照片", a.getSupportActionBar().getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_root).getVisibility());
    }

    /** Sizes must be strictly above the limit, segments too; a segment spans tail-head+2 bytes. */
    @Test
    public void sizeLimitAndContainerSegments() throws Exception {
        byte[] seg1 = jpg(240, 180), seg2 = jpg(160, 120), tiny = jpg(20, 20);
        // Sized to exactly 10240 bytes and dropped, while over.jpg at 10241 is kept, so the limit
        // is strict.
        put("at.jpg", Arrays.copyOf(jpg(30, 30), 10240));
        put("over.jpg", Arrays.copyOf(jpg(31, 31), 10241));
        // A 20x20 segment sits between two larger ones; it is dropped from the list yet still
        // shifts where the second segment starts.
        put("DCIM/.thumbnails/0001", "HEADER".getBytes(), seg1, tiny, seg2);
        RecoverActivity a = scan();
        assertEquals(Arrays.asList(cell(seg1, 240, 180), cell(seg2, 160, 120), "JPEG:31x31 大小:10KB"), cells(a));
        ImageInfo first = preview(a, 0), second = preview(a, 1);
        assertEquals(ImageType.IMAGECACHE, first.getImageType());
        // Offsets count from the file start: the first segment follows the 6-byte header, the
        // second follows header, seg1 and tiny, so 6 + seg1.length + tiny.length.
        assertEquals(6, first.getHeadIndex());
        assertEquals(seg1.length, first.getImgSize());
        assertEquals(6 + seg1.length + tiny.length, second.getHeadIndex());
        assertEquals(seg2.length, second.getImgSize());
        // A plain file's size is its whole length, padding included.
        assertEquals(10241, preview(a, 2).getImgSize());
    }

    /** PNG on takes PNGs, also one known only by its bytes; JPEG off drops JPEGs and containers. */
    @Test
    public void formatFilters() throws Exception {
        // PNG on and JPEG off before the scan, so only the three PNGs are expected.
        ImageRecoverApplication.setFilterPng(true);
        ImageRecoverApplication.setFilterJpg(false);
        byte[] png = TestPhotos.image("png", 200, 150), noExt = TestPhotos.image("png", 220, 160);
        byte[] dcim = TestPhotos.image("png", 180, 120);
        put("a.png", png);
        // No extension, so this one is recognised by its bytes.
        put("pngdata", noExt);
        put("DCIM/c.png", dcim);
        put("b.jpg", jpg(200, 150));
        put("IMG_0001", jpg(300, 200));
        // Both containers hold JPEG segments, so with JPEG off neither adds a cell.
        put("imgcache", "HEADER".getBytes(), jpg(240, 180));
        put("DCIM/.thumbnails/0001", "HEADER".getBytes(), jpg(250, 180));
        RecoverActivity a = scan();
        // Again largest first: 220x160, 200x150, 180x120.
        assertEquals(Arrays.asList(cell("PNG", noExt, 220, 160), cell("PNG", png, 200, 150),
                cell("PNG", dcim, 180, 120)), cells(a));
    }

    /** Taps, 全选/全不选 and the menus keep "已选N张" and the badge on the recover item equal to the selection. */
    @Test
    public void selectionFollowsTheCount() throws Exception {
        put("a.jpg", jpg(400, 300));
        put("b.jpg", jpg(300, 200));
        put("c.jpg", jpg(200, 150));
        RecoverActivity a = scan();
        // Runs main-looper tasks due within the next second before the badge is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        QBadgeView badge = find(a.getWindow().getDecorView(), QBadgeView.class);
        assertNotNull(badge);
        // The badge shares its parent with the recover menu item's view, which places it on that
        // item.
        assertEquals(a.findViewById(R.id.menu_recover).getParent(), badge.getParent());
        cellView(a, 0).performClick();
        selected(a, badge, 1);
        cellView(a, 1).performClick();
        selected(a, badge, 2);
        // Tapping a selected cell again unselects it.
        cellView(a, 0).performClick();
        selected(a, badge, 1);
        // The bottom button toggles between all and none, and its label flips to match.
        a.findViewById(R.id.ll_xuanzhe).performClick();
        selected(a, badge, 3);
        assertEquals("全不选", text(a, R.id.tv_xuanzhe));
        a.findViewById(R.id.ll_xuanzhe).performClick();
        selected(a, badge, 0);
        assertEquals("全选", text(a, R.id.tv_xuanzhe));
        // The toolbar menu items select and clear all the same way.
        menu(a, R.id.menu_select_all);
        selected(a, badge, 3);
        menu(a, R.id.menu_unselect);
        selected(a, badge, 0);
    }

    /** A long press previews the file or the container segment with its size, under the watermark. */
    @Test
    public void longPressPreviews() throws Exception {
        byte[] big = jpg(400, 300), seg = jpg(240, 180);
        put("big.jpg", big);
        put("imgcache", "HEADER".getBytes(), seg);
        RecoverActivity a = scan();
        // Index 0 is big.jpg and index 1 the segment, following the size order 400x300 then
        // 240x180.
        for (int i = 0; i < 2; i++) {
            cellView(a, i).performLongClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(ImgYulanActivity.class.getName(), intent.getComponent().getClassName());
            ImgYulanActivity p = Robolectric.buildActivity(ImgYulanActivity.class, sent(intent)).setup().get();
            int w = i == 0 ? 400 : 240, h = i == 0 ? 300 : 180;
            assertEquals("JPEG:" + w + "x" + h, text(p, R.id.imgChicunTextView));
            assertEquals("大小:" + FileUtil.GetFileSize((i == 0 ? big : seg).length), text(p, R.id.imgDaxiaoTextView));
            // Scan previews show the watermark, unlike previews of recovered photos.
            assertEquals(View.VISIBLE, p.findViewById(R.id.ll_shuiyin_root).getVisibility());
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) p.findViewById(R.id.my_image_view)).getDrawable();
            // The shown bitmap has the full pixel size, so the preview decodes without
            // downsampling.
            assertEquals(w, shown.getBitmap().getWidth());
            assertEquals(h, shown.getBitmap().getHeight());
        }
    }

    /**
     * Going through MainActivity's button gives RecoverActivity the very intent the app sends,
     * extras included; the call returns once TestPhotos.awaitScan does.
     */
    static RecoverActivity scan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_shaomiao).performClick();
        RecoverActivity a = Robolectric.buildActivity(RecoverActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestPhotos.awaitScan(a);
        return a;
    }

    /**
     * Writing the intent and reading it back serializes and rebuilds parcelable extras such as
     * ImageInfo; the data position must be rewound to zero before reading.
     */
    static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static byte[] jpg(int w, int h) throws IOException {
        return TestPhotos.image("jpg", w, h);
    }

    /**
     * The parts land in one file in order, so several parts make a container: header, then
     * segments.
     */
    private static void put(String path, byte[]... parts) throws IOException {
        TestPhotos.write(new File(Environment.getExternalStorageDirectory(), path), parts);
    }

    private static String cell(byte[] bytes, int w, int h) {
        return cell("JPEG", bytes, w, h);
    }

    /**
     * Joins type, pixel size and the FileUtil size text of the byte length, as a cell's two labels
     * read joined by a space.
     */
    private static String cell(String type, byte[] bytes, int w, int h) {
        return type + ":" + w + "x" + h + " 大小:" + FileUtil.GetFileSize(bytes.length);
    }

    /**
     * findViewByPosition only returns laid-out views, so each position read here needs its cell
     * bound.
     */
    private static List<String> cells(RecoverActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            cells.add(text(cellView(a, i), R.id.imgChicunTextView) + " " + text(cellView(a, i), R.id.imgDaxiaoTextView));
        }
        return cells;
    }

    static View cellView(android.app.Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Reads the ImageInfo straight from the started intent, without a Parcel round trip.
     */
    private static ImageInfo preview(RecoverActivity a, int position) {
        cellView(a, position).performLongClick();
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(ImgYulanActivity.EXTRA_IMAGEINFO);
    }

    /**
     * Calls onOptionsItemSelected with the toolbar's item, as a menu tap would.
     */
    private static void menu(RecoverActivity a, int id) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id));
    }

    /**
     * The count text must read n; the badge is gone at zero and shows n otherwise.
     */
    private static void selected(RecoverActivity a, QBadgeView badge, int n) {
        assertEquals("已选" + n + "张", text(a, R.id.tv_yixuanzhe));
        assertEquals(n > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
        if (n > 0) {
            assertEquals("" + n, badge.getText().toString());
        }
    }

    /**
     * The root is either a View or an Activity; anything else throws ClassCastException.
     */
    static String text(Object root, int id) {
        View view = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Depth-first search for the first view of the type, or null when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
