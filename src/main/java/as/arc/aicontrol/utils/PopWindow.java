/*
 * Builds and shows an anchored PopupWindow that holds a list or grid of Item_PopWindow entries.
 * The constructor fixes the popup type. Each showPopupWindow overload stores its arguments in
 * fields and then calls createPopupWindow, which reads those fields to size the window, inflate
 * the list or grid layout and attach an adapter, before placing the window above or below the
 * anchor view. The fields must be set before createPopupWindow runs, because it takes its items,
 * layout mode and adapter from them rather than from parameters.
 */
package as.arc.aicontrol.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import as.arc.aicontrol.adapter.PopWindowAdapter;
import as.arc.aicontrol.adapter.ServerItemAdapter;
import as.arc.aicontrol.item.Item_PopWindow;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class PopWindow extends Activity {


	private static final String TAG = PopWindow.class.getName();
	int actionWindowType;
	PopupWindow popupWindow = null;
	Display display;
	ArrayList<Item_PopWindow> pop_items;
	/**
	 * Compared with Define.POP_GRID and Define.POP_LIST to choose the layout, the height rule and
	 * the divider allowance.
	 */
	int window_list_grid;
	int gridColumn;
	/**
	 * Fixed at construction; it decides the placement, which list view is used and the animation
	 * style.
	 */
	int popupWindowType;
	WindowManager wm;
	/**
	 * When non-null, this replaces the default list adapter; the first two overloads reset it to
	 * null so that an adapter from an earlier call is not reused.
	 */
	ServerItemAdapter adapter = null;
	Context context;

	/**
	 * context must be an Activity, because createPopupWindow casts it to Activity to read display
	 * metrics.
	 */
	public PopWindow(Context context, int popupWindowType) {

		this.context = context;
		this.popupWindowType = popupWindowType;
	}
	
	/**
	 * Uses the default sliding_bg color and centers the window horizontally, whereas the other two
	 * overloads anchor it at the left edge with x 0.
	 */
	public void showPopupWindow(View v, int window_list_grid, int gridColumn,
			boolean dismissInTime, ArrayList<Item_PopWindow> items,
			int actionWindowType) {
		adapter = null;
		int windowColor = R.color.sliding_bg;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.actionWindowType = actionWindowType;
		this.pop_items = items;
		this.window_list_grid = window_list_grid;
		this.gridColumn = gridColumn;

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		popupWindow = createPopupWindow(v, windowColor);

		// POP_UP puts the window's bottom at the anchor's top: y is the anchor's screen top minus
		// the height set in createPopupWindow, so an anchor at y 900 with a height of 302 gives y
		// 598; other types start at the anchor's bottom edge.
		if (popupWindowType == Define.POP_UP)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,location[1] - popupWindow.getHeight());
		else if (popupWindowType == Define.POP_DOWN)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,location[1] + v.getHeight());
		else if (popupWindowType == Define.POP_DOWN_RIGHT)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,UITool.getScreenWidth() - UITool.convertDpToPixel(200, context), location[1] + v.getHeight());
		else
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,location[1] + v.getHeight());

		// 是否设置1秒后自动退出
		if (dismissInTime) {
			setTimeoutDismiss(popupWindow);
		}
	}

	/**
	 * Follows the same flow, but passes a caller-supplied color resource to the adapter and uses
	 * left gravity for every popup type.
	 */
	public void showPopupWindow(View v, int window_list_grid, int gridColumn,
			boolean dismissInTime, ArrayList<Item_PopWindow> items,
			int actionWindowType, int windowColor) {
		adapter = null;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.actionWindowType = actionWindowType;
		this.pop_items = items;
		this.window_list_grid = window_list_grid;
		this.gridColumn = gridColumn;


		int[] location = new int[2];
		v.getLocationOnScreen(location);

		popupWindow = createPopupWindow(v, windowColor);

		if (popupWindowType == Define.POP_UP)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] - popupWindow.getHeight());
		else if (popupWindowType == Define.POP_DOWN)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] + v.getHeight());
		else if (popupWindowType == Define.POP_DOWN_RIGHT)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
					UITool.getScreenWidth()
							- UITool.convertDpToPixel(200, context),
					location[1] + v.getHeight());

		else
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] + v.getHeight());
		// 是否设置1秒后自动退出
		if (dismissInTime) {
			setTimeoutDismiss(popupWindow);
		}
	}

	/**
	 * The given adapter is used only by the list layout; in grid mode createPopupWindow ignores it
	 * and builds a new PopWindowAdapter.
	 */
	public void showPopupWindow(View v, int window_list_grid, int gridColumn,
			boolean dismissInTime, ArrayList<Item_PopWindow> items,
			int actionWindowType, ServerItemAdapter adapter) {
		this.adapter = adapter;
		int windowColor = R.color.sliding_bg;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.actionWindowType = actionWindowType;
		this.pop_items = items;
		this.window_list_grid = window_list_grid;
		this.gridColumn = gridColumn;

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		popupWindow = createPopupWindow(v, windowColor);
		if (popupWindowType == Define.POP_UP)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] - popupWindow.getHeight());
		else if (popupWindowType == Define.POP_DOWN)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] + v.getHeight());
		else if (popupWindowType == Define.POP_DOWN_RIGHT)
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT,
					UITool.getScreenWidth()
							- UITool.convertDpToPixel(200, context),
					location[1] + v.getHeight());
		else
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0,
					location[1] + v.getHeight());

		if (dismissInTime) {
			setTimeoutDismiss(popupWindow);
		}
	}

	public void setPopupWindow(PopupWindow popupwindow) {
		this.popupWindow = popupwindow;

	}

	@SuppressWarnings("deprecation")
	public PopupWindow getPopupWindow() {

		return this.popupWindow;
	}

	/**
	 * The height is ceil(50 * density) pixels per list item, or per started row of five in grid
	 * mode, until the running total reaches half the display height; the next item then sets it to
	 * exactly half. Example: 8 list items at density 2 on a 1280-pixel display add 100 each up to
	 * 700 at the seventh, the eighth resets the total to 640, and the allowance below makes 647.
	 */
	public PopupWindow createPopupWindow(View v, int color) {

		int wh = 0;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float density = dm.density;
		int itemHeight = (int) Math.ceil(50 * density); 

		for (int i = 0; i < pop_items.size(); i++) {
			if (window_list_grid == Define.POP_GRID) {
				if (wh < display.getHeight() / 2) {
					// The modulus is fixed at five regardless of gridColumn, so 12 items add a row
					// at indexes 0, 5 and 10, giving three rows.
					if(i % 5 == 0){
						wh = wh + itemHeight;
					}
				} else
					wh = display.getHeight() / 2;

			} else {

				if (wh < display.getHeight() / 2)
					wh = wh + itemHeight;

				else
					wh = display.getHeight() / 2;

			}
		}

		if (window_list_grid == Define.POP_LIST)
			wh = wh + pop_items.size() - 1; 

		// The window is created before the adapters because each PopWindowAdapter receives this
		// instance.
		popupWindow = new PopupWindow(context);
		if (window_list_grid == Define.POP_GRID) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.pop_gridview, null);
			GridView gridView = (GridView) ll.findViewById(R.id.gv_dialog);
			gridView.setNumColumns(gridColumn);
			gridView.setAdapter(new PopWindowAdapter(context, pop_items,
					window_list_grid, actionWindowType, popupWindow, color));

			popupWindow.setContentView(ll);
		} else {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.pop_listview, null);
			ListView lstView;
			// Only the fallback popup types use left_menu; POP_UP, POP_DOWN and POP_DOWN_RIGHT all
			// use right_menu.
			if (popupWindowType == Define.POP_UP)
				lstView = (ListView) rl.findViewById(R.id.right_menu);
			else if (popupWindowType == Define.POP_DOWN)
				lstView = (ListView) rl.findViewById(R.id.right_menu);
			else if (popupWindowType == Define.POP_DOWN_RIGHT)
				lstView = (ListView) rl.findViewById(R.id.right_menu);
			else
				lstView = (ListView) rl.findViewById(R.id.left_menu);


			// A zero (transparent) cache color hint stops the list from drawing an opaque
			// background while it scrolls.
			lstView.setCacheColorHint(0); 
			lstView.setVisibility(View.VISIBLE);
			// The default list adapter is always built for POP_LIST, whatever window_list_grid is.
			if (adapter == null)
				lstView.setAdapter(new PopWindowAdapter(context, pop_items,
						Define.POP_LIST, actionWindowType, popupWindow, color));
			else
				lstView.setAdapter(adapter);
			popupWindow.setContentView(rl);
		}

		popupWindow.setFocusable(true);
		popupWindow.setWidth(v.getWidth()); 
		popupWindow.setHeight(wh);
		popupWindow.setOutsideTouchable(true);
		// POP_DOWN_LEFT and POP_FADE affect only the animation here; any other unlisted type keeps
		// the default animation.
		if (popupWindowType == Define.POP_UP)
			popupWindow.setAnimationStyle(R.style.AnimationPopUp);
		else if (popupWindowType == Define.POP_DOWN || popupWindowType == Define.POP_DOWN_RIGHT
				|| popupWindowType == Define.POP_DOWN_LEFT)
			popupWindow.setAnimationStyle(R.style.AnimationPopDown);
		else if (popupWindowType == Define.POP_FADE)
			popupWindow.setAnimationStyle(R.style.AnimationPopFade);
		// A non-null background, together with outside touch and focus, lets a touch outside the
		// window or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.update(); 

		return popupWindow;
	}
	

	public void dismissPopWindow(PopupWindow pw) {
		pw.dismiss();
	}

	/**
	 * 消失窗口
	 * 
	 * @param popupwindow
	 */
	private void setTimeoutDismiss(final PopupWindow popupwindow) {
		// new Handler() binds to the calling thread's Looper, so this needs a thread that has one;
		// the delayed task dismisses the window passed in, even if popupWindow has since been
		// replaced by a newer one.
		Handler handler = new Handler();
		Runnable run = new Runnable() {

			@Override
			public void run() {

				dismissPopWindow(popupwindow);
			}
		};
		handler.postDelayed(run, 1000); 

	}

}
