/*
 * Inflates the first onboarding layout through its generated view binding. The view is left
 * unattached because the fragment manager adds it to the container.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.FirstOnboardingBinding

/**
 * First onboarding page: what the app offers.
 */
class OnboardingPageOneFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FirstOnboardingBinding.inflate(inflater, container, false).root
    }
}
