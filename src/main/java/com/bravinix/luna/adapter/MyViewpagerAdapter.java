/*
 * Pages through the fragment list given at construction: the page count is the list size and each
 * page is the fragment at that index.
 */
package com.bravinix.luna.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyViewpagerAdapter extends FragmentPagerAdapter
{

    private ArrayList<Fragment> fragments;
    private MyViewpagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public MyViewpagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * Returns the superclass's getItemPosition result unchanged for the given object.
     */
    public int getItemPostion (Object object){
        return super.getItemPosition(object) ;
    }

    @Override
    public Fragment getItem (int position)
    {
        return fragments.get(position);
    }


}
