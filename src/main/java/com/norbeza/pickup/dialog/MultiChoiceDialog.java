/*
 * Shows the given strings as a plain list in a dialog. Tapping a row closes the dialog first and
 * then passes that row's position to the caller's listener. Tapping outside the list closes the
 * dialog with no callback.
 */
package com.norbeza.pickup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of choices; a tap reports the index and closes the dialog.
 */
public class MultiChoiceDialog extends Dialog {

    public interface OnClickListener {
        void onclick(int index);
    }

    public MultiChoiceDialog(Activity activity, String[] items, final OnClickListener listener) {
        super(activity);
        ListView listView = new ListView(activity);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The position is the zero-based index into items, so the caller can use it
                // directly on the array it passed in.
                listener.onclick(position);
            }
        });
    }
}
