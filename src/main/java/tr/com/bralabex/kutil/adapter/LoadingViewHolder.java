/*
 * Builds a spinning circular progress indicator, centres it and adds it to the item view, which
 * must be a RelativeLayout. BaseRecyclerAdapter creates one for its loading row and passes
 * progress values through setIndicatorProgess.
 */
package tr.com.bralabex.kutil.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

import tr.com.bralabex.kutil.R;

/**
 * View holder of loading item in RecyclerView.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    protected RelativeLayout container;
    protected ProgressWheel indicator;

    public LoadingViewHolder(View itemView, Context context, int loadingColor) {
        super(itemView);
        this.context = context;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Both sides come from one dimension, so the indicator is square and its radius is half a
        // side; for example, 48px gives a radius of 24.
        lp.width = lp.height = (int) this.context.getResources().getDimension(R.dimen.kutil_progressBar_width);

        indicator = new ProgressWheel(this.context);
        indicator.setLayoutParams(lp);
        // 0 means no color was chosen, so red is used instead.
        if (loadingColor == 0)
            loadingColor = Color.RED;
        indicator.setBarColor(loadingColor);
        indicator.setCircleRadius(lp.width / 2);
        indicator.setVisibility(View.VISIBLE);
        indicator.spin();
        ((RelativeLayout) itemView).addView(indicator);

    }


    /**
     * Sets loading indicator progress.
     *
     * @param progress current progress
     */
    public void setIndicatorProgess(float progress) {
        indicator.setProgress(progress);
    }
}
