// Stand-in for me.tatarka.support.job (served by no registry): the framework's android.app.job.JobService
// starts the job, which runs through the app's onStartJob and finishes through the framework's jobFinished.
package me.tatarka.support.job;

public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        jobFinished(params.params, needsReschedule);
    }
}
