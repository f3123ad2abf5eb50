// Stand-in for me.tatarka.support.job (served by no registry): hands the job to the framework's scheduler.
package me.tatarka.support.job;

import android.content.Context;

public class JobScheduler {

    final android.app.job.JobScheduler scheduler;

    JobScheduler(android.app.job.JobScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static JobScheduler getInstance(Context context) {
        return new JobScheduler((android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));
    }

    public int schedule(JobInfo job) {
        return scheduler.schedule(job.info);
    }
}
