/*
 * Keeps a drag handle in step with a RecyclerView in both directions. When the list scrolls, the
 * scroll listener turns its offset into a 0..1 proportion and moves the handle. A touch in the
 * handle's column sets the dragging flag, which keeps that listener from moving the handle during
 * the drag. moveTo then turns the touch height into a row, scrolls there and updates the bubble.
 * Until setRecyclerView is called, every down is refused.
 */
package com.evtevan.faplusplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;

/**
 * A handle along a RecyclerView's edge: dragging it scrolls the list, and while it is dragged a
 * bubble beside it shows the text the list's adapter gives for the row reached (when the adapter
 * is a BubbleTextGetter). Place it over the list's right edge with a height that matches the list.
 */
public class FastScroller extends LinearLayout {

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                // range is the scroll distance beyond one screen, and it is zero or less when all
                // rows fit. Example: scroll range 2000 and extent 500 give range 1500, so offset
                // 750 gives proportion 0.5.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setHandlePosition(range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setBackgroundResource(R.drawable.fastscroller_bubble);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        bubble.setVisibility(INVISIBLE);
        LayoutParams bubbleParams = new LayoutParams(dp(48), dp(48));
        bubbleParams.rightMargin = dp(8);
        addView(bubble, bubbleParams);

        handle = new View(context);
        handle.setBackgroundResource(R.drawable.fastscroller_handle);
        LayoutParams handleParams = new LayoutParams(dp(8), dp(40));
        handleParams.rightMargin = dp(2);
        addView(handle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Removes the listener from any earlier list so that list no longer moves the handle; the
        // new argument must not be null.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touches left of the handle's column belong to the list below (its rows' menus)
                if (recyclerView == null || event.getX() < handle.getLeft()) {
                    return false;
                }
                // Moves and the up are now handled here, and the flag keeps scrollListener from
                // also moving the handle while the drag's own scrolls arrive.
                dragging = true;
                bubble.setVisibility(VISIBLE);
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move whose down went to the list underneath is refused.
                if (!dragging) {
                    return false;
                }
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float y) {
        // The touch height is clamped to 0..1 of this view's height, so dragging past either end
        // pins the handle there; zero height gives 0.
        float proportion = getHeight() > 0 ? Math.max(0f, Math.min(1f, y / getHeight())) : 0f;
        setHandlePosition(proportion);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count == 0) {
            return;
        }
        // With 50 rows, proportion 0.5 gives row 25, and proportion 1 gives 50, capped to row 49.
        int position = Math.min(count - 1, (int) (proportion * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A LinearLayoutManager puts the row at the top with offset 0; any other manager only
        // brings it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setHandlePosition(float proportion) {
        int height = getHeight();
        // The handle's top runs from 0 to height minus its own height: height 1000, handle 100 and
        // proportion 0.5 give 450.
        float handleY = proportion * (height - handle.getHeight());
        handle.setY(handleY);
        // The bubble's bottom lines up with the handle's middle and is clamped inside this view:
        // handleY 450, handle 100 and bubble 120 give 380.
        float bubbleY = handleY + handle.getHeight() / 2f - bubble.getHeight();
        bubble.setY(Math.max(0f, Math.min(height - bubble.getHeight(), bubbleY)));
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
