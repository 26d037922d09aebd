/*
 * Supplies fragment pages and their titles to a ViewPager from two parallel lists that the caller
 * owns. Titles are indexed by the same position as fragments. When the fragment manager returns a
 * different instance than the list holds, the adapter writes that instance into the shared list
 * and reports the position to the owning pager.
 */
package net.rentavel.comm.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PhotoPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments;
    private final String[] titles;
    private final Pager pager;

    PhotoPagerAdapter(Pager pager,
                      FragmentManager fm,
                      List<Fragment> fragments,
                      String[] titles)
    {
        // Only the fragment of the visible page is moved to the resumed state; fragments kept for
        // offscreen pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pager = pager;
        this.fragments = fragments;
        this.titles = titles;
    }

    // page count
    @Override
    public int getCount()
    {
        return this.fragments.size();
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position)
    {
        return this.titles[position];
    }

    // keeps the list in sync with fragments restored by the fragment manager
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Object o = super.instantiateItem(container, position);
        if (o != fragments.get(position))
        {
            if (o instanceof Fragment)
            {
                // The swap keeps the same index, so later getItem calls and the pager's own list
                // see the live fragment rather than the one built before restore.
                fragments.remove(position);
                fragments.add(position, (Fragment)o);
                pager.onPageChanged(position);
            }
        }
        return o;
    }

    // fragment for a position
    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
}
