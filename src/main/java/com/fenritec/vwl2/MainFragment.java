/*
 * Fragment whose view is the tab_host layout, inflated against the container but not attached to
 * it, leaving attachment to the fragment manager.
 */
package com.fenritec.vwl2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tab_host, container, false);
    }



}
