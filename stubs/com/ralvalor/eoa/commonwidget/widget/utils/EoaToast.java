// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: a failure toast at the bottom.
package com.ralvalor.eoa.commonwidget.widget.utils;

import android.content.Context;
import android.widget.Toast;

public class EoaToast {
    public static void showBottomFailToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
