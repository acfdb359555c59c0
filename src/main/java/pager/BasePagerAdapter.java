package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.color.crystal.zaldelia.base.adapter.TagFragmentPagerAdapter;

/**
 * Fragment pager adapter over PageItems: each page's fragment is its PageItem's tag, kept in the
 * FragmentManager under the PageItem's title, so a fragment already registered under that title
 * is reused.
 */
public abstract class BasePagerAdapter extends TagFragmentPagerAdapter<Fragment> {

    public BasePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public abstract PageItem getItem(int position);
}
