/*
 * Gives each subclass activity a helper that builds and shows a modal one-button dialog from the
 * popup_dialog_onebtn layout, with a title, body text and button label. The dialog is kept in a
 * field so the default button handler can dismiss it; each call replaces that field, so it only
 * refers to the most recently built dialog.
 */
package com.cyrivel.aesmap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    private Dialog customDialog;

    public void createSingleButtonDialog(Context context,String title, String content, String btnTitle, View.OnClickListener listener, @Nullable final Class<? extends AppCompatActivity> ActivityToOpen) {
        customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.popup_dialog_onebtn);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside taps are blocked; setCancelable is not called, so the back key still
        // cancels the dialog.
        customDialog.setCanceledOnTouchOutside(false);

        TextView TextTitle = customDialog.findViewById(R.id.popupdialog_one_title);
        TextTitle.setText(title);
        // The text is set first and the title view is then removed from layout when the title is
        // null or empty, so no blank gap remains above the description.
        if(ValidationUtil.isNullOrEmpty(title)){
            TextTitle.setVisibility(View.GONE);
        }
        TextView TextDescription = customDialog.findViewById(R.id.popupdialog_one_desc);
        TextDescription.setText(content);

        Button okbtn = customDialog.findViewById(R.id.popupdialog_one_btn);
        okbtn.setText(btnTitle);
        // A non-null listener fully replaces the default handler, so it must dismiss the dialog
        // itself and ActivityToOpen is then ignored.
        if(listener!=null){
            okbtn.setOnClickListener(listener);
        }
        else{
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    // With no target class the button only dismisses; otherwise it starts that
                    // activity and finishes this one, removing it from the back stack.
                    if (ActivityToOpen != null) {
                        BaseActivity.this.startActivity(new Intent(getBaseContext(), ActivityToOpen));
                        BaseActivity.this.finish();
                    }
                }
            });
        }

        // Fresh LayoutParams replace the window's attributes: full width, content height, centred,
        // and once FLAG_DIM_BEHIND is added the area behind is dimmed by 0.75.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        lp.dimAmount = 0.75f;
        customDialog.getWindow().setAttributes(lp);
        customDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        customDialog.show();
    }
}
