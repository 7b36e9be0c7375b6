package ole.cr.tobecheck.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ole.cr.tobecheck.R;

/**
 * Edits the comment given in the "comment" argument and hands the new text back on OK.
 */
public class CommentDialog extends DialogFragment {

    private EditText commentTxt;
    private CommentDialogInterface commentDialogInterface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);

        commentTxt = (EditText) rootView.findViewById(R.id.commentTxt);
        commentTxt.setText(getArguments().getString("comment"));

        builder.setView(rootView)
                .setTitle(R.string.comment_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (commentDialogInterface != null) {
                            commentDialogInterface.didAddComment(commentTxt.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setCommentDialogInterface(CommentDialogInterface commentDialogInterface) {
        this.commentDialogInterface = commentDialogInterface;
    }

    public interface CommentDialogInterface {
        void didAddComment(String comment);
    }
}
