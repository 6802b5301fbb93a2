/*
 * Holds two pagers and a radio row. The first pager has two fixed pages, the public library and
 * the purchases. The creators pager is filled from the library-class list requested once in
 * initData. Switching tabs shows one pager and hides the other, resets the search text and
 * AppManager.search, and enlarges the checked button's text. A search does not run here: it stores
 * the query in AppManager.search and posts an EventBus event named after the fragment class that
 * should reload, chosen by the checked button.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.ui.adapter.AllLibTabFragmentAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.LibTabFragmentAdapter;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The library tab of MainTabActivity: the public library (page 0) and the user's purchases
 * (page 1), switched by radio buttons, with a search box for the shown page. Swiping is off.
 * A third button shows the creators instead: a pager of one LibraryUserChildFragment a library class.
 */
public class AllLibraryFragment extends BaseFragment {

    private ScrollabeViewPager viewPager;
    private EditText editSearch;
    private RadioButton rbtn0, rbtn1;
    private ViewPager vpCreators;
    /**
     * Null until the class-list response arrives. The creators pager reads its page titles from it
     * by position, so it must stay in step with the list given to creators.
     */
    private ArrayList<LibClassBean.LibraryClass> classes;
    private LibTabFragmentAdapter creators;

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
        vpCreators = (ViewPager) view.findViewById(R.id.vpCreators);
        // An anonymous subclass used only to name each page after its library class. It shares the
        // child fragment manager with the main pager.
        vpCreators.setAdapter(creators = new LibTabFragmentAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return classes.get(position).name;
            }
        });
        editSearch = (EditText) view.findViewById(R.id.editLibSearch);
        rbtn0 = (RadioButton) view.findViewById(R.id.rbtnAllLib);
        rbtn1 = (RadioButton) view.findViewById(R.id.rbtnBought);
        RadioGroup rgTab = (RadioGroup) view.findViewById(R.id.rgLibTab);
        // Checked before the listener is attached below, so this clears no search and shows or
        // hides no pager. The sizes are set by hand to match the 24/18 the listener uses.
        rbtn0.setChecked(true);
        rbtn0.setTextSize(24);
        rbtn1.setTextSize(18);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab switch clears the search, so the other list is not filtered by this query.
                editSearch.setText("");
                AppManager.search = "";
                boolean creatorsShown = checkedId == R.id.rbtnCreators;
                if (!creatorsShown) {
                    // The main pager has only pages 0 and 1. Choosing creators leaves it on
                    // whatever page it was showing and only hides it.
                    viewPager.setCurrentItem(checkedId == R.id.rbtnAllLib ? 0 : 1);
                }
                viewPager.setVisibility(creatorsShown ? View.GONE : View.VISIBLE);
                vpCreators.setVisibility(creatorsShown ? View.VISIBLE : View.GONE);
                // Every child of the radio group is cast to RadioButton, so the group must hold
                // nothing else.
                for (int i = 0; i < group.getChildCount(); i++) {
                    ((RadioButton) group.getChildAt(i)).setTextSize(group.getChildAt(i).getId() == checkedId ? 24 : 18);
                }
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Key-up and other non-down events are consumed without searching, so pressing
                // Enter searches once, not twice.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The query travels in AppManager.search; the event names the shown page.
                AppManager.search = editSearch.getText().toString();
                AndroidUtil.hideSoftInput(getActivity(), editSearch);
                if (rbtn0.isChecked()) {
                    EventBus.getDefault().post(new TXNativeEvent(LibraryFragment.class.getSimpleName()));
                } else if (rbtn1.isChecked()) {
                    EventBus.getDefault().post(new TXNativeEvent(BuyRecordListFragment.class.getSimpleName()));
                } else {
                    EventBus.getDefault().post(new TXNativeEvent(LibraryUserChildFragment.class.getSimpleName()));
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        CommonFactory factory = new CommonFactory();
        // The tag is the URL with "creators" appended, so onResponseSuccess recognises this
        // response by that string and does not confuse it with another request to the same
        // endpoint.
        AppManager.getInstance().makeGetRequest(factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST), factory.create(), Constants.URL_LIB_CLASS_LIST + "creators");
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
        if (url.equals(Constants.URL_LIB_CLASS_LIST + "creators")) {
            // The body is parsed with Gson into LibClassBean, and its data list replaces the pages
            // in the creators pager. An empty or failed response leaves the pager as it was, since
            // those callbacks do nothing.
            classes = new Gson().fromJson(result.toString(), LibClassBean.class).data;
            creators.setData(classes);
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }
}
