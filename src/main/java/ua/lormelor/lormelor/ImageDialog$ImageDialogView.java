/*
 * Linear layout holding an image, a title and a message, where the image is hidden whenever the
 * layout is offered less than 850 px of height.
 */
package ua.lormelor.lormelor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageDialog$ImageDialogView extends LinearLayout {

	private ImageView imageView;
	private TextView titleView;
	private TextView messageView;

	/**
	 * Uses the height spec's size, not the measured height, so a parent offering 800 px hides the
	 * image.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		if (height < 850) { // hide image if can't fit
			setImageVisible(false);
		} else {
			setImageVisible(true);
		}
	}

	public void setImage(int drawableId) {
		imageView.setImageResource(drawableId);
	}

	public void setImageVisible(boolean visible) {
		imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null message hides its view and any other text is shown; setTitle treats the title the
	 * same way.
	 */
	public void setMessage(CharSequence text) {
		if (text == null) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(text);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(CharSequence title) {
		if (title == null) {
			titleView.setVisibility(GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(VISIBLE);
		}
	}

	protected ImageDialog$ImageDialogView() {
		super(null);
	}

}
