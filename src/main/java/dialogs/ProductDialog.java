/*
 * Wraps a MaterialDialog built once in the constructor, with a body text chosen by product and one
 * OK button, and shows it on request.
 */
package dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

/**
 * Help for one product, TV or video on demand, titled as in the settings help list.
 */
public class ProductDialog {

    public enum Product {
        TV,
        VOD
    }

    private final MaterialDialog dialog;

    public ProductDialog(Context context, Product product, boolean cancelable) {
        // The title is picked by the enum's ordinal, so the array must list TV first and VOD
        // second.
        String[] names = context.getResources().getStringArray(R.array.help_names_array);
        dialog = new MaterialDialog.Builder(context)
                .title(names[product.ordinal()])
                .content(product == Product.TV ? R.string.product_help_tv : R.string.product_help_vod)
                .positiveText(R.string.button_ok)
                .cancelable(cancelable)
                .build();
    }

    public void show() {
        dialog.show();
    }
}
