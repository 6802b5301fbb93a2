/*
 * Shows a non-cancellable promotional image dialog for a HomePageDataBean.Recommended item. The
 * image is loaded with Universal Image Loader into imgPop. Tapping the image closes the dialog and
 * opens WebviewActivity with the item as the "news" extra. The close button only closes the
 * dialog.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.evmeto.musicnotation.buss.ui.activity.WebviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class HomeRecommedDialog extends Dialog
{
    private final ImageButton btnClose;
    private ImageView imgPop;
    private HomePageDataBean.Recommended pop;

    public HomeRecommedDialog(Activity activity)
    {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_home_recommed);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        imgPop = (ImageView) findViewById(R.id.imgPop);
        // Back presses and outside taps are both disabled, so the close button and the image are
        // the only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        imgPop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the activity starts, and pop is read from the
                // field that show(pop) sets.
                dismiss();
                Intent intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("news", pop);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Stores pop before showing so the image click can use it. pop must be non-null because pic is
     * read directly. A transparent colour is shown while loading, for an empty URI and on failure,
     * so no placeholder artwork appears.
     */
    public void show(HomePageDataBean.Recommended pop)
    {
        this.pop = pop;
        show();
        ImageLoader.getInstance().displayImage(pop.pic, imgPop, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent)
                .showImageForEmptyUri(R.color.transparent)
                .showImageOnFail(R.color.transparent)
                .displayer(new SimpleBitmapDisplayer())
                .build());
    }
}
