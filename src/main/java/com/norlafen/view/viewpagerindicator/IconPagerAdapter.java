package com.norlafen.view.viewpagerindicator;

/**
 * Lets an indicator show an icon for each page instead of a plain marker.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
