/*
 * Builds an accordion screen from the page held in Main.objectPage: onCreate sets the theme and a
 * custom title bar, then reads the accordion entries through JsonActivity. For each entry,
 * setlinearlayout builds a header from its title, subtitle and date, and setChildlinearlayout
 * builds a hidden table from its sub_row items. The table is nested inside the header, and
 * setVisibility makes a tap on the header show or hide it. The theme is set before super.onCreate
 * and setContentView so the views inflated afterwards use it.
 */
package uk.telvovex.universalapp.myvin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen built from the accordion page in Main.objectPage. Each top-level entry becomes a tappable
 * header, and its sub_row entries become a hidden four-column table that the header shows and
 * hides.
 */
public class Accordion extends UMPage {
	String[] mLocations;
	TextView mSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Main.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accordion);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Action();
		LayoutInflater inflator = LayoutInflater.from(this);
		View actionbar = inflator.inflate(R.layout.titleview, null);
		this.getSupportActionBar().setCustomView(actionbar);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		final TextView Title = (TextView) findViewById(R.id.title);
		JsonActivity js = new JsonActivity();
		Title.setText(js.getTitlePage(Main.objectPage));


		// One header and one child panel per accordion entry, indexed by entry position. The arrays
		// are sized to the entries once the page is read.
		LinearLayout addlin[];
		LinearLayout addlinchild[];
		final LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);

		JSONArray arrayMenu;
		// One array is reused for every entry: each pass overwrites all three slots, and
		// setlinearlayout reads them during the same pass, before the next entry overwrites them.
		String[] rows = {"Error","Error","Error"};
		// A missing key or a non-object entry throws JSONException and ends the whole loop;
		// headers already added to mainlayout stay on screen, and no later entries are shown.
		try {
			arrayMenu = js.getAccordionPage(Main.objectPage);
			addlin = new LinearLayout[arrayMenu.length()];
			addlinchild = new LinearLayout[arrayMenu.length()];
			for(int i=0;arrayMenu.length()>i;i++){
				rows[0] = arrayMenu.getJSONObject(i).getString("title");
				rows[1] = arrayMenu.getJSONObject(i).getString("subtitle");
				rows[2] = arrayMenu.getJSONObject(i).getString("date");
				Log.i("row",rows[0]+rows[1]+rows[2]);

            // Each entry must have a sub_row array; an empty one yields a panel with no rows that
            // still toggles.
            JSONArray subarrayMenu = arrayMenu.getJSONObject(i).getJSONArray("sub_row");



				// Four parallel column arrays with one slot per sub_row item; item j fills index j
				// of each array from its keys "1" to "4".
				String[] subrows1 = new String[subarrayMenu.length()];
				String[] subrows2 = new String[subarrayMenu.length()];
				String[] subrows3 = new String[subarrayMenu.length()];
				String[] subrows4 = new String[subarrayMenu.length()];
			for(int j=0;subarrayMenu.length() > j;j++) {
				subrows1[j] = subarrayMenu.getJSONObject(j).getString("1");
				subrows2[j] = subarrayMenu.getJSONObject(j).getString("2");
				subrows3[j] = subarrayMenu.getJSONObject(j).getString("3");
				subrows4[j] = subarrayMenu.getJSONObject(j).getString("4");
			}

				// Order matters here: the table goes inside the header so it sits directly under
				// it, the header joins mainlayout in entry order, and only then is the tap handler
				// attached.
				addlin[i] = (LinearLayout)setlinearlayout(rows);
				addlinchild[i] = (LinearLayout)setChildlinearlayout(subrows1,subrows2,subrows3,subrows4);
				addlin[i].addView(addlinchild[i]);
				mainlayout.addView(addlin[i]);
				setVisibility(addlin[i],addlinchild[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
		/**
		 * Attaches a click listener to view that flips tll between GONE and VISIBLE. tll starts
		 * GONE in setChildlinearlayout, so the first tap opens it and the second closes it. Any
		 * state other than GONE, including INVISIBLE, counts as open and gets hidden.
		 */
		private void setVisibility(View view, final View tll){
			view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tll.getVisibility() == View.GONE) {
                        tll.setVisibility(View.VISIBLE);
                    } else
                        tll.setVisibility(View.GONE);
                }
            });

		}


	  @SuppressLint("ResourceAsColor")
	private View  setlinearlayout(String Text[]){
            LinearLayout addrow = new LinearLayout(this);
            addrow.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addrow.setOrientation(LinearLayout.VERTICAL);
            TextView addtext = new TextView(this);
            addtext.setText(Text[0]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 3, 10, 0);
            addtext.setPadding(20, 8, 10, 0);
            addtext.setTextSize(18);
            addtext.setBackgroundResource(R.color.white);

            // Left at LinearLayout's default horizontal orientation, so the subtitle and date sit
            // side by side in one row.
            LinearLayout addSubtitleDate = new LinearLayout(this);
            addSubtitleDate.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView Subtitle = new TextView(this);
            Subtitle.setText(Text[1]);
            LinearLayout.LayoutParams layoutParamsSubtitle = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsSubtitle.setMargins(10, 0, 10, 0);
            Subtitle.setPadding(30, 0, 10, 2);
            Subtitle.setTextSize(11);
            Subtitle.setTextColor(getResources().getColor(R.color.gray));
            Subtitle.setBackgroundResource(R.color.white);

            TextView Date = new TextView(this);
            Date.setText(Text[2]);
            LinearLayout.LayoutParams layoutParamsDate = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	layoutParamsSubtitle.setMargins(10, 0, 10, 0);
            Date.setPadding(0, 0, 10, 2);
            Date.setGravity(Gravity.RIGHT);
            Date.setTextSize(11);
            Date.setTextColor(getResources().getColor(R.color.gray));
            Date.setBackgroundResource(R.color.white);

            TextView Line = new TextView(this);
            Line.setPadding(0, -15, 0, 0);
            Line.setBackgroundResource(R.color.blue);



        addrow.addView(addtext,layoutParams);
        addSubtitleDate.addView(Subtitle);
        addSubtitleDate.addView(Date,layoutParamsDate);
        addrow.addView(addSubtitleDate,layoutParamsSubtitle);
        addrow.addView(Line,layoutParamsSubtitle);

		return addrow;
	}
	/**
	 * Builds the hidden table for one entry: for each index i it adds an empty blue TextView, then
	 * a gray row with subrow1[i] to subrow4[i] in four columns. The row count comes from subrow1,
	 * so the other three arrays must be at least as long.
	 */
	private View setChildlinearlayout(String subrow1[] ,String subrow2[] ,String subrow3[] ,String subrow4[]){
			LinearLayout addlinchild = new LinearLayout(this);
			addlinchild.setOrientation(LinearLayout.VERTICAL);
			addlinchild.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Starts hidden so every entry opens collapsed; the toggle in setVisibility depends on
			// this starting state.
			addlinchild.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 20, 0);

		for(int i=0;subrow1.length > i;i++) {
			LinearLayout addlinchildGorizontal = new LinearLayout(this);
			addlinchildGorizontal.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Columns have zero width plus a weight, so the row's width is split by weight: 0.4 +
			// 3 × 0.2 = 1.0. A 100 px row gives 40, 20, 20 and 20 px. One smallRighttside object
			// is shared by the three narrow columns.
			ViewGroup.LayoutParams largeLeftside = new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f);
			ViewGroup.LayoutParams smallRighttside = new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);

			TextView addtextchild = new TextView(this);
			addtextchild.setText(subrow1[i]);
			addtextchild.setBackgroundResource(R.color.gray);
			addtextchild.setPadding(10, 15, 10, 2);

			TextView addtextchild2 = new TextView(this);
			addtextchild2.setText(subrow2[i]);
			addtextchild2.setBackgroundResource(R.color.gray);
			addtextchild2.setPadding(0, 15, 10, 2);

			TextView addtextchild3 = new TextView(this);
			addtextchild3.setText(subrow3[i]);
			addtextchild3.setBackgroundResource(R.color.gray);
			addtextchild3.setPadding(0, 15, 10, 2);

			TextView addtextchild4 = new TextView(this);
			addtextchild4.setText(subrow4[i]);
			addtextchild4.setBackgroundResource(R.color.gray);
			addtextchild4.setPadding(0, 15, 10, 2);

			addlinchildGorizontal.setBackgroundResource(R.color.gray);


			TextView Line = new TextView(this);
			Line.setPadding(0, -17, 0, 0);
			Line.setBackgroundResource(R.color.blue);

			addlinchildGorizontal.addView(addtextchild, largeLeftside);
			addlinchildGorizontal.addView(addtextchild2, smallRighttside);
			addlinchildGorizontal.addView(addtextchild3, smallRighttside);
			addlinchildGorizontal.addView(addtextchild4, smallRighttside);

			// The blue view is added before each row, so every row, including the first, has one
			// above it.
			addlinchild.addView(Line, layoutParams);
			addlinchild.addView(addlinchildGorizontal, layoutParams);
		}
		return addlinchild;
	}

}
