/*
 * Collects exactly three scores into fixed slots and submits them together as one release-audit
 * request. Each slot row launches SelectSucaiActivity for a single pick, using request codes 1000,
 * 1001 and 1002 for slots 0 to 2. setSelectData stores each chosen score as the view tag of its
 * slot label, then rebuilds sucaiArrayList from the three tags. OK posts the comma-joined mids
 * through AddFileFactory to Constants.URL_RELEASE_AUDIT, but only when all three slots are filled.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.AddFileFactory;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

/**
 * 发表乐谱申请3谱子合一
 */

public class FabupuziShenqingDialog extends Dialog
{
    private TextView tvPuzi0;
    private TextView tvPuzi1;
    private TextView tvPuzi2;
    /**
     * Derived data that setSelectData rebuilds from the slot label tags. It is never appended to
     * directly, so its order is always slot 0, then 1, then 2, and empty slots are skipped.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();

    public FabupuziShenqingDialog(final BaseActivity context)
    {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_fabu_puzi_shenqing);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        tvPuzi0 = (TextView) findViewById(R.id.tvPuzi0);
        tvPuzi1 = (TextView) findViewById(R.id.tvPuzi1);
        tvPuzi2 = (TextView) findViewById(R.id.tvPuzi2);

        // Each slot uses its own request code, and that code is how setSelectData knows which
        // label and tag to fill.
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
        findViewById(R.id.rlPuzi1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, SelectSucaiActivity.class);
                intent.putExtra("max", 1);
                context.startActivityForResult(intent, 1001);
            }
        });
        findViewById(R.id.rlPuzi2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, SelectSucaiActivity.class);
                intent.putExtra("max", 1);
                context.startActivityForResult(intent, 1002);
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
                // Three entries means every slot tag is set. With fewer, a toast is shown and
                // nothing is sent.
                if (sucaiArrayList.size() == 3)
                {
                    context.showLoading();
                    AddFileFactory factory = new AddFileFactory();
                    factory.setMids(getMids());
                    String urlWithQueryString = factory.getUrlWithQueryString(Constants.URL_RELEASE_AUDIT);
                    AppManager.getInstance().makePostRequest(urlWithQueryString, factory.create(), Constants.URL_RELEASE_AUDIT);
                }
                else
                {
                    TXToastUtil.getInstatnce().showMessage("需要选择3个谱子");
                }
            }
        });
    }

    /**
     * Joins the mids in slot order with commas. For mids 11, 12 and 13 the result is "11,12,13".
     */
    private String getMids()
    {
        String mids = "";
        for (int i = 0; i < sucaiArrayList.size(); i++)
        {
            if (i < sucaiArrayList.size() - 1)
            {
                mids += sucaiArrayList.get(i).mid + ",";
            }
            else
            {
                mids += sucaiArrayList.get(i).mid;
            }
        }
        return mids;
    }

    public void setSelectData(SucaiListBean.Sucai sucai, int reqCode)
    {
        // The list is cleared and rebuilt from the tags rather than updated in place. Repicking a
        // slot therefore replaces that slot's score instead of adding a fourth entry.
        sucaiArrayList.clear();
        // An unknown request code changes no slot, but the list is still rebuilt from the existing
        // tags.
        switch (reqCode)
        {
            case 1000:
                tvPuzi0.setText(sucai.name);
                tvPuzi0.setTag(sucai);
                break;
            case 1001:
                tvPuzi1.setText(sucai.name);
                tvPuzi1.setTag(sucai);
                break;
            case 1002:
                tvPuzi2.setText(sucai.name);
                tvPuzi2.setTag(sucai);
                break;
        }
        // getTag returns null for a slot that has never been picked, and the null checks below
        // drop those slots from the count.
        SucaiListBean.Sucai sucai0 = (SucaiListBean.Sucai) tvPuzi0.getTag();
        SucaiListBean.Sucai sucai1 = (SucaiListBean.Sucai) tvPuzi1.getTag();
        SucaiListBean.Sucai sucai2 = (SucaiListBean.Sucai) tvPuzi2.getTag();
        if (sucai0 != null) sucaiArrayList.add(sucai0);
        if (sucai1 != null) sucaiArrayList.add(sucai1);
        if (sucai2 != null) sucaiArrayList.add(sucai2);
    }
}
