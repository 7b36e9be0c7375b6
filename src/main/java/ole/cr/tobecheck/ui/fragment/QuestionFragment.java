/*
 * Shows one survey question at a time for an answer header and records the user's answer to it.
 * onCreateView restores company, survey, header and position from saved state or from the
 * arguments and wires the spinner and image taps. onStart and every navigation step call
 * updateFragment, which picks the question at currentQuestionIndex, gets its answer from
 * Answer.newAnswer and redraws the screen. Previous and Next validate the input, write it through
 * checkAndCreateAnswer and move the index; Next past the last question stamps the header's end
 * date and queues the send and photo-upload jobs. The fields question, option and answer are
 * shared state that updateFragment sets before the click handlers, comment dialog and camera flow
 * read them.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Option;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.job.SendDataJob;
import ole.cr.tobecheck.job.UploadAnswerPhotoJob;
import ole.cr.tobecheck.ui.activity.ImageActivity;
import ole.cr.tobecheck.ui.dialog.CheckPasswordDialog;
import ole.cr.tobecheck.ui.dialog.CommentDialog;
import ole.cr.tobecheck.utils.Utils;

/**
 * Implements CommentDialogInterface so the comment dialog can hand its text back through
 * didAddComment.
 */
public class QuestionFragment
    extends Fragment
    implements CommentDialog.CommentDialogInterface
{

    private static final String TAG = QuestionFragment.class.getSimpleName ();

    @Bind(R.id.questionTitle)
    TextView questionTitle;
    @Bind(R.id.questionText)
    TextView questionText;
    @Bind(R.id.questionDesc)
    TextView questionDesc;
    @Bind(R.id.sampleImage)
    ImageView sampleImage;
    @Bind(R.id.optionLayout)
    LinearLayout optionLayout;
    @Bind(R.id.textLayout)
    LinearLayout textLayout;
    @Bind(R.id.editText)
    EditText editText;
    @Bind(R.id.optionSpinner)
    Spinner optionSpinner;
    @Bind(R.id.previousButton)
    Button previousButton;
    @Bind(R.id.nextButton)
    Button nextButton;
    @Bind(R.id.realImage)
    ImageView realImage;

    /**
     * Request code for the camera intent; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Saved-state key for showingComment, kept private because only this fragment's own state uses
     * it.
     */
    private static final String SHOWING_COMMENT = "showingComment";

    private Company company;
    private Survey survey;
    private QuestionGroup questionGroup;
    private Question question;
    private Option option;
    private Answer answer;
    private AnswerHeader answerHeader;
    private String answerHeaderCode;

    /**
     * Zero-based position in questions. updateFragment clamps it to the list's bounds before use,
     * except on the pending-survey resume, which sets it directly.
     */
    private Integer currentQuestionIndex;
    /**
     * When true, the next updateFragment jumps to the resume position and then clears the flag, so
     * the jump happens only once.
     */
    private Boolean isPendingSurvey = false;

    private List<Question> questions;
    private List<Option> options;

    private CheckPasswordDialog checkPasswordDialog;
    private CommentDialog commentDialog;

    private Boolean showingComment = false;

    /**
     * Photo path the answer had before createImageFile replaced it; it is put back when the
     * capture is cancelled.
     */
    private String previousPhotoPath;

    /**
     * Keys shared by the fragment arguments and the saved instance state, so both restore paths
     * read the same names.
     */
    public static String SURVEY_ID = "surveyId";
    public static String COMPANY_ID = "companyId";
    public static String QUESTION_GROUP_ID = "groupId";
    public static String CURRENT_INDEX = "currentIndex";
    public static String ANSWER_HEADER_CODE = "answerHeaderCode";
    public static String QUESTION_ID = "questionId";
    public static String IS_PENDING_SURVEY = "isPendingSurvey";

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    )
    {

        View rootView = inflater.inflate(
            R.layout.fragment_question_v2, container, false);
        ButterKnife.bind(this, rootView);
        Bundle bundle;
        // Starting value only; both branches below replace it.
        currentQuestionIndex = 0;
        // Saved state takes precedence over the arguments, so a recreated fragment comes back at
        // the question it was showing. The pending-survey password check runs only on first
        // creation, not on a restore.
        if (savedInstanceState != null) {
            company = Company.getCompany(
                savedInstanceState.getInt(COMPANY_ID));
            survey = Survey.getSurvey(
                savedInstanceState.getInt(SURVEY_ID), company);
            answerHeaderCode = savedInstanceState.getString(ANSWER_HEADER_CODE);
            answerHeader = AnswerHeader.getAnswerHeader(answerHeaderCode);
            currentQuestionIndex =
                savedInstanceState.getInt(CURRENT_INDEX);
            questionGroup = QuestionGroup.getQuestionGroup(
                savedInstanceState.getInt(QUESTION_GROUP_ID), survey);
            question = Question.getQuestion(
                savedInstanceState.getInt(QUESTION_ID),
                questionGroup, survey);
            isPendingSurvey = savedInstanceState.getBoolean(IS_PENDING_SURVEY);
            showingComment = savedInstanceState.getBoolean(SHOWING_COMMENT);
            // Reopens the comment dialog that was on screen when the state was saved.
            if (showingComment) {
                addComment();
            }
        } else {
            bundle = getArguments();
            company = Company.getCompany(bundle.getInt(COMPANY_ID));
            survey = Survey.getSurvey(bundle.getInt(SURVEY_ID), company);
            answerHeaderCode = bundle.getString(ANSWER_HEADER_CODE);
            answerHeader = AnswerHeader.getAnswerHeader(answerHeaderCode);
            currentQuestionIndex = bundle.getInt(CURRENT_INDEX);
            questionGroup = QuestionGroup.getQuestionGroup(
                bundle.getInt(QUESTION_GROUP_ID), survey);
            // Without a group the question stays null here; updateFragment sets it from the
            // question list in any case.
            if (questionGroup != null) {
                question = Question.getQuestion(
                    bundle.getInt(QUESTION_ID),
                    questionGroup, survey);
            }
            isPendingSurvey = bundle.getBoolean(IS_PENDING_SURVEY);
            // A survey left pending is resumed only after the user confirms the password.
            if (isPendingSurvey) {
                checkPassword();
            }
        }
        // The full list drives navigation: its size gives the last index, the total in the title
        // and the point where Next ends the survey.
        questions = Question.getAllQuestions(survey);

        optionSpinner.setOnItemSelectedListener (
            new AdapterView.OnItemSelectedListener () {
                @Override
                public void onItemSelected (
                    AdapterView<?> adapterView,
                    View view, int i, long l
                )
                {
                    // Position 0 is the placeholder entry, not a real option
                    if (i == 0) {
                        option = null;
                    } else {
                        // Spinner position i maps to options entry i - 1; with options A and B,
                        // position 2 selects B.
                        option = options.get (i - 1);
                    }
                }

                @Override
                public void onNothingSelected (AdapterView<?> adapterView) {

                }
            });

        realImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Opens the full-screen viewer only when the answer has a photo path, passing it
                // under the "imagePath" extra.
                if (answer.photoPath != null) {
                    Intent intent = new Intent (getActivity (),
                        ImageActivity.class);
                    intent.putExtra ("imagePath", answer.photoPath);
                    startActivity (intent);
                }
            }
        });
        sampleImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // Uses the local copy at picturePath; when only a picture URL exists, tapping the
                // sample does nothing.
                if (question.picturePath != null) {
                    Intent intent = new Intent (getActivity (),
                        ImageActivity.class);
                    intent.putExtra ("imagePath", question.picturePath);
                    startActivity (intent);
                }
            }
        });


        return rootView;

    }

    @Override
    public void onStart () {
        super.onStart ();
        // Redraws on every start, so coming back from the camera or the image viewer refreshes the
        // shown question and photo.
        updateFragment ();
    }

    @Override
    public void onPause () {
        super.onPause ();
        // Closes the comment dialog when the fragment pauses so it is not left showing over a
        // paused screen.
        if (commentDialog != null) {
            commentDialog.dismiss ();
        }
    }

    /**
     * Keeps a single CommentDialog: an existing one is dismissed before being shown again, so only
     * one copy is on screen. It is seeded with the current answer's comment, and the edited text
     * comes back through didAddComment.
     */
    public void addComment () {
        if (commentDialog != null) {
            commentDialog.dismiss ();
        } else {
            commentDialog = new CommentDialog ();
        }
        Bundle bundle = new Bundle ();
        bundle.putString ("comment", answer.comment);

        commentDialog.setArguments (bundle);
        commentDialog.setCommentDialogInterface (this);
        commentDialog.show (getFragmentManager (), "CommentDialog");
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // Writes the current input into the answer before saving, without validation, so a
        // rotation does not lose text the user has not confirmed with Next or Previous.
        checkAndCreateAnswer ();
        outState.putInt (COMPANY_ID, company.companyId);
        outState.putInt (SURVEY_ID, survey.surveyId);
        outState.putInt (CURRENT_INDEX, currentQuestionIndex);
        outState.putString (ANSWER_HEADER_CODE, answerHeader.code);
        // The group id is saved only together with a question; when it is absent, the restore
        // path's getInt returns 0.
        if (question != null) {
            outState.putInt (QUESTION_ID, question.questionId);
            outState.putInt (QUESTION_GROUP_ID, question.questionGroup.groupId);
        }
        outState.putBoolean (IS_PENDING_SURVEY, isPendingSurvey);
        outState.putBoolean (SHOWING_COMMENT, showingComment);
        super.onSaveInstanceState (outState);
    }

    /**
     * Callbacks fired at the end of each updateFragment so a host can track the index, group and
     * question being shown.
     */
    public interface QuestionFragmentInterface {
        void questionGroupChanged (Integer groupId);

        void questionChanged (Integer questionId);

        void currentQuestionIndexChanged (Integer currentQuestionIndex);

    }

    private QuestionFragmentInterface questionFragmentInterface;

    public void setQuestionFragmentInterface (
        QuestionFragmentInterface questionFragmentInterface)
    {
        this.questionFragmentInterface = questionFragmentInterface;
    }

    @OnClick(R.id.previousButton)
    void previousClicked () {
        if (isFormValid ()) {
            // The index moves before the answer is written, but checkAndCreateAnswer uses the
            // question field, which still holds the question on screen, so the input goes to the
            // right answer.
            currentQuestionIndex--;
            checkAndCreateAnswer ();
            updateFragment ();
        }
    }

    @OnClick(R.id.nextButton)
    void nextClicked () {
        if (isFormValid ()) {
            // Writes first, then advances; stepping past the last index ends the survey instead of
            // redrawing. With 5 questions, Next at index 4 makes it 5, which is greater than 4, so
            // closeSurvey runs.
            checkAndCreateAnswer ();
            currentQuestionIndex++;
            if (currentQuestionIndex > questions.size () - 1) {
                closeSurvey ();
            } else {
                updateFragment ();
            }
        }

    }

    private void closeSurvey () {
        // The end date is stored on the header before close queues the send job.
        answerHeader.endDate = new Date ();
        answerHeader.save ();
        close ();
    }

    public void cancelSurvey () {
        new AlertDialog.Builder (getActivity ())
            .setTitle (R.string.cancel_survey)
            .setMessage (R.string.cancel_survey_message)
            .setPositiveButton (R.string.yes,
                new DialogInterface.OnClickListener () {
                    // After confirmation the header gets status C, and it and all its answers,
                    // photos included, are marked as already sent before the activity closes.
                    public void onClick (DialogInterface dialog, int which) {
                        answerHeader.sent = "YES";
                        answerHeader.status = "C";
                        answerHeader.save ();
                        List<Answer> answers = Answer
                            .getAnswers (answerHeader);
                        for (Answer answer : answers) {
                            answer.sent = "YES";
                            answer.photoSent = "YES";
                            answer.save ();
                        }
                        getActivity ().finish ();
                    }
                })
            .setNegativeButton (R.string.no, null).show ();
    }

    private void close () {
        // The device identifier and app version are handed to the send job.
        String deviceIdentifier = getResources ()
            .getString (R.string.deviceIdentifier);
        String versionNumber = "";
        // If the package lookup fails, the version stays an empty string and sending still goes
        // ahead.
        try {
            versionNumber = getActivity ().getPackageManager ()
                .getPackageInfo (getActivity ().getPackageName (), 0)
                .versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Both jobs are queued in the background and the activity finishes without waiting for
        // them.
        ToBeCheckApplication.getInstance ().getJobManager ()
            .addJobInBackground (
                new SendDataJob (deviceIdentifier, versionNumber));
        ToBeCheckApplication.getInstance ().getJobManager ()
            .addJobInBackground (
                new UploadAnswerPhotoJob ());
        getActivity ().finish ();
    }


    /**
     * Writes the on-screen input into the answer loaded for the current question. An option
     * question with nothing selected keeps its previous value and option. The answer is marked
     * unsent, so an answer that a job sent before it was written goes out again under its answerId.
     */
    private void checkAndCreateAnswer () {
        // Reloads the header from storage by its code, so later uses such as onSaveInstanceState
        // and closeSurvey work with the stored copy.
        answerHeader = AnswerHeader.getAnswerHeader (answerHeaderCode);
        // A text answer takes the field's content as it stands; isFormValid is what keeps it
        // non-empty on navigation.
        if (question.questionTypeId == Question.QUESTION_TYPE_TEXT) {
            answer.value = editText.getText ().toString ();
        } else {
            if (option != null) {
                answer.value = String.valueOf (option.value);
                answer.option = option.optionId;
            }
        }
        answer.sent = "NO";
        answer.save ();
    }

    /**
     * Text questions need non-empty input and option questions need a choice past the placeholder;
     * any other question type always passes. On failure a toast gives the reason and, for text,
     * the field takes focus.
     */
    private Boolean isFormValid () {
        Boolean isValid = true;
        if (question.questionTypeId == Question.QUESTION_TYPE_TEXT) {
            if (editText.getText ().toString ().isEmpty ()
                || editText.getText ().toString ().equals (""))
            {
                isValid = false;
                Utils.showToast (getActivity (),
                    R.string.question_empty_error);
                editText.requestFocus ();
            }
        } else if (question.questionTypeId == Question.QUESTION_TYPE_OPTION) {
            if (option == null
                || optionSpinner.getSelectedItemPosition () == 0)
            {
                isValid = false;
                Utils.showToast (getActivity (),
                    R.string.question_no_option_error);

            }
        }
        return isValid;
    }

    /**
     * Same single-instance pattern as addComment: an existing dialog is dismissed before it is
     * shown again.
     */
    private void checkPassword () {
        if (checkPasswordDialog != null) {
            checkPasswordDialog.dismiss ();
        } else {
            checkPasswordDialog = new CheckPasswordDialog ();
        }
        checkPasswordDialog.show (getFragmentManager (), "CheckPassword");
    }


    private void updateFragment () {

        if (isPendingSurvey) {
            // Resume a pending survey at the last answered question
            List<Answer> answers = Answer
                .getAnswers (answerHeader);
            if (answers != null && answers.size () > 0) {
                // With 3 stored answers the index becomes 2, the third question in the list.
                currentQuestionIndex = answers.size () - 1;
            } else {
                currentQuestionIndex = 0;
            }

            isPendingSurvey = false;
        } else {
            // Clamps the index into 0 to size - 1; with 6 questions, an index of -1 becomes 0 and
            // 7 becomes 5.
            if (currentQuestionIndex < 0) {
                currentQuestionIndex = 0;
            } else if (currentQuestionIndex >= (questions.size () - 1)) {
                currentQuestionIndex = questions.size () - 1;
            }
        }
        question = questions.get (currentQuestionIndex);
        // The group follows the question shown, so the group reported to the host always matches
        // it.
        questionGroup = question.questionGroup;

        options = Option.getAllOptions (question);

        answer = Answer.newAnswer (answerHeader, question);
        if (answer != null) {
            // A stored option id is looked up among this question's options and becomes the
            // spinner selection set below.
            if (answer.option != null) {
                option = Option.getOption (question, answer.option);
            } else if (option != null && !question.getId ().equals (option.question.getId ())) {
                // An answer with no option shows none, not the previous question's.
                option = null;
            }
            editText.setText (answer.value);
        }
        // The photo is shown only while its file exists; a missing file hides the view the same
        // way as having no path.
        if (answer.photoPath != null) {
            File image = new File (answer.photoPath);
            if (image.exists ()) {
                realImage.setVisibility (View.VISIBLE);
                Picasso.with (getActivity ())
                    .load (image)
                    .resize(300, 200)
                    .centerCrop()
                    .into (realImage);
            } else {
                realImage.setImageDrawable (null);
                realImage.setVisibility (View.GONE);
            }
        } else {
            realImage.setImageDrawable (null);
            realImage.setVisibility (View.GONE);
        }

        questionText.setText (question.text);

        // The title shows a one-based position: index 0 of 8 questions is formatted with 1 and 8.
        questionTitle.setText (String.format (
            getResources ().getString (R.string.question_title),
            currentQuestionIndex + 1,
            questions.size ()));
        if (question.description != null) {
            questionDesc.setVisibility (View.VISIBLE);
            questionDesc.setText (question.description);
        } else {
            questionDesc.setVisibility (View.GONE);
            questionDesc.setText ("");
        }

        if (question.questionTypeId == Question.QUESTION_TYPE_OPTION) {
            textLayout.setVisibility (View.GONE);
            optionLayout.setVisibility (View.VISIBLE);
            // The adapter is rebuilt for each question from getOptionsLabel; the spinner listener
            // reads position 0 as the placeholder with no option.
            ArrayAdapter<String> optionsAdapter =
                new ArrayAdapter<> (getActivity (),
                    android.R.layout.simple_spinner_item,
                    Option.getOptionsLabel (question, getActivity ())
                );
            optionsAdapter.setDropDownViewResource (
                android.R.layout.simple_spinner_dropdown_item);
            optionSpinner.setAdapter (optionsAdapter);
            if (option != null) {
                // The stored option is found by its label, so the first entry with a matching
                // label is selected.
                int index = optionsAdapter.getPosition (option.label);
                optionSpinner.setSelection (index);
            } else {
                optionSpinner.setSelection (0);
            }
        } else {
            textLayout.setVisibility (View.VISIBLE);
            optionLayout.setVisibility (View.GONE);
        }

        // Button states: the first question disables Previous and the last shows Finish. A single
        // question is both first and last, so the later check enables Previous again and the size
        // check then hides it.
        if (currentQuestionIndex == 0) {
            previousButton.setEnabled (false);
            nextButton.setEnabled (true);
            nextButton.setText (R.string.next);
        } else if (currentQuestionIndex < questions.size () - 1) {
            previousButton.setEnabled (true);
            nextButton.setEnabled (true);
            nextButton.setText (R.string.next);
        }

        if (currentQuestionIndex == questions.size () - 1) {
            previousButton.setEnabled (true);
            nextButton.setEnabled (true);
            nextButton.setText (R.string.finish);
        }

        if (questions.size () == 1) {
            previousButton.setVisibility (View.GONE);
        } else {
            previousButton.setVisibility (View.VISIBLE);
        }


        // A sample image appears only for a valid picture URL. A local copy at picturePath is
        // preferred and loaded only if its file exists; otherwise the image is loaded from the
        // URL.
        if (question.pictureUrl != null
            && !question.pictureUrl.isEmpty ()
            && !question.pictureUrl.equals ("")
            && URLUtil.isValidUrl (question.pictureUrl))
        {
            sampleImage.setVisibility (View.VISIBLE);
            if (question.picturePath != null) {
                File image = new File (question.picturePath);
                if (image.exists ()) {
                    Picasso.with (getActivity ())
                        .load (image)
                        .resize(300, 200)
                        .centerCrop()
                        .into (sampleImage);
                }
            } else {
                Picasso.with (getActivity ())
                    .load (question.pictureUrl)
                    .resize(300, 200)
                    .centerCrop()
                    .into (sampleImage);
            }
        } else {
            sampleImage.setVisibility (View.GONE);
        }

        // The host is told the index, then the group and question, after every redraw.
        if (questionFragmentInterface != null) {
            questionFragmentInterface.currentQuestionIndexChanged (
                currentQuestionIndex);
            if (questionGroup != null) {
                questionFragmentInterface
                    .questionGroupChanged (questionGroup.groupId);
            }
            if (question != null) {
                questionFragmentInterface
                    .questionChanged (question.questionId);
            }
        }
    }

    /**
     * The file name is "JPEG_" plus the header code, a timestamp and "_". createTempFile adds a
     * unique part and ".jpg". The path is saved on the answer before the camera runs, and the
     * answer's previous one is kept for a cancelled capture.
     */
    private File createImageFile () throws IOException {
        // Create an image file name
        String timeStamp =
            new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date ());
        String imageFileName = "JPEG_" + answerHeader.code + "_" + timeStamp
            + "_";
        // Photos go to the shared public Pictures folder so the file is reachable by the camera
        // app.
        File storageDir = Environment.getExternalStoragePublicDirectory (
            Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile (
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        previousPhotoPath = answer.photoPath;
        answer.photoPath = image.getPath ();
        answer.save ();

        return image;
    }

    public void takePicture () {
        Intent takePictureIntent =
            new Intent (MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens if no app handles the capture intent. If file creation throws, the
        // camera is not started and the answer is unchanged, because createImageFile saves the new
        // path only after the file exists.
        if (takePictureIntent.resolveActivity (
            getActivity ().getPackageManager ()) != null)
        {
            File photoFile = null;
            try {
                photoFile = createImageFile ();
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                // The camera writes straight into this file, so onActivityResult never reads the
                // result intent's data.
                takePictureIntent.putExtra (MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile (photoFile));
                startActivityForResult (takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult (
        int requestCode,
        int resultCode,
        Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // A successful capture redraws the screen, which then loads the saved photo path. A
            // cancelled one leaves an empty file: it is deleted and the answer gets its photo back.
            if (resultCode == getActivity ().RESULT_OK) {
                updateFragment ();
            } else {
                new File (answer.photoPath).delete ();
                answer.photoPath = previousPhotoPath;
                answer.save ();
                updateFragment ();
            }
        }
    }

    @Override
    public void didAddComment (String comment) {
        // Stored on the answer at once, independent of Next or Previous and of validation.
        answer.comment = comment;
        answer.save ();
    }
}
