/*
 * Non-cancelable dialog that collects a target IPv4 address as four separate fields, checks it,
 * and returns it through EnterIPDialogInterface. On creation it fills the fields from the last
 * remembered address, or else from the first three parts of the device's own Wi-Fi address, and
 * focuses the fourth field. Pressing OK checks the parts with AndroidUtil and rejects the device's
 * own address unless MainActivity.isDebug is set. It then stores or clears the remembered address
 * according to the checkbox, calls the callback and dismisses. The keyboard is forced open on
 * create and hidden whenever a button closes the dialog.
 */
package file.simply.com.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.simply.file.R;

import file.simply.com.activity.MainActivity;
import file.simply.com.util.AndroidUtil;

import static android.content.ContentValues.TAG;

public class EnterIPDialog extends Dialog {

    /**
     * Called only from onClickOK, and only after every check has passed.
     */
    private EnterIPDialogInterface enterIPDialogInterface;

    public interface EnterIPDialogInterface
    {
        void onEnterIPValidateComplete(String ip);
    }

    @BindView(R.id.dialog_enterip_btn_ok)
    Button btnOk;
    @BindView(R.id.dialog_enterip_btn_cancel)
    Button btnCancel;
    @BindView(R.id.dialog_enterip_edit_ip_1)
    EditText edtIPPart1;
    @BindView(R.id.dialog_enterip_edit_ip_2)
    EditText edtIPPart2;
    @BindView(R.id.dialog_enterip_edit_ip_3)
    EditText edtIPPart3;
    @BindView(R.id.dialog_enterip_edit_ip_4)
    EditText edtIPPart4;
    @BindView(R.id.dialog_enterip_checkbox_remember)
    CheckBox checkBoxRemember;



    /**
     * Views are bound later, in onCreate, so none of the bound fields can be used before then.
     */
    public EnterIPDialog(Context context, EnterIPDialogInterface enterIPDialogInterface) {
        super(context, R.style.DialogTheme);
        this.enterIPDialogInterface = enterIPDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_enter_ip);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        // Back presses and outside taps can't close the dialog, so only the buttons close it.
        setCancelable(false);
        setTitle(getContext().getString(R.string.dialog_enterip_pleaseenterip));

        //not in Wifi Mode, no route to receiver at all
        if (!AndroidUtil.isConnectedToWifi(getContext())) {
            dismiss();
        }

        String latestIP = AndroidUtil.getString(getContext(), MainActivity.PREF_LATEST_TARGET_IP);
        Log.d(TAG, "Loaded:" + latestIP);
        // An empty stored value means nothing is remembered, because onClickOK saves "" when the
        // box is unticked.
        if (!latestIP.equals("")) {
            checkBoxRemember.setChecked(true);
            // Indices 0 to 3 are read, so extractIP must return at least four parts.
            String[] latestIPSplit = AndroidUtil.extractIP(latestIP);
            edtIPPart1.setText(latestIPSplit[0]);
            edtIPPart2.setText(latestIPSplit[1]);
            edtIPPart3.setText(latestIPSplit[2]);
            edtIPPart4.setText(latestIPSplit[3]);
        }
        else {
            // Only three parts are copied, so the fourth field stays empty for the user to fill
            // in.
            String wifiIP = AndroidUtil.getWifiIPAddress(getContext());
            String[] wifiIPSplit = AndroidUtil.extractIP(wifiIP);
            edtIPPart1.setText(wifiIPSplit[0]);
            edtIPPart2.setText(wifiIPSplit[1]);
            edtIPPart3.setText(wifiIPSplit[2]);
        }
        // The fourth field gets focus with its text selected, so typing replaces any remembered
        // value.
        edtIPPart4.setSelectAllOnFocus(true);
        edtIPPart4.requestFocus();

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why
        // hideKeyBoard runs before a button closes the dialog.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @OnClick(R.id.dialog_enterip_btn_cancel)
    protected void onClickCancel() {
        hideKeyBoard();
        dismiss();
    }

    @OnClick(R.id.dialog_enterip_btn_ok)
    protected void onClickOK() {
        String IPPart1 = edtIPPart1.getText().toString();
        String IPPart2 = edtIPPart2.getText().toString();
        String IPPart3 = edtIPPart3.getText().toString();
        String IPPart4 = edtIPPart4.getText().toString();
        String[] args = {IPPart1, IPPart2, IPPart3 , IPPart4};
        // An invalid part stops here with a toast, and the dialog stays open so the user can
        // correct it.
        if (!AndroidUtil.checkIfIPCorrect(args))
        {
            AndroidUtil.toast(getContext(), getContext().getString(R.string.dialog_enterip_pleaseentercorrectip));
            return;
        }
        // This one string is compared with the device address, saved, and passed to the callback.
        String combinedIP = AndroidUtil.combineIP(args);
        // Entering the device's own Wi-Fi address is refused with an explanatory dialog, unless
        // MainActivity.isDebug is true.
        if (combinedIP.equals(AndroidUtil.getWifiIPAddress(getContext())) && !MainActivity.isDebug) {
            AndroidUtil.showSimpleDialog(getContext(),
                    getContext().getString(R.string.dialog_enterip_notenterip_title),
                    getContext().getString(R.string.dialog_enterip_notenterip),
                    getContext().getString(R.string.global_text_ok));
            return;
        }
        else
        {
            hideKeyBoard();
            // The preference is overwritten in both branches, so unticking the box forgets any
            // earlier address.
            if (checkBoxRemember.isChecked()) {
                Log.d(TAG, "Combined:" + AndroidUtil.combineIP(args));
                AndroidUtil.saveString(getContext(), MainActivity.PREF_LATEST_TARGET_IP, combinedIP);
            }
            else {
                AndroidUtil.saveString(getContext(), MainActivity.PREF_LATEST_TARGET_IP, "");
            }
            // The callback runs before dismiss, so the caller receives the address while the
            // dialog is still showing.
            enterIPDialogInterface.onEnterIPValidateComplete(combinedIP);
            dismiss();
            return;
        }
    }

    @OnClick(R.id.dialog_enterip_btn_hint)
    protected void onClickHint()
    {
        showHintDialog();
    }

    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from edtIPPart4, the field that onCreate focused.
        imm.hideSoftInputFromWindow(edtIPPart4.getWindowToken(), 0);
    }

    private void showHintDialog()
    {
        // The message is HTML with an inline image source, so showSimpleDialog must render markup
        // and resolve hint_seeip for the hint to show as built.
        String HintHtml = getContext().getString(R.string.dialog_hint_advise_1);
        HintHtml += "<br/>";
        HintHtml += "<br/>";
        HintHtml += getContext().getString(R.string.dialog_hint_advise_2);
        HintHtml += "<br/>";
        HintHtml += "<img src='hint_seeip' align='center'/>";
        AndroidUtil.showSimpleDialog(getContext(), getContext().getString(R.string.dialog_hint_title), HintHtml,
                getContext().getString(R.string.global_text_ok));
    }
}
