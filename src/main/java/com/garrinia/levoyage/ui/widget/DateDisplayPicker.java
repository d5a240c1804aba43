package com.garrinia.levoyage.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Le TextView customisé est chargé de verifier si les informations rentrées sont correctes.
 */
public class DateDisplayPicker extends FormattedTextView implements DatePickerDialog.OnDateSetListener {

	/**
	 * Must be set before a date is picked, since onDateSet always calls updateValidate on it.
	 * mWarnings must be set for the same reason.
	 */
	DateConfigureContract mDateConfigureContract;
	/**
	 * Indique si les informations rentrées sont corretes
	 */
	private boolean mIsValidate = false;
	/**
	 * L'objet contenant les informations sur la date choisie
	 */
	private DatePickerDate mDatePickerDate;
	/**
	 * Age minimum pour passer
	 */
	private int mMinAge = 0;
	/**
	 * Age maximum pour passer
	 */
	private int mMaxAge = 11;
	/**
	 * Le TextView contenant le message d'avertissement quand les informations rentrées sont incorrectes
	 */
	private TextView mWarnings;
	/**
	 * Picked date as year-month-day with zero-padded month and day. It stays null until a date is
	 * picked.
	 */
	private String tunelDate;
	private Context _context;

	public DateDisplayPicker(Context context) {
		super(context);
		_context = context;
		mDatePickerDate = new DatePickerDate();
		setAttributes();
	}

	public DateDisplayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		mDatePickerDate = new DatePickerDate();
		setAttributes();
	}

	public DateDisplayPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDatePickerDate = new DatePickerDate();
		_context = context;
		setAttributes();
	}

	/**
	 * Permet de définir l'interface qui veillera sur la validité des informations
	 *
	 * @param pDateConfigureContract L'interface de configuration du picker de date
	 */
	public void setmDateConfigureContract(DateConfigureContract pDateConfigureContract) {
		mDateConfigureContract = pDateConfigureContract;
	}

	/**
	 * Obtenir l'objet contenantles informations sur la date
	 *
	 * @return L'objet
	 */
	public DatePickerDate getmDatePickerDate() {
		return mDatePickerDate;
	}

	/**
	 * Définir l'age maximum
	 *
	 * @param pMaxAge L'age maximum
	 */
	public void setmMaxAge(int pMaxAge) {
		mMaxAge = pMaxAge;
	}

	/**
	 * Définir l'age minimum
	 *
	 * @param pMinAge L'age minimum à la date du jour
	 */
	public void setmMinAge(int pMinAge) {
		mMinAge = pMinAge;
	}

	/**
	 * Définir l'état de validité
	 *
	 * @param pValidate L'état de validité
	 */
	public void setmIsValidate(boolean pValidate) {
		mIsValidate = pValidate;
	}

	/**
	 * Définir le TextView qui contiendra le message d'avertissement en cas d'informations non valides
	 *
	 * @param pWarnings Le TextView d'avertissement
	 */
	public void setmWarnings(TextView pWarnings) {
		mWarnings = pWarnings;
	}

	/**
	 * Indique si les informations rentrées sont valides
	 *
	 * @return True si les informations sont valides
	 */
	public boolean ismIsValidate() {
		return mIsValidate;
	}

	public TextView getmWarnings() {
		return mWarnings;
	}

	private void setAttributes() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}

	private void showDateDialog() {
		Calendar c = Calendar.getInstance();
		// The dialog always opens on today's date, not on the last picked one.
		DatePickerDialog dp = new DatePickerDialog(_context, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dp.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// A new object is created on every pick, so an instance obtained earlier from
		// getmDatePickerDate keeps the old values.
		mDatePickerDate = new DatePickerDate();
		mDatePickerDate.mDayOfMonth = dayOfMonth;
		mDatePickerDate.mMonthOfYear = monthOfYear;
		mDatePickerDate.mYear = year;
		// monthOfYear is 0-based, the displayed month is 1-based
		String month = "";
		// monthOfYear 2 becomes "03" and dayOfMonth 7 becomes "07", so the display reads
		// 07-03-year.
		if (monthOfYear + 1 < 10) {
			month += "0";
		}
		month += (monthOfYear + 1);
		String day = "";
		if (dayOfMonth < 10) {
			day += "0";
		}
		day += dayOfMonth;
		setText(String.format("%s-%s-%s", day, month, year));
		tunelDate = String.format("%s-%s-%s", year, month, day);
		Calendar c = Calendar.getInstance();
		// Only calendar years are compared here. With mMinAge 0 and mMaxAge 11, a year difference
		// of 1 to 10 is valid whatever the month and day.
		if (c.get(Calendar.YEAR) - year < mMaxAge && c.get(Calendar.YEAR) - year > mMinAge) {
			mWarnings.setVisibility(View.INVISIBLE);
			mIsValidate = true;
		} else if (c.get(Calendar.YEAR) - year == mMinAge) {
			if (c.get(Calendar.MONTH) - monthOfYear > 0) {
				mWarnings.setVisibility(View.INVISIBLE);
				mIsValidate = true;
			} else if (c.get(Calendar.MONTH) - monthOfYear == 0) {
				if (c.get(Calendar.DAY_OF_MONTH) - dayOfMonth >= 0) {
					mWarnings.setVisibility(View.INVISIBLE);
					mIsValidate = true;
				} else {
					mWarnings.setVisibility(View.VISIBLE);
					mIsValidate = false;
				}
			} else {
				mWarnings.setVisibility(View.VISIBLE);
				mIsValidate = false;
			}
		} else if (c.get(Calendar.YEAR) - year == mMaxAge) {
			if (c.get(Calendar.MONTH) - monthOfYear < 0) {
				mWarnings.setVisibility(View.INVISIBLE);
				mIsValidate = true;
			} else if (c.get(Calendar.MONTH) - monthOfYear == 0) {
				if (c.get(Calendar.DAY_OF_MONTH) - dayOfMonth <= 0) {
					mWarnings.setVisibility(View.INVISIBLE);
					mIsValidate = true;
				} else {
					mWarnings.setVisibility(View.VISIBLE);
					mIsValidate = false;
				}
			} else {
				mWarnings.setVisibility(View.VISIBLE);
				mIsValidate = false;
			}
		} else {
			mWarnings.setVisibility(View.VISIBLE);
			mIsValidate = false;
		}
		// Called after every pick, whether the date is valid or not.
		mDateConfigureContract.updateValidate();
	}

	public String getTunelDate() {
		return tunelDate;
	}

	/**
	 * Une classe qui contient les informations de la date configurée.
	 */
	public static class DatePickerDate implements Parcelable {
		public int mYear;
		public int mMonthOfYear;
		public int mDayOfMonth;

		protected DatePickerDate() {
			mYear = 0;
			mMonthOfYear = 0;
			mDayOfMonth = 0;
		}

		protected DatePickerDate(Parcel in) {
			mYear = in.readInt();
			mMonthOfYear = in.readInt();
			mDayOfMonth = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			// The write order must match the read order in the Parcel constructor.
			parcel.writeInt(mYear);
			parcel.writeInt(mMonthOfYear);
			parcel.writeInt(mDayOfMonth);
		}

		public static final Creator<DatePickerDate> CREATOR = new Creator<DatePickerDate>() {
			@Override
			public DatePickerDate createFromParcel(Parcel in) {
				return new DatePickerDate(in);
			}

			@Override
			public DatePickerDate[] newArray(int size) {
				return new DatePickerDate[size];
			}
		};
	}

	public interface DateConfigureContract {
		void updateValidate();
	}

}
