package com.app.buyhatke;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PreHomeFragment extends Fragment {

    private ImageView[] imageViews;
    private MainActivityController mActivityController;
    private HomeFragmentController mHomeFragmentController;
    private View rootView;

    public static Fragment newInstance (){ return new PreHomeFragment(); }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_pre_home, container, false);

        // Puts a new HomeFragment into prehome_content each time the view is created. replace
        // removes the one already there, so recreating the view doesn't stack copies. As a child
        // fragment it is restored and removed together with this one.
        getChildFragmentManager().beginTransaction().replace(R.id.prehome_content, new HomeFragment()).commit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
