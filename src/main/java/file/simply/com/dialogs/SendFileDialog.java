/*
 * Non-cancelable progress dialog for a file transfer. The caller sends the current file name,
 * per-file percentage and overall percentage through the setters. The cancel button tells
 * SendFileDialogChanges before dismissing. The views exist only after onCreate binds them, so the
 * setters must be called once the dialog has been shown.
 */
package file.simply.com.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.simply.file.R;

public class SendFileDialog extends Dialog {

    /**
     * It is notified before the dialog closes, and nothing in this dialog stops a transfer itself.
     */
    private SendFileDialogChanges sendFileDialogChanges;

    @BindView(R.id.dialog_sendfile_progress_current)
    ProgressBar progressBarCurrent;

    @BindView(R.id.dialog_sendfile_progress_total)
    ProgressBar progressBarTotal;

    @BindView(R.id.dialog_sendfile_textview_filename)
    TextView currentFile;

    public interface SendFileDialogChanges
    {
        void onSendFileClickCancel();
    }

    public SendFileDialog(@NonNull Context context, SendFileDialogChanges sendFileDialogChanges) {
        super(context, R.style.DialogTheme);
        this.sendFileDialogChanges = sendFileDialogChanges;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_files);
        ButterKnife.bind(this);
        setCancelable(false);
    }

    @OnClick(R.id.dialog_sendfile_btn_cancel)
    protected void onClickCancel()
    {
        sendFileDialogChanges.onSendFileClickCancel();
        dismiss();
    }

    public void setCurrentSendingPercent(float percent)
    {
        // The value is truncated, not rounded, so 42.9 shows as 42, and ProgressBar clamps values
        // outside its range.
        progressBarCurrent.setProgress((int)percent);
    }

    public void setTotalSendingPercent(float percent)
    {
        progressBarTotal.setProgress((int)percent);
    }

    public void setCurrentFileName(String fileName)
    {
        currentFile.setText(fileName);
    }
}
