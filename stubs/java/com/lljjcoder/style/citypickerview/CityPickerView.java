/*
 * Builds three single-choice ListViews in an AlertDialog. The province and city click handlers
 * read the checked position of the list to their left, so fill checks row 0 each time; without
 * that, those lookups would get -1. init must run before showCityPicker, because the lists need
 * the activity and the dialog starts from provinces.get(0), so the data needs at least one
 * province with a city. An exception while reading the data file is only printed.
 */
package com.lljjcoder.style.citypickerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lljjcoder city picker: a dialog with three lists (province, city, district)
 * over the provinces in assets/citypicker_data.json. Choosing a province or city refills the lists
 * to its right; OK reports the three chosen entries, Cancel (or dismissing) reports onCancel.
 */
public class CityPickerView {

    private static final String DATA_FILE = "citypicker_data.json";

    private Activity activity;
    private List<ProvinceBean> provinces = new ArrayList<>();
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Activity activity) {
        this.activity = activity;
        try {
            InputStreamReader reader = new InputStreamReader(activity.getAssets().open(DATA_FILE), "UTF-8");
            provinces = new Gson().fromJson(reader, new TypeToken<List<ProvinceBean>>() {
            }.getType());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final ListView provinceList = newList();
        final ListView cityList = newList();
        final ListView districtList = newList();
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                fill(cityList, provinces.get(position).getCities());
                fill(districtList, provinces.get(position).getCities().get(0).getDistricts());
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                ProvinceBean province = provinces.get(provinceList.getCheckedItemPosition());
                fill(districtList, province.getCities().get(position).getDistricts());
            }
        });
        fill(provinceList, provinces);
        fill(cityList, provinces.get(0).getCities());
        fill(districtList, provinces.get(0).getCities().get(0).getDistricts());

        LinearLayout lists = new LinearLayout(activity);
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        lists.addView(districtList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        new AlertDialog.Builder(activity)
                .setTitle(config.getTitle())
                .setView(lists)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProvinceBean province = provinces.get(provinceList.getCheckedItemPosition());
                        CityBean city = province.getCities().get(cityList.getCheckedItemPosition());
                        DistrictBean district = city.getDistricts().get(districtList.getCheckedItemPosition());
                        if (listener != null) {
                            listener.onSelected(province, city, district);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private ListView newList() {
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return list;
    }

    /**
     * Shows the entries (by name) in the list, with the first one chosen.
     */
    private void fill(ListView list, List<?> entries) {
        list.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_activated_1, new ArrayList<Object>(entries)));
        list.setItemChecked(0, true);
    }
}
