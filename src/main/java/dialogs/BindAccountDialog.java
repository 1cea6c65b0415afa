package dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

/**
 * Asks for the login and password of an existing account, to bind a verified Google or Facebook
 * identity to it. The listener gets both values when the user confirms.
 */
public class BindAccountDialog {

    public interface Listener {
        void onSubmit(String login, String password);
    }

    private final MaterialDialog dialog;

    public BindAccountDialog(Context context, Listener listener) {
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.bind_account_title)
                .customView(R.layout.dialog_bind_account, true)
                .positiveText(R.string.login_action_button)
                .negativeText(R.string.button_cancel)
                .onPositive((materialDialog, which) -> {
                    View view = materialDialog.getCustomView();
                    EditText login = view.findViewById(R.id.input_login);
                    EditText password = view.findViewById(R.id.input_password);
                    listener.onSubmit(login.getText().toString(), password.getText().toString());
                })
                .build();
    }

    public void show() {
        dialog.show();
    }
}
