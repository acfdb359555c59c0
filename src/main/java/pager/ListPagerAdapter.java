/*
 * Serves pages from a list of PageItem objects. getItem casts the element at the given position,
 * and getCount reports the list size, so the list may hold only PageItem objects.
 */
package pager;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 对应 Fragment 实现的 一个简单的 adapter
 * 以实现自定义 adapter
 */

public class ListPagerAdapter extends BasePagerAdapter {

    private List items;

    public ListPagerAdapter(FragmentManager manager, List items) {
        super(manager);
        this.items = items;
    }

    @Override
    public PageItem getItem(int position) {
        return (PageItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
