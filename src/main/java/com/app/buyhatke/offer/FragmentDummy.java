/*
 * Creates no view of its own; each time its view is requested, it launches AmericanSwanPage with
 * an empty "url" extra. It then returns the result of Fragment.onCreateView, which by default is
 * null. The remaining overrides only call through to the superclass.
 */
package com.app.buyhatke.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentDummy extends Fragment {


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), AmericanSwanPage.class);
        // NEW_TASK starts the page activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", "");
        getActivity().startActivity(intent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
