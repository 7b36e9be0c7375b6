package ole.cr.tobecheck.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.utils.Utils;

public class CheckPasswordDialog extends DialogFragment {

    @Bind(R.id.passwordTxt) EditText passwordTxt;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_check, null);

        ButterKnife.bind(this, rootView);

        builder.setView(rootView)
                .setTitle(R.string.confirm_password_title)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkPassword();
                    }
                });

        return builder.create();
    }

    public void checkPassword(){

        if (!passwordTxt.getText().toString().isEmpty()) {

            final User user = User.getCurrentUser();

            if (user.password.equals(Generics.md5(passwordTxt.getText().toString().trim()))) {
                dismiss();

            } else {
                Utils.showToast(getContext(), R.string.login_password_incorrect_error);
            }

        } else {
            Utils.showToast(getActivity(), R.string.login_password_empty_error);
        }

    }
}
