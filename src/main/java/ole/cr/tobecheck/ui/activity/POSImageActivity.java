package ole.cr.tobecheck.ui.activity;

/**
 * Shows a point of sale's picture, given by the "imagePath" extra.
 */
public class POSImageActivity extends ImageActivity {
}
