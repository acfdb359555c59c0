/*
 * Supplies pager pages from a caller-provided list, casting each element to PageFragment, and the
 * page count follows the list's current size.
 */
package app.pager;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public class ListPagerAdapter extends BasePagerAdapter {

    private List fragments;

    public ListPagerAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public PageFragment getItem(int i) {
        android.support.v4.media.a_2.do__2(fragments.get(i));
        return (PageFragment) fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
