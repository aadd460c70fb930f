package com.zoho.creator.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zoho.creator.framework.exception.ZCException;

/**
 * Runs the invoker's doInBackground on a thread of its own, then its onPostExecute on the main thread; the
 * invoker's progress bar shows meanwhile. An error shows the invoker's reload layout with its message
 * instead, whose retry runs reloadComponent and the task again. A cancelled task drops its result.
 */
public class ZCAsyncTask {
    private final ZCTaskInvoker invoker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public ZCAsyncTask(ZCTaskInvoker invoker) {
        this.invoker = invoker;
    }

    public void execute() {
        View view = invoker.getFragmentView();
        view.findViewById(invoker.getReloadPageId()).setVisibility(View.GONE);
        view.findViewById(invoker.getProgressBarId()).setVisibility(View.VISIBLE);
        new Thread(() -> {
            Exception error = null;
            try {
                invoker.doInBackground();
            } catch (ZCException | CloneNotSupportedException e) {
                error = e;
            }
            Exception result = error;
            mainHandler.post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        }).start();
    }

    private void onPostExecute(Exception error) {
        View view = invoker.getFragmentView();
        view.findViewById(invoker.getProgressBarId()).setVisibility(View.GONE);
        if (error == null) {
            invoker.onPostExecute();
            return;
        }
        View reloadPage = view.findViewById(invoker.getReloadPageId());
        reloadPage.setVisibility(View.VISIBLE);
        ((TextView) reloadPage.findViewById(R.id.networkerror_message)).setText(error.getMessage());
        reloadPage.findViewById(R.id.networkerror_retry).setOnClickListener(v -> {
            invoker.reloadComponent();
            execute();
        });
    }

    public void cancelAsyncTask() {
        cancelled = true;
    }
}
