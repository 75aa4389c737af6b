/*
 * Runs a filter drawer where the user picks shop sites and a price range, editing scratch copies
 * of a FilterParameters object until OK commits them or Cancel reverts them. initFilterParameters
 * must run after onCreateView, because it reads getView() to build the range slider, the site grid
 * and the price boxes. The scratch site map is the same SparseArray instance the adapter toggles
 * on tap, so taps land in it directly while onItemClick keeps a running count. The slider and the
 * price boxes feed each other and the scratch range. OK and Cancel then post an event on the app
 * bus to close the drawer.
 */
package com.app.buyhatke.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.R;
import com.app.buyhatke.models.Site;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.otto.OpenCloseFilterEvent;
import com.app.buyhatke.utils.views.RangeSeekBar;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterDrawerFragment extends Fragment implements View.OnClickListener, SearchFilterAdapter.ViewHolder.OnItemClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Long> {

    public SearchFilterAdapter adapter;
    private FilterParameters filterParameters;
    private RangeSeekBar<Long> seekBar;
    private static String TAG = "SHOPAPP";
    private  EditText minPrice;
    private  EditText maxPrice;

    /*temp values for double buffering*/
    private SparseArray<Boolean> tempSelectedSites = new SparseArray<>();
    /**
     * Moves by one on each tap. It starts at 0 on init, not at the number of sites already
     * selected.
     */
    private int tempSelectedSiteCount;
    private long tempRangeMin;
    private long tempRangeMax;

    /**
     * Copies the committed state into the scratch fields, then rebuilds every view from it. The
     * fragment's view must already exist.
     */
    public void initFilterParameters(FilterParameters filterParameters){
        this.filterParameters = filterParameters;
        initSelectedSites();
        tempRangeMin = filterParameters.getRangeMin();
        tempRangeMax = filterParameters.getRangeMax();
        tempSelectedSiteCount = 0;
        updateView();
    }

    private void updateView(){
        View view = getView();
        addSlider(view);
        setListView();

        // Both boxes show the committed range, which equals the scratch range right after init.
        minPrice = (EditText) view.findViewById(R.id.minPrice);
        minPrice.setText(""+filterParameters.getRangeMin());
        maxPrice = (EditText) view.findViewById(R.id.maxPrice);
        maxPrice.setText(""+filterParameters.getRangeMax());


        // On any focus change, a numeric entry moves the slider's low thumb and becomes the
        // scratch minimum; typing 500 sets tempRangeMin to 500. Empty or non-numeric text changes
        // nothing.
        minPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                long val;
                try {
                    val = Long.parseLong(minPrice.getText().toString());
                } catch (NumberFormatException e) {
                    // ignore empty or non-numeric input
                    return;
                }
                seekBar.setSelectedMinValue(val);
                tempRangeMin = val;

            }
        });

        // Same as the minimum box, but for the high thumb and tempRangeMax.
        maxPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                long val;
                try {
                    val = Long.parseLong(maxPrice.getText().toString());
                } catch (NumberFormatException e) {
                    // ignore empty or non-numeric input
                    return;
                }
                seekBar.setSelectedMaxValue(val);
                tempRangeMax = val;

            }
        });

    }

    private void addSlider(View view){
        // A fresh slider spanning the ultimate bounds is built on every update. Clearing the
        // placeholder first keeps only one slider in it.
        seekBar  = new RangeSeekBar<>(filterParameters.getUltimateMin(), filterParameters.getUltimateMax(), getActivity());
        seekBar.setSelectedMaxValue(filterParameters.getRangeMax());
        seekBar.setSelectedMinValue(filterParameters.getRangeMin());
        seekBar.setOnRangeSeekBarChangeListener(this);
        // Drag notifications keep the text boxes and the scratch range in step with the thumb
        // while it moves.
        seekBar.setNotifyWhileDragging(true);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.price_seek_bar);
        viewGroup.removeAllViews();
        viewGroup.addView(seekBar);
    }

    private void setListView(){
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.filter_sites);
        // The adapter gets the scratch map, so grid taps leave FilterParameters and the Site flags
        // alone until OK.
        adapter = new SearchFilterAdapter(filterParameters.getSites(), tempSelectedSites, this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_filter_drawer, container, false);
        root.findViewById(R.id.filter_cancel).setOnClickListener(this);
        root.findViewById(R.id.filter_ok).setOnClickListener(this);
        root.findViewById(R.id.filter_clear_all).setOnClickListener(this);
        return root;
    }

    /**
     * Rebuilds the scratch map from each Site's committed isSelected flag. Old entries are cleared
     * first, so positions of sites no longer listed do not linger.
     */
    private void initSelectedSites(){
        ArrayList<Site> sites = filterParameters.getSites();
        Iterator<Site> iterator = sites.iterator();
        if(tempSelectedSites != null ){
            tempSelectedSites.clear();
        }
        else {
            tempSelectedSites = new SparseArray<>();
        }

        while(iterator.hasNext()){
            Site site = iterator.next();
            tempSelectedSites.put(site.sitePosition, site.isSelected());
            Log.d(TAG, "siteName:"+tempSelectedSites.get(site.sitePosition));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel and OK both break out to closeDrawer.
            case R.id.filter_cancel:
                restoreFilterParameters();
                break;
            case R.id.filter_ok:
                updateFilterParameters();
                break;

            // Clear all reaches the default return, so the drawer stays open. Only the scratch
            // selections and count are emptied; the price range keeps its scratch values.
            case R.id.filter_clear_all:
                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.filter_sites);
                recyclerView.getAdapter().notifyDataSetChanged();
                tempSelectedSites.clear();
                tempSelectedSiteCount = 0;
            default: return;

        }
        closeDrawer();
    }

    /**
     * Sites missing from the scratch map count as unselected, for example after Clear all. Both
     * the Site flag and the committed map are written, so the map returned by getSelectedSites()
     * must be non-null.
     */
    private void updateSelectedSites(){
        for(Site site : filterParameters.getSites()){
            boolean isSelected = tempSelectedSites.get(site.sitePosition, false);
            site.setSelected(isSelected);
            filterParameters.getSelectedSites().put(site.sitePosition, isSelected);
        }

        filterParameters.setRangeMax(tempRangeMax);
        filterParameters.setRangeMin(tempRangeMin);
    }

    /**
     * The OK path commits the sites and the range first, then the running count.
     */
    private void updateFilterParameters(){
        updateSelectedSites();
        Log.d(TAG, "updateFilterParameters:"+tempRangeMin);
        filterParameters.setRangeMax(tempRangeMax);
        filterParameters.setRangeMin(tempRangeMin);

        filterParameters.setSelectedSitesCount(tempSelectedSiteCount);
    }

    /**
     * The Cancel path resets scratch entries from the committed Site flags, and the range and
     * count from FilterParameters. It then rebinds the grid so the tiles show the committed state
     * again.
     */
    private void restoreFilterParameters(){
        for(Site site : filterParameters.getSites()){
            tempSelectedSites.put(site.sitePosition, site.isSelected());
            Log.d(TAG, "siteName:"+tempSelectedSites.get(site.sitePosition));
        }

        tempRangeMax = filterParameters.getRangeMax();
        tempRangeMin = filterParameters.getRangeMin();
        tempSelectedSiteCount = filterParameters.getSelectedSitesCount();

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.filter_sites);
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * The view holder calls this after toggling the map, so get returns the new state: true means
     * a site was just selected (+1), false means deselected (−1). The entry was just written, so
     * the unboxed value is not null on this path.
     */
    @Override
    public void onItemClick(int sitePosition) {
        if(tempSelectedSites.get(sitePosition)){
            ++tempSelectedSiteCount;
        }
        else--tempSelectedSiteCount;
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.d("DRAWER", "FilterDrawerFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DRAWER", "FilterDrawerFragment onResume");
    }



    /**
     * Posts a close request on the app-wide event bus; the OpenCloseFilterEvent subscriber does
     * the closing.
     */
    private void closeDrawer(){
        AppController.getInstance().getBus().post(new OpenCloseFilterEvent(false));
    }

    /**
     * Mirrors both thumbs into the text boxes and the scratch range, including during drags.
     * Setting the text does not loop back into the slider, because the boxes react only to focus
     * changes.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
        Log.d(TAG, "onRangeSeekBarValuesChanged");
        TextView min = (TextView) getView().findViewById(R.id.minPrice);
        min.setText(minValue.toString());
        tempRangeMin = minValue;
        TextView max = (TextView) getView().findViewById(R.id.maxPrice);
        max.setText(maxValue.toString());
        tempRangeMax = maxValue;

    }
}
