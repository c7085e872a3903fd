/*
 * Shows a single-choice list dialog. The constructor stores the title, the item labels and the
 * preselected index, and onCreate builds one row per label when the dialog is first created. Every
 * row's click goes to this dialog's onClick, which forwards the clicked view to the
 * LeaveDialogListener. The dialog does not dismiss itself, so the listener decides that.
 */
package com.dalvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.activity.R;

public class DialogSelect extends Dialog implements View.OnClickListener {

    private LinearLayout[] linearLayouts;
    private Context context;
    private TextView tvTitle;
    private String title;
    private String[] strItem;
    /**
     * Index of the item drawn with the check image; a value outside 0..length-1 leaves every row
     * unmarked.
     */
    private int pos;

    private LeaveDialogListener listener;

    public interface LeaveDialogListener {
        public void onClick(View view);
    }

    protected DialogSelect(Context context) {
        super(context);
    }

    public DialogSelect(Context context, int theme, LeaveDialogListener listener, String title, String[] item, int pos) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.strItem = item;
        this.pos = pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        initDialogList(strItem);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    private View initView(String name, int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.tv_dialog_item);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_dialog_item);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_item);
        if (pos == this.pos) {
            imageView.setVisibility(View.VISIBLE);
        }
        nameTextView.setText(name);
        // The row's id is set to its index, so the listener can read view.getId() to learn which
        // item was chosen; tapping the third label, for example, gives id 2.
        layout.setId(pos);
        layout.setOnClickListener(this);
        return view;
    }

    private void initDialogList(String[] item_name) {
        // Each row is inflated into its own LinearLayout wrapper and appended to ly_diglog_long in
        // array order.
        linearLayouts = new LinearLayout[item_name.length];
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ly_diglog_long);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        for (int i = 0; i < item_name.length; i++) {
            linearLayouts[i] = new LinearLayout(context);
            linearLayouts[i].addView(initView(item_name[i], i), lp);
            mainLayout.addView(linearLayouts[i]);
        }
    }
}
