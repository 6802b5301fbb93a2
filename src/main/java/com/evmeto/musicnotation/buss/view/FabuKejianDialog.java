/*
 * Lets the user publish an existing courseware item, taken from a KejianInfoBean, to the library
 * with chosen categories and a price. The category row and the price row open reusable
 * SelectFenleiDialog and SelectPriceDialog pickers, and their callbacks write into selectedClass
 * and curPrice. The OK button checks those choices, then posts a FabuFactory request with type 1
 * and the item's cid to Constants.URL_LIB_ADD. show(KejianInfoBean, ...) must be used instead of
 * the plain show(), because it supplies the item and both option lists that the click handlers
 * read.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.FabuFactory;
import com.evmeto.musicnotation.buss.model.KejianInfoBean;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

public class FabuKejianDialog extends Dialog
{
    /**
     * Both pickers are built once in the constructor and reused on every tap, so they keep their
     * own state between openings.
     */
    private final SelectPriceDialog selectPriceDialog;
    private final SelectFenleiDialog selectFenleiDialog;
    private KejianInfoBean kejianInfoBean;
    private TextView tvPuzi0;
    private TextView tvPrice;
    private TextView tvFenlei;
    private View rlPayShenqing;
    /**
     * Set only by the price picker callback. OK reads its apple_product, so a price must have been
     * picked in this dialog before submitting.
     */
    private PriceListBean.Price curPrice;

    public FabuKejianDialog(final BaseActivity context)
    {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_fabu_puzi);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        selectFenleiDialog = new SelectFenleiDialog(context);
        selectPriceDialog = new SelectPriceDialog(context);
        tvPuzi0 = (TextView) findViewById(R.id.tvPuzi0);
        tvFenlei = (TextView) findViewById(R.id.tvFenlei);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        rlPayShenqing = findViewById(R.id.rlPayShenqing);

        findViewById(R.id.btnShenqing).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FabuFufeipuziDialog dialog = new FabuFufeipuziDialog(context);
                dialog.show();
            }
        });
        findViewById(R.id.rlFenlei).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes whatever category list the last show(...) stored, so this row works only
                // after show(KejianInfoBean, ...) has run.
                selectFenleiDialog.show(libraryClasses, new SelectFenleiDialog.OnSelectListener()
                {
                    @Override
                    public void OnSelect(ArrayList<LibClassBean.LibraryClass> selectedClasss)
                    {
                        // Builds the label by wrapping each chosen name in brackets with a
                        // trailing space. For names A and B the label becomes "[A] [B] ", and an
                        // empty selection gives an empty label.
                        String text = "";
                        for (int i = 0; i < selectedClasss.size(); i++)
                        {
                            text += "[" + selectedClasss.get(i).name + "] ";
                        }
                        tvFenlei.setText(text);
                        // Keeps the picker's list by reference; getlcids and the OK check read
                        // this list later.
                        selectedClass = selectedClasss;
                    }
                });
            }
        });
        findViewById(R.id.rlPrice).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPriceDialog.show(priceArrayList, new SelectPriceDialog.OnSelectListener()
                {
                    @Override
                    public void OnSelect(PriceListBean.Price price)
                    {
                        curPrice = price;
                        // A price of 0 is shown as the free label and hides the paid-application
                        // row. Any other amount is shown as a number and reveals that row, whose
                        // button opens FabuFufeipuziDialog.
                        if (price.price == 0)
                        {
                            tvPrice.setText("免费");
                            rlPayShenqing.setVisibility(View.GONE);
                        }
                        else
                        {
                            tvPrice.setText("" + price.price);
                            rlPayShenqing.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order: categories first, then price. Each failure shows a
                // toast and returns before the loading state starts or any request is sent.
                if (selectedClass.size() == 0)
                {
                    TXToastUtil.getInstatnce().showMessage("请选择课件类型");
                    return;
                }
                // tvPrice text is written only by the price picker in this class, so empty text
                // here means no price has been chosen yet.
                if (TextUtils.isEmpty(tvPrice.getText().toString()))
                {
                    TXToastUtil.getInstatnce().showMessage("请选择收费金额");
                    return;
                }
                // The loading indicator is raised before the request is built, and it stays up
                // while the post is in flight.
                context.showLoading();
                FabuFactory factory = new FabuFactory();
                factory.setLcids(getlcids());
                factory.setSource_id(kejianInfoBean.data.cid);
                // Type 1 marks this request as courseware, while the score dialog sends type 0.
                // The source id is the cid of the item passed to show().
                factory.setType(1);
                factory.setApple_product(curPrice.apple_product);
                String urlWithQueryString = factory.getUrlWithQueryString(Constants.URL_LIB_ADD);
                // The URL constant is also passed as the request's third argument, which labels
                // this post as a library-add call.
                AppManager.getInstance().makePostRequest(urlWithQueryString, factory.create(), Constants.URL_LIB_ADD);
            }
        });

    }

    private ArrayList<LibClassBean.LibraryClass> libraryClasses;
    private ArrayList<PriceListBean.Price> priceArrayList;
    /**
     * Starts as an empty list rather than null, so the size check in OK is safe before any
     * category is picked.
     */
    private ArrayList<LibClassBean.LibraryClass> selectedClass = new ArrayList<>();

    /**
     * Joins the selected lcids with commas and no trailing comma. For lcids 3, 7 and 9 the result
     * is "3,7,9"; no selection gives "".
     */
    private String getlcids()
    {
        String lcids = "";
        for (int i = 0; i < selectedClass.size(); i++)
        {
            if (i < selectedClass.size() - 1)
            {
                lcids += selectedClass.get(i).lcid + ",";
            }
            else
            {
                lcids += selectedClass.get(i).lcid;
            }
        }
        return lcids;
    }

    /**
     * Stores the item and both option lists before showing, then fills the title label from
     * data.name. A null kejianInfoBean or null data fails at that label.
     */
    public void show(KejianInfoBean kejianInfoBean, ArrayList<LibClassBean.LibraryClass> libraryClasses, ArrayList<PriceListBean.Price> priceArrayList)
    {
        this.kejianInfoBean = kejianInfoBean;
        this.libraryClasses = libraryClasses;
        this.priceArrayList = priceArrayList;
        show();
        tvPuzi0.setText(kejianInfoBean.data.name);
    }

    /**
     * Changes only the displayed name. kejianInfoBean is untouched, so OK still submits the cid
     * from the last show(...) call.
     */
    public void setKejin(KejianListBean.Kejian kejian)
    {
        tvPuzi0.setText(kejian.name);
    }


}
