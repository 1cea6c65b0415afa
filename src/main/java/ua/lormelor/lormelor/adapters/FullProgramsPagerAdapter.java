/*
 * Backs a day-tabbed programme pager. The titles map holds day keys and tab labels in insertion
 * order, and each pager position resolves to the key at that index. getItem creates one page
 * fragment per key and remembers it, so updateProgram can push a selected programme into every
 * page created so far.
 */
package ua.lormelor.lormelor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger;

import ua.lormelor.common.models.Program;
import ua.lormelor.lormelor.fragments.FullProgramsPagerPageFragment;

public class FullProgramsPagerAdapter extends FragmentStatePagerAdapter
{
    private LinkedHashMap<Integer, String> titles;
    private LinkedHashMap<Integer, FullProgramsPagerPageFragment> fragments;

    public FullProgramsPagerAdapter(FragmentManager fragmentManager, LinkedHashMap<Integer, String> titles)
    {
        // behavior 1: only the current fragment is resumed
        super(fragmentManager, 1);

        this.titles = titles;
        this.fragments = new LinkedHashMap<>();
    }

    @Override
    public int getCount()
    {
        Logger.log("getCount %s", titles.size());

        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The key set is copied to an array on each call, so position n maps to the n-th inserted
        // key; with keys -3..2, position 3 gives key 0.
        int key = (int) titles.keySet().toArray()[position];

        return titles.get(key);
    }

    @Override
    public Fragment getItem(int position)
    {
        int key = (int) titles.keySet().toArray()[position];

        FullProgramsPagerPageFragment fragment = FullProgramsPagerPageFragment.newInstance(key);

        // Replaces any earlier fragment stored for the same key, so the map holds the last page
        // made for each day.
        fragments.put(key, fragment);

        return fragment;
    }

    public void updateProgram(Program program)
    {
        if (program == null)
        {
            return;
        }

        // Pages the pager has not asked for yet have no map entry and are skipped.
        for (Map.Entry<Integer, String> entry : titles.entrySet())
        {
            int key = entry.getKey();

            FullProgramsPagerPageFragment fragment = fragments.get(key);

            if (fragment != null)
            {
                fragment.setSelectedProgram(program);
            }
        }
    }
}
