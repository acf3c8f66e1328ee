/*
 * Keeps a scroll going while something is dragged near an edge. Choosing a direction starts a loop
 * on the handler that posts itself again every 12 ms and reports each step to the ScrollListener.
 * In POSITION mode each tick scrolls by edgeSize pixels. In COLUMN mode, left and right report
 * column steps instead. The shared scrolling flag keeps a loop alive and stops a second one from
 * starting.
 */
package app.drag;

import android.content.Context;
import android.os.Handler;

public class AutoScroller {

    public ScrollMode mode = ScrollMode.POSITION;
    public boolean scrolling;
    public int edgeSize;
    /**
     * Built with no looper argument, the handler binds to the looper of the thread that creates
     * the scroller, so every tick runs there.
     */
    public Handler handler = new Handler();
    public long lastColumnScrollTime;
    public ScrollListener listener;

    public AutoScroller(Context c, ScrollListener listener) {
        this.listener = listener;

        // Eight density-independent pixels converted to screen pixels and truncated; at density
        // 2.75 this gives 22.
        edgeSize = (int) (8.f * c.getResources().getDisplayMetrics().density);
    }


    public void scrollByDirection(Direction direction) {
        switch (direction) {
            case UP:
                startScroll(0, edgeSize);
                break;
            case DOWN:
                startScroll(0, -edgeSize);
                break;
            case LEFT:
                if (mode == ScrollMode.POSITION) {
                    startScroll(edgeSize, 0);
                }
                else if (!scrolling) {
                    scrolling = true;
                    continueColumnScroll(1);
                }
                break;
            case RIGHT:
                if (mode == ScrollMode.POSITION) {
                    startScroll(-edgeSize, 0);
                }
                else if (!scrolling) {
                    scrolling = true;
                    continueColumnScroll(-1);
                }
                break;
        }
    }

    public final void startScroll(final int dx, final int dy) {
        if (!scrolling) {
            // The flag is set before the first tick, so later calls do nothing while it stays set
            // and only one loop runs.
            scrolling = true;
            continueScroll(dx, dy);
        }
    }

    public void continueScroll(final int dx, final int dy) {
        if (scrolling) {
            listener.onScroll(dx, dy);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueScroll(dx, dy);
                }
            }, 12);
        }
    }


    public void continueColumnScroll(final int direction) {
        if (scrolling) {
            // a column step is taken at most once a second
            if (System.currentTimeMillis() - lastColumnScrollTime > 1000) {
                listener.onColumnScroll(direction);
                lastColumnScrollTime = System.currentTimeMillis();
            }
            else {
                // Between steps each tick reports 0, about 83 such reports per one-second step at
                // 12 ms a tick. lastColumnScrollTime starts at 0, so the very first tick always
                // steps.
                listener.onColumnScroll(0);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueColumnScroll(direction);
                }
            }, 12);
        }
    }



    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT,
    }

    public enum ScrollMode {
        POSITION,
        COLUMN,
    }

    public interface ScrollListener {

        public void onScroll(int dx, int dy);

        public void onColumnScroll(int direction);

    }

}
