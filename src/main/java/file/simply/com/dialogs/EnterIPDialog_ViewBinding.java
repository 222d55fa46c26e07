/*
 * Connects EnterIPDialog's annotated fields and click handlers to views in its layout, and undoes
 * this on unbind. The one-argument constructor searches the dialog window's decor view. The
 * two-argument constructor finds each required id and casts it to the field's type. For the three
 * buttons it also installs debounced listeners that call the dialog's handlers. The clicked views
 * are kept so that unbind can remove their listeners.
 */
package file.simply.com.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simply.file.R;

public class EnterIPDialog_ViewBinding implements Unbinder {
  private EnterIPDialog target;

  /**
   * Views that hold listeners, kept so unbind can detach them; viewSource_2 is the hint button,
   * which has no field in the dialog.
   */
  private View viewSource;
  private View viewSource_1;
  private View viewSource_2;

  @UiThread
  public EnterIPDialog_ViewBinding(EnterIPDialog target) {
    // Searching the whole window finds the views that setContentView inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnterIPDialog_ViewBinding(final EnterIPDialog target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing id fails with an error
    // saying what needed it.
    view = Utils.findRequiredView(source, R.id.dialog_enterip_btn_ok, "field 'btnOk' and method 'onClickOK'");
    target.btnOk = Utils.castView(view, R.id.dialog_enterip_btn_ok, "field 'btnOk'", Button.class);
    viewSource = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so quick repeated taps on OK don't run the checks twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOK();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_enterip_btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.dialog_enterip_btn_cancel, "field 'btnCancel'", Button.class);
    viewSource_1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    target.edtIPPart1 = Utils.findRequiredViewAsType(source, R.id.dialog_enterip_edit_ip_1, "field 'edtIPPart1'", EditText.class);
    target.edtIPPart2 = Utils.findRequiredViewAsType(source, R.id.dialog_enterip_edit_ip_2, "field 'edtIPPart2'", EditText.class);
    target.edtIPPart3 = Utils.findRequiredViewAsType(source, R.id.dialog_enterip_edit_ip_3, "field 'edtIPPart3'", EditText.class);
    target.edtIPPart4 = Utils.findRequiredViewAsType(source, R.id.dialog_enterip_edit_ip_4, "field 'edtIPPart4'", EditText.class);
    target.checkBoxRemember = Utils.findRequiredViewAsType(source, R.id.dialog_enterip_checkbox_remember, "field 'checkBoxRemember'", CheckBox.class);
    // The hint button is bound only for its click handler; no field stores it.
    view = Utils.findRequiredView(source, R.id.dialog_enterip_btn_hint, "method 'onClickHint'");
    viewSource_2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHint();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterIPDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any handler that touches these fields will hit null references.
    target.btnOk = null;
    target.btnCancel = null;
    target.edtIPPart1 = null;
    target.edtIPPart2 = null;
    target.edtIPPart3 = null;
    target.edtIPPart4 = null;
    target.checkBoxRemember = null;

    // Detaching the listeners stops the views from holding the dialog through the anonymous
    // listener classes.
    viewSource.setOnClickListener(null);
    viewSource = null;
    viewSource_1.setOnClickListener(null);
    viewSource_1 = null;
    viewSource_2.setOnClickListener(null);
    viewSource_2 = null;
  }
}
