/*
 * Opens the compressed video in a viewer app when the preview is clicked, starting an ACTION_VIEW
 * intent from the form fragment reached through this$2 and its outer references.
 */
package com.zoho.creator.ui.form;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

/**
 * Plays the compressed video of a video field when its preview is tapped.
 */
class FormFragment$10$1$1 implements View.OnClickListener {
    final FormFragment$10$1 this$2;

    FormFragment$10$1$1(FormFragment$10$1 outer) {
        this.this$2 = outer;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The read-grant flag lets the viewer open the content URI, and getUriForFile throws when
        // no provider with this authority covers the file.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", this$2.val$completedFile), "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this$2.this$1.this$0.startActivity(intent);
    }
}
