/*
 * Map fragment that lays a transparent, full-size overlay over the map view. The overlay tells a
 * registered listener about each finger press and release on the map, and the event still goes on
 * to the map itself. onCreateView wraps the view built by SupportMapFragment. The overlay's
 * dispatchTouchEvent calls the mListener field that setListener fills, with no null check, so
 * setListener has to run before the map can be touched.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Added as the last child, the overlay sits above the map and receives each touch first.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setListener(OnTouchListener mListener) {
        this.mListener = mListener;
    }

    public interface OnTouchListener {
        public void onTouch();
    }

    // Transparent overlay that reports touch down/up on the map to the listener.
    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only the first press and the final release call the listener; moves, cancels and
            // extra-finger events pass through with no callback.
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // An empty, non-clickable FrameLayout normally leaves the event unconsumed, so the map
            // below still gets it and can pan and zoom.
            return super.dispatchTouchEvent(ev);
        }
    }
}
