/*
 * Runs a three-page onboarding flow in a ViewPager linked to a tab strip. The pager adapter builds
 * each page from a factory lambda in the companion arrays, so the page count and titles come from
 * those arrays. A page-change listener switches the skip button to a start label on the last page
 * and restores the first label on any other page. The button just finishes the activity, and a
 * window-insets listener pads the root layout by the top system inset.
 */
package ua.lormelor.lormelor.onboarding

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.ui.binding.ActivityOnboardingBinding

import com.utg.prostotv.mobile.R

import onboarding.OnboardingPageOneFragment
import onboarding.OnboardingPageThreeFragment
import onboarding.OnboardingPageTwoFragment

class OnboardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnboardingBinding

    companion object {
        /**
         * Read by the same position as pageFactories, so both arrays must keep the same length;
         * the empty strings leave the tabs without text.
         */
        private val pageTitles = arrayOf("", "", "")
        private val pageFactories: Array<() -> Fragment> =
            arrayOf({OnboardingPageOneFragment()}, {OnboardingPageTwoFragment()}, {OnboardingPageThreeFragment()})
    }

    inner class OnboardingPagerAdapter : FragmentPagerAdapter {
        // Only the current fragment is resumed
        constructor(fm: FragmentManager) : super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        override fun getCount(): Int {
            return pageFactories.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return pageTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            // Calls the factory, so each request from the adapter gets a newly created fragment.
            return pageFactories[position]()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = OnboardingPagerAdapter(supportFragmentManager)
        binding.tabs.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            override fun onPageScrollStateChanged(p0: Int) {}
            // Captured once when the listener is built, so it holds the button's first label to
            // restore when the user leaves the last page.
            private val skipText = binding.skipButton.text
            override fun onPageSelected(p0: Int) {
                // With three factories the last index is 2, so only the third page shows the start
                // label.
                if (p0 == pageFactories.size - 1) {
                    binding.skipButton.text = getString(R.string.onb_start)
                } else {
                    binding.skipButton.text = skipText
                }
            }
        })

        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { _, insets ->
            binding.rootLayout.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }
        binding.skipButton.setOnClickListener {
            finish()
        }
    }
}
