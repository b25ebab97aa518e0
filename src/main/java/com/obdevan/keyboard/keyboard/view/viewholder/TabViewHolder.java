package com.obdevan.keyboard.keyboard.view.viewholder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.obdevan.keyboard.d.ResourceHelper;

/**
 * One tab button (a TextView found by its id name in parent): its label in the normal colour, the
 * selected colour with an underline when selected, a shade of pressedGradStart when pressed.
 */
public class TabViewHolder {
	private final TextView tab;
	private int normalColor = Color.GRAY;
	private int selectedColor = Color.BLACK;

	public TabViewHolder(View parent, String idName) {
		tab = (TextView) parent.findViewById(ResourceHelper.createInstance(parent.getContext()).id.get(idName));
	}

	/** pressedRate 0..1: how much of pressedGradStart the pressed tab shows. */
	public void config(float pressedRate, int pressedGradStart, int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		StateListDrawable background = new StateListDrawable();
		int pressed = (pressedGradStart & 0x00ffffff) | ((int) (pressedRate * 255) << 24);
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		tab.setBackgroundDrawable(background);
		setSelected(tab.isSelected());
	}

	public void setLabel(int stringResId) {
		tab.setText(stringResId);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		tab.setOnClickListener(listener);
	}

	public void setSelected(boolean selected) {
		tab.setSelected(selected);
		tab.setTextColor(selected ? selectedColor : (normalColor & 0x00ffffff) | 0x80000000);
		tab.setPaintFlags(selected ? tab.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG
				: tab.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
	}
}
