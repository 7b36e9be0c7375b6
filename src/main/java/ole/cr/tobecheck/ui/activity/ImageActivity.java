package ole.cr.tobecheck.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import ole.cr.tobecheck.R;

/**
 * Shows the picture file given by the "imagePath" extra.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        String imagePath = getIntent().getStringExtra("imagePath");
        if (imagePath != null) {
            Picasso.with(this).load(new File(imagePath)).into((ImageView) findViewById(R.id.image));
        }
    }
}
