/*
 * Shows an edit popup for one shopping item as a plain Dialog built on the given activity. The
 * caller constructs it with an activity, a Data holder and a Listner, then calls shopPopUp, which
 * inflates the layout, fills the name and quantity fields from Data and wires the two buttons.
 * Pressing OK hands the same Data object and its id back to the Listner and closes the dialog,
 * while Cancel only closes it. onResume reads the alert-before-shop setting from MyApp's settings
 * and selects the matching spinner entry.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.widgets.NumberPickerWidget;

public class ShowPopUpDisplay extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String LOG_TAG = "LanveLio" + ShowPopUpDisplay.class.getSimpleName();
    Listner listner;
    Data data;
    ArrayAdapter<CharSequence> adapter;
    private Button okButton;
    private Button cancelButton;
    Activity activity = null;
    Dialog dialog;
    Spinner itemChoiceSpinner;
    SettingsPreference sp;

    public ShowPopUpDisplay(Activity activity, Data data, Listner listner) {
        this.data = data;
        this.activity = activity;
        this.listner = listner;
    }

    /**
     * Each call builds and shows a new Dialog, and every view below is looked up on that dialog
     * after setContentView has installed activity_shop_edit_popup.
     */
    public void shopPopUp() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_shop_edit_popup);
        dialog.show();
        EditText itemNameFetched = (EditText) dialog.findViewById(R.id.itemname);
        Log.i(LOG_TAG, "fetched value: " + itemNameFetched);
        // Reads the private fields of Data directly, which Java allows because Data is nested in
        // this class.
        itemNameFetched.setText(data.itemName);

        EditText itemQuantityFetched = (EditText) dialog.findViewById(R.id.itemQuantity);
        Log.i(LOG_TAG, "fetched value:" + itemQuantityFetched);
        itemQuantityFetched.setText(data.itemQuantity);

        final NumberPickerWidget npw = (NumberPickerWidget)dialog.findViewById(R.id.numberWidget);
        // The picker always starts at 10, whatever Data.number holds, and the value read back here
        // is only logged.
        npw.setValue(10);
        int value = npw.getValue();
        Log.i("numberpicker","value" + value);



        okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int itemNumber = npw.getValue();
                Log.i("numberpicker","itemsnumber"+itemNumber);
                // The callback gets the Data object given to the constructor; text typed into the
                // fields and the picker value are not written into it here.
                listner.OnOkClick(data.id, data);
                dialog.dismiss();
            }
        });


        cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Callback for the OK button; id is Data.id, passed on its own because Data has no getter for
     * it.
     */
    public interface Listner {
        void OnOkClick(int id, Data item);
    }

    /**
     * Mutable holder for the popup's values: itemQuantity is kept as text and set straight on the
     * quantity field, number is not shown by this dialog, and id has no getter or setter, so only
     * the outer class reads it.
     */
    public static class Data {
        private String itemName;
        private String itemQuantity;
        private int number;

        private int id;

        public Data(String itemName, String itemQuantity, int number, int id) {
            this.itemName = itemName;
            this.itemQuantity = itemQuantity;
            this.number = number;
            this.id = id;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemQuantity() {
            return itemQuantity;
        }

        public void setItemQuantity(String itemQuantity) {
            this.itemQuantity = itemQuantity;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("qwerty", "qwerty");
        sp = MyApp.getSettings();
        // Selects the spinner entry whose text equals the saved alert setting;
        // ArrayAdapter.getPosition gives -1 when no entry matches.
        itemChoiceSpinner.setSelection(adapter.getPosition(sp.getAlertBeforeShopTime()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
