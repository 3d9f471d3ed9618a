/*
 * Wraps an editable text field as a widget configured by tag/value properties, and routes the
 * field's editor, focus and text events to named widget actions. setPropertiesInternal consumes
 * the input tags: some take effect at once, while others are gathered in locals and settled after
 * the loop into one final input type. setText and RFTextWatcher share mfTextWatcherUserEntry, so
 * edits made by the code do not fire "text-changed". getPreferredSizeForLayoutSize turns padding
 * and layout size into device pixels through pooled CGSize objects, measures the view and turns
 * the result back. createView must run before any method that casts mView.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilio.viz.RFPropertiesImpl;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFEditText;
import com.dalrilio.viz.widgets.geom.CGSize;
import com.dalrilio.viz.widgets.geom.CGSizePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A text-entry widget whose view is an RFEditText; it adds focus, return-key and text-change
 * events to the text behaviour it inherits.
 */
public class RFTextInputWidget extends RFTextWidget {
	/**
	 * Guards against adding a second RFTextWatcher, since both addActions and the auto-grow-size
	 * tag may try to add one.
	 */
	protected boolean mfAddedTextChangedListener = false;
	/**
	 * Read by the watcher on each text change to ask for a re-layout; it is on until an
	 * auto-grow-size tag turns it off.
	 */
	protected boolean mfAutoGrowSize = true;
	/**
	 * -1 means no length limit; any other value is the LengthFilter size in characters.
	 */
	protected int mMaxLength = -1;
	/**
	 * Set by the save-value tag and only exposed through getSaveValue.
	 */
	protected boolean mfSaveValue = false;
	/**
	 * Cleared by setText while it writes the text, so the watcher can tell code edits from typing.
	 */
	protected boolean mfTextWatcherUserEntry = true;
	
	public RFTextInputWidget(Activity parent, boolean fAssignTagValues, String name)
	{
	    super(parent, name);
        mDefaultTagValues.add(new TagValue("color", "#000000ff"));
        
		mName = name;
		// When false no view is built here, so the caller must call createView before using the
		// widget.
		if (fAssignTagValues) {
			createView(parent);
		}
		
		// default left padding of 10
		layoutInfo.leftPadding = 10; 
	}
	
	// Enter / done clears focus and fires "return-key-pressed"; next fires it as well
	@Override
	public void createView(Context context)
	{
		mView = new RFEditText(this, context);
		EditText editText = (EditText) mView;
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both a hardware Enter key and the IME "done" action drop focus before the action
				// fires.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					mView.clearFocus();
					executeMatchingActions("return-key-pressed");
				}
				// "next" fires the same event but keeps focus.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					executeMatchingActions("return-key-pressed");
				}
				// Returning false marks the action as not consumed, so the platform's default
				// handling still runs.
				return false;
			}

		});
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Runs after mView exists, because addActions puts listeners on it.
		addActions();
	}
	
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> properties, RFSandbox sandbox) throws RFShortcodeException {
		// The parent handles the common tags first; only the tags it leaves are examined here.
		List<TagValue> unprocessedTagValues = super.setPropertiesInternal(properties, sandbox);

		EditText editText = (EditText) mView;
		// A starting input type; the protected, keyboard-type and auto-correct handling below may
		// replace it.
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);


		// These locals are applied only after the loop, so the final input type does not depend on
		// tag order.
		String keyboardType = "default";
		Boolean fAutoCorrect = true;
		Boolean fMultiline = false; 
		Boolean fProtected = false;
		Boolean fAutoCapitalize = false;
		
		// An iterator is used so consumed tags can be removed while looping; whatever is left goes
		// back to the caller.
		Iterator<TagValue> tagIt = unprocessedTagValues.iterator();
		while (tagIt.hasNext()) {
			boolean processed = true;
			TagValue tagValue = tagIt.next();
			
			if (tagValue.mTag.equals("save-value")) {
				mfSaveValue = Utility.getBoolean(tagValue.mValue);
			}
			else if (tagValue.mTag.equals("protected")) {
				fProtected = Utility.getBoolean(tagValue.mValue);
				
				// Applied here, then applied again after the loop, where protected takes priority
				// over keyboard-type.
				if (fProtected) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText.setTransformationMethod(new PasswordTransformationMethod());
				}
				else {
					editText.setTransformationMethod(null);
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}			
			else if (tagValue.mTag.equals("style")) {
				if (tagValue.mValue.equals("clear")) {
					editText.setBackgroundColor(Color.TRANSPARENT);					
				}
			}				
			else if (tagValue.mTag.equals("keyboard-type")) {
				// values: default, number, email, url
				keyboardType =  tagValue.mValue;
			}
			else if (tagValue.mTag.equals("max-length")) {
				// If parsing fails, the error is logged and mMaxLength keeps its earlier value,
				// which starts at -1.
				try {
				    mMaxLength = Integer.parseInt(tagValue.mValue);
				}
				catch (Exception ex) {
					Log.e("RFTextWidget", "Exception on max-length: " + ex);
				}  
				if (mMaxLength != -1) {
                    // Replaces the whole filter array, so any other filters on the field are
                    // dropped.
                    InputFilter filters[] = {new InputFilter.LengthFilter(mMaxLength)};
                    editText.setFilters(filters);
				} else {
				    // With -1, only the LengthFilter entries are removed. For example [A, Length,
				    // B] is compacted in place to [A, B, B] with keptCount 2, and the first two
				    // become [A, B].
				    InputFilter[] filters = editText.getFilters();
				    if (filters != null && filters.length != 0) {
				        int keptCount = 0;
				        int index;
				        for (index = 0; index < filters.length; index++) {
				            if (!(filters[index] instanceof InputFilter.LengthFilter)) {
				                filters[keptCount++] = filters[index];
				            }
				        }
				        
				        InputFilter[] newFilters = new InputFilter[keptCount];
				        for (index = 0; index < newFilters.length; index++) {
				            newFilters[index] = filters[index];
				        }
				        
				        editText.setFilters(newFilters);
				    }
				}
			}
			else if (tagValue.mTag.equals("placeholder-text")) {
				// The hint is ellipsized at the end when it is wider than the field.
				editText.setEllipsize(TextUtils.TruncateAt.END);
				editText.setHint(tagValue.mValue);
			}	
			else if (tagValue.mTag.equals("auto-correct")) {
				fAutoCorrect = Utility.getBoolean(tagValue.mValue);
			}	
			else if (tagValue.mTag.equals("multi-line")) {
				fMultiline = Utility.getBoolean(tagValue.mValue);
			}	
			else if (tagValue.mTag.equals("return-key-type")) {
				// values: default, go, next, done, search, send
				if (tagValue.mValue.equals("done")) {
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				} else {
					if (tagValue.mValue.equals("next")) {
						editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					} else {
						if (tagValue.mValue.equals("go")) {
							editText.setImeOptions(EditorInfo.IME_ACTION_GO);
						} else {
							if (tagValue.mValue.equals("search")) {
								editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
							} else {
								if (tagValue.mValue.equals("send")) {
									editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
								}
							}
						}				
					}				
				}				
			}
			else if (tagValue.mTag.equals("auto-grow-size")) {
				mfAutoGrowSize = Utility.getBoolean(tagValue.mValue);
				// Auto-grow wraps text onto more lines. Because setImeOptions replaces the
				// options, a return-key-type tag earlier in the loop is lost.
				if (mfAutoGrowSize) {
				    editText.setHorizontallyScrolling(false);
	                editText.setSingleLine(false);
	                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				} else {
				    editText.setHorizontallyScrolling(true);
				    editText.setSingleLine(true);
				}
	            // The watcher must be attached, or text changes could not trigger the auto-grow
	            // re-layout.
	            if (!mfAddedTextChangedListener) {
                    RFTextWatcher textChangedListener = new RFTextWatcher(this);
                    ((RFEditText) mView).addTextChangedListener(textChangedListener);
                    mfAddedTextChangedListener = true;
	            }
			}
			else if (tagValue.mTag.equals("auto-capitalize")) {
				fAutoCapitalize = Utility.getBoolean(tagValue.mValue);
			} else {
				processed = false;
			}
			
			// Consumed tags are removed, so the returned list holds only tags no level has
			// handled.
			if (processed) {
				tagIt.remove();
			}
		}
		
		// A protected field always gets the password input type, whatever the keyboard-type says.
		if (fProtected) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(new PasswordTransformationMethod());		
		} else { 
			// "number" allows decimals, so "3.5" can be typed.
			if (keyboardType.equals("number")) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else {
				if (keyboardType.equals("email")) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else {
					if (keyboardType.equals("url")) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
					} else {
						// Only the default keyboard applies auto-capitalize and auto-correct. An
						// unknown keyboard-type value matches no branch and leaves the input type
						// as it was.
						if (keyboardType.equals("default")) {
						    if (fAutoCapitalize) {
						        editText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, false));
						    } else {
						        editText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
						    }
							// With auto-correct off, suggestions are disabled and the multi-line
							// flag is kept, with sentence caps added only when auto-capitalize is
							// on.
							if (!fAutoCorrect) {
								if (fAutoCapitalize) {
								    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
								        InputType.TYPE_TEXT_FLAG_MULTI_LINE |
					                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);			                
								}
								else {
								    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					                    InputType.TYPE_TEXT_FLAG_MULTI_LINE);
								}
							} 
						}
					}
				}
			}
		}	
		// TODO:  implement fAutoCorrect for all cases, not just default
		
		if (mfAutoGrowSize && fMultiline) {
            editText.setHorizontallyScrolling(false);
            editText.setSingleLine(false);
		}  
		// settings.mHeight must parse as a float, or parseFloat throws. Taller fields (over 90)
		// anchor their text at the top left.
		if (Float.parseFloat(settings.mHeight) > 90) {
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
		}
		return unprocessedTagValues;
	}
	
	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> properties) {
	    // Allow parent to retrieve common values first
	    List<TagValue> unprocessedTagValues = super.getPropertiesInternal(properties);
	    List<TagValue> finalTagValues = new ArrayList<TagValue>();
	    
        EditText editText = (EditText) mView;
        // Retrieve unprocessed tag-values
        int iProp;
        for (iProp = 0; iProp < unprocessedTagValues.size(); iProp += 1) {
            TagValue tagValue =  unprocessedTagValues.get(iProp);
            // The placeholder-text and max-length entries are updated in place but left out of the
            // returned list; all other entries are passed on.
            if (tagValue.mTag.equals("placeholder-text")) {
                // With no hint, the entry keeps the value it already had.
                if (editText.getHint() != null) {
                    tagValue.mValue = editText.getHint().toString();
                }
            } else if (tagValue.mTag.equals("max-length")) {
                // At -1 the entry keeps the value it came in with.
                if (mMaxLength != -1) {
                    tagValue.mValue = Integer.toString(mMaxLength);
                }
            } else {
                finalTagValues.add(tagValue);
            }
        }
        return finalTagValues;
	}
	
	public void addActions() {
		// The focus listener is added only when at least one focus action exists; one listener
		// serves both events.
		if (countMatchingActions("lost-focus") > 0 || countMatchingActions("got-focus") > 0) {
	        
			mView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						executeMatchingActions("got-focus");
					} else {
						executeMatchingActions("lost-focus");
					}
				}

			});
		}
		// The watcher is added only when a "text-changed" action exists, unless auto-grow-size has
		// already added it.
		if (countMatchingActions("text-changed") > 0) {
			if (!mfAddedTextChangedListener) {
			    RFTextWatcher textChangedListener = new RFTextWatcher(this);
			    ((RFEditText) mView).addTextChangedListener(textChangedListener);
			    mfAddedTextChangedListener = true;
			}
		}
	}

	@Override
	public void setText(String text)
	{
		EditText editText = (EditText) mView;
		// The flag is cleared only while the text is written, so the watcher skips "text-changed";
		// the auto-grow refresh still runs because it checks a separate flag.
		mfTextWatcherUserEntry = false;
		editText.setText(text);
		// Moves the caret to the end of the new text; this is skipped when the text is empty.
		int position = editText.length();
		if (position != 0) {
			Editable etext = editText.getText();
			Selection.setSelection(etext, position);
		}
		mfTextWatcherUserEntry = true;
		
        if (layoutInfo.widthIsDefined() && layoutInfo.heightIsDefined()) {
        }
	}
	
	@Override
	public String getText()
	{
		EditText editText = (EditText) mView;
		return editText.getText().toString();
	}
	
	@Override
	public void getPreferredSizeForLayoutSize(CGSize layoutSize, CGSize prefSize)
	{
		RFEditText editText = (RFEditText) mView;
		CGSizePool sPool = CGSizePool.getInstance();
		
		// Padding in layout units is converted to device pixels. Each pooled CGSize is released
		// once its values have been read.
		CGSize ulPadding = sPool.allocate(layoutInfo.leftPadding, layoutInfo.topPadding);
		CGSize ulPaddingDevice = sPool.allocate();
		ulPadding.sizeToDevice(ulPaddingDevice);
		sPool.release(ulPadding);
		
		CGSize lrPadding = sPool.allocate(layoutInfo.rightPadding, layoutInfo.bottomPadding);
		CGSize lrPaddingDevice = sPool.allocate();
		lrPadding.sizeToDevice(lrPaddingDevice);
		sPool.release(lrPadding);
		
		// Padding is set before measure, so the measured size includes it.
		mView.setPadding((int) ulPaddingDevice.width, (int) ulPaddingDevice.height, (int) lrPaddingDevice.width, (int) lrPaddingDevice.height);
		sPool.release(ulPaddingDevice);
		sPool.release(lrPaddingDevice);

		CGSize requestedScreenSize = sPool.allocate();
		layoutSize.sizeToDevice(requestedScreenSize);
		Paint paint = editText.getPaint();
		float textwidth = paint.measureText(getText());
		if (textwidth > requestedScreenSize.width)
		{
			if (!layoutInfo.widthIsDefined())
			{
			} else
			{
				if (layoutInfo.heightIsDefined())
				{
				}
				
			}
		}
		
		// A width of FLT_MAX means unconstrained, so the spec is AT_MOST; any other width is
		// EXACTLY. Height is always AT_MOST, so the field may take up to the given height.
		int widthMode = (layoutSize.width == RFLayoutWidget.FLT_MAX ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
		int heightMode = View.MeasureSpec.AT_MOST;
		
		// MeasureSpec keeps the mode in the top two bits; makeMeasureSpec keeps the size out of them.
		int preferredWidthSpec = View.MeasureSpec.makeMeasureSpec((int) requestedScreenSize.width, widthMode);
		int preferredHeightSpec = View.MeasureSpec.makeMeasureSpec((int) requestedScreenSize.height, heightMode);
		sPool.release(requestedScreenSize);
		
		mView.measure(preferredWidthSpec, preferredHeightSpec);
        Log.d("RFTextWidget", "getPreferredSizeForLayoutSize id " + getId() + 
                    "(" + mView.getMeasuredWidth() + ", " + mView.getMeasuredHeight() + ")");
		// need to convert to CGSize and return in prefSize param
		CGSize deviceSize = sPool.allocate(mView.getMeasuredWidth(), mView.getMeasuredHeight());
		deviceSize.sizeFromDevice(prefSize);
		sPool.release(deviceSize);
	}
	
	@Override
	public String getFormValue() {
		return(((RFEditText) mView).getText().toString());
	}
	
	@Override 
	public boolean isFormValueValid() {
		// Only required fields are checked; then an empty string fails and any other text passes.
		if (mfIsRequired) {
			String formValue = getFormValue();
			if (formValue == null || formValue.equalsIgnoreCase(""))  {
				return(false);
			}
		}
		return(true);
	}
	
	@Override
	public void setOnTouchListener() {
	}
	
	public boolean getSaveValue() {
		return(mfSaveValue);
	}
	
	@Override
	public void retainValue() {
	    // Stores the widget's mText as a "text" tag so the value can be applied again later.
	    TagValue tagValue = new TagValue("text", mText);
	    addTagValue(tagValue);
	}
	
    @Override
    public boolean applyFunction(String functionName, RFPropertiesImpl funcArgs) throws RFActionException, RFShortcodeException, Exception  {
        // The parent gets the first try; only function names it does not handle are checked here.
        boolean isProcessed = super.applyFunction(functionName, funcArgs);
        if (!isProcessed) {
            Log.d("RFTextWidget", "applying function " + functionName + " to " + this.getId());        
            if (functionName.equals("hide-keyboard")) {
                RFEditText rfEditText = (RFEditText) mView;
                // Both keyboard functions use the system InputMethodManager with the edit view or
                // its window token.
                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rfEditText.getWindowToken(), 0);
                isProcessed = true;
            } else if (functionName.equals("show-keyboard")) {
                RFEditText rfEditText = (RFEditText) mView;
                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(rfEditText, 0);
                isProcessed = true; 
            }
        }
        return(isProcessed);
    }
    
    /**
     * Forwards text edits to widget actions and to the auto-grow re-layout.
     */
    public class RFTextWatcher implements TextWatcher {
        protected RFTextInputWidget mRFTextInputWidget;
        
        public RFTextWatcher(RFTextInputWidget rfTextInputWidget) {
            super();
            mRFTextInputWidget = rfTextInputWidget;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // As an inner class, the watcher reads these flags from the enclosing widget, which is
            // the same widget passed to its constructor.
            if (mfTextWatcherUserEntry) {
                // Each user edit starts a refresh and then runs "text-changed" actions.
                mRFTextInputWidget.getLoadView().initRefresh("Text Changed");
                mRFTextInputWidget.executeMatchingActions("text-changed");
            }
            // With auto-grow on, every change, typed or set in code, makes this widget the
            // top-level refresh target so its size can change.
            if (mfAutoGrowSize) {
                getLoadView().setTopLevelRefreshWidget(mRFTextInputWidget, mRFTextInputWidget.getTagValues());
            }
        }

        /**
         * Not a TextWatcher method. It runs "touch" then "touch-up", and logs any exception
         * instead of throwing it.
         */
        public void onClick(View v) {
            try {
                mRFTextInputWidget.getLoadView().initRefresh("Text Clicked");
                mRFTextInputWidget.executeMatchingActions("touch");        
                mRFTextInputWidget.executeMatchingActions("touch-up");
            } catch (Exception ex) {
                Utility.LogException("RFTextWidget", ex); 
            }
        }      
    }
}
