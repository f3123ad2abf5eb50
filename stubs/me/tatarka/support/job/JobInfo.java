// Stand-in for me.tatarka.support.job (served by no registry): wraps the framework's android.app.job.JobInfo.
package me.tatarka.support.job;

import android.content.ComponentName;

public class JobInfo {

    final android.app.job.JobInfo info;

    JobInfo(android.app.job.JobInfo info) {
        this.info = info;
    }

    /**
     * This stub's Builder has only periodic and persisted settings; the library's Builder also has
     * the framework's other setters.
     */
    public static class Builder {

        final android.app.job.JobInfo.Builder builder;

        public Builder(int jobId, ComponentName service) {
            builder = new android.app.job.JobInfo.Builder(jobId, service);
        }

        public Builder setPeriodic(long intervalMillis) {
            builder.setPeriodic(intervalMillis);
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            builder.setPersisted(isPersisted);
            return this;
        }

        public JobInfo build() {
            return new JobInfo(builder.build());
        }
    }
}
