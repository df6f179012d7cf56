/*
 * One gesture is tracked at a time: a down on a row records the row, its position and the raw
 * touch point, moves decide whether the gesture is a sideways swipe and slide the row, and up or
 * cancel put the row back and clear the state through reset. Each dismissal carries a one-element
 * position array.
 */
package com.alremex.common.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user swipe a row of a RecyclerView sideways to dismiss it. The row follows the finger;
 * released past half its width, or flung sideways, it is dismissed and the listener told its
 * adapter position (in an array, highest first). Otherwise it goes back in place. Removing the
 * row is left to the listener.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SwipeListener {
        boolean canSwipe();

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final SwipeListener swipeListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener swipeListener) {
        this.recyclerView = recyclerView;
        this.swipeListener = swipeListener;
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // A fling counts only at ten times the system minimum velocity, so a slow drag released
        // short of half the width is not dismissed.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 10;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true once a swipe starts takes the gesture from the rows, so later events
        // arrive at onTouchEvent.
        return handle(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handle(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears anything left from an earlier gesture that ended without an up or cancel
                // reaching here.
                reset();
                if (!swipeListener.canSwipe()) {
                    return false;
                }
                downView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (downView != null) {
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    // Raw screen coordinates stay a fixed reference while the row itself is
                    // translated.
                    downX = e.getRawX();
                    downY = e.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(e);
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(e);
                float deltaX = e.getRawX() - downX;
                float deltaY = e.getRawY() - downY;
                // Sideways enough to be a swipe and not a scroll of the list
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the list from taking the gesture as a vertical scroll from here on.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                }
                return swiping;
            }

            case MotionEvent.ACTION_UP: {
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(e);
                velocityTracker.computeCurrentVelocity(1000);
                float deltaX = e.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                // For a 1000-pixel row, releasing 600 pixels left dismisses; releasing 100 pixels
                // left dismisses only if flung left within the velocity range, never when flung
                // back right.
                boolean dismiss = swiping && (Math.abs(deltaX) > downView.getWidth() / 2f
                        || (absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity
                        && (velocityX < 0) == (deltaX < 0)));
                boolean wasSwiping = swiping;
                int position = downPosition;
                // The row returns to place even when it is dismissed.
                downView.setTranslationX(0);
                reset();
                // A row with no adapter position, such as one being removed, is not reported.
                if (dismiss && position != RecyclerView.NO_POSITION) {
                    int[] positions = {position};
                    if (deltaX < 0) {
                        swipeListener.onDismissedBySwipeLeft(recyclerView, positions);
                    } else {
                        swipeListener.onDismissedBySwipeRight(recyclerView, positions);
                    }
                }
                // Consumes the up only when it ended a swipe, so a plain tap still reaches the
                // row.
                return wasSwiping;
            }

            // The gesture was taken away, for example by a parent; the row goes back without any
            // dismissal.
            case MotionEvent.ACTION_CANCEL:
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                reset();
                return false;

            default:
                return false;
        }
    }

    private void reset() {
        // A recycled tracker goes back to the pool and must not be touched again, hence the null.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }
}
