/*
 * Dialog at the bottom of the screen that lets the user choose between camera, album and file
 * picking, and reports the choice as one of the FILE_PICKER_TYPE constants. show attaches it to an
 * activity with the allowed types in its arguments. onCreateView reveals and wires only those
 * options, and onStart stretches the window to full width at the bottom. A tap reports the type
 * through OnDataSelectedListener and dismisses the dialog; cancelling reports onSelectedCancel
 * instead.
 */
package com.ralvalor.fileselector.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.eoa.commonwidget.listener.OnDataSelectedListener;
import com.ralvalor.fileselector.R;

import java.util.ArrayList;

public class FilePickerTypeDialogFragment extends DialogFragment implements View.OnClickListener{

    public static final int FILE_PICKER_TYPE_PHOTOGRAPH = 1;//拍照
    public static final int FILE_PICKER_TYPE_ALBUN = 0;
    public static final int FILE_PICKER_TYPE_FILE = 2;
    public static final String TAG_PICKER_TYPE_DATA = "tag_picker_type_data";
    private static final String TAG = FilePickerTypeDialogFragment.class.getSimpleName();
    /**
     * One listener serves both selection and cancel; when it is null, taps and cancels go
     * unreported.
     */
    private OnDataSelectedListener<Integer> onDataSelectedListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Entries are checked with contains, so the list holds the FILE_PICKER_TYPE values boxed
        // as Integer; without this argument the layout is not inflated and the default view is
        // used.
        ArrayList<Integer> pickTypes = getArguments().getIntegerArrayList(TAG_PICKER_TYPE_DATA);
        if (pickTypes == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(R.layout.fileselector_activity_file_pick_type_switch, container, false);
        View photographTv = rootView.findViewById(R.id.picker_type_photograph);
        View albumTv = rootView.findViewById(R.id.picker_type_album);
        View fileTv = rootView.findViewById(R.id.picker_type_file);

        // Only listed types are made visible and clickable; duplicates have no extra effect.
        if (pickTypes.contains(FILE_PICKER_TYPE_PHOTOGRAPH)) {
            photographTv.setVisibility(View.VISIBLE);
            photographTv.setOnClickListener(this);

        }
        if (pickTypes.contains(FILE_PICKER_TYPE_ALBUN)) {
            albumTv.setVisibility(View.VISIBLE);
            albumTv.setOnClickListener(this);
        }
        if (pickTypes.contains(FILE_PICKER_TYPE_FILE)) {
            fileTv.setVisibility(View.VISIBLE);
            fileTv.setOnClickListener(this);
        }
        return rootView;
    }

    public static FilePickerTypeDialogFragment show(FragmentActivity activity, ArrayList<Integer> pickTypes){
        if (activity == null) {
            return null;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // An instance already registered under TAG is reused instead of creating a second one.
        FilePickerTypeDialogFragment bottomDialogFragment = (FilePickerTypeDialogFragment)fragmentManager.findFragmentByTag(TAG);

        if(null == bottomDialogFragment){
            bottomDialogFragment = newInstance();
        }
        // Nothing is added if the activity is finishing or the dialog is already added; the
        // existing instance is then returned with its old arguments.
        if(!activity.isFinishing() && null != bottomDialogFragment && !bottomDialogFragment.isAdded()){
            Bundle bundle = new Bundle();
            // An empty type list is replaced by all three types.
            if (ArraysUtils.isListEmpty(pickTypes)) {
                pickTypes = new ArrayList<>();
                pickTypes.add(FILE_PICKER_TYPE_PHOTOGRAPH);
                pickTypes.add(FILE_PICKER_TYPE_ALBUN);
                pickTypes.add(FILE_PICKER_TYPE_FILE);
            }
            bundle.putIntegerArrayList(TAG_PICKER_TYPE_DATA, pickTypes);
            bottomDialogFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost that the dialog may not be restored.
            fragmentManager.beginTransaction().add(bottomDialogFragment, TAG).commitAllowingStateLoss();
        }
        return bottomDialogFragment;
    }
    public static FilePickerTypeDialogFragment show(FragmentActivity activity){
       return show(activity, null);
    }
    public static FilePickerTypeDialogFragment newInstance(){
        return new FilePickerTypeDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_widget_activity_default_bg_color_C2_1)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog a
        // full-width strip sized to its options.
        params.gravity = Gravity.BOTTOM;
        // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
        params.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back press or an outside touch, not after an option tap, because onClick closes
        // with dismiss, which does not cancel.
        super.onCancel(dialog);
        if (onDataSelectedListener != null ){
            onDataSelectedListener.onSelectedCancel();
        }
    }

    public void setOnDataSelectedListener(OnDataSelectedListener<Integer> onDataSelectedListener) {
        this.onDataSelectedListener = onDataSelectedListener;
    }

    @Override
    public void onClick(View view) {
        // The choice is reported before dismiss, and the dialog closes even when no listener is
        // set.
        int id = view.getId();
        /**
         * 拍照
         */
        if (id == R.id.picker_type_photograph) {
            if (onDataSelectedListener != null) {
                onDataSelectedListener.onSelected(FILE_PICKER_TYPE_PHOTOGRAPH);
            }

        } else if (id == R.id.picker_type_album) {
            if (onDataSelectedListener != null) {
                onDataSelectedListener.onSelected(FILE_PICKER_TYPE_ALBUN);
            }

        } else if (id == R.id.picker_type_file) {
            if (onDataSelectedListener != null) {
                onDataSelectedListener.onSelected(FILE_PICKER_TYPE_FILE);
            }

        }
        this.dismiss();
    }
}
