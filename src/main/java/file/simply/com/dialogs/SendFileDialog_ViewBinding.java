/*
 * Binds SendFileDialog's two progress bars and its file name label to their layout ids. It routes
 * the cancel button's clicks to onClickCancel through a debounced listener, and unbind clears
 * those fields and the listener. Every id is looked up as a required view, so a layout missing one
 * fails when binding rather than later.
 */
package file.simply.com.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simply.file.R;

public class SendFileDialog_ViewBinding implements Unbinder {
  private SendFileDialog target;

  /**
   * The cancel button, kept only so unbind can detach its listener; the dialog has no field for
   * it.
   */
  private View viewSource;

  @UiThread
  public SendFileDialog_ViewBinding(SendFileDialog target) {
    // Uses the dialog window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendFileDialog_ViewBinding(final SendFileDialog target, View source) {
    this.target = target;

    target.progressBarCurrent = Utils.findRequiredViewAsType(source, R.id.dialog_sendfile_progress_current, "field 'progressBarCurrent'", ProgressBar.class);
    target.progressBarTotal = Utils.findRequiredViewAsType(source, R.id.dialog_sendfile_progress_total, "field 'progressBarTotal'", ProgressBar.class);
    target.currentFile = Utils.findRequiredViewAsType(source, R.id.dialog_sendfile_textview_filename, "field 'currentFile'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dialog_sendfile_btn_cancel, "method 'onClickCancel'");
    viewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendFileDialog target = this.target;
    // target is nulled on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarCurrent = null;
    target.progressBarTotal = null;
    target.currentFile = null;

    // Removing the listener drops the view's reference to the dialog, which was held through the
    // anonymous class.
    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
