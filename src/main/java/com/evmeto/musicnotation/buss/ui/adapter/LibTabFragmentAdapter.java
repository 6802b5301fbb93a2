/*
 * Builds one LibraryUserChildFragment page per library class and passes that class's lcid as the
 * "lcid" argument. The page count follows the list given to setData and is zero until then.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.ui.fragment.LibraryUserChildFragment;

import java.util.ArrayList;

public class LibTabFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<LibClassBean.LibraryClass> libraryClasses;

    public LibTabFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        LibraryUserChildFragment fragment = new LibraryUserChildFragment();
        Bundle args = new Bundle();
        args.putString("lcid", libraryClasses.get(position).lcid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return libraryClasses != null ? libraryClasses.size() : 0;
    }

    public void setData(ArrayList<LibClassBean.LibraryClass> libraryClasses) {
        this.libraryClasses = libraryClasses;
        notifyDataSetChanged();
    }
}
