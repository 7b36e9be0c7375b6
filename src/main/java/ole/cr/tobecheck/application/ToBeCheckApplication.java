package ole.cr.tobecheck.application;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.path.android.jobqueue.JobManager;

/**
 * Sets up the database and the job queue that sends and downloads data in the background.
 */
public class ToBeCheckApplication extends Application {

    private static ToBeCheckApplication instance;
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
        jobManager = new JobManager(this);
    }

    public static ToBeCheckApplication getInstance() {
        return instance;
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
