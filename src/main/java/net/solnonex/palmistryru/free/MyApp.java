/*
 * Holds app-wide state for a dictionary-style reader and turns stored article markup into a
 * complete, themed HTML page. Every theme-dependent method reads the "listTheme" preference as a
 * number from 1 to 8, with "2" used when it is missing, and picks matching resources. Outside that
 * range the methods fall back to black colors, resource id 0 or unconverted markup. onCreate must
 * run before anything else. It builds the database helper, reads the reference and free flags from
 * string resources, creates the loader and banner helpers, and copies the embedded font to the
 * files directory that buildHtml's style points at. Page number, selected index and index list
 * live on the application object, so they outlive any single activity.
 */
package net.solnonex.palmistryru.free;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyApp extends Application{
	DictDatabase dbHelper;
	/**
	 * Set in onCreate only when the isreference string resource reads "true". It is null until
	 * then, so callers that unbox it, such as Prefs, rely on onCreate having run first.
	 */
	Boolean reference; 
	/**
	 * Overwritten in onCreate from the isfree resource; this false holds only before that.
	 */
	Boolean free = false; 
	Integer pageNumber = 0;
	/**
	 * Three-state cache for isPremium: -1 means the database has not been asked yet, 1 means
	 * premium and 0 means not premium.
	 */
	Integer premiumState = -1;
	/**
	 * Empty means no query. onCreate resets it to empty, and hasLastQuery tests only for that.
	 */
	String lastQuery = "";
	Integer selectedIndex = -1;
	/**
	 * Null until setIndexList runs. The setter stores the caller's list object itself, so later
	 * changes made through either reference are shared.
	 */
	ArrayList<Integer> indexList;
	public ContentLoader contentLoader;
	public BannerRotator bannerRotator;
	
	/**
	 * Builds a full HTML page around one article. Theme colors and font size go into a head style,
	 * custom markers in the content become colored font tags, and the body gets the theme
	 * background. Preferences are reread on every call, so a theme or size change shows on the
	 * next page built.
	 */
	public String buildHtml(String content, Boolean isHeader){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is stored as a string and parsed here, so the preference must hold digits.
		Integer theme = Integer.valueOf(prefs.getString("listTheme", "2"));
		// Page text is six points smaller than the stored size. For example, "20" parses to 20.0,
		// which gives "14.0" and the style font-size: 14.0pt.
		String fontsize = String.valueOf(Float.valueOf(prefs.getString("fontsize", "20")) - 6);
		
		String descr_color;
		// Body text uses the theme's description color, or black for a theme outside 1 to 8.
		switch (theme) {
		case 1:
			descr_color = getString(R.string.blackdescr);
			break;
		case 2:
			descr_color = getString(R.string.bluedescr);
			break;
		case 3:
			descr_color = getString(R.string.greendescr);
			break;
		case 4:
			descr_color = getString(R.string.greydescr);
			break;
		case 5:
			descr_color = getString(R.string.orangedescr);
			break;
		case 6:
			descr_color = getString(R.string.pinkdescr);
			break;
		case 7:
			descr_color = getString(R.string.purpledescr);
			break;
		case 8:
			descr_color = getString(R.string.whitedescr);
			break;
		default:
			descr_color = "#000000";
			break;
		}
		
		String bg_color;
		// The theme's background color is used only by the newer-API branch of the final return;
		// it is black outside 1 to 8.
		switch (theme) {
		case 1:
			bg_color = getString(R.string.blackbg);
			break;
		case 2:
			bg_color = getString(R.string.bluebg);
			break;
		case 3:
			bg_color = getString(R.string.greenbg);
			break;
		case 4:
			bg_color = getString(R.string.greybg);
			break;
		case 5:
			bg_color = getString(R.string.orangebg);
			break;
		case 6:
			bg_color = getString(R.string.pinkbg);
			break;
		case 7:
			bg_color = getString(R.string.purplebg);
			break;
		case 8:
			bg_color = getString(R.string.whitebg);
			break;
		default:
			bg_color = "#000000";
			break;
		}
		Boolean embeddedfontstate;
		
		// The string resource only chooses the default used while the preference is absent.
		if (getString(R.string.usedefaultembeddedfont).equals("true")) 
		{
			embeddedfontstate = prefs.getBoolean("useEmbeddedFont", true);
		}
		else 
		{
			embeddedfontstate = prefs.getBoolean("useEmbeddedFont", false);
		}
		// save state
		SharedPreferences.Editor editor = prefs.edit();
		// Writing the resolved value back makes the resource default matter only on the first
		// call. After that, the stored value wins even if the resource changes.
		editor.putBoolean("useEmbeddedFont", embeddedfontstate);
		editor.apply();
		
		String style = "";
		if (embeddedfontstate) 
		{
			// The font face points at NotoSans.ttf in the app files directory, which is the copy
			// that onCreate makes from the assets.
			style = "<head>" +
					"<style>" +
						"@font-face {" +
					      "font-family: 'NotoSans';" +
					      "src: url('file://" + this.getApplicationContext().getFilesDir().getAbsolutePath() + "/NotoSans.ttf');" +
					"}" +
					"body { " +
					"font-family: 'NotoSans'; " +
					"color:" + descr_color + "; " +
					"font-size: " + fontsize + "pt; " +
					"}" +
					"</style>"+
					"</head>";
		}
		else 
		{
			// Without the embedded font, only color and size are set, and the font family is left
			// to the viewer's default.
			style = "<head><style>body { " +
					"color:" + descr_color + "; " +
					"font-size: " + fontsize + "pt; " +
					"}" +
					"</style></head>";
		}
		
		// step 1 - resolve the images folder and mark parts of speech labels
		String resArticle = content.replaceAll("(\\%\\%IMAGESFOLDER\\%\\%\\\\)", "file://" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("dbpath", "") + "/images/");
		// Lowercase words in braces, such as {noun}, are wrapped in b1 markers, so the theme pass
		// below colors them like first-level numbering.
		resArticle = resArticle.replaceAll("(\\{[a-z]+\\})", "<b1>$1</b1>");
		
		// step 2 - mark any starting paragraph numbering
		resArticle = resArticle.replaceAll("([>]|^)([0-9]+[\\.][\\s])", "$1<b1>$2</b1>");
		// Same rule with a closing parenthesis, marked b2 instead. For example, "<p>2) Text"
		// becomes "<p><b2>2) </b2>Text".
		resArticle = resArticle.replaceAll("([>]|^)([0-9]+[\\)][\\s])", "$1<b2>$2</b2>");
		// A single lowercase letter, ')' and a space, after whitespace, '>' or the string start,
		// is marked b3 with the space kept outside. For example, " a) x" becomes " <b3>a)</b3> x".
		resArticle = resArticle.replaceAll("([\\s]|[>]|^)([a-z])[\\)] ", "$1<b3>$2)</b3> ");
		
		// cases fall through; once the tags are replaced, later cases find nothing left to change
		switch (theme) {
			// Each theme block turns the t, tr, synonims, num, descr, sppart and b1 to b4 markers
			// into font tags in that theme's colors, and only case 8 ends with a break. The
			// pattern "<t>" needs '>' right after the t, so it never touches "<tr>", and the order
			// of those two pairs does not matter.
			case 1:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.blacksynonim)+">[");
				// The t and tr markers get their content wrapped in square brackets, and a closing
				// tr also adds a line break.
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.blacksynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");	
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.blacksynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.blacknum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.blackdescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.blacksppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.blackb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.blackb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.blackb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.blackb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				// Unlike the tags, these two placeholders become the bare color value with no
				// markup around it.
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.blacksynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.blacksppart));
				
			case 2:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.bluesynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.bluesynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");		
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.bluesynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.bluenum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.bluedescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.bluesppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.blueb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.blueb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.blueb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.blueb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.bluesynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.bluesppart));
				
			case 3:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.greensynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.greensynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");	
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.greensynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.greennum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.greendescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.greensppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.greenb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.greenb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.greenb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.greenb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.greensynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.greensppart));
				
			case 4:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.greysynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.greysynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");	
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.greysynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.greynum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.greydescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.greysppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.greyb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.greyb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.greyb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.greyb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.greysynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.greysppart));
				
			case 5:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.orangesynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.orangesynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.orangesynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.orangenum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.orangedescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.orangesppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.orangeb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.orangeb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.orangeb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.orangeb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.orangesynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.orangesppart));
				
			case 6:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.pinksynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.pinksynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.pinksynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.pinknum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.pinkdescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.pinksppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.pinkb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.pinkb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.pinkb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.pinkb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.pinksynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.pinksppart));
				
			case 7:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.purplesynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.purplesynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.purplesynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.purplenum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.purpledescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.purplesppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.purpleb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.purpleb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.purpleb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.purpleb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.purplesynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.purplesppart));
				
			case 8:
				resArticle = resArticle.replaceAll("<t>", "<font color="+getText(R.string.whitesynonim)+">[");
				resArticle = resArticle.replaceAll("</t>", "]</font>");
				resArticle = resArticle.replaceAll("<tr>", "<font color="+getText(R.string.whitesynonim)+">[");
				resArticle = resArticle.replaceAll("</tr>", "]</font><br />");
				resArticle = resArticle.replaceAll("<synonims>", "<font color="+getText(R.string.whitesynonim)+">");
				resArticle = resArticle.replaceAll("</synonims>", "</font>");
				resArticle = resArticle.replaceAll("<num>", "<font color="+getText(R.string.whitenum)+">");
				resArticle = resArticle.replaceAll("</num>", "</font>");
				resArticle = resArticle.replaceAll("<descr>", "<font color="+getText(R.string.whitedescr)+">");
				resArticle = resArticle.replaceAll("</descr>", "</font>");
				resArticle = resArticle.replaceAll("<sppart>", "<font color="+getText(R.string.whitesppart)+">");
				resArticle = resArticle.replaceAll("</sppart>", "</font>");
				resArticle = resArticle.replaceAll("<b1>", "<font color="+getText(R.string.whiteb1)+">");
				resArticle = resArticle.replaceAll("</b1>", "</font>");
				resArticle = resArticle.replaceAll("<b2>", "<font color="+getText(R.string.whiteb2)+">");
				resArticle = resArticle.replaceAll("</b2>", "</font>");
				resArticle = resArticle.replaceAll("<b3>", "<font color="+getText(R.string.whiteb3)+">");
				resArticle = resArticle.replaceAll("</b3>", "</font>");				
				resArticle = resArticle.replaceAll("<b4>", "<font color="+getText(R.string.whiteb4)+">");
				resArticle = resArticle.replaceAll("</b4>", "</font>");
				
				resArticle = resArticle.replaceAll("#tavtrn", (String) getText(R.string.whitesynonim));
				resArticle = resArticle.replaceAll("#tavsp", (String) getText(R.string.whitesppart));
				break;	
			// A theme outside 1 to 8 leaves every custom marker unconverted in the page, including
			// the b1 to b3 markers added above.
			default:
				break;
		}
		
		// A credit paragraph with an external link is appended only when the linktofull resource
		// contains one of two specific markers. Otherwise the converted article is used as is.
		if (getString(R.string.linktofull).contains("caloriesrus") || getString(R.string.linktofull).contains("dobavkirus"))
		{
			resArticle = resArticle.concat("<p>"+getString(R.string.calorizator)+"<a href=\"http://www.calorizator.ru\" style=\"color: #fc9500;\">Calorizator.ru</a></p><br>");
		}
		
		// On API 15 (ICE_CREAM_SANDWICH_MR1) and above, the body gets the theme background color.
		// Below that, the body is transparent and bg_color goes unused.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? "<html>" + style + "<body bgcolor=\"" + bg_color + "\">"+resArticle+"</body></html>" : "<html>" + style + "<body bgcolor=\"transparent\" style=\"background-color:transparent;\">"+resArticle+"</body></html>";
	}
	
	/**
	 * Returns the helper built in onCreate, which is null before then. It is the same instance
	 * that onLowMemory and onTerminate close.
	 */
	public DictDatabase getDbHelper()
	{
		return dbHelper;
	}
	
	public void setPageNumber(Integer pageNumber)
	{
		this.pageNumber = pageNumber;
	}
	
	public void setIndexList(ArrayList<Integer> list)
	{
		indexList = list;
	}
	
	/**
	 * Maps the theme to its screen background drawable. It returns 0, an id Android never assigns
	 * to a resource, for a theme outside 1 to 8.
	 */
	public int getThemeBackground ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Integer theme = Integer.valueOf(prefs.getString("listTheme", "2"));
		int resId=0;
		switch (theme) {
			case 1:
				resId = R.drawable.main_background_black;
				break;
			case 2:
				resId = R.drawable.main_background_blue;
				break;
			case 3:
				resId = R.drawable.main_background_green;
				break;
			case 4:
				resId = R.drawable.main_background_grey;
				break;
			case 5:
				resId = R.drawable.main_background_orange;
				break;
			case 6:
				resId = R.drawable.main_background_pink;
				break;
			case 7:
				resId = R.drawable.main_background_purple;
				break;
			case 8:
				resId = R.drawable.main_background_white;
				break;
			default:
				break;
		}
		return resId;
	}
	
	public void setSelectedIndex(Integer selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}
	
	/**
	 * Same theme lookup as getThemeBackground, returning the color resource for word text, or 0
	 * outside 1 to 8.
	 */
	public int getThemeTextColor ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Integer theme = Integer.valueOf(prefs.getString("listTheme", "2"));
		int resId=0;
		switch (theme) {
			case 1:
				resId = R.color.blackword;
				break;
			case 2:
				resId = R.color.blueword;
				break;
			case 3:
				resId = R.color.greenword;
				break;
			case 4:
				resId = R.color.greyword;
				break;
			case 5:
				resId = R.color.orangeword;
				break;
			case 6:
				resId = R.color.pinkword;
				break;
			case 7:
				resId = R.color.purpleword;
				break;
			case 8:
				resId = R.color.whiteword;
				break;
			default:
				break;
		}
		
		return resId;
	}
	
	/**
	 * Same lookup for the top drawable, or 0 when the theme has no match.
	 */
	public int getThemeTopDrawable ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Integer theme = Integer.valueOf(prefs.getString("listTheme", "2"));
		int resId=0;
		switch (theme) {
			case 1:
				resId = R.drawable.top_black;
				break;
			case 2:
				resId = R.drawable.top_blue;
				break;
			case 3:
				resId = R.drawable.top_green;
				break;
			case 4:
				resId = R.drawable.top_grey;
				break;
			case 5:
				resId = R.drawable.top_orange;
				break;
			case 6:
				resId = R.drawable.top_pink;
				break;
			case 7:
				resId = R.drawable.top_purple;
				break;
			case 8:
				resId = R.drawable.top_white;
				break;
			default:
				break;
		}
		
		return resId;
	}
	
	/**
	 * Same lookup for the button color resource, or 0 when the theme has no match.
	 */
	public int getThemeButtonColor ()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Integer theme = Integer.valueOf(prefs.getString("listTheme", "2"));
		int resId=0;
		switch (theme) {
			case 1:
				resId = R.color.blackbutton;
				break;
			case 2:
				resId = R.color.bluebutton;
				break;
			case 3:
				resId = R.color.greenbutton;
				break;
			case 4:
				resId = R.color.greybutton;
				break;
			case 5:
				resId = R.color.orangebutton;
				break;
			case 6:
				resId = R.color.pinkbutton;
				break;
			case 7:
				resId = R.color.purplebutton;
				break;
			case 8:
				resId = R.color.whitebutton;
				break;
			default:
				break;
		}
		
		return resId;
	}
	
	/**
	 * True once lastQuery holds any non-empty text.
	 */
	public boolean hasLastQuery() {
		return !lastQuery.equals("");
	}
	
	public Integer getPageNumber()
	{
		return pageNumber;
	}
	
	public Boolean getReference()
	{
		return reference;
	}
	
	public Integer getSelectedIndex()
	{
		return selectedIndex;
	}
	
	/**
	 * Asks the database only while premiumState is -1, then caches the answer as 1 or 0. Later
	 * calls skip the database, so a change to the stored status is not seen here while the cached
	 * value stands. Any cached value other than 1 reads as not premium. The first call needs
	 * dbHelper, so onCreate must have run.
	 */
	public Boolean isPremium()
	{
		if (premiumState.equals(-1))
			if (getDbHelper().isPremium())
			{
				premiumState = 1;
				return true;
			}
			else 
			{
				premiumState = 0;
				return false;
			}
		else 
			if (premiumState.equals(1)) 
			{
				return true;
			}
			else 
			{
				return false;
			}
	}
	
	/**
	 * Builds a new Typeface from the bundled asset on every call, with nothing cached. It reads
	 * the asset directly, not the copy in the files directory.
	 */
	public Typeface getFont()
	{
		return Typeface.createFromAsset(getAssets(), "fonts/NotoSans.ttf");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DictDatabase(this);
		lastQuery = "";
		pageNumber = 0;
		// Only the exact text "true" turns a flag on; any other resource value, including "True",
		// gives false.
		if (getString(R.string.isreference).equals("true")) reference = true; else reference = false;
		if (getString(R.string.isfree).equals("true")) free = true; else free = false;
		contentLoader = new ContentLoader(this);
		bannerRotator = new BannerRotator(this);
		// buildHtml loads the embedded font from the files directory: copy it there once.
		File font = new File(getFilesDir(), "NotoSans.ttf");
		// Copies only when the file is absent, so later starts reuse it. A partial file left by an
		// IOException is deleted, so the next start tries the copy again.
		if (!font.exists()) try {
			InputStream is = getAssets().open("fonts/NotoSans.ttf");
			OutputStream os = new FileOutputStream(font);
			byte[] buffer = new byte[8192];
			int length;
			// Copies in 8 KB chunks until read reports the end of the asset, writing only the
			// bytes each read returned.
			while ((length = is.read(buffer)) > 0) { os.write(buffer, 0, length); }
			os.close();
			is.close();
		} catch (IOException e) { font.delete(); }
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (dbHelper.isOpen()) {dbHelper.close();}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if (dbHelper.isOpen()) {dbHelper.close();}
	}
}
