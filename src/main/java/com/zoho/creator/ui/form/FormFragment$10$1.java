/*
 * Runs after a video compression finishes and finds the video field's view by a tag equal to the
 * field name. It looks inside the subform entry that owns the compressed record when the field is
 * in an auto-saving subform, and in the main fields layout otherwise. It restores that view from
 * its busy state, stores the result file on the record value and passes it to
 * checkAndDoUploadFile. It then starts the first queued compression if that one is idle, or else
 * clears the fragment's isVideoCompressionRunning flag.
 */
package com.zoho.creator.ui.form;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.io.File;

class FormFragment$10$1 implements Runnable {
    final FormFragment$10 this$1;
    final File val$completedFile;
    final ZCRecordValue val$videoFieldRecordValue;

    FormFragment$10$1(FormFragment$10 outer, ZCRecordValue videoFieldRecordValue, File completedFile) {
        this.this$1 = outer;
        this.val$videoFieldRecordValue = videoFieldRecordValue;
        this.val$completedFile = completedFile;
    }

    public void run() {
        LinearLayout videoFieldLayout = null;
        ProgressBar videoFieldProgressBar;
        TextView videoFieldPlayIconImageView;
        ImageView videoFieldPreviewImageView;
        if (this.this$1.val$fieldObject.isSubformField() && this.this$1.this$0.baseSubFormField.isAutoSaveEnabled()) {
            ZCRecord subformRecord = this.this$1.val$videCompressionManager.getSubformRecord();
            // indexOf gives -1 when the record is no longer among the subform entries, and then no
            // view is looked up.
            int recordIndex = this.this$1.this$0.baseSubFormField.getSubFormEntries().indexOf(subformRecord);
            if (recordIndex >= 0) {
                LinearLayout subFormLinearLayout = (LinearLayout) ((LinearLayout) this.this$1.this$0.containerSubformEntries.getChildAt(recordIndex)).findViewById(R.id.subFormFieldsLinearLayout);
                // Only an entry whose fields container is VISIBLE (0), that is expanded, is
                // searched; for a collapsed entry the view update is skipped.
                if (subFormLinearLayout.getVisibility() == 0) {
                    videoFieldLayout = (LinearLayout) subFormLinearLayout.findViewWithTag(this.val$videoFieldRecordValue.getField().getFieldName());
                }
            }
        } else {
            videoFieldLayout = (LinearLayout) this.this$1.this$0.fieldsLinearLayout.findViewWithTag(this.val$videoFieldRecordValue.getField().getFieldName());
        }
        if (videoFieldLayout != null) {
            videoFieldProgressBar = (ProgressBar) videoFieldLayout.findViewById(R.id.progressBarImageViewAfterImageUpload);
            videoFieldPlayIconImageView = (ZCCustomTextView) videoFieldLayout.findViewById(R.id.playIconImageView);
            videoFieldPreviewImageView = (ImageView) videoFieldLayout.findViewById(R.id.previewImageView);
            // 8 is View.GONE and 0 is View.VISIBLE: the progress bar is hidden and the play icon
            // is shown.
            videoFieldProgressBar.setVisibility(8);
            videoFieldPlayIconImageView.setVisibility(0);
            videoFieldPreviewImageView.clearAnimation();
            videoFieldPreviewImageView.setOnClickListener(new FormFragment$10$1$1(this));
        }
        // The record value is updated and the upload started even when no view was found, so the
        // file is kept for a collapsed or off-screen field.
        this.val$videoFieldRecordValue.setFileSelected(true);
        this.val$videoFieldRecordValue.setFileName(this.this$1.val$fileNameWithExtension);
        this.val$videoFieldRecordValue.setFilePath(this.this$1.val$resultFile.getPath());
        this.this$1.this$0.checkAndDoUploadFile(this.val$videoFieldRecordValue.getField(), this.val$videoFieldRecordValue);
        // Start the next queued video compression if it is idle
        if (FormFragment.videoQueue.size() > 0 && !((VideoCompressionManager) FormFragment.videoQueue.get(0)).isCompressionRunning()) {
            ((VideoCompressionManager) FormFragment.videoQueue.get(0)).initCompression();
            // Returning here leaves isVideoCompressionRunning set, because the next queued
            // compression now owns it.
            return;
        }
        try {
            // Blocks the running thread for 200 ms before the flag is cleared; an interrupt only
            // ends the pause early.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        this.this$1.this$0.isVideoCompressionRunning = false;
    }
}
