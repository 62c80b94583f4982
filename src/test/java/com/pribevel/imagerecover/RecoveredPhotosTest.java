/*
 * Checks the recovered-photos screen, YiHuifuActivity, against files written straight into
 * SDImageRecover on external storage. One test fills the folder with a JPEG, a PNG and a text file
 * and checks the grid, a tap and a long press; the other checks that the empty text replaces the
 * grid when the folder is missing or holds no image.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevel.imagerecover.entity.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(AppTestRunner.class)
public class RecoveredPhotosTest {

    /** The grid lists the images in SDImageRecover; a tap selects nothing; a long press previews without watermark. */
    @Test
    public void listsRecoveredPhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "SDImageRecover");
        TestPhotos.write(new File(dir, "img_0_200x150_1_1.jpg"), TestPhotos.image("jpg", 200, 150));
        TestPhotos.write(new File(dir, "img_0_120x90_2_2.png"), TestPhotos.image("png", 120, 90));
        // Not an image, so the grid count stays at two.
        TestPhotos.write(new File(dir, "notes.txt"), "x".getBytes());
        YiHuifuActivity a = Robolectric.buildActivity(YiHuifuActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.tv_null).getVisibility());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View cell = ScanTest.cellView(a, 0);
        // Compared as a set because the test does not fix the order of the two cells.
        assertEquals(new HashSet<>(Arrays.asList("JPEG:200x150", "PNG:120x90")), new HashSet<>(Arrays.asList(
                ScanTest.text(cell, R.id.imgChicunTextView), ScanTest.text(ScanTest.cellView(a, 1), R.id.imgChicunTextView))));
        // The tap comes first so the long press's preview extra can show the tap left the entry
        // unselected.
        cell.performClick();
        cell.performLongClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertFalse(intent.<ImageInfo>getParcelableExtra(ImgYulanActivity.EXTRA_IMAGEINFO).isSelect());
        // The intent is passed through a Parcel, so the preview reads the ImageInfo as a real
        // start would deliver it.
        ImgYulanActivity p = Robolectric.buildActivity(ImgYulanActivity.class, ScanTest.sent(intent)).setup().get();
        assertEquals(View.GONE, p.findViewById(R.id.ll_shuiyin_root).getVisibility());
        // The preview labels the size exactly as the cell does.
        assertEquals(ScanTest.text(cell, R.id.imgChicunTextView), ScanTest.text(p, R.id.imgChicunTextView));
    }

    /** With no SDImageRecover folder, or one without images, the empty text shows instead of the grid. */
    @Test
    public void showsEmptyText() throws Exception {
        YiHuifuActivity a = Robolectric.buildActivity(YiHuifuActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
        // A folder holding only a non-image still counts as empty.
        TestPhotos.write(new File(Environment.getExternalStorageDirectory(), "SDImageRecover/notes.txt"), "x".getBytes());
        a = Robolectric.buildActivity(YiHuifuActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_null).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
    }
}
