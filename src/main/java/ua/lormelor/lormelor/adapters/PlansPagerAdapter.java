/*
 * Supplies one page fragment per plan, built from the plan's id, and tracks which page the pager
 * currently shows.
 */
package ua.lormelor.lormelor.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.lormelor.fragments.PlansPagerPageFragment;

public class PlansPagerAdapter extends FragmentStatePagerAdapter
{
    private Fragment currentFragment;

    private ArrayList<Plan> plans;

    public PlansPagerAdapter(FragmentManager fragmentManager, ArrayList<Plan> plans)
    {
        super(fragmentManager);

        this.plans = plans;
    }

    @Override
    public int getCount()
    {
        return plans.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // The pager calls this whenever the primary page may change. Keeping the object here lets
        // getCurrentFragment return the visible page, which stays null until the first call.
        if (getCurrentFragment() != object)
        {
            currentFragment = ((Fragment) object);
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position)
    {
        Plan plan = plans.get(position);

        return PlansPagerPageFragment.newInstance(plan.getId());
    }

    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }
}
