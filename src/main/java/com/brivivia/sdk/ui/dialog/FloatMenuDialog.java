/*
 * show builds a new AlertDialog on each call from the ppx_float_menu_items array and passes the
 * tap to FloatMenuActions with the stored activity. Index 0 opens the first item with null as its
 * second argument, and any other index opens the second item.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivivia.sdk.R;
import com.brivivia.sdk.common.helper.FloatMenuActions;

/**
 * The float menu button's menu: the same two items as the float ball's menu.
 */
public class FloatMenuDialog {
    public Activity activity;

    public FloatMenuDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity).setItems(R.array.ppx_float_menu_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    FloatMenuActions.openFirstItem(activity, null);
                } else {
                    FloatMenuActions.openSecondItem(activity);
                }
            }
        }).show();
    }
}
