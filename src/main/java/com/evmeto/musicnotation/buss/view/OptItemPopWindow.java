/*
 * Builds a popup that edits one Note in place. The constructor inflates the layout and wires every
 * control. The five-argument show then binds the note, the listener and tupletType before
 * displaying. Five text labels act as tabs, each showing one radio group and hiding the other
 * four. refresh copies the note's accent, typeIndex, tupletNum and cz into the controls. User
 * choices write into the shared note field and report it through OnParamSelectListener.onSelect,
 * so the caller reads the changes from the note it passed in. The handlers use note and
 * selectListener, so that show must run before any tap.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.tincent.android.utils.AndroidUtil;

public class OptItemPopWindow extends PopupWindow {

	private OnParamSelectListener selectListener;
	private CheckBox cbZhong;
	private Note note;// 待选中的音符
	/**
	 * Chooses which tuplet buttons refresh shows: -1 hides the cbLy tab, 0 and 2 show rbtnLy1
	 * through rbtnLy8 (2 also hides rbtnLy0), and any other value leaves only rbtnLy0 among them.
	 */
	private int tupletType = 0;
	/**
	 * Used to convert the dip offsets passed to showAsDropDown into pixels.
	 */
	public Activity activity;
	private RadioGroup rgType;
	private RadioButton rbtnYf0;
	private RadioButton rbtnYf1;
	private RadioButton rbtnYf2;
	private RadioGroup rgJq;
	private RadioButton rbtnJq0;
	private RadioButton rbtnJq1;
	private RadioGroup rgJr;
	private RadioButton rbtnJr0;
	private RadioButton rbtnJr1;
	private RadioGroup rgLy;
	private RadioButton rbtnLy0;
	private RadioButton rbtnLy1;
	private RadioButton rbtnLy3;
	private RadioButton rbtnLy4;
	private RadioButton rbtnLy5;
	private RadioButton rbtnLy7;
	private RadioButton rbtnLy8;
	private TextView tvClearLy;
	private RadioGroup rgCz;
	private RadioButton rbtnCz0;
	private RadioButton rbtnCz1;
	private RadioButton rbtnCz2;

	private TextView cbYf;
	private TextView cbJq;
	private TextView cbJr;
	private TextView cbLy;
	private TextView cbCz;

	public OptItemPopWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_opt, null);

		rgType = (RadioGroup) popupView.findViewById(R.id.rgType);
		rbtnYf0 = (RadioButton) popupView.findViewById(R.id.rbtnYf0);
		rbtnYf1 = (RadioButton) popupView.findViewById(R.id.rbtnYf1);
		rbtnYf2 = (RadioButton) popupView.findViewById(R.id.rbtnYf2);

		rgJq = (RadioGroup) popupView.findViewById(R.id.rgJq);
		rbtnJq0 = (RadioButton) popupView.findViewById(R.id.rbtnJq0);
		rbtnJq1 = (RadioButton) popupView.findViewById(R.id.rbtnJq1);

		rgJr = (RadioGroup) popupView.findViewById(R.id.rgJr);
		rbtnJr0 = (RadioButton) popupView.findViewById(R.id.rbtnJr0);
		rbtnJr1 = (RadioButton) popupView.findViewById(R.id.rbtnJr1);

		rgLy = (RadioGroup) popupView.findViewById(R.id.rgLy);
		rbtnLy0 = (RadioButton) popupView.findViewById(R.id.rbtnLy0);
		rbtnLy1 = (RadioButton) popupView.findViewById(R.id.rbtnLy1);
		rbtnLy3 = (RadioButton) popupView.findViewById(R.id.rbtnLy3);
		rbtnLy4 = (RadioButton) popupView.findViewById(R.id.rbtnLy4);
		rbtnLy5 = (RadioButton) popupView.findViewById(R.id.rbtnLy5);
		rbtnLy7 = (RadioButton) popupView.findViewById(R.id.rbtnLy7);
		rbtnLy8 = (RadioButton) popupView.findViewById(R.id.rbtnLy8);
		tvClearLy = (TextView) popupView.findViewById(R.id.tvClearLy);

		rgCz = (RadioGroup) popupView.findViewById(R.id.rgCz);
		rbtnCz0 = (RadioButton) popupView.findViewById(R.id.rbtnCz0);
		rbtnCz1 = (RadioButton) popupView.findViewById(R.id.rbtnCz1);
		rbtnCz2 = (RadioButton) popupView.findViewById(R.id.rbtnCz2);

		cbYf = (TextView) popupView.findViewById(R.id.cbYf);
		cbJq = (TextView) popupView.findViewById(R.id.cbJq);
		cbJr = (TextView) popupView.findViewById(R.id.cbJr);
		cbLy = (TextView) popupView.findViewById(R.id.cbLy);
		cbCz = (TextView) popupView.findViewById(R.id.cbCz);
		cbZhong = (CheckBox) popupView.findViewById(R.id.cbZhong);

		// The tvDel label reports the note without changing any of its fields.
		popupView.findViewById(R.id.tvDel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectListener.onSelect(note, false, note.tupletNum);
					}
				});

		cbZhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking sets the accent and unchecking clears it; the listener is called either
				// way.
				if (cbZhong.isChecked()) {
					note.accent = true;
					selectListener.onSelect(note, false, note.tupletNum);
				} else {
					note.accent = false;
					selectListener.onSelect(note, false, note.tupletNum);
				}
			}
		});

		// Each tab label marks itself selected and makes its own group the only visible one.
		// Unlike the other four, cbYf does not call refresh first.
		cbYf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbYf.setSelected(true);
				rgType.setVisibility(View.VISIBLE);
				rgJq.setVisibility(View.GONE);
				rgJr.setVisibility(View.GONE);
				rgCz.setVisibility(View.GONE);
				rgLy.setVisibility(View.GONE);
			}
		});

		cbJq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refresh runs first so the group about to appear reflects the note's current
				// values; its programmatic checks are kept from calling onSelect by the isPressed
				// guards below.
				refresh();
				cbJq.setSelected(true);
				rgType.setVisibility(View.GONE);
				rgJq.setVisibility(View.VISIBLE);
				rgJr.setVisibility(View.GONE);
				rgCz.setVisibility(View.GONE);
				rgLy.setVisibility(View.GONE);
			}
		});

		cbJr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
				cbJr.setSelected(true);
				rgType.setVisibility(View.GONE);
				rgJq.setVisibility(View.GONE);
				rgJr.setVisibility(View.VISIBLE);
				rgCz.setVisibility(View.GONE);
				rgLy.setVisibility(View.GONE);
			}
		});

		cbLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
				cbLy.setSelected(true);
				rgType.setVisibility(View.GONE);
				rgJq.setVisibility(View.GONE);
				rgJr.setVisibility(View.GONE);
				rgLy.setVisibility(View.VISIBLE);
				rgCz.setVisibility(View.GONE);
			}
		});

		cbCz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
				cbCz.setSelected(true);
				rgType.setVisibility(View.GONE);
				rgJq.setVisibility(View.GONE);
				rgJr.setVisibility(View.GONE);
				rgLy.setVisibility(View.GONE);
				rgCz.setVisibility(View.VISIBLE);
			}
		});

		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup also reports checks made by setChecked and clearCheck in refresh and
				// show. Requiring the checked button to be pressed limits this to user taps.
				// clearCheck reports id -1, which finds no child, so the null test skips it.
				if (group.findViewById(checkedId) != null
						&& group.findViewById(checkedId).isPressed()) {
					// The three buttons map to typeIndex 0, 1 and 2. An unmatched id leaves
					// typeIndex as it was but still reports.
					if (checkedId == R.id.rbtnYf0) {
						note.typeIndex = 0;
					} else if (checkedId == R.id.rbtnYf1) {
						note.typeIndex = 1;
					} else if (checkedId == R.id.rbtnYf2) {
						note.typeIndex = 2;
					}
					selectListener.onSelect(note, false, note.tupletNum);
				}
			}
		});

		rgJq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// No note field is changed for rgJq or rgJr; the listener only learns that a user
				// choice was made.
				if (group.findViewById(checkedId) != null
						&& group.findViewById(checkedId).isPressed()) {
					selectListener.onSelect(note, false, note.tupletNum);
				}
			}
		});

		rgJr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.findViewById(checkedId) != null
						&& group.findViewById(checkedId).isPressed()) {
					selectListener.onSelect(note, false, note.tupletNum);
				}
			}
		});

		rgLy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.findViewById(checkedId) != null
						&& group.findViewById(checkedId).isPressed()) {
					// Buttons map to counts: rbtnLy0 gives 2, rbtnLy1 3, rbtnLy3 5, rbtnLy4 6,
					// rbtnLy5 7, rbtnLy7 9, rbtnLy8 10. The count is stored before the call, so
					// oldTuplet equals the new value; tapping rbtnLy4 sends (note, true, 6).
					if (checkedId == R.id.rbtnLy0) {
						note.tupletNum = 2;
					} else if (checkedId == R.id.rbtnLy1) {
						note.tupletNum = 3;
					} else if (checkedId == R.id.rbtnLy3) {
						note.tupletNum = 5;
					} else if (checkedId == R.id.rbtnLy4) {
						note.tupletNum = 6;
					} else if (checkedId == R.id.rbtnLy5) {
						note.tupletNum = 7;
					} else if (checkedId == R.id.rbtnLy7) {
						note.tupletNum = 9;
					} else if (checkedId == R.id.rbtnLy8) {
						note.tupletNum = 10;
					}
					selectListener.onSelect(note, true, note.tupletNum);
				}
			}
		});

		tvClearLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old count is saved before tupletNum becomes -1 so the listener still learns
				// it. With tupletNum 3 the call is (note now holding -1, true, 3). The next
				// refresh then sees -1 and re-enables the tuplet buttons.
				int oldTuplet = note.tupletNum;
				note.tupletNum = -1;
				selectListener.onSelect(note, true, oldTuplet);
			}
		});

		rgCz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.findViewById(checkedId) != null
						&& group.findViewById(checkedId).isPressed()) {
					// cz follows the same pattern as typeIndex: 0, 1 or 2, with an unmatched id
					// leaving it unchanged.
					if (checkedId == R.id.rbtnCz0) {
						note.cz = 0;
					} else if (checkedId == R.id.rbtnCz1) {
						note.cz = 1;
					} else if (checkedId == R.id.rbtnCz2) {
						note.cz = 2;
					}
					selectListener.onSelect(note, false, note.tupletNum);
				}
			}
		});

		this.setContentView(popupView);
		this.setOutsideTouchable(true);
		// update does nothing until the popup is showing, so here it changes nothing visible.
		this.update();

		// A fully transparent background leaves the layout's own drawing. On older platform
		// releases, a non-null background is also what lets outside touches dismiss the window.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Shows at the same offsets as the five-argument show but binds nothing and skips refresh. It
	 * relies on an earlier full show having set note and selectListener.
	 */
	public void show(View parent) {
		showAsDropDown(parent, AndroidUtil.dip2px(activity, -44f),
				AndroidUtil.dip2px(activity, -187f));
	}

	public void show(View parent, int notetype, int tupletType, Note note,
			OnParamSelectListener listener) {
		this.selectListener = listener;
		this.note = note;
		this.tupletType = tupletType;
		// rbtnLy0 is hidden here and made visible only for notetype 1, 6 and 8. refresh runs after
		// the switch, and for tupletType 2 it hides the button again.
		rbtnLy0.setVisibility(View.GONE);
		// 5 and 12 give "8分", "16分", "32分"; 6 and 7 give "32分", "64分", "128分"; 0 to 4 and 8 to 11
		// give "16分", "32分", "64分". A value outside 0 to 12 keeps the previous show's labels.
		switch (notetype) {
		case 0:
		case 2:
		case 3:
		case 4:
			rbtnYf0.setText("16分");
			rbtnYf1.setText("32分");
			rbtnYf2.setText("64分");
			break;
		case 1:
			rbtnLy0.setVisibility(View.VISIBLE);
			rbtnYf0.setText("16分");
			rbtnYf1.setText("32分");
			rbtnYf2.setText("64分");
			break;
		case 5:
			rbtnYf0.setText("8分");
			rbtnYf1.setText("16分");
			rbtnYf2.setText("32分");
			break;
		case 6:
			rbtnLy0.setVisibility(View.VISIBLE);
			rbtnYf0.setText("32分");
			rbtnYf1.setText("64分");
			rbtnYf2.setText("128分");
			break;
		case 7:
			rbtnYf0.setText("32分");
			rbtnYf1.setText("64分");
			rbtnYf2.setText("128分");
			break;
		case 8:
			rbtnLy0.setVisibility(View.VISIBLE);
			rbtnYf0.setText("16分");
			rbtnYf1.setText("32分");
			rbtnYf2.setText("64分");
			break;
		case 9:
		case 10:
		case 11:
			rbtnYf0.setText("16分");
			rbtnYf1.setText("32分");
			rbtnYf2.setText("64分");
			break;
		case 12:
			rbtnYf0.setText("8分");
			rbtnYf1.setText("16分");
			rbtnYf2.setText("32分");
			break;
		}
		cbYf.setSelected(true);
		rgType.setVisibility(View.VISIBLE);
		rgJq.setVisibility(View.GONE);
		rgJr.setVisibility(View.GONE);
		rgCz.setVisibility(View.GONE);
		rgLy.setVisibility(View.GONE);
		// These calls drop checks left from the previous note; their -1 callbacks are ignored by
		// the null test. refresh never sets rgJq or rgJr, so each show starts them empty.
		rgCz.clearCheck();
		rgJq.clearCheck();
		rgJr.clearCheck();
		rgLy.clearCheck();
		rgType.clearCheck();
		refresh();
		showAsDropDown(parent, AndroidUtil.dip2px(activity, -44f),
				AndroidUtil.dip2px(activity, -187f));
	}

	/**
	 * Only reads note and tupletType. The setChecked calls it makes reach the group listeners, but
	 * no button is pressed, so onSelect is not called.
	 */
	private void refresh() {

		if (note.accent) {
			cbZhong.setChecked(true);
		} else {
			cbZhong.setChecked(false);
		}

		// typeIndex 0, 1 or 2 checks the matching button. Any other value unchecks all three,
		// while cbYf keeps the selected state show gave it.
		if (note.typeIndex == 0) {
			rbtnYf0.setChecked(true);
			cbYf.setSelected(true);
		} else if (note.typeIndex == 1) {
			cbYf.setSelected(true);
			rbtnYf1.setChecked(true);
		} else if (note.typeIndex == 2) {
			cbYf.setSelected(true);
			rbtnYf2.setChecked(true);
		} else {
			rbtnYf0.setChecked(false);
			rbtnYf1.setChecked(false);
			rbtnYf2.setChecked(false);
		}

		// These branches set visibility only; whether tuplet buttons are checked or enabled
		// depends on note.tupletNum below.
		if (tupletType == -1) {
			cbLy.setVisibility(View.GONE);
		} else if (tupletType == 0) {
			rbtnLy1.setVisibility(View.VISIBLE);
			rbtnLy3.setVisibility(View.VISIBLE);
			rbtnLy4.setVisibility(View.VISIBLE);
			rbtnLy5.setVisibility(View.VISIBLE);
			rbtnLy7.setVisibility(View.VISIBLE);
			rbtnLy8.setVisibility(View.VISIBLE);
			cbLy.setVisibility(View.VISIBLE);
		} else if (tupletType == 2) {
			rbtnLy0.setVisibility(View.GONE);
			rbtnLy1.setVisibility(View.VISIBLE);
			rbtnLy3.setVisibility(View.VISIBLE);
			rbtnLy4.setVisibility(View.VISIBLE);
			rbtnLy5.setVisibility(View.VISIBLE);
			rbtnLy7.setVisibility(View.VISIBLE);
			rbtnLy8.setVisibility(View.VISIBLE);
			cbLy.setVisibility(View.VISIBLE);
		} else {
			cbLy.setVisibility(View.VISIBLE);
			rbtnLy1.setVisibility(View.GONE);
			rbtnLy3.setVisibility(View.GONE);
			rbtnLy4.setVisibility(View.GONE);
			rbtnLy5.setVisibility(View.GONE);
			rbtnLy7.setVisibility(View.GONE);
			rbtnLy8.setVisibility(View.GONE);
		}
		// A tupletNum from 2 through 10 does four things: it selects cbLy, checks one button,
		// disables all seven and shows tvClearLy. Disabled buttons can't be tapped, so an existing
		// tuplet can only be cleared, not switched. 2, 4 and 8 all check rbtnLy0; 3 checks
		// rbtnLy1, 5 rbtnLy3, 6 rbtnLy4, 7 rbtnLy5, 9 rbtnLy7 and 10 rbtnLy8. Any other value,
		// including -1 after tvClearLy, unchecks and re-enables all seven and hides tvClearLy.
		if (note.tupletNum == 2) {
			cbLy.setSelected(true);
			rbtnLy0.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 3) {
			cbLy.setSelected(true);
			rbtnLy1.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 4) {
			cbLy.setSelected(true);
			rbtnLy0.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 5) {
			cbLy.setSelected(true);
			rbtnLy3.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 6) {
			cbLy.setSelected(true);
			rbtnLy4.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 7) {
			cbLy.setSelected(true);
			rbtnLy5.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 8) {
			cbLy.setSelected(true);
			rbtnLy0.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 9) {
			cbLy.setSelected(true);
			rbtnLy7.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else if (note.tupletNum == 10) {
			cbLy.setSelected(true);
			rbtnLy8.setChecked(true);
			rbtnLy0.setEnabled(false);
			rbtnLy1.setEnabled(false);
			rbtnLy3.setEnabled(false);
			rbtnLy4.setEnabled(false);
			rbtnLy5.setEnabled(false);
			rbtnLy7.setEnabled(false);
			rbtnLy8.setEnabled(false);
			tvClearLy.setVisibility(View.VISIBLE);
		} else {
			cbLy.setSelected(false);
			rbtnLy0.setChecked(false);
			rbtnLy1.setChecked(false);
			rbtnLy3.setChecked(false);
			rbtnLy4.setChecked(false);
			rbtnLy5.setChecked(false);
			rbtnLy7.setChecked(false);
			rbtnLy8.setChecked(false);
			tvClearLy.setVisibility(View.GONE);
			rbtnLy0.setEnabled(true);
			rbtnLy1.setEnabled(true);
			rbtnLy3.setEnabled(true);
			rbtnLy4.setEnabled(true);
			rbtnLy5.setEnabled(true);
			rbtnLy7.setEnabled(true);
			rbtnLy8.setEnabled(true);
		}

		// Like typeIndex, except that an unmatched cz also clears cbCz's selected state.
		if (note.cz == 0) {
			rbtnCz0.setChecked(true);
			cbCz.setSelected(true);
		} else if (note.cz == 1) {
			rbtnCz1.setChecked(true);
			cbCz.setSelected(true);
		} else if (note.cz == 2) {
			rbtnCz2.setChecked(true);
			cbCz.setSelected(true);
		} else {
			cbCz.setSelected(false);
			rbtnCz0.setChecked(false);
			rbtnCz1.setChecked(false);
			rbtnCz2.setChecked(false);
		}
	}

	/**
	 * removeAndAdd is true only from the rgLy buttons and tvClearLy. oldTuplet is the note's
	 * current tupletNum, except from tvClearLy, where it is the count before clearing.
	 */
	public interface OnParamSelectListener {
		public void onSelect(Note note, boolean removeAndAdd, int oldTuplet);
	}
}
