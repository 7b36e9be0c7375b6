/*
 * RecyclerView adapter that shows points of sale as card_pos cards with a picture, a country flag,
 * the name, the address and the date of the last survey. Each holder keeps the POS it was last
 * bound to. A tap on the card or on any of its five views goes from the holder's onClick, through
 * a listener made in onCreateViewHolder, to the adapter's POSAdapterListener with that POS.
 * setSurvey and setPosList swap the data and refresh every card, since the last-survey line
 * depends on the survey.
 */
package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;

public class PointOfSaleAdapter extends RecyclerView.Adapter<PointOfSaleAdapter.POSViewHolder> {

    public interface POSAdapterListener {
        void onClick(POS posSelected);
    }

    /**
     * View Holder class
     */
    public static class POSViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @Bind(R.id.posImage) ImageView posImage;
        @Bind(R.id.countryImage) ImageView countryImage;
        @Bind(R.id.name) TextView posNameTxt;
        @Bind(R.id.lastSurvey) TextView lastSurveyTxt;
        @Bind(R.id.address) TextView addressTxt;

        public interface POSViewHolderListener{
            void onClick(POS posSelected);
        }

        /**
         * Passed in at construction; each holder gets its own wrapper around the adapter listener.
         */
        POSViewHolderListener listener;
        /**
         * Set on every bind, so a recycled holder reports the point of sale it currently shows.
         */
        POS pos;

        public POSViewHolder(View itemView, POSViewHolderListener listener) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

            // Child views get the same listener as the card, so a tap on any of them reports the
            // same POS.
            posImage.setOnClickListener(this);
            countryImage.setOnClickListener(this);
            posNameTxt.setOnClickListener(this);
            lastSurveyTxt.setOnClickListener(this);
            addressTxt.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(pos);
        }
    }//end of class

    private List<POS> posList;
    private POSAdapterListener listener;
    private Context context;

    private Survey survey;

    /**
     * The context may be null here; onCreateViewHolder then takes it from the parent.
     */
    public PointOfSaleAdapter(List<POS> posList, Context context, Survey survey) {
        this.posList = posList;
        this.context = context;
        this.survey  = survey;
    }

    public void setListener(POSAdapterListener listener) {
        this.listener = listener;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
        notifyDataSetChanged();
    }

    public void setPosList(List<POS> posList) {
        this.posList = posList;
        notifyDataSetChanged();
    }

    @Override
    public POSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(context == null){
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.card_pos, parent, false);
        // The adapter listener is read when the click happens, not when the holder is made, so
        // setListener may come after holders exist but must come before the first tap.
        POSViewHolder posViewHolder = new POSViewHolder(view, new POSViewHolder.POSViewHolderListener() {
            @Override
            public void onClick(POS posSelected) {
                listener.onClick(posSelected);
            }
        });
        return posViewHolder;
    }

    @Override
    public void onBindViewHolder(POSViewHolder holder, int position) {
        POS pos = posList.get(position);
        holder.pos = pos;
        holder.posNameTxt.setText(pos.name);

        // Visibility is set in both branches because holders are reused, so a row without an
        // address must not keep the previous row's text.
        if(pos.address == null || pos.address.isEmpty()){
            holder.addressTxt.setVisibility(View.GONE);
        }else{
            holder.addressTxt.setText(pos.address);
            holder.addressTxt.setVisibility(View.VISIBLE);
        }

        ColorGenerator generator = ColorGenerator.MATERIAL;
        // The placeholder tile shows the first character of the trimmed name, e.g. "  Kiosk" shows
        // "K", in a colour picked from the trimmed name. The name must contain a non-space
        // character for substring to succeed.
        TextDrawable posDrawable = TextDrawable.builder().buildRect(pos.name.trim().substring(0, 1), generator.getColor(pos.name.trim()));

        // A local picture file wins over a remote URL; with neither, the tile itself is shown.
        if(pos.picturePath != null) {
            File image = new File(pos.picturePath);

            Picasso.with(context)
                    .load(image)
                    .placeholder(posDrawable)
                    .into(holder.posImage);

        }else if(pos.getPictureURL() != null){

            Picasso.with(context)
                    .load(pos.getPictureURL())
                    .placeholder(posDrawable)
                    .into(holder.posImage);

        } else { // default image
            holder.posImage.setImageDrawable(posDrawable);
        }

        // country image
        int radius = holder.countryImage.getWidth()/2;
        TextDrawable countryDrawable = TextDrawable.builder().buildRoundRect(pos.distributor.country.code, generator.getColor(pos.distributor.country.code), radius);
        // The flag is loaded with the country-code tile as placeholder, resized to 300 by 200 and
        // centre-cropped; without a flag URL the code tile is shown.
        if(pos.distributor.country.flagURL != null){
            Picasso.with(context)
                    .load(pos.distributor.country.flagURL)
                    .placeholder(countryDrawable)
                    .resize(300, 200)
                    .centerCrop()
                    .into(holder.countryImage);
        }else{
            holder.countryImage.setImageDrawable(countryDrawable);
        }

        // Looks up the latest answer header for the signed-in user, this POS and the adapter's
        // survey.
        AnswerHeader answerHeader = AnswerHeader.lastSurvey(User.getCurrentUser(), pos, survey);
        if(answerHeader != null){
            // Day/month/year followed by a twelve-hour time with seconds and an AM/PM marker,
            // inserted into the last_survey string.
            SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
            String dateStr      = String.format(context.getString(R.string.last_survey), sf.format(answerHeader.startDate));

            holder.lastSurveyTxt.setVisibility(View.VISIBLE);
            holder.lastSurveyTxt.setText(dateStr);

        }else{
            // Hidden and emptied so that a recycled card does not show another POS's last survey.
            holder.lastSurveyTxt.setVisibility(View.GONE);
            holder.lastSurveyTxt.setText("");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return posList != null ? posList.size() : 0;
    }
}//end of class
