/*
 * Holds one option row in the question-creation list, showing the choice's text. FOR_CHOICE items
 * also get a thumbnail loaded through ResourceManager at the given size. Tapping the cancel button
 * passes the bound Choice to the ListInnerOnClickListener, and CreateRecyclerAdapter uses that
 * call to remove the row.
 */
package com.calbevik.whichz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;

import tr.com.bralabex.kutil.listener.ListInnerOnClickListener;
import tr.com.bralabex.kutil.util.Size;

/**
 * ViewHolder implementation for created question menu options list.
 */
public class CreateChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected ImageView imageView;
    protected TextView textView;
    protected ImageButton cancelBtn;

    private Choice choice;

    private ListInnerOnClickListener<Choice> listInnerOnClickListener;

    public CreateChoiceViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.create_choice_iw_choice);
        textView = (TextView) itemView.findViewById(R.id.create_choice_tv_text);
        cancelBtn = (ImageButton) itemView.findViewById(R.id.create_choice_ib_cancel);
        cancelBtn.setOnClickListener(this);
    }

    protected void bindView(Choice choice, Size imageSize) {
        // Kept so the cancel click can report which choice this row shows; it is replaced whenever
        // the row is bound again.
        this.choice = choice;
        this.textView.setText(choice.getText());
        // Other choice types get text only, and the image view is not touched.
        if (this.choice.getChoiceType() == Choice.ChoiceType.FOR_CHOICE) {
            ResourceManager.getInstance().loadThumbnail(choice.getImageUrl(), imageSize, this.imageView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.create_choice_ib_cancel:
                // If no listener is set, the tap is dropped.
                if (listInnerOnClickListener == null){
                    return;
                }
                listInnerOnClickListener.listInnerOnClick(R.id.create_choice_ib_cancel, choice);
                break;
            default:
                break;
        }
    }

    public void setListInnerOnClickListener(ListInnerOnClickListener listInnerOnClickListener) {
        this.listInnerOnClickListener = listInnerOnClickListener;
    }
}
