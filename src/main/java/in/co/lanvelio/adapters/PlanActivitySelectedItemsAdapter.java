/*
 * Binds shopping items to rows whose name text is struck through once purchased, and attaches a
 * fresh swipe listener to the name view on every bind. A leftward drag slides the text left by
 * changing its margins. A fast enough left fling reports onLeftSwipe, and a confirmed single tap
 * reports onLongPress. Releasing or cancelling without a consumed gesture snaps the text back. A
 * reused row also has its margin reset to zero in getView, so a row left shifted after a fling is
 * straightened when it is bound again.
 */
package in.co.lanvelio.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.local_model.ShopItemLocalModel;

public class PlanActivitySelectedItemsAdapter extends MyArrayAdapter<ShopItemLocalModel> {
    /**
     * Set through addListner; every callback checks it for null, so gestures made before a
     * listener is set are ignored.
     */
    Listener listener;

    public void addListner(Listener listner) {
        listener = listner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MyApp.inflate(R.layout.activity_plan_your_list_items, parent, false);
        } else {
            // A recycled row may still be shifted from an earlier swipe, while a freshly inflated
            // one starts with its layout margins.
            setListItemMargin(convertView.findViewById(R.id.name), 0);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.name);
        // The new listener captures this position, so its callbacks report the index the row had
        // at this bind.
        tv.setOnTouchListener(new OnSwipeTouchListener(MyApp.getAppContext(), position, tv));

        ShopItemLocalModel item = getItem(position);

        // Both branches are needed because a reused view keeps the strike-through state of the
        // item it showed before.
        if (item.isPurchased()) {
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tv.getPaint().setStrikeThruText(false);
        }

        tv.setText(item.getDisplayString());

        return convertView;
    }

    public ShopItemLocalModel[] getAll() {
        // Copies the adapter's items into a new array; the zero-length argument lets toArray size
        // the result.
        return _getAll().toArray(new ShopItemLocalModel[0]);
    }

    private void setListItemMargin(View v, int length) {
        // The cast requires the view's parent to be a LinearLayout. Setting left to length and
        // right to -length moves the view sideways without changing its width: length -40 gives
        // margins -40 and 40, sliding it 40 pixels left.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        // Skipping an unchanged margin avoids a layout request on every bind of a row that is not
        // shifted.
        if (lp.leftMargin != length) {
            lp.setMargins(length, 0, -length, 0);
            v.setLayoutParams(lp);
        }
    }

    public interface Listener {
        public void onLeftSwipe(int position);

        public void onLongPress(int position);
    }

    public class OnSwipeTouchListener implements View.OnTouchListener {
        protected final GestureDetector gestureDetector;
        int position;
        View v;

        public OnSwipeTouchListener(Context ctx, int itemPosition, View itemView) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
            position = itemPosition;
            v = itemView;
        }

        public void resetView() {
            setListItemMargin(v, 0);
        }

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            // Snap the item back when the gesture ends without being consumed
            if (!gestureDetector.onTouchEvent(event)
                    && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                resetView();
            }
            // Returning true claims the whole touch stream, so the detector keeps receiving the
            // move and up events.
            return true;
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_THRESHOLD = 50;
            private static final int SWIPE_VELOCITY_THRESHOLD = 150;

            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event lets the detector go on to deliver scroll and fling
                // callbacks for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(position);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int m = (int) (e2.getX() - e1.getX());
                // Only leftward drags move the text: a finger 30 pixels left of its down point
                // gives m = -30, and the text shifts by that amount.
                if (m < 0 && velocityX > 3) {
                    setListItemMargin(v, m);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffX = e2.getX() - e1.getX();
                    // Example: a fling ending 60 pixels left at 200 pixels per second passes both
                    // thresholds and reports a left swipe. A 40 pixel fling, or any rightward one,
                    // returns false, the release goes unconsumed, and onTouch snaps the row back.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD && diffX < 0) {
                        if (listener != null) {
                            listener.onLeftSwipe(position);
                        }
                        return true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }
        }
    }
}
