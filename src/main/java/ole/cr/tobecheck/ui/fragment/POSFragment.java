/*
 * Shows one point of sale's details and lets the user start a survey for it. onCreateView binds
 * the views, then looks up the distributor, POS, company and survey from saved state or, on first
 * creation, from the fragment arguments. Both sources use the keys that onSaveInstanceState
 * writes. onResume calls refresh, which fills in the contact rows and picks the picture source: a
 * local file through updatePicture, else a remote URL, else a letter tile. The floating button
 * either opens the survey list for this POS, or, after a confirmation dialog, creates an answer
 * header and opens the question screen with that header's code.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.POSImageActivity;
import ole.cr.tobecheck.ui.activity.QuestionActivity;
import ole.cr.tobecheck.ui.activity.SurveysActivity;

public class POSFragment extends Fragment {

    @Bind (R.id.listView)
    ListView listView;
    @Bind (R.id.name)
    TextView name;
    @Bind (R.id.email)
    TextView email;
    @Bind (R.id.emailLayout)
    LinearLayout emailLayout;
    @Bind (R.id.telephone)
    TextView telephone;
    @Bind (R.id.phoneLayout)
    LinearLayout phoneLayout;
    @Bind (R.id.address)
    TextView address;
    @Bind (R.id.addressLayout)
    LinearLayout addressLayout;
    @Bind (R.id.fab)
    FloatingActionButton fab;
    @Bind (R.id.posImage)
    public ImageView posImage;

    /**
     * pos and distributor are dereferenced without checks from onCreateView on; company and survey
     * are the two this class null-checks before use.
     */
    private POS pos;
    private Distributor distributor;
    private Survey survey;
    private Company company;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pos, container, false);
        ButterKnife.bind(this, rootView);
        // Saved state wins over the arguments after recreation. The distributor is looked up
        // before the POS, and the company before the survey, because the second lookup of each
        // pair takes the first one's result.
        if (savedInstanceState != null) {
            distributor = Distributor.getDistributor(savedInstanceState.getInt("distribuidorId"));
            pos = POS.getPOS(savedInstanceState.getInt("posId"), distributor);
            company = Company.getCompany(savedInstanceState.getInt("companyId"));
            survey = Survey.getSurvey(savedInstanceState.getInt("surveyId"), company);
        } else {
            // Bundle.getInt returns 0 for any key the creator did not put, so a missing company or
            // survey id is looked up as 0.
            Bundle bundle = getArguments();
            distributor = Distributor.getDistributor(bundle.getInt("distribuidorId"));
            pos = POS.getPOS(bundle.getInt("posId"), distributor);
            company = Company.getCompany(bundle.getInt("companyId"));
            survey = Survey.getSurvey(bundle.getInt("surveyId"), company);
        }

        posImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos.picturePath is read at click time. It is null when refresh fell back to the
                // URL or to the letter tile.
                Intent intent = new Intent(getActivity(), POSImageActivity.class);
                intent.putExtra("imagePath", pos.picturePath);
                startActivity(intent);
            }
        });
        // The button hides and reappears as the list scrolls.
        fab.attachToListView(listView);

        return rootView;
    }

    //Referescar pantalla
    public void refresh () {
        // Runs on every resume, reading the pos fields as they are at that moment.
        this.name.setText(pos.name);

        // A null field hides its whole row, label included, rather than showing an empty text.
        if (pos.telephone != null)
            this.telephone.setText(pos.telephone);
        else
            this.phoneLayout.setVisibility(View.GONE);

        if (pos.email != null)
            this.email.setText(pos.email);
        else
            this.emailLayout.setVisibility(View.GONE);

        if (pos.address != null)
            this.address.setText(pos.address);
        else
            this.addressLayout.setVisibility(View.GONE);

        // The tile shows the first character of the trimmed name, on a colour derived from that
        // trimmed name, so a given name always gets the same colour; for example, " Acme " gives
        // "A".
        ColorGenerator generator = ColorGenerator.MATERIAL;
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRect(pos.name.trim().substring(0, 1), generator.getColor(pos.name.trim()));

        // Order of preference: local file, then remote URL, then the tile alone.
        if (pos.picturePath != null) {
            this.updatePicture();
        } else if (pos.getPictureURL() != null) {
            // fit() waits for the view's size; before the first layout it is 0x0.
            Picasso.with(getActivity()).load(pos.getPictureURL()).placeholder(textDrawable).fit().centerCrop().into(posImage);
        } else {
            posImage.setImageDrawable(textDrawable);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        this.refresh();
    }

    /**
     * Asks for confirmation first. "No" only closes the dialog. Reached without a survey, it lets
     * the user choose one for this POS instead.
     */
    @OnClick (R.id.fab)
    public void newSurvey () {
        // With no survey chosen, this opens the survey list with the POS and distributor ids and
        // returns without showing the dialog.
        if (survey == null) {
            Intent intent = new Intent(getActivity(), SurveysActivity.class);
            intent.putExtra(SurveysActivity.POS_ID, pos.posId);
            intent.putExtra(SurveysActivity.DISTRIBUTOR_ID, distributor.distributorId);
            startActivity(intent);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.survey_title)
                .setMessage(R.string.check_before_start_survey)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startSurvey();
                    }
                })
                .show();
    }

    private void startSurvey () {
        // The header records the current user, this moment, the device identifier string resource
        // and the app's version name.
        Date creationDate = new Date(); //Date actual
        String deviceIdentifier = this.getResources().getString(R.string.deviceIdentifier);
        String applicationVersion = "";

        // If the package lookup fails, the header is still created, with the version left at its
        // initial value.
        try {
            applicationVersion = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        // The header is created before the question screen starts, and the screen gets only its
        // code plus the survey and company ids.
        AnswerHeader answerHeader = AnswerHeader.newAnswerHeader(User.getCurrentUser(), pos, survey, creationDate, deviceIdentifier, applicationVersion);
        Intent intent = new Intent(getActivity(), QuestionActivity.class);
        intent.putExtra(QuestionFragment.SURVEY_ID, survey.surveyId);
        intent.putExtra(QuestionFragment.COMPANY_ID, company.companyId);
        intent.putExtra(QuestionFragment.ANSWER_HEADER_CODE, answerHeader.code);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // These key names must match the ones onCreateView reads, including the "distribuidorId"
        // spelling.
        outState.putInt("distribuidorId", distributor.distributorId);
        outState.putInt("posId", pos.posId);
        // Reached from a distributor's list there is no company or survey: the restore reads 0.
        if (company != null)
            outState.putInt("companyId", company.companyId);
        if (survey != null)
            outState.putInt("surveyId", survey.surveyId);
        super.onSaveInstanceState(outState);
    }

    public void updatePicture () {
        // Checks picturePath itself, so it does nothing when there is no local file.
        if (pos.picturePath != null) {
            ColorGenerator generator = ColorGenerator.MATERIAL;
            TextDrawable textDrawable = TextDrawable.builder()
                    .buildRect(pos.name.trim().substring(0, 1), generator.getColor(pos.name.trim()));
            File image = new File(pos.picturePath);
            // resize with centerCrop scales the image to fill exactly 500 by 300 pixels and crops
            // the overflow, independent of the view's measured size.
            Picasso.with(getActivity()).load(image).placeholder(textDrawable).resize(500, 300).centerCrop().into(posImage);
        }
    }
}
