/*
 * Lets the user edit a point of sale's name, manager, email, phone and address in a dialog and
 * save the result. The dialog is opened with integer ids for the distributor, the POS and the
 * company. They are read from the arguments or, after recreation, from the saved state that
 * onSaveInstanceState writes under the same three keys. onCreateDialog loads the records and fills
 * the form. onStart takes over the OK button, so modifyChanges runs isFormValid first and closes
 * the dialog only after a save. A caller can register a ModifyPOSDialogInterface through
 * setInterface to hear about each saved POS.
 */
package ole.cr.tobecheck.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.utils.Utils;

public class ModifyPOSDialog extends DialogFragment {



    @Bind(R.id.posName) EditText posName;
    @Bind(R.id.posBoss) EditText posBoss;
    @Bind(R.id.posEmail) EditText posEmail;
    @Bind(R.id.posPhone) EditText posPhone;
    @Bind(R.id.posAddress) EditText posAddress;


    private POS pos;
    private Company company;
    private Distributor distributor;
    /**
     * Optional listener; while it is null, saves happen without notifying anyone.
     */
    private ModifyPOSDialogInterface modifyPOSDialogInterface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state is used in preference to the arguments so a recreated dialog reloads the
        // same records. Whichever bundle is used must carry the keys distribuidorId, posId and
        // companyId.
        if(savedInstanceState != null){

            distributor = Distributor.getDistributor(savedInstanceState.getInt("distribuidorId"));
            // The POS lookup takes the distributor loaded just before, so the distributor must be
            // read first.
            pos = POS.getPOS(savedInstanceState.getInt("posId"), distributor);
            company = Company.getCompany(savedInstanceState.getInt("companyId"));

        } else {

            Bundle bundle = getArguments();

            distributor = Distributor.getDistributor(bundle.getInt("distribuidorId"));
            pos =  POS.getPOS(bundle.getInt("posId"), distributor);
            company = Company.getCompany(bundle.getInt("companyId"));

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_pos, null);

        ButterKnife.bind(this, rootView);

        // pos must have been found, because its current values seed the form and the user edits
        // from what is stored.
        posName.setText(pos.name);
        posBoss.setText(pos.boss);
        posEmail.setText(pos.email);
        posPhone.setText(pos.telephone);
        posAddress.setText(pos.address);

        // The negative button cancels the dialog and discards any edits, since nothing is written
        // to pos until modifyChanges runs.
        builder.setView(rootView)
                .setTitle(R.string.pos_title)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The positive button's listener is set here so the dialog stays open when the form is invalid
        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, and the button
        // hookup is skipped then.
        if(dialog != null) {

            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyChanges();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys match the ones onCreateDialog reads, so the three records can be reloaded
        // after the dialog is recreated.
        outState.putInt("distribuidorId", distributor.distributorId);
        outState.putInt("posId", pos.posId);
        outState.putInt("companyId", company.companyId);

        super.onSaveInstanceState(outState);

    }

    private void modifyChanges(){

        if (isFormValid()) {

            // The record is marked modified and then the trimmed text is copied in, so "  Shop 1 "
            // is stored as "Shop 1".
            pos.modified = "YES";

            pos.name = posName.getText().toString().trim();
            pos.email = posEmail.getText().toString().trim();
            pos.boss = posBoss.getText().toString().trim();
            pos.telephone = posPhone.getText().toString().trim();
            pos.address = posAddress.getText().toString().trim();

            // The listener receives the same pos object after save() has been called on it, and
            // the dialog closes last.
            pos.save();

            if (modifyPOSDialogInterface != null) {
                modifyPOSDialogInterface.posWasModified(pos);
            }

            this.dismiss();
        }
    }

    /**
     * Checks the fields in on-screen order and stops at the first problem, showing one toast and
     * focusing that field. For example, an empty name plus an empty phone reports only the name.
     * Emptiness tests use the raw text, while the email format test uses the trimmed text.
     */
    private Boolean isFormValid(){

        Boolean isValid = true;

        if(posName.getText().toString().isEmpty()){
            Utils.showToast(getActivity(), R.string.pos_name_empty_error);
            posName.requestFocus();
            isValid = false;

        } else if(posBoss.getText().toString().isEmpty()){
            Utils.showToast(getActivity(), R.string.pos_manager_empty_error);
            posBoss.requestFocus();
            isValid = false;
        } else if(posEmail.getText().toString().isEmpty()){
            Utils.showToast(getActivity(), R.string.pos_email_empty_error);
            posEmail.requestFocus();
            isValid = false;
        } else if(!Utils.isEmailValid(posEmail.getText().toString().trim())){
            Utils.showToast(getActivity(), R.string.pos_email_invalid_error);
            posEmail.requestFocus();
            isValid = false;
        }else if(posPhone.getText().toString().isEmpty()){
            Utils.showToast(getActivity(), R.string.pos_phone_empty_error);
            posPhone.requestFocus();
            isValid = false;
        } else if(posAddress.getText().toString().isEmpty()){
            Utils.showToast(getActivity(), R.string.pos_address_empty_error);
            posAddress.requestFocus();
            isValid = false;
        }

        return isValid;
    }


    /**
     * The listener is not kept in the saved state, so after the dialog is recreated the caller
     * must set it again.
     */
    public void setInterface(final ModifyPOSDialogInterface modifyPOSDialogInterface){
        this.modifyPOSDialogInterface = modifyPOSDialogInterface;
    }

    /**
     * Called once per successful save, with the updated pos.
     */
    public interface ModifyPOSDialogInterface{
        void posWasModified(POS pos);
    }
}
