/*
 * A StateListDrawable subclass that adds no behaviour of its own.
 */
package kr.co.selreren.ui.view;

import android.graphics.drawable.StateListDrawable;

public class ViewStateListDrawable extends StateListDrawable
{

}
