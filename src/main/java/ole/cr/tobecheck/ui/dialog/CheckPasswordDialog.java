/*
 * Shows a modal dialog that asks the signed-in user to enter their password again, and closes it
 * only once the input matches. onCreateDialog builds the alert with a null positive listener.
 * onStart then gives that button a click handler that runs checkPassword. checkPassword dismisses
 * only on a match, so an empty or wrong entry just shows a toast and leaves the dialog open.
 */
package ole.cr.tobecheck.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
                .setPositiveButton(R.string.ok, null);
        // The fragment's own flag decides whether back closes the dialog.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The positive button's listener is set here so the dialog stays open until the password is right
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    public void checkPassword(){

        // Emptiness is tested on the raw text, so input made only of spaces passes this check and
        // goes on to the hash comparison.
        if (!passwordTxt.getText().toString().isEmpty()) {

            final User user = User.getCurrentUser();

            // The stored password is compared with Generics.md5 of the trimmed input.
            // User.getCurrentUser() must return a user here, because its password field is read
            // directly.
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
