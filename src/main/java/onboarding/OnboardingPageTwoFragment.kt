/*
 * Inflates one static layout and nothing else. The view is returned unattached, since the fragment
 * manager places it in the container.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.utg.prostotv.mobile.R

/**
 * Second onboarding page: favourite channels.
 */
class OnboardingPageTwoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_second_onboarding, container, false)
    }
}
