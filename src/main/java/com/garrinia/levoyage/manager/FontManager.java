package com.garrinia.levoyage.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.util.LogUtils;

/**
 * This singleton manage the fonts available in the application.
 * 
 */
public class FontManager
{
	/** Define the tag of this class. */
	static final String			TAG				= FontManager.class.getSimpleName();

	/** Contains an instance of this class. */
	static FontManager			sInstance		= null;

    /**
     * @category Attributes
     */
    private Typeface			VP_sans_light;
    private Typeface            VP_sans_regular;
	private Typeface			VP_rounded_light;

	private Typeface			Helvetica_Neue_Medium;
	private Typeface			Helvetica_Neue_Bold;
	private Typeface			Helvetica_Neue_Regular;
	private Typeface			Helvetica_Neue_Roman;

	/**
	 * Enumeration of the available fonts.
	 */
	public enum AvailableFont
	{
		ROUNDED_LIGHT, SANS_LIGHT, SANS_REGULAR, HELVETICA_NEUE_MEDIUM, HELVETICA_NEUE_BOLD, HELVETICA_NEUE_REGULAR,
        HELVETICA_NEUE_ROMAN, HELVETICA_NEUE_LIGHT
	}

    // *********************************************************************************************
    // * Constructor and Instance
    // ********************************************************************************************

	/**
	 * Private constructor.
	 */
	private FontManager()
	{
		try
		{
			Context mContext = VPVApplication.getAppContext();

            if (mContext != null)
            {
				VP_sans_light = Typeface.createFromAsset(mContext.getAssets(), getFontPath(AvailableFont.SANS_LIGHT));
                VP_sans_regular = Typeface.createFromAsset(mContext.getAssets(), getFontPath(AvailableFont.SANS_REGULAR));
				VP_rounded_light = Typeface.createFromAsset(mContext.getAssets(), getFontPath(AvailableFont.ROUNDED_LIGHT));

				Helvetica_Neue_Medium = Typeface.createFromAsset(mContext.getAssets(),
						getFontPath(AvailableFont.HELVETICA_NEUE_MEDIUM));
				Helvetica_Neue_Bold = Typeface.createFromAsset(mContext.getAssets(),
						getFontPath(AvailableFont.HELVETICA_NEUE_BOLD));
				Helvetica_Neue_Regular = Typeface.createFromAsset(mContext.getAssets(),
						getFontPath(AvailableFont.HELVETICA_NEUE_REGULAR));
				Helvetica_Neue_Roman = Typeface.createFromAsset(mContext.getAssets(),
						getFontPath(AvailableFont.HELVETICA_NEUE_ROMAN));
			}
        }
        catch (Exception e)
        {
            LogUtils.logWarn(TAG, "Impossible to load font", e);
        }
    }

	/**
	 * Retrieve an instance of this class.
	 * 
	 * @return An instance of this class.
	 */
	public static FontManager getInstance()
	{
        if (sInstance == null)
        {
			sInstance = new FontManager();
        }
        return sInstance;
    }

	/**
	 * Get the path of a font according to its name.
	 * 
	 * @param pFont
	 *            The name of the font.
	 * 
	 * @return The path in the assets of the font.
	 */
	public String getFontPath(AvailableFont pFont)
	{
		String path;

		switch (pFont)
		{
			case ROUNDED_LIGHT:
				path = "fonts/VPRounded-Light.otf";
				break;

			case SANS_LIGHT:
                path = "fonts/VPSans-Light.otf";
				break;

			case SANS_REGULAR:
				path = "fonts/VPSans-Regular.otf";
				break;

			case HELVETICA_NEUE_MEDIUM:
				path = "fonts/Roboto-Medium.ttf";
				break;

			case HELVETICA_NEUE_BOLD:
				path = "fonts/Roboto-Bold.ttf";
				break;

			case HELVETICA_NEUE_REGULAR:
				path = "fonts/Roboto-Regular.ttf";
				break;

			default:
				path = "fonts/Roboto-Light.ttf";
				break;
		}

		return path;
	}

	/**
	 * Retrieve the Typeface object according to the given font name.
	 * 
	 * @param pFont
	 *            The name of the font.
	 * 
	 * @return The corresponding Typeface object.
	 */
	public Typeface getFont(AvailableFont pFont)
	{
		Typeface font;

		switch (pFont)
		{
			case ROUNDED_LIGHT:
				font = VP_rounded_light;
				break;

			case SANS_LIGHT:
                font = VP_sans_light;
				break;

			case SANS_REGULAR:
				font = VP_sans_regular;
				break;

			case HELVETICA_NEUE_MEDIUM:
				font = Helvetica_Neue_Medium;
				break;

			case HELVETICA_NEUE_BOLD:
				font = Helvetica_Neue_Bold;
				break;

			case HELVETICA_NEUE_REGULAR:
				font = Helvetica_Neue_Regular;
				break;

			default:
				font = Helvetica_Neue_Roman;
				break;
		}

		return font;
	}
}
