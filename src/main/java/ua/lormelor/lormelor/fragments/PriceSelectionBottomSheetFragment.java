/*
 * Shows a bottom sheet listing one subscription plan's prices, grouped by payment gateway, and
 * starts a purchase when a price row is tapped. newInstance stores the plan id in the arguments,
 * onCreate resolves it through PlansCache, and onCreateView builds rows into the bound root layout
 * before appending the EULA notice and plan footer. A tap looks up the row's gateway. Web prices
 * create an order through ApiClient while a progress dialog blocks the screen; Android prices go
 * to the hosting SubscribeActivity. The order response becomes a payment page, a success dialog, a
 * session refresh or an error dialog.
 */
package ua.lormelor.lormelor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import api.ApiClient;
import api.ApiErrors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.utg.prostotv.mobile.R;

import app.network.BuildFlags;

import com.mikepenz.iconics.IconicsDrawable;

import logging.Logger;

import vod.provider.PlansCache;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.plans.OrderResponse;
import ua.lormelor.common.models.plans.PaymentGateway;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.plans.Price;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.activities.SubscribeActivity;

import app.media.FeatureGate;

/**
 * Price selection dialog implemented as BottomSheetDialog.
 */

public class PriceSelectionBottomSheetFragment extends BottomSheetDialogFragment

{
  /**
   * Resolved in onCreate from the "planid" argument; onCreateView, the row builders and the footer
   * all read it.
   */
  private Plan plan;

  /**
   * Container that receives gateway titles, price rows and footers, appended in call order.
   */
  @BindView(R.id.root_view)
  LinearLayout root;

  /**
   * Appends the EULA notice, which is clickable only while an activity is attached. The plan
   * footer is appended only when its text is non-null and non-empty.
   */
  private void addFooterViews(LayoutInflater inflater) {
    View v = inflater.inflate(R.layout.price_eula_notice_text, null, false);
    if (getActivity() != null)
      v.setOnClickListener(this::onEulaClicked);
    root.addView(v);

    if (plan.footer != null && plan.footer.length() > 0) {
      View v1 = inflater.inflate(R.layout.plan_footer, null, false);

      // Strips one trailing newline: "Terms\n" shows as "Terms", while "Terms\n\n" keeps one
      // newline.
      String footerText = plan.footer.substring(plan.footer.length() - 1).equals("\n") ? plan.footer.substring(0, plan.footer.length() - 1) : plan.footer;
      TextView t = v1.findViewById(R.id.footer);
      t.setText(footerText);
      root.addView(v1);
    }
  }

  /**
   * Inflates one row with the period name and a price button. With a special value, e.g. special
   * 99 and value 149, the button reads 99 plus the currency on the primary colour, and 149 plus
   * the currency appears struck through. Without a special value, the regular value shows on green
   * and the old price is hidden.
   */
  private void addPriceRow(Price price, LayoutInflater inflater) {
    View v = inflater.inflate(R.layout.ps_bs_section_row, null, false);

    TextView name = v.findViewById(R.id.name);
    Button b = v.findViewById(R.id.price);

    // The row is added to root only when both the name view and the button exist in the layout.
    if (name != null && b != null) {
      name.setText(price.getPeriodDisplay());

      TextView oldPrice = v.findViewById(R.id.sub_price);

      if (price.getSpecialValue() != null) {
        b.setText(price.getSpecialValue() + " " + price.getCurrencyDisplay());

        oldPrice.setText(price.getValue() + " " + price.getCurrencyDisplay());
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice.setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(
            getActivity(),
            R.color.colorPrimary));
      }
      else {
        b.setText(price.getValue() + " " + price.getCurrencyDisplay());
        oldPrice.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(b, ContextCompat.getColorStateList(
            getActivity(),
            R.color.md_light_green_700));
      }

      root.addView(v);
    }

    // The listener is set on the row view and captures this price for onPriceClicked.
    v.setOnClickListener(view -> onPriceClicked(price, view));
  }

  /**
   * Adds a gateway header and joins the non-null descriptions of its prices, one per line:
   * descriptions "A", null, "B" become "A\nB". The header is added only when the name view and the
   * gateway name both exist.
   */
  private void addGatewayTitle(PaymentGateway gateway, LayoutInflater inflater) {
    View v = inflater.inflate(R.layout.ps_bs_section_title, null, false);
    TextView name = v.findViewById(R.id.name);
    View infoIcon = v.findViewById(R.id.info_icon);

    String description = "";
    for (Price price : gateway.getPrices()) {
      if (price.getDescription() != null) {
        if (!description.isEmpty())
          description += "\n";
        description += price.getDescription();
      }
    }

    if (name != null && gateway.getName() != null) {
      name.setText(gateway.getName());
      root.addView(v);
    }

    // The info icon shows, and the header opens the joined text in a dialog, only when at least
    // one description exists. INVISIBLE keeps the icon's space in the layout.
    if (infoIcon != null) {
      if (!description.isEmpty()) {
        infoIcon.setVisibility(View.VISIBLE);
        // description is reassigned above, so the lambda needs this effectively final copy.
        String finalDescription = description;
        v.setOnClickListener(view -> showGatewayInfo(gateway, finalDescription, view));
      } else {
        infoIcon.setVisibility(View.INVISIBLE);
      }
    }

  }

  /**
   * Create a new instance of the dialog, to be associated with specific plan.
   *
   * @param planId Plan for which price will be selected.
   * @return New instance of the dialog.
   */
  public static PriceSelectionBottomSheetFragment newInstance(int planId) {
    PriceSelectionBottomSheetFragment fragment = new PriceSelectionBottomSheetFragment();
    Bundle args = new Bundle();
    // The key must match the one onCreate reads.
    args.putInt("planid", planId);
    fragment.setArguments(args);

    return fragment;
  }

  private void onEulaClicked(View view) {
    App.openEula(getActivity());
  }

  /**
   * The gateway is found from the price through PlansCache. A price with no gateway, or a gateway
   * that is neither WEB nor ANDROID, does nothing.
   */
  private void onPriceClicked(Price price, View view) {
    Logger.d("Price clicked: %s", price.getPeriodDisplay());

    PaymentGateway gateway = PlansCache.findGatewayByPrice(price);
    if (gateway != null) {
      if (gateway.getType() == PaymentGateway.Type.WEB) {
        startWebPurchase(price);
      } else if (gateway.getType() == PaymentGateway.Type.ANDROID) {
        startAndroidPurchase(price);
      }
    }
  }

  private void showGatewayInfo(PaymentGateway gateway, String description, View view) {
    new MaterialDialog.Builder(getActivity())
        .title(gateway.getName())
        .content(description)
        .positiveColorRes(R.color.primary)
        .positiveText("OK")
        .build()
        .show();
  }

  /**
   * Runs from the show listener, so design_bottom_sheet is looked up once the dialog's views are
   * in place. Setting STATE_EXPANDED opens the sheet fully instead of collapsed at its peek
   * height.
   */
  private static void expandBottomSheet(Dialog dialog, DialogInterface d) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
    FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

    if (bottomSheet != null) {
      BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  @Override
  @SuppressLint("RestrictedApi")
  public void setupDialog(Dialog dialog, int style) {

    // The only dialog setup done here is registering the show listener that expands the sheet.
    dialog.setOnShowListener(d -> expandBottomSheet(dialog, d));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();

    // Only a SubscribeActivity host can take orders. With any other host, subscribeActivity stays
    // null and both purchase paths do nothing.
    if (activity instanceof SubscribeActivity) {
      this.subscribeActivity = (SubscribeActivity) activity;
    }
  }

  private void notifyOrderCreated(int orderId) {
    if (subscribeActivity != null) {
      subscribeActivity.openPaymentUrl(orderId);
    }
  }

  private void startAndroidPurchase(Price price) {
    if (subscribeActivity != null) {
      subscribeActivity.purchasePrice(price);
    }
  }

  /**
   * Host that opens payment pages and runs Android purchases; null unless the host is a
   * SubscribeActivity.
   */
  private SubscribeActivity subscribeActivity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.d("onCreate");

    // Without arguments, planId stays 0 and is passed to findPlanById as is.
    int planId = 0;
    if (getArguments() != null)
      planId = getArguments().getInt("planid");

    plan = PlansCache.findPlanById(planId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.price_selection_bottom_sheet, container, false);
    ButterKnife.bind(this, v);

    for (PaymentGateway gateway : plan.getPaymentGateways()) {
      // When BuildFlags.DEBUG is true, only WEB gateways are listed; otherwise every gateway is.
      // Each listed gateway adds its title followed by its price rows, so root is ordered gateway
      // by gateway.
      if (!BuildFlags.DEBUG || gateway.getType() == PaymentGateway.Type.WEB) {
        addGatewayTitle(gateway, inflater);

        for (Price price : gateway.getPrices()) {
          addPriceRow(price, inflater);
        }
      }
    }

    // Added last, so the notice and footer sit below every price row.
    addFooterViews(inflater);

    return v;
  }

  private ProgressDialog progressDialog;

  private void startWebPurchase(Price price) {

    // Back presses and outside taps cannot dismiss this dialog, so it blocks the sheet until a
    // callback dismisses it; every callback path does.
    progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(getString(R.string.dialog_please_wait));
    progressDialog.setCancelable(false);
    progressDialog.show();

    // Without a logged-in user, the order is created with user id 0.
    int userId = UserSession.getUser() != null ? UserSession.getUser().id : 0;

    ApiClient.createOrder(price.getId(), userId, new Callback<OrderResponse>() {
      @Override
      public void onFailure(Call<OrderResponse> call, Throwable t) {
        // A network failure shows the generic error text, because showError replaces null with
        // error_try_later_text.
        showError(null);
        progressDialog.dismiss();
      }

      @Override
      public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
        OrderResponse order = response.body();

        // Branches are checked in order. A 200 with a body asks the host to open the payment page
        // for the new order id, then closes the sheet.
        if (response.code() == 200 && order != null) {
          int orderId = order.getOrderId();
          notifyOrderCreated(orderId);
          dismiss();
        } else if (response.code() == 201 && order != null) {
          String h = order.getHeader();
          String m = order.getMessage();
          if (h == null || h.isEmpty())
            h = getString(R.string.successful);
          if (m == null || m.isEmpty())
            m = getString(R.string.no_addition_paymen);
          if (getActivity() != null) {
            PlansCache.updatePlans(getActivity());
            UserSession.updateUser(getActivity());
          }

          new MaterialDialog.Builder(requireContext())
              .title(h)
              .content(m)
              .positiveText(R.string.button_ok)
              .show();
          dismiss();
        } else if (ApiErrors.isTokenExpired(response)) {
          UserSession.refreshToken(requireContext());
          dismiss();
          requireActivity().finish();
        } else if (response.code() == 400) {
          showError(getString(R.string.package_sheduled));
        } else {
          // Any other status shows the parsed API error message; showError substitutes the generic
          // text if that message is null or empty.
          APIError error = ApiErrors.parseError(response);
          showError(error.getMessage());
        }
        // Runs after every branch, including those that have already dismissed the sheet.
        progressDialog.dismiss();
      }
    });
  }

  /**
   * Null or empty text becomes error_try_later_text; the dialog carries a 24dp red error icon.
   */
  public void showError(String s) {
    if (s == null || s.isEmpty())
      s = getString(R.string.error_try_later_text);

    IconicsDrawable placeholder
        = new IconicsDrawable(getActivity()).icon(GoogleMaterial.Icon.gmd_error)
        .color(ContextCompat.getColor(getActivity(), R.color.md_red_500))
        .sizeDp(24);
    new MaterialDialog.Builder(getActivity())
        .title(getString(R.string.error))
        .icon(placeholder)
        .content(s)
        .positiveColorRes(R.color.primary)
        .positiveText(getString(android.R.string.ok))
        .show();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Caps the dialog width at 1280 px and fills the height. A 1080 px wide screen keeps 1080,
    // while a 1440 px screen gets 1280.
    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    int width = outMetrics.widthPixels;
    if (width >= 1280) {
      width = 1280;
    }

    getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  public int getTheme() {
    // Uses the dark bottom sheet theme when FeatureGate is enabled for the activity, and the light
    // one otherwise, including before attachment.
    if (getActivity() != null && FeatureGate.isEnabled(getActivity())) {
      return R.style.Theme_Design_BottomSheetDialog;
    }
    return R.style.Theme_Design_Light_BottomSheetDialog;
  }
}
