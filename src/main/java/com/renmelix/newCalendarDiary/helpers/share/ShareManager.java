package com.renmelix.newCalendarDiary.helpers.share;

/**
 * Remembers the screen that started a share and reports the share as finished when the app
 * resumes.
 */
public class ShareManager {

    private static ShareManager sInstance;

    private IShareTaskStatus pendingShare;

    public static ShareManager getInstance() {
        if (sInstance == null)
            sInstance = new ShareManager();
        return sInstance;
    }

    public void onShareStarted(IShareTaskStatus shareTaskStatus) {
        pendingShare = shareTaskStatus;
    }

    public void onResume() {
        IShareTaskStatus shareTaskStatus = pendingShare;
        pendingShare = null;
        if (shareTaskStatus != null)
            shareTaskStatus.onShareTaskFinished(true, "");
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage);
    }
}
