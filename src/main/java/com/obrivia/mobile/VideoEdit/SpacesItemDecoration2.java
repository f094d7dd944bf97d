/*
 * Adds a left gap of space pixels to the first item and, only when there are more than ten
 * thumbnails, a right gap to the last; every other item gets no horizontal offset.
 */
package com.obrivia.mobile.VideoEdit;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration2 extends RecyclerView.ItemDecoration {

    private int space;
    private int thumbnailsCount;
    public SpacesItemDecoration2(int space,int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
        Log.d("UPUPOOAPP", "SpacesItemDecoration2  space: "+space +"  count:" + thumbnailsCount );
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets -1 here and falls to
        // the zero-offset branch.
        if (position == 0)
        {
            outRect.left = space;
            outRect.right = 0;
        }
        else if(thumbnailsCount > 10 && position == thumbnailsCount-1)
        {
            outRect.left = 0;
            outRect.right = space;
        }
        else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
