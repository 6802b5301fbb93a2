/*
 * A popup menu inflated from popup_guidao with six tappable entries. Each entry reports a fixed
 * index from 0 to 5 to the OnPopShowListener passed in, then closes the popup. Touches outside the
 * popup are enabled, and update() applies that setting to the window.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class GuiDaoPopWindow extends PopupWindow
{
    /**
     * Receives the index of the tapped entry. The mapping is fixed: tvAll is 0, tvCopy 1, tvEdit
     * 2, tvDevelop 3, tvSolo 4 and tvDel 5.
     */
    public interface OnPopShowListener
    {
        void operate(int id);
    }

    private final OnPopShowListener onPopShowListener;
    private Activity activity;

    public GuiDaoPopWindow(final Activity activity, final OnPopShowListener onPopShowListener)
    {
        super(activity);
        this.activity = activity;
        this.onPopShowListener = onPopShowListener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lessonPopwindow = inflater.inflate(R.layout.popup_guidao, null);
        lessonPopwindow.findViewById(R.id.tvAll).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener runs before dismiss(), so it sees the popup still open. Each of the
                // six handlers uses this same order.
                onPopShowListener.operate(0);
                dismiss();
            }
        });
        lessonPopwindow.findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPopShowListener.operate(1);
                dismiss();
            }
        });
        lessonPopwindow.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPopShowListener.operate(2);
                dismiss();
            }
        });
        lessonPopwindow.findViewById(R.id.tvDevelop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPopShowListener.operate(3);
                dismiss();
            }
        });
        lessonPopwindow.findViewById(R.id.tvSolo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPopShowListener.operate(4);
                dismiss();
            }
        });
        lessonPopwindow.findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPopShowListener.operate(5);
                dismiss();
            }
        });
        setContentView(lessonPopwindow);
        setOutsideTouchable(true);
        update();
    }


}
