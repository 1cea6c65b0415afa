/*
 * Turns raw touch events on a view into two kinds of input. Vertical drags that start in a strip
 * at the left or right screen edge are reported step by step to a ControlCallback. Taps, double
 * taps and horizontal flings go through a GestureDetector to overridable hook methods. onTouch
 * handles edge drags itself and passes other events to the detector. Edge control works only while
 * updateBounds has found the device in landscape orientation.
 */
package app.gesture;

import android.content.Context;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import logging.Logger;
import app.network.DisplayUtils;

public class GestureController implements View.OnTouchListener
{
	private final GestureDetector gestureDetector;

	private ControlCallback       listener;

	/**
	 * Width in pixels of each edge strip; a touch left of leftBound or right of rightEdge can
	 * start edge control.
	 */
	private int                   leftBound    = 0;
	private int                   rightEdge    = 0;

	private float                 downX        = 0.0f;
	private float                 downY        = 0.0f;

	private boolean               canControl   = false;
	private boolean               controlling  = false;

	/**
	 * Number of whole steps already reported for the current drag; reset to zero on each
	 * ACTION_DOWN.
	 */
	private int                   controlStep  = 0;
	private int                   stepSize     = 10;

	public GestureController(Context ctx)
	{
		this.gestureDetector = new GestureDetector(ctx, new GestureHandler());
		this.updateBounds(ctx);
		// Replaces the default of 10: one step is this many pixels of vertical travel.
		this.stepSize = DisplayUtils.dpToPx(ctx, 16);
	}

	public interface ControlCallback
	{
		void onLeftUp();

		void onRightUp();

		void onLeftStart();

		void onLeftDown();

		void onRightDown();

		void stop();
	}

	private final class GestureHandler extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true from onDown lets the detector keep receiving the rest of the gesture,
			// so taps and flings can be recognised.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean result = false;
			try
			{
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				if (Math.abs(diffX) > Math.abs(diffY))
				{
					// A fling counts as a swipe only if it is mostly horizontal and travels more
					// than 100 px at more than 100 px per second; weaker flings are reported as a
					// single tap.
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
					{
						if (diffX > 0) GestureController.this.onSwipeRight();
						else GestureController.this.onSwipeLeft();
						result = true;
					}
					else GestureController.this.onSingleTap();
				}
				else GestureController.this.onSingleTap();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			GestureController.this.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			GestureController.this.onDoubleTapped();
			return true;
		}
	}

	/**
	 * Empty hooks, so taps, double taps and swipes do nothing unless a subclass overrides them.
	 */
	public void onSwipeRight()
	{}

	public void onSwipeLeft()
	{}

	public void onDoubleTapped()
	{}

	public void onSingleTap()
	{}

	public void setListener(ControlCallback l)
	{
		this.listener = l;
	}

	public void updateBounds(Context context)
	{
		this.leftBound = DisplayUtils.dpToPx(context, 120);
		// The right strip has the same width as the left one; e.g. a 1920 px wide screen with
		// leftBound 360 gives rightEdge 1560.
		this.rightEdge = context.getResources().getDisplayMetrics().widthPixels - this.leftBound;
		boolean canControl = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		this.canControl = canControl;
		Logger.log("canControl %s", canControl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.downX = event.getRawX();
				this.downY = event.getRawY();
				this.controlStep = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float diffX = Math.abs(event.getRawX() - this.downX);
				// Positive when the finger has moved up, since screen y grows downward.
				float diffY = this.downY - event.getRawY();
				// A mostly vertical drag starting at the left or right edge begins edge control
				if (this.canControl && !this.controlling && (this.downX < this.leftBound || this.downX > this.rightEdge)
				        && diffX < 10 && Math.abs(diffY) > 10)
				{
					// Only the left edge gets a start callback; right-edge control begins without
					// one.
					this.controlling = true;
					if (this.downX < this.leftBound && this.listener != null) this.listener.onLeftStart();
				}
				else if (this.controlling && this.downX < this.leftBound && this.listener != null)
				{
					// E.g. stepSize 16 and an upward drag of 35 px give step 2; going from step 1
					// to 2 fires one onLeftUp, and a jump over several steps also fires just one
					// callback.
					int controlPos = (int) diffY / this.stepSize;
					Logger.log("brightness diff %s, controlPos %s, mControlPos %s", diffY, controlPos, this.controlStep);
					if (controlPos > this.controlStep) this.listener.onLeftUp();
					else if (controlPos < this.controlStep) this.listener.onLeftDown();
					this.controlStep = controlPos;
				}
				else if (this.controlling && this.downX > this.rightEdge && this.listener != null)
				{
					int controlPos = (int) (diffY / this.stepSize);
					Logger.log("brightness diff %s, controlPos %s, mControlPos %s", diffY, controlPos, this.controlStep);
					if (controlPos > this.controlStep) this.listener.onRightUp();
					else if (controlPos < this.controlStep) this.listener.onRightDown();
					this.controlStep = controlPos;
				}
				// While controlling, move events are consumed here and never reach the gesture
				// detector.
				if (this.controlling) return true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ending a controlled drag calls stop() and swallows the event; otherwise the
				// detector sees it and may report a tap or fling.
				if (this.controlling)
				{
					this.controlling = false;
					if (this.listener != null) this.listener.stop();
					return true;
				}
				break;
		}
		return this.gestureDetector.onTouchEvent(event);
	}

	private static final int SWIPE_THRESHOLD          = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;
}
