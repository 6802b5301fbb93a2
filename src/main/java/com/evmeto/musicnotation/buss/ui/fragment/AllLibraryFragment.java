package com.evmeto.musicnotation.buss.ui.fragment;

import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.adapter.AllLibTabFragmentAdapter;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The library tab of MainTabActivity: the public library (page 0) and the user's purchases
 * (page 1), switched by two radio buttons, with a search box for the shown page. Swiping is off.
 */
public class AllLibraryFragment extends BaseFragment {

    private ScrollabeViewPager viewPager;
    private EditText editSearch;
    private RadioButton rbtn0, rbtn1;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_library, null);
    }

    @Override
    public void initView(View view) {
        viewPager = (ScrollabeViewPager) view.findViewById(R.id.vpAllLib);
        // The pages are this fragment's children.
        viewPager.setAdapter(new AllLibTabFragmentAdapter(getChildFragmentManager()));
        viewPager.setScrollble(false);
        editSearch = (EditText) view.findViewById(R.id.editLibSearch);
        rbtn0 = (RadioButton) view.findViewById(R.id.rbtnAllLib);
        rbtn1 = (RadioButton) view.findViewById(R.id.rbtnBought);
        RadioGroup rgTab = (RadioGroup) view.findViewById(R.id.rgLibTab);
        rbtn0.setChecked(true);
        rbtn0.setTextSize(24);
        rbtn1.setTextSize(18);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch clears the search, so the other list is not filtered by this query.
                editSearch.setText("");
                AppManager.search = "";
                boolean first = checkedId == R.id.rbtnAllLib;
                viewPager.setCurrentItem(first ? 0 : 1);
                rbtn0.setTextSize(first ? 24 : 18);
                rbtn1.setTextSize(first ? 18 : 24);
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The query travels in AppManager.search; the event names the shown page.
                AppManager.search = editSearch.getText().toString();
                AndroidUtil.hideSoftInput(getActivity(), editSearch);
                if (rbtn0.isChecked()) {
                    EventBus.getDefault().post(new TXNativeEvent(LibraryFragment.class.getSimpleName()));
                } else {
                    EventBus.getDefault().post(new TXNativeEvent(BuyRecordListFragment.class.getSimpleName()));
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }
}
