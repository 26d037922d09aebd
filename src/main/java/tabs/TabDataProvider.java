package tabs;

import androidx.fragment.app.Fragment;

import java.util.List;

/** What a Pager shows: the tab titles, one fragment per tab, and which tab was selected. */
public interface TabDataProvider {
    String[] getTitles();

    List<Fragment> getFragments();

    void onPageSelected(int position);
}
