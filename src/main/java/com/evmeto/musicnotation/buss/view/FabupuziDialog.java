/*
 * Lets the user publish a score (sucai) to the library with chosen categories and a price. The
 * score row launches SelectSucaiActivity for a single pick with request code 1000, and
 * setSelectData receives the choice and puts it in sucaiArrayList. The category and price rows use
 * reusable picker dialogs that fill selectedClass and curPrice. OK checks all three choices, then
 * posts a FabuFactory request with type 0 and the first score's mid to Constants.URL_LIB_ADD. One
 * show overload preloads a score and can lock the score row; the other keeps whatever score was
 * already chosen.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.FabuFactory;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

public class FabupuziDialog extends Dialog
{
    private final SelectPriceDialog selectPriceDialog;
    private final SelectFenleiDialog selectFenleiDialog;
    private TextView tvPrice;
    private TextView tvFenlei;
    private TextView tvPuzi0;
    private View rlPayShenqing;
    /**
     * Holds at most one score: setSelectData and the preloading show both clear the list before
     * adding. OK publishes element 0.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
    private ArrayList<LibClassBean.LibraryClass> libraryClasses;
    private ArrayList<PriceListBean.Price> priceArrayList;
    private ArrayList<LibClassBean.LibraryClass> selectedClass = new ArrayList<>();
    /**
     * Written only by the price callback. OK reads its apple_product after the text check.
     */
    private PriceListBean.Price curPrice;

    public FabupuziDialog(final BaseActivity context)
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
                FabuFufeipuziDialog fabuFufeipuziDialog = new FabuFufeipuziDialog(context);
                fabuFufeipuziDialog.show();
            }
        });
        // Opens the score picker limited to one item. Request code 1000 is the only code for which
        // setSelectData updates the label.
        findViewById(R.id.rlPuzi0).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, SelectSucaiActivity.class);
                intent.putExtra("max", 1);
                context.startActivityForResult(intent, 1000);
            }
        });
        findViewById(R.id.rlFenlei).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectFenleiDialog.show(libraryClasses, new SelectFenleiDialog.OnSelectListener()
                {
                    @Override
                    public void OnSelect(ArrayList<LibClassBean.LibraryClass> selectedClasss)
                    {
                        // For chosen names A and B this yields the label "[A] [B] ".
                        String text = "";
                        for (int i = 0; i < selectedClasss.size(); i++)
                        {
                            text += "[" + selectedClasss.get(i).name + "] ";
                        }
                        tvFenlei.setText(text);
                        // Replaces the selection with the picker's list by reference; getlcids
                        // builds the id string from it.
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
                        // Price 0 shows the free label and hides the paid-application row. A
                        // non-zero price shows the amount and reveals the row whose button opens
                        // FabuFufeipuziDialog.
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
                // Validation runs in order: score, then categories, then price. The first failure
                // shows a toast and stops before loading starts or a request is sent.
                if (sucaiArrayList.size() == 0)
                {
                    TXToastUtil.getInstatnce().showMessage("请选择谱子");
                    return;
                }
                if (selectedClass.size() == 0)
                {
                    TXToastUtil.getInstatnce().showMessage("请选择谱子类型");
                    return;
                }
                // tvPrice text is set only in the price callback in this class, so empty text
                // means no price has been picked here.
                if (TextUtils.isEmpty(tvPrice.getText().toString()))
                {
                    TXToastUtil.getInstatnce().showMessage("请选择收费金额");
                    return;
                }
                context.showLoading();
                FabuFactory factory = new FabuFactory();
                factory.setLcids(getlcids());
                factory.setSource_id(sucaiArrayList.get(0).mid);
                // Type 0 distinguishes a score publication from the courseware dialog, which sends
                // type 1. The source id is the chosen score's mid.
                factory.setType(0);
                factory.setApple_product(curPrice.apple_product);
                String urlWithQueryString = factory.getUrlWithQueryString(Constants.URL_LIB_ADD);
                // The URL constant doubles as the request's third argument, so this post is
                // labelled the same way as the courseware publish.
                AppManager.getInstance().makePostRequest(urlWithQueryString, factory.create(), Constants.URL_LIB_ADD);
            }
        });
    }

    /**
     * Joins lcids with commas and no trailing separator. For 2 and 5 the result is "2,5"; with no
     * selection it returns "".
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

    public void setSelectData(SucaiListBean.Sucai sucai, int reqCode)
    {
        //防止重复添加
        for (SucaiListBean.Sucai sucai1 : sucaiArrayList)
        {
            // Because this returns before anything changes, picking the already-held score leaves
            // both the list and the label as they were.
            if (sucai1.mid == sucai.mid)
                return;
        }
        // only one score can be published, a new choice replaces the previous one
        sucaiArrayList.clear();
        sucaiArrayList.add(sucai);
        // The list has already been replaced at this point. Only code 1000 refreshes the label, so
        // any other code changes the data without updating the text.
        switch (reqCode)
        {
            case 1000:
                tvPuzi0.setText(sucai.name);
                break;
        }
    }

    /**
     * Preloads the given score and its name before showing. When canChangeSucai is false, the
     * score row's click listener is removed, and no code here attaches it again on later show
     * calls for this instance.
     */
    public void show(ArrayList<LibClassBean.LibraryClass> libraryClasses, ArrayList<PriceListBean.Price> priceArrayList, SucaiListBean.Sucai sucai, boolean canChangeSucai)
    {
        sucaiArrayList.clear();
        sucaiArrayList.add(sucai);
        this.libraryClasses = libraryClasses;
        this.priceArrayList = priceArrayList;
        tvPuzi0.setText(sucai.name);
        if (!canChangeSucai)
        {
            findViewById(R.id.rlPuzi0).setOnClickListener(null);
        }
        show();
    }

    /**
     * Updates only the option lists. sucaiArrayList keeps any earlier selection, so OK can still
     * succeed with a previously chosen score.
     */
    public void show(ArrayList<LibClassBean.LibraryClass> libraryClasses, ArrayList<PriceListBean.Price> priceArrayList)
    {
        this.libraryClasses = libraryClasses;
        this.priceArrayList = priceArrayList;
        show();
    }
}
