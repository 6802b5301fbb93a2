/*
 * Builds one LibraryUserBookFragment page per library class and hands each page the class's lcid
 * together with the usertoken. setData replaces both values together and refreshes the pager;
 * until it is called there are no pages.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.ui.fragment.LibraryUserBookFragment;

import java.util.ArrayList;

public class LibUserTabFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<LibClassBean.LibraryClass> libraryClasses;
    private String usertoken;

    public LibUserTabFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        LibraryUserBookFragment fragment = new LibraryUserBookFragment();
        Bundle args = new Bundle();
        args.putString("lcid", libraryClasses.get(position).lcid);
        args.putString("usertoken", usertoken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return libraryClasses != null ? libraryClasses.size() : 0;
    }

    public void setData(ArrayList<LibClassBean.LibraryClass> libraryClasses,String usertoken) {
        this.libraryClasses = libraryClasses;
        this.usertoken = usertoken;
        notifyDataSetChanged();
    }
}
