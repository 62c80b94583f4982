package com.pribevel.imagerecover.itf;

import android.support.v4.app.FragmentActivity;

/**
 * The screen that hosts an image grid: gives the adapter its activity and hears about selection
 * changes.
 */
public interface BadgeDelegate {

    FragmentActivity activity();

    /**
     * Called after a cell's selection changed, so the screen can update its badge and count.
     */
    void showSelectBadge();
}
