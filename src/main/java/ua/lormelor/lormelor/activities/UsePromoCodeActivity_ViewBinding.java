/*
 * Binds UsePromoCodeActivity's promo-code input and Use button from the inflated layout through
 * ButterKnife's required-view lookup, which throws if either id is missing or the view has the
 * wrong type.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class UsePromoCodeActivity_ViewBinding implements Unbinder
{
    public UsePromoCodeActivity_ViewBinding(final UsePromoCodeActivity target, View source)
    {
        target._promoText = Utils.findRequiredViewAsType(source, R.id.input_promo, "field '_promoText'", EditText.class);
        target._useButton = Utils.findRequiredViewAsType(source, R.id.btn_use, "field '_useButton'", Button.class);
    }

    @Override
    public void unbind() {

    }
}
