/*
 * Inflates one fixed layout with no state or listeners. attachToRoot is false because the fragment
 * manager adds the returned view itself.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.utg.prostotv.mobile.R

/**
 * Third onboarding page: the player gestures.
 */
class OnboardingPageThreeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_third_onboarding, container, false)
    }
}
