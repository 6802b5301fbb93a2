/*
 * Shows a popup that renders the given notation content as a preview. The content view is inflated
 * from popup_yulan, its XMLRenderView is filled from the contents string, and the view is scrolled
 * to a fixed offset.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;

public class YuLanPopWindow extends PopupWindow{
    public YuLanPopWindow(Activity activity, String contents){
        super(activity);
        View contentView = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_yulan,
                null);
        XMLRenderView xmlRenderView = contentView.findViewById(R.id.preview_render_view);
        xmlRenderView.renderXML(null, contents, "", 600, 50, null, 0, null);
        // The render view's scroll container is moved to a vertical offset of 50 pixels.
        xmlRenderView.contentScrollView.smoothScrollTo(0, 50);
        setContentView(contentView);
        setOutsideTouchable(true);
        // update() applies the changed window settings to a popup that may already be showing.
        update();
    }
}
