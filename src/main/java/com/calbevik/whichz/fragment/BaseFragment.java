package com.calbevik.whichz.fragment;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.calbevik.whichz.adapter.EmptyViewHolder;
import com.calbevik.whichz.adapter.PollRecyclerAdapter;
import com.calbevik.whichz.model.Poll;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * The views the list fragments share.
 */
public class BaseFragment extends Fragment {

    protected ObservableRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected ProgressWheel progressBar;

    /**
     * Puts an empty poll adapter with the header on the list; its empty row is of the given type.
     */
    protected void setDummyDataWithHeader(ObservableRecyclerView recyclerView, View headerView, EmptyViewHolder.EmptyViewType type) {
        recyclerView.setAdapter(new PollRecyclerAdapter(getActivity(), recyclerView, new ArrayList<Poll>(), headerView, type));
    }
}
