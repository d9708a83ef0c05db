/*
 * Stand-in for de.timroes.swipetodismiss.SwipeDismissList (a swipe-to-dismiss helper for list
 * views), which no package registry serves. Written from NewsOffersV2Activity: a horizontal swipe
 * over a row dismisses it through the callback, and the Undoable it returns stays pending until
 * performUndo() or discardUndo(). While dismissals are pending an undo popup shows the latest
 * title and an Undo button; it hides after the auto-hide delay and the dismissals become final.
 */
package de.timroes.swipetodismiss;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SwipeDismissList implements View.OnTouchListener {

    /**
     * Called when a row is swiped away. Returns what can undo the dismissal, or null when there is
     * nothing to undo.
     */
    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    /**
     * Undoes one dismissal, or makes it final with discard().
     */
    public abstract static class Undoable {

        public abstract void undo();

        /**
         * Text describing the dismissal.
         */
        public String getTitle() {
            return null;
        }

        /**
         * Called when the dismissal can no longer be undone.
         */
        public void discard() {
        }
    }

    /**
     * SINGLE_UNDO keeps only the latest dismissal pending (a new one discards the one before);
     * MULTI_UNDO and COLLAPSED_UNDO keep all of them.
     */
    public enum UndoMode {
        SINGLE_UNDO, MULTI_UNDO, COLLAPSED_UNDO
    }

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final UndoMode mode;
    private final List<Undoable> pendingUndos = new ArrayList<Undoable>();
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private boolean swipeDisabled = false;
    private boolean requireTouchBeforeDismiss = true;
    private String undoMultipleString;
    private int autoHideDelay = 5000;
    private boolean countingDown;

    private PopupWindow undoPopup;
    private TextView undoText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideUndo = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    private float downX;
    private float downY;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        this.mode = mode;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        listView.setOnTouchListener(this);
    }

    /**
     * Whether the undo popup starts counting down to hide only after another touch on the list.
     */
    public void setRequireTouchBeforeDismiss(boolean require) {
        requireTouchBeforeDismiss = require;
    }

    /**
     * Title of the undo popup when several dismissals are pending, with %d for their number.
     */
    public void setUndoMultipleString(String text) {
        undoMultipleString = text;
    }

    public void setSwipeDisabled(boolean disabled) {
        swipeDisabled = disabled;
    }

    /** How long the undo popup stays up, in milliseconds. */
    public void setAutoHideDelay(int delay) {
        autoHideDelay = delay;
    }

    /**
     * Undoes the pending dismissals, the latest first, and forgets them.
     */
    public void performUndo() {
        List<Undoable> undos = new ArrayList<Undoable>(pendingUndos);
        pendingUndos.clear();
        hideUndoPopup();
        for (int i = undos.size() - 1; i >= 0; i--) {
            undos.get(i).undo();
        }
    }

    /**
     * Makes the pending dismissals final, the oldest first, and forgets them.
     */
    public void discardUndo() {
        List<Undoable> undos = new ArrayList<Undoable>(pendingUndos);
        pendingUndos.clear();
        hideUndoPopup();
        for (Undoable undoable : undos) {
            undoable.discard();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (swipeDisabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (undoPopup != null && undoPopup.isShowing() && !countingDown) {
                    startCountdown();
                }
                downX = event.getRawX();
                downY = event.getRawY();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = null;
                swiping = false;
                if (downPosition != AbsListView.INVALID_POSITION) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The list still gets the touch, for clicks and scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(deltaY)) {
                    swiping = true;
                    // The list stops scrolling or pressing the row once the swipe is taken.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    float width = Math.max(1, downView.getWidth());
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / width));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float deltaX = event.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                boolean dismiss = false;
                if (swiping) {
                    if (Math.abs(deltaX) > downView.getWidth() / 2) {
                        dismiss = true;
                    } else if (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityY) < Math.abs(velocityX)
                            && (velocityX > 0) == (deltaX > 0)) {
                        dismiss = true;
                    }
                }
                boolean wasSwiping = swiping;
                int position = downPosition;
                // The row is put back in place and onDismiss is called at once, with no slide-out
                // or collapse animation. The library instead animates the row off the list and
                // closes its gap before calling back.
                resetTouch();
                if (dismiss) {
                    dismiss(position);
                }
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                resetTouch();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void dismiss(int position) {
        Undoable undoable = callback.onDismiss(listView, position);
        if (undoable == null) {
            return;
        }
        if (mode == UndoMode.SINGLE_UNDO) {
            discardUndo();
        }
        pendingUndos.add(undoable);
        showUndoPopup();
    }

    private void showUndoPopup() {
        if (undoPopup == null) {
            float density = listView.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(listView.getContext());
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setBackgroundColor(0xEE333333);
            content.setPadding((int) (12 * density), 0, 0, 0);
            undoText = new TextView(listView.getContext());
            undoText.setTextColor(0xFFFFFFFF);
            content.addView(undoText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button undoButton = new Button(listView.getContext());
            undoButton.setText("Undo");
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performUndo();
                }
            });
            content.addView(undoButton);
            undoPopup = new PopupWindow(content, (int) (listView.getWidth() * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        undoText.setText(pendingUndos.size() > 1 && undoMultipleString != null
                ? String.format(undoMultipleString, pendingUndos.size())
                : pendingUndos.get(pendingUndos.size() - 1).getTitle());
        if (!undoPopup.isShowing()) {
            float density = listView.getResources().getDisplayMetrics().density;
            undoPopup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (15 * density));
        }
        countingDown = false;
        handler.removeCallbacks(hideUndo);
        if (!requireTouchBeforeDismiss) {
            startCountdown();
        }
    }

    private void startCountdown() {
        countingDown = true;
        if (autoHideDelay > 0) {
            handler.postDelayed(hideUndo, autoHideDelay);
        }
    }

    private void hideUndoPopup() {
        handler.removeCallbacks(hideUndo);
        countingDown = false;
        if (undoPopup != null && undoPopup.isShowing()) {
            undoPopup.dismiss();
        }
    }

    /** Puts the row back in place and forgets the touch. */
    private void resetTouch() {
        if (downView != null) {
            downView.setTranslationX(0);
            downView.setAlpha(1f);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }
}
