/*
 * Connects MainActivity's widgets to its fields and handlers. A constructor looks up each view by
 * id under a root view, stores it on the activity, and attaches listeners that call back into the
 * activity; unbind later undoes all of it. The three views that carry listeners are also kept here
 * so those listeners can be detached. The activity's fields are only valid between construction
 * and unbind.
 */
package file.simply.com.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simply.file.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  private View sendView;
  private View selectAllView;
  private View menuView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_fab_send, "field 'btnSend' and method 'onClickSendFiles'");
    target.btnSend = Utils.castView(view, R.id.main_fab_send, "field 'btnSend'", FloatingActionButton.class);
    sendView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a single tap
    // triggers one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendFiles();
      }
    });
    target.textViewyourIP = Utils.findRequiredViewAsType(source, R.id.main_textview_yourip, "field 'textViewyourIP'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_checkbox_selectall, "field 'checkboxSelectAll' and method 'onCheckedSelectAll'");
    target.checkboxSelectAll = Utils.castView(view, R.id.main_checkbox_selectall, "field 'checkboxSelectAll'", CheckBox.class);
    // The checkbox listener below fires for both user taps and programmatic setChecked calls; it
    // ignores the new state and leaves the decision to the activity.
    selectAllView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedSelectAll();
      }
    });
    target.progressBarReceiving = Utils.findRequiredViewAsType(source, R.id.main_progress_receving, "field 'progressBarReceiving'", ProgressBar.class);
    target.textReceivingFile = Utils.findRequiredViewAsType(source, R.id.main_text_receivingfile, "field 'textReceivingFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_image_menu, "method 'showPopup'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through to the activity's popup method.
        target.showPopup(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here rather than on the already-null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSend = null;
    target.textViewyourIP = null;
    target.checkboxSelectAll = null;
    target.progressBarReceiving = null;
    target.textReceivingFile = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // callbacks.
    sendView.setOnClickListener(null);
    sendView = null;
    ((CompoundButton) selectAllView).setOnCheckedChangeListener(null);
    selectAllView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
