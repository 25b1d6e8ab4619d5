package widgets.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import widgets.slidingmenu.lib.SlidingMenu;

/**
 * Operations an activity hosting a SlidingMenu exposes: setting the behind view, and opening,
 * closing or toggling the menu.
 */
public interface SlidingActivityBase {

	/**
     * Sets the behind content view.
     *
     * @param id the new behind content view
     */
    void setBehindContentView(int id);

	/**
     * Sets the behind content view.
     *
     * @param v the new behind content view
     */
    void setBehindContentView(View v);

	/**
     * Sets the behind content view.
     *
     * @param v the new behind content view
     * @param layoutParams the layout params for the new content view
     */
    void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);
	
	/**
	 * Gets the actual sliding menu.
	 *
	 * @return the slidingmenu
	 */
	SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	void showContent();
	
	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	void showMenu();
	
	/**
	 * Open the SlidingMenu and show the secondary menu view.
	 */
	void showSecondaryMenu();
	
	/**
	 * Controls whether the ActionBar slides along with the above view
	 */
	void setSlidingActionBarEnabled(boolean b);
}
