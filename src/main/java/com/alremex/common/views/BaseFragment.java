package com.alremex.common.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Class which provides common functionality to fragments
 *
 */
public class BaseFragment extends Fragment {

    /**
     * By default edit fields are colored by branding. Override to return false to skip tinting them
     * This is called from onViewCreated when branding is applied to the root view
     */
    protected boolean tintEditText() {
    	return true;
	}

    /**
     * Tints assigned drawables neighboring a TextView.
     *
     * @param textViewId the id of the TextView for which to set the drawable color
     * @param colorId the color value
     * @param view the View containing the TextView.  May be null, in which case this method no-ops
     */
    static void tintTextDrawable(int textViewId, int colorId, View view) {

        if (view == null) {
            return;
        }

        TextView tv = view.findViewById(textViewId);

        if (tv == null) {
            return;
        }

        int color = Resource.getColor(view.getContext(), colorId);

        for (Drawable drawable : tv.getCompoundDrawables()) {

            if (drawable != null) {

                drawable.setColorFilter(new PorterDuffColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Tints a view
     *
     * @param imageView the image view
     * @param colorId the color to use
     */
    void tintImage(ImageView imageView, int colorId) {
    	int color = Resource.getColor(imageView.getContext(), colorId);
    	// A single empty state set matches every state, so the tint applies whatever the view's
    	// state.
    	imageView.setImageTintList(new ColorStateList(new int[][]{ new int[]{} }, new int[]{ color }));
	}

    /**
     *
     * Set an error on a spinner (formats this way because the selected view is a TextView)
     *
     * @param spinner to set error
     * @param resId message string ID, or <= 0 for the default message
     */
    private static void showSpinnerError(Spinner spinner, int resId) {

    	// resId of zero or less means the default required-selection message.
    	if (resId <= 0) {

    		//	Default message
			resId = R.string.error_required_selection;
		}

		//	Mark selected item red
		TextView selectedItem = (TextView) spinner.getSelectedView();
		// The selected view must be a TextView; an empty error shows only the error icon. This
		// replaces the item's text with the message.
		selectedItem.setError("");
		selectedItem.setTextColor(Color.RED);
		selectedItem.setText(resId);
    }

    /*------------------------------------
     *
     * Instance
     */

    View rootView; 

    RemoteLogger logger;

    /**
     * At most one watcher per field. fillForm also uses this map to detach a field's watcher while
     * setting its text.
     */
    private final Map<View, TextWatcher> watchers = new HashMap<>();
    /**
     * Callbacks waiting for an attached MainActivity; activityReady runs them and empties the
     * list.
     */
    private final List<GenericCallback<MainActivity>> activityCallbacks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger = RemoteLogger.Instance.getLogger(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	// Subclasses must assign rootView before this runs; otherwise branding is skipped.
    	if (rootView != null) {
            Resource.setBranding(rootView, getActivity(), tintEditText());
		}
	}

	/*
	 * Click Listener support
	 */

    @Override
    public void onStart() {
        super.onStart();

		//	Register with the activity while started
		if (this instanceof View.OnClickListener) {
			// Registration here and removal in onStop pair up, so the activity only calls back
			// while the fragment is started.
			getMainActivity(mainActivity -> mainActivity.registerClickListener((View.OnClickListener) this));
		}
	}

    @Override
    public void onStop() {

		if (this instanceof View.OnClickListener) {
			getMainActivity(mainActivity -> mainActivity.unregisterClickListener((View.OnClickListener) this));
		}
		super.onStop();
	}

	/*
	 * Set up
	 */

	/**
	 * Turns off long press on all edit fields under the root view
	 */
	void turnOffEditLongPress() {
		turnOffEditLongPress(rootView);
	}

	private void turnOffEditLongPress(View v) {

		if (v instanceof ViewGroup) {

			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();

			for (int xx = 0; xx < count; xx++) {

				turnOffEditLongPress(parent.getChildAt(xx));
			}
		}
		else if (v instanceof EditText) {

			((EditText) v).setLongClickable(false);
		}
	}

    /**
     * Wrap call
     *
     * @param exemptions list of fields to omit (either where you want to manually add a watcher, or you don't want a formatter at all)
     */
	void setCurrencyFields(int... exemptions) {

		Set<Integer> exemptionSet = new HashSet<>();

		if (exemptions != null) {

            for (int exempt : exemptions) {

				exemptionSet.add(exempt);
			}
		}

		// rootView must be a ViewGroup here.
		setCurrencyFields((ViewGroup) rootView, exemptionSet);
	}

	/**
	 * Prevents the need to manually set currency fields beyond having the proper input type
	 */
	@SuppressWarnings("ConstantConditions")
	private void setCurrencyFields(ViewGroup viewGroup, Set<Integer> exemptions) {

		for (int xx = 0; xx < viewGroup.getChildCount(); xx++) {

			View child = viewGroup.getChildAt(xx);

			if (child instanceof EditText) {

				EditText field = (EditText) child;

				// Exempt fields get no watcher, and their focus listener is cleared.
				if (exemptions.contains(child.getId())) {

					field.setOnFocusChangeListener(null);
				}
				else if ((field.getInputType() == (InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER)
                    || field.getInputType() == InputType.TYPE_CLASS_NUMBER) && !watchers.containsKey(field)) {

				    MoneyTextWatcher watcher = new MoneyTextWatcher(field);

				    watchers.put(field, watcher);

					field.addTextChangedListener(watcher);
				}
			}
			else if (child instanceof ViewGroup) {

				setCurrencyFields((ViewGroup) child, exemptions);
			}
		}
	}


	void setPercentAmountField(int resId) {

		// Fields already in the watcher map are skipped here and in setCurrencyFields, so
		// whichever of the two registers a field first decides its formatter.
		EditText field = rootView.findViewById(resId);

		if (watchers.containsKey(field)) {

			//	Don't add a watcher on top of another watcher
			return;
		}

		AmountPercentTextWatcher watcher = new AmountPercentTextWatcher(field);

		watchers.put(field, watcher);

		field.addTextChangedListener(watcher);
	}

	/*
	 * Widget methods
	 */

	/**
	 * Common method to get user input for decimal field
	 * @param viewId field to pull
	 * @param fieldNameId string resource naming the field, shown if it is empty
	 * @param required True if field is required, false if null is acceptable
	 * @return User selected value as a BigDecimal
	 */
	BigDecimal getFieldValue(int viewId, int fieldNameId, boolean required, BigDecimal defaultValue) {

		// Returns null both for a missing required value, after flagging the field, and for a
		// blank optional field with a null default.
		BigDecimal value = getDecimalFromEdit(viewId, null);

		if (value == null) {

			if (required) {

				EditText editText = getActivity().findViewById(viewId);
				String valueName = getString(fieldNameId);
				editText.setError(valueName + " is required");
				return null;
			}

			return defaultValue;
		}

		return value;
	}
	
	/**
	 * Get a decimal value from a form field
	 * 
	 * @param fieldId id of field
	 * @param defaultValue assigned if field is blank
	 * @return BigDecimal value
	 */
	BigDecimal getDecimalFromEdit(int fieldId, String defaultValue) {

		EditText editText = getActivity().findViewById(fieldId);
		Editable editable = editText.getText();

		// An empty field yields defaultValue, which must be parseable by BigDecimal, or null.
		if (editable.length() == 0) {

			return defaultValue == null ? null : new BigDecimal(defaultValue);
		}

		String alpha = StringUtilities.cleanCurrencyString(editable.toString());

		// Text that cleans down to nothing yields zero rather than the default.
		if (alpha.length() == 0) {
			return BigDecimal.ZERO;
		}

		return new BigDecimal(alpha);
	}

    int getIntFromSpinner(int spinnerId, String suffix, int defaultValue) {

        Spinner spinner = getActivity().findViewById(spinnerId);
        // The selected item must be a String. The suffix is removed with its leading space, so "30
        // years" with suffix "years" gives 30.
        String alpha = (String) spinner.getSelectedItem();

        if (suffix != null) {
            alpha = alpha.replace(" " + suffix, "");
        }

        if (alpha.length() == 0) {
            return defaultValue;
        }

        return Integer.parseInt(alpha);
    }

	/**
	 * Semantic method
	 */
	@Deprecated
	@SuppressWarnings("unused")
	public void hideProgress() {

		toggleProgress(false);
	}
	
	/**
	 * Semantic method
	 */
	@Deprecated
	@SuppressWarnings("unused")
	public void showProgress() {

		toggleProgress(true);
	}

	private void toggleProgress(boolean on) {

		// The host must be a MainActivity, or this cast throws.
		MainActivity activity = (MainActivity) getActivity();

		if (activity == null) {
			return;
		}

		if (on) {
			activity.showProgress();
		}
		else {
			activity.hideProgress();
		}
	}

    private void reportInputErrors() {

		Toast.makeText(getActivity(), R.string.error_form, Toast.LENGTH_SHORT).show();
    }

	void setUpSpinner(Spinner spinner, List<String> values) {
		setUpSpinner(spinner, values.toArray(new String[] {}));
	}

	void setUpSpinner(Spinner spinner, String[] options) {

		setUpSpinner(spinner, options,
				android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item
		);
	}

	/**
	 * Set up a spinner from a string array resource
	 *
	 * @param spinner to set up
	 * @param itemsId for items to set
	 */
	void setUpSpinner(Spinner spinner, int itemsId) {

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				itemsId, R.layout.white_spinner_small);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void setUpSpinner(Spinner spinner, String[] options, int listLayout, int dropDownLayout) {
		setUpSpinner(spinner, options, listLayout, dropDownLayout, getActivity());
	}

	static void setUpSpinner(Spinner spinner, String[] options, int listLayout, int dropDownLayout, Context ctx) {

		ArrayAdapter adapter = new ArrayAdapter<>(ctx, listLayout, options);
		adapter.setDropDownViewResource(dropDownLayout);
		spinner.setAdapter(adapter);
	}

	/**
	 * Set up a spinner based on theme
	 *
	 * @param darkSpinnerId ID of spinner when theme is dark
	 * @param lightSpinnerId ID of spinner when theme is light
	 * @param itemsId items to populate spinner
	 * @return the spinner that was made visible
	 */
	Spinner setUpSpinner(int darkSpinnerId, int lightSpinnerId, int itemsId, Context ctx) {

		// Only the spinner matching the theme is set up and made visible; the other is left as is.
		final boolean dark = Resource.getBoolean(ctx, R.bool.theme_dark);
		Spinner spinner;

		if (dark) {
			spinner = rootView.findViewById(darkSpinnerId);
		}
		else {
			spinner = rootView.findViewById(lightSpinnerId);
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx,
				itemsId, dark ? R.layout.spinner_dark : R.layout.spinner_light);

		spinner.setVisibility(View.VISIBLE);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/*
	 * Validation
	 */


	boolean validateFields(View view, int... ids) {

		boolean result = true;

	    // Every field is checked, with no early exit, so all errors show at once, followed by a
	    // single toast. Fields that are GONE are skipped, and so are spinners hidden through an
	    // ancestor.
	    for (int xx = 0; xx < ids.length; xx++) {

	        View field = view.findViewById(ids[xx]);

	        if (field == null) {

	            // xx is the position in ids, so the message points at the bad argument.
	            throw new NullPointerException("allFieldsValid control number "
                        + xx + " is not found in this layout");
            }

            if (field.getVisibility() == View.GONE) {
	        	continue;
			}

            if (field instanceof Spinner) {

            	Spinner spinner = (Spinner) field;

            	if (!isVisible(spinner)) {
					continue;
				}

                // Position 0 counts as no selection.
                if (spinner.getSelectedItemPosition() == 0) {

                    showSpinnerError(spinner, -1);
                    result = false;
                }
            }
            else if (field instanceof FormEditText) {

            	if (!((FormEditText) field).testValidity()) {
            		result = false;
				}
			}
            else {

                throw new IllegalArgumentException("allFieldsValid control number "
                                + xx + " is an unsupported type: " + field.getClass().getName());
	        }
	    }

	    if (!result) {
	        reportInputErrors();
	    }

	    return result;
	}

	/**
	 * Checks the view and every View ancestor. A parent that is not a View ends the walk as
	 * visible.
	 */
	private boolean isVisible(View view) {

		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}

		ViewParent parent = view.getParent();

		if (parent instanceof View) {
			return isVisible((View) parent);
		}
		else {
			return true;
		}
	}

	BigDecimal convertPercent(BigDecimal value) {

		if (value == null) {
			return null;
		}

		// Keeps six decimal places; 5.25 becomes 0.052500.
		return value.divide(RepConstants.ONE_HUNDRED, 6, RepConstants.ROUNDING_MODE_INTERNAL);
	}

	/**
	 * Fill form fields from their tags on long press of the header
	 */
	void setOnLongClick() {

		View view = rootView.findViewById(R.id.header_text);

		if (view != null) {
			view.setOnLongClickListener(v -> {

				fillForm();
				return true;
			});
		}
	}

	/**
	 * Fill form fields from their tags
	 */
	private void fillForm() {

		fillForm((ViewGroup) rootView);
	}

	/**
	 * Sets each tagged edit field under the group to its tag value
	 */
	private void fillForm(ViewGroup viewGroup) {

		for (int xx = 0; xx < viewGroup.getChildCount(); xx++) {

			View child = viewGroup.getChildAt(xx);

			if (child instanceof ViewGroup) {

				fillForm((ViewGroup) child);
			}
			else if (child instanceof EditText) {

				if (child.getTag() == null) {
					continue;
				}

				//	Remove text change listener (if set), set field value, then re-add
				EditText field = (EditText) child;
				// The watcher is detached so the tag value is set as-is, without being
				// reformatted, then reattached.
				TextWatcher watcher = watchers.get(field);

				if (watcher != null) {
					field.removeTextChangedListener(watcher);
				}

				field.setText(child.getTag().toString());

				if (watcher != null) {
					field.addTextChangedListener(watcher);
				}
			}
		}
	}

	/**
	 * When no activity is attached the callback is queued. It runs on the next onAttach, in the
	 * order it was queued.
	 */
	void getMainActivity(GenericCallback<MainActivity> callback) {

		MainActivity activity = (MainActivity) getActivity();

		if (activity != null) {

			callback.done(activity);
		}
		else {

			activityCallbacks.add(callback);
		}
	}

	void replaceFragment(Fragment fragment, Bundle args) {

		getMainActivity(mainActivity -> mainActivity.replaceFragment(fragment, args));
	}

	private void activityReady(MainActivity activity) {

		// Each callback runs once and is removed. A callback that calls getMainActivity again runs
		// at once, because the activity is attached by then.
		Iterator<GenericCallback<MainActivity>> iter = activityCallbacks.iterator();

		while (iter.hasNext()) {

			iter.next().done(activity);
			iter.remove();
		}
	}

	/**
	 * Execute all pending activity callbacks
	 */
    @Override
	public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) getActivity();

        if (context == null) {
			logger.severe("Activity is null in onAttach");
		}
        else {
        	activityReady(activity);
		}
    }

    /**
     *
     * Sets a value for a TextView
     *
     * @param viewId TextView to set
     * @param value to set
     */
	void setValue(int viewId, String value) {
		((TextView)rootView.findViewById(viewId)).setText(value);
	}

    /**
     *
     * Set up click listener which manages visibility of the provided sets of views
     */
	@SafeVarargs final void setUpViewToggle(View.OnClickListener listener, Pair<Integer, Integer>... resources) {

	    for (Pair<Integer, Integer> set : resources) {

	        setUpViewToggle(set.first, set.second, listener);
        }

    }

    /**
     *
     * Set up click listener which manages visibility of the provided view widgets
     *
     * @param headerViewId the view whose click toggles the other view
     * @param viewId the view which is shown or hidden with animation
     */
	void setUpViewToggle(int headerViewId, int viewId, View.OnClickListener listener) {

		setUpViewToggle(rootView.findViewById(headerViewId), rootView.findViewById(viewId), listener);
	}

	void setUpViewToggle(View headerView, View view, View.OnClickListener listener) {

		headerView.setOnClickListener(view1 -> {

			toggleView(headerView, view);

			if (listener != null) {

				// The listener receives the toggled view, not the header.
				listener.onClick(view);
			}
		});
	}

	/**
	*	Toggle a view
   	*
   	* @param originView the View which triggered the arrow visibility alteration
   	* 		  			may be null
	* @param targetView the View whose visibility is changed using animation
	*/
	void toggleView(View originView, View targetView) {

		 // isShown is false when an ancestor is hidden, so a view under a hidden parent is treated
		 // as collapsed and shown.
		 boolean show = !targetView.isShown();

		 FragmentActivity ctx = getActivity();

		 if (show) {

			 targetView.setVisibility(View.VISIBLE);

		 	animate(ctx, targetView, R.anim.slide_down);
		 }
		 else {

		 	animate(ctx, targetView, R.anim.slide_up);
			targetView.setVisibility(View.GONE);
		}

		// The up arrow means expanded.
		if (originView instanceof TextView) {

			//	Update arrow direction
			setExpandArrow((TextView) originView, show);
		}
	}

	/**
	 * Conditionally display up/down arrow to assigned view, all other Drawables are nullified
	 *
	 * @param rv TextView to update
	 * @param up determines type of arrow to set
	 */
	private void setExpandArrow(TextView rv, boolean up) {

		if (up) {

			// Clears the other compound drawables and leaves only the end arrow.
			rv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.collapse_black, 0);
		}
		else {

			rv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand_black, 0);
		}
	}

	/**
	 * Generic activity-agnostic animation method
	 * @param ctx to locate animation resource
	 * @param view to be animated
	 * @param animResId to locate animation resource
	 */
	void animate(Context ctx, View view, int animResId) {
		Animation animation = AnimationUtils.loadAnimation(ctx, animResId);

		if(animation != null) {
			animation.reset();

			if(view != null) {
				view.clearAnimation();
				view.startAnimation(animation);
			}
		}
	}

	/**
	 *
	 * Shows a tip near the provided view using ViewTooltip
	 *
	 * @param view the view the tooltip points to
	 * @param textId the text to show
	 * @return the view for further modification
	 */
	ViewTooltip.TooltipView showTooltip(View view, int textId) {

		return showTooltip(view, textId, null);
	}

	/**
	 *
	 * Shows a tip near the provided view using ViewTooltip
	 *
	 * @param view the view the tooltip points to
	 * @param textId the text to show
	 * @param position defaults to top if null
	 * @return the view for further modification
	 */
	ViewTooltip.TooltipView showTooltip(View view, int textId, ViewTooltip.Position position) {

		ViewTooltip tooltip = ViewTooltip
				.on(getActivity(), view)
				.text(textId)
				.clickToHide(true)
				.autoHide(false, 0L);

		if (position == null) {
			tooltip.position(ViewTooltip.Position.TOP);
		}
		else {
			tooltip.position(position);
		}

		return tooltip.show();
	}

    public static class PercentTextWatcher extends AbstractTextWatcher {

		PercentTextWatcher(EditText field) {
			super(field);
		}

		@Override
		protected void format(Editable numberString, EditText editText) {

			// Appends the suffix only once.
			if (!numberString.toString().endsWith("%")) {

				numberString.append("%");

				//	Move cursor before the suffix
				editText.setSelection(numberString.length() - 1);
			}
		}
	}

	public static class MoneyTextWatcher extends AbstractTextWatcher {

		MoneyTextWatcher(EditText field) {
			super(field);
		}

		@Override
		protected void format(Editable numberString, EditText editText) {

			int digitsProcessed = 0;

			// Same comma rule as the amount formatting above: "12345" becomes "$12,345".
			int point = numberString.toString().indexOf('.');
			for (int xx = (point < 0 ? numberString.length() : point) - 1; xx >= 0; xx--) {

				char chr = numberString.charAt(xx);
				boolean comma = chr == ',';

				if (Character.isDigit(chr)) {

					if (digitsProcessed > 0 && (digitsProcessed % 3) == 0 && numberString.charAt(xx + 1) != ',') {
						numberString.insert(xx + 1, ",");
					}
					digitsProcessed++;
				}
				else if (comma && (digitsProcessed == 0 || (digitsProcessed % 3) != 0
						|| xx == 0 || !Character.isDigit(numberString.charAt(xx - 1)))) {
					numberString.delete(xx, xx + 1);
				}
			}

			numberString.insert(0, "$");
		}
	}

}
